/*
 * Wraps a loaded AdMob interstitial and its load error. It records each display through
 * AdsUtil.updateLastInsterstitialTime, and showWithActionOnClose runs a caller action once the ad
 * is closed or fails to appear.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.util;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialReference {

    public InterstitialAd interstitialAd;
    public LoadAdError error;

    public boolean canShow(Activity activity) {
        // Requires a loaded ad, a false result from Persistence.isAdPurchase and a true result
        // from AdsUtil.canShowIntersticial.
        return interstitialAd != null && !Persistence.isAdPurchase(activity) && AdsUtil.canShowIntersticial();
    }

    public void show(Activity activity) {
        if (interstitialAd != null) {
            AdsUtil.updateLastInsterstitialTime();
            interstitialAd.show(activity);
        } else {
            System.out.println("InterstiticlReference.show nao tinha interstiticial");
        }
    }

    /**
     * Has no null check, so interstitialAd must be loaded before calling. The display time is
     * recorded before show, even if showing later fails.
     */
    public void showWithActionOnClose(Activity activity, final IFCustomAction action) {
        AdsUtil.updateLastInsterstitialTime();
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                System.out.println("InterstitialReference.onAdDismissedFullScreenContent ad was dismissed");
                // The action runs on dismissal or on failure to show, never when the ad only
                // appears, so the caller continues in either outcome.
                action.executeAction();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                System.out.println("InterstitialReference.onAdFailedToShowFullScreenContent ad failed to show");
                action.executeAction();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                System.out.println("InterstitialReference.onAdShowedFullScreenContent exibindo interstitial");
            }
        });
        interstitialAd.show(activity);
    }

    public interface IFCustomAction {

        void executeAction();
    }
}
