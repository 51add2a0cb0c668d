/*
 * Follows a sticker from the editor into storage: a star made on the main screen opens the editor,
 * and the save button brings up a pack chooser. Picking or creating a pack writes the image
 * through the media store and adds its URI to that pack. Successful saves are read back as WebP
 * files and decoded to check size and pixels. Failed saves must keep the editor open and leave the
 * pack empty. Two media store subclasses replace the provider under the save: one refuses inserts
 * and the other records every file descriptor it hands out, so a test can check that the written
 * file was closed.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.StickerStorage;
import host.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SaveStickerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A star made on the main screen's visuals sheet, open in the editor. */
    private static EditionActivity editorWithStar() {
        MainActivity main = Host.main();
        // The visuals sheet's star card starts the editor; Host.editor is handed that started
        // intent and returns the editor.
        Host.createSheet(main, R.id.container_visual);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardStar).performClick();
        return Host.editor(shadowOf(main).getNextStartedActivity());
    }

    /** Taps save and waits for the pack chooser. */
    private static Dialog packChooser(EditionActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        // The condition needs a dialog holding the pack list, not just any dialog, before the
        // chooser is returned.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewPacks) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The sticker file the save wrote, checked to be a WebP, decoded. */
    private Bitmap readWebp(Uri uri) throws Exception {
        byte[] bytes;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        }
        // A WebP file is a RIFF container: bytes 0 to 3 read RIFF, 4 to 7 hold a size and 8 to 11
        // read WEBP.
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WEBP", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
        // Decoding comes only after the header checks, so a PNG or JPEG, which would still decode,
        // fails the test.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void savesIntoChosenPackListedOnPackScreen() throws Exception {
        Host.registerMediaStore();
        StickerStorage.savePack(app, "2", "Cats");
        StickerStorage.savePack(app, "3", "Dogs");
        Uri earlier = Uri.parse("content://media/external/images/media/99");
        // Pack 3 starts with one entry, so the new sticker is the entry left once that one is
        // removed.
        StickerStorage.addStickerToPack(app, "3", earlier);
        EditionActivity editor = editorWithStar();
        RecyclerView packs = packChooser(editor).findViewById(R.id.recyclerViewPacks);
        // Both packs are listed; the Dogs row is found by its title because the order is not
        // asserted.
        assertEquals(2, packs.getAdapter().getItemCount());
        for (int i = 0; i < packs.getChildCount(); i++) {
            if ("Dogs".equals(((TextView) packs.getChildAt(i).findViewById(R.id.packTitle)).getText().toString())) {
                packs.getChildAt(i).performClick();
            }
        }
        // The editor finishes on success, so waiting on it marks the end of the write.
        Host.await(editor::isFinishing);

        List<Uri> stickers = StickerStorage.getStickerUris(app, "3");
        assertEquals(2, stickers.size());
        stickers.remove(earlier);
        Bitmap saved = readWebp(stickers.get(0));
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        // The star is drawn magenta at the centre of the 512 square, while a pixel near the corner
        // stays fully transparent.
        assertEquals(Color.MAGENTA, saved.getPixel(256, 256));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        // The pack not chosen gains nothing.
        assertTrue(StickerStorage.getStickerUris(app, "2").isEmpty());

        // The pack screen counts one sticker although pack 3's list holds two entries; no media
        // row was inserted for the earlier entry in this test.
        StickerPackActivity packScreen = Robolectric.buildActivity(StickerPackActivity.class,
                new Intent(app, StickerPackActivity.class).putExtra("sticker_pack_id", "3")).setup().get();
        RecyclerView grid = packScreen.findViewById(R.id.stickerRecyclerView);
        Host.await(() -> grid.getAdapter() != null);
        assertEquals(app.getString(R.string.sticker, 1), ((TextView) packScreen.findViewById(R.id.packStickerCount)).getText().toString());
    }

    @Test
    public void newPackRefusesEmptyNameThenSavesIntoIt() throws Exception {
        Host.registerMediaStore();
        EditionActivity editor = editorWithStar();
        packChooser(editor).findViewById(R.id.createNewPackLayout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.edit_text);
        name.setText("   ");
        sheet.findViewById(R.id.btnCreate).performClick();
        TextInputLayout field = sheet.findViewById(R.id.etPackName);
        // The message the user sees under the field.
        TextView error = (TextView) field.getChildAt(field.getChildCount() - 1);
        // Whitespace alone is refused as empty: the sheet stays open and no pack is made.
        assertEquals(app.getString(R.string.please_enter_a_name), error.getText().toString());
        assertTrue(sheet.isShowing());
        assertTrue(StickerStorage.getStickerIds(app).isEmpty());

        // The name is trimmed before storing, so " Birds " becomes Birds, and the sticker goes
        // into that single new pack.
        name.setText(" Birds ");
        sheet.findViewById(R.id.btnCreate).performClick();
        assertFalse(sheet.isShowing());
        List<String> ids = StickerStorage.getStickerIds(app);
        assertEquals(1, ids.size());
        assertEquals("Birds", StickerStorage.getPackName(app, ids.get(0)));
        Host.await(editor::isFinishing);
        List<Uri> stickers = StickerStorage.getStickerUris(app, ids.get(0));
        assertEquals(1, stickers.size());
        assertEquals(512, readWebp(stickers.get(0)).getWidth());
    }

    @Test
    public void failedSaveShowsErrorAndKeepsEditorOpen() {
        // This store's insert returns null, so the save gets no row or file to write into.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        StickerStorage.savePack(app, "2", "Cats");
        EditionActivity editor = editorWithStar();
        ((RecyclerView) packChooser(editor).findViewById(R.id.recyclerViewPacks)).getChildAt(0).performClick();
        // The chooser is gone once the latest dialog no longer holds the pack list; that dialog
        // must then be showing a non-empty message.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewPacks) == null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        assertFalse(editor.isFinishing());
        // The wait indicator is hidden again after the failure.
        assertEquals(View.GONE, editor.findViewById(R.id.mainWait).getVisibility());
        assertTrue(StickerStorage.getStickerUris(app, "2").isEmpty());
    }

    /** The fallback encoder's save closes the sticker file it wrote. */
    @Test
    public void savedStickerFileIsClosed() {
        Robolectric.setupContentProvider(OpenFilesStore.class, MediaStore.AUTHORITY);
        StickerStorage.savePack(app, "2", "Cats");
        EditionActivity editor = editorWithStar();
        ((RecyclerView) packChooser(editor).findViewById(R.id.recyclerViewPacks)).getChildAt(0).performClick();
        Host.await(editor::isFinishing);
        assertEquals(1, StickerStorage.getStickerUris(app, "2").size());
        // Exactly one descriptor was handed out and it is no longer valid, so it was closed.
        assertEquals(1, OpenFilesStore.opened.size());
        assertFalse(OpenFilesStore.opened.get(0).getFileDescriptor().valid());
    }

    /** A sticker of grain (every pixel its own colour and opacity) stays over 100 KB at every quality: no empty entry is left. */
    @Test
    public void stickerTooLargeAtEveryQualityLeavesNoEntry() throws Exception {
        Robolectric.setupContentProvider(OpenFilesStore.class, MediaStore.AUTHORITY);
        StickerStorage.savePack(app, "2", "Cats");
        Bitmap grain = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same grain on every run; each random int sets alpha as well as
        // colour.
        Random random = new Random(1);
        for (int x = 0; x < 480; x++) for (int y = 0; y < 480; y++) grain.setPixel(x, y, random.nextInt());
        File file = new File(app.getCacheDir(), "grain.png");
        // Written as PNG into the cache so the editor loads it from a file URI as a gallery pick.
        try (FileOutputStream out = new FileOutputStream(file)) {
            grain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditionActivity editor = Host.editor(new Intent(app, EditionActivity.class)
                .putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.GALLERY)
                .setData(Uri.fromFile(file)));
        ((RecyclerView) packChooser(editor).findViewById(R.id.recyclerViewPacks)).getChildAt(0).performClick();
        // The chooser closes with the editor still open and no pack entry made.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewPacks) == null);
        assertFalse(editor.isFinishing());
        assertTrue(StickerStorage.getStickerUris(app, "2").isEmpty());
        // A file was opened, yet the media store ends with no rows, so the row behind it was
        // removed again.
        assertEquals(0, Host.count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, OpenFilesStore.opened.size());
        assertFalse(OpenFilesStore.opened.get(0).getFileDescriptor().valid());
    }

    /** The media store, keeping each file it opens for the app. */
    public static class OpenFilesStore extends MediaStoreProvider {
        /**
         * Static so a test can read it through the class after Robolectric creates the provider;
         * the constructor clears it, so each test's provider starts with an empty list.
         */
        static final List<ParcelFileDescriptor> opened = new ArrayList<>();

        public OpenFilesStore() {
            opened.clear();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ParcelFileDescriptor file = super.openFile(uri, mode);
            // The descriptor is kept after the super call so its validity can be checked once the
            // save is over.
            opened.add(file);
            return file;
        }
    }

    /** A media store that takes no new file, as on a full device. */
    public static class FullMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns null, so the save gets no new row or file.
            return null;
        }
    }
}
