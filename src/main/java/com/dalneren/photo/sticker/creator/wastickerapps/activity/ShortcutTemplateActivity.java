/*
 * Acts as a relay screen: every resume not caused by an editor hand-off opens
 * StickerTemplateActivityFolder for a result. A result with a "sticker" string or a "stickerUri"
 * uri is forwarded to EditionActivity, and launchedEditor makes the resume that follows the result
 * skip relaunching the picker. Any other result finishes the activity. Up and back navigation
 * restart MainActivity as a fresh task.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import app.core.PremiumHelperFacade;

import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ShortcutTemplateActivity extends BaseActivity {

    private boolean launchedEditor = false;

    /**
     * Registered as a field initializer, which runs before onCreate, because activity result
     * launchers must be registered before the activity is started.
     */
    private final ActivityResultLauncher<Intent> editorLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditorResult);

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("function onCreate");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        PremiumHelperFacade.showInterstitialAd(this);
    }

    /**
     * The "sticker" string is checked before "stickerUri", so when a result has both, only the
     * string is forwarded.
     */
    private void onEditorResult(final ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("sticker")) {
            launchedEditor = true;

            final Intent shareIntent = new Intent(ShortcutTemplateActivity.this, EditionActivity.class);
            shareIntent.putExtra("sticker", result.getData().getStringExtra("sticker"));
            startActivity(shareIntent);
        }
        else if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("stickerUri")) {
            launchedEditor = true;

            final Intent shareIntent = new Intent(ShortcutTemplateActivity.this, EditionActivity.class);
            shareIntent.putExtra("stickerUri", (Uri) result.getData().getParcelableExtra("stickerUri"));
            startActivity(shareIntent);
        }
        else {
            finish();
        }
    }

    // Goes back to the main activity as a fresh task
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openMainActivity();
        }
        // Home is handled above, but the result still comes from super.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onNavigateBack() {
        openMainActivity();
    }

    @Override protected void onResume() {
        super.onResume();

        if (launchedEditor) {
            launchedEditor = false;
        } else { // every other resume opens the drafts list
            editorLauncher.launch(new Intent(this, StickerTemplateActivityFolder.class));
        }
    }
}
