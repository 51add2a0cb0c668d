package util;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import app.core.PremiumHelperFacade;

/**
 * The premium offer shown once, after the first saved sticker, to users who are not premium. It is
 * a screen of its own, so the caller waits for it to close before going on.
 */
public class OnboardingHelper {

    private static final String SHOWN_KEY = "onboarding_shown";

    public static boolean shouldShowOnboarding(Activity activity) {
        return !PremiumHelperFacade.isPremium()
                && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SHOWN_KEY, false);
    }

    public static void showOnboarding(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(SHOWN_KEY, true).apply();
        PremiumHelperFacade.showPremiumActivity(activity);
    }
}
