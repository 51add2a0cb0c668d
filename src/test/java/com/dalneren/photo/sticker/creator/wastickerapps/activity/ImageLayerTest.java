/*
 * Robolectric tests for the tools of a selected image layer: flip, resize, rotate, duplicate,
 * order, delete, the crop shapes of the cut screen, and the manual and automatic eraser. Each test
 * opens the editor on the halves() bitmap through a cache file, presses toolbar or sheet buttons,
 * and checks the layer's state, its bitmap, or a 512 x 512 render of all layers. Canvas pixels are
 * chosen through the layer's placement at (16, 64), scale 2.4. The eraser tests share the editor
 * and pixels fields that openEraser sets.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionZoomView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.DrawCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.drawing.DrawableSticker;
import app.drawing.Layer;
import app.models.CropResult;

/**
 * The image layer's options menu (LayerOptionsFragment), its crop screen and its manual and automatic eraser, on a
 * 200 x 160 image: blue left half, red right half.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLayerTest {

    private static final int BLUE = Color.BLUE;
    private static final int RED = Color.RED;

    private static Bitmap halves() {
        // Columns 0 to 99 are blue and 100 to 199 red, over all 160 rows.
        Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 160; y++) b.setPixel(x, y, BLUE);
        return b;
    }

    /** Opens the editor on the image as the gallery job does; the layer lands at (16, 64), scale 2.4. */
    private static EditionActivity openEditor(Bitmap image) throws IOException {
        Host.registerMediaStore();
        // The same file name is reused, so each call overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 480 / 200 = 2.4, so the layer is drawn 480 x 384; x = (512 - 480) / 2 = 16 and y = (512
        // - 384) / 2 = 64.
        return Host.editor(new Intent(RuntimeEnvironment.getApplication(), EditionActivity.class)
                .putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.GALLERY)
                .setData(Uri.fromFile(file)));
    }

    /** The sticker area as PhotoView draws it: every layer, back to front. */
    private static Bitmap render(EditionActivity editor) {
        Bitmap out = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (DrawableSticker layer : editor.getPhotoView().getAllLayers()) {
            layer.draw(editor, new Canvas(out), true);
        }
        return out;
    }

    private static Layer layer(EditionActivity editor) {
        // The editor's selected layer; it becomes null when nothing is selected.
        return (Layer) editor.getTempLayer();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs whatever the click posted, so assertions see its effect.
        ShadowLooper.idleMainLooper();
    }

    private static View sheet() {
        // The latest dialog is the sheet that the previous click opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void flipMirrorsTheLayer() throws IOException {
        EditionActivity editor = openEditor(halves());
        // Canvas (100, 256) maps to image ((100 - 16) / 2.4, (256 - 64) / 2.4) = (35, 80), in the
        // blue half.
        assertEquals(BLUE, render(editor).getPixel(100, 256));
        click(editor.getWindow().getDecorView(), R.id.btnFlip);
        // Mirrored, image x 35 shows column 199 - 35 = 164, which is red; canvas x 400 maps to
        // image x 160, mirrored to 39, which is blue.
        assertEquals(RED, render(editor).getPixel(100, 256));
        assertEquals(BLUE, render(editor).getPixel(400, 256));
    }

    @Test
    public void resizeSheetEnlargesTheLayerPastItsPixelSize() throws IOException {
        EditionActivity editor = openEditor(halves());
        click(editor.getWindow().getDecorView(), R.id.btnResize);
        SeekBar bar = sheet().findViewById(R.id.seekbar);
        // Progress is the scale in percent: 2.4 reads as 240.
        assertEquals(240, bar.getProgress());
        bar.setProgress(300);
        assertEquals(3f, layer(editor).getState().getScaleX(), 0.001f);
        assertEquals(3f, layer(editor).getState().getScaleY(), 0.001f);
        // At scale 3 the layer reaches y = 64 + 480 = 544; canvas (100, 470) maps to image ((100 -
        // 16) / 3, (470 - 64) / 3) = (28, 135), which is blue. At 2.4 the layer ended at y = 448.
        assertEquals(BLUE, render(editor).getPixel(100, 470));
        bar.setProgress(0); // the lowest step keeps the layer at 10%, still drawn at (16, 64)
        layer(editor).getState().setSelected(false);
        // At 10% the layer is 20 x 16, so canvas (20, 70) maps to image (40, 60), which is blue.
        assertEquals(BLUE, render(editor).getPixel(20, 70));
        bar.setProgress(300);
        layer(editor).getState().setScaleY(1f); // a side handle made it three times wider than high
        bar.setProgress(30); // both axes shrink by one ratio, so neither turns over
        // Progress 30 is 0.3 of the larger scale 3, a ratio of 0.1: scaleX 3 becomes 0.3 and
        // scaleY 1 becomes 0.1.
        assertEquals(0.3f, layer(editor).getState().getScaleX(), 0.001f);
        assertEquals(0.1f, layer(editor).getState().getScaleY(), 0.001f);
    }

    @Test
    public void rotateSheetTurnsTheLayer() throws IOException {
        EditionActivity editor = openEditor(halves());
        // Before turning, y = 40 lies above the layer's top at 64, so the pixel is empty.
        assertEquals(0, render(editor).getPixel(256, 40));
        click(editor.getWindow().getDecorView(), R.id.btnMore);
        click(sheet(), R.id.btnRotate);
        ((SeekBar) sheet().findViewById(R.id.seekbar)).setProgress(90);
        assertEquals(90, layer(editor).getState().getRotation());
        // turned a quarter clockwise about its centre, the blue left half is now on top
        assertEquals(BLUE, render(editor).getPixel(256, 40));
        assertEquals(RED, render(editor).getPixel(256, 470));
    }

    @Test
    public void duplicateAddsACopyThatKeepsItsPixelsWhenTheOtherIsErased() throws IOException {
        EditionActivity editor = openEditor(halves());
        Layer original = layer(editor);
        click(editor.getWindow().getDecorView(), R.id.btnMore);
        click(sheet(), R.id.btnDuplicate);
        Layer copy = layer(editor);
        assertNotSame(original, copy);
        assertEquals(2, editor.getPhotoView().getAllLayers().size());
        // Image (150, 80) lies in the red half, and the copy becomes the selected layer.
        assertEquals(RED, copy.getBitmap().getPixel(150, 80));
        // the eraser swaps the selected layer's bitmap for a copy and recycles the old one
        click(editor.getWindow().getDecorView(), R.id.btnEraser);
        // The original still holds its own pixels after the eraser swaps out the copy's bitmap, so
        // the two never shared a bitmap.
        assertEquals(false, original.getBitmap().isRecycled());
        assertEquals(RED, original.getBitmap().getPixel(150, 80));
    }

    @Test
    public void orderSheetSendsTheLayerBehindTheOthers() throws IOException {
        EditionActivity editor = openEditor(halves());
        click(editor.getWindow().getDecorView(), R.id.btnMore);
        click(sheet(), R.id.btnDuplicate);
        // Flips the selected copy, which is drawn on top, so canvas (100, 256) turns red.
        click(editor.getWindow().getDecorView(), R.id.btnFlip);
        assertEquals(RED, render(editor).getPixel(100, 256));
        click(editor.getWindow().getDecorView(), R.id.btnMore);
        click(sheet(), R.id.btnSequence);
        // The copy goes to index 0, drawn first, so the unflipped original covers it and the pixel
        // turns blue again.
        click(sheet(), R.id.btnToBack);
        List<DrawableSticker> layers = editor.getPhotoView().getAllLayers();
        assertSame(layer(editor), layers.get(0));
        assertEquals(BLUE, render(editor).getPixel(100, 256));
    }

    @Test
    public void deleteRemovesTheLayerAfterConfirming() throws IOException {
        EditionActivity editor = openEditor(halves());
        click(editor.getWindow().getDecorView(), R.id.btnMore);
        click(sheet(), R.id.btnDelete);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, editor.getPhotoView().getAllLayers().size());
        // With no layers left, the render stays fully transparent.
        assertEquals(0, render(editor).getPixel(256, 256));
    }

    /** Crop: the editor writes the layer to the cut file and opens the cut screen, whose result replaces the layer. */
    private static Layer crop(EditionActivity editor, Consumer<CutActivity> cutting) {
        Layer before = layer(editor);
        click(editor.getWindow().getDecorView(), R.id.btnCrop);
        ShadowActivity shadow = shadowOf(editor);
        // The crop screen is started only after the layer has been written out, so the test waits
        // for the request.
        Host.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        ActivityController<CutActivity> screen = Robolectric.buildActivity(CutActivity.class, request.intent).setup();
        CutActivity cut = screen.get();
        ShadowLooper.idleMainLooper();
        cutting.accept(cut);
        click(cut.getWindow().getDecorView(), R.id.saveButton);
        assertEquals(true, cut.isFinishing());
        // The cut screen is torn down before its result reaches the editor.
        screen.pause().stop().destroy();
        shadow.receiveResult(request.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // Waits for a new layer object; the one before the crop is replaced, not edited in place.
        Host.await(() -> layer(editor) != null && layer(editor) != before);
        // A crop replaces the layer rather than adding another one.
        assertEquals(1, editor.getPhotoView().getAllLayers().size());
        return layer(editor);
    }

    @Test
    public void rectangleCropKeepsTheMiddleOfTheImage() throws IOException {
        EditionActivity editor = openEditor(halves());
        Bitmap cut = crop(editor, c -> click(c.getWindow().getDecorView(), R.id.btnRectangular)).getBitmap();
        assertEquals(100, cut.getWidth());
        assertEquals(80, cut.getHeight());
        // The box is centred, covering image x 50 to 149 and y 40 to 119: cut (0, 0) is image (50,
        // 40), blue; cut (49, 79) is image (99, 119), blue; cut (50, 40) is image (100, 80), red.
        assertEquals(BLUE, cut.getPixel(0, 0));
        assertEquals(BLUE, cut.getPixel(49, 79));
        assertEquals(RED, cut.getPixel(50, 40));
        assertEquals(RED, cut.getPixel(99, 0));
    }

    @Test
    public void circleCropClearsOutsideTheOval() throws IOException {
        EditionActivity editor = openEditor(halves());
        Bitmap cut = crop(editor, c -> click(c.getWindow().getDecorView(), R.id.btnCircle)).getBitmap();
        assertEquals(100, cut.getWidth());
        assertEquals(80, cut.getHeight());
        // Corners of the 100 x 80 box lie outside the inscribed oval and are cleared.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(97, 77)));
        // Cut (10, 40) is image (60, 80), blue; cut (60, 40) is image (110, 80), red.
        assertEquals(BLUE, cut.getPixel(10, 40));
        assertEquals(RED, cut.getPixel(60, 40));
    }

    /** A rectangle turned a quarter clockwise by its turn handle, then stretched 20 px by its right side's handle, now below. */
    @Test
    public void turnedRectangleCropStretchesAlongItsOwnSide() throws IOException {
        EditionActivity editor = openEditor(halves());
        Bitmap cut = crop(editor, c -> {
            click(c.getWindow().getDecorView(), R.id.btnRectangular);
            CutEditionView view = c.findViewById(R.id.img);
            // Reads the current box; its top right corner is the turn handle.
            CropResult shape = view.createCutShape(null, 0, 0);
            Host.touch(view, MotionEvent.ACTION_DOWN, shape.right, shape.top);
            // The handle is held down until the shape reports a turn of at least 90 degrees.
            Host.await(() -> view.createCutShape(null, 0, 0).rotation >= 90);
            Host.touch(view, MotionEvent.ACTION_UP, shape.right, shape.top);
            int x = (shape.left + shape.right) / 2;
            // After a quarter turn about its centre, the old right side's midpoint sits below the
            // centre by half the old width.
            int y = (shape.top + shape.bottom) / 2 + (shape.right - shape.left) / 2;
            Host.touch(view, MotionEvent.ACTION_DOWN, x, y);
            Host.touch(view, MotionEvent.ACTION_MOVE, x, y + 20);
            Host.touch(view, MotionEvent.ACTION_UP, x, y + 20);
        }).getBitmap();
        // The turn swaps the 100 x 80 box to 80 wide; the drag lengthens the now vertical side
        // from 100 toward 120, within 8 px.
        assertEquals(80, cut.getWidth(), 8);
        assertEquals(120, cut.getHeight(), 8);
    }

    /** Free crop of the triangle (40,40) (160,40) (40,120), with undo and redo on the cut screen before saving. */
    @Test
    public void freeCropCutsTheDrawnOutlineAndUndoRedoWork() throws IOException {
        EditionActivity editor = openEditor(halves());
        Bitmap cut = crop(editor, c -> {
            click(c.getWindow().getDecorView(), R.id.btnFreeCrop);
            DrawCropView view = c.findViewById(R.id.cropView);
            float[] p = {40, 40, 160, 40, 40, 120};
            // Turns image coordinates into view coordinates, so the outline is drawn over the
            // intended image pixels.
            view.getImageMatrix().mapPoints(p);
            Host.touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
            Host.touch(view, MotionEvent.ACTION_MOVE, p[2], p[3]);
            Host.touch(view, MotionEvent.ACTION_MOVE, p[4], p[5]);
            Host.touch(view, MotionEvent.ACTION_UP, p[4], p[5]);
            ShadowLooper.idleMainLooper();
            // Image (150, 110) lies outside the triangle: on row 110 the slanted edge is at x =
            // 160 - 1.5 x (110 - 40) = 55, so the preview clears it.
            assertEquals(0, Color.alpha(shown(view).getPixel(150, 110)));
            click(c.getWindow().getDecorView(), R.id.ivUndoButton);
            assertEquals(RED, shown(view).getPixel(150, 110));
            click(c.getWindow().getDecorView(), R.id.ivRedoButton);
            assertEquals(0, Color.alpha(shown(view).getPixel(150, 110)));
        }).getBitmap();
        // The cut is the triangle's bounding box: 160 - 40 = 120 wide and 120 - 40 = 80 high.
        assertEquals(120, cut.getWidth(), 1);
        assertEquals(80, cut.getHeight(), 1);
        assertEquals(BLUE, cut.getPixel(10, 10));
        // Cut (10, 10) is image (50, 50), blue; cut (70, 10) is image (110, 50), inside the
        // triangle and red; cut (110, 70) is image (150, 110), outside it and cleared.
        assertEquals(RED, cut.getPixel(70, 10));
        assertEquals(0, Color.alpha(cut.getPixel(110, 70)));
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view's drawable is a BitmapDrawable; the cast fails otherwise.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // --- the eraser

    private EditionActivity editor;
    /**
     * Read after the eraser opens, because opening it gives the layer a new bitmap and the checks
     * must look at the one being erased.
     */
    private Bitmap pixels;

    private void openEraser(int eraserButton) throws IOException {
        editor = openEditor(halves());
        click(editor.getWindow().getDecorView(), eraserButton);
        pixels = layer(editor).getBitmap();
    }

    /** Touches the zoom view over image pixel (x, y): the view shows the image fitted and centred, 6 dp in. */
    private void touch(int action, float x, float y) {
        CutEditionZoomView zoom = editor.findViewById(R.id.imgZoom);
        // Fits 200 x 160 into the view less 6 dp and keeps the smaller of the two ratios, so the
        // whole image shows.
        float scale = Math.min((zoom.getMeasuredWidth() - zoom.dpToPx(6)) / 200f, (zoom.getMeasuredHeight() - zoom.dpToPx(6)) / 160f);
        // The truncation to int and the halving follow the view's centring, so a touch lands on
        // the intended pixel.
        float left = zoom.getMeasuredWidth() / 2 - (int) (scale * 200) / 2;
        float top = zoom.getMeasuredHeight() / 2 - (int) (scale * 160) / 2;
        Host.touch(zoom, action, left + x * scale, top + y * scale);
        // Running 200 ms of looper time lets posted and delayed erase work finish before the next
        // event.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private View button(int id) {
        return editor.findViewById(id);
    }

    @Test
    public void manualEraserClearsAlongTheFingerOnlyWithUndoRedoRestore() throws IOException {
        openEraser(R.id.btnEraser);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgZoom).getVisibility());
        assertEquals(false, button(R.id.btnUndo).isEnabled());
        touch(MotionEvent.ACTION_DOWN, 20, 40);
        // Moves in 2-pixel steps along row 40, from column 20 to 180, across both halves.
        for (int x = 20; x <= 180; x += 2) touch(MotionEvent.ACTION_MOVE, x, 40);
        touch(MotionEvent.ACTION_UP, 180, 40);
        assertEquals(0, Color.alpha(pixels.getPixel(50, 40)));
        assertEquals(0, Color.alpha(pixels.getPixel(120, 40)));
        // Pixels 10 rows off the stroke are kept, so the brush is narrower than 10 image pixels.
        assertEquals(BLUE, pixels.getPixel(50, 50));
        assertEquals(RED, pixels.getPixel(120, 30));
        assertEquals(BLUE, pixels.getPixel(50, 120));

        assertEquals(true, button(R.id.btnUndo).isEnabled());
        click(editor.getWindow().getDecorView(), R.id.btnUndo);
        assertEquals(RED, pixels.getPixel(120, 40));
        assertEquals(true, button(R.id.btnRedo).isEnabled());
        click(editor.getWindow().getDecorView(), R.id.btnRedo);
        assertEquals(0, Color.alpha(pixels.getPixel(120, 40)));
        // Restore brings back the image as it was when the eraser opened and clears the undo
        // history.
        click(editor.getWindow().getDecorView(), R.id.btnRestore);
        assertEquals(RED, pixels.getPixel(120, 40));
        assertEquals(false, button(R.id.btnUndo).isEnabled());
    }

    @Test
    public void automaticEraserClearsTheTouchedColourUpToTheThreshold() throws IOException {
        openEraser(R.id.btnEraserAutomatic);
        // The automatic eraser has no brush, so the size panel is hidden.
        assertEquals(View.GONE, button(R.id.pnlEraserSize).getVisibility());
        SeekBar threshold = (SeekBar) button(R.id.seekProgressThreshold);
        threshold.setProgress(14); // the starting threshold, 15: the bar keeps the last one chosen in the process
        tap(120, 80);
        assertEquals(0, Color.alpha(pixels.getPixel(120, 80)));
        // The fill reaches the far corners of the red half.
        assertEquals(0, Color.alpha(pixels.getPixel(101, 1)));
        assertEquals(0, Color.alpha(pixels.getPixel(149, 158)));
        // Blue is too far from the tapped red to fall within the threshold, so it is kept.
        assertEquals(BLUE, pixels.getPixel(99, 80));

        // back leaves the eraser; the canvas shows the layer (at (16, 64), scale 2.4) with its pixels erased
        click(editor.getWindow().getDecorView(), R.id.ivBackButton);
        assertEquals(View.GONE, editor.findViewById(R.id.imgZoom).getVisibility());
        // Back closes only the eraser, not the editor.
        assertEquals(false, editor.isFinishing());
        Bitmap canvas = render(editor);
        // 120 x 12 / 5 = 288 and 80 x 12 / 5 = 192 give canvas (304, 256); integer math on 12 / 5
        // keeps the 2.4 scale exact. Image column 90 maps to x = 16 + 216 = 232.
        assertEquals(0, Color.alpha(canvas.getPixel(16 + 120 * 12 / 5, 64 + 80 * 12 / 5)));
        assertEquals(BLUE, canvas.getPixel(16 + 90 * 12 / 5, 64 + 80 * 12 / 5));
    }
}
