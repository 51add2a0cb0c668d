/*
 * Static helpers for activities: fullscreen without a title bar in a fixed orientation,
 * conversions between dp or sp and pixels from the display metrics, and opening an app's store
 * page.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * requestWindowFeature must run before setContentView.
     */
    public static void fullScreen(Activity ac){
        ac.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ac.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Same as fullScreen but locked to portrait, with the same need to run before setContentView.
     */
    public static void fullScreenVertical(Activity ac){
        ac.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ac.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static float getDp(Resources resources, float valor) {
        // getDpInt truncates toward zero.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, resources.getDisplayMetrics());
    }

    public static int getDpInt(Resources resources, float valor) {
        // Example: density 1.5 and 3 dp gives 4.5 pixels, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, resources.getDisplayMetrics());
    }

    public static float getPixelFromDp(Resources resources, float pixel) {
        // Divides by the density scale densityDpi / 160, which turns pixels into dp: at 480 dpi,
        // 300 gives 100.
        return pixel / (resources.getDisplayMetrics().densityDpi / 160F);
    }

    /**
     * The user's font scale is applied.
     */
    public static float getSp(Resources r, float in) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, in, r.getDisplayMetrics());
    }

    public static void openMarket(Activity ac,String packageID){
        // The market scheme is tried first. If no activity handles it, the same id opens on the
        // store web page.
        Uri uri = Uri.parse("market://details?id="+ packageID);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageID)));
        }
    }

}
