/*
 * Shows a full-screen splash layout with a Lottie progress animation. After a fixed 3000 ms delay
 * on the main thread, it stops the animation and calls the inherited K().
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.view.WindowCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

import app.core.AppInitializer;

public class SplashActivity extends PHSplashActivity {

    private LottieAnimationView progressAnimation;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Edge-to-edge drawing is set on the window before super.onCreate and before the content
        // view is inflated.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppInitializer.initialize(this, null, null);
        progressAnimation = findViewById(R.id.splash_progress_animation);

        // The main-looper Handler runs the delayed task on the UI thread, which the animation
        // calls need.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressAnimation != null) {
                    progressAnimation.cancelAnimation();
                    progressAnimation.clearAnimation();
                }
                K();
            }
        }, 3000L);
    }
}
