package com.callara.displaysdk.adloading

import com.callara.displaysdk.adadapter.SASAdAdapter
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse

/**
 * Interface responsible for managing the ad fetching process.
 * It defines methods to load ads, load bidding ads and render bidding ads.
 */
public interface SASAdLoadingManager {

    /**
     * Load an ad.
     *
     * @param adPlacement The [SASAdPlacement] that will be loaded and delivered to the caller.
     * @param expectedAdapterInterface The ad adapter type expected by the caller.
     * @param expectedFormatTypes The ad format types to assert for the received response.
     * @param adAdapterCustomizationFactories Optional customization factories for the ad adapter.
     * @return An ad adapter implementing the expected type.
     */
    public suspend fun <T : SASAdAdapter> loadAd(
        adPlacement: SASAdPlacement,
        expectedAdapterInterface: Class<T>,
        expectedFormatTypes: List<SASAdFormatType>,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories? = null
    ): T

    /**
     * Load a bidding ad.
     *
     * Note: To create the ad adapter, call renderBiddingAd.
     *
     * @param adPlacement The bidding [SASAdPlacement] that will be scheduled for loading.
     * @param expectedFormatTypes The ad format types to assert for the received response.
     *
     * @return The received parsed response for the bidding placement.
     */
    public suspend fun loadBiddingAd(adPlacement: SASAdPlacement, expectedFormatTypes: List<SASAdFormatType>): SASAdResponse

    /**
     * Render the previously fetched bidding ad response.
     *
     * @param biddingAdResponse The bidding ad response to render.
     * @param expectedAdapterInterface The ad adapter type expected by the caller.
     *
     * @return An ad adapter implementing the expected type.
     */
    public suspend fun <T : SASAdAdapter> renderBiddingAd(
        biddingAdResponse: SASBiddingAdResponse,
        expectedAdapterInterface: Class<T>
    ): T
}
