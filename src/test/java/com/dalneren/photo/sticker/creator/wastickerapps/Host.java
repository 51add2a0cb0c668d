package com.dalneren.photo.sticker.creator.wastickerapps;

import android.provider.MediaStore;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import host.media.MediaStoreProvider;

/** The device's part for tests and the launcher: its media store, and waiting for the app's worker threads. */
public final class Host {

    private Host() {
    }

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The store's part: the user holds a purchase (the premium stand-in answers unpaid otherwise). */
    public static void setPremium() {
        try {
            java.lang.reflect.Field purchased = com.zipoapps.premiumhelper.e_2.class.getDeclaredField("purchased");
            purchased.setAccessible(true);
            purchased.setBoolean(com.zipoapps.premiumhelper.e_2.X(), true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app loads some lists on worker threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
