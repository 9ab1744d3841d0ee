/*
 * Stand-in for the Open Measurement SDK: the video events of a session whose media events are
 * natively owned. Each is recorded by the session in order, with its values checked.
 */
package com.iab.omid.library.smartadserver1.adsession.media;

import com.iab.omid.library.smartadserver1.adsession.AdSession;

public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        adSession.attachMediaEvents();
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        checkVolume(mediaPlayerVolume);
        // The event is only recorded as text in the session here, while the Open Measurement SDK
        // sends it on to its measurement script.
        adSession.recordEvent("start duration=" + duration + " volume=" + mediaPlayerVolume);
    }

    public void firstQuartile() {
        adSession.recordEvent("firstQuartile");
    }

    public void midpoint() {
        adSession.recordEvent("midpoint");
    }

    public void thirdQuartile() {
        adSession.recordEvent("thirdQuartile");
    }

    public void complete() {
        adSession.recordEvent("complete");
    }

    public void pause() {
        adSession.recordEvent("pause");
    }

    public void resume() {
        adSession.recordEvent("resume");
    }

    public void skipped() {
        adSession.recordEvent("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        checkVolume(mediaPlayerVolume);
        adSession.recordEvent("volumeChange " + mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) {
            throw new IllegalArgumentException("PlayerState is null");
        }
        adSession.recordEvent("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType is null");
        }
        adSession.recordEvent("adUserInteraction " + interactionType);
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
    }
}
