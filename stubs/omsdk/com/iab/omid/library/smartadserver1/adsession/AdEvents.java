/*
 * Stand-in for the Open Measurement SDK: the loaded and impression events of a session, each sent
 * at most once.
 */
package com.iab.omid.library.smartadserver1.adsession;

import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

public final class AdEvents {

    private final AdSession adSession;
    private boolean loadedSent = false;
    private boolean impressionSent = false;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        synchronized (adSession) {
            if (adSession.adEvents != null) {
                throw new IllegalStateException("AdEvents already exists for AdSession");
            }
            adSession.adEvents = new AdEvents(adSession);
            return adSession.adEvents;
        }
    }

    public void loaded() {
        sendLoaded("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        sendLoaded("loaded " + vastProperties);
    }

    public synchronized void impressionOccurred() {
        if (impressionSent) {
            throw new IllegalStateException("The impression event can only be sent once");
        }
        adSession.recordEvent("impressionOccurred");
        impressionSent = true;
    }

    private synchronized void sendLoaded(String event) {
        if (loadedSent) {
            throw new IllegalStateException("The loaded event can only be sent once");
        }
        adSession.recordEvent(event);
        loadedSent = true;
    }
}
