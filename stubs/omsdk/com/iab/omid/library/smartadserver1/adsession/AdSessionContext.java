/*
 * Stand-in for the Open Measurement SDK: what a session measures, either a WebView that loads the
 * OM JavaScript itself or a native view with the OM JavaScript source and verification scripts.
 */
package com.iab.omid.library.smartadserver1.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {

    private static final int MAX_CUSTOM_REFERENCE_DATA_LENGTH = 256;

    final Partner partner;
    final WebView webView;
    /**
     * May be null: the library passes whatever it has downloaded so far.
     */
    final String omidJsScriptContent;
    final List<VerificationScriptResource> verificationScriptResources;
    final String contentUrl;
    final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        if (customReferenceData != null && customReferenceData.length() > MAX_CUSTOM_REFERENCE_DATA_LENGTH) {
            throw new IllegalArgumentException("CustomReferenceData is greater than " + MAX_CUSTOM_REFERENCE_DATA_LENGTH + " characters");
        }
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        return new AdSessionContext(partner, webView, null, new ArrayList<VerificationScriptResource>(), contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (verificationScriptResources == null) {
            throw new IllegalArgumentException("VerificationScriptResources is null");
        }
        return new AdSessionContext(partner, null, omidJsScriptContent, new ArrayList<>(verificationScriptResources), contentUrl, customReferenceData);
    }
}
