/*
 * Shows the image just saved (taken from the launching intent's data URI) and, on first creation
 * only, asks for the sticker pack to be added to WhatsApp. It also offers follow-up actions: open
 * WhatsApp, retry or organise the sync, open the gallery, rate the app, return to the main menu or
 * create another sticker. When ads are enabled, onCreate fills adReference, and every exit (back,
 * Up, main menu, create) shows that interstitial first when canShow allows, running the navigation
 * in its close callback. A rejected add-pack request comes back through onActivityResult and is
 * shown as a popup. mDialog tracks the "did not work" dialog so onPause can close it.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.InterstitialReference;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPackValidator;

public class SaveDoneActivity extends AppCompatActivity {
    /**
     * Stays null when the user bought ad removal or the device is a test device, so every exit
     * path checks for null before asking canShow.
     */
    private InterstitialReference adReference = null;
    /**
     * Set when the "did not work" dialog is opened and reset to null by its dismiss listener, so a
     * non-null value means that dialog was created and has not yet been dismissed.
     */
    private AlertDialog mDialog;

    /**
     * Shared by back and Up: when an interstitial is ready, finish() is deferred until the ad
     * closes; otherwise the activity finishes at once.
     */
    private void showInterstitialAndClose(){
        if(adReference != null && adReference.canShow(this)){
            adReference.showWithActionOnClose(this, new InterstitialReference.IFCustomAction() {
                @Override
                public void executeAction() {
                    finish();
                }
            });
        }
        else{
            finish();
        }
    }

    /**
     * Cancelable popup with a single OK button that only dismisses it, so the user stays on this
     * screen.
     */
    private void showMessageDialog(String errorMessage) {
        final AlertDialog alreadyExistsDialog = new AlertDialog.Builder(this, R.style.AppPopup).create();
        alreadyExistsDialog.setMessage(errorMessage);
        alreadyExistsDialog.setCancelable(true);
        alreadyExistsDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("SaveDoneActivity.deleteCurrentLayer() REMOVER LAYER");
                        alreadyExistsDialog.dismiss();
                    }
        });
        alreadyExistsDialog.show();
    }

    /**
     * Tries the store app's market: URI first; if no activity can handle it,
     * ActivityNotFoundException switches to the web listing URL. Both URLs use getPackageName() so
     * the listing matches this app's id.
     */
    public void evtRateApp(View view){
        try {
            System.out.println("SaveDoneActivity.evtRateApp");
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intentGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
            System.out.println("SaveDoneActivity.evtRateApp() via google play");
            startActivity(intentGooglePlay);
        }
        catch(ActivityNotFoundException e){
            System.out.println("SaveDoneActivity.evtRateApp() via navegador");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        // A dialog appears only for the add-pack request code with RESULT_CANCELED and a non-null
        // intent. The validation_error extra is handed to handleErrorMessage even when it is
        // absent, and the returned text is what the user sees.
        if (requestCode == MainActivity.ADD_PACK) {
            if(resultCode == RESULT_CANCELED){
                if(it != null) {
                    String validationError = it.getStringExtra("validation_error");
                    System.out.println("SaveDoneActivity.onActivityResult  validationError : " + validationError);
                    showMessageDialog(StickerPackValidator.handleErrorMessage(validationError));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialAndClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_done);
        setTitle(R.string.file_saved);

        // savedInstanceState is null only on a fresh start, so a rotation or other recreation does
        // not send the add-to-WhatsApp request a second time.
        if(savedInstanceState == null) {
            ImageView imgCut = findViewById(R.id.imgCut);
            // post defers the work until imgCut is attached, which is after onCreate has returned.
            // The content resolver's forceUpdate runs before addStickerPackToWhatsApp, in that
            // order.
            imgCut.post(new Runnable() {
                public void run() {
                    StickerContentProvider.forceUpdate(getContentResolver());
                    EditionActivity.addStickerPackToWhatsApp(SaveDoneActivity.this);
                }
            });
        }

        Intent intent = getIntent();
        // The saved file arrives as the intent's data URI, and setImageURI decodes it straight
        // into the preview.
        Uri fileUri = intent.getData();
        ImageView imgCut = findViewById(R.id.imgCut);
        imgCut.setImageURI(fileUri);

        // The default label reads "open" then "skip". In right-to-left layouts the two strings
        // swap places. If the direction lookup throws, the catch keeps the default order, so the
        // button always gets a label.
        String labelSkip = getString(R.string.open) + " " + getString(R.string.share_whatsapp_skip);
        try {
            int currentLayoutDirection = getResources().getConfiguration().getLayoutDirection();
            if(currentLayoutDirection == View.LAYOUT_DIRECTION_RTL){
                labelSkip = getString(R.string.share_whatsapp_skip) + " " + getString(R.string.open);
            }
        }
        catch (Throwable th){
            th.printStackTrace();
        }
        AppCompatButton btnWhatsApp = findViewById(R.id.btnWhatsApp);
        btnWhatsApp.setText(labelSkip);

        findViewById(R.id.btnWhatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("SaveDoneActivity.onClick ABRIR ZAP");
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // is why the toast branch exists.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (launchIntent != null) {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
                else{
                    Toast.makeText(SaveDoneActivity.this, R.string.whatsapp_not_installed, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A new dialog is built on every click. Its Sync and Advanced Sync buttons act without
        // closing it; only OK, a touch outside it or onPause dismisses it.
        findViewById(R.id.btnDidNotWork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("SaveDoneActivity.onClick btnDidNotWork");

                AlertDialog.Builder builder = new AlertDialog.Builder(SaveDoneActivity.this, R.style.AppPopup);
                View viewDialog = getLayoutInflater().inflate(R.layout.didnt_work_dialog, null);
                viewDialog.findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("SaveDoneActivity.onClick btnSync");
                        EditionActivity.addStickerPackToWhatsApp(SaveDoneActivity.this);
                    }
                });
                viewDialog.findViewById(R.id.btnAdvancedSync).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("SaveDoneActivity.onClick btnAdvancedSync");
                        startActivity(new Intent(SaveDoneActivity.this, OrganizeActivity.class));
                    }
                });
                builder.setView(viewDialog);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mDialog = builder.create();
                // Runs on every kind of dismissal, including the one triggered from onPause, so
                // mDialog never keeps a closed dialog.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mDialog = null;
                    }
                });
                mDialog.show();
            }
        });

        findViewById(R.id.btnMyStickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("SaveDoneActivity.onClick btnMyStickers");
                startActivity(new Intent(SaveDoneActivity.this, StickerGalleryActivity.class));
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //verificar solicitacao de propaganda. REMOVE ADS FOR PREMIUM
        if(!Persistence.isAdPurchase(this) && !AdsUtil.isFirebaseTestDevice(this)) {
            AdsUtil.loadNativeAd(this, getString(R.string.native_ad_save), (TemplateView) findViewById(R.id.my_template));
            adReference = AdsUtil.configureADMOBIntersticial(this, getString(R.string.insterstitial_save));
        }
        else{
            findViewById(R.id.my_template).setVisibility(View.GONE);
        }

        findViewById(R.id.pnlRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtRateApp(v);
            }
        });

        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtRateApp(v);
            }
        });

        // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the only
        // activity and this screen is gone. The intent is final so the ad close callback can start
        // it later.
        findViewById(R.id.btnMainMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SaveDoneActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (adReference != null && adReference.canShow(SaveDoneActivity.this)) {
                    System.out.println("SaveDoneActivity.onClick btnMainMenu");
                    adReference.showWithActionOnClose(SaveDoneActivity.this, new InterstitialReference.IFCustomAction() {
                        @Override
                        public void executeAction() {
                            startActivity(intent);
                        }
                    });
                }
                else{
                    startActivity(intent);
                }
            }
        });

        // No flags here, so this activity stays on the back stack beneath the new EditionActivity
        // and back returns to it.
        findViewById(R.id.btnCreateSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SaveDoneActivity.this, EditionActivity.class);
                if (adReference != null && adReference.canShow(SaveDoneActivity.this)) {
                    System.out.println("SaveDoneActivity.onClick btnCreateSticker");
                    adReference.showWithActionOnClose(SaveDoneActivity.this, new InterstitialReference.IFCustomAction() {
                        @Override
                        public void executeAction() {
                            startActivity(intent);
                        }
                    });
                }
                else{
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The preview's bitmap is recycled only when the ImageView exists and its drawable is a
        // BitmapDrawable; any other drawable type is left alone.
        ImageView imageView = findViewById(R.id.imgCut);
        if(imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                System.out.println("SaveDoneActivity.onDestroy RECICLANDO BITMAP");
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.getBitmap().recycle();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the same interstitial-then-finish path as back, and the superclass
        // result is still returned.
        if (item.getItemId() == android.R.id.home) {
            showInterstitialAndClose();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        System.out.println("CutActivity.onPause");
        // An open dialog is closed on pause so it does not outlive the window; its dismiss
        // listener then clears mDialog.
        if(mDialog != null && mDialog.isShowing()) {
            System.out.println("SaveDoneActivity.onPause mDialog.dismiss()");
            mDialog.dismiss();
        }
        super.onPause();
    }
}
