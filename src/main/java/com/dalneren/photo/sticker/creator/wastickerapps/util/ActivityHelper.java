package com.dalneren.photo.sticker.creator.wastickerapps.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

public class ActivityHelper {

    /**
     * Feature 1 is FEATURE_NO_TITLE and flag 1024 is FLAG_FULLSCREEN. Orientation 0 is landscape
     * and 1 is portrait. requestWindowFeature must run before setContentView.
     */
    public static void fullScreen(Activity ac){
        ac.requestWindowFeature(1);
        ac.getWindow().setFlags(1024, 1024);
        ac.setRequestedOrientation(0);
    }

    public static void fullScreenVertical(Activity ac){
        ac.requestWindowFeature(1);
        ac.getWindow().setFlags(1024, 1024);
        ac.setRequestedOrientation(1);
    }

    public static float getDp(Resources resources, float valor) {
        // Unit 1 is COMPLEX_UNIT_DIP. getDpInt truncates toward zero.
        return TypedValue.applyDimension(1, (float) valor, resources.getDisplayMetrics());
    }

    public static int getDpInt(Resources resources, float valor) {
        return (int) TypedValue.applyDimension(1, (float) valor, resources.getDisplayMetrics());
    }

    /**
     * Divides pixels by density, e.g. 300 at 480 dpi gives 100.
     */
    public static float getPixelFromDp(Resources resources, float pixel) {
        return pixel / (resources.getDisplayMetrics().densityDpi / 160F);
    }

    /**
     * Unit 2 is COMPLEX_UNIT_SP, so the user's font scale is applied.
     */
    public static float getSp(Resources r, float in) {
        return TypedValue.applyDimension(2, in, r.getDisplayMetrics());
    }

    public static void openMarket(Activity ac,String packageID){
        Uri uri = Uri.parse("market://details?id="+ packageID);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageID)));
        }
    }

}
