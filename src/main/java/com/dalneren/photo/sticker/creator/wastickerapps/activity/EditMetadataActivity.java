/*
 * Screen with two text fields, filled from Persistence on create, whose edit button writes both
 * values back. When the device is connected, the values are saved and a non-cancelable
 * confirmation dialog is shown, and dismissing it finishes the activity. When offline, the values
 * are saved and only a toast is shown, so the screen stays open. Back navigation notifies
 * AppHelper before the base class handles it.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.EdgeToEdgeUtils;
import app.core.Persistence;
import util.AppHelper;

import base.BaseActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

public class EditMetadataActivity extends BaseActivity {

    /**
     * Both branches save through saveMetadata, so the values are stored either way. Connectivity
     * only decides between a dialog that closes the screen and a toast that leaves it open.
     */
    private void onEditClick(View v) {
        System.out.println("EditMetadataActivity.onClick editar");

        if (AppHelper.isConnected(this)) {
            showSaveDialog();
        } else {
            saveMetadata();

            Toast.makeText(this, getString(R.string.saved_metadata_disconnected), Toast.LENGTH_SHORT).show();
        }
    }

    private void onDismissed(DialogInterface dialogInterface) {
        System.out.println("EditMetadataActivity.onDismiss");
        finish();
    }

    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Saving happens before the dialog is built, so the values are stored even when nothing is
     * shown. The show call is skipped while the activity is finishing, and any Throwable it throws
     * is printed and swallowed. In those cases the dismiss listener never runs and finish is not
     * called from here.
     */
    private void showSaveDialog() {
        saveMetadata();

        AlertDialog.Builder builder = createDialog(R.string.metadata_saved_connected);

        // Dismissal, not the OK handler, is what ends the activity. The OK handler does nothing
        // itself; the dialog's default button behavior dismisses it, which fires this listener.
        builder.setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));

        if (!isFinishing()) {
            try {
                builder.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void navigateBack() {
        AppHelper.onNavigateBack(this);
        super.navigateBack();
    }

    /**
     * Non-cancelable, so back press and outside touches cannot close the dialog and the OK button
     * is the only way out.
     */
    public AlertDialog.Builder createDialog(final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StickersAlertDialog);

        builder.setMessage(messageId);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> ignoreDialogClick(dialogInterface, i));

        return builder;
    }

    /**
     * Reads the current text of both fields and stores each under its own Persistence setter.
     * Empty fields are stored as empty strings, not skipped.
     */
    public void saveMetadata() {
        String firstInfo = ((EditText) findViewById(R.id.et_first_info)).getText().toString();
        String secondInfo = ((EditText) findViewById(R.id.et_second_info)).getText().toString();

        Persistence.storeFirstMetaInfo(this, firstInfo);
        Persistence.storeSecondMetaInfo(this, secondInfo);

        System.out.println("EditMetadataActivity.save firstInfo : " + firstInfo + " ; secondInfo : " + secondInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("function onCreate");

        setContentView(R.layout.activity_edit_metadata);

        EdgeToEdgeUtils.applyInsets(findViewById(R.id.main));

        setTitle(R.string.edit_metadata);

        ((EditText) findViewById(R.id.et_first_info)).setText(Persistence.getFirstMetaInfo(this));
        ((EditText) findViewById(R.id.et_second_info)).setText(Persistence.getSecondMetaInfo(this));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_edit).setOnClickListener(v -> onEditClick(v));

        AppHelper.loadInterstitial(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through navigateBack so AppHelper is notified too, and the event is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            System.out.println("EditMetadataActivity.onOptionsItemSelected home");

            navigateBack();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume and strips any left, top, right or bottom drawables from the edit
        // button.
        super.onResume();

        ((AppCompatButton) findViewById(R.id.btn_edit)).setCompoundDrawables(null, null, null, null);
    }
}
