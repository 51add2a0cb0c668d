/*
 * Checks the path from the launcher to the main screen and what the main screen shows with and
 * without stored packs. Both tests register the media store first. They then build the activities
 * with Robolectric and run the main looper until the pack list's adapter is set.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.MainActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher's splash opens the main screen, which lists the packs stored through StickerStorage. */
    @Test
    public void launcherReachesMainScreenListingStoredPacks() {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerMediaStore();
        // Two packs are stored before any screen starts, so the list should end with exactly two
        // items.
        StickerStorage.savePack(app, "2", "Cats");
        StickerStorage.savePack(app, "3", "Dogs");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advancing the looper's clock three seconds lets the splash screen's delayed or posted
        // start of the next screen run before its record is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.await(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The card view is the empty state; with packs present it stays hidden while the list
        // shows.
        assertEquals(View.GONE, main.findViewById(R.id.cardView).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void mainScreenWithoutPacksShowsEmptyState() {
        Host.registerMediaStore();
        // No packs were saved in this test, so the list is expected hidden and the card shown.
        MainActivity main = Host.main();
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView).getVisibility());
    }
}
