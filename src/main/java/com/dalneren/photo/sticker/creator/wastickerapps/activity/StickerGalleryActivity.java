/*
 * Gallery of saved stickers. An AsyncTask refreshes the content provider, loads one combined pack
 * and hands it to a five-column grid on the UI thread. Buttons send the stickers to WhatsApp
 * through pickerLauncher, share them or open OrganizeActivity, and a cancelled result with data
 * shows its validation_error text. When the interstitial listener's b() or c(k_2) runs, a
 * delete-tutorial snackbar is posted 1200 ms later, and it keeps appearing on later visits until
 * its action is tapped.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.AppHelper;
import util.EdgeToEdgeUtils;
import util.ShareHelper;

import com.dalneren.photo.sticker.creator.wastickerapps.view.StickerPreviewAdapter;
import model.StickerPack;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import base.BaseActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import com.zipoapps.ads.k_2;
import com.zipoapps.ads.t_2;

import java.lang.ref.WeakReference;

public class StickerGalleryActivity extends BaseActivity {

    private final ActivityResultLauncher<Intent> pickerLauncher;

    /**
     * Registration happens in the constructor, before onCreate, which the Activity Result API
     * allows and which lets the field be final.
     */
    public StickerGalleryActivity() {
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPickResult(result)
        );
    }

    /**
     * Holds the activity weakly so a pending task does not keep a destroyed activity reachable. If
     * the activity is gone, the task does nothing.
     */
    private static class StickerLoadTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<StickerGalleryActivity> activityRef;

        public StickerLoadTask(StickerGalleryActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            loadStickers();

            return null;
        }

        /**
         * The provider refresh and pack loading run on the background thread, and only the grid
         * update is posted to the UI thread. A null pack leaves the no_stickers view as it was.
         */
        private void loadStickers() {
            if (activityRef != null) {
                final StickerGalleryActivity activity = activityRef.get();

                if (activity != null) {
                    StickerContentProvider.forceUpdate(activity.getContentResolver());
                    StickerPack stickerPack = StickerLoader.getAllInOne(activity);

                    if (stickerPack != null) {
                        System.out.println("StickerGalleryActivity.loadStickers total stickers : " + stickerPack.getStickers().size());
                        // Five columns, vertical, not reversed.
                        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false);
                        RecyclerView recyclerView = activity.findViewById(R.id.stickers);
                        recyclerView.setNestedScrollingEnabled(false);
                        activity.runOnUiThread(() -> updateGrid(activity, stickerPack, recyclerView, layoutManager));
                    } else {
                        System.out.println("StickerGalleryActivity.loadStickers VEIO NULL. NUNCA DEVERIA ACONTECER");
                    }
                }
            }
        }

        /**
         * Any non-null pack hides no_stickers, including one with zero stickers, before the
         * adapter and layout manager are attached.
         */
        private static void updateGrid(final StickerGalleryActivity activity, StickerPack stickerPack, RecyclerView recyclerView, GridLayoutManager layoutManager) {
            if (activity.getLayoutInflater() != null) {
                activity.findViewById(R.id.no_stickers).setVisibility(View.GONE);
                StickerPreviewAdapter stickerGridAdapter = new StickerPreviewAdapter(activity.getLayoutInflater(), stickerPack);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(stickerGridAdapter);
            }
        }
    }

    private void onAdvancedSyncClick(View v) {
        System.out.println("SaveDoneActivity.onClick btnAdvancedSync");
        Intent intent = new Intent(this, OrganizeActivity.class);
        startActivity(intent);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Storing delete_tutorial_accepted stops showDeleteTutorial from showing the snackbar on later
     * calls.
     */
    private void onAcceptTutorialClick(View view) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferences.edit().putBoolean("delete_tutorial_accepted", true).apply();
    }

    /**
     * The indefinite snackbar stays until it is dismissed, but only tapping its action records
     * acceptance. Any other dismissal lets it appear again next time.
     */
    private void showDeleteTutorial() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean alreadyShown = preferences.getBoolean("delete_tutorial_accepted", false);

        if (!alreadyShown) {
            Snackbar.make(
                    findViewById(R.id.coordinator_layout),
                    getString(R.string.snack_delete_tutorial),
                    Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.understood, v -> onAcceptTutorialClick(v))
                    .setTextColor(Color.BLACK)
                    .setActionTextColor(Color.BLACK)
                    .setBackgroundTint(getResources().getColor(R.color.yellow))
                    .show();
        }
    }

    /**
     * Only cancelled results with data show a dialog. The message is the raw validation_error
     * extra, which may be null.
     */
    private void onPickResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED
                && result.getData() != null) {
            showErrorDialog(result.getData().getStringExtra("validation_error"));
        }
    }

    public void showErrorDialog(String errorType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorType);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> ignoreDialogClick(dialog, which));

        builder.show();
    }

    private void onSyncClick(View v) {
        // The call is made on the UI thread, and each intent goes straight to pickerLauncher,
        // whose results reach onPickResult.
        ShareHelper.addToWhatsApp(this, pickerLauncher::launch);
    }

    private void onShareClick(View v) {
        ShareHelper.shareStickers(this);
    }

    @Override
    public void navigateBack() {
        AppHelper.onNavigateBack(this);
        super.navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("function onCreate");

        setContentView(R.layout.activity_sticker_gallery);

        EdgeToEdgeUtils.applyInsets(findViewById(R.id.main));

        setTitle(R.string.title_my_stickers);

        ActionBar actionBar = getSupportActionBar();

        System.out.println("StickerGalleryActivity.onCreate supportActionBar : " + actionBar);

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_sync_2).setOnClickListener(v -> onSyncClick(v));
        findViewById(R.id.btn_share).setOnClickListener(v -> onShareClick(v));

        findViewById(R.id.btn_advanced_sync).setOnClickListener(v -> onAdvancedSyncClick(v));

        // The task runs in the background, so onCreate continues to the interstitial without
        // waiting for the grid.
        new StickerLoadTask(this).execute();

        // Main-looper handler used for the delayed tutorial.
        Handler handler = new Handler(Looper.getMainLooper());

        AppHelper.loadInterstitial(this, new t_2() {
            private void showTutorialAfterAd() {
                onAdClosed(StickerGalleryActivity.this);
            }

            private void showTutorialAfterAdError() {
                onAdClosed(StickerGalleryActivity.this);
            }

            @Override
            public void b() {
                super.b();

                // Both callbacks post the same tutorial after 1200 ms; the two private helpers
                // differ only in name.
                handler.postDelayed(() -> showTutorialAfterAd(), 1200);
            }

            @Override
            public void c(k_2 error) {
                super.c(error);

                handler.postDelayed(() -> showTutorialAfterAdError(), 1200);
            }
        });
    }

    /**
     * Static bridge that lets the anonymous listener reach the private showDeleteTutorial on the
     * given activity.
     */
    static void onAdClosed(StickerGalleryActivity activity) {
        activity.showDeleteTutorial();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }

        return super.onOptionsItemSelected(item);
    }
}
