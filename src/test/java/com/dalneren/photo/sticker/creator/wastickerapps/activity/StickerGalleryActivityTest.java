/*
 * Tests StickerGalleryActivity, the grid of all the user's stickers across packs plus bundled
 * ones, with its delete, share and sync actions. Before each test, the fake media store is
 * registered, packs "2" and "3" are stored, and one 512-pixel sticker is saved into each, with
 * their Uris kept in fields. open() builds the screen and waits until its grid has an adapter
 * before any test reads item counts or children. Deletions are checked three ways: in the grid, in
 * the media store through Host.count, and in each pack's stored list.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryActivityTest {

    /**
     * Robolectric's application serves as the Context for every storage and resource call in these
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri first;
    private Uri second;

    @Before
    public void stickersInTwoPacks() throws Exception {
        Host.registerMediaStore();
        StickerStorage.savePack(app, "2", "Cats");
        StickerStorage.savePack(app, "3", "Dogs");
        // Host.sticker returns the stored sticker's Uri; the two Uris are later used to check what
        // was deleted and what was shared.
        first = Host.sticker(512, "2");
        second = Host.sticker(512, "3");
    }

    private StickerGalleryActivity open() {
        StickerGalleryActivity activity = Robolectric.buildActivity(StickerGalleryActivity.class).setup().get();
        // The grid gets its adapter after setup returns, so the test waits for it instead of
        // reading the grid at once.
        Host.await(() -> ((RecyclerView) activity.findViewById(R.id.stickers)).getAdapter() != null);
        return activity;
    }

    /** My stickers: every pack's stickers and the three bundled ones; a long press deletes one of the user's. */
    @Test
    public void gridShowsAllStickersAndLongPressDeletesOne() {
        StickerGalleryActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.stickers);
        assertEquals(View.GONE, activity.findViewById(R.id.no_stickers).getVisibility());
        // Five items come from two user stickers, one per pack, plus the three bundled ones.
        assertEquals(5, grid.getAdapter().getItemCount());

        // The first cell holds one of the two user stickers; the assertions below only need one of
        // them gone, not a specific one.
        grid.getChildAt(0).findViewById(R.id.sticker_preview).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_confirm_delete_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, grid.getAdapter().getItemCount());
        // One of the two Uris is gone from the media store: 1 + 1 before, 1 after.
        assertEquals(1, Host.count(first) + Host.count(second));
        // The deleted sticker is also dropped from its pack's stored list, leaving one entry
        // across both packs.
        assertEquals(1, StickerStorage.getStickerUris(app, "2").size() + StickerStorage.getStickerUris(app, "3").size());
        activity.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the real send intent carrying the streams.
        ArrayList<Uri> streams = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The one remaining stream still exists in the media store, so the deleted sticker is not
        // shared.
        assertEquals(1, Host.count(streams.get(0)));

        // The last cell is a bundled sticker, which the screen refuses to remove.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.sticker_preview).performLongClick();
        assertEquals(app.getString(R.string.cant_remove), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void deleteTutorialShowsUntilAccepted() {
        StickerGalleryActivity activity = open();
        // Advancing the clock 1200 ms lets the delayed tutorial snackbar appear.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        View content = activity.findViewById(android.R.id.content);
        assertTrue(Host.find(content, TextView.class, app.getString(R.string.snack_delete_tutorial)) != null);
        // Tapping the understood action stores "delete_tutorial_accepted" in the default
        // preferences.
        Host.find(content, TextView.class, app.getString(R.string.understood)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("delete_tutorial_accepted", false));

        StickerGalleryActivity again = open();
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // Once accepted, the tutorial stays hidden on later opens, even after the same delay.
        assertNull(Host.find(again.findViewById(android.R.id.content), TextView.class, app.getString(R.string.snack_delete_tutorial)));
    }

    @Test
    public void syncShareAndAdvancedSync() {
        StickerGalleryActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_sync_2).performClick();
        // The sync button sends one add request per pack; their order is not fixed, so the ids are
        // compared as a set.
        Intent one = Host.awaitAddRequest(shadow);
        Intent other = Host.awaitAddRequest(shadow);
        assertEquals(new HashSet<>(Arrays.asList("2", "3")),
                new HashSet<>(Arrays.asList(one.getStringExtra("sticker_pack_id"), other.getStringExtra("sticker_pack_id"))));
        // A cancelled result that carries "validation_error" shows that text as a dialog message.
        shadow.receiveResult(other, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "Too few stickers"));
        assertEquals("Too few stickers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The share list holds exactly the two user stickers, not the three bundled ones shown in
        // the grid.
        assertTrue(streams.contains(first) && streams.contains(second) && streams.size() == 2);

        activity.findViewById(R.id.btn_advanced_sync).performClick();
        assertEquals(OrganizeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Advanced sync opens OrganizeActivity and leaves the gallery open underneath.
        assertFalse(activity.isFinishing());
    }
}
