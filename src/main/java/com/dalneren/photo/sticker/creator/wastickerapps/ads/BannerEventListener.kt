/*
 * Forwards the banner's loaded and opened callbacks, each tagged BANNER, to calls on the object
 * f_2.a() returns.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.ads

import com.google.android.gms.ads.AdListener
import com.zipoapps.premiumhelper.f_2

internal class BannerEventListener() : AdListener() {
    override fun onAdLoaded() {
        f_2.a().n(com.zipoapps.ads.b_2.a.BANNER)
    }

    override fun onAdOpened() {
        f_2.a().l(com.zipoapps.ads.b_2.a.BANNER)
    }
}
