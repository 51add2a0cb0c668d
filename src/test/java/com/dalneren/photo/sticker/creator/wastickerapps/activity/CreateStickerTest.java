/*
 * Robolectric tests that drive every way of starting a sticker (gallery, camera, text row, shapes
 * and emoji sheet, draw row, images shared or viewed from other apps, and the editor's own add
 * menu) and check the layer the editor ends up holding. Each test opens the main screen or an
 * editor through Host and taps a row. Screens started for a result are answered by hand with
 * receiveResult, because nothing else plays the picker, camera or permission dialog. The editor is
 * then built from the intent the activity started, and its selected layer is read through
 * getTempLayer.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.core.EmojiCatalog;
import app.drawing.EmojiSticker;
import app.drawing.Layer;
import app.drawing.ShapeLayer;
import app.drawing.TextSticker;
import app.editor.DrawingOptionsFragment;

/** Each way of starting a sticker reaches the editor with its first layer. */
@RunWith(RobolectricTestRunner.class)
public class CreateStickerTest {

    /**
     * Keys under which a permission request's result intent carries the names asked for and their
     * grant codes; the tests fill them by hand to play the dialog's answer.
     */
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Shared by the tests to grant permissions, register resolvable activities and open content
     * streams.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, ahead of any image being put into the media store.
        Host.registerMediaStore();
        // The emoji catalog is static: each test starts from the state of a fresh process, before any editor ran.
        ReflectionHelpers.setStaticField(EmojiCatalog.class, "groups", Collections.emptyList());
    }

    /** A photo in the media store, as the picker or another app hands it over: 1000 x 500, red. */
    private static Uri photo() throws Exception {
        // The 2:1 size drives the expected scale and offsets in
        // galleryPhotoBecomesScaledImageLayer.
        Bitmap bmp = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        return Host.putImage("Pictures/", "photo.png", bmp);
    }

    /**
     * Builds the editor from the last intent the given activity started, so it must be called
     * after the step that opens the editor.
     */
    private static EditionActivity editor(Activity from) {
        return Host.editor(shadowOf(from).getNextStartedActivity());
    }

    /** A tap on an empty corner of the canvas ends the selection and brings the add menu back. */
    private static void tapEmpty(EditionActivity editor) {
        // (2, 2) lies outside every layer these tests place, because each one is centred well
        // inside the 512 square; idling then runs the work the tap posted.
        Host.touch(editor.getPhotoView(), MotionEvent.ACTION_DOWN, 2, 2);
        ShadowLooper.idleMainLooper();
    }

    /** The camera app: writes a photo to the uri it was handed and reports success. */
    private static void takePhoto(Activity activity, Intent capture, int width, int height) throws Exception {
        // Fails early if the screen asked for something other than a capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // The photo is written to the EXTRA_OUTPUT uri, and the result below carries no data, so
        // the activity has to read the image back from the uri it handed out.
        try (OutputStream os = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void galleryPhotoBecomesScaledImageLayer() throws Exception {
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_open_gallery);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The system photo picker is preferred when it resolves; the next test covers the
        // fallback.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        Layer image = (Layer) editor(main).getPhotoView().getTempLayer();
        assertEquals(1000, image.getBitmap().getWidth());
        assertEquals(Color.RED, image.getBitmap().getPixel(10, 10));
        // The longer side is drawn 480 wide, centred in the 512 square.
        assertEquals(0.48f, image.getState().getScaleX(), 1e-4);
        // 1000 x 0.48 = 480, so x = (512 - 480) / 2 = 16; 500 x 0.48 = 240, so y = (512 - 240) / 2
        // = 136.
        assertEquals(16, image.getState().getX());
        assertEquals(136, image.getState().getY());
    }

    @Test
    public void galleryFallsBackToPickWithoutPhotoPicker() {
        // With activity checking on, starting an intent that nothing resolves fails, so the photo
        // picker is unavailable and only the gallery registered below can answer.
        shadowOf(app).checkActivities(true);
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_open_gallery);
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, sent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sent.getData());
    }

    @Test
    public void cameraPhotoAfterPermissionBecomesImageLayer() throws Exception {
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_take_photo);
        // The permission dialog: the user allows the camera.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // Granted in the shadow too, so a later permission check agrees with the result handed
        // back below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // Once the permission is granted, the next screen started is the capture.
        takePhoto(main, shadowOf(main).getNextStartedActivityForResult().intent, 400, 800);
        Layer image = (Layer) editor(main).getPhotoView().getTempLayer();
        assertEquals(800, image.getBitmap().getHeight());
        assertEquals(Color.GREEN, image.getBitmap().getPixel(10, 10));
        // The longer side is 800, so 480 / 800 = 0.6.
        assertEquals(0.6f, image.getState().getScaleY(), 1e-4);
    }

    @Test
    public void cancelledCameraOpensNoEditor() {
        // Granted before the main screen opens, so the row starts the capture directly with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_take_photo);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // The camera is still the last screen started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraDeniedExplainsAndOpensNoCamera() {
        // A first refusal: the system would still ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_take_photo);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // No screen is started for a result after the refusal, so the camera never opens.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The explanation dialog shows the permission_description string as its message.
        assertEquals(main.getString(R.string.permission_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void textRowAddsSampleTextLayer() {
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_text);
        TextSticker text = (TextSticker) editor(main).getPhotoView().getTempLayer();
        // The text row adds the example_text string as the layer's text, without asking the user
        // for any.
        assertEquals(main.getString(R.string.example_text), text.state.getText());
    }

    @Test
    public void visualsSheetStarAddsCentredShape() {
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_visual);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardStar).performClick();
        ShapeLayer shape = (ShapeLayer) editor(main).getPhotoView().getTempLayer();
        assertEquals(ShapeLayer.STAR_TYPE, shape.getState().getType());
        assertEquals(Color.MAGENTA, shape.getState().getColor());
        assertEquals(384, shape.getState().getWidth());
        // The 384-wide shape is centred in the 512 square: (512 - 384) / 2 = 64.
        assertEquals(64, shape.getState().getX());
    }

    @Test
    public void visualsSheetEmojiAddsEmojiLayer() {
        MainActivity main = Host.main();
        // The main screen fills the catalog once emoji support is ready.
        Host.await(() -> !EmojiCatalog.getGroups().isEmpty());
        Host.createSheet(main, R.id.container_visual);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnEmojis).performClick();
        // Back and forth between the tabs: the emoji tab still shows one grid.
        sheet.findViewById(R.id.btnShapes).performClick();
        sheet.findViewById(R.id.btnEmojis).performClick();
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.emojisView)).getChildCount());
        ViewGroup grid = (ViewGroup) ((ViewGroup) sheet.findViewById(R.id.emojisView)).getChildAt(0);
        // The first cell of the first grid; the layer must keep that cell's text as its label.
        TextView first = grid.getChildAt(0).findViewById(R.id.txtEmoji);
        first.performClick();
        EmojiSticker emoji = (EmojiSticker) editor(main).getPhotoView().getTempLayer();
        assertEquals(first.getText().toString(), emoji.getState().label);
        assertTrue(emoji.getBitmap().getWidth() > 0);
    }

    @Test
    public void drawRowOpensEditorDrawing() {
        MainActivity main = Host.main();
        Host.createSheet(main, R.id.container_draw);
        EditionActivity editor = editor(main);
        // The draw row gives the layer type 5, the same type the add menu's draw row gives.
        assertEquals(5, editor.getPhotoView().getTempLayer().getType());
        // The drawing tools are shown in the lower fragment slot.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof DrawingOptionsFragment);
    }

    /** Another app hands over an image: the system picks the editor by the manifest's filters. */
    private EditionActivity sharedTo(Intent intent) {
        // Resolving through the package manager uses the manifest's intent filters; the class
        // found is then set as the explicit component, so Host.editor starts the activity the
        // system would pick.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        return Host.editor(intent.setClassName(app, target.activityInfo.name));
    }

    @Test
    public void sharedImageIsCopiedAndCutIntoLayer() throws Exception {
        Uri shared = photo();
        EditionActivity editor = sharedTo(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared));
        // A shared image goes to the cut screen before any layer is made.
        Intent cut = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen gets the app's own copy of the shared file.
        assertEquals("file", cut.getData().getScheme());
        try (InputStream copy = app.getContentResolver().openInputStream(cut.getData());
             InputStream original = app.getContentResolver().openInputStream(shared)) {
            // Compares every byte, so the copy is exact and not re-encoded.
            assertTrue(java.util.Arrays.equals(original.readAllBytes(), copy.readAllBytes()));
        }
        CutActivity cutter = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        // Lets the cut screen finish loading the image before save is pressed.
        ShadowLooper.idleMainLooper();
        cutter.findViewById(R.id.saveButton).performClick();
        assertTrue(cutter.isFinishing());
        // The cut screen's result is forwarded by hand, because nothing routes it to the editor.
        shadowOf(editor).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        // The layer appears only after the result is handled, so the test waits for it.
        Host.await(() -> editor.getPhotoView().getTempLayer() != null);
        Layer layer = (Layer) editor.getPhotoView().getTempLayer();
        // The whole photo is red, so any kept part is red at its centre.
        assertEquals(Color.RED, layer.getBitmap().getPixel(layer.getBitmap().getWidth() / 2, layer.getBitmap().getHeight() / 2));
    }

    @Test
    public void viewedImageGoesToCutScreenAsIs() throws Exception {
        Uri viewed = photo();
        EditionActivity editor = sharedTo(new Intent(Intent.ACTION_VIEW).setDataAndType(viewed, "image/png"));
        // Unlike ACTION_SEND, a viewed uri reaches the cut screen unchanged, with no copy made.
        assertEquals(viewed, shadowOf(editor).getNextStartedActivityForResult().intent.getData());
    }

    /** A camera photo whose media store row says it is turned a quarter: the cut screen shows it upright. */
    @Test
    public void viewedPhotoStoredTurnedIsShownUprightOnCutScreen() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "turned.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Only the store row says the image is turned; the pixels stay 1000 x 500 landscape.
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri turned = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(turned)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditionActivity editor = sharedTo(new Intent(Intent.ACTION_VIEW).setDataAndType(turned, "image/png"));
        CutActivity cutter = Robolectric.buildActivity(CutActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((CutEditionView) cutter.findViewById(R.id.img)).getBmp();
        // Upright means the 1000 x 500 pixels are shown 500 wide and 1000 high; the message prints
        // the size actually shown.
        assertTrue(shown.getWidth() + " x " + shown.getHeight(), shown.getHeight() > shown.getWidth());
    }

    @Test
    public void addMenuAddsTypedTextAndDrawing() {
        EditionActivity editor = Host.editor(new Intent());
        editor.findViewById(R.id.txtAddText).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.tvAddText)).setText("  Hello  ");
        sheet.findViewById(R.id.doneButton).performClick();
        // The spaces typed around the word are trimmed before the text becomes the layer's.
        assertEquals("Hello", ((TextSticker) editor.getPhotoView().getTempLayer()).state.getText());
        // Deselects the text layer, so the draw row below is back in the add menu.
        tapEmpty(editor);
        editor.findViewById(R.id.txtDraw).performClick();
        assertEquals(5, editor.getPhotoView().getTempLayer().getType());
        assertEquals(1, editor.getPhotoView().getAllLayers().size());
    }

    @Test
    public void addMenuAddsGalleryAndCameraImages() throws Exception {
        EditionActivity editor = Host.editor(new Intent());
        editor.findViewById(R.id.txtAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_open_gallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        assertEquals(1000, ((Layer) editor.getPhotoView().getTempLayer()).getBitmap().getWidth());
        tapEmpty(editor);

        // Granted up front, so the camera row starts the capture with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.txtAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_take_photo).performClick();
        takePhoto(editor, shadowOf(editor).getNextStartedActivityForResult().intent, 300, 600);
        assertEquals(600, ((Layer) editor.getPhotoView().getTempLayer()).getBitmap().getHeight());
        // Both images stay as separate layers, the gallery one and the camera one.
        assertEquals(2, editor.getPhotoView().getAllLayers().size());
    }
}
