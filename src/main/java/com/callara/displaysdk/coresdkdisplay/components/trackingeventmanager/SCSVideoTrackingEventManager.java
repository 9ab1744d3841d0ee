/*
 * Fires video tracking events by name. Each event URL gets the per-call variables, then the
 * constructor macros and the additional macros, and goes to the shared pixel manager. A consumable
 * event fires only once. Calls run on the caller's thread and are serialised on this manager.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.SCSUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class SCSVideoTrackingEventManager {
    @NonNull
    private final List<SCSTrackingEvent> pendingEvents;
    @NonNull
    private final Map<String, String> macros;

    public SCSVideoTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros) {
        this.pendingEvents = new ArrayList<SCSTrackingEvent>(eventFactory.getTrackingEvents());
        this.macros = macros;
    }

    /**
     * Fires every event named like videoEvent, e.g. "firstQuartile"; a consumable one is then
     * dropped from the pending events.
     */
    public synchronized void trackVideoEvent(@NonNull SCSConstants.VideoEvent videoEvent, @NonNull Map<String, String> variables) {
        Map<String, String> allMacros = new HashMap<String, String>(macros);
        allMacros.putAll(getAdditionalMacros());
        Iterator<SCSTrackingEvent> iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            SCSTrackingEvent event = iterator.next();
            if (videoEvent.toString().equals(event.getEventName())) {
                if (event.isEventConsumable()) {
                    iterator.remove();
                }
                callEventUrl(event.getEventUrl(), allMacros, variables);
            }
        }
    }

    @NonNull
    protected Map<String, String> getAdditionalMacros() {
        return new HashMap<String, String>();
    }

    /**
     * A variable's key is a URL fragment holding a {...} placeholder, such as "num1={0}&": where the
     * URL holds that fragment, the value takes the placeholder's place ("num1=7&"). Then each
     * "[key]" macro is replaced.
     */
    static void callEventUrl(@NonNull String url, @NonNull Map<String, String> macros, @NonNull Map<String, String> variables) {
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            url = url.replace(variable.getKey(),
                    variable.getKey().replaceFirst("\\{[^}]*\\}", Matcher.quoteReplacement(variable.getValue())));
        }
        SCSPixelManager.getSharedInstance(null).callPixel(SCSUrlUtil.replaceMacroInUrl(url, macros), true);
    }
}
