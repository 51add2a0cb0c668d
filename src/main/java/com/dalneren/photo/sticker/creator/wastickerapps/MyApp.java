package com.dalneren.photo.sticker.creator.wastickerapps;

import android.app.Application;
import android.content.Context;

import androidx.emoji.text.EmojiCompat;

import app.core.PremiumHelperFacade;

/**
 * The application: starts the premium/ads helper when the process starts.
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PremiumHelperFacade.initPremiumHelper(this);
    }

    /**
     * Emoji support, to wait for it with registerInitCallback.
     */
    public static EmojiCompat getEmojiSupport(Context context) {
        return EmojiCompat.get();
    }
}
