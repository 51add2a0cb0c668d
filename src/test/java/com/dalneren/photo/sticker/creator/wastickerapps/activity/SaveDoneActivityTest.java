/*
 * Covers the screen shown after a sticker is saved, opened with that sticker's URI as intent data.
 * Its buttons lead to adding the pack to the messaging app, opening that app, creating a pack in a
 * second messaging app, a help dialog and other screens. The tests check the intent each button
 * starts and how the screen reacts to the results sent back. Whether the pack is added without a
 * tap depends on the auto-sync setting in Persistence. It is on unless a test turns it off before
 * opening the screen, and in that case a premium offer is started first.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import com.zipoapps.premiumhelper.ui.premium.PremiumOfferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.Persistence;
import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class SaveDoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * URI of the one sticker saved in setup, used as the screen's intent data and expected back in
     * the shared-stream extra.
     */
    private Uri sticker;

    @Before
    public void savedSticker() throws Exception {
        Host.registerMediaStore();
        StickerStorage.savePack(app, "2", "Cats");
        // Pack 2 holds only this sticker, so every add request names pack 2.
        sticker = Host.sticker(512, "2");
    }

    private ActivityController<SaveDoneActivity> open() {
        // setup drives the activity to resumed; returning the controller lets a test take it
        // through further lifecycle steps.
        return Robolectric.buildActivity(SaveDoneActivity.class, new Intent().setData(sticker)).setup();
    }

    /** Auto-add on: after the one-time premium offer closes, the pack goes to the messaging app. */
    @Test
    public void savedScreenAddsThePacksWhenAutoAddIsOn() {
        ActivityController<SaveDoneActivity> controller = open();
        SaveDoneActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_sticker)).getDrawable());
        // With auto-add on, the main button's label joins two strings with a space.
        assertEquals(app.getString(R.string.open_zap) + " " + app.getString(R.string.and_sync),
                ((TextView) activity.findViewById(R.id.btn_open_zap)).getText().toString());

        // The offer is the first and only activity started for a result; the add request waits
        // until it has closed.
        assertEquals(PremiumOfferActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivityForResult());

        // Pausing, stopping, restarting and resuming is the return from the offer, and only after
        // it does the add request go out.
        controller.pause().stop().restart().resume(); // the offer screen has closed
        Intent request = Host.awaitAddRequest(shadow);
        // Exactly one add request follows; a second would offer the pack twice.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("2", request.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, request.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", request.getStringExtra("sticker_pack_name"));
        // An answer carrying add_successful finishes the screen.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("add_successful", true));
        assertTrue(activity.isFinishing());
    }

    /** Auto-add off: the button adds the pack; the messaging app's answers show what the code shows. */
    @Test
    public void addRequestResultsShowWhatTheCodeShows() {
        // Turned off before the screen opens, since both the label and the automatic request
        // depend on it.
        Persistence.setAutoSyncEnabled(app, false);
        SaveDoneActivity activity = open().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(app.getString(R.string.sync_again), ((TextView) activity.findViewById(R.id.btn_open_zap)).getText().toString());
        activity.findViewById(R.id.btn_open_zap).performClick();
        // A user cancellation shows no dialog.
        shadow.receiveResult(Host.awaitAddRequest(shadow), Activity.RESULT_CANCELED, new Intent().putExtra("user_cancelled", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.btn_open_zap).performClick();
        // A validation_error extra is shown word for word in an alert, and the screen stays open
        // so the user can try again.
        shadow.receiveResult(Host.awaitAddRequest(shadow), Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "Too few stickers"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Too few stickers", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void messagingAppButtonsOpenItOrSayItIsMissing() {
        SaveDoneActivity activity = open().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_open_zap).performClick();
        // No launcher entry exists yet for the app's package, so the button only shows the no_zap
        // toast.
        assertEquals(app.getString(R.string.no_zap), ShadowToast.getTextOfLatestToast());

        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.Main";
        // Registering a launcher activity for that package makes the same button start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), whatsApp);
        activity.findViewById(R.id.btn_open_zap).performClick();
        assertEquals("com.whatsapp", shadow.getNextStartedActivity().getComponent().getPackageName());

        activity.findViewById(R.id.btn_open_telegram).performClick();
        Intent telegram = shadow.getNextStartedActivity();
        assertEquals("org.telegram.messenger.CREATE_STICKER_PACK", telegram.getAction());
        // The pack-creation intent carries the saved sticker's URI first in its EXTRA_STREAM list.
        assertEquals(sticker, telegram.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        activity.findViewById(R.id.btn_did_not_work).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One help button sends the same add request as the main button; the other opens the
        // folder screen.
        dialog.findViewById(R.id.btn_sync_2).performClick();
        assertEquals("2", Host.awaitAddRequest(shadow).getStringExtra("sticker_pack_id"));
        dialog.findViewById(R.id.btn_advanced_sync).performClick();
        assertEquals(OrganizeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myStickersHomeAndNewStickerButtons() {
        SaveDoneActivity activity = open().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_my_stickers).performClick();
        assertEquals(StickerGalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.home);
        Intent home = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal new-task plus clear-task exactly, so any extra flag fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first is already finishing.
        SaveDoneActivity again = open().get();
        again.findViewById(R.id.editor).performClick();
        Intent editor = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The intent is given to a real main screen to check that it opens the drawing sheet,
        // found by its container_draw view.
        Robolectric.buildActivity(MainActivity.class, editor).setup();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.container_draw));
    }
}
