/*
 * Stand-in for the Open Measurement SDK: a verification script URL, with its vendor key and
 * parameters when given.
 */
package com.iab.omid.library.smartadserver1.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    final String vendorKey;
    final URL resourceUrl;
    final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("Resource URL is null");
        }
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.isEmpty()) {
            throw new IllegalArgumentException("Vendor key is null or empty");
        }
        if (verificationParameters == null || verificationParameters.isEmpty()) {
            throw new IllegalArgumentException("Verification parameters are null or empty");
        }
        return new VerificationScriptResource(vendorKey, createVerificationScriptResourceWithoutParameters(resourceUrl).resourceUrl, verificationParameters);
    }

    @Override
    public String toString() {
        return resourceUrl + (vendorKey != null ? " (" + vendorKey + ")" : "");
    }
}
