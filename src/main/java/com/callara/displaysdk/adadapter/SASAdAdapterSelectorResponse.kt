/*
 * Holds the adapter that loaded successfully, with its ad and the base ad built from it.
 */
package com.callara.displaysdk.adadapter

import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASBaseAd

class SASAdAdapterSelectorResponse<T : SASAdAdapter>
(
        val selectedAdapter: T,
        val selectedAd: SASAd,
        val selectedBaseAd: SASBaseAd
)
