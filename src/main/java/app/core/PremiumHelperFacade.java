/*
 * Static wrappers that route premium status, ads, analytics, support contact, rating prompts,
 * legal pages and ad consent through one library entry point. initPremiumHelper hands a
 * configuration to that library along with the Application. Every other method reaches the library
 * through the same static accessor, e_2.X(). Callers therefore use these names and do not touch
 * the library's short-named methods directly.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.zipoapps.ads.d_2;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.e_2;

public class PremiumHelperFacade {

    public static void initPremiumHelper(Application application) {
        PremiumHelperConfiguration configuration = new PremiumHelperConfiguration.a_2(application, false)
                .b(false)
                .a();

        e_2.w0(application, configuration);
    }

    public static boolean isPremium() {
        return e_2.X().m0();
    }

    public static void refreshPremium() {
        e_2.X().o0();
    }

    public static boolean shouldShowAds() {
        // Ads are shown only when the library's own check passes and the user is not premium;
        // either condition alone is not enough.
        return e_2.X().S().b() && !isPremium();
    }

    public static void contactSupport(Activity activity) {
        // Both the regular and the VIP support address are read from string resources on the
        // activity.
        e_2.X().U().b(activity, activity.getString(R.string.support_email), activity.getString(R.string.support_vip_email));
    }

    public static void logAnalyticsEvent(String eventName) {
        // Events are sent by name only, with an empty parameter bundle.
        e_2.X().N().g0(eventName, Bundle.EMPTY);
    }

    public static void showOfferDialog() {
        e_2.X().l0().j();
    }

    public static void showPremiumScreen(AppCompatActivity activity) {
        e_2.X().i0().a(activity);
    }

    public static void showInterstitialAd(Activity activity) {
        // A fresh listener object is passed for each interstitial request.
        e_2.X().M().b().f(activity, new d_2());
    }

    // Only for users without premium
    public static void showRewardedAd(Activity activity, String rewardText) {
        if (!isPremium()) {
            e_2.X().c0().b(activity, rewardText);
        }
    }

    public static void showReviewPrompt(Activity activity) {
        e_2.X().H0(activity);
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
        e_2.X().I0(fragmentManager);
    }

    public static void showPremiumActivity(Activity activity) {
        e_2.X().L0(activity);
    }

    // source names the entry point (toolbar or drawer)
    public static void openRemoveAds(Activity activity, String source) {
        showPremiumActivity(activity);
    }

    // Called before an outside app opens, so coming back to the app shows no ad
    public static void onExternalActivityLaunch() {
        // Wraps the library call; the existing comment describes its purpose.
        e_2.X().ignoreNextAppStart();
    }

    public static void showTermsOfService(Activity activity) {
        e_2.X().showTermsAndConditions(activity);
    }

    public static void showPrivacyPolicy(Activity activity) {
        e_2.X().showPrivacyPolicy(activity);
    }

    public static boolean isPersonalizedAdsAvailable() {
        return e_2.X().isConsentAvailable();
    }

    public static void showPersonalizedAdsSettings(Activity activity) {
        e_2.X().showConsentDialog(activity);
    }

}
