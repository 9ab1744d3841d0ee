/*
 * A singleton OkHttp CookieJar that uses the WebView CookieManager as the only cookie store.
 * Cookies from OkHttp responses are written into it, and request cookies are read back from it.
 * Every host that set a cookie is remembered in a concurrent set, which is saved in
 * SharedPreferences after init. cleanUpCookies can later expire exactly those hosts' cookies.
 * Without a CookieManager, nothing is stored, loaded or cleaned.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * {@link CookieJar} implementation that synchronize cookies in OkHttp and the Webview.
 * <p>
 * This CookieJar stores the domains for which cookies have been set in OkHttp.
 * It will use or delete these cookies later with the Webview's CookieManager.
 * <p>
 * You can call getSingleInstance().cleanUpCookies() when you want to explicitly remove all the cookies which are
 * saved by SCSWebviewCookieJar in webview. This will not touch the cookies which are not synchronized by SCSWebviewCookieJar.
 * <p>
 * Note: the stored domains are only saved to the SharedPreferences when a new domain is added.
 */
public class SCSWebviewCookieJar implements CookieJar {
    private static final String PREFS_NAME = "SCSWebviewCookieJar";
    private static final String PREFS_KEY_HOSTS = "callara_sdk_cookie_hosts";

    @NonNull
    private static SCSWebviewCookieJar singleInstance = new SCSWebviewCookieJar();

    @Nullable
    private CookieManager webviewCookieManager = null;
    @Nullable
    private SharedPreferences sharedPreferences = null;
    @NonNull
    private final Set<String> sdkCookieHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private SCSWebviewCookieJar() {
    }

    /**
     * Gets the shared instance of {@link SCSWebviewCookieJar}.
     * @return The shared non-null instance
     */
    @NonNull
    public static SCSWebviewCookieJar getSingleInstance() {
        return singleInstance;
    }

    /**
     * Initialize the SCSWebviewCookieJar to use with the current context.
     * @param context The current context to use its ApplicationContext, cannot be null.
     */
    public static void init(@NonNull Context context) {
        // Only the first init takes effect. It restores hosts saved by earlier runs, so a cleanup
        // can still reach them.
        if (singleInstance.sharedPreferences == null) {
            singleInstance.sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Set<String> persistedHosts = singleInstance.sharedPreferences.getStringSet(PREFS_KEY_HOSTS, null);
            if (persistedHosts != null) {
                singleInstance.sdkCookieHosts.addAll(persistedHosts);
            }
        }
    }

    private CookieManager getCookieManager() {
        if (webviewCookieManager == null) {
            // CookieManager.getInstance can throw when WebView is unavailable. The failure is
            // swallowed and retried on the next call, because the field stays null.
            try {
                webviewCookieManager = CookieManager.getInstance();
            } catch (Throwable ignored) {
                // The CookieManager may not be available
            }
        }
        return webviewCookieManager;
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        String host = url.host();
        CookieManager cookieManager = getCookieManager();
        if (cookieManager != null) {
            // add is true only the first time a host is seen, so preferences are written once per
            // new host. A HashSet copy is saved, not the live concurrent set.
            boolean isNewHost = sdkCookieHosts.add(host);
            if (isNewHost && sharedPreferences != null) {
                sharedPreferences.edit()
                        .putStringSet(PREFS_KEY_HOSTS, new HashSet<>(sdkCookieHosts))
                        .apply();
            }
            for (Cookie cookie : cookies) {
                // Cookies are stored under the bare host, not the request URL. Their toString is
                // the full Set-Cookie form, so expiry and other attributes come along.
                cookieManager.setCookie(host, cookie.toString());
            }
        }
    }

    @NonNull
    @Override
    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        String host = url.host();
        String cookiesString = null;
        CookieManager cookieManager = getCookieManager();
        if (cookieManager != null) {
            cookiesString = cookieManager.getCookie(host);
        }
        if (cookiesString != null && !cookiesString.isEmpty()) {
            // CookieManager returns pairs like "a=1; b=2". Each piece is parsed against the
            // request URL, and pieces Cookie.parse rejects are skipped.
            String[] cookiesStrings = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookiesStrings.length);
            for (String cookieString : cookiesStrings) {
                Cookie currentCookie = Cookie.parse(url, cookieString);
                if (currentCookie != null) {
                    cookies.add(currentCookie);
                }
            }
            return cookies;
        }
        return Collections.emptyList();
    }

    /**
     * Clean up the sdk cookies in Webview.
     * <p>
     * It only removes saved cookies from hosts which have already responded to an OkHttp request.
     * <p>
     * This cleanup is not perfect, it does not handle each cookie options (such as secure).
     */
    public synchronized void cleanUpCookies() {
        CookieManager cookieManager = getCookieManager();
        if (cookieManager != null) {
            // Expire each cookie by setting it with Max-Age 0
            for (String host : sdkCookieHosts) {
                String cookiesString = cookieManager.getCookie(host);
                if (cookiesString != null) {
                    String[] cookiesStrings = cookiesString.split(";");
                    for (String cookie : cookiesStrings) {
                        String cookieName = cookie.split("=", 2)[0].trim();
                        cookieManager.setCookie(host, cookieName + "=; Max-Age=0");
                    }
                }
            }
            // Flush forces the cookie store to disk, so it is done only when at least one host was
            // processed.
            if (sdkCookieHosts.size() > 0) {
                // Disk write, call flush only if there are some modifications
                cookieManager.flush();
            }
            // The host list is cleared in memory and in preferences, so later cleanups touch only
            // hosts seen after this one. If CookieManager is unavailable, nothing runs and the
            // hosts are kept.
            sdkCookieHosts.clear();
            if (sharedPreferences != null) {
                sharedPreferences.edit().remove(PREFS_KEY_HOSTS).apply();
            }
        }
    }
}
