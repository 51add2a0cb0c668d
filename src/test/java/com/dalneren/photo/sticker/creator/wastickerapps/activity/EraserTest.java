package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.BLUE;
import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.RED;
import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.click;
import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.halves;
import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.layer;
import static com.dalneren.photo.sticker.creator.wastickerapps.activity.ImageLayerTest.openEditor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionZoomView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The manual and automatic eraser on the zoom view, on a 200 x 160 image: blue left half, red right half with a
 * dark red stripe at x 150..159 (squared distance 100^2 = 10000 from red).
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    static final int DARK_RED = Color.rgb(155, 0, 0);

    private EditionActivity editor;
    private Bitmap pixels;

    private void open(int eraserButton) throws IOException {
        Bitmap image = halves();
        for (int x = 150; x < 160; x++) for (int y = 0; y < 160; y++) image.setPixel(x, y, DARK_RED);
        editor = openEditor(image);
        click(editor.getWindow().getDecorView(), eraserButton);
        pixels = layer(editor).getBitmap();
    }

    /** Touches the zoom view over image pixel (x, y): the view shows the image fitted and centred, 6 dp in. */
    private void touch(int action, float x, float y) {
        CutEditionZoomView zoom = editor.findViewById(R.id.imgZoom);
        float scale = Math.min((zoom.getMeasuredWidth() - zoom.dpToPx(6)) / 200f, (zoom.getMeasuredHeight() - zoom.dpToPx(6)) / 160f);
        float left = zoom.getMeasuredWidth() / 2 - (int) (scale * 200) / 2;
        float top = zoom.getMeasuredHeight() / 2 - (int) (scale * 160) / 2;
        ImageLayerTest.touch(zoom, action, left + x * scale, top + y * scale);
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
        open(R.id.btnEraser);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgZoom).getVisibility());
        assertEquals(false, button(R.id.btnUndo).isEnabled());
        touch(MotionEvent.ACTION_DOWN, 20, 40);
        for (int x = 20; x <= 180; x += 2) touch(MotionEvent.ACTION_MOVE, x, 40);
        touch(MotionEvent.ACTION_UP, 180, 40);
        assertEquals(0, Color.alpha(pixels.getPixel(50, 40)));
        assertEquals(0, Color.alpha(pixels.getPixel(120, 40)));
        assertEquals(BLUE, pixels.getPixel(50, 50));
        assertEquals(RED, pixels.getPixel(120, 30));
        assertEquals(BLUE, pixels.getPixel(50, 120));

        assertEquals(true, button(R.id.btnUndo).isEnabled());
        click(editor.getWindow().getDecorView(), R.id.btnUndo);
        assertEquals(RED, pixels.getPixel(120, 40));
        assertEquals(true, button(R.id.btnRedo).isEnabled());
        click(editor.getWindow().getDecorView(), R.id.btnRedo);
        assertEquals(0, Color.alpha(pixels.getPixel(120, 40)));
        click(editor.getWindow().getDecorView(), R.id.btnRestore);
        assertEquals(RED, pixels.getPixel(120, 40));
        assertEquals(false, button(R.id.btnUndo).isEnabled());
    }

    @Test
    public void automaticEraserClearsTheTouchedColourUpToTheThreshold() throws IOException {
        open(R.id.btnEraserAutomatic);
        assertEquals(View.GONE, button(R.id.pnlEraserSize).getVisibility());
        tap(120, 80);
        assertEquals(0, Color.alpha(pixels.getPixel(120, 80)));
        assertEquals(0, Color.alpha(pixels.getPixel(101, 1)));
        assertEquals(0, Color.alpha(pixels.getPixel(149, 158)));
        assertEquals(DARK_RED, pixels.getPixel(150, 80));
        assertEquals(RED, pixels.getPixel(170, 80));
        assertEquals(BLUE, pixels.getPixel(99, 80));

        // at threshold 15 (7500) the fill stopped at the stripe; at 20 (10000) it runs from the stripe into the red
        ((SeekBar) button(R.id.seekProgressThreshold)).setProgress(19);
        assertEquals("20", ((TextView) button(R.id.txtThreshold)).getText().toString());
        tap(155, 80);
        assertEquals(0, Color.alpha(pixels.getPixel(155, 80)));
        assertEquals(0, Color.alpha(pixels.getPixel(198, 1)));
        assertEquals(BLUE, pixels.getPixel(99, 80));

        // back leaves the eraser; the canvas shows the layer (at (16, 64), scale 2.4) with its pixels erased
        click(editor.getWindow().getDecorView(), R.id.ivBackButton);
        assertEquals(View.GONE, editor.findViewById(R.id.imgZoom).getVisibility());
        assertEquals(false, editor.isFinishing());
        Bitmap canvas = ImageLayerTest.render(editor);
        assertEquals(0, Color.alpha(canvas.getPixel(16 + 120 * 12 / 5, 64 + 80 * 12 / 5)));
        assertEquals(BLUE, canvas.getPixel(16 + 90 * 12 / 5, 64 + 80 * 12 / 5));
    }

    @Test
    public void automaticTapOutsideTheImageErasesNothing() throws IOException {
        open(R.id.btnEraserAutomatic);
        int[] before = new int[200 * 160];
        pixels.getPixels(before, 0, 200, 0, 0, 200, 160);
        tap(100, -10);
        tap(-5, 80);
        int[] after = new int[200 * 160];
        pixels.getPixels(after, 0, 200, 0, 0, 200, 160);
        assertArrayEquals(before, after);
    }
}
