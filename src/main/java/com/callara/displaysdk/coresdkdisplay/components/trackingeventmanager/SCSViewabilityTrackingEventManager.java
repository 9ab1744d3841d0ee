/*
 * Fires viewability tracking events. While started, each viewability status starts (or breaks) a
 * count per event: the view must stay viewable with at least the event's visible fraction for the
 * event's duration. As the viewability manager reports only changes, a timer ends each count. A
 * consumable event fires once; another fires again after the view stopped being viewable.
 * Stopping breaks every running count.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SCSViewabilityTrackingEventManager {
    @NonNull
    private final List<EventCount> eventCounts = new ArrayList<EventCount>();
    @NonNull
    private final Map<String, String> macros;
    @Nullable
    private Timer timer;
    private boolean started;

    public SCSViewabilityTrackingEventManager(@NonNull SCSTrackingEventFactory eventFactory, @NonNull Map<String, String> macros) {
        for (SCSTrackingEvent event : eventFactory.getTrackingEvents()) {
            if (event instanceof SCSViewabilityTrackingEvent) {
                eventCounts.add(new EventCount((SCSViewabilityTrackingEvent) event));
            }
        }
        this.macros = macros;
    }

    public synchronized void startViewabilityTracking() {
        started = true;
    }

    public synchronized void stopViewabilityTracking() {
        started = false;
        for (EventCount eventCount : eventCounts) {
            eventCount.reset();
        }
    }

    public synchronized void viewabilityUpdated(@NonNull SCSViewabilityStatus viewabilityStatus) {
        if (!started) {
            return;
        }
        for (final EventCount eventCount : eventCounts) {
            boolean viewable = viewabilityStatus.isViewable()
                    && viewabilityStatus.getPercentage() >= eventCount.event.getMinViewabilityPercent();
            if (!viewable) {
                eventCount.reset();
            } else if (!eventCount.done && !eventCount.fired && eventCount.task == null) {
                eventCount.task = new TimerTask() {
                    @Override
                    public void run() {
                        onCountEnded(eventCount, this);
                    }
                };
                if (timer == null) {
                    timer = new Timer(true);
                }
                timer.schedule(eventCount.task, Math.max(eventCount.event.getMinViewabilityDuration(), 0));
            }
        }
    }

    private synchronized void onCountEnded(@NonNull EventCount eventCount, @NonNull TimerTask task) {
        // A count broken meanwhile has another task, or none.
        if (eventCount.task != task) {
            return;
        }
        eventCount.task = null;
        eventCount.fired = true;
        eventCount.done = eventCount.event.isEventConsumable();
        SCSVideoTrackingEventManager.callEventUrl(eventCount.event.getEventUrl(), macros, getVariablesForEvent(eventCount.event));
    }

    /**
     * The URL fragments to fill in the event's URL, see SCSVideoTrackingEventManager; none here.
     */
    @NonNull
    protected Map<String, String> getVariablesForEvent(@NonNull SCSViewabilityTrackingEvent event) {
        return new HashMap<String, String>();
    }

    private static class EventCount {
        @NonNull
        final SCSViewabilityTrackingEvent event;
        @Nullable
        TimerTask task;
        // fired: since the view last became viewable; done: a consumable event that fired.
        boolean fired;
        boolean done;

        EventCount(@NonNull SCSViewabilityTrackingEvent event) {
            this.event = event;
        }

        void reset() {
            if (task != null) {
                task.cancel();
                task = null;
            }
            fired = false;
        }
    }
}
