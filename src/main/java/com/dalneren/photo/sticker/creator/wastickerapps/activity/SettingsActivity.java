/*
 * Settings screen whose rows open terms, privacy, license, feedback, premium and an options dialog
 * through AppHelper. A switch writes the auto sync flag to Persistence on every toggle. The
 * premium-dependent rows are refreshed in onCreate and again on each onResume, so they reflect any
 * change made on another screen.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.EdgeToEdgeUtils;
import util.AppHelper;
import app.core.Persistence;

import base.BaseActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

public class SettingsActivity extends BaseActivity {

    /**
     * Kept as fields so refreshViews can update them on each resume.
     */
    private TextView premiumRow;
    private TextView restoreRow;
    private TextView statusText;

    private void onTermsClick(View v) {
        AppHelper.openTerms(this);
    }

    private void onPrivacyClick(View v) {
        AppHelper.openPrivacy(this);
    }

    private void onLicenseClick(View v) {
        AppHelper.openLicense(this);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Persistence.setAutoSyncEnabled(this, isChecked);
    }

    /**
     * Non-premium shows the premium row with pro_not_bought, and premium hides it and shows
     * pro_bought. The restore row depends only on canRestore.
     */
    private void refreshViews() {
        premiumRow.setVisibility(!AppHelper.isPremium() ? View.VISIBLE : View.GONE);
        restoreRow.setVisibility(AppHelper.canRestore() ? View.VISIBLE : View.GONE);
        statusText.setText(!AppHelper.isPremium() ? R.string.pro_not_bought : R.string.pro_bought);
    }

    private void onFeedbackClick(View v) {
        AppHelper.openFeedback(this, "settings");
    }

    private void onOpenDialogClick(View v) {
        AppHelper.showOptionsDialog(getSupportFragmentManager());
    }

    private void onPremiumClick(View v) {
        AppHelper.openPremium(this);
    }

    @Override
    public void navigateBack() {
        AppHelper.onNavigateBack(this);
        super.navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        EdgeToEdgeUtils.applyInsets(findViewById(R.id.main));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        premiumRow = findViewById(R.id.savePremiumRow);
        premiumRow.setOnClickListener(v -> onPremiumClick(v));
        findViewById(R.id.saveOptionsRow).setOnClickListener(v -> onOpenDialogClick(v));
        restoreRow = findViewById(R.id.saveRestoreRow);
        // Tapping the restore row opens the feedback screen tagged "settings".
        restoreRow.setOnClickListener(v -> onFeedbackClick(v));
        findViewById(R.id.saveTermsRow).setOnClickListener(v -> onTermsClick(v));
        findViewById(R.id.savePrivacyRow).setOnClickListener(v -> onPrivacyClick(v));
        statusText = findViewById(R.id.saveProStatusText);
        statusText.setOnClickListener(v -> onLicenseClick(v));

        SwitchCompat switchView = findViewById(R.id.switchView);

        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        switchView.setChecked(Persistence.isAutoSyncEnabled(this));

        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));

        refreshViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up goes through navigateBack, but super is still called and its result returned.
        if (itemId == android.R.id.home) {
            navigateBack();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshViews();
    }
}
