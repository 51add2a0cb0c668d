package com.dalneren.photo.sticker.creator.wastickerapps;

import android.app.Application;
import android.content.Context;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import app.core.PremiumHelperFacade;

/**
 * The application: starts the premium/ads helper when the process starts, and emoji support when
 * the editor first needs it.
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PremiumHelperFacade.initPremiumHelper(this);
    }

    /**
     * Emoji support, started with the emoji font bundled in the app on the first call.
     */
    public static EmojiCompat getEmojiSupport(Context context) {
        return EmojiCompat.init(new BundledEmojiCompatConfig(context.getApplicationContext()));
    }
}
