package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

/**
 * Asks the installed messaging apps, through their sticker whitelist provider, whether a pack of
 * this app is already added. True only when at least one of them is installed and each installed
 * one has the pack.
 */
public class StickerPackChecker {

    private static final String[] PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isWhitelisted(Activity activity, String packId) {
        boolean anyInstalled = false;
        for (String pkg : PACKAGES) {
            if (!isInstalled(activity.getPackageManager(), pkg)) continue;
            anyInstalled = true;
            if (!isWhitelistedIn(activity, pkg, packId)) return false;
        }
        return anyInstalled;
    }

    private static boolean isInstalled(PackageManager packageManager, String pkg) {
        try {
            packageManager.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isWhitelistedIn(Activity activity, String pkg, String packId) {
        Uri uri = new Uri.Builder().scheme("content").authority(pkg + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", packId).build();
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
