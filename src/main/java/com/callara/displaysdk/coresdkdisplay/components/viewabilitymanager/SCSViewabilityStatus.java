/*
 * An immutable-looking value holding whether a view is viewable, its visible fraction and its
 * visible rect. Its value-based equality lets the tracker notify only on change.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class SCSViewabilityStatus {
    private boolean viewable;
    private double percentage;
    @NonNull
    private Rect relativeVisibleBounds;

    public SCSViewabilityStatus(boolean viewable, double percentage, @NonNull Rect relativeVisibleBounds) {
        this.viewable = viewable;
        this.percentage = percentage;
        // The constructor copies the rect, so changes the caller makes to the Rect it passed later
        // cannot alter this status or its equality.
        this.relativeVisibleBounds = new Rect(relativeVisibleBounds);
    }

    public boolean isViewable() {
        return viewable;
    }

    public double getPercentage() {
        return percentage;
    }

    public Rect getRelativeVisibleBounds() {
        return relativeVisibleBounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCSViewabilityStatus)) return false;
        SCSViewabilityStatus that = (SCSViewabilityStatus) o;
        // Double.compare treats two NaN fractions as equal. A zero-area view therefore reads as
        // unchanged across ticks rather than always differing.
        return viewable == that.viewable &&
                Double.compare(that.percentage, percentage) == 0 &&
                relativeVisibleBounds.equals(that.relativeVisibleBounds);
    }

    @Override
    public int hashCode() {

        // The values are boxed into an array, so the hash agrees with equals over the same three
        // fields.
        return Arrays.hashCode(new Object[] { viewable, percentage, relativeVisibleBounds });
    }
}
