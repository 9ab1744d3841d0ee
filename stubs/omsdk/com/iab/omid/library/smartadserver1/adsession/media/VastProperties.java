/*
 * Stand-in for the Open Measurement SDK: the VAST properties sent with a video's loaded event.
 */
package com.iab.omid.library.smartadserver1.adsession.media;

public final class VastProperties {

    private final boolean isSkippable;
    private final float skipOffset;
    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isSkippable, float skipOffset, boolean isAutoPlay, Position position) {
        if (position == null) {
            throw new IllegalArgumentException("Position is null");
        }
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(false, 0, isAutoPlay, position);
    }

    @Override
    public String toString() {
        // In this stub the properties become only a readable string, and skipOffset is left out
        // when the media is not skippable.
        return "{skippable=" + isSkippable + (isSkippable ? ", skipOffset=" + skipOffset : "") + ", autoPlay=" + isAutoPlay + ", position=" + position + "}";
    }
}
