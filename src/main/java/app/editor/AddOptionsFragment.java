/*
 * Builds the editor's "add" menu, whose four entries open a text-entry sheet, open a visuals sheet
 * with shape cards and emoji grids tabbed by category, switch the host into drawing mode, or open
 * a sheet that offers the camera or the gallery. onCreateView wires the entries through
 * bindMenuActions. Each handler fetches the host through getActivity again and casts it to
 * EditionActivity. A chosen item reaches the host through addText, addShapeLayer, addEmojiLayer or
 * addBitmapLayer, and the open sheet is dismissed. A gallery pick comes back later, in
 * onImagePicked, through a launcher that is registered when the fragment is constructed.
 */
package app.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import app.core.EmojiCatalog;
import app.core.EmojiItem;
import app.core.PremiumHelperFacade;
import app.drawing.ShapeLayer;
import app.models.EmojiAdapter;
import base.OnLayerSelectedListener;

import java.util.List;

public class AddOptionsFragment extends OptionsMenuFragment {

    /**
     * Registered in a field initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. Both picker intents from openImagePicker go through it and
     * return to onImagePicked.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onImagePicked
            );

    /**
     * Every one of these ids must exist in the inflated layout, or setOnClickListener is called on
     * null. Only the text entry takes the listener; the other handlers reach the host through
     * getActivity.
     */
    private void bindMenuActions(OnLayerSelectedListener listener, View root) {
        View txtSimple = root.findViewById(R.id.txtAddText);
        txtSimple.setOnClickListener(v -> onAddTextClicked(listener, v));
        View txtVisualize = root.findViewById(R.id.txtAddVisual);
        txtVisualize.setOnClickListener(this::onAddVisualClicked);
        View txtDraw = root.findViewById(R.id.txtDraw);
        txtDraw.setOnClickListener(this::onDrawClicked);
        View txtImage = root.findViewById(R.id.txtAddImage);
        txtImage.setOnClickListener(this::onAddImageClicked);
    }

    /**
     * The host is the sheet's context, and the passed listener receives the entered text. Nothing
     * opens once the fragment is detached.
     */
    private void onAddTextClicked(OnLayerSelectedListener l, View v) {
        System.out.println("FragmentMenuAddOptions.configureActions txtSimple");
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null) {
            showAddTextSheet(act,l);
        }
    }

    private void onAddVisualClicked(View v) {
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null) {
            showVisualsSheet(act);
        }
    }

    /**
     * Only switches the host into drawing mode; no layer is added here.
     */
    private void onDrawClicked(View v) {
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null) {
            act.setDrawing(true);
        }
    }

    private void onAddImageClicked(View v) {
        showAddImageSheet();
    }

    /**
     * Cancelled picks, and results with no data intent, are ignored. The returned URI is decoded
     * by EditionActivity.loadBitmap, and the bitmap goes straight to addBitmapLayer as a new
     * layer.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri imageUri = result.getData().getData();
            EditionActivity act = (EditionActivity) getActivity();
            if (act != null) {
                Bitmap bmp = EditionActivity.loadBitmap(act, imageUri);
                act.addBitmapLayer(bmp);
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_menu_add_options, container, false);
        FragmentActivity act = getActivity();
        // A fragment that is detached at inflation time returns its view with no click handlers
        // bound.
        if (act != null) {
            // The host must implement OnLayerSelectedListener or this cast throws ClassCastException;
            // the action handlers also cast it to EditionActivity.
            OnLayerSelectedListener activity = (OnLayerSelectedListener) act;
            bindMenuActions(activity, root);
        }
        return root;
    }

    /**
     * Each call builds a new grid for one category with eight columns, so a category of 20 emojis
     * fills three rows of 8, 8 and 4. A tap closes the whole sheet and then adds the emoji as a
     * layer on the host.
     */
    private RecyclerView buildEmojiGrid(List<EmojiItem> emojis, BottomSheetDialog sheet, EditionActivity act) {
        RecyclerView grid = new RecyclerView(act);
        grid.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        grid.setHasFixedSize(true);
        grid.setLayoutManager(new GridLayoutManager(act, 8));
        grid.setAdapter(
                new EmojiAdapter(emojis, emoji -> {
                    sheet.dismiss();
                    act.addEmojiLayer(emoji);
                })
        );
        return grid;
    }

    /**
     * Tries the system photo picker first. When no activity handles ACTION_PICK_IMAGES, launch
     * throws ActivityNotFoundException and the older ACTION_PICK on the shared images collection
     * is used instead. Both routes end in onImagePicked. The sheet is dismissed in every case,
     * even when activity is null.
     */
    private void openImagePicker(EditionActivity activity, BottomSheetDialog sheet , View view) {
        PremiumHelperFacade.refreshPremium();
        if (activity != null) {
            try {
                PremiumHelperFacade.refreshPremium();
                Intent intent;
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                pickImageLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*"
                );
                pickImageLauncher.launch(intent);
            }
        }
        sheet.dismiss();
    }

    /**
     * Switches the visuals sheet to emoji mode by swapping the selected state of the two buttons,
     * hiding the shape table and showing the grid and tabs.
     */
    private void showEmojiTab(
            Button btnShapes,
            Button btnEmojis,
            TableLayout shapesView,
            FrameLayout emojisView,
            TabLayout tabEmojis,
            View root,
            BottomSheetDialog sheet,
            EditionActivity act,
            View v
    ) {

        btnShapes.setSelected(false);
        btnEmojis.setSelected(true);

        shapesView.setVisibility(View.GONE);
        emojisView.setVisibility(View.VISIBLE);
        tabEmojis.setVisibility(View.VISIBLE);

        // Called on every switch to emojis; setupEmojiTabs clears what it built before, so
        // repeated toggles do not pile up tabs or grids.
        setupEmojiTabs(
                root,
                sheet,
                act
        );
    }

    /**
     * Returns early when detached, because the dialog needs an activity. The camera entry hands
     * off to the host's permissionHelper, and the gallery entry hands off to openImagePicker.
     */
    private void showAddImageSheet() {
        if (getActivity() == null) return;
        // A null parent is fine here because setContentView gives the view its parent inside the
        // dialog.
        View view = getLayoutInflater().inflate(R.layout.add_image_bottom_sheet, null);
        BottomSheetDialog sheet = new BottomSheetDialog(getActivity());
        sheet.setContentView(view);
        EditionActivity activity = (EditionActivity) getActivity();

        View take = view.findViewById(R.id.container_take_photo);
        take.setOnClickListener( v -> {
            if (activity != null) {
                activity.permissionHelper.openCamera();
            }
            sheet.dismiss();
        });

        View gallery = view.findViewById(R.id.container_open_gallery);
        gallery.setOnClickListener(v -> openImagePicker(activity,sheet,v));
        sheet.show();
    }

    /**
     * Static, so any context that can host a dialog can open it; that context also supplies the
     * inflater and the input method service. Done trims the text and acts only when something
     * remains. For example, "  Hi  " is sent as "Hi", while "   " becomes empty, and the sheet
     * stays open.
     */
    public static void showAddTextSheet(Context context,final OnLayerSelectedListener listener) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.DialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.add_text_bottom_sheet, null);
        bottomSheetDialog.setContentView(contentView);

        // The Material sheet container can only be looked up once the dialog is shown, so
        // expansion happens in the show listener.
        bottomSheetDialog.setOnShowListener(dialog -> {

            BottomSheetDialog bottomSheetDialog2 = (BottomSheetDialog) dialog;

            // design_bottom_sheet is the container id of the Material bottom sheet. If it is
            // missing, the sheet keeps its default behaviour.
            FrameLayout bottomSheet = bottomSheetDialog2.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // With collapsing skipped, dragging down from expanded dismisses the sheet rather
                // than stopping at the peek height.
                behavior.setSkipCollapsed(true);

                if (bottomSheetDialog2.getWindow() != null) {
                    // The resize mode lets the keyboard shrink the window so the text field stays
                    // visible above it.
                    bottomSheetDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        ImageView closeButton = contentView.findViewById(R.id.closeButton);
        ImageView doneButton = contentView.findViewById(R.id.doneButton);

        EditText tvAddText = contentView.findViewById(R.id.tvAddText);
        // Selecting all on focus makes the first keystroke replace the sample text instead of
        // adding to it.
        tvAddText.setSelectAllOnFocus(true);
        tvAddText.setText(R.string.example_text);

        closeButton.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the text field's window token before the dialog that
            // owns that window goes away.
            imm.hideSoftInputFromWindow(tvAddText.getWindowToken(), 0);
            bottomSheetDialog.dismiss();
        });

        doneButton.setOnClickListener(v -> {
            String text = tvAddText.getText().toString().trim();
            if(!text.isEmpty()){
                listener.addText(text);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Gives each catalog group one tab and shows the first group's grid at the start. Selecting a
     * tab swaps in that group's grid. An empty catalog returns before anything is cleared, so the
     * tabs and container keep their earlier contents. Each group must hold at least one item,
     * since its first item labels the tab.
     */
    private void setupEmojiTabs(
            View root,
            BottomSheetDialog sheet,
            EditionActivity act
    ) {
        List<List<EmojiItem>> categories = EmojiCatalog.getGroups();
        if (categories.isEmpty()) return;

        TabLayout tabLayout = root.findViewById(R.id.tabLayoutEmojis);
        FrameLayout emojisContainer = root.findViewById(R.id.emojisView);

        // Without clearing the old listeners, each earlier listener would still fire on selection
        // and add another grid.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
        emojisContainer.removeAllViews();

        // One tab per category, labelled with its first emoji
        for (int i = 0; i < categories.size(); i++) {
            EmojiItem first = categories.get(i).get(0);
            tabLayout.addTab(tabLayout.newTab().setText(first.emoji));
        }

        // The listener is attached only after the loop, so the automatic selection of the first
        // added tab does not fire it. That is why the grid for group 0 is added here by hand.
        emojisContainer.addView(
                buildEmojiGrid(categories.get(0), sheet, act)
        );
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs were added in catalog order, so the position indexes the groups directly;
                // the third tab, at position 2, shows categories.get(2).
                int position = tab.getPosition();
                List<EmojiItem> selectedList = categories.get(position);

                // The container holds a single grid, and a fresh one is built on each selection.
                emojisContainer.removeAllViews();

                emojisContainer.addView(
                        buildEmojiGrid(selectedList, sheet, act)
                );
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            // Reselecting the current tab keeps the grid that is already shown.
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Only the selected state of the buttons is set in code; which panel shows first comes from
     * the layout. Each shape card adds one new layer to the host and closes the sheet.
     */
    public void showVisualsSheet(EditionActivity activity){
        BottomSheetDialog sheet = new BottomSheetDialog(activity);

        View view =
                activity.getLayoutInflater()
                        .inflate(R.layout.bottom_sheet_visuals, null);
        sheet.setContentView(view);

        Button btnShapes = view.findViewById(R.id.btnShapes);
        Button btnEmojis = view.findViewById(R.id.btnEmojis);

        TableLayout shapesView = view.findViewById(R.id.shapesView);
        FrameLayout emojisView = view.findViewById(R.id.emojisView);
        TabLayout tabEmojis = view.findViewById(R.id.tabLayoutEmojis);
        btnShapes.setSelected(true);
        // The six card handlers differ only in shape type and starting colour: ellipse blue,
        // rectangle cyan, triangle yellow, star magenta, heart red, arrow green. The colour is
        // written into the layer's state before the layer reaches the host.
        View circle = view.findViewById(R.id.cardCircle);
        circle.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.ELLIPSE_TYPE, activity);
            s.getState().setColor(Color.BLUE);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        View square = view.findViewById(R.id.cardRectangle);
        square.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.RECTANGLE_TYPE, activity);
            s.getState().setColor(Color.CYAN);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        View triangle = view.findViewById(R.id.cardTriangle);
        triangle.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.TRIANGLE_TYPE, activity);
            s.getState().setColor(Color.YELLOW);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        View star = view.findViewById(R.id.cardStar);
        star.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.STAR_TYPE, activity);
            s.getState().setColor(Color.MAGENTA);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        View heart = view.findViewById(R.id.cardHeart);
        heart.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.HEART_TYPE, activity);
            s.getState().setColor(Color.RED);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        View arrow = view.findViewById(R.id.cardArrow);
        arrow.setOnClickListener(v -> {
            ShapeLayer s = new ShapeLayer(ShapeLayer.ARROW_TYPE, activity);
            s.getState().setColor(Color.GREEN);
            activity.addShapeLayer(s);
            sheet.dismiss();
        });

        // Going back to shapes drops the emoji grid and hides the tabs without removing them. The
        // next switch to emojis rebuilds both through showEmojiTab.
        btnShapes.setOnClickListener(v -> {
            btnShapes.setSelected(true);
            btnEmojis.setSelected(false);
            shapesView.setVisibility(View.VISIBLE);
            emojisView.setVisibility(View.GONE);
            emojisView.removeAllViews();
            tabEmojis.setVisibility(View.GONE);
        });
        btnEmojis.setOnClickListener(v -> showEmojiTab(btnShapes, btnEmojis, shapesView, emojisView, tabEmojis, view, sheet, activity, v));
        sheet.show();
    }

}
