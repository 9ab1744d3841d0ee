package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

/**
 * Fetches the remote configuration of a site and reports it to a {@link SCSRemoteConfigManagerListener}.
 */
public interface SCSRemoteConfigManagerInterface {

    /**
     * Starts fetching the remote configuration of the given site.
     *
     * @param siteId the site id.
     * @param forceRefresh whether a fresh configuration is required (every fetch asks the server).
     */
    void fetchRemoteConfiguration(int siteId, boolean forceRefresh);
}
