package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.ImageSaver;
import app.core.StickerStorage;
import host.media.MediaStoreProvider;

/**
 * The device's part for tests and the launcher: its media store, the user's taps, the screens the tests open,
 * and waiting for the app's worker threads.
 */
public final class Host {

    /** The add request the messaging app answers. */
    public static final String ENABLE = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    private static long nextName = 20240101120000000L;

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

    /** An image another app put into the media store, in folder (e.g. "DCIM/Camera/"); a .webp name is stored as WebP. */
    public static Uri putImage(String folder, String name, Bitmap image) throws IOException {
        boolean webp = name.endsWith(".webp");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, webp ? "image/webp" : "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            image.compress(webp ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** A sticker as the editor's save leaves it, one colour, size x size, put into the pack packId unless null. */
    public static Uri sticker(int size, String packId) throws IOException {
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        return sticker(image, packId);
    }

    /** A sticker as the editor's save leaves it: a WebP in the media store's sticker folder. */
    public static Uri sticker(Bitmap image, String packId) throws IOException {
        Uri uri = putImage(Environment.DIRECTORY_PICTURES + "/" + ImageSaver.STICKER_FOLDER + "/", (nextName++) + ".webp", image);
        if (packId != null) StickerStorage.addStickerToPack(RuntimeEnvironment.getApplication(), packId, uri);
        return uri;
    }

    /** The rows a content uri has. */
    public static int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The first shown view under root of the type (a TextView showing text, unless text is null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The main screen once its pack list has loaded. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
        return main;
    }

    /** Opens the create-sticker sheet from the button on show (the empty state's or the floating one) and taps a row. */
    public static void createSheet(MainActivity main, int row) {
        View fab = main.findViewById(R.id.fab);
        (fab.getVisibility() == View.VISIBLE ? fab : main.findViewById(R.id.actionButton)).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The editor the intent opens, once its start task has run (its wait view is gone then). */
    public static EditionActivity editor(Intent intent) {
        if (intent.getComponent() != null) assertEquals(EditionActivity.class.getName(), intent.getComponent().getClassName());
        EditionActivity editor = Robolectric.buildActivity(EditionActivity.class, intent).setup().get();
        await(() -> editor.findViewById(R.id.mainWait).getVisibility() == View.GONE);
        return editor;
    }

    /** The add request the app sends the messaging app from a worker thread (Robolectric lists every started activity, newest last). */
    public static Intent awaitAddRequest(ShadowActivity shadow) {
        await(() -> shadow.peekNextStartedActivityForResult() != null
                && ENABLE.equals(shadow.peekNextStartedActivityForResult().intent.getAction()));
        return shadow.getNextStartedActivityForResult().intent;
    }
}
