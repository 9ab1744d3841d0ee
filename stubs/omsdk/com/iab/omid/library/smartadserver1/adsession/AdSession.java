/*
 * Stand-in for the Open Measurement SDK: one measurement session. It keeps its ad view, its
 * friendly obstructions and, in order, the ad and media events it receives, and logs each under
 * the tag "OmidStandIn". Events are accepted only between start and finish.
 */
package com.iab.omid.library.smartadserver1.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.smartadserver1.Omid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdSession {

    private static int sessionCount = 0;

    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private final int id;
    private View adView;
    private final Map<View, FriendlyObstructionPurpose> friendlyObstructions = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private boolean started = false;
    private boolean finished = false;
    AdEvents adEvents;
    private boolean hasMediaEvents = false;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        synchronized (AdSession.class) {
            this.id = ++sessionCount;
        }
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext must not be null");
        }
        AdSession adSession = new AdSession(configuration, context);
        adSession.log("created: " + configuration + ", " + context.verificationScriptResources.size() + " verification script(s)");
        return adSession;
    }

    public synchronized void registerAdView(View adView) {
        if (adView == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        checkNotFinished();
        this.adView = adView;
        log("registered ad view " + adView.getClass().getSimpleName());
    }

    public synchronized void start() {
        checkNotFinished();
        if (!started) {
            started = true;
            log("started");
        }
    }

    public synchronized void finish() {
        if (!finished) {
            finished = true;
            friendlyObstructions.clear();
            adView = null;
            log("finished after events " + events);
        }
    }

    public synchronized void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (view == null || purpose == null) {
            throw new IllegalArgumentException("Friendly obstruction view and purpose must not be null");
        }
        checkNotFinished();
        friendlyObstructions.put(view, purpose);
        log("added friendly obstruction " + view.getClass().getSimpleName() + " (" + purpose + ")");
    }

    public synchronized void removeFriendlyObstruction(View view) {
        checkNotFinished();
        if (friendlyObstructions.remove(view) != null) {
            log("removed friendly obstruction " + view.getClass().getSimpleName());
        }
    }

    /**
     * Stand-in only: records an ad or media event, which needs a started, unfinished session.
     */
    public synchronized void recordEvent(String event) {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        checkNotFinished();
        events.add(event);
        log("event " + event);
    }

    /**
     * Stand-in only: media events are natively owned and attached before the session starts.
     */
    public synchronized void attachMediaEvents() {
        if (configuration.mediaEventsOwner != Owner.NATIVE) {
            throw new IllegalStateException("Media events are not owned by the native layer");
        }
        if (started || hasMediaEvents) {
            throw new IllegalStateException("MediaEvents must be created once, before the AdSession starts");
        }
        hasMediaEvents = true;
    }

    private void checkNotFinished() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    private void log(String message) {
        Log.d(Omid.TAG, "AdSession " + id + " " + message);
    }
}
