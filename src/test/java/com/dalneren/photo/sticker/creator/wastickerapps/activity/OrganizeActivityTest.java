/*
 * Exercises the folder screen: folders are created through a name dialog, renamed in place, filled
 * from a multi-select sticker picker, trimmed, deleted and synced as packs. Each change is checked
 * both in the on-screen cards and in the folders Persistence stores. Every test starts from pack 2
 * holding the five stickers the setup writes. The sync test follows the request through to its
 * activity result: the content provider already serves the folder under a prefixed pack id before
 * the answer comes back, and a successful answer shows a message. Each refused name or sticker
 * count is checked by the message dialog it raises.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.Persistence;
import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class OrganizeActivityTest {

    /**
     * The application context the tests write storage through; the activity reads the same stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fiveStickers() throws Exception {
        Host.registerMediaStore();
        StickerStorage.savePack(app, "2", "Cats");
        // Five stickers in pack 2 give the add dialog its five rows.
        for (int i = 1; i <= 5; i++) Host.sticker(512, "2");
    }

    private static OrganizeActivity open() {
        // setup takes the activity through create, start and resume, so its folder cards exist on
        // return.
        return Robolectric.buildActivity(OrganizeActivity.class).setup().get();
    }

    private static void createFolder(OrganizeActivity activity, String name) {
        activity.findViewById(R.id.btnCreateFolder).performClick();
        // The dialog's custom view is the name field itself, so the cast below holds only while
        // that view is an EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the positive button posted, so the new card is in place
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String latestMessage() {
        // Reads whichever alert was shown last, so call it right after the action whose message is
        // expected.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Ticks the first count stickers, reuses the first cell for the next, unticked one as a scrolling list does, then presses OK. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void pick(RecyclerView grid, int count, View ok) {
        // Only cells already laid out can be clicked, so count must not exceed the grid's visible
        // children.
        for (int i = 0; i < count; i++) grid.getChildAt(i).findViewById(R.id.sticker_preview).performClick();
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A fresh holder is bound to ticked position 0 and then rebound to unticked position
        // count; if the tick carried over, OK would take count plus one stickers, e.g. 5 instead
        // of 4.
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, count);
        ok.performClick();
    }

    @Test
    public void createRenameAndDeleteFolder() {
        OrganizeActivity activity = open();
        createFolder(activity, "Cats");
        ViewGroup folders = activity.findViewById(R.id.foldersContainer);
        assertEquals(1, folders.getChildCount());
        View card = folders.getChildAt(0);
        assertEquals("Cats", ((TextView) card.findViewById(R.id.tvTitlePack)).getText().toString());

        card.findViewById(R.id.btnEditName).performClick();
        ((EditText) card.findViewById(R.id.etNameFolder)).setText("Kittens");
        card.findViewById(R.id.btnConfirmName).performClick();
        assertEquals("Kittens", ((TextView) card.findViewById(R.id.tvTitlePack)).getText().toString());
        // The rename must reach storage, not just the card's title.
        assertEquals("Kittens", Persistence.getFolders(app).get(0).name);

        activity.findViewById(R.id.btnRemoveFolder).performClick();
        // The removal dialog lists the folders; clicking position 0 picks the only one before the
        // positive button confirms.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(choose).getView()).performItemClick(null, 0, 0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, folders.getChildCount());
        assertEquals(0, Persistence.getFolders(app).size());
    }

    /** Stickers are added by multi-select and removed while 3 stay; the synced folder is a pack the provider serves. */
    @Test
    public void addRemoveAndSyncFolderStickers() {
        OrganizeActivity activity = open();
        createFolder(activity, "Cats");
        View card = ((ViewGroup) activity.findViewById(R.id.foldersContainer)).getChildAt(0);
        String id = Persistence.getFolders(app).get(0).id;
        RecyclerView folderGrid = card.findViewById(R.id.recyclerStickers);

        card.findViewById(R.id.btnAdd).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView all = add.findViewById(R.id.recyclerAddStickers);
        assertEquals(5, all.getAdapter().getItemCount());
        // Four of the five are picked, so the folder grid and the stored set both hold 4.
        pick(all, 4, add.findViewById(R.id.btnOk));
        assertEquals(4, folderGrid.getAdapter().getItemCount());
        assertEquals(4, Persistence.getFolderSet(app, id).size());

        card.findViewById(R.id.btnRemoveItens).performClick();
        // Removal uses the same pick helper on the folder's own grid with the card's own OK
        // button.
        pick(folderGrid, 1, card.findViewById(R.id.btnOk));
        assertEquals(3, Persistence.getFolderSet(app, id).size());
        assertEquals(3, folderGrid.getAdapter().getItemCount());
        card.findViewById(R.id.btnRemoveItens).performClick();
        pick(folderGrid, 1, card.findViewById(R.id.btnOk));
        // With 3 left, a further removal is refused with the msg_ten_stickers_required message and
        // the set keeps 3, so 3 is the floor.
        assertEquals(app.getString(R.string.msg_ten_stickers_required), latestMessage());
        assertEquals(3, Persistence.getFolderSet(app, id).size());

        ShadowActivity shadow = shadowOf(activity);
        card.findViewById(R.id.btnSync).performClick();
        // Sync starts the add request for a result, naming the folder id with a stickerstudio_
        // prefix, the provider authority and the folder's name.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Host.ENABLE, request.getAction());
        assertEquals("stickerstudio_" + id, request.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, request.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", request.getStringExtra("sticker_pack_name"));
        Uri provider = Uri.parse("content://" + StickerContentProvider.AUTHORITY);
        // Before any answer arrives, the provider serves one metadata row and one row per sticker,
        // 3 here, for the prefixed id.
        assertEquals(1, Host.count(Uri.withAppendedPath(provider, "metadata/stickerstudio_" + id)));
        assertEquals(3, Host.count(Uri.withAppendedPath(provider, "stickers/stickerstudio_" + id)));
        // A RESULT_OK answer with no data is enough for the success message.
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.message_the_memo_was_sent_successfully), latestMessage());
    }

    /** Names: blank and duplicate refused. Sync: a folder needs 3 to 30 stickers. */
    @Test
    public void folderRules() {
        Set<String> many = new HashSet<>();
        // Thirty-one distinct names exceed the 30-sticker ceiling; they go straight into storage,
        // so the card holds them without any picking.
        for (int i = 0; i < 31; i++) many.add("2024010200000000" + i + ".webp");
        Persistence.setFolderSet(app, Persistence.addFolder(app, "Big").id, many);
        OrganizeActivity activity = open();
        ViewGroup folders = activity.findViewById(R.id.foldersContainer);
        folders.getChildAt(0).findViewById(R.id.btnSync).performClick();
        // Syncing the oversized folder is refused with the max-limit message.
        assertEquals(app.getString(R.string.msg_max_stickers_limit), latestMessage());

        // A blank name adds no folder, so the single oversized card remains the only one.
        createFolder(activity, "  ");
        assertEquals(1, folders.getChildCount());
        createFolder(activity, "Cats");
        createFolder(activity, "Cats");
        // The second Cats is refused by name, leaving two cards and two stored folders.
        assertEquals(app.getString(R.string.message_the_folder_already_exists), latestMessage());
        assertEquals(2, folders.getChildCount());
        assertEquals(2, Persistence.getFolders(app).size());

        // The card at index 0 must give the too-few message, which the 31-sticker folder cannot,
        // so the empty Cats folder is listed first.
        folders.getChildAt(0).findViewById(R.id.btnSync).performClick();
        assertEquals(app.getString(R.string.msg_ten_stickers_required), latestMessage());
        // Neither refused sync started a request for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
