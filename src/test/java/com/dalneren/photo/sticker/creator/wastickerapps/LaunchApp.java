/*
 * Drives the app as a user would see it from the launcher, one screen after another, and saves
 * what each screen draws. Each pass builds the activity named by the current intent and waits for
 * the main screen's pack list when that screen is reached. It then renders the window's decor view
 * to a PNG and advances the main looper's clock so delayed starts fire. The next intent comes from
 * the activity's record of started screens or, failing that, from the application's record.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: launches the manifest's LAUNCHER activity, lets its timers run, follows each activity
 * that a screen opens, prints its class name and writes a screenshot of each to target/screenshots/.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerMediaStore();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", next);
        // Stops after five screens or when nothing new was started, so two screens that open each
        // other cannot loop forever.
        for (int screen = 1; next != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            if (activity instanceof MainActivity) { // it loads its packs on a worker thread
                Host.await(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter() != null);
            }
            File out = new File("target/screenshots/" + screen + "-" + cls.getSimpleName() + ".png");
            writePng(activity.getWindow().getDecorView(), out);
            System.out.println("Screen " + screen + ": " + cls.getName() + " -> " + out.getPath());
            // Advancing the clock five seconds lets posted and delayed work, such as a splash
            // timer, run and start the next screen.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            next = shadowOf(activity).getNextStartedActivity();
            // Screens started through the application context are recorded on the application's
            // shadow, not the activity's.
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no class to build, so the walk ends there.
            if (next != null && next.getComponent() == null) next = null;
        }
    }

    static void writePng(View view, File out) throws Exception {
        // The view must already be laid out, and the setup().visible() call gives the decor view a
        // size from the configured screen; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
