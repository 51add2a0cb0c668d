/*
 * Full-screen launch screen that plays the animated logo and then moves to MainActivity. A
 * background task only logs the advertising id. A handler fires after 3000 ms and, if an
 * interstitial is ready, shows it and opens MainActivity when it closes; otherwise it opens
 * MainActivity directly. initAds runs only when this is not the first open and ads were not
 * purchased. It initialises the Mobile Ads SDK, sets test devices and requests the interstitial,
 * which has until the timer fires to become showable.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.InterstitialReference;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;

import java.util.Iterator;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    /**
     * Stays null on first open or after a purchase, and then the timer goes straight to
     * MainActivity.
     */
    private InterstitialReference adReference = null;

    private void initAds(){
        // No ads are initialised or requested on the first launch or once ad removal is bought.
        if(!Persistence.isFirstOpen(this) && !Persistence.isAdPurchase(this)) {
            // The callback only logs each adapter's description and latency; a null status is
            // logged on its own line.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    if(initializationStatus != null){
                        Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
                        if(map != null){
                            Iterator<String> it = map.keySet().iterator();
                            while(it.hasNext()){
                                String adapterClass = it.next();
                                AdapterStatus statusAdapter = map.get(adapterClass);
                                if(statusAdapter != null ) {
                                    System.out.println("SplashActivity.onInitializationComplete adapterClass : " + adapterClass + " ; description : " + statusAdapter.getDescription() + " latency : " + statusAdapter.getLatency());
                                }
                                else{
                                    System.out.println("SplashActivity.onInitializationComplete adapterClass : " + adapterClass +  " STATUS == NULL");
                                }
                            }
                        }
                    }
                }
            });
            // A failure while setting test devices is caught so the interstitial request below
            // still runs.
            try{
                AdsUtil.configureTestDevices(this);
            }
            catch(Throwable th){
                th.printStackTrace();
            }
            adReference = AdsUtil.configureADMOBIntersticial(this, getString(R.string.insterstitial_splash));
        }
    }

    /**
     * Called by the 3000 ms timer. If canShow reports false or no ad was requested, it opens
     * MainActivity at once.
     */
    private void mostrarMainActivity(){
        System.out.println("SplashActivity.mostrarMainActivity ------- FIM DO TIMER ---------");
        if(adReference != null && adReference.canShow(this)){
            System.out.println("SplashActivity.mostrarMainActivity showWithActionOnClose");
            adReference.showWithActionOnClose(this, new InterstitialReference.IFCustomAction() {
                @Override
                public void executeAction() {
                    System.out.println("SplashActivity.executeAction");
                    nextActivity();
                }
            });
        }
        else{
            nextActivity();
        }
    }

    /**
     * finish() removes the splash so back from MainActivity does not return to it.
     */
    private void nextActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView so the window
        // starts without the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        //Obter GAID
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String id = null;
                    if(adInfo != null) {
                        id = adInfo.getId();
                    }
                    System.out.println("SplashActivity.run  test device GAID (Android) : |" + id + "|");
                }
                catch(Throwable th){
                    th.printStackTrace();
                }
            }
        });

        //Logo animated
        try {
            ImageView img = findViewById(R.id.icon);
            img.setBackgroundResource(R.drawable.splash_animado);
            // The background is cast to AnimationDrawable, and post starts it once the view is
            // attached. Any failure here is caught and the splash continues without animation.
            final AnimationDrawable anim = (AnimationDrawable) img.getBackground();
            img.post(new Runnable() {
                public void run() {
                    anim.start();
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }

        System.out.println("SplashActivity.onCreate BuildConfig.DEBUG: " + BuildConfig.DEBUG);
        // The Handler is created on the main thread, so mostrarMainActivity runs there after 3000
        // ms. initAds is called after this is scheduled and has that time to load an ad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mostrarMainActivity();
            }
        }, 3000);

        initAds();
    }
}
