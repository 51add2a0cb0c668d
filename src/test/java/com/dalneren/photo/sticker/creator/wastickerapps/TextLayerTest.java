/*
 * Drives the sticker editor and the font installer through their real views. Each editor test
 * opens the editor on a new text layer, taps buttons in the text options menu, and checks the
 * layer's TextLayerState or the stored fonts and palettes. Most steps chain the same helpers: tap
 * clicks a view, runs the main looper and returns the newest dialog; ok presses its positive
 * button; redraws asserts that the editor's canvas looks different afterwards. Font installs go
 * through InstallFontActivity, fed files inserted into the media store as if another app shared
 * them.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.InstallFontActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.Persistence;
import app.drawing.DrawableSticker;
import app.drawing.TextLayerState;
import app.drawing.TextSticker;
import app.editor.TextOptionsFragment;
import app.models.ColorPalette;

/** Styling a text layer in the editor, its fonts (bundled, installed by sharing) and colour palettes. */
@RunWith(RobolectricTestRunner.class)
public class TextLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openEditor and replaced when a test opens the editor again; the helpers always read
     * the current one.
     */
    private EditionActivity editor;

    @Before
    public void setUp() {
        Host.registerMediaStore();
    }

    @Test
    public void textOptionsRestyleTheSelectedLayer() {
        openEditor();
        // The bottom left corner of the canvas, a point the test expects to be away from the text,
        // so the text menu must not show.
        tapCanvas(1, editor.getPhotoView().getHeight() - 1);
        assertFalse(bottomMenu() instanceof TextOptionsFragment);
        Bitmap drawn = canvas();
        // Scans pixels row by row for the first black one, the text's ink; the index splits into x
        // = ink % width and y = ink / width, so with a width of 1080 an index of 2170 is the point
        // (10, 2).
        int ink = 0;
        while (drawn.getPixel(ink % drawn.getWidth(), ink / drawn.getWidth()) != Color.BLACK) ink++;
        tapCanvas(ink % drawn.getWidth(), ink / drawn.getWidth());
        assertTrue(bottomMenu() instanceof TextOptionsFragment);

        Dialog sheet = tap(menu(), R.id.txtEditText);
        ((EditText) sheet.findViewById(R.id.tvAddText)).setText("   ");
        // Only spaces were entered, so pressing done must keep the sheet open and leave the
        // example text in place.
        sheet.findViewById(R.id.doneButton).performClick();
        assertTrue(sheet.isShowing());
        assertEquals(app.getString(R.string.example_text), text().getText());
        ((EditText) sheet.findViewById(R.id.tvAddText)).setText("Hello");
        redraws(() -> sheet.findViewById(R.id.doneButton).performClick());
        assertEquals("Hello", text().getText());

        // Each slide opens a sheet, sets its seek bar and checks that the canvas changed; the
        // values then appear unchanged in the state.
        slide(R.id.buttonFontSize, 40);
        slide(R.id.buttonFontStroke, 8);
        slide(R.id.btnBackgroundAlpha, 100);
        assertEquals(40f, text().getTextSize(), 0f);
        assertEquals(8f, text().getStrokeWidth(), 0f);
        assertEquals(100, text().getBackgroundAlpha());

        Dialog format = tap(menu(), R.id.buttonFormat);
        // Each style toggle must redraw on its own, and afterwards all four are on together.
        for (int id : new int[] {R.id.btnBold, R.id.btnItalic, R.id.btnUnderline, R.id.btnStrike}) {
            redraws(() -> format.findViewById(id).performClick());
        }
        assertTrue(text().isBold() && text().isItalic() && text().isUnderline() && text().isStrikeThrough());

        Dialog fonts = tap(menu(), R.id.buttonFontStyle);
        // Tab 0 holds the bundled fonts; picking one applies it by its file name and closes the
        // dialog.
        tab(fonts, 0);
        RecyclerView latin = find(fonts, RecyclerView.class);
        // The preferred fonts (Nikukyu, PT_Serif) come right after the default entry.
        TextView serif = latin.getChildAt(2).findViewById(R.id.txtFontName);
        assertEquals("PT_Serif", serif.getText().toString());
        redraws(serif::performClick);
        assertEquals("PT_Serif.ttf", text().getFontSourceName());
        assertNotNull(text().getTypeface());
        assertFalse(fonts.isShowing());
    }

    @Test
    public void colourDialogsRecolourTheLayer() {
        openEditor();
        // With the stroke width at 0, picking a border colour is expected to raise the width to 2
        // so the colour shows.
        slide(R.id.buttonFontStroke, 0);
        redraws(() -> pick(tap(colours(), R.id.btnBorderColor), 200, 50));
        assertNotEquals(Color.BLACK, text().getStrokeColor());
        assertEquals(2f, text().getStrokeWidth(), 0f);

        // Picking a background colour is expected to set a background alpha of 150 along with the
        // colour.
        redraws(() -> pick(tap(colours(), R.id.btnBackgroundColor), 100, 100));
        assertNotNull(text().getBackgroundColor());
        assertEquals(150, text().getBackgroundAlpha());

        // Row 3 of the palette list is chosen and OK applies it, so the layer's palette must equal
        // entry 3 of ColorPalette.getPalettes.
        Dialog palettes = tap(colours(), R.id.btnColorPalette);
        ((RecyclerView) palettes.findViewById(R.id.colorPaletteRecyclerView)).getChildAt(3).performClick();
        redraws(() -> ok(palettes));
        assertEquals(ColorPalette.getPalettes(editor).get(3), text().getColorPalette());

        // A single colour replaces a palette, so the palette becomes null.
        redraws(() -> pick(tap(colours(), R.id.btnSingleColor), 30, 30));
        assertNull(text().getColorPalette());
        assertNotEquals(0, text().getTextColor());
    }

    @Test
    public void moreSheetRotatesDuplicatesOrdersAndDeletes() {
        openEditor();
        // The more sheet leads to a rotate sheet, and its seek bar value becomes the font rotation
        // as it is.
        SeekBar angle = tap(tap(menu(), R.id.btnMore), R.id.btnRotate).findViewById(R.id.seekbar);
        redraws(() -> angle.setProgress(30));
        assertEquals(30, text().getFontRotate());

        DrawableSticker original = editor.getTempLayer();
        // Duplicating makes the copy the selected layer: a new sticker with its own state but the
        // same text and rotation, added after the original.
        redraws(() -> tap(tap(menu(), R.id.btnMore), R.id.btnDuplicate));
        DrawableSticker copy = editor.getTempLayer();
        assertTrue(copy != original && text() != ((TextSticker) original).state);
        assertEquals(app.getString(R.string.example_text), text().getText());
        assertEquals(30, text().getFontRotate());
        assertEquals(Arrays.asList(original, copy), editor.getPhotoView().getAllLayers());

        int[] orders = {R.id.btnToBack, R.id.btnForward, R.id.btnBackward, R.id.btnToFront};
        // Each order button acts on the selected copy, starting from [original, copy]: to back
        // gives [copy, original], forward restores it, backward reverses it again and to front
        // restores it, so even steps expect the reversed list.
        for (int i = 0; i < orders.length; i++) {
            tap(tap(tap(menu(), R.id.btnMore), R.id.btnSequence), orders[i]);
            List<DrawableSticker> expected = new ArrayList<>(Arrays.asList(original, copy));
            if (i % 2 == 0) Collections.reverse(expected);
            assertEquals(expected, editor.getPhotoView().getItems());
        }

        // Delete asks for confirmation; OK removes the selected copy and leaves only the original.
        redraws(() -> ok(tap(tap(menu(), R.id.btnMore), R.id.btnDelete)));
        assertEquals(Collections.singletonList(original), editor.getPhotoView().getAllLayers());
    }

    /** Right alignment keeps the same 16 px margin inside the 512 square as left alignment. */
    @Test
    public void rightAlignedTextEndsInsideTheSquare() {
        openEditor();
        TextSticker layer = (TextSticker) editor.getTempLayer();
        // Alignment 2 is the right alignment here; the layer's right edge must sit 16 px inside
        // the 512 px square that starts at startX, so with startX 100 the edge is expected at 596,
        // within 0.5.
        editor.alignTextLayer(2, layer.state, layer);
        int startX = editor.getPhotoView().getStartX();
        assertEquals(startX + 512 - 16, layer.view.getPosition().x + layer.view.getMeasuredWidth(), 0.5f);
    }

    /**
     * Under the ru qualifier the font dialog has three tabs, and its first tab lists three fonts.
     */
    @Test
    @Config(qualifiers = "ru")
    public void russianLocaleGetsItsOwnFontTab() {
        openEditor();
        Dialog fonts = tap(menu(), R.id.buttonFontStyle);
        TabWidget tabs = fonts.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        tab(fonts, 0);
        assertEquals(3, find(fonts, RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void newPaletteIsSavedListedAgainAfterRestartAndDeleted() {
        openEditor();
        Dialog dialog = tap(colours(), R.id.btnColorPalette);
        // Tab 1 creates a palette: each touch on the picker adds the colour under it, so two
        // touches give a two-colour palette that OK saves and applies.
        tab(dialog, 1);
        ColorView picker = find(dialog, ColorView.class);
        touch(picker, 30, 30);
        touch(picker, 200, 100);
        redraws(() -> ok(dialog));
        ColorPalette applied = text().getColorPalette();
        assertEquals(2, applied.colors.size());

        // Opening a new editor shows that the palette was stored: 29 entries with the new one
        // first.
        openEditor();
        RecyclerView list = tap(colours(), R.id.btnColorPalette).findViewById(R.id.colorPaletteRecyclerView);
        assertEquals(29, list.getAdapter().getItemCount());
        assertEquals(applied, ColorPalette.getPalettes(editor).get(0));
        // The row's third child holds its delete control; clicking it drops the list to 28 and
        // empties the stored palettes, so the 28 that remain are not stored ones.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        ((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(28, list.getAdapter().getItemCount());
        assertTrue(Persistence.getColorPalettes(editor).isEmpty());
    }

    @Test
    public void sharedFontIsInstalledAppliedAndDeleted() throws Exception {
        // A single font shared as font/ttf is installed and listed in a dialog; closing that
        // dialog finishes the installer.
        InstallFontActivity install = install(new Intent(Intent.ACTION_SEND).setType("font/ttf")
                .putExtra(Intent.EXTRA_STREAM, shared("Mine.ttf", font())));
        Dialog installed = ShadowDialog.getLatestDialog();
        assertEquals("Mine.ttf;", rows(installed));
        installed.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(install.isFinishing());

        openEditor();
        Dialog fonts = tap(menu(), R.id.buttonFontStyle);
        // Tab 1 lists installed fonts and holds the help button, whose text must contain the
        // sharing step.
        tab(fonts, 1);
        TextView help = find(tap(fonts, R.id.btnHowToInstall), TextView.class);
        assertTrue(help.getText().toString().contains(app.getString(R.string.step3_share)));
        RecyclerView custom = find(fonts, RecyclerView.class);
        assertEquals(1, custom.getAdapter().getItemCount());
        redraws(() -> custom.getChildAt(0).findViewById(R.id.txtFontName).performClick());
        assertEquals("Mine.ttf", text().getFontSourceName());
        assertNotNull(text().getTypeface());

        fonts = tap(menu(), R.id.buttonFontStyle);
        // The reopened dialog's first shown list is expected to be the installed fonts; its erase
        // button asks for OK and then removes the font from the list and from storage.
        RecyclerView again = find(fonts, RecyclerView.class);
        ok(tap(again.getChildAt(0), R.id.imgErase));
        assertEquals(0, again.getAdapter().getItemCount());
        assertTrue(Persistence.listFonts(app).isEmpty());
    }

    @Test
    public void zipInstallsItsFontsButNoEntryOutsideItsFolder() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Each entry holds the same valid font bytes, so only its path decides: the entry
            // under fonts is installed, while the entry that climbs out with .. and the text file
            // are not.
            for (String name : new String[] {"fonts/Zipped.ttf", "../Evil.ttf", "readme.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(font());
                out.closeEntry();
            }
        }
        install(new Intent(Intent.ACTION_VIEW).setDataAndType(shared("pack.zip", zip.toByteArray()), "application/zip"));
        assertEquals("Zipped.ttf;", rows(ShadowDialog.getLatestDialog()));
        assertEquals(Collections.singletonList("Zipped.ttf"), Persistence.listFonts(app));
    }

    @Test
    public void severalFontsAtOnceAndOtherFilesRefused() throws Exception {
        // A file uri has no provider to give a display name: its path names the font.
        File plain = new File(app.getCacheDir(), "C.ttf");
        Files.write(plain.toPath(), font());
        // The files come in mixed order; the dialog is expected to list A, B and C in that order,
        // taking the upper-case .OTF and skipping notes.txt.
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(shared("A.ttf", font()), shared("notes.txt", font()),
                shared("B.OTF", font()), Uri.fromFile(plain)));
        install(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals("A.ttf;B.OTF;C.ttf;", rows(ShadowDialog.getLatestDialog()));

        // A share with no font in it ends in the install error dialog and adds nothing, so the
        // three fonts stay; closing the dialog finishes the installer.
        InstallFontActivity refused = install(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, shared("other.txt", font())));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_install_fonts),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(3, Persistence.listFonts(app).size());
        error.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(refused.isFinishing());
    }

    // --- the user's part: the editor with a new text layer, its menus and dialogs ---

    private void openEditor() {
        // Starts the editor in text mode, which the tests expect to give it a new text layer as
        // its selected layer.
        Intent intent = new Intent(app, EditionActivity.class)
                .putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.TEXT);
        editor = Host.editor(intent);
        canvas(); // the first frame: the canvas takes its centre from it
    }

    private Fragment bottomMenu() {
        // Runs pending work first so that a fragment swap caused by the last tap is in place
        // before the bottom container is read.
        ShadowLooper.idleMainLooper();
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);
    }

    private View menu() {
        return ((TextOptionsFragment) bottomMenu()).getView();
    }

    private TextLayerState text() {
        return ((TextSticker) editor.getTempLayer()).state;
    }

    private Dialog colours() {
        return tap(menu(), R.id.buttonTextColor);
    }

    private static Dialog tap(View root, int id) {
        // Returns the newest dialog whether or not the click opened one, so callers chain taps
        // only through steps that do open a new dialog.
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog tap(Dialog dialog, int id) {
        // Searches the dialog's own window, since its views are not in the activity's hierarchy.
        return tap(dialog.getWindow().getDecorView(), id);
    }

    /**
     * Works only for an AlertDialog; the cast throws for other dialogs.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tab(Dialog dialog, int index) {
        ((TabWidget) dialog.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void slide(int button, int value) {
        Dialog sheet = tap(menu(), button);
        // Dismissing the sheet afterwards keeps it from being taken as the newest dialog by the
        // next tap.
        redraws(() -> ((SeekBar) sheet.findViewById(R.id.seekbar)).setProgress(value));
        sheet.dismiss();
    }

    /** The colour under (x, y) of a colour dialog's swatches, then OK. */
    private static void pick(Dialog dialog, float x, float y) {
        touch(find(dialog, ColorView.class), x, y);
        ok(dialog);
    }

    private static void touch(ColorView swatches, float x, float y) {
        // Draws the swatches once into a throwaway bitmap so the view has been through a draw pass
        // before the up event that picks the colour.
        swatches.draw(new Canvas(Bitmap.createBitmap(swatches.getWidth(), swatches.getHeight(), Bitmap.Config.ARGB_8888)));
        Host.touch(swatches, MotionEvent.ACTION_UP, x, y);
    }

    private void tapCanvas(float x, float y) {
        // A down and an up at the same spot make a tap.
        Host.touch(editor.getPhotoView(), MotionEvent.ACTION_DOWN, x, y);
        Host.touch(editor.getPhotoView(), MotionEvent.ACTION_UP, x, y);
    }

    /** Runs a step and checks that the editor's canvas then draws something else. */
    private void redraws(Runnable step) {
        // The step must change the drawn pixels; sameAs compares size, config and every pixel.
        Bitmap before = canvas();
        step.run();
        ShadowLooper.idleMainLooper();
        assertFalse(canvas().sameAs(before));
    }

    private Bitmap canvas() {
        View view = editor.getPhotoView();
        // Needs a laid-out photo view, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first shown view of the type in the dialog (hidden tabs are skipped). */
    private static <T extends View> T find(Dialog dialog, Class<T> type) {
        // Starts at the content view, so only the views added to the dialog are searched.
        return Host.find(dialog.findViewById(android.R.id.content), type, null);
    }

    // --- the host's part: another app shares files ---

    private InstallFontActivity install(Intent intent) {
        // setClass replaces any component, so the intent reaches InstallFontActivity whatever its
        // action and type; the looper run lets the install finish and show its dialog.
        InstallFontActivity activity = Robolectric.buildActivity(InstallFontActivity.class,
                intent.setClass(app, InstallFontActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private byte[] font() throws Exception {
        // The bundled PT_Serif asset, used as the bytes of every shared file whether or not its
        // name marks it as a font.
        try (InputStream in = app.getAssets().open("fonts/PT_Serif.ttf")) {
            return in.readAllBytes();
        }
    }

    /** A file another app offers: a content uri whose display name is the file's name. */
    private Uri shared(String name, byte[] data) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/");
        // A media store file in Download/ whose display name is what the installer sees as the
        // file name.
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    private static String rows(Dialog installed) {
        ListView list = find(installed, ListView.class);
        String rows = "";
        // Each item is followed by a semicolon, so two fonts give "A.ttf;B.OTF;" and an empty list
        // gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows += list.getAdapter().getItem(i) + ";";
        return rows;
    }
}
