package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

/**
 * Fetches the remote configuration of a site and reports it to a {@link SCSRemoteConfigManagerListener}.
 */
public interface SCSRemoteConfigManagerInterface {

    /**
     * Starts fetching the remote configuration of the given site.
     *
     * @param siteId the site id.
     * @param forceRefresh whether to ask the server even while the configuration fetched before for
     *                     this site is within its TTL.
     */
    void fetchRemoteConfiguration(int siteId, boolean forceRefresh);
}
