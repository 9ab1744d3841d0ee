/*
 * Connects ad views to the Open Measurement SDK. initialize activates the SDK on the main thread,
 * creates the partner, and starts fetching the OM JavaScript library into a static cache.
 * startSession then builds one AdViewSessionImpl per view on the main thread, blocking callers on
 * other threads until it exists, and stores it in adViewSessionMap. Each session turns VAST
 * verifications into verification script resources and fires a not-supported tracking pixel for
 * verifications with no JavaScript resource. Every later ad, media and obstruction event is posted
 * to the main looper, and stopSession removes the view from the map before finishing the SDK
 * session asynchronously.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSOpenMeasurementRemoteLogger;
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogOpenMeasurementNode;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManagerInterface;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.SCSFileUtil;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationEvent;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationResource;
import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSession;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.Partner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.media.InteractionType;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.adsession.media.PlayerState;
import com.iab.omid.library.smartadserver1.adsession.media.Position;
import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the activation flag and partner that initialize writes from a posted main-thread task, so
 * startSession called right after initialize returns null until that task has run.
 */
public class SCSOpenMeasurementManagerImpl extends SCSOpenMeasurementManager {

    private static final String TAG = SCSOpenMeasurementManagerImpl.class.getSimpleName();

    /**
     * Used in two places: injectJavascriptTag inserts it as a script tag into HTML creatives, and
     * getOMLibraryScriptContent downloads it to give native sessions the library source.
     */
    public static final String OM_LIBRARY_SCRIPT_URL = "https://apps.sascdn.com/sdk/omsdk/1.6.1/omsdk-v1.min.js";
    /**
     * Placeholder searched for in verification-not-executed tracking URLs;
     * callVerificationNotSupportedTrackingEvent replaces it with the reason code below.
     */
    private static final String TRACKING_NOT_EXECUTED_MACRO = "[REASON]";
    private static final String TRACKING_NOT_EXECUTED_VERIFICATION_RESOURCE_REJECTED = "1";
    /**
     * The only reason code this class sends, used when a verification has resources but none of
     * them is JavaScript.
     */
    private static final String TRACKING_NOT_EXECUTED_VERIFICATION_NOT_SUPPORTED = "2";
    private static final String TRACKING_NOT_EXECUTED_ERROR_DURING_RESOURCE_LOAD = "3";

    @Nullable
    private static String OMLibraryScriptContent = null;

    /**
     * Set by the activation task in initialize and handed to every AdViewSessionImpl created
     * afterwards.
     */
    private Partner partner = null;
    /**
     * Read from Omid.isActive() inside the activation task; startSession returns null while it is
     * false.
     */
    private boolean activated = false;
    @Nullable
    private SCSPixelManagerInterface pixelManager;

    @NonNull
    Map<View, AdViewSessionImpl> adViewSessionMap = Collections.synchronizedMap(new HashMap<View, AdViewSessionImpl>());

    /************************************** AdViewSessionImpl **************************************/

    private class AdViewSessionImpl implements AdViewSession {

        View adView;
        AdSessionContext adSessionContext;
        AdSessionConfiguration adSessionConfiguration;
        /**
         * Set to null only by the finish task posted from stopSession; the obstruction tasks check
         * it before use.
         */
        AdSession currentAdSession;
        AdEvents currentAdEvents;
        /**
         * Created only for VIDEO creatives, so every media-event method does nothing for display
         * and native sessions.
         */
        MediaEvents currentMediaEvents;
        /**
         * Filled by the constructor and given only to the native context; WebView sessions ignore
         * it.
         */
        List<VerificationScriptResource> adVerificationScriptResources;

        /**
         * Must run on the main thread. An IllegalArgumentException from the SDK factories
         * propagates to startSession, which logs it and adds no map entry.
         */
        public AdViewSessionImpl(@NonNull Partner partner, @NonNull View adView, @Nullable List<SCSVastAdVerification> adVerifications, boolean isVideo, boolean isImpressionPixelInAdMarkup) throws IllegalArgumentException {

            adVerificationScriptResources = new ArrayList<>();

            this.adView = adView;

            // A null or empty list goes straight to session creation with no verification scripts.
            if (adVerifications != null && adVerifications.size() > 0) {
                for (SCSVastAdVerification adVerification : adVerifications) {

                    String verificationParameters = adVerification.getVerificationParameters();
                    String vendor = adVerification.getVendor();
                    // Tracked per verification: a resource counts as supported only when it is
                    // JavaScript and its URL parses.
                    boolean supportedResourceFound = false;
                    boolean unsupportedResourceFound = false;

                    for (SCSVastAdVerificationResource resource : adVerification.getResources()) {

                        if (resource.getType() != SCSVastAdVerificationResource.Type.JAVASCRIPT) {
                            unsupportedResourceFound = true;
                        } else {
                            // A malformed URL drops only that resource, and the loop continues
                            // without counting it as supported or unsupported.
                            try {
                                VerificationScriptResource scriptResource;
                                // Parameters are attached only when vendor and parameters are both
                                // non-empty; otherwise only the URL is passed.
                                if (vendor == null || vendor.length() == 0 || verificationParameters == null || verificationParameters.length() == 0) {
                                    scriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(resource.getUrl()));
                                } else {
                                    scriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, new URL(resource.getUrl()), verificationParameters);
                                }
                                adVerificationScriptResources.add(scriptResource);
                                supportedResourceFound = true;
                            } catch (MalformedURLException ignore) {

                            }
                        }
                    }

                    // Fires only when some non-JavaScript resource exists and no JavaScript one
                    // was added. For example, {image, js with bad URL} fires, {valid js, image}
                    // does not, and {js with bad URL} alone does not.
                    if (!supportedResourceFound && unsupportedResourceFound) {
                        callVerificationNotSupportedTrackingEvent(adVerification);
                    }
                }
            }
            // An impression pixel already in the ad markup maps to LOADED; otherwise the
            // impression type is BEGIN_TO_RENDER.
            ImpressionType impressionType = isImpressionPixelInAdMarkup ? ImpressionType.LOADED : ImpressionType.BEGIN_TO_RENDER;
            // Media events are declared natively owned only for video; other sessions declare no
            // media owner.
            Owner mediaEventsOwner = isVideo ? Owner.NATIVE : Owner.NONE;

            final CreativeType creativeType;
            // WebView creatives get an HTML context whose scripts come from the page itself (see
            // injectJavascriptTag). Other views get a native context built from the cached library
            // source and the collected verification scripts.
            if (adView instanceof WebView) {
                creativeType = CreativeType.HTML_DISPLAY;
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, null, "");
            } else {
                creativeType = isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
                // Runs on the main thread, so this call only starts a background download on a
                // cache miss and passes whatever is already cached, possibly null.
                adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, getOMLibraryScriptContent(), adVerificationScriptResources, null, "");
            }
            // Impression events are always declared natively owned, and the final flag is passed
            // as false.
            adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, Owner.NATIVE, mediaEventsOwner, false);
            currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            currentAdEvents = AdEvents.createAdEvents(currentAdSession);
            // VIDEO is chosen only for non-WebView views with isVideo set, so only those sessions
            // get MediaEvents.
            if (creativeType == CreativeType.VIDEO) {
                currentMediaEvents = MediaEvents.createMediaEvents(currentAdSession);
            }
            // The view is registered before start, so the session is live and measuring this view
            // once the constructor returns.
            currentAdSession.registerAdView(adView);
            currentAdSession.start();
        }

        @Override
        public synchronized void stopSession() {
            adViewSessionMap.remove(adView);
            // finish must run on the main thread. If two stopSession calls queue two tasks, the
            // inner null check lets only the first one finish the session.
            if (currentAdSession != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentAdSession != null) {
                            currentAdSession.finish();
                            currentAdSession = null;
                        }
                    }
                });
            }

            // When called on the main thread itself, the sleep blocks the looper, so the posted
            // finish task runs only after this method returns.
            try {
                // give the main thread a moment to finish the session
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVideoAdLoaded(final float skipOffset, final boolean isAutoplay) {
            // All three ad-event methods post to the main looper and log SDK
            // IllegalArgumentException or IllegalStateException at debug level instead of
            // rethrowing.
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            VastProperties vProps;
                            // A negative skipOffset means non-skippable. For example, 5 gives
                            // skippable properties with offset 5 and -1 gives non-skippable ones,
                            // both at a standalone position.
                            if (skipOffset >= 0) {
                                vProps = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, isAutoplay, Position.STANDALONE);
                            } else {
                                vProps = VastProperties.createVastPropertiesForNonSkippableMedia(isAutoplay, Position.STANDALONE);
                            }
                            currentAdEvents.loaded(vProps);
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException ex) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of video ad loaded event: " + ex.getMessage());
                    }
                }
            });
        }

        @Override
        public void onAdLoaded() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            currentAdEvents.loaded();
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger onAdLoaded for Open Measurement SDK");
                        }

                    } catch (IllegalArgumentException | IllegalStateException ex) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of ad loaded event: " + ex.getMessage());
                    }
                }
            });
        }

        @Override
        public void onImpression() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentAdEvents != null) {
                            currentAdEvents.impressionOccurred();
                            SCSLog.getSharedInstance().logDebug(TAG, "trigger impression for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException ex) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + ex.getMessage());
                    }
                }
            });
        }

        @Override
        public void addFriendlyObstruction(@NonNull final View obstructingView, @NonNull final FriendlyObstructionPurpose purpose) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdViewSessionImpl.this) {
                        // Maps the purpose to the SDK enum by constant name, so both enums must
                        // keep identical names. This lookup sits outside the try block.
                        com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose omPurpose = com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose.valueOf(purpose.toString());
                        try {
                            if (currentAdSession != null) {
                                currentAdSession.addFriendlyObstruction(obstructingView, omPurpose, null);
                            }
                        } catch (IllegalArgumentException | IllegalStateException ex) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Can not add Open Measurement SDK friendly obstruction: " + ex.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void removeFriendlyObstruction(@NonNull final View obstructingView) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdViewSessionImpl.this) {
                        try {
                            if (currentAdSession != null) {
                                currentAdSession.removeFriendlyObstruction(obstructingView);
                            }
                        } catch (IllegalArgumentException | IllegalStateException ex) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Can not remove Open Measurement SDK friendly obstruction: " + ex.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void onVideoStart(final float duration, final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null && duration > 0) {
                            currentMediaEvents.start(duration, volume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoFirstQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.firstQuartile();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoMidPoint() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.midpoint();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoThirdQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.thirdQuartile();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.complete();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoPaused() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoResumed() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.resume();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoSkipped() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.skipped();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVolumeChange(final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentMediaEvents != null) {
                            currentMediaEvents.volumeChange(volume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoFullScreen(final boolean fullscreen) {
            if (currentMediaEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentMediaEvents != null) {
                                currentMediaEvents.playerStateChange(fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoUserInteraction() {
            if (currentMediaEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentMediaEvents != null) {
                                currentMediaEvents.adUserInteraction(InteractionType.CLICK);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /***************************************** Public methods **************************/

    @Override
    public void initialize(@NonNull Context context, @NonNull String sdkVersion, @NonNull String partnerName) {
        // Only the pixel manager is set synchronously. Activation and partner creation happen
        // later on the main looper, so activated stays false until that task runs.
        pixelManager = SCSPixelManager.getSharedInstance(context);

        // From the main thread this starts a background download; from any other thread it blocks
        // until the download call returns.
        getOMLibraryScriptContent(); // force load of OM library script

        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Omid.activate(context);
                    // activated is taken from Omid.isActive(), not from the absence of an
                    // exception; if activate throws, activated and partner are left unchanged.
                    activated = Omid.isActive();
                    updateLastActivity();
                    partner = Partner.createPartner(partnerName, sdkVersion);
                } catch (IllegalArgumentException ex) {
                    SCSLog.getSharedInstance().logDebug(TAG, "Can not activate Open Measurement SDK : " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Inserts the script tag before every literal "</head>", because String.replace replaces all
     * occurrences. Content without that exact lowercase tag comes back unchanged, and content that
     * already mentions the library URL anywhere gets nothing added.
     */
    @Override
    @NonNull
    public String injectJavascriptTag(@NonNull String htmlContent) {
        // Inject javascript inside is done only once
        if (!htmlContent.contains(OM_LIBRARY_SCRIPT_URL)) {
            String openMeasurementScriptTag = "<script src=\"" + OM_LIBRARY_SCRIPT_URL + "\"></script>";
            htmlContent = htmlContent.replace("</head>", openMeasurementScriptTag + "</head>");
        }

        return htmlContent;
    }

    /**
     * Returns the cache at once when it is set. Otherwise it downloads in a new thread when called
     * on the main thread, returning the possibly still-null cache, or inline on other threads,
     * returning the fresh result.
     */
    private static String getOMLibraryScriptContent() {

        if (OMLibraryScriptContent == null) {

            Runnable fileDownloadRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A MalformedURLException leaves the cache null; the URL is a constant, so
                        // the same outcome repeats on every call.
                        OMLibraryScriptContent = SCSFileUtil.getFileContentsFromURL(new URL(OM_LIBRARY_SCRIPT_URL));
                    } catch (MalformedURLException ignore) {
                    }
                }
            };

            if (isMainThread()) {
                // download in background without blocking the main thread
                new Thread(fileDownloadRunnable).start();
            } else {
                fileDownloadRunnable.run();
            }
        }
        return OMLibraryScriptContent;
    }

    @Override
    @Nullable
    public AdViewSession getSession(@NonNull View adView) {
        // Uses the view's HashMap key lookup; it returns null once stopSession has removed the
        // entry or if creation failed.
        return adViewSessionMap.get(adView);
    }

    @Override
    public void updateLastActivity() {
        // Passes straight through to the SDK; initialize also calls it right after activation.
        Omid.updateLastActivity();
    }

    @Override
    public @Nullable
    AdViewSession startSession(@NonNull final View adView, @Nullable final List<SCSVastAdVerification> adVerifications, final boolean isVideo, final boolean isImpressionPixelInAdMarkup, @Nullable final SCSOpenMeasurementRemoteLogger openMeasurementRemoteLogger) {

        // Returns null before the activation task has seen an active SDK.
        if (!activated) {
            return null;
        }

        AdViewSession adViewSession = getSession(adView);
        // An existing session is returned as-is, and the verifications and flags passed in this
        // call are then ignored.
        if (adViewSession == null) {

            // Create session MUST be called on the main thread, we need to block call until created
            Runnable createSessionRunnable = new Runnable() {
                @Override
                public void run() {

                    SCSVastAdVerification chosenVerification = null;
                    if (adVerifications != null && adVerifications.size() > 0) {
                        // One verification is picked uniformly at random for remote logging only.
                        // With 3 entries, Math.random()*3 lies in [0,3) and casts to 0, 1 or 2,
                        // and all entries still go into the session.
                        int randomIndex = (int) (Math.random() * adVerifications.size());
                        chosenVerification = adVerifications.get(randomIndex);
                    }

                    try {
                        AdViewSessionImpl newSession = new AdViewSessionImpl(partner, adView, adVerifications, isVideo, isImpressionPixelInAdMarkup);
                        adViewSessionMap.put(adView, newSession);
                        SCSLog.getSharedInstance().logDebug(TAG, "Start session for Open Measurement SDK");

                        // Success logging needs a chosen verification and logs the URL of its
                        // first resource, whatever that resource's type; the type follows the
                        // view kind, as on failure.
                        if (openMeasurementRemoteLogger != null && chosenVerification != null) {
                            openMeasurementRemoteLogger.logOMInfo(chosenVerification.getVendor(), chosenVerification.getResources().get(0).getUrl(), (adView instanceof WebView) ? SCSLogOpenMeasurementNode.ImplementationType.WEBVIEW : SCSLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }

                    } catch (IllegalArgumentException ex) {

                        SCSLog.getSharedInstance().logDebug(TAG, "Can not start session for Open Measurement SDK : " + ex.getMessage());

                        if (openMeasurementRemoteLogger != null) {
                            // On failure the implementation type follows the view kind: WEBVIEW
                            // for a WebView, otherwise NATIVE.
                            SCSLogOpenMeasurementNode.ImplementationType implementationType = (adView instanceof WebView) ? SCSLogOpenMeasurementNode.ImplementationType.WEBVIEW : SCSLogOpenMeasurementNode.ImplementationType.NATIVE;
                            if (chosenVerification != null) {
                                openMeasurementRemoteLogger.logOMAPIError(ex, chosenVerification.getVendor(), chosenVerification.getResources().get(0).getUrl(), implementationType);
                            } else {
                                openMeasurementRemoteLogger.logOMAPIError(ex, null, null, implementationType);
                            }
                        }
                    }

                    // Here this is the runnable itself, the object the posting thread waits on, so
                    // notify wakes that waiter once the lock is released.
                    synchronized (this) {
                        notify();
                    }
                }
            };

            // On the main thread the runnable runs inline and its notify finds no waiter. On other
            // threads the lock is taken before posting, so the main thread cannot notify until
            // wait has released it.
            if (isMainThread()) {
                createSessionRunnable.run();
            } else {
                synchronized (createSessionRunnable) {
                    SCSUtil.getMainLooperHandler().post(createSessionRunnable);
                    try {
                        createSessionRunnable.wait();
                    } catch (InterruptedException e) {
                        // An interruption ends the wait early, and the final lookup may then
                        // return null while creation is still pending.
                        e.printStackTrace();
                    }
                }
            }

        }
        // Read after creation or the wait, so it returns whatever the main-thread task put in the
        // map, which is null if the constructor threw.
        return getSession(adView);
    }

    private static boolean isMainThread() {
        // True when the calling thread's looper is the main looper; threads without a looper
        // return false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Sends every VERIFICATION_NOT_EXECUTED tracking URL of the verification to the pixel manager,
     * with the macro replaced by the not-supported code. Other event names are ignored, and
     * nothing is sent before initialize has set the pixel manager.
     */
    private void callVerificationNotSupportedTrackingEvent(@NonNull SCSVastAdVerification currentVerification) {
        for (SCSVastAdVerificationEvent trackingEvent : currentVerification.getTrackingEvents()) {

            if (pixelManager != null && trackingEvent.getEventName().equals(SCSConstants.AdVerificationEvent.VERIFICATION_NOT_EXECUTED.toString())) {
                String eventUrlString = trackingEvent.getEventUrl();
                eventUrlString = eventUrlString.replace(TRACKING_NOT_EXECUTED_MACRO,TRACKING_NOT_EXECUTED_VERIFICATION_NOT_SUPPORTED);
                pixelManager.callPixel(eventUrlString, true);
            }
        }
    }

}
