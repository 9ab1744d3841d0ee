/*
 * Provides one process-wide Open Measurement manager that injects the measurement script into ad
 * markup and opens per-view measurement sessions. getInstance loads a concrete subclass by its
 * class name once and caches it. If that class cannot be loaded or created, it caches a do-nothing
 * manager instead. That manager hands back the markup unchanged and never returns a session, so
 * callers must treat every session lookup as possibly null. Sessions then receive lifecycle,
 * obstruction and video events through AdViewSession.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification;

import java.util.List;

public abstract class SCSOpenMeasurementManager {
    public static final String OM_SDK_VERIFICATIONS_KEY = "omSDKAdVerifications";
    public static final String OM_SDK_VENDOR_KEY = "vendor";
    public static final String OM_SDK_JS_RESOURCE_URL_KEY = "javascriptResourceUrl";
    public static final String OM_SDK_VERIFICATION_PARAMETERS_KEY = "verificationParameters";
    public static final String OM_PARTNER_NAME = "Callara";

    /**
     * Written only inside the synchronized getInstance and never reset afterwards, so the first
     * result, real or fallback, serves for the rest of the process.
     */
    @Nullable
    private static SCSOpenMeasurementManager sharedInstance = null;

    /**
     * Returns the needed instance of {@link SCSOpenMeasurementManager}.
     * Currently singleton. Falls back to a no-op implementation when the
     * implementation class is not available.
     * @return OMManager instance.
     */
    @NonNull
    public static synchronized SCSOpenMeasurementManager getInstance() {
        // The check runs under the class lock, so concurrent first calls still create only one
        // instance.
        if (sharedInstance == null) {
            try {
                // The class is found by name at runtime, so this class needs no compile-time link
                // to the implementation. When the class is absent, Class.forName throws and
                // control goes to the fallback.
                Class clazz = Class.forName("com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl");
                // newInstance needs an accessible no-argument constructor. A failed constructor,
                // or a failed cast to this type, also ends in the catch block, because it catches
                // every Exception.
                sharedInstance =  (SCSOpenMeasurementManager) clazz.newInstance();
            } catch (Exception ex) {
                // The fallback is cached like a real instance, so a failed lookup is not retried
                // on later calls.
                sharedInstance = new SCSOpenMeasurementManager() {
                    @Override
                    public void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName) { }
                    // Returning the input keeps a caller's markup pipeline working unchanged when
                    // measurement is unavailable.
                    @NonNull
                    @Override
                    public String injectJavascriptTag(@NonNull String adMarkup) { return adMarkup; }
                    // Null here means callers cannot rely on a session existing after
                    // startSession, even with valid arguments.
                    @Nullable
                    @Override
                    public AdViewSession startSession(@NonNull View view, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup, @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) { return null; }
                    // The fallback keeps no sessions, so a lookup for any view always finds
                    // nothing.
                    @Nullable
                    @Override
                    public AdViewSession getSession(@NonNull View view) { return null; }
                    @Override
                    public void updateLastActivity() { }
                };
            }
        }
        // This is never null: every path above assigns either the loaded instance or the fallback.
        return sharedInstance;
    }

    /**
     * Initialize the OMManager.
     * @param context a context
     * @param sdkVersion the SDK version
     * @param partnerName the partner name
     */
    public abstract void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName);

    /**
     * Injects the Open Measurement JavaScript tag into the given ad markup.
     * @param adMarkup the ad markup
     * @return the resulting ad markup
     */
    @NonNull
    public abstract String injectJavascriptTag(@NonNull String adMarkup);

    /**
     * Creates an {@link AdViewSession} for {@link View}.
     * @param adView the {@link View} in which the ad is shown.
     * @param adVerifications the verification scripts.
     * @param isVideo defines whether the ad container is used for video.
     * @param isImpressionPixelInAdMarkup defines whether the ad markup already contains the tracking pixel.
     * @param openMeasurementRemoteLogger the remote logger
     * @return the instance of {@link AdViewSession} for {@link View}, or null if none could be created.
     */
    public abstract @Nullable AdViewSession startSession(
        @NonNull View adView,
        @Nullable List<SCSVastAdVerification> adVerifications,
        boolean isVideo,
        boolean isImpressionPixelInAdMarkup,
        @Nullable SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger);

    /**
     * Returns the {@link AdViewSession} for the ad container.
     * @param adView the ad container.
     * @return the instance of {@link AdViewSession} for {@link View}, or null if there is none.
     */
    public abstract @Nullable AdViewSession getSession(@NonNull View adView);

    /**
     *  Wrapper method for the OM SDK last activity update.
     */
    public abstract void updateLastActivity();

    /**
     * Interface to manage {@link AdViewSession}s.
     */
    public interface AdViewSession {

        // Enum for adding friendly obstructions
        enum FriendlyObstructionPurpose {
            VIDEO_CONTROLS,  // Overlay is a Video Controls (i.e., Pause, Progress Bar, Replay, etc.)
            CLOSE_AD,        // Overlay may appear like a Close Button in order to close the ad or video ad
            NOT_VISIBLE,     // Overlay is not currently visible or visible only for a very short time (i.e., spinner, loading animation, etc.)
            OTHER,           // Overlay does not fit in any of the above values
        }

        /* This is a loaded call for the ad */
        void onAdLoaded();

        /* This is an impression call for the ad */
        void onImpression();

        /// <summary>
        /// Register a View as a FriendlyObstruction.
        /// </summary>
        void addFriendlyObstruction(@NonNull View adView, @NonNull FriendlyObstructionPurpose friendlyObstructionPurpose);

        /// <summary>
        /// RemoveFriendlyObstruction
        /// </summary>
        void removeFriendlyObstruction(@NonNull View adView);

        /* Video events */
        void onVideoStart(float duration, float videoPlayerVolume);

        /**
         * Unlike onVideoStart, the progress milestones carry no timing values, so each call
         * reports only that the milestone was reached.
         */
        void onVideoFirstQuartile();

        void onVideoMidPoint();

        void onVideoThirdQuartile();

        void onVideoComplete();

        void onVideoPaused();

        void onVideoResumed();

        void onVideoSkipped();

        void onVolumeChange(float volume);

        /**
         * The fallback manager never returns a session, so this is only ever called on a session
         * from a loaded implementation.
         */
        void stopSession();

        void onVideoFullScreen(boolean isFullScreen);

        /**
         * This takes the skip offset and autoplay flag at load time, separately from the duration
         * and volume passed to onVideoStart.
         */
        void onVideoAdLoaded(float skipOffset, boolean autoPlay);

        void onVideoUserInteraction();
    }
}
