/*
 * Declares the calls that report configuration problems to the remote logger: a wrong site ID, and
 * invalid ad call additional parameters tagged with whether they came from the GET or POST form.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.Nullable;

public interface SCSRemoteConfigurationErrorRemoteLogger {

    /**
     * The additional parameters type for the GET/POST request error.
     */
    enum AdCallAdditionalParametersType {
        /** POST ad call additional parameter. */
        POST,
        /** GET ad call additional parameter. */
        GET
    }

    /**
     * Send a wrong site ID error.
     */
    void logWrongSiteIDError();

    /**
     * Send an invalid additional parameters error.
     *
     * @param type The additional parameters type.
     */
    void logInvalidAdditionalParameters(@Nullable AdCallAdditionalParametersType type);
}
