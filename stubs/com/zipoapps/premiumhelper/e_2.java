// Stand-in for the premium/ads SDK's main object (its API is not public; the name is the one the
// callers use). There is no billing or ad network behind it: the user is never premium, no ad ever
// loads (show calls report a failure), offer and purchase screens end unpaid, and analytics go to
// android.util.Log.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.ads.k_2;
import com.zipoapps.ads.t_2;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.ui.premium.PremiumOfferActivity;
import com.zipoapps.premiumhelper.util.p_2;

public class e_2 {

    static final String TAG = "PremiumHelper";

    private static e_2 instance;

    /** No purchase can be made through the stand-in, so this never becomes true. */
    private boolean purchased = false;

    /** The shared instance; made on first use if w0 was not called first. */
    public static synchronized e_2 X() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public static synchronized void w0(Application application, PremiumHelperConfiguration configuration) {
        instance = new e_2();
        Log.i(TAG, "initialized for " + application.getPackageName() + (configuration.debug ? " (debug)" : ""));
    }

    /** Whether the user holds an active purchase. */
    public boolean m0() {
        return purchased;
    }

    /** Refreshes the purchase state; there is no store to ask, so it stays as it is. */
    public void o0() {
        Log.i(TAG, "purchases refreshed: premium=" + purchased);
    }

    public Ads S() {
        return new Ads();
    }

    public Support U() {
        return new Support();
    }

    public Analytics N() {
        return new Analytics();
    }

    public Offers l0() {
        return new Offers();
    }

    public PremiumScreen i0() {
        return new PremiumScreen();
    }

    public AdManager M() {
        return new AdManager();
    }

    public RewardedAds c0() {
        return new RewardedAds();
    }

    /** In-app review prompt: there is no store to review in. */
    public void H0(Activity activity) {
        Log.i(TAG, "review prompt not available");
    }

    /** Rate dialog: there is no store to rate in. */
    public void I0(FragmentManager fragmentManager) {
        Log.i(TAG, "rate dialog not available");
    }

    /** Premium offer screen: it ends unpaid. */
    public void L0(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumOfferActivity.class));
    }

    /** Skips the ad shown on the next return to the app (after an outside app); none is shown anyway. */
    public void ignoreNextAppStart() {
        Log.i(TAG, "next app start ignored");
    }

    public void showTermsAndConditions(Activity activity) {
        Log.i(TAG, "no terms and conditions page configured");
    }

    public void showPrivacyPolicy(Activity activity) {
        Log.i(TAG, "no privacy policy page configured");
    }

    /** Whether an ad-consent form can be shown; there is no ad network asking for consent. */
    public boolean isConsentAvailable() {
        return false;
    }

    public void showConsentDialog(Activity activity) {
        Log.i(TAG, "no ad consent form available");
    }

    public final class Ads {
        /** Ads may be requested for a user without a purchase (none ever loads). */
        public boolean b() {
            return !purchased;
        }
    }

    public final class Support {
        /** Opens an e-mail to support; premium users write to the VIP address. */
        public void b(Activity activity, String email, String vipEmail) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (purchased ? vipEmail : email)));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no e-mail app", e);
            }
        }
    }

    public static final class Analytics {
        public void g0(String event, Bundle params) {
            Log.i(TAG, "event " + event + " " + params);
        }
    }

    public static final class Offers {
        public void j() {
            Log.i(TAG, "offer dialog closed unpaid");
        }
    }

    public static final class PremiumScreen {
        public void a(AppCompatActivity activity) {
            Log.i(TAG, "premium screen closed unpaid");
        }
    }

    public static final class AdManager {
        public Interstitials b() {
            return new Interstitials();
        }

        /** No native ad is ever loaded: the load fails. */
        public p_2 loadNativeAd(R5.c_2 config) throws Exception {
            throw new Exception("no native ad loaded");
        }

        /** No banner is ever loaded: the result says none is shown. */
        public W5.f_2 loadBanner() {
            return new W5.f_2(true);
        }
    }

    public static final class Interstitials {
        /** No interstitial is ever loaded: the callback hears that showing failed. */
        public void f(Activity activity, t_2 callback) {
            callback.c(new k_2());
        }
    }

    public static final class RewardedAds {
        public void b(Activity activity, String rewardText) {
            Log.i(TAG, "no rewarded ad loaded");
        }
    }
}
