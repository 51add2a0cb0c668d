package util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentManager;

import com.zipoapps.ads.t_2;
import com.zipoapps.premiumhelper.e_2;
import com.zipoapps.premiumhelper.util.p_2;

import io.reactivex.Single;

import app.core.PremiumHelperFacade;

/**
 * The premium and ads entries of the screens outside the editor, over PremiumHelperFacade, and the
 * network check of the metadata screen.
 */
public class AppHelper {

    public static boolean isPremium() {
        return PremiumHelperFacade.isPremium();
    }

    /** Only a user who is not premium can have a purchase to restore. */
    public static boolean canRestore() {
        return !PremiumHelperFacade.isPremium();
    }

    public static void logEvent(String eventName) {
        PremiumHelperFacade.logAnalyticsEvent(eventName);
    }

    /**
     * The interstitial shown when a screen opens; the listener (may be null) hears when it closes or
     * fails to show.
     */
    public static void loadInterstitial(Activity activity, t_2 listener) {
        if (listener == null) {
            PremiumHelperFacade.showInterstitialAd(activity);
        } else {
            e_2.X().M().b().f(activity, listener);
        }
    }

    /** The native ad of the saved screen, bound into the views config names, loaded on subscribe. */
    public static Single<p_2> loadNativeAd(R5.c_2 config) {
        return Single.fromCallable(() -> e_2.X().M().loadNativeAd(config));
    }

    /** The banner of the saved screen; its result tells whether one is shown. */
    public static Single<W5.f_2> loadBanner() {
        return Single.fromCallable(() -> e_2.X().M().loadBanner());
    }

    /** Leaving a screen: the interstitial for that moment. */
    public static void onNavigateBack(Activity activity) {
        PremiumHelperFacade.showInterstitialAd(activity);
    }

    /** The pack was added: the save flow ends here. */
    public static void finishFlow(Activity activity) {
        onNavigateBack(activity);
        activity.finish();
    }

    /** The messaging app is opened: coming back to this app shows no app-open ad. */
    public static void trackWhatsAppOpened() {
        PremiumHelperFacade.onExternalActivityLaunch();
    }

    public static void openPremium(Activity activity) {
        PremiumHelperFacade.showPremiumActivity(activity);
    }

    /** Restores a bought license: the purchase state is asked for again. */
    public static void openLicense(Activity activity) {
        PremiumHelperFacade.refreshPremium();
    }

    /** source names the screen the support mail is written from. */
    public static void openFeedback(Activity activity, String source) {
        PremiumHelperFacade.contactSupport(activity);
    }

    public static void openTerms(Activity activity) {
        PremiumHelperFacade.showTermsOfService(activity);
    }

    public static void openPrivacy(Activity activity) {
        PremiumHelperFacade.showPrivacyPolicy(activity);
    }

    /** The premium helper's dialog (its rate dialog), the one it shows over a FragmentManager. */
    public static void showOptionsDialog(FragmentManager fragmentManager) {
        PremiumHelperFacade.showRateDialog(fragmentManager);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
