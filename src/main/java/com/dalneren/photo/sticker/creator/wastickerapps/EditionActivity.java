/*
 * Hosts the sticker editor screen: a PhotoView canvas holds text, emoji, shape, image and drawing
 * layers, and a bottom fragment slot shows the option menu that fits the selected layer. Layer
 * edits arrive through the IFPhotoViewAction, IFEraserActivity and zoom callbacks, and each add or
 * delete rebuilds the layer spinner so its rows match the canvas. Saving, template saving, image
 * loading and startup restore run as async tasks started after showWait(true). Layers go into the
 * instance-state Bundle as a Parcelable array and are rebuilt by restore, which recreates text
 * views and bitmaps from each layer's saved state. Fragments, apply and cancel hooks and the seek
 * listener share this activity, so a fragment's hooks stay in force until something replaces them.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentBottomDrawing;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentBottomMenuLayerOptions;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentBottomMenuShapeOptions;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentMenuAddOptions;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentMenuTextOptions;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.RewardedVideoDialogFragment;
import com.dalneren.photo.sticker.creator.wastickerapps.state.EmojiLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GsonGenericLayerAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.MagicTextView;
import com.dalneren.photo.sticker.creator.wastickerapps.state.SerialPointF;
import com.dalneren.photo.sticker.creator.wastickerapps.state.ShapeLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TemplateFile;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TextLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TextLayerState;
import com.dalneren.photo.sticker.creator.wastickerapps.task.AsyncTaskLoadCutImage;
import com.dalneren.photo.sticker.creator.wastickerapps.task.AsyncTaskLoadImage;
import com.dalneren.photo.sticker.creator.wastickerapps.task.AsyncTaskSave;
import com.dalneren.photo.sticker.creator.wastickerapps.task.AsyncTaskSaveTemplate;
import com.dalneren.photo.sticker.creator.wastickerapps.task.AsyncTaskStart;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.CameraUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.InterstitialReference;
import com.dalneren.photo.sticker.creator.wastickerapps.util.PermissionRequest;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;
import com.dalneren.photo.sticker.creator.wastickerapps.util.TextUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorPallete;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CustomAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CustomSpinner;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionZoomView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.DrawingView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.LayerSequence;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ParceablePath;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleGesture;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPack;

import java.util.ArrayList;
import java.util.List;

public class EditionActivity extends AppCompatActivity implements IFPhotoViewAction, IFEraserActivity, ScaleGesture.IFZoomUpdate {

    /**
     * Request codes for the activities this screen launches; onActivityResult routes on them, so
     * each must stay distinct from the others and from MainActivity.ADD_PACK.
     */
    public static final int RESULT_LOAD_GALLERY = 987;
    public static final int RESULT_LOAD_GALLERY_CROP = 988;
    public static final int REQUEST_ADD_CUTTING = 989;
    /**
     * Bundle key under which onSaveInstanceState stores the layer array and restoreData reads it
     * back.
     */
    public static final String ALL_LAYERS = "ALL_LAYERS";
    /**
     * Request code passed to verifyStoragePermissions from the sticker-save menu item;
     * onRequestPermissionsResult only resumes the save for this code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Tag given to every fragment placed in the bottom slot, so onPrepareOptionsMenu can find
     * whichever menu is showing.
     */
    private static final String MENU_INFERIOR = "MENU_INFERIOR";

    /**
     * Lowest zoom percentage: the seek bar's progress is added to this, so progress 0 means 50%
     * and the maximum of 250 means 300%.
     */
    public static final float MIN_PERCENT_ZOOM = 50;
    private PhotoView editionView = null;

    /**
     * Interstitial handle created in onCreate only when ads have not been purchased; it stays null
     * otherwise and is passed as-is to the discard action.
     */
    private InterstitialReference adReference = null;

    /**
     * Hooks that the current bottom fragment installs; evtApply and evtCancel forward the Apply
     * and Cancel buttons to them.
     */
    private View.OnClickListener applyEvent, cancelEvent;

    /**
     * Seek listener installed by a fragment; onProgressChanged forwards to it.
     */
    private SeekBar.OnSeekBarChangeListener progressEvent;
    /**
     * Enlarged view of the selected bitmap layer, shown only while eraser mode is on.
     */
    private CutEditionZoomView zoomView;

    public EditionActivity() {
    }

    /**
     * Sends one enable-pack intent per stored sticker pack, each with the pack id, the
     * content-provider authority and a display name. The first pack keeps its plain name; every
     * later one gets " - " and its identifier added, so two packs with the same name stay apart.
     * The ActivityNotFoundException catch sits outside the loop, so the first failed launch ends
     * the loop and shows one toast.
     */
    public static void addStickerPackToWhatsApp(Activity editionActivity) {
        System.out.println("EditionActivity.addStickerPackToWhatsApp");
        int count = 0;

        ArrayList<StickerPack> packs = StickerLoader.fetchStickerPacks(editionActivity);

        // A null or empty list sends nothing and shows no message.
        if (packs != null) {

            try {
                if (packs.size() > 0) {

                    for (StickerPack pack : packs) {

                        final Intent intent = new Intent();
                        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                        System.out.println("EditionActivity.addStickerPackToWhatsApp identificador : " + pack.getIdentifier() + " ; name " + pack.getName() + " qtd stickers: " + pack.getStickers().size() + " ; " + pack.getStickers());

                        intent.putExtra("sticker_pack_id", pack.getIdentifier());
                        intent.putExtra("sticker_pack_authority", "com.dalneren.photo.sticker.creator.wastickerapps.stickercontentprovider");
                        if (count > 0) {
                            intent.putExtra("sticker_pack_name", pack.getName() + " - " + pack.getIdentifier());
                        } else {
                            intent.putExtra("sticker_pack_name", pack.getName());
                        }

                        editionActivity.startActivityForResult(intent, MainActivity.ADD_PACK);
                        count++;
                    }
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(editionActivity, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pops every back-stack entry, including the first, so only the base menu added in onCreate
     * without a back-stack entry stays. popBackStack throws IllegalStateException after the state
     * has been saved; that case is only logged.
     */
    private void clearFragments() {
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving the editor; the dialog can't be dismissed by touching outside, so the
     * user must pick discard or cancel.
     */
    private void confirmReturn() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AppPopup);

        builder.setMessage(getString(R.string.dialog_return_main));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Discarding hands the activity and the possibly null ad handle to AdsUtil, which
                // shows the interstitial and closes the screen.
                AdsUtil.showInterstitialAndClose(EditionActivity.this, adReference);

            }
        });

        String texto = getString(android.R.string.cancel);

        builder.setNegativeButton(texto, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Renders an emoji string to a bitmap by building a throwaway text layer. Text size 45 in
     * white with the emoji flag set; the view is measured with UNSPECIFIED so it takes its natural
     * size, and the bitmap is made exactly that size. restore also calls this to rebuild emoji
     * layers, since only the emoji string is saved.
     */
    private Bitmap createEmojiBitmap(String currentEmoji) {
        System.out.println("EditionActivity.createEmojiBitmap currentEmoji : " + currentEmoji);
        TextLayer fakeLayer = new TextLayer();
        TextLayerState state = new TextLayerState();
        state.setText(currentEmoji);
        System.out.println("EditionActivity.addEmoji DPSIZE : " + ActivityHelper.getDp(getResources(), 35));

        state.setTextSize(45);
        state.setTextColor(Color.WHITE);
        state.setEmoji(true);

        // textRecreate may take its position from the selected text layer, so the position is
        // reset to 0,0 below before drawing; otherwise the glyph could land outside the bitmap.
        fakeLayer.textView = textRecreate(state);
        fakeLayer.state = state;

        fakeLayer.textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = fakeLayer.textView.getMeasuredWidth();
        int height = fakeLayer.textView.getMeasuredHeight();
        System.out.println("EditionActivity.addEmoji measured : " + width + " x " + height);
        // createBitmap throws if the measured width or height is 0, for instance for an empty
        // string.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        System.out.println("EditionActivity.addEmoji bmp : " + bmp.getWidth() + " x " + bmp.getHeight());

        fakeLayer.textView.setPosition(new SerialPointF(0, 0));
        Canvas canvas = new Canvas(bmp);

        fakeLayer.textView.customDraw(canvas, 0, 0, bmp.getWidth(), true);

        return bmp;
    }

    /**
     * Shows or hides the progress bar and tints its spinner with the primary color each time. A
     * null bar, when the layout has no mainWait view, is only logged.
     */
    private void executeWait(ContentLoadingProgressBar mainWait, boolean isWait) {
        if (mainWait != null) {

            if (mainWait.getIndeterminateDrawable() != null) {
                int c = ContextCompat.getColor(this, R.color.colorPrimary);
                mainWait.getIndeterminateDrawable().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            }

            if (isWait) {
                mainWait.setVisibility(View.VISIBLE);
            } else {
                mainWait.setVisibility(View.GONE);
            }
        } else {
            System.out.println("EditionActivity.executeWait EVITANDO CRASH");
        }
    }

    /**
     * True when no fragment is on the back stack, meaning only the base add menu is showing; back
     * and Up then ask to leave instead of popping a menu.
     */
    private boolean isExitState() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Shows the wait bar before the task starts; AsyncTaskSave is expected to hide it when done.
     * Callers must first have storage permission, see verifyStoragePermissions.
     */
    private void save() {
        showWait(true);
        new AsyncTaskSave(this).execute();
    }

    /**
     * Tells the user that template saving is unlocked, then on dismiss opens the file-name dialog,
     * so the reward leads straight to saving a template.
     */
    private void showCompleteDialog() {
        final AlertDialog.Builder builder = createMessageDialog(R.string.congratulations, R.string.save_template_unlocked);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("EditMetadataActivity.onDismiss");
                EditionActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showTemplateFileNameDialog();
                    }
                });

            }
        });

        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // fail. runOnUiThread lets this be called from the reward callback, whatever thread that
        // uses, and any error from show() is only logged.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        builder.show();

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Serializes all layers into a version-1 TemplateFile with Gson, using GsonGenericLayerAdapter
     * for the abstract GenericLayer type; the JSON goes into a local StringBuilder.
     */
    private void showGson() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(GenericLayer.class, new GsonGenericLayerAdapter());

        Gson gson = gsonBuilder.create();

        StringBuilder json = new StringBuilder();

        ArrayList<GenericLayer> layers = editionView.getAllLayers();

        TemplateFile template = new TemplateFile();
        template.templateVersion = 1;
        template.layers = layers;

        gson.toJson(template, TemplateFile.class, json);
    }

    /**
     * Opens the rewarded-video dialog fragment in a transaction that is added to the back stack.
     * When the listener reports done(true), showCompleteDialog runs; done(false) does nothing.
     */
    private void showRewardedOption() {

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            trans.remove(prev);
        }

        trans.addToBackStack(null);

        // Create and show the dialog.
        RewardedVideoDialogFragment newFragment = new RewardedVideoDialogFragment();
        newFragment.setRewardedListener(new IFRewardedListener() {
            @Override
            public void done(boolean watchEnough) {
                if (watchEnough) {
                    showCompleteDialog();
                }
            }
        });

        newFragment.show(trans, "REWARD_DIALOG");
    }

    /**
     * Checks only the write permission but requests read and write together. It returns false
     * while the system prompt is pending; the answer arrives in onRequestPermissionsResult with
     * the same request code.
     */
    public static boolean verifyStoragePermissions(Activity activity, int requestCode) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    requestCode
            );

            return false;

        } else {
            return true;
        }
    }

    /**
     * Adds an emoji as a bitmap layer centered in the 512-unit area that starts at the view's
     * start point. For a 120x80 bitmap, x = startX + (512 - 120) / 2 = startX + 196 and y = startY
     * + 216. The emoji string is kept in the state so restore can render the bitmap again.
     */
    public void addEmoji(String currentEmoji) {

        Bitmap bmp = createEmojiBitmap(currentEmoji);
        
        int x = (int) (editionView.getStartX() + (512f - bmp.getWidth()) / 2f);
        int y = (int) (editionView.getStartY() + (512f - bmp.getHeight()) / 2f);

        EmojiLayer layer = new EmojiLayer();
        // There is no source URI; the bitmap exists only in memory.
        layer.setSourceUri(null);
        layer.setBmp(bmp);
        layer.getState().emojiString = currentEmoji;
        layer.getState().setX(x);
        layer.getState().setY(y);
        editionView.addLayer(layer);

        editionView.invalidate();
        // Rebuilds the layer spinner so the new layer shows as a row.
        updateSpinnerLayers();
    }

    /**
     * Places a shape as a 384x384 box 64 units in from the start point; 64 + 384 + 64 = 512, so
     * the box is centered in the 512 area. Any size the caller set is overwritten.
     */
    public void addShapeLayer(ShapeLayer figure) {
        int x = (int) (editionView.getStartX() + 64);
        int y = (int) (editionView.getStartY() + 64);

        figure.getState().setX(x);
        figure.getState().setY(y);
        figure.getState().setWidth(384);
        figure.getState().setHeight(384);

        editionView.addLayer(figure);

        editionView.invalidate();
        updateSpinnerLayers();
    }

    /**
     * Adds a text layer sized so the text spans about 80% of the 512-wide area, aligned center and
     * placed in the vertical middle.
     */
    @Override
    public void addText(String texto) {

        TextLayerState state = new TextLayerState();
        // Shadow radius is 10 dp converted to pixels; the shadow color is set to null further
        // down.
        state.setShadowRadius(ActivityHelper.getDpInt(getResources(), 10));
        state.setStrokeWidth(2);

        float defaultTextSize = ActivityHelper.getDp(getResources(), 20);

        state.setTextSize(defaultTextSize);

        state.setText(texto);

        state.setBold(false);
        state.setItalic(false);
        state.setStrokeColor(Color.BLACK);
        state.setBackgroundAlpha(0);
        state.setBackGroundColor(Color.BLACK);
        state.setShadowColor(null);

        // If the palette list has more than 12 entries, the entry 12 from the end sets the text
        // colors; otherwise the text is plain white.
        List<ColorPallete> all = ColorPallete.getAll(EditionActivity.this);

        if (all != null && all.size() > 12) {

            state.setColorPallete(all.get(all.size() - 12));

        } else {
            state.setTextColor(Color.WHITE);

        }


        // Builds a first view at the default size only to measure how wide the text comes out.
        MagicTextView textView = TextUtil.createFromState(this, state);

        //ajustar tamanho da fonte automaticamente
        int width = textView.getMeasuredWidth();

        if (width > 0) {

            // Scales the size by target width over measured width, taking width as roughly
            // proportional to text size. With defaultTextSize 40 and width 200: 409.6 * 40 / 200 =
            // 81.92, and stroke 81.92 / 20 = 4.096. With width 1000 the size is 16.38, below 20,
            // so the stroke is 0. A width of 0 skips this and keeps the default size.
            float maxRate = 512 * 0.8f * defaultTextSize / width;

            state.setTextSize(maxRate);

            if (maxRate < 20) {
                state.setStrokeWidth(0);
                System.out.println("EditionActivity.addText zerando stroke width");
            } else {
                state.setStrokeWidth(maxRate / 20f);
            }

            System.out.println("EditionActivity.addText AJUSTANDO TAMANHO de " + defaultTextSize + " para " + maxRate + " strokeWidth : " + state.getStrokeWidth());

        }

        state.setTextAlignment(TextLayerState.ALIGMENT_CENTER);
        // The view is built again so it reflects the new size, stroke and alignment.
        textView = textRecreate(state);

        System.out.println("EditionActivity.addText textView.getMeasuredWidth() " + textView.getMeasuredWidth());

        TextLayer fakeLayer = new TextLayer();
        fakeLayer.textView = textView;
        fakeLayer.state = state;

        // Vertical middle: startY plus half of what is left of 512 after the text's measured
        // height.
        float centerPosition = editionView.getStartY() + (512f - textView.getMeasuredHeight()) / 2f;

        float x = editionView.getStartX();
        fakeLayer.textView.setPosition(new SerialPointF(x, centerPosition));

        editionView.addLayer(fakeLayer);

        // alignText must run after addLayer and before the state copies the position, since it
        // moves the view horizontally to the center.
        alignText(state.getTextAlignment(), state, fakeLayer);

        // Copies the final view position into the state, which is what gets saved and restored.
        state.setPosition(fakeLayer.textView.getPosition());
        editionView.invalidate();
        updateSpinnerLayers();
    }

    /**
     * Maps menu index 0, 1 or 2 to left, center or right and sets the view's x inside the 512-wide
     * area; any other index leaves the alignment as it was. Center: a view 100 wide gets startX +
     * 256 - 50 = startX + 206 (width / 2 is integer division, so 101 also gives 50). Left: startX
     * + 16. Right: startX + 512 - 100 - 16 = startX + 396. If the alignment matches none of the
     * three, x becomes 0. The y value is always kept.
     */
    public void alignText(int newAligment, TextLayerState textCartoon, TextLayer currentLayer) {

        if (newAligment == 0) {//ESQUERDA
            textCartoon.setTextAlignment(TextLayerState.ALIGMENT_LEFT);
        } else if (newAligment == 1) {//Centro
            textCartoon.setTextAlignment(TextLayerState.ALIGMENT_CENTER);
        } else if (newAligment == 2) {//DIREITA
            textCartoon.setTextAlignment(TextLayerState.ALIGMENT_RIGHT);
        }

        MagicTextView textView = currentLayer.textView;

        //CHANGE INITIAL TEXT POSITION ACCORDING ALIGMENT
        float x = 0;
        if (textCartoon.getTextAlignment() == TextLayerState.ALIGMENT_CENTER) {
            x = (256 - textView.getMeasuredWidth() / 2) + editionView.getStartX();

        } else if (textCartoon.getTextAlignment() == TextLayerState.ALIGMENT_LEFT) {
            //LEFT ALIGMENT
            x = editionView.getStartX();
            x += 16;

        } else if (textCartoon.getTextAlignment() == TextLayerState.ALIGMENT_RIGHT) {
            //RIGHT ALIGMENT
            x = editionView.getStartX() + 512 - textView.getMeasuredWidth();
            x -= 16;
        }

        //mantem o Y inalterado
        float y = textView.getPosition().y;

        textView.setPosition(new SerialPointF(x, y));
    }

    /**
     * Offers two sequence options; choice 0 sends the selected layer to the back and any other
     * choice brings it to the front.
     */
    public void changeOrder() {
        System.out.println("EditionActivity.changeOrder");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_sequence)
                .setItems(R.array.layer_sequence, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("EditionActivity.onClick " + which);

                        if (which == 0) {
                            editionView.changeLayerSequence(LayerSequence.SEND_TO_BACK);
                        } else {
                            editionView.changeLayerSequence(LayerSequence.BRING_TO_FRONT);
                        }
                    }
                });

        Dialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Returns the builder without showing it, so callers can add listeners first, as
     * showCompleteDialog does. The dialog can't be canceled and its OK button only closes it.
     */
    public AlertDialog.Builder createMessageDialog(int title, int message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder;
    }

    /**
     * Asks for confirmation, then deletes the selected layer and calls itemSelected(null), which
     * pops the layer's option menu back to the base menu.
     */
    public void deleteCurrentLayer() {

        Resources res = getResources();

        AlertDialog dialog = new AlertDialog.Builder(EditionActivity.this, R.style.AppPopup).create();

        dialog.setMessage(res.getString(R.string.dialog_confirm_delete_text));

        dialog.setCancelable(true);

        String texto = res.getString(R.string.delete);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, texto,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                        System.out.println("EditionActivity.deleteCurrentLayer().onClick delete");
                        dialogo1.dismiss();

                        editionView.deleteCurrenteLayer();
                        itemSelected(null);

                    }
                });

        texto = res.getString(android.R.string.cancel);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, texto,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                        System.out.println("EditionActivity.deleteCurrentLayer().onClick cancel");
                        dialogo1.dismiss();

                    }
                });

        dialog.show();
    }

    /**
     * Apply button handler, presumably wired from the layout; it forwards to whatever hook the
     * current fragment set, and with none set it only logs.
     */
    public void evtApply(View view) {

        System.out.println("EditionActivity.evtApply");

        if (applyEvent != null) {
            applyEvent.onClick(view);

        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA APPLY");
        }

    }

    /**
     * Cancel counterpart of evtApply, forwarding to cancelEvent.
     */
    public void evtCancel(View view) {

        System.out.println("EditionActivity.evtCancel");

        if (cancelEvent != null) {
            cancelEvent.onClick(view);

        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA CANCEL");
        }

    }

    /**
     * Returns the same object as getSelectedLayer: PhotoView's temporary selected layer, or null.
     */
    public GenericLayer getCurrentLayer() {
        return editionView.getTempLayer();
    }

    public DrawingView getDrawView() {
        return editionView.getDrawView();
    }

    public PhotoView getEditionView() {
        return editionView;
    }

    public GenericLayer getSelectedLayer() {
        return editionView.getTempLayer();
    }

    /**
     * Requires onCreate to have run, since zoomView is read with no null check.
     */
    @Override
    public GenericLayer getZoomSelectedLayer() {
        return zoomView.getSelectedLayer();
    }

    public void invalidate() {
        editionView.invalidate();
    }

    /**
     * Redraws the canvas and the zoom view, skipping whichever is not yet set; unlike invalidate()
     * this is null-safe.
     */
    @Override
    public void invalidateView() {
        if (editionView != null) {
            editionView.invalidate();
        }

        if (zoomView != null) {
            zoomView.invalidate();
        }
    }

    /**
     * Called when the canvas selects or unselects a layer. The back stack is always cleared first,
     * so at most one option menu is stacked over the base menu. A null layer stops there;
     * otherwise the type picks the menu, with images (2) and emoji (3) sharing one, and any other
     * type throws a RuntimeException.
     */
    @Override
    public void itemSelected(GenericLayer temp) {

        clearFragments();
        if (temp != null) {

            // layer types: 1 text, 2 image, 3 emoji, 4 shape, 5 drawing
            if (temp != null && temp.getType() == 1) {

                FragmentMenuTextOptions drawTextFragment = new FragmentMenuTextOptions();
                updateFragments(drawTextFragment, true);

            } else if (temp != null && temp.getType() == 2) {

                FragmentBottomMenuLayerOptions drawTextFragment = new FragmentBottomMenuLayerOptions();
                updateFragments(drawTextFragment, true);

            } else if (temp != null && temp.getType() == 3) {

                FragmentBottomMenuLayerOptions drawTextFragment = new FragmentBottomMenuLayerOptions();
                updateFragments(drawTextFragment, true);

            } else if (temp != null && temp.getType() == 4) {

                FragmentBottomMenuShapeOptions shapeFragment = new FragmentBottomMenuShapeOptions();
                updateFragments(shapeFragment, true);

            } else if (temp != null && temp.getType() == 5) {

                FragmentBottomDrawing drawing = new FragmentBottomDrawing();
                updateFragments(drawing, true);

            } else {

                throw new RuntimeException("Implementar fragment para esse tipo de layer");

            }
        }
    }

    /**
     * Routes results by request code. Each branch needs RESULT_OK and a non-null intent; apart
     * from a log, the validation error of a refused sticker pack is not acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        System.out.println("EditionActivity.onActivityResult requestCode : " + requestCode + " ; resultCode : " + resultCode);

        if (requestCode == MainActivity.ADD_PACK && resultCode == RESULT_CANCELED && returnedIntent != null) {
            String validationError = returnedIntent.getStringExtra("validation_error");
            System.out.println("EditionActivity.onActivityResult  validationError : " + validationError);
        }

        if (requestCode == RESULT_LOAD_GALLERY && resultCode == RESULT_OK && returnedIntent != null) {

            System.out.println("EditionActivity.onActivityResult RESULT_LOAD_GALLERY");
            final Uri selectedImage = returnedIntent.getData();

            // Posting to the canvas view queues the load on the UI thread after any pending
            // layout, so the task finds the canvas set up.
            editionView.post(new Runnable() {
                public void run() {
                    showWait(true);
                    new AsyncTaskLoadImage(EditionActivity.this, selectedImage).execute();
                }
            });

        } else if (requestCode == RESULT_LOAD_GALLERY_CROP && resultCode == RESULT_OK && returnedIntent != null) {

            // Crop picks first go to CutActivity with the chosen URI; its result comes back here
            // as REQUEST_ADD_CUTTING.
            editionView.post(new Runnable() {
                public void run() {
                    System.out.println("EditionActivity.onActivityResult RESULT_LOAD_GALLERY_CROP");
                    final Uri selectedImage = returnedIntent.getData();

                    Intent cut = new Intent(EditionActivity.this, CutActivity.class);
                    cut.setData(selectedImage);

                    startActivityForResult(cut, REQUEST_ADD_CUTTING);
                }
            });


        } else if (requestCode == REQUEST_ADD_CUTTING && resultCode == RESULT_OK && returnedIntent != null) {

            System.out.println("EditionActivity.onActivityResult REQUEST_ADD_CUTTING -  CORTE CONCLUIDO");

            // The cut outline comes back as a ParceablePath under the "path" extra and is passed
            // to AsyncTaskLoadCutImage, which builds the layer from it.
            final ParceablePath parceablePath = returnedIntent.getParcelableExtra("path");

            editionView.post(new Runnable() {
                public void run() {
                    showWait(true);
                    new AsyncTaskLoadCutImage(EditionActivity.this, parceablePath).execute();
                }
            });

        }
    }

    /**
     * Runs before the fragment is popped. A back-stack count of 1 means the layer's option menu is
     * about to go, so the layer is unselected. Leaving the drawing menu turns drawing mode off and
     * updates the spinner, since strokes may have been added. Eraser mode is always turned off.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            editionView.unselectItem();
            editionView.invalidate();
        }

        if (getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof FragmentBottomDrawing) {
            editionView.setDrawing(false);
            updateSpinnerLayers();
        }

        System.out.println("EditionActivity.onBackPressed");
        findViewById(R.id.zoomView).setVisibility(View.VISIBLE);
        setEraserMode(false);
        editionView.invalidate();
        super.onBackPressed();

    }

    /**
     * Builds the screen: the base add-options menu goes in without a back-stack entry, so
     * isExitState sees an empty stack. The canvas registers this activity as its listener and zoom
     * target.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("EditionActivity.onCreate savedInstanceState : " + savedInstanceState);

        setContentView(R.layout.activity_edition);
        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        clearFragments();
        FragmentMenuAddOptions fragment = new FragmentMenuAddOptions();
        updateFragments(fragment, false);

        editionView = (PhotoView) findViewById(R.id.editionView);

        editionView.setListener(this);
        editionView.setZoomUpdate(this);

        zoomView = (CutEditionZoomView) findViewById(R.id.imgZoom);

        // AsyncTaskStart is posted to the canvas so it runs after the view is laid out; it gets
        // the saved Bundle, which is null on a fresh start, to restore the layers.
        showWait(true);
        editionView.post(new Runnable() {
            public void run() {

                new AsyncTaskStart(EditionActivity.this, savedInstanceState).execute();
            }
        });

        // The interstitial is set up only when ads have not been purchased and the device is not a
        // Firebase test device; otherwise adReference stays null.
        if (!Persistence.isAdPurchase(this)) {

            if (!AdsUtil.isFirebaseTestDevice(this)) {
                adReference = AdsUtil.configureADMOBIntersticial(EditionActivity.this, getString(R.string.insterstitial_edition));
            }
        }

        if (!Persistence.isAdPurchase(this)) {
            RelativeLayout bannerView = (RelativeLayout) findViewById(R.id.bannerView);
            AdsUtil.configureAdmobBanner(this, bannerView, "ca-app-pub-0000000000000000/0000000000");
        } else {
            findViewById(R.id.bannerView).setVisibility(View.GONE);
        }

        // Fills the spinner with the "no layers" row right away; it is rebuilt once layers are
        // added or restored.
        updateSpinnerLayers();

        SeekBar seekBarZoom = (SeekBar) findViewById(R.id.seekZoom);

        // With a max of 250 and the 50% base, the zoom range is 50% to 300%.
        seekBarZoom.setMax(250);

        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                TextView txtZoom = (TextView) findViewById(R.id.zoomText);

                // Progress 100 gives 150%, shown as "150%", and the canvas zoom is set to 1.5.
                float percent = MIN_PERCENT_ZOOM + progress;
                txtZoom.setText(((int) percent) + "%");

                editionView.setCanvasZoom(percent / 100f);

                editionView.invalidate();
            }
        });

        // Progress 50 means 100%, so the editor opens at natural scale; this also fires the
        // listener, which sets the label and zoom.
        seekBarZoom.setProgress((int) MIN_PERCENT_ZOOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Back at the base menu asks to leave instead of finishing at once; with a menu open, the
     * normal back handling pops it via onBackPressed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        System.out.println("EditionActivity.onKeyUp " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK && isExitState()) {

            confirmReturn();
            return true;

        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Handles the toolbar items; super is always called at the end, whatever the branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("EditionActivity.onOptionsItemSelected " + item.getItemId());

        if (item.getItemId() == R.id.menuSave) {

            // For the top save item this only checks and requests write permission with its own
            // request code; nothing saves here, and onRequestPermissionsResult does not act on
            // that code.
            if (PermissionRequest.verifyPermissaoEscrita(this, 12345)) {

                System.out.println("EditionActivity.onOptionsItemSelected JA TEM PERMISSAO DE ESCRITA");

            } else {
                System.out.println("EditionActivity.onOptionsItemSelected NAO TEM PERMISSAO DE ESCRITA");
            }
        }

        if (item.getItemId() == R.id.save_create_sticker) {

            System.out.println("EditionActivity.onOptionsItemSelected save_create_sticker");
            // When permission is granted, the sticker is saved now; otherwise save runs from
            // onRequestPermissionsResult once the user grants it.
            boolean granted = verifyStoragePermissions(this, REQUEST_EXTERNAL_STORAGE);
            if (granted) {

                save();
            }

        } else if (item.getItemId() == R.id.save_template_locked) {

            System.out.println("EditionActivity.onOptionsItemSelected save_create_template");

            // A locked template save needs at least one layer, then a watched rewarded video
            // before the file-name dialog.
            if (editionView.getItems() == null || editionView.getItems().size() <= 0) {
                showMessageDialog(getString(R.string.error_nothing_to_save));
            } else {

                showRewardedOption();

            }

        } else if (item.getItemId() == R.id.save_template_unlocked) {

            showTemplateFileNameDialog();


        } else if (item.getItemId() == R.id.menuCheck) {

            System.out.println("EditionActivity.onOptionsItemSelected estava em menuCheck");

            onBackPressed();

        } else if (item.getItemId() == android.R.id.home) {
            // Up behaves like back: leave with confirmation at the base menu, otherwise pop the
            // open option menu.
            if (isExitState()) {

                System.out.println("EditionActivity.onOptionsItemSelected confirmReturn();");
                confirmReturn();
            } else {
                System.out.println("EditionActivity.onOptionsItemSelected onBackPressed();");
                onBackPressed();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The save menu shows only while the base add-options menu is in the bottom slot; any layer
     * menu shows the check item, which pops it. Purchasers see the unlocked template item and
     * others the locked one that leads to the rewarded video.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MENU_INFERIOR);
        System.out.println("EditionActivity.onPrepareOptionsMenu " + fragment);

        if (fragment instanceof FragmentMenuAddOptions) {
            menu.findItem(R.id.menuSave).setVisible(true);
            menu.findItem(R.id.menuCheck).setVisible(false);

            boolean isAdPurchase = Persistence.isAdPurchase(this);

            System.out.println("EditionActivity.onPrepareOptionsMenu isAdPurchase : " + isAdPurchase);

            if (!isAdPurchase) {
                menu.findItem(R.id.save_template_unlocked).setVisible(false);
                menu.findItem(R.id.save_template_locked).setVisible(true);
            } else {
                menu.findItem(R.id.save_template_unlocked).setVisible(true);
                menu.findItem(R.id.save_template_locked).setVisible(false);
            }

        } else {
            menu.findItem(R.id.menuSave).setVisible(false);
            menu.findItem(R.id.menuCheck).setVisible(true);
        }
        return true;
    }

    /**
     * Seek callback forwarded to the listener a fragment set with setSeekListener; with none set
     * it only logs.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

        if (progressEvent != null) {
            progressEvent.onProgressChanged(seekBar, progress, arg2);

        } else {
            System.out.println("EditionActivity.onProgressChanged erro, sem evento pai relacionado");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("ActivityEdition.onRequestPermissionsResult requestCode : " + requestCode + " ; grantResults : " + grantResults);

        // Only the first result is checked, which is the read permission in PERMISSIONS_STORAGE
        // order; a grant resumes the save that started the request.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults != null
                && grantResults.length >= 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            System.out.println("ActivityEdition.onRequestPermissionsResult REQUEST_EXTERNAL_STORAGE OK");
            save();
        }
    }

    /**
     * Stores every layer as a Parcelable array; GenericLayer must be Parcelable for toArray and
     * putParcelableArray to work.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<GenericLayer> layers = editionView.getAllLayers();

        System.out.println("EditionActivity.onSaveInstanceState numero de layers : " + layers.size());

        outState.putParcelableArray(ALL_LAYERS, layers.toArray(new GenericLayer[layers.size()]));
    }

    /**
     * Rebuilds live layers from saved ones, in list order, and moves each one up by
     * actualBannerHeight + yAjust and left by xAjust. For y = 300, banner 50 and yAjust 10, the
     * layer ends at y = 240. Views and bitmaps are not kept in saved state, so each type recreates
     * them. An image that fails to load is skipped and its path added to erroEncontrado; an
     * unknown type is skipped with only a log.
     */
    public List<GenericLayer> restore(List<GenericLayer> allItems, StringBuilder erroEncontrado, int actualBannerHeight, int xAjust, int yAjust) {
        List<GenericLayer> layers = new ArrayList<GenericLayer>();

        for (GenericLayer genericLayer : allItems) {

            if (genericLayer.getType() == 1) {

                TextLayer textLayer = (TextLayer) genericLayer;
                TextLayer layer = new TextLayer();
                // The new layer shares the saved state object, so moving the view's position below
                // also changes state.getPosition(), as the second log shows.
                layer.state = textLayer.state;

                layer.textView = textRecreate(textLayer.state);

                layer.textView.setPosition(textLayer.state.getPosition());

                System.out.println("EditionActivity.restore texto : xAjust : " + xAjust + " position antes : " + layer.state.getPosition());
                layer.textView.getPosition().y -= (actualBannerHeight + yAjust);
                layer.textView.getPosition().x -= xAjust;
                layer.unselect();

                System.out.println("EditionActivity.restore texto : TextLayer position : " + layer.state.getPosition());
                layers.add(layer);

            } else if (genericLayer.getType() == 3) {

                // The emoji bitmap is rendered again from the saved string; the old layer's state
                // object is reused.
                EmojiLayer emojiLayer = (EmojiLayer) genericLayer;
                EmojiLayer layer = new EmojiLayer();

                Bitmap bmp = createEmojiBitmap(emojiLayer.getState().emojiString);

                layer.setSourceUri(null);
                layer.setBmp(bmp);
                layer.setState(emojiLayer.getState());
                layer.getState().setY(layer.getState().getY() - actualBannerHeight - yAjust);
                layer.getState().setX(layer.getState().getX() - xAjust);
                layer.unselect();
                System.out.println("EditionActivity.restore EmojiLayer xy " + layer.getState().getX() + " , " + layer.getState().getY());
                layers.add(layer);

            } else if (genericLayer.getType() == 4) {

                ShapeLayer shapeLayer = (ShapeLayer) genericLayer;
                ShapeLayer layer = new ShapeLayer();

                layer.setState(shapeLayer.getState());

                int y = (int) layer.getState().getY();
                int x = (int) layer.getState().getX();
                layer.getState().setY(y - actualBannerHeight - yAjust);
                layer.getState().setX(x - xAjust);
                // Shapes draw from their state alone, so no view or bitmap is rebuilt; only
                // selection is cleared.
                layer.getState().setSelected(false);

                layers.add(layer);

            } else if (genericLayer.getType() == 5) {

                System.out.println("EditionActivity.restore recuperando LAYER_DRAW ");

                // Drawing layers are reused as-is, not copied; they get the canvas as parent and
                // rebuild their paths with restoreState, and no offset is applied.
                DrawingView drawLayer = (DrawingView) genericLayer;

                System.out.println("EditionActivity.restore isEmpty : " + drawLayer.isEmpty());

                drawLayer.setParentView(editionView);
                drawLayer.restoreState();

                layers.add(drawLayer);

            } else if (genericLayer.getType() == 2) {

                Layer temp = (Layer) genericLayer;

                try {
                    Uri uri = temp.getState().sourceUri;

                    Layer layer = new Layer();
                    layer.setState(temp.getState());

                    Bitmap bmp;

                    // Three image sources, tried in order: a saved cut outline, with its source
                    // image loaded at the view size it was cut in; a stored bitmap file, where a
                    // null reload throws so the catch records the path; or the original URI loaded
                    // at the canvas's measured size.
                    if (temp.getPathInfo() != null) {
                        System.out.println("EditionActivity.restore temp.getPathInfo() != null");

                        ParceablePath pathInfo = temp.getPathInfo();

                        bmp = CutEditionView.createFromParceable(pathInfo, new CameraUtil().loadStream(getContentResolver(), pathInfo.uri, pathInfo.viewWidth, pathInfo.viewHeight));

                        layer.setPathInfo(pathInfo);

                    } else if (temp.getBmpPath() != null) {
                        System.out.println("EditionActivity.restore temp.getBmpPath() != null");

                        bmp = temp.reloadImage();

                        if (bmp == null) {
                            throw new Exception("arquivo nao encontrado: " + temp.getBmpPath());
                        }

                        System.out.println("EditionActivity.restore " + bmp.getConfig());

                    } else {
                        System.out.println("EditionActivity.restore else");
                        bmp = new CameraUtil().loadStream(getContentResolver(), uri, editionView.getMeasuredWidth(), editionView.getMeasuredHeight());
                    }

                    layer.setBmp(bmp);
                    layer.unselect();
                    layer.getState().setY(layer.getState().getY() - actualBannerHeight - yAjust);
                    layer.getState().setX(layer.getState().getX() - xAjust);
                    layers.add(layer);

                    System.out.println("EditionActivity.restore Layer xy " + layer.getState().getX() + " , " + layer.getState().getY() + " bannerHeight : " + actualBannerHeight + " ; xAjust : " + xAjust + " ; yAdjust : " + yAjust);

                } catch (Exception e) {
                    e.printStackTrace();

                    // Appends the bitmap path, which may be "null" when the image came from a URI
                    // or a cut; callers show the collected text as the error.
                    erroEncontrado.append(temp.getBmpPath() + "\n\n");
                }


            } else {
                System.out.println("EditionActivity.restore ---------- RECUPERANDO TIPO DESCONHECIDO. NECESSARIO IMPLEMENTAR  " + genericLayer.getType());
            }
        }

        return layers;
    }

    /**
     * Reads the layer array saved by onSaveInstanceState and passes it to restore with no banner
     * or position offsets, so saved coordinates are kept. A missing array gives an empty list.
     */
    public List<GenericLayer> restoreData(Bundle savedInstanceState, StringBuilder erroEncontrado) {

        System.out.println("EditionActivity.restoreData");

        Parcelable[] items = savedInstanceState.getParcelableArray(ALL_LAYERS);

        List<GenericLayer> allItems = new ArrayList<GenericLayer>();

        if (items != null) {
            System.out.println("EditionActivity.restoreData layers.length : " + items.length);

            for (Parcelable parcelable : items) {
                allItems.add((GenericLayer) parcelable);
            }
        }

        return restore(allItems, erroEncontrado, 0, 0, 0);
    }

    public void setApplyEvent(View.OnClickListener applyEvent) {
        this.applyEvent = applyEvent;
    }

    public void setCancelEvent(View.OnClickListener cancelEvent) {
        this.cancelEvent = cancelEvent;
    }

    public void setDrawing(boolean b) {
        editionView.setDrawing(b);
    }

    /**
     * Acts only when both views exist and the selected layer is a bitmap Layer; for text, shapes
     * or nothing selected it does nothing. Enabling shows the layer's bitmap in the zoom view.
     * Disabling sets the state's changed flag, so the canvas knows the bitmap was edited, then
     * hides the zoom view.
     */
    public void setEraserMode(boolean enabled) {
        System.out.println("EditionActivity.setEraserMode enabled :  " + enabled);

        if (zoomView != null && editionView != null && editionView.getTempLayer() instanceof Layer) {

            Layer tempLayer = (Layer) editionView.getTempLayer();
            if (enabled) {
                if (editionView != null && tempLayer != null) {

                    zoomView.setImageBitmap(tempLayer.getBmp());
                    zoomView.setVisibility(View.VISIBLE);
                    zoomView.invalidate();
                }
            } else {

                if (tempLayer != null) {
                    tempLayer.getState().changed = true;
                }

                zoomView.setVisibility(View.GONE);
                editionView.invalidate();
            }
        }
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener ev) {

        this.progressEvent = ev;
    }

    /**
     * Shows the exception's class name as the title and its message as the body, which may be
     * null.
     */
    public void showErrorDialog(Throwable e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);

        builder.setMessage(e.getMessage());
        builder.setTitle(e.getClass().getName());
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    public void showMessageDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    /**
     * Asks for a template name and hands the raw text, possibly empty, to AsyncTaskSaveTemplate;
     * the wait bar is shown first and the task is expected to hide it.
     */
    public void showTemplateFileNameDialog() {

        // Set an EditText view to get user input
        final EditText txtFileName = new EditText(EditionActivity.this);

        AlertDialog alerta = new AlertDialog.Builder(EditionActivity.this, R.style.AppPopup)
                .setTitle(R.string.file_name)
                .setMessage(R.string.type_file_name)
                .setView(txtFileName)
                .setPositiveButton(R.string.save_template, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        System.out.println("EditionActivity.onClick SAVE");

                        showWait(true);

                        new AsyncTaskSaveTemplate(EditionActivity.this, txtFileName.getText().toString()).execute();


                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.out.println("EditionActivity.onClick CANCEL");
                    }
                })
                .show();
    }

    /**
     * Looks the bar up on every call, so it works from task callbacks as long as they run on the
     * UI thread.
     */
    public void showWait(boolean wait) {
        ContentLoadingProgressBar mainWait = (ContentLoadingProgressBar) findViewById(R.id.mainWait);
        executeWait(mainWait, wait);
    }

    /**
     * Has the canvas refresh its data from the layer states before redrawing, so edits made in
     * text menus show up.
     */
    public void textInvalidate() {
        editionView.updateData();
        editionView.invalidate();
    }

    /**
     * Builds a text view from the state and marks the state selected. If a text layer is selected,
     * the new view takes that layer's position, so a rebuilt text stays put; otherwise x is 0 and
     * y is getStartX() + 256 minus half the measured height.
     */
    public MagicTextView textRecreate(final TextLayerState layer) {

        float x = 0, y = 0;
        boolean center = true;

        GenericLayer currentLayer = editionView.getTempLayer();
        //RECRIA TEXTO CORRENTE
        if (currentLayer != null && currentLayer instanceof TextLayer) {

            SerialPointF current = ((TextLayer) editionView.getTempLayer()).textView.getPosition();
            x = current.x;
            y = current.y;
            center = false;
        }

        layer.setSelected(true);

        MagicTextView textView = TextUtil.createFromState(this, layer);

        textView.setPosition(new SerialPointF(x, y));

        if (center) {

            y = editionView.getStartX() + 256 - textView.getMeasuredHeight() / 2;
            textView.setPosition(new SerialPointF(x, (int) y));
        }

        return textView;
    }

    //FRAGMENTS
    public void updateFragments(Fragment fragment, boolean addToBack) {

        // The bottom slot holds one menu at a time; replace swaps it, and addToBack lets back
        // restore the previous one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentInferior, fragment, MENU_INFERIOR);

        if (addToBack) {
            ft.addToBackStack(null);
        }

        // commit throws IllegalStateException once the state is saved, so the change is retried
        // allowing state loss; a second failure is only logged.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the layer spinner from scratch. Row 0 is always a header, "layers" or "no layers",
     * and the layers follow numbered from 1 in getAllLayers order. A drawing with strokes counts
     * as content even when the layer list is empty.
     */
    public void updateSpinnerLayers() {
        List<CustomAdapter.RowItem> rowItemList = new ArrayList<>();
        int layers = editionView.getAllLayers().size();
        boolean isDrawEmpty = true;
        if (editionView.getDrawView() != null) {
            isDrawEmpty = editionView.getDrawView().isEmpty();
        }
        System.out.println("EditionActivity.updateSpinnerLayers QUANTIDADE DE LAYERS : " + layers + " ; isDrawEmpty : " + isDrawEmpty);

        if (layers > 0 || !isDrawEmpty) {

            CustomAdapter.RowItem instruction = new CustomAdapter.RowItem(getString(R.string.layers), 0, null);
            rowItemList.add(instruction);

            System.out.println("EditionActivity.onCreate quantidade de layers : " + editionView.getAllLayers().size());

            int index = 1;
            for (GenericLayer layer : editionView.getAllLayers()) {

                // Row index equals the list position plus 1; rowClicked uses index 0 to tell the
                // header from a layer row.
                CustomAdapter.RowItem itemCombo = new CustomAdapter.RowItem(index + " - " + layer.getResumeString(getBaseContext()), index, layer);

                rowItemList.add(itemCombo);
                index++;
            }

        } else {
            CustomAdapter.RowItem instruction = new CustomAdapter.RowItem(getString(R.string.no_layers), 0, null);
            rowItemList.add(instruction);
        }

        final CustomSpinner spinner = (CustomSpinner) findViewById(R.id.spinnerLayers);

        CustomAdapter adapter = new CustomAdapter(this,
                R.layout.dropdown_menu_popup_item,
                R.id.txtCombo,
                rowItemList);

        adapter.setClickListener(new CustomAdapter.IFRowClickListener() {
            @Override
            public void rowChangeOrder(final CustomAdapter.RowItem item) {
                System.out.println("EditionActivity.rowChangeOrder " + item.getRowIndex());

                AlertDialog.Builder builder = new AlertDialog.Builder(EditionActivity.this);
                builder.setTitle(R.string.choose_sequence)
                        .setItems(R.array.layer_sequence, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("EditionActivity.onClick " + which);

                                // Selects the row's layer first; changeLayerSequence takes no
                                // layer argument, so it works on the current selection.
                                editionView.setSelectedLayer(item.getLayer());

                                if (which == 0) {
                                    editionView.changeLayerSequence(LayerSequence.SEND_TO_BACK);
                                } else {
                                    editionView.changeLayerSequence(LayerSequence.BRING_TO_FRONT);
                                }

                                spinner.close();

                                // The order of rows has changed, so the list and their numbers are
                                // rebuilt.
                                updateSpinnerLayers();
                            }
                        });

                Dialog dialog = builder.create();

                dialog.show();
            }

            @Override
            public void rowClicked(CustomAdapter.RowItem item) {
                System.out.println("EditionActivity.rowClicked " + item.getRowIndex());

                // Tapping the header reopens the dropdown; tapping a layer closes it and selects
                // that layer on the canvas.
                if (item.getRowIndex() == 0) {
                    spinner.performClick();
                } else {
                    spinner.close();
                    editionView.setSelectedLayer(item.getLayer());
                }
            }

            @Override
            public void rowDelete(final CustomAdapter.RowItem item) {

                System.out.println("EditionActivity.rowDelete " + item.getRowIndex());

                Resources res = getResources();

                AlertDialog dialog = new AlertDialog.Builder(EditionActivity.this, R.style.AppPopup).create();

                dialog.setMessage(res.getString(R.string.dialog_confirm_delete_text));

                dialog.setCancelable(true);

                String texto = res.getString(R.string.delete);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, texto,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {

                                System.out.println("EditionActivity.rowDelete().onClick delete");
                                dialogo1.dismiss();

                                // The row's layer is selected first, since deleteCurrenteLayer
                                // removes the current selection.
                                editionView.setSelectedLayer(item.getLayer());
                                editionView.deleteCurrenteLayer();
                                itemSelected(null);

                                spinner.close();
                                // The spinner rebuild is posted so it runs after this dialog
                                // callback returns, not during it.
                                editionView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateSpinnerLayers();
                                    }
                                });

                            }
                        });

                texto = res.getString(android.R.string.cancel);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, texto,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {

                                System.out.println("EditionActivity.rowDelete().onClick cancel");
                                dialogo1.dismiss();

                            }
                        });

                dialog.show();
            }
        });

        spinner.setAdapter(adapter);
    }

    /**
     * Keeps the seek bar and label in step when the canvas zooms by gesture. scaleFactor is a
     * percentage: 150 sets progress 100. Calling setProgress also fires the seek listener, which
     * sets the canvas zoom to the same value and rewrites the label with its own text.
     */
    @Override
    public void updateZoomScale(String text, int scaleFactor) {
        SeekBar seekBarZoom = (SeekBar) findViewById(R.id.seekZoom);
        TextView txtZoom = (TextView) findViewById(R.id.zoomText);

        if (seekBarZoom != null) {
            seekBarZoom.setProgress((int) (scaleFactor - MIN_PERCENT_ZOOM));
        }

        if (txtZoom != null) {
            txtZoom.setText(text);
        }
    }
}
