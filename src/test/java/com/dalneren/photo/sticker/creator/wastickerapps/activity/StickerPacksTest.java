/*
 * Tests the main pack list, the pack screen with its grid, menu, rename, delete and long-press
 * delete, and adding a pack to the messaging app through the app's StickerContentProvider. Each
 * test stores packs with StickerStorage and stickers with Host.sticker against the fake media
 * store registered in setUp. packScreen opens a pack by id and waits for its grid; menuRow opens
 * the pack menu dialog and returns one of its rows. Whitelist plays the messaging app's
 * whitelist-check provider, so the last test can cover the full add round trip, including reading
 * the pack back through the content resolver.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registering the fake media store first lets Host.sticker save stickers and lets the
        // screens query them.
        Host.registerMediaStore();
    }

    /**
     * Builds "title:subtitle;" for each laid-out row in child order, so a pack named Cats with one
     * sticker gives "Cats:1 stickers;". Only attached children are read, not every adapter item.
     */
    private static String rows(RecyclerView list) {
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += ((TextView) row.findViewById(R.id.packTitle)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.packSubtitle)).getText() + ";";
        }
        return rows;
    }

    /** The main screen lists stored packs and the older pack of unfiled stickers; search filters; a tap opens the pack. */
    @Test
    public void mainScreenListsFiltersAndOpensPacks() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        Host.sticker(512, "2");
        StickerStorage.savePack(app, "3", "Dogs");
        Host.sticker(512, null); // saved by the older app, in no pack

        MainActivity main = Host.main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        String rows = rows(list);
        // The rendered rows are passed as the failure message, so a wrong count shows what was
        // listed.
        assertEquals(rows, 3, list.getChildCount());
        // The three rows are the two stored packs and the unfiled sticker, listed under the
        // default pack name; rows are matched by contains because their order is not asserted.
        assertTrue(rows, rows.contains("Cats:1 stickers;") && rows.contains("Dogs:0 stickers;")
                && rows.contains("Custom Sticker Maker Pack:1 stickers;"));

        ((EditText) main.findViewById(R.id.editText)).setText("CAT");
        // The filter ignores case: "CAT" keeps Cats and drops Dogs and the default pack.
        assertEquals("Cats:1 stickers;", rows(list));

        // After filtering, the only row is Cats, so the tap opens pack "2".
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerPackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("sticker_pack_id"));
    }

    /**
     * Opens the pack screen by its sticker_pack_id extra and waits for the grid adapter, which is
     * set after setup returns.
     */
    static StickerPackActivity packScreen(String packId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerPackActivity.class).putExtra("sticker_pack_id", packId);
        StickerPackActivity screen = Robolectric.buildActivity(StickerPackActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.stickerRecyclerView);
        Host.await(() -> grid.getAdapter() != null);
        return screen;
    }

    /**
     * Each call clicks the menu button again, so every row comes from a newly shown menu dialog.
     */
    private static View menuRow(StickerPackActivity screen, int id) {
        screen.findViewById(R.id.menuButton).performClick();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * The pack screen shows name, author, count and grid (an empty pack has no add button); a sticker opens
     * the editor with it as a layer, a free cell a blank editor.
     */
    @Test
    public void packScreenShowsPackAndOpensEditor() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        Uri sticker = Host.sticker(512, "2");

        StickerPackActivity screen = packScreen("2");
        assertEquals("Cats", ((TextView) screen.findViewById(R.id.packTitle)).getText().toString());
        // The subtitle shows the default publisher, the same "Sticker Maker" the metadata screen
        // starts with.
        assertEquals("Sticker Maker", ((TextView) screen.findViewById(R.id.packSubtitle)).getText().toString());
        assertEquals("1 stickers", ((TextView) screen.findViewById(R.id.packStickerCount)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.stickerRecyclerView);
        // A pack with one sticker lays out 15 cells, one sticker and free cells.
        assertEquals(15, grid.getChildCount());

        grid.getChildAt(0).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(sticker, edit.getData());
        assertTrue(edit.getBooleanExtra(EditionActivity.EDIT_EXISTING_STICKER_KEY, false));
        // Opening the editor on a sticker also finishes the pack screen.
        assertTrue(screen.isFinishing());
        // The editor built from that intent holds the sticker as its single layer.
        assertEquals(1, Host.editor(edit).getPhotoView().getAllLayers().size());

        StickerStorage.savePack(app, "3", "Dogs");
        StickerPackActivity empty = packScreen("3");
        assertEquals("0 stickers", ((TextView) empty.findViewById(R.id.packStickerCount)).getText().toString());
        // With zero stickers, the add button is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.addToWhatsappButton).getVisibility());

        StickerPackActivity again = packScreen("2");
        ((RecyclerView) again.findViewById(R.id.stickerRecyclerView)).getChildAt(5).performClick();
        // Cell 5 is a free cell, so its intent opens a blank editor with no data and no extras.
        Intent blank = shadowOf(again).getNextStartedActivity();
        assertEquals(EditionActivity.class.getName(), blank.getComponent().getClassName());
        assertNull(blank.getData());
        assertNull(blank.getExtras());
    }

    /** Share sends the pack's stickers to a chooser. */
    @Test
    public void shareSendsThePacksStickers() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        Uri sticker = Host.sticker(512, "2");
        StickerPackActivity screen = packScreen("2");

        menuRow(screen, R.id.container_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This typed getParcelableExtra overload is the one taking a Class argument.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/webp", share.getType());
        // The stream list must be exactly the pack's one sticker.
        assertEquals(Arrays.asList(sticker), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    /** Rename refuses an empty name with the code's error, then stores the new name and tells the provider's readers. */
    @Test
    public void renameRefusesEmptyNameThenRenames() {
        StickerStorage.savePack(app, "3", "Dogs");
        StickerPackActivity screen = packScreen("3");

        menuRow(screen, R.id.container_rename).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.edit_text);
        // A name of spaces only counts as empty, so the name is trimmed before it is checked.
        name.setText("  ");
        sheet.findViewById(R.id.btnCreate).performClick();
        ViewGroup field = sheet.findViewById(R.id.etPackName);
        // The error text is read from the last child of the etPackName group, where the field's
        // error line sits.
        assertEquals("Please enter a name", ((TextView) field.getChildAt(field.getChildCount() - 1)).getText().toString());
        assertTrue(sheet.isShowing());
        // The refused name leaves the stored name and the open sheet unchanged.
        assertEquals("Dogs", StickerStorage.getPackName(app, "3"));

        // A one-element array lets the anonymous observer record the change.
        boolean[] told = {false};
        // The observer watches the provider's authority root with descendants included, so a
        // notification on any path under it counts.
        app.getContentResolver().registerContentObserver(Uri.parse("content://" + StickerContentProvider.AUTHORITY), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told[0] = true;
                    }
                });
        name.setText(" Puppies ");
        sheet.findViewById(R.id.btnCreate).performClick();
        assertTrue("provider observers told", told[0]);
        // " Puppies " is stored trimmed, and the open screen's title updates at once.
        assertEquals("Puppies", StickerStorage.getPackName(app, "3"));
        assertEquals("Puppies", ((TextView) screen.findViewById(R.id.packTitle)).getText().toString());
        assertTrue(!sheet.isShowing());
    }

    /** Delete asks first, then removes the pack and closes the screen. */
    @Test
    public void deletePackAfterConfirm() {
        StickerStorage.savePack(app, "2", "Cats");
        StickerStorage.savePack(app, "3", "Dogs");
        StickerPackActivity screen = packScreen("3");

        menuRow(screen, R.id.container_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel leaves both packs in place.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, StickerStorage.getStickerIds(app).size());

        menuRow(screen, R.id.container_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // getStickerIds lists pack ids, so after the delete only "2" remains.
        assertEquals(Collections.singletonList("2"), StickerStorage.getStickerIds(app));
        assertTrue(screen.isFinishing());
    }

    /**
     * Long-press on a sticker deletes it from the media store and from the pack after the confirm dialog; lifting the
     * finger opens no editor, and the slot, an add placeholder then, offers no delete.
     */
    @Test
    public void longPressDeletesSticker() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        Uri sticker = Host.sticker(512, "2");
        StickerPackActivity screen = packScreen("2");
        RecyclerView grid = screen.findViewById(R.id.stickerRecyclerView);

        // The touch lands at (10, 10) inside the first cell; holding for one second of looper time
        // passes the long-press timeout before the finger lifts.
        Host.touch(grid.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.touch(grid.getChildAt(0), MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
        // The lift after the long press must not count as a tap, so no editor is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StickerStorage.getStickerUris(app, "2").isEmpty());
        assertEquals(0, Host.count(sticker));
        // With its sticker deleted, the pack has 14 items left, and the first slot becomes an add
        // placeholder.
        assertEquals(14, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performLongClick();
        // A long press on that placeholder shows no new dialog; the latest dialog is still the
        // earlier confirm.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    /** The messaging app's whitelist provider: answers whether it already has a pack. */
    public static class Whitelist extends ContentProvider {
        /**
         * Identifier that the query reports as already added; it is static because Robolectric
         * creates the provider instance itself.
         */
        static String added;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // One row in a "result" column: 1 when the "identifier" query parameter equals added,
            // else 0.
            cursor.addRow(new Object[]{uri.getQueryParameter("identifier").equals(added) ? 1 : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Add to the messaging app: the button sends ENABLE_STICKER_PACK; the messaging app reads the pack's
     * metadata, sticker list and files through the provider the intent names, and answers; a pack it had
     * already gets the "updated" toast.
     */
    @Test
    public void addPackToMessagingApp() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        for (int i = 0; i < 3; i++) Host.sticker(512, "2");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package under the messaging app's name lets the screen find that app.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // The whitelist provider is registered under the authority the screen queries.
        Robolectric.setupContentProvider(Whitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        // Marking pack "2" as already added makes the final toast the "updated" one.
        Whitelist.added = "2";
        StickerPackActivity screen = packScreen("2");

        screen.findViewById(R.id.addToWhatsappButton).performClick();
        Intent enable = Host.awaitAddRequest(shadowOf(screen));
        assertEquals("2", enable.getStringExtra("sticker_pack_id"));
        assertEquals("Cats", enable.getStringExtra("sticker_pack_name"));

        // The messaging app's part.
        ContentResolver resolver = app.getContentResolver();
        // The messaging app builds its queries from the authority named in the intent, not from a
        // fixed one.
        Uri base = new Uri.Builder().scheme("content").authority(enable.getStringExtra("sticker_pack_authority")).build();
        String tray;
        try (Cursor pack = resolver.query(base.buildUpon().appendPath("metadata").appendPath("2").build(), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Cats", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Sticker Maker", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_publisher")));
            tray = pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon"));
        }
        List<String> files = new ArrayList<>();
        try (Cursor stickers = resolver.query(base.buildUpon().appendPath("stickers").appendPath("2").build(), null, null, null, null)) {
            while (stickers.moveToNext()) files.add(stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
        // The provider lists six file names for the three stored stickers; the first, the sixth
        // and the tray icon are then opened below.
        assertEquals(6, files.size());
        for (String file : Arrays.asList(files.get(0), files.get(5), tray)) {
            try (InputStream in = resolver.openInputStream(base.buildUpon().appendPath("stickers_asset").appendPath("2").appendPath(file).build())) {
                Bitmap image = BitmapFactory.decodeStream(in);
                // A positive width shows that each stream decodes as an image.
                assertTrue(file, image.getWidth() > 0);
            }
        }

        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        // The toast appears only after the result is handled, so the test waits for it instead of
        // checking at once.
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sticker pack updated", ShadowToast.getTextOfLatestToast());
    }
}
