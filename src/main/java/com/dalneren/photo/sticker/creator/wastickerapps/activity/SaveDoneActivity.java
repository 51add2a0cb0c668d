/*
 * Result screen shown after a sticker is saved. It displays the sticker from the intent's data URI
 * and offers WhatsApp, Telegram, gallery and sync actions. Adding to WhatsApp runs on an
 * AddRequestThread or SyncThread, which send intents back through resultLauncher, and handleResult
 * turns the returned result into an error dialog or ends the flow. With auto sync enabled, onStart
 * schedules an add request unless onboarding was just shown or a request has already started. Ad
 * subscriptions share one CompositeDisposable; onDestroy interrupts the worker, clears the
 * launcher, disposes the subscriptions and recycles the sticker bitmap.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.AppHelper;
import util.EdgeToEdgeUtils;
import util.OnboardingHelper;
import app.core.Persistence;
import util.ShareHelper;

import model.StickerValidator;

import base.BaseActivity;

import W5.f_2;
import io.reactivex.disposables.CompositeDisposable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import com.zipoapps.premiumhelper.util.p_2;

import java.util.ArrayList;

public class SaveDoneActivity extends BaseActivity {

    /**
     * Data URI of the launching intent, shown in the image view and shared to Telegram. It is null
     * when the intent carries no data.
     */
    private Uri stickerUri;
    /**
     * View or menu id that picked the navigation target. 0 stands for plain back and leads to the
     * home path.
     */
    private int selectedId = 0;
    /**
     * Latest worker thread. onSyncClick interrupts the previous one before replacing it, and
     * onDestroy interrupts whichever is current.
     */
    private Thread syncThread = null;
    /**
     * Sync options dialog while it is open. Its dismiss listener clears the field, and onPause
     * dismisses it if it is showing.
     */
    private AlertDialog dialog;
    /**
     * Set in onCreate and nulled in onDestroy. The worker threads check it for null before
     * launching, so intents that arrive after destroy are dropped.
     */
    private ActivityResultLauncher<Intent> resultLauncher = null;
    /**
     * True when onboarding was shown in this onCreate. It makes the next onStart skip the
     * automatic add request once and is then reset.
     */
    private boolean adShown = false;
    /**
     * Set by startAddRequest and never cleared. Once any add request has started, manual or
     * automatic, onStart stops scheduling new ones.
     */
    private boolean syncStarted = false;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Package-level accessor the worker threads use to read the launcher; it returns null after
     * onDestroy.
     */
    static ActivityResultLauncher<Intent> getResultLauncher(SaveDoneActivity activity) {
        return activity.resultLauncher;
    }

    /**
     * Passes the fullscreen native ad layout, the ad container id and the ids of the text, button,
     * image, price and rating views inside it to the builder, then builds the config.
     */
    private R5.c_2 createAdConfig() {
        return new R5.c_2.a_2(this)
                .g(R.layout.view_native_ad_fullscreen)
                .b(R.id.ad_container)
                .j(R.id.tv_ad_headline)
                .c(R.id.tv_ad_body)
                .d(R.id.btn_ad_call_to_action)
                .f(R.id.iv_ad_media)
                .h(R.id.iv_ad_icon)
                .i(R.id.tv_ad_price)
                .e(R.id.rb_ad_stars)
                .a();
    }

    /**
     * Acts only when the result is a p_2.c_2 instance. The container is made visible, emptied and
     * given the view returned by that result's a(); any other result leaves the container
     * untouched.
     */
    private static void showAdView(final FrameLayout adContainer, final p_2 nativeAdLoadResult) throws Exception {
        if (nativeAdLoadResult instanceof p_2.c_2) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView((View) ((p_2.c_2) nativeAdLoadResult).a());
        }
    }

    /**
     * Native ad errors are swallowed. Supplying an error consumer keeps RxJava from routing them
     * to its global error handler.
     */
    private static void onAdLoadError(Throwable throwable) throws Exception {
    }

    /**
     * Both ad subscriptions act on the same container: showAdView fills it, and this hides and
     * empties it when c() on the banner result returns true.
     */
    private static void hideAdView(final FrameLayout adContainer, final f_2 bannerResult) throws Exception {
        if (bannerResult.c()) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    private static void onAdHideError(Throwable throwable) throws Exception {
    }

    /**
     * A cancelled result with data shows an error unless the extras say user_cancelled and carry
     * no validation_error. For example, user_cancelled=true with no error stays silent, while
     * user_cancelled=false or any non-empty validation_error shows the validator's message.
     * Missing extras leave userCancelled false, so an error is shown for an empty type, and
     * getStringExtra can pass null on. A cancelled result without data does nothing. RESULT_OK
     * always finishes the flow, logging an extra event only when add_successful is true.
     */
    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED && result.getData() != null) {
            String errorType = "";
            boolean userCancelled = false;
            if (result.getData().getExtras() != null) {
                userCancelled = result.getData().getExtras().getBoolean("user_cancelled", false);
                errorType = result.getData().getStringExtra("validation_error");
            }
            if (!TextUtils.isEmpty(errorType) || !userCancelled) {
                showErrorDialog(StickerValidator.getValidationMessage(errorType));
            }
        } else if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null && result.getData().getExtras() != null
                    && result.getData().getExtras().getBoolean("add_successful", false)) {
                AppHelper.logEvent("cf_wa_request_added");
            }
            AppHelper.finishFlow(this);
        }
    }

    /**
     * With auto sync on, this only opens the WhatsApp app by package name and shows a toast when
     * the package has no launch intent. With auto sync off, it starts an add request instead,
     * which matches the sync_again label set in onCreate.
     */
    private void onOpenWhatsAppClick(View v) {
        AppHelper.logEvent("cf_sticker_open_wa");
        System.out.println("SaveDoneActivity.onClick ABRIR ZAP");
        if (Persistence.isAutoSyncEnabled(this)) {
            AppHelper.trackWhatsAppOpened();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            if (launchIntent != null) startActivity(launchIntent);
            else Toast.makeText(this, R.string.no_zap, Toast.LENGTH_LONG).show();
        } else {
            startAddRequest();
        }
    }

    private void onSyncClick(View v) {
        System.out.println("SaveDoneActivity.onClick btnSync");

        // The interrupt only sets the old thread's flag; it does not wait for that thread to stop
        // before the new one starts.
        if (syncThread != null) {
            syncThread.interrupt();
        }

        syncThread = new SyncThread(this);
        syncThread.start();
    }

    private void onAdvancedSyncClick(View v) {
        System.out.println("SaveDoneActivity.onClick btnAdvancedSync");
        Intent intent = new Intent(this, OrganizeActivity.class);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        dialog = null;
    }

    /**
     * The dialog is rebuilt on each tap and kept in the field so onPause can dismiss it. The
     * custom view's buttons start a SyncThread or open OrganizeActivity without closing the
     * dialog; only OK dismisses it.
     */
    private void onDidNotWorkClick(View view) {
        AppHelper.logEvent("cf_sticker_notwork");
        System.out.println("SaveDoneActivity.onClick btnDidNotWork");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StickersAlertDialog);

        final View myView = this.getLayoutInflater().inflate(R.layout.dialog_sync_options, null);

        myView.findViewById(R.id.btn_sync_2).setOnClickListener(view1 -> onSyncClick(view1));
        myView.findViewById(R.id.btn_advanced_sync).setOnClickListener(view1 -> onAdvancedSyncClick(view1));

        builder.setView(myView);

        builder.setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which));

        dialog = builder.create();

        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));

        dialog.show();
    }

    private void onOpenTelegramClick(View v) {
        AppHelper.logEvent("cf_sticker_open_tg");
        ArrayList<Uri> uris = new ArrayList<>();
        // Only the current sticker is shared, with an empty second list.
        uris.add(stickerUri);
        ShareHelper.shareToTelegram(this, uris, new ArrayList<>());
    }

    private void onMyStickersClick(View v) {
        System.out.println("SaveDoneActivity.onClick btnMyStickers");
        Intent intent = new Intent(this, StickerGalleryActivity.class);
        startActivity(intent);
    }

    private static void dismissErrorDialog(AlertDialog mDialog, DialogInterface dialogInterface, int i) {
        System.out.println("SaveDoneActivity.deleteCurrentLayer() REMOVER LAYER");

        mDialog.dismiss();
    }

    /**
     * Called only from the UI thread (a click or a posted runnable), so the content provider
     * refresh runs there before the worker starts. The flag is set last and blocks later automatic
     * scheduling in onStart.
     */
    private void startAddRequest() {
        StickerContentProvider.forceUpdate(getContentResolver());
        syncThread = new AddRequestThread(this);
        syncThread.start();
        syncStarted = true;
    }

    /**
     * Premium users get the banner container hidden and no ad requests. Otherwise both
     * subscriptions go into disposables so onDestroy can cancel them.
     */
    private void loadAds() {
        FrameLayout adContainer = findViewById(R.id.ad_container_banner);

        if (!AppHelper.isPremium()) {
            disposables.add(
                    AppHelper.loadNativeAd(createAdConfig())
                            .subscribe(
                                    result -> showAdView(adContainer, result),
                                    throwable -> onAdLoadError(throwable)
                            )
            );

            disposables.add(
                    AppHelper.loadBanner()
                            .subscribe(
                                    result -> hideAdView(adContainer, result),
                                    throwable -> onAdHideError(throwable)
                            )
            );
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Plain back (0), the system home id and the menu home id all restart MainActivity as a fresh
     * task and notify AppHelper. R.id.editor restarts it with open_editor=true and skips that
     * notification. Any other id falls through to the home path. For example, tapping the editor
     * view passes R.id.editor through onBackClick and takes the second branch.
     */
    private void navigateHomeOrEditor() {
        if (selectedId == android.R.id.home
                || selectedId == R.id.home
                || selectedId == 0) {
            openMainActivity();
            AppHelper.onNavigateBack(this);
        } else if (selectedId == R.id.editor) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("open_editor", true);
            startActivity(intent);
            finish();
        } else {
            openMainActivity();
            AppHelper.onNavigateBack(this);
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the existing back stack, so MainActivity
        // becomes the only activity. finish then ends this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Decide se a selecao atual deve abrir o topo (Home) do app ou retornar para o editor.
    private void navigateHomeOrEditor(int selectId) {
        selectedId = selectId;
        navigateHomeOrEditor();
    }

    @Override
    public void navigateBack() {
        // Back always resolves to 0, which is the home path.
        navigateHomeOrEditor(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_done);

        EdgeToEdgeUtils.applyInsets(findViewById(R.id.main));

        // The launcher is registered in onCreate, before the activity is started as the Activity
        // Result API requires. It is stored so the worker threads can reach it through
        // getResultLauncher.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);

        setTitle(R.string.activity_save_done);

        // The null check limits onboarding to a fresh launch, not a recreation such as after
        // rotation. adShown then suppresses the automatic add request on the following onStart.
        if (savedInstanceState == null
                && OnboardingHelper.shouldShowOnboarding(this)) {
            OnboardingHelper.showOnboarding(this);
            adShown = true;
        }

        Intent intent = getIntent();

        stickerUri = intent.getData();
        ((ImageView) findViewById(R.id.iv_sticker)).setImageURI(stickerUri);

        String title;

        // With auto sync on, the label joins open_zap and and_sync, and the order is swapped for
        // right-to-left layouts (and_sync, then open_zap). Any failure reading the configuration
        // keeps the left-to-right order.
        if (Persistence.isAutoSyncEnabled(this)) {
            title = getString(R.string.open_zap) + " " + getString(R.string.and_sync);
            try {
                Configuration config = getResources().getConfiguration();
                if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    title = getString(R.string.and_sync) + " " + getString(R.string.open_zap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            title = getString(R.string.sync_again);
        }

        ((AppCompatButton) findViewById(R.id.btn_open_zap)).setText(title);
        findViewById(R.id.btn_open_zap).setOnClickListener(v -> onOpenWhatsAppClick(v));
        findViewById(R.id.btn_did_not_work).setOnClickListener(this::onDidNotWorkClick);
        findViewById(R.id.btn_open_telegram).setOnClickListener(v -> onOpenTelegramClick(v));
        findViewById(R.id.btn_my_stickers).setOnClickListener(v -> onMyStickersClick(v));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        loadAds();

        // The editor view navigates by its own id, which selects the editor branch of
        // navigateHomeOrEditor.
        findViewById(R.id.editor).setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View v) {
        navigateHomeOrEditor(v.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_done, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupting only flags the worker. Nulling the launcher next is what makes the thread's
        // null check drop any intent delivered later.
        if (syncThread != null) {
            syncThread.interrupt();
        }
        resultLauncher = null;

        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        ImageView stickerImageView = findViewById(R.id.iv_sticker);

        if (stickerImageView != null) {
            Drawable drawable = stickerImageView.getDrawable();
            // Only a BitmapDrawable's bitmap is recycled; other drawable types are left alone.
            if (drawable instanceof BitmapDrawable) {
                System.out.println("SaveDoneActivity.onDestroy RECICLANDO BITMAP");
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.getBitmap().recycle();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Navigation runs for either home id, but the event is still passed to super and super's
        // result is returned.
        if (itemId == android.R.id.home
                || itemId == R.id.home) {
            navigateHomeOrEditor(itemId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        System.out.println("CutActivity.onPause");
        // Dismissing here fires the dialog's dismiss listener, which clears the field.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("SaveDoneActivity.onPause mDialog.dismiss()");
            dialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Posting to the image view runs startAddRequest after the current UI work instead of inside
     * onStart. If the view is not yet attached, the runnable waits until it is.
     */
    private void scheduleSync() {
        findViewById(R.id.iv_sticker).post(this::startAddRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // adShown set means skip once and reset it. Auto sync off or a request already started
        // means skip, and the reset has no effect. Otherwise the request is scheduled. For
        // example, a first launch with onboarding and auto sync on skips the first onStart, and a
        // later onStart schedules the request.
        if (adShown
                || !Persistence.isAutoSyncEnabled(this)
                || syncStarted) {
            adShown = false;
        } else {
            scheduleSync();
        }
    }

    /**
     * Unlike the options dialog this one is cancelable, and it shows whatever message the
     * validator returned.
     */
    private void showErrorDialog(String message) {
        AlertDialog mDialog = new AlertDialog.Builder(this, R.style.StickersAlertDialog).create();

        mDialog.setMessage(message);

        mDialog.setCancelable(true);

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dismissErrorDialog(mDialog, dialog, which));

        mDialog.show();
    }
}
