/*
 * Fires tracking URLs ("pixels") through OkHttp and keeps a FIFO queue of pending ones while the
 * device is offline. A process-wide shared instance is bound to the application context, where it
 * registers a connectivity broadcast receiver that replays the queue. Each call wraps the URL in
 * an HttpPixel with an absolute expiry. If the network is up, it drains the queue before sending
 * the new pixel. The OkHttp callbacks drop a pixel on success, on 404 or on expiry, and re-queue a
 * cacheable pixel on other failures. The queue is in memory only and is guarded by the manager's
 * monitor.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The {@code SCSPixelManager} class lets you call an URL or store it if network is not available.
 * <p>
 * It uses the {@link SCSNetworkInfo} internally to check on the network state.
 * <p>
 * Once network is available, it will loop through all pending URLs and call them.
 * </p>
 */
public class SCSPixelManager implements SCSPixelManagerInterface {
    private static final String TAG = SCSPixelManager.class.getSimpleName();

    /**
     * Created on the first call that passes a non-null context, and reset only by
     * releaseSharedInstance.
     */
    private static SCSPixelManager sharedInstance = null;

    /**
     * Gets the shared instance of {@link SCSPixelManager}.
     * <p>
     * The shared instance might be null. It will be lazily instantiated once passing a valid {@link Context}.
     * The shared {@code SCSPixelManager} is linked to the application instance so that it is not tied to some activity instance. It can be called from various activities and if one is destroyed, the network listener will not be removed.
     *
     * <p>
     *
     * @param context The activity's {@code Context} to use for notifications, can be null.
     * @return The shared instance of {@code SCSPixelManager}, which is not null.
     *
     * @exception IllegalStateException Throws an exception if used before it is properly initialized the first time.
     */
    @NonNull
    public synchronized static SCSPixelManager getSharedInstance(@Nullable Context context) {
        // A null context never creates the instance; it only returns one that already exists, and
        // throws if none does.
        if (context != null) {
            if (sharedInstance == null) {
                sharedInstance = new SCSPixelManager(context, SCSUtil.getSharedOkHttpClient());
            } else if (sharedInstance.mApplicationContext == null) {
                sharedInstance.attachToContext(context);
            }
        }
        if (sharedInstance != null) {
            return sharedInstance;
        }
        throw new IllegalStateException("Pixel manager is null and was not properly initialized");
    }

    @VisibleForTesting
    public synchronized static void releaseSharedInstance() {
        sharedInstance = null;
    }

    private Context mApplicationContext;
    private ArrayList<HttpPixel> mPendingPixels;
    private BroadcastReceiver networkStateReceiver;
    /**
     * Cached pixels expire this many milliseconds after they are created. A pixel still queued
     * after that is dropped instead of sent.
     */
    private long pixelTimeToLive = TimeUnit.DAYS.toMillis(1);  //pixels have a 1 days time to live, default value
    OkHttpClient okHttpClient;

    /**
     * Gets the time to live of the pixel request. By defaut this time is 1 day
     *
     * @return The ttl in ms, default is {@code TimeUnit.DAYS.toMillis(1)}.
     * @see {@link #setPixelTimeToLive}
     */
    public long getPixelTimeToLive() {
        return pixelTimeToLive;
    }

    /**
     * Sets the time to live of the pixel request. By defaut this time is 1 day
     *
     * @param pixelTimeToLive The ttl in ms.
     *
     * @see {@link #getPixelTimeToLive()}
     */
    public void setPixelTimeToLive(long pixelTimeToLive) {
        this.pixelTimeToLive = pixelTimeToLive;
    }

    /**
     * Initializes a new instance of the {@link SCSPixelManager} class using a {@link Context}.
     *
     * @param context The activity's {@code Context} to use for notifications, cannot be null.
     */
    public SCSPixelManager(@NonNull Context context, @NonNull OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        mPendingPixels = new ArrayList<HttpPixel>();
        attachToContext(context);
    }

    /**
     * Attaches the {@code Context} to the internal ConnectivityMonitor.
     *
     * @param context The activity's {@code Context} to use for notifications, cannot be null.
     */
    private synchronized void attachToContext(Context context) {
        // The application context is compared, not the given one, so attaching from different
        // activities of the same app does nothing.
        if (context.getApplicationContext() == mApplicationContext) {
            // We are linked to the same context, don't do anything.
            return;
        }
        // The receiver is moved off the old context before it registers on the new one.
        // Unregistering throws IllegalArgumentException if it was never registered there, and that
        // case is ignored.
        if (mApplicationContext != null && networkStateReceiver != null) {
            try {
                mApplicationContext.unregisterReceiver(networkStateReceiver);
                SCSLog.getSharedInstance().logDebug(TAG, "UN-REGISTER for context " + mApplicationContext);
            } catch (IllegalArgumentException e) {
                // The receiver was not registered.
            }
        }
        mApplicationContext = context.getApplicationContext();
        if (networkStateReceiver == null) {
            // One receiver object is made once and reused across context changes. Every
            // connectivity broadcast tries to flush the queue.
            networkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(android.content.Context context, Intent intent) {
                    processStoredRequests();
                }
            };
        }
        if (mApplicationContext != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mApplicationContext.registerReceiver(networkStateReceiver, filter);
            SCSLog.getSharedInstance().logDebug(TAG, "attach to context " + mApplicationContext);
        }
    }

    /**
     * Process all locally stored requests. It will log error messages.
     */
    public synchronized void processStoredRequests() {
        if (mApplicationContext == null) {
            return;
        }
        HttpPixel pixel;
        try {
            // At least one connection is ok, process one by one until we run out of URLs or leave the loop
            while (hasNetworkConnection()) {
                pixel = popPixel();
                callPixel(pixel);
            }
        } catch (IndexOutOfBoundsException iobe) {
            // We run out of URLs to process, do nothing.
        }
    }

    /**
     * Put a pixel into the local storage. Will be called if network is not reachable.
     * @param pixel
     */
    private synchronized void pushPixel(HttpPixel pixel) {
        mPendingPixels.add(pixel);
    }

    /**
     * Pop a pixel from the local storage.
     * @return the first pixel in the local storage.
     * @throws IndexOutOfBoundsException
     */
    private synchronized HttpPixel popPixel() throws IndexOutOfBoundsException {
        // Pixels are taken from the head and added at the tail, so they are sent in the order they
        // were queued.
        return mPendingPixels.remove(0);
    }

    /**
     * Calls the URL. If {@code cacheIfOffline} is set to {@code true}, stores this URL to a local temporary storage and it will be called once network is back online.
     * <p>
     * If the URL spaces are represented with "+", convert them first for example by using: {@code urlString.replaceAll("\\+", " ")}.
     * </p><p>
     * If {@code cacheIfOffline} is set to {@code true} and network is currently online, the stored URL will be called immediately.
     * </p>
     * @see {@link #setPixelTimeToLive(long)} to change timeout
     * @param urlString URL to call, can be null.
     * @param cacheIfOffline If {@code true}, store the URL into the local storage if network is currently offline. If {@code false}, don't do anything if network is currently offline.
     */

    @Override
    public synchronized void callPixel(@Nullable String urlString, boolean cacheIfOffline) {

        if (urlString == null) {
            return;
        }
        // Encode square brackets
        urlString = urlString.replace("[", "%5B").replace("]", "%5D");

        if (mApplicationContext == null) {
            // We don't have any context yet, we can't be sure we have a network connection. We don't do anything.
            return;
        }
        // Example: with the clock at 1000 and the default TTL of 86400000, the expiry is 86401000.
        // The value -1 marks a pixel that is never queued or retried.
        long expirationDate = cacheIfOffline ?
                System.currentTimeMillis() + pixelTimeToLive :
                -1; //no exp date if not cached
        HttpPixel pixel = new HttpPixel(urlString, expirationDate);
        if (hasNetworkConnection()) {
            // Older queued pixels are handed to OkHttp before the new one. This orders when
            // requests are enqueued, not when they complete.
            processStoredRequests();
            callPixel(pixel);
        } else if (cacheIfOffline) {
            // Push the pixel into the urls to call
            pushPixel(pixel);
        }
    }

    /**
     * Checks if an Internet connection is  available.
     *
     * @return true if device is connected to the Internet.
     */
    protected boolean hasNetworkConnection() {
        return SCSNetworkInfo.isNetworkReachable(mApplicationContext);
    }

    boolean isNetworkSecurityException(IOException e) {
        // Matches the UnknownServiceException OkHttp raises when cleartext traffic is not
        // permitted. Checking the message in lower case ignores capitalisation. A retry would be
        // refused the same way, so such failures are never queued.
        return e instanceof UnknownServiceException &&
                e.getMessage() != null &&
                e.getMessage().toLowerCase().startsWith("cleartext");
    }
    /**
     * Calls a single URL and handles the response.
     *
     * @param pixel The pixel to be called
     */
    private void callPixel(HttpPixel pixel) {
        final String url = pixel.pixelUrl;
        final long expirationDate = pixel.expirationDate;
        // Expired pixels return here with no request and no log line.
        if (expirationDate == -1 || expirationDate > System.currentTimeMillis()) {
            try {
                // Building the request throws IllegalArgumentException for a URL OkHttp cannot
                // parse. That pixel is logged and dropped, never queued.
                Request request = new Request.Builder().url(url).build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // Only cacheable pixels (expiry above zero) are re-queued. They keep their
                        // original expiry, so the TTL caps how long retries go on. This runs on an
                        // OkHttp thread; pushPixel is synchronized, so it is serialized with the
                        // other queue operations.
                        boolean justifyRetry = expirationDate > 0;
                        if (justifyRetry && !isNetworkSecurityException(e)) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Pixel call fail. Will retry to call url later :" + url);
                            pushPixel(pixel);
                        } else {
                            SCSLog.getSharedInstance().logDebug(TAG, "Pixel call fail. Retry not allowed:" + url);
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (response.isSuccessful()) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Successfully called URL: " + url);
                        } else if (response.code() == 404) {
                            SCSLog.getSharedInstance().logDebug(TAG, "Dropped URL because of 404 error: " + url);
                        } else {
                            onFailure(call, new IOException());
                        }
                        try {
                            // The response is always closed, whatever its outcome, so its
                            // connection is released. A failure while closing is ignored.
                            response.close();
                        } catch (Exception ignore) {

                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Illegal pixel url:" + url);
            }
        }
    }

    /**
     * Defines an object URL.
     * <p>
     * We use a separate object value pairs and not a simple pixel url because of the time to live
     * </p>
     */
    private static class HttpPixel implements Serializable {
        /**
         * The URL after bracket encoding.
         */
        private String pixelUrl;
        /**
         * Absolute epoch milliseconds after which the pixel is dropped, or -1 for a fire-once
         * pixel.
         */
        private long expirationDate;

        /**
         * Initializes a new instance of the {@link HttpPixel} class.
         * @param url the url to be called
         */
        public HttpPixel(String url, long expirationDate) {
            this.pixelUrl = url;
            this.expirationDate = expirationDate;
        }
    }

    @NonNull
    protected OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(@NonNull OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
