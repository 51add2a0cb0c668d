/*
 * Robolectric tests of editor drafts. Leaving the editor with back saves a template, a preview
 * image and the layer bitmaps, written to the media store on SDK 35 or to plain files under a
 * faked Android 9. The drafts screen lists these drafts, opens them in the editor and deletes them
 * on a long press, and saving a resumed draft into a pack removes it. Before each test, setUp
 * registers the media store through Host, and the MediaBitmaps shadow makes bitmap layers decode
 * real pixels. Tests that fake SDK_INT restore it in finally.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.MainActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.StickerStorage;
import app.drawing.DrawableSticker;
import app.drawing.Layer;
import app.drawing.ShapeLayer;
import host.media.MediaStoreProvider;

/** Drafts: saved when the editor is left with back, listed, resumed, deleted (media store at SDK 35). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DraftsTest.MediaBitmaps.class)
public class DraftsTest {

    /**
     * These are relative paths as the media store keeps them, trailing slash included. names() and
     * uri() compare relative_path with = rather than a prefix.
     */
    private static final String TEMPLATES = "Documents/StickerTemplates/";
    private static final String PREVIEWS = "Pictures/StickerTemplates/";
    private static final String BITMAPS = "Pictures/StickerTemplates/bitmaps/";

    /** The device's MediaStore.Images.Media.getBitmap decodes the stored image; Robolectric's returns a blank one. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Try-with-resources closes the stream even if decoding fails. decodeStream returns
            // null for data it cannot decode rather than throwing.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The tests read, write and delete through the application's resolver to check what the
     * activities stored.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // This runs before every test, so each one finds the media store registered.
        Host.registerMediaStore();
    }

    private static EditionActivity textEditor() {
        // As emptyCanvasSavesNoDraftYetTakesANumber shows, an editor opened this way leaves a
        // draft even with nothing added, while one with an empty intent leaves none.
        return Host.editor(new Intent().putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.TEXT));
    }

    private static Bitmap redBitmap() {
        // The bitmap is a solid red 40 x 20, so pixel (20, 10), its centre, shows after a reload
        // whether the layer's own pixels came back.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /** The back button, then the app's AsyncTasks (the draft is saved on one) run to their end. */
    private static void leave(EditionActivity editor) {
        editor.findViewById(R.id.ivBackButton).performClick();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so this marker runs only after the save
        // queued by the click. Once done is true, the draft has been written.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Host.await(done::get);
    }

    /** Display names of the media store rows in one folder. */
    private List<String> names(String folder) {
        List<String> names = new ArrayList<>();
        // This returns one name per file whose relative_path equals folder exactly, sorted by
        // display name, so the list can be compared in order. The cursor closes with the try.
        try (Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_display_name"},
                "relative_path=?", new String[]{folder}, "_display_name")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private Uri uri(String folder, String name) {
        // This expects one matching row; the _id appended to the files URI gives a URI the
        // resolver can open or delete.
        try (Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "relative_path=? AND _display_name=?", new String[]{folder, name}, null)) {
            c.moveToFirst();
            return Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), c.getString(0));
        }
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            // Returns the whole contents, used to compare preview bytes across a resume.
            return in.readAllBytes();
        }
    }

    private static StickerTemplateActivityFolder drafts(Intent intent) {
        // setup() takes the activity through create, start and resume, so its list is bound when
        // the test reads rows.
        return Robolectric.buildActivity(StickerTemplateActivityFolder.class, intent).setup().get();
    }

    /** The main screen's drawer entry for drafts opens the drafts screen. */
    private static StickerTemplateActivityFolder draftsFromDrawer() {
        MainActivity main = Host.main();
        main.findViewById(R.id.menuButton).performClick();
        Host.find(main.findViewById(R.id.navigationView), TextView.class, main.getString(R.string.drafts)).performClick();
        // The drawer starts the drafts screen for a result, and Robolectric does not launch it
        // itself. The started intent is taken from the shadow and the screen is built from it.
        return drafts(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** The editor's save button, then the first pack of the chooser; the editor closes once saved. */
    private static void saveIntoFirstPack(EditionActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        // The pack chooser appears as a dialog after the save click, so the test waits until it is
        // showing before reading its list.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView packs = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewPacks);
        // Child 0 is the first laid-out row, so its click picks the first pack.
        packs.getChildAt(0).performClick();
        // The editor finishing is taken as the sign that the sticker was saved.
        Host.await(editor::isFinishing);
    }

    private static View thumb(RecyclerView list, String name) {
        // The name and the thumbnail share a row parent. The test finds the TextView with that
        // text, then the thumbnail among its parent's children.
        return ((View) Host.find(list, TextView.class, name).getParent()).findViewById(R.id.imgThumb);
    }

    private static String files(File dir) {
        // File.list gives no fixed order, so the names are sorted to make the string comparable.
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /** Robolectric tracks each cursor until it is closed: none the layers' bitmap lookup opened stays open. */
    private static void bitmapLookupClosedItsCursors() {
        // ShadowCloseGuard collects errors for resources left unclosed. Only those whose stack
        // trace names findContentUri fail here.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse("a cursor left open", Arrays.toString(open.getStackTrace()).contains("findContentUri"));
        }
    }

    private static String types(List<DrawableSticker> layers) {
        // This joins each layer's getType() in order. For example, "14325" means five layers with
        // types 1, 4, 3, 2 and 5.
        StringBuilder types = new StringBuilder();
        for (DrawableSticker layer : layers) types.append(layer.getType());
        return types.toString();
    }

    @Test
    public void draftSavedOnBackIsListedAndResumedAsItWas() throws IOException {
        EditionActivity first = textEditor();
        // A shape, an emoji and a bitmap are added, then drawing mode is turned on for a freehand
        // stroke.
        first.addShapeLayer(new ShapeLayer(ShapeLayer.STAR_TYPE, first));
        first.addEmojiLayer("\uD83D\uDE00");
        first.addBitmapLayer(redBitmap());
        first.setDrawing(true);
        View canvas = first.getPhotoView();
        Host.touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        // Eight moves go from (100,100) to (240,170), 20 px right and 10 px down each time, then
        // the finger lifts at (260,180).
        for (int i = 0; i < 8; i++) Host.touch(canvas, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 10 * i);
        Host.touch(canvas, MotionEvent.ACTION_UP, 260, 180);
        leave(first);
        // As the first draft it is numbered 1. Its template, preview and one bitmap file land in
        // the three folders.
        assertEquals(List.of("Draft_1.sticker.txt"), names(TEMPLATES));
        assertEquals(List.of("Draft_1.webp"), names(PREVIEWS));
        // The bitmap's file name is not fixed, so only the count is checked.
        assertEquals(1, names(BITMAPS).size());
        // The preview bytes are kept to compare with the preview written when the resumed draft is
        // left again.
        byte[] preview = read(uri(PREVIEWS, "Draft_1.webp"));
        // The template holds the layers' data, no handles of this process's paints, paths or bitmaps.
        assertFalse(new String(read(uri(TEMPLATES, "Draft_1.sticker.txt"))).contains("mNative"));

        // The drafts screen is reached through the main screen's drawer, as a user would open it.
        StickerTemplateActivityFolder folder = draftsFromDrawer();
        RecyclerView list = folder.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Draft_1.sticker", ((TextView) list.getChildAt(0).findViewById(R.id.stickerName)).getText().toString());
        ImageView thumb = list.getChildAt(0).findViewById(R.id.imgThumb);
        assertNotNull(thumb.getDrawable());
        // A tap on the thumbnail starts the editor on this draft.
        thumb.performClick();

        EditionActivity resumed = Host.editor(shadowOf(folder).getNextStartedActivity());
        List<DrawableSticker> layers = resumed.getPhotoView().getAllLayers();
        // All five layers return in the same order.
        assertEquals("14325", types(layers));
        // Index 3 is read as a Layer, and its pixel (20, 10) must still be the bitmap's red.
        assertEquals(Color.RED, ((Layer) layers.get(3)).getBitmap().getPixel(20, 10));
        bitmapLookupClosedItsCursors();
        leave(resumed);
        // The draft is saved again under its own name, and it draws as it did.
        assertEquals(List.of("Draft_1.sticker.txt"), names(TEMPLATES));
        // The preview is byte-for-byte the same as the first, so the resumed draft draws the same
        // image.
        assertArrayEquals(preview, read(uri(PREVIEWS, "Draft_1.webp")));
    }

    /** The media store, keeping each cursor it hands out. */
    public static class CursorsKept extends MediaStoreProvider {
        /**
         * The list is static so the test can reach the cursors handed out by the provider instance
         * Robolectric creates.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // super.query does the real lookup. The same cursor goes back to the caller, so
            // isClosed later shows whether the caller closed it.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void longPressDeletesDraftWithPreviewAndBitmaps() {
        // For this test only, the media store authority is served by the provider that keeps
        // cursors.
        Robolectric.setupContentProvider(CursorsKept.class, MediaStore.AUTHORITY);
        EditionActivity editor = textEditor();
        editor.addBitmapLayer(redBitmap());
        leave(editor);
        // Cursors from saving the draft are dropped, so only those the drafts screen opens are
        // checked.
        CursorsKept.cursors.clear();
        StickerTemplateActivityFolder folder = drafts(new Intent());
        RecyclerView list = folder.findViewById(R.id.recycler_view);
        // The user's finger stays down past the long-press time, then lifts: the draft is not opened.
        View thumb = list.getChildAt(0).findViewById(R.id.imgThumb);
        Host.touch(thumb, MotionEvent.ACTION_DOWN, 5, 5);
        // Idling the main looper past the long-press timeout lets the long press fire while the
        // finger is still down. The extra 200 ms is a margin.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        Host.touch(thumb, MotionEvent.ACTION_UP, 5, 5);
        ShadowLooper.idleMainLooper();
        assertFalse(folder.isFinishing());
        // Listing and showing the draft left no media store cursor open.
        for (Cursor cursor : CursorsKept.cursors) assertTrue(cursor.isClosed());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs what the confirm click queued on the main thread before the list and folders
        // are checked.
        ShadowLooper.idleMainLooper();
        // The list is empty, and so is each of the three folders: the template, its preview and
        // its bitmap all go with the draft.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(List.of(), names(TEMPLATES));
        assertEquals(List.of(), names(PREVIEWS));
        assertEquals(List.of(), names(BITMAPS));
    }

    @Test
    public void draftSavedIntoPackIsDeleted() {
        // Pack "2", named Cats, is created first so the chooser has a row to pick.
        StickerStorage.savePack(RuntimeEnvironment.getApplication(), "2", "Cats");
        leave(textEditor());
        StickerTemplateActivityFolder folder = drafts(new Intent());
        ((RecyclerView) folder.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.imgThumb).performClick();
        EditionActivity resumed = Host.editor(shadowOf(folder).getNextStartedActivity());
        // Saving the resumed draft into the pack removes its template and adds one sticker to pack
        // 2.
        saveIntoFirstPack(resumed);
        assertEquals(List.of(), names(TEMPLATES));
        assertEquals(1, StickerStorage.getStickerUris(resumed, "2").size());
    }

    @Test
    public void emptyCanvasSavesNoDraftYetTakesANumber() {
        // An editor with an empty intent leaves no template, yet the next draft is Draft_2, so a
        // number is used up even when nothing is saved.
        leave(Host.editor(new Intent()));
        assertEquals(List.of(), names(TEMPLATES));
        leave(textEditor());
        assertEquals(List.of("Draft_2.sticker.txt"), names(TEMPLATES));
    }

    /**
     * A draft whose bitmap is gone opens with its other layers and names the missing file; a template
     * with a layer type the app does not know opens nothing.
     */
    @Test
    public void missingBitmapIsReportedAndUnknownLayerTypeRefused() throws IOException {
        EditionActivity editor = textEditor();
        editor.addBitmapLayer(redBitmap());
        leave(editor);
        Uri template = uri(TEMPLATES, "Draft_1.sticker.txt");
        // The only bitmap file is deleted, so the template now refers to a file that is gone.
        resolver.delete(uri(BITMAPS, names(BITMAPS).get(0)), null, null);
        EditionActivity resumed = Host.editor(new Intent().putExtra("stickerUri", template));
        // Only the type-1 layer loads. The dialog's message starts with template_image_deleted and
        // contains the missing file's bitmaps/ path.
        assertEquals("1", types(resumed.getPhotoView().getAllLayers()));
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(resumed.getString(R.string.template_image_deleted)) && message.contains("bitmaps/"));
        bitmapLookupClosedItsCursors();

        String json = new String(read(template));
        // The "wt" mode truncates the template, so the edited JSON replaces it instead of
        // overwriting only its start.
        try (OutputStream out = resolver.openOutputStream(template, "wt")) {
            // The layer whose JSON object begins with type 1 is given type 9.
            out.write(json.replace("{\"type\":1,", "{\"type\":9,").getBytes());
        }
        resumed = Host.editor(new Intent().putExtra("stickerUri", template));
        // No layer loads at all, not only the edited one.
        assertEquals("", types(resumed.getPhotoView().getAllLayers()));
    }

    /**
     * Below Android 10 drafts are plain files under <external storage>/StickerTemplates. Robolectric here
     * runs Android 15 only, so the app is told it runs on Android 9 to take its plain-file branches.
     */
    @Test
    public void belowAndroid10DraftsArePlainFiles() {
        // The write permission is granted so the app's check for writing external storage passes
        // on this branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The real SDK level is kept so finally can restore it for later tests in the same
        // process.
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers overwrites the static final SDK_INT with Android 9 (P).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            EditionActivity editor = textEditor();
            editor.addBitmapLayer(redBitmap());
            leave(editor);
            leave(textEditor());
            File dir = new File(Environment.getExternalStorageDirectory(), "StickerTemplates");
            // Each draft has a .sticker template and a .webp preview, with no .txt suffix here.
            // The bitmaps folder holds the file of the one bitmap layer.
            assertEquals("[Draft_1.sticker, Draft_1.webp, Draft_2.sticker, Draft_2.webp, bitmaps]", files(dir));
            assertEquals(1, new File(dir, "bitmaps").list().length);

            StickerTemplateActivityFolder folder = draftsFromDrawer();
            RecyclerView list = folder.findViewById(R.id.recycler_view);
            // A long click on Draft_2's thumbnail asks to delete it, and the dialog's positive
            // button confirms.
            thumb(list, "Draft_2.sticker").performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Draft_2's template and preview are gone; Draft_1 and the bitmaps folder remain.
            assertEquals("[Draft_1.sticker, Draft_1.webp, bitmaps]", files(dir));

            thumb(list, "Draft_1.sticker").performClick();
            EditionActivity resumed = Host.editor(shadowOf(folder).getNextStartedActivity());
            List<DrawableSticker> layers = resumed.getPhotoView().getAllLayers();
            // Two layers come back, the bitmap at index 1 with its red centre.
            assertEquals("12", types(layers));
            assertEquals(Color.RED, ((Layer) layers.get(1)).getBitmap().getPixel(20, 10));
            // A pack must exist before the save offers one to pick.
            StickerStorage.savePack(resumed, "2", "Cats");
            saveIntoFirstPack(resumed);
            // Saving into the pack deletes the draft's template file.
            assertFalse(new File(dir, "Draft_1.sticker").exists());
        } finally {
            // SDK_INT is restored even when an assertion fails, since it is shared by the whole
            // test process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Below Android 10, a draft that cannot be written (a file stands where its folder goes) is reported. */
    @Test
    public void draftThatCannotBeWrittenIsReported() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file named StickerTemplates takes the place where the drafts folder must go, so
        // the folder cannot be created.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "StickerTemplates").createNewFile());
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            leave(textEditor());
            // This runs what the failed save queued on the main thread before the latest toast is
            // read.
            ShadowLooper.idleMainLooper();
            // The user is shown the draft_not_saved string.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.draft_not_saved), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
