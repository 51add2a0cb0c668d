/*
 * Robolectric tests that drive the settings screen, the save-done screen and the metadata screen
 * through their views and check what each one stores and shows. Every screen is built with
 * buildActivity(...).setup(), which runs it up to resumed. When a later instance shows a value,
 * that value must have been stored, not held in the first instance's views. Persisted values such
 * as the auto-add switch and the pack metadata are the only link between screens inside one test.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.Persistence;

/** The settings screen's switch and rows, and the pack metadata screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void autoAddSwitchIsStoredAndReadBySavedScreen() {
        // With nothing stored yet, the auto-add switch starts checked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton autoAdd = settings.findViewById(R.id.switchView);
        assertTrue(autoAdd.isChecked());
        // A click toggles the switch off and stores that choice for the screens built after it.
        autoAdd.performClick();

        SaveDoneActivity saved = Robolectric.buildActivity(SaveDoneActivity.class).setup().get();
        // With auto-add off, the save-done screen's button shows the sync_again label, so that
        // screen reads the stored switch value.
        assertEquals(saved.getString(R.string.sync_again), ((TextView) saved.findViewById(R.id.btn_open_zap)).getText().toString());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh settings instance shows the switch unchecked, so the choice was persisted and
        // not just kept in the first instance's view.
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchView)).isChecked());
    }

    @Test
    public void restoreRowWritesToSupport() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.saveRestoreRow).performClick();
        // Nothing is launched under Robolectric; the shadow only records the intent the click
        // started.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string must equal "mailto:" plus the support address exactly, so the intent
        // carries no extra query part.
        assertEquals("mailto:" + settings.getString(R.string.support_email), mail.getDataString());
    }

    @Test
    public void premiumUserSeesNoOfferRows() {
        // Premium is set before the screen is built, and the rows are checked right after setup.
        Host.setPremium();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.savePremiumRow).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.saveRestoreRow).getVisibility());
        assertEquals(settings.getString(R.string.pro_bought), ((TextView) settings.findViewById(R.id.saveProStatusText)).getText().toString());
    }

    @Test
    public void metadataIsSavedAndShownAgain() {
        EditMetadataActivity screen = Robolectric.buildActivity(EditMetadataActivity.class).setup().get();
        EditText first = screen.findViewById(R.id.et_first_info);
        EditText second = screen.findViewById(R.id.et_second_info);
        // These are the defaults shown when no metadata has been stored.
        assertEquals("Custom Sticker Maker Pack", first.getText().toString());
        assertEquals("Sticker Maker", second.getText().toString());
        first.setText("My pack");
        second.setText("Ana");
        screen.findViewById(R.id.btn_edit).performClick();

        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // Robolectric's default connected network leads to the metadata_saved_connected message.
        assertEquals(screen.getString(R.string.metadata_saved_connected), shadowOf(saved).getMessage().toString());
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, so isFinishing reflects
        // the finish that follows the dialog.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(EditMetadataActivity.class).setup().get();
        // A new instance reads the typed values back from storage.
        assertEquals("My pack", ((EditText) screen.findViewById(R.id.et_first_info)).getText().toString());
        assertEquals("Ana", ((EditText) screen.findViewById(R.id.et_second_info)).getText().toString());
    }

    /** Offline the fields are stored as typed, empty ones too, and the screen stays with a toast. */
    @Test
    public void offlineMetadataIsStoredAsTypedAndScreenStays() {
        EditMetadataActivity screen = Robolectric.buildActivity(EditMetadataActivity.class).setup().get();
        // With no active network, the screen takes its disconnected path.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.et_first_info)).setText("");
        screen.findViewById(R.id.btn_edit).performClick();

        assertEquals(screen.getString(R.string.saved_metadata_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The emptied first field is stored as an empty string and is not replaced by the default,
        // while the untouched second field keeps "Sticker Maker".
        assertEquals("", Persistence.getFirstMetaInfo(screen));
        assertEquals("Sticker Maker", Persistence.getSecondMetaInfo(screen));
    }
}
