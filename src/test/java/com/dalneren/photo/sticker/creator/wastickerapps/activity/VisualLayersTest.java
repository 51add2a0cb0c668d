package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.EmojiCatalog;
import app.core.EmojiItem;
import app.drawing.DrawableSticker;
import app.drawing.EmojiSticker;
import app.drawing.ShapeLayer;
import app.editor.DrawingOptionsFragment;
import app.editor.ShapeOptionsFragment;

/** Shapes, emoji, free drawing, undo/redo and zoom in the editor, checked on the composed sticker's pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class VisualLayersTest {

    /** Per shape type (1-6) and its colour from the main screen: points of its 384 box inside, then outside. */
    private static final float[][][] SHAPES = {
            {{.12f, .12f, .88f, .88f}, {}},                                 // rectangle
            {{.5f, .5f, .5f, .1f}, {.1f, .1f, .9f, .9f}},                   // circle
            {{.5f, .1f, .5f, .5f}, {.5f, .9f, .1f, .9f}},                   // star
            {{.5f, .5f, .25f, .3f}, {.5f, .1f, .1f, .9f}},                  // heart
            {{.5f, .5f, .2f, .9f}, {.1f, .1f, .9f, .1f}},                   // triangle
            {{.2f, .5f, .8f, .5f}, {.2f, .2f, .2f, .8f}},                   // arrow
    };
    private static final int[] COLOURS = {Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED, Color.YELLOW, Color.GREEN};

    @Test
    public void eachShapeTypeIsDrawnAsItsShape() {
        for (int type = 1; type <= 6; type++) {
            EditionActivity editor = open(shapeIntent(type, COLOURS[type - 1]));
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof ShapeOptionsFragment);
            Bitmap sticker = render(editor);
            float[] in = SHAPES[type - 1][0], out = SHAPES[type - 1][1];
            for (int i = 0; i < in.length; i += 2) {
                assertEquals("type " + type + " in " + i, COLOURS[type - 1], pixel(sticker, 64 + in[i] * 384, 64 + in[i + 1] * 384));
            }
            for (int i = 0; i < out.length; i += 2) {
                assertEquals("type " + type + " out " + i, 0, pixel(sticker, 64 + out[i] * 384, 64 + out[i + 1] * 384));
            }
        }
    }

    /** The rectangle is let go, tapped again, then restyled through its options. */
    @Test
    public void shapeOptionsRestyleTheTappedShape() {
        EditionActivity editor = open(shapeIntent(ShapeLayer.RECTANGLE_TYPE, Color.CYAN));
        ShapeLayer shape = (ShapeLayer) editor.getPhotoView().getTempLayer();
        tap(editor.getPhotoView(), 500, 500);
        assertNull(editor.getPhotoView().getTempLayer());
        tap(editor.getPhotoView(), 56, 56); // its delete handle's place while it was selected
        assertNull(ShadowDialog.getLatestDialog());
        tap(editor.getPhotoView(), 256, 256);
        ShadowLooper.idleMainLooper();
        assertEquals(shape, editor.getPhotoView().getTempLayer());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof ShapeOptionsFragment);

        // A border colour chosen while the border has no width gives it a width of 5.
        editor.findViewById(R.id.buttonBorderColor).performClick();
        int border = pickColour(.5f, .5f);
        assertEquals(5f, shape.getState().getBorderWidth(), 0);
        assertEquals(border, pixel(render(editor), 256, 64));

        editor.findViewById(R.id.btnBackgroundAlpha).performClick();
        slide(0);
        assertEquals(0, pixel(render(editor), 256, 256));

        // A colour chosen for a fully transparent shape raises its opacity to 150.
        editor.findViewById(R.id.btnBackgroundColor).performClick();
        int colour = pickColour(.2f, .3f);
        assertEquals(150, shape.getState().getBackgroundAlpha());
        assertNear(colour & 0xFFFFFF | 150 << 24, pixel(render(editor), 256, 256));
    }

    @Test
    public void borderWidthTurnsTheDefaultYellowBorderOrange() {
        EditionActivity editor = open(shapeIntent(ShapeLayer.RECTANGLE_TYPE, Color.CYAN));
        editor.findViewById(R.id.buttonBorderWidth).performClick();
        slide(20);
        assertEquals(20f, ((ShapeLayer) editor.getPhotoView().getTempLayer()).getState().getBorderWidth(), 0);
        assertEquals(-30934, pixel(render(editor), 256, 64 + 8));
    }

    @Test
    public void moreSheetRotatesDuplicatesAndDeletes() {
        EditionActivity editor = open(shapeIntent(ShapeLayer.RECTANGLE_TYPE, Color.CYAN));
        PhotoView canvas = editor.getPhotoView();

        more(editor, R.id.btnRotate);
        slide(45);
        Bitmap sticker = render(editor);
        assertEquals(0, pixel(sticker, 100, 100));
        assertEquals(Color.CYAN, pixel(sticker, 256, 40));

        more(editor, R.id.btnDuplicate);
        List<DrawableSticker> layers = canvas.getAllLayers();
        assertEquals(2, layers.size());
        assertEquals(Color.CYAN, ((ShapeLayer) layers.get(1)).getState().getColor());

        more(editor, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, canvas.getAllLayers().size());
        assertEquals(editor.getString(R.string.create), editor.getTitle().toString());
    }

    /** A circle added over a rectangle, moved through the order sheet: nothing moves past either end. */
    @Test
    public void layerOrderStopsAtTheEndsOfTheList() {
        EditionActivity editor = open(shapeIntent(ShapeLayer.RECTANGLE_TYPE, Color.CYAN));
        tap(editor.getPhotoView(), 500, 500); // on the empty canvas: the rectangle is let go
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.txtAddVisual).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardCircle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLUE, pixel(render(editor), 256, 256));

        order(editor, R.id.btnForward);
        assertEquals(Color.BLUE, pixel(render(editor), 256, 256));
        order(editor, R.id.btnBackward);
        assertEquals(Color.CYAN, pixel(render(editor), 256, 256));
        order(editor, R.id.btnBackward);
        assertEquals(Color.CYAN, pixel(render(editor), 256, 256));
        assertEquals(2, editor.getPhotoView().getAllLayers().size());
        order(editor, R.id.btnToFront);
        assertEquals(Color.BLUE, pixel(render(editor), 256, 256));
        order(editor, R.id.btnToBack);
        assertEquals(Color.CYAN, pixel(render(editor), 256, 256));
    }

    @Test
    public void emojiFromTheVisualsSheetIsAddedAsALayer() {
        EditionActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), EditionActivity.class));
        Host.await(() -> !EmojiCatalog.getGroups().isEmpty());
        List<List<EmojiItem>> groups = EmojiCatalog.getGroups();
        assertEquals(0, ink(render(editor)));

        editor.findViewById(R.id.txtAddVisual).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnEmojis).performClick();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sheet.findViewById(R.id.tabLayoutEmojis)).getChildAt(0);
        assertEquals(groups.size(), tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        ViewGroup grid = (ViewGroup) ((FrameLayout) sheet.findViewById(R.id.emojisView)).getChildAt(0);
        assertEquals(groups.get(1).size(), grid.getChildCount());
        grid.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        EmojiSticker emoji = (EmojiSticker) editor.getPhotoView().getTempLayer();
        assertEquals(groups.get(1).get(2).emoji, emoji.getState().label);
        assertEquals(editor.getString(R.string.emoji_selected), editor.getTitle().toString());
        tap(editor.getPhotoView(), 500, 500); // let go, so only the emoji's own pixels are painted
        Bitmap sticker = render(editor);
        assertTrue(ink(sticker) > 1000);
        int coloured = 0; // drawn in the emoji's colours, not as white or grey replacement boxes
        for (int y = 8; y < 504; y++) {
            for (int x = 8; x < 504; x++) {
                int c = pixel(sticker, x, y);
                if (Color.alpha(c) > 128 && Math.abs(Color.red(c) - Color.blue(c)) > 64) coloured++;
            }
        }
        assertTrue(coloured > 500);

        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(editor.getPhotoView(), emoji.getState().getX() - 8, emoji.getState().getY() - 8); // its delete handle's place
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Neon, then brush with the chosen colour and thickness, both strokes drawn by touch; the eraser cuts them. */
    @Test
    public void strokesAreDrawnByTouchAndErased() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.DRAW);
        EditionActivity editor = open(intent);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof DrawingOptionsFragment);
        PhotoView canvas = editor.getPhotoView();

        editor.findViewById(R.id.btnDrawColor).performClick();
        int colour = pickColour(.5f, .5f);
        swipe(canvas, 100, 180, 412, 180);
        Bitmap sticker = render(editor);
        assertEquals(Color.WHITE, pixel(sticker, 300, 180)); // neon: a white core in a glow of the colour
        assertNear(colour, pixel(sticker, 300, 186) | 0xFF000000);

        editor.findViewById(R.id.btnBrush).performClick();
        editor.findViewById(R.id.btnThickness2).performClick();
        slide(12);
        swipe(canvas, 100, 330, 412, 330);
        sticker = render(editor);
        assertEquals(colour, pixel(sticker, 300, 330));
        assertEquals(colour, pixel(sticker, 300, 334));

        editor.findViewById(R.id.btnEraser).performClick();
        swipe(canvas, 300, 100, 300, 400);
        sticker = render(editor);
        assertTrue(Color.alpha(pixel(sticker, 300, 180)) < 8); // only the faint edge of the glow is left
        assertEquals(0, pixel(sticker, 300, 330));
        assertEquals(Color.WHITE, pixel(sticker, 150, 180));
        assertEquals(colour, pixel(sticker, 150, 330));

        // One fast eraser move upward, farther than the eraser is wide, cuts the brush stroke under it.
        Host.touch(canvas, MotionEvent.ACTION_DOWN, screenX(canvas, 150), screenY(canvas, 400));
        Host.touch(canvas, MotionEvent.ACTION_MOVE, screenX(canvas, 150), screenY(canvas, 400));
        Host.touch(canvas, MotionEvent.ACTION_MOVE, screenX(canvas, 150), screenY(canvas, 260));
        Host.touch(canvas, MotionEvent.ACTION_UP, screenX(canvas, 150), screenY(canvas, 260));
        assertEquals(0, pixel(render(editor), 150, 330));

        // A brush stroke still held down when the eraser is chosen is kept.
        editor.findViewById(R.id.btnBrush).performClick();
        Host.touch(canvas, MotionEvent.ACTION_DOWN, screenX(canvas, 100), screenY(canvas, 450));
        for (int x = 100; x <= 412; x += 8) Host.touch(canvas, MotionEvent.ACTION_MOVE, screenX(canvas, x), screenY(canvas, 450));
        editor.findViewById(R.id.btnEraser).performClick();
        Host.touch(canvas, MotionEvent.ACTION_UP, screenX(canvas, 412), screenY(canvas, 450));
        assertEquals(colour, pixel(render(editor), 300, 450));
    }

    /** Undo and redo of an added shape, each pressed once more than there is to do. */
    @Test
    public void undoAndRedoAnAddedLayer() {
        EditionActivity editor = open(shapeIntent(ShapeLayer.ELLIPSE_TYPE, Color.BLUE));
        View undo = editor.findViewById(R.id.ivUndoButton), redo = editor.findViewById(R.id.ivRedoButton);

        undo.performClick();
        assertEquals(0, pixel(render(editor), 256, 256));
        assertEquals(0.3f, undo.getAlpha(), 0);
        assertEquals(1f, redo.getAlpha(), 0);
        undo.performClick();
        assertEquals(0, editor.getPhotoView().getAllLayers().size());
        assertEquals(1f, redo.getAlpha(), 0);

        redo.performClick();
        assertEquals(Color.BLUE, pixel(render(editor), 256, 256));
        assertEquals(1f, undo.getAlpha(), 0);
        assertEquals(0.3f, redo.getAlpha(), 0);
        redo.performClick();
        assertEquals(1, editor.getPhotoView().getAllLayers().size());
    }

    @Test
    public void zoomScalesTheCanvas() {
        Host.registerMediaStore();
        EditionActivity editor = Host.editor(shapeIntent(ShapeLayer.RECTANGLE_TYPE, Color.CYAN));
        View bar = editor.findViewById(R.id.zoomSeekbarView);
        Bitmap first = render(editor); // the first frame already centres the sticker area in the view
        assertEquals(Color.CYAN, pixel(first, 70, 70));
        assertEquals(Color.CYAN, pixel(first, 440, 440));
        assertEquals(0, pixel(first, 256 + 220, 256));

        editor.findViewById(R.id.ivZoomButton).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekZoom)).setProgress(150);
        assertEquals("200%", ((TextView) editor.findViewById(R.id.zoomText)).getText().toString());
        // At 200% the screen point 220 px right of the centre shows the canvas 110 px right of it.
        Bitmap screen = render(editor);
        assertEquals(Color.CYAN, screen.getPixel(screen.getWidth() / 2 + 220, screen.getHeight() / 2));
        editor.findViewById(R.id.ivZoomButton).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    // ---- the user's part

    /** The intent the main screen's shape cards send. */
    private static Intent shapeIntent(int type, int colour) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.VISUAL);
        intent.putExtra(EditionActivity.VISUAL_TYPE_KEY, EditionActivity.VisualKind.SHAPE);
        ShapeLayer shape = new ShapeLayer(type, null);
        shape.getStyle().setColor(colour);
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        return intent;
    }

    private static EditionActivity open(Intent intent) {
        Host.registerMediaStore();
        EditionActivity editor = Host.editor(intent);
        render(editor); // the first frame, which centres the canvas
        return editor;
    }

    private static void more(EditionActivity editor, int action) {
        editor.findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void order(EditionActivity editor, int action) {
        more(editor, R.id.btnSequence);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** Moves the slider of the sheet just opened. */
    private static void slide(int progress) {
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(progress);
    }

    /** Lifts the finger at a point of the colour grid of the picker just opened, then presses OK. */
    private static int pickColour(float x, float y) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorView grid = Host.find(dialog.getWindow().getDecorView(), ColorView.class, null);
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        Host.touch(grid, MotionEvent.ACTION_UP, grid.getWidth() * x, grid.getHeight() * y);
        int colour = grid.getColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return colour;
    }

    private static void tap(PhotoView canvas, float x, float y) {
        Host.touch(canvas, MotionEvent.ACTION_DOWN, screenX(canvas, x), screenY(canvas, y));
        Host.touch(canvas, MotionEvent.ACTION_UP, screenX(canvas, x), screenY(canvas, y));
    }

    /** A finger drawn from one canvas point to another in 8 px steps. */
    private static void swipe(PhotoView canvas, float x0, float y0, float x1, float y1) {
        Host.touch(canvas, MotionEvent.ACTION_DOWN, screenX(canvas, x0), screenY(canvas, y0));
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / 8);
        for (int i = 0; i <= steps; i++) {
            Host.touch(canvas, MotionEvent.ACTION_MOVE, screenX(canvas, x0 + (x1 - x0) * i / steps), screenY(canvas, y0 + (y1 - y0) * i / steps));
        }
        Host.touch(canvas, MotionEvent.ACTION_UP, screenX(canvas, x1), screenY(canvas, y1));
    }

    // ---- what the user sees

    /** The sticker as the canvas composes it, its layers over a clear ground (the white backdrop is only on screen). */
    private static Bitmap render(EditionActivity editor) {
        PhotoView canvas = editor.getPhotoView();
        canvas.setBackgroundBitmap(null);
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at a point of the 512 x 512 sticker area, at 100% zoom, which puts the area's centre at the view's. */
    private static int pixel(Bitmap screen, float x, float y) {
        return screen.getPixel(screen.getWidth() / 2 + (int) x - 256, screen.getHeight() / 2 + (int) y - 256);
    }

    private static float screenX(PhotoView canvas, float x) {
        return canvas.getWidth() / 2 + x - 256;
    }

    private static float screenY(PhotoView canvas, float y) {
        return canvas.getHeight() / 2 + y - 256;
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 255, actual >>> shift & 255, 2);
        }
    }

    /** Painted pixels inside the sticker area's dashed frame. */
    private static int ink(Bitmap screen) {
        int count = 0;
        for (int y = 8; y < 504; y++) {
            for (int x = 8; x < 504; x++) {
                if (pixel(screen, x, y) != 0) count++;
            }
        }
        return count;
    }
}
