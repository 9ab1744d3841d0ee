/*
 * Tracks how much of a view is on screen and tells a listener whenever that status changes. Once
 * tracking starts, a Timer fires every TIMER_INTERVAL_MS. Each tick posts a check to the main
 * looper, and the check builds a fresh SCSViewabilityStatus and compares it with the last one. The
 * visible percentage compares the view's local visible rect with its bounds measured against a
 * reference view. By default that reference view is the window's root or content FrameLayout.
 * lastViewabilityStatus is shared between the start call and the update path: clearing it forces
 * the next check to notify.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SCSViewabilityManager implements SCSViewabilityManagerInterface {
    private static final String TAG = SCSViewabilityManager.class.getSimpleName();

    public static final int TIMER_INTERVAL_MS = 250;

    @NonNull
    private View view;
    @NonNull
    private View referenceView;

    @Nullable
    private SCSViewabilityManagerListener listener;

    @Nullable
    private Timer timer;

    @Nullable
    private SCSViewabilityStatus lastViewabilityStatus;

    /*
        At least one view must be provided (view).
        A reference view allow the determination of the position of the view.
     */
    public SCSViewabilityManager(@NonNull View view, @NonNull View referenceView, @Nullable SCSViewabilityManagerListener listener) {
        this.view = view;
        this.referenceView = referenceView;
        this.listener = listener;
    }

    @Nullable
    public static SCSViewabilityManager fromDefaultReferenceView(@NonNull Context context, @NonNull View view, @Nullable SCSViewabilityManagerListener listener) {
        // If no FrameLayout can be found, no manager is built and the caller gets null.
        View referenceView = getDefaultReferenceView(context, view);
        if (referenceView != null) {
            return new SCSViewabilityManager(view, referenceView, listener);
        } else {
            return null;
        }
    }

    @Nullable
    public SCSViewabilityManagerListener getListener() {
        return listener;
    }

    public void setListener(@Nullable SCSViewabilityManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void startViewabilityTracking() {
        // The status is reset before the timer starts, so even a repeated start, which keeps the
        // existing timer, reports the current status again.
        lastViewabilityStatus = null;
        startViewabilityTimer();
    }

    @Override
    public void stopViewabilityTracking() {
        stopViewabilityTimer();
        // The timer is cancelled first, then one last check is posted to the main looper, so the
        // listener still hears about a change that the final tick missed.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                viewabilityStatusUpdate();
            }
        });
    }

    @NonNull
    @Override
    public SCSViewabilityStatus getViewabilityStatus() {
        Rect visibleRect = new Rect();
        boolean visible = view.getLocalVisibleRect(visibleRect);
        // Calculate the visible surface percentage of the view
        double viewabilityPercentage = 0d;
        if(visible) {
            // If the bounds have zero width or height, the double division yields NaN or Infinity
            // rather than throwing.
            Rect currentBounds = currentBounds();
            double surfaceArea = 1d * Math.abs(currentBounds.width()) * Math.abs(currentBounds.height());
            double visibleSurfaceArea = 1d * Math.abs(visibleRect.width()) * Math.abs(visibleRect.height());
            // The result is a fraction, not a percent: a 200x100 bounds rect with a 200x50 visible
            // rect gives 0.5.
            viewabilityPercentage = visibleSurfaceArea / surfaceArea;
        }
        boolean viewable = isViewable(viewabilityPercentage);
        return new SCSViewabilityStatus(viewable, viewabilityPercentage, visibleRect);
    }

    boolean isViewable(double viewabilityPercentage) {
        return viewabilityPercentage > 0 && isViewAndHierarchyViewable(view) && view.getWindowVisibility() == View.VISIBLE;
    }

    private boolean isViewAndHierarchyViewable(View currentView) {
        // Walks from the view up through each View parent and stops at the first one that is not
        // VISIBLE or is fully transparent. The walk ends when a parent is not a View, such as the
        // view root.
        do {
            if(!isIndividualViewViewable(currentView)) {
                return false;
            }
            currentView = (currentView.getParent() instanceof View) ? (View) currentView.getParent() : null;
        } while(currentView != null);
        return true;
    }

    private boolean isIndividualViewViewable(View currentView) {
        return currentView.getVisibility() == View.VISIBLE && currentView.getAlpha() > 0f;
    }

    @NonNull
    private Rect currentBounds() {
        // Gives the view's rect in the reference view's content coordinates, with the top padding
        // left out. Example: on-screen location (100, 300), reference rect left 0 and top 50,
        // padding top 10, size 200x100 gives (100, 260, 300, 350).
        Rect currentPosition = new Rect();
        int viewTopPadding = view.getPaddingTop();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect referenceViewRect = referenceViewRect();
        int left = location[0] - referenceViewRect.left;
        int top = location[1] - referenceViewRect.top + viewTopPadding;
        currentPosition.set(left, top, left + view.getWidth(), top + view.getHeight() - viewTopPadding);
        return currentPosition;
    }

    private Rect referenceViewRect() {
        Rect referenceRect = new Rect();
        // Only the top-left corner of the global visible rect is kept. Right and bottom are
        // rebuilt from the full width and height, so a clipped reference view still counts at full
        // size. Example: origin (0, 50), size 1080x1800, no padding gives (0, 50, 1080, 1850).
        referenceView.getGlobalVisibleRect(referenceRect);
        referenceRect.right = referenceRect.left + referenceView.getWidth();
        referenceRect.bottom = referenceRect.top + referenceView.getHeight();
        // Remove the padding from the rect
        referenceRect.top += referenceView.getPaddingTop();
        referenceRect.bottom += -referenceView.getPaddingBottom();
        referenceRect.left += referenceView.getPaddingLeft();
        referenceRect.right += -referenceView.getPaddingRight();
        return referenceRect;
    }

    private void startViewabilityTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, while Android views must be read
                    // on the main thread, so every tick hands the check to the main looper.
                    SCSUtil.getMainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewabilityStatusUpdate();
                        }
                    });
                }
            }, 0, TIMER_INTERVAL_MS);
        }
    }

    private void stopViewabilityTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void viewabilityStatusUpdate() {
        SCSViewabilityStatus currentViewabilityStatus = getViewabilityStatus();
        // The listener is called only on the first check or when any field differs, so an
        // unchanged status stays silent. The stored status is updated even when there is no
        // listener.
        if(
                (lastViewabilityStatus == null || (!currentViewabilityStatus.equals(lastViewabilityStatus)))
                        && listener != null) {
            listener.onViewabilityStatusChange(currentViewabilityStatus);
        }
        lastViewabilityStatus = currentViewabilityStatus;
    }

    @Nullable
    private static FrameLayout getDefaultReferenceView(@NonNull Context context, @NonNull View view) {
        FrameLayout defaultReferenceView = null;
        View rootContentView = getRootContentView(context, view);
        // A root that is already a FrameLayout is used as is. Otherwise the android.R.id.content
        // view is looked up under it, and anything other than a FrameLayout gives null.
        if (rootContentView instanceof FrameLayout) {
            defaultReferenceView = (FrameLayout) rootContentView;
        } else if (rootContentView != null) {
            rootContentView = rootContentView.findViewById(android.R.id.content);
            if (rootContentView instanceof FrameLayout) {
                defaultReferenceView = (FrameLayout) rootContentView;
            }
        }
        return defaultReferenceView;
    }

    @Nullable
    private static View getRootContentView(@NonNull Context context, @NonNull View view) {
        View rootContentView;
        // An Activity context gives its window's decor view. Any other context falls back to the
        // view's own root, which depends on the view already being attached.
        if (context instanceof Activity) {
            rootContentView = ((Activity) context).getWindow().getDecorView();
        } else {
            rootContentView = view.getRootView();
        }
        return rootContentView;
    }
}
