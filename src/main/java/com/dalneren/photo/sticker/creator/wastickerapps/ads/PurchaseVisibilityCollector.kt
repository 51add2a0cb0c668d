/*
 * Applies each purchase state from a flow to the banner view: when purchased, the view is hidden
 * and its ad destroyed; otherwise it is shown and a new ad is loaded.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.ads

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

internal class PurchaseVisibilityCollector(private val view: ShimmerBannerAdView) : FlowCollector<Boolean> {
    override suspend fun emit(isPurchased: Boolean) {
        view.isVisible = !isPurchased
        if (isPurchased) {
            view.destroyAd()
        } else {
            view.loadAd()
        }
    }
}
