// Stand-in for the premium/ads SDK's splash screen base (the SDK's API is not public; names are the
// ones the callers use). K() opens the app's main screen, named by the activity's
// <meta-data android:name="main_activity" android:value="<class>"/> in the manifest, and finishes.
package com.zipoapps.premiumhelper.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PHSplashActivity extends AppCompatActivity {

    public void K() {
        Bundle metaData;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String mainActivity = metaData == null ? null : metaData.getString("main_activity");
        if (mainActivity == null) {
            throw new IllegalStateException("no main_activity meta-data on " + getComponentName());
        }
        startActivity(new Intent().setClassName(this, mainActivity));
        finish();
    }
}
