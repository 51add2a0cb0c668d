/*
 * Gives the editing screen six buttons for adding content: typed text, a picked image (plain or
 * for cropping), a shape, an emoji, and drawing mode. onCreateView inflates the layout and, when
 * the fragment is attached, passes the host activity as an IFPhotoViewAction into
 * configureActions, which installs the click listeners. The text prompt and the shape and emoji
 * dialogs are built on demand and report their choice back to the host activity, which the
 * listeners also cast to EditionActivity. The static lastSelectedTab is shared by every instance,
 * so the emoji dialog reopens on the tab last viewed.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.IFPhotoViewAction;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.GlideActivityGallery;
import com.dalneren.photo.sticker.creator.wastickerapps.state.ShapeLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Emoji;
import com.dalneren.photo.sticker.creator.wastickerapps.util.EmojiUtils;
import com.dalneren.photo.sticker.creator.wastickerapps.view.EmojiRecyclerViewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ShapeAdapterView;

import java.util.List;

public class FragmentMenuAddOptions extends GenericFragment {

    /**
     * Tag of the emoji tab last switched to, which is the first emoji string of that category;
     * static, so it outlives each dialog and each fragment instance. It stays null until a tab
     * change happens after the listener is installed, and until then the dialog opens on its first
     * tab.
     */
    private static String lastSelectedTab;

    public static final String ROBOTO = "Roboto (Default)";

    /**
     * Most listeners call getActivity() at click time rather than capturing the activity here, so
     * a click that arrives after detaching does nothing; only the text button uses the action
     * passed in.
     */
    private void configureActions(final IFPhotoViewAction action, View view) {

        view.findViewById(R.id.txtAddText).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.configureActions txtSimple");
                showInpunt(action);
            }
        });

        view.findViewById(R.id.txtAddImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.configureActions txtAddImage");
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                Activity act = getActivity();

                if (act != null) {
                    try {
                        // RESULT_LOAD_GALLERY is the request code that comes back with the picked
                        // image; the crop button sends RESULT_LOAD_GALLERY_CROP instead, so the
                        // two picks can be told apart.
                        act.startActivityForResult(photoPickerIntent, EditionActivity.RESULT_LOAD_GALLERY);
                    }catch(ActivityNotFoundException e){
                        act.startActivityForResult(new Intent(act, GlideActivityGallery.class),
                            EditionActivity.RESULT_LOAD_GALLERY);
                    }
                }
            }
        });

        view.findViewById(R.id.txtCropImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.configureActions txtCropImage");
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                Activity act = getActivity();

                if (act != null) {
                    try {
                        act.startActivityForResult(photoPickerIntent, EditionActivity.RESULT_LOAD_GALLERY_CROP);
                    }catch(ActivityNotFoundException e){
                        act.startActivityForResult(new Intent(act, GlideActivityGallery.class),
                            EditionActivity.RESULT_LOAD_GALLERY_CROP);
                    }
                }
            }
        });

        view.findViewById(R.id.txtAddShape).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                if (act != null) {
                    // The cast assumes the host is an EditionActivity, as do the emoji and draw
                    // buttons.
                    showShapesPopup((EditionActivity)act);
                }
            }
        });

        view.findViewById(R.id.txtAddEmotion).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                if (act != null) {
                    showEmojiPopup((EditionActivity)act);
                }
            }
        });

        view.findViewById(R.id.txtDraw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditionActivity editActivity = (EditionActivity) getActivity();
                if (editActivity != null) {
                    // Only switches drawing on; nothing in this fragment switches it off.
                    editActivity.setDrawing(true);
                }
            }
        });
    }

    /**
     * Builds one emoji tab's content, an 8-column grid that fills the tab, and gives the adapter
     * the category list and the dialog. For example, a category of 20 emojis lays out as three
     * rows of 8, 8 and 4.
     */
    private RecyclerView createRecyclerFromList(final EditionActivity em, final List<Emoji> list, final AlertDialog dialog) {
        final RecyclerView recyclerView = new RecyclerView(em);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The vertical divider decoration draws custom_divider between rows of the grid.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(em, R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(em, 8));
        final EmojiRecyclerViewAdapter emojiRecyclerViewAdapter = new EmojiRecyclerViewAdapter(em, list, dialog);
        recyclerView.setAdapter(emojiRecyclerViewAdapter);
        return recyclerView;
    }

    /**
     * Inflates color_dialog as a FragmentTabHost, adds one tab per emoji category, and shows it in
     * a dialog. Each tab's grid is built by a TabContentFactory, which the tab host calls when it
     * needs that tab's content rather than while the tab is being added.
     */
    private void showEmojiPopup(final FragmentActivity em) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(em);

        final FragmentTabHost view = (FragmentTabHost) em.getLayoutInflater().inflate(R.layout.color_dialog, null);

        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setup must run before any addTab call; it ties the host to the activity's support
        // fragment manager, with android.R.id.tabcontent as the container.
        view.setup(em, em.getSupportFragmentManager(), android.R.id.tabcontent);

        alertDialogBuilder.setView(view);

        // The dialog is created before the tabs, so each tab's factory can capture it and pass it
        // on to that tab's adapter.
        final AlertDialog dialog = alertDialogBuilder.create();

        final List<List<Emoji>> emojiList = EmojiUtils.getEmojiList();
        final int limite = emojiList.size();
        for (int i = 0; i < limite; i++) {
            try {
                final List<Emoji> list = emojiList.get(i);
                // The first emoji of a category supplies both the tab's tag and its label, so two
                // categories starting with the same emoji would share one tag.
                final Emoji emoji = list.get(0);

                final TabHost.TabSpec tabSpec = view.newTabSpec(emoji.str).setIndicator(emoji.str).setContent(new TabHost.TabContentFactory() {

                    @Override
                    public View createTabContent(String tag) {
                        return createRecyclerFromList((EditionActivity) em, list, dialog);
                    }
                });
                view.addTab(tabSpec);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }


        // Installed only after all tabs are added, so the tab selected automatically by the first
        // addTab is not recorded.
        view.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                lastSelectedTab = tabId;
            }
        });

        // Restores the tab remembered from an earlier opening; because the listener is already
        // installed, this switch is recorded again.
        if (lastSelectedTab != null) {
            System.out.println("FragmentMenuTextOptions.onClick SET TAB" + lastSelectedTab);
            view.setCurrentTabByTag(lastSelectedTab);
        }

        dialog.show();
    }

    /**
     * Asks for a line of text in a platform AlertDialog styled with AppPopup. OK passes the
     * untrimmed text to addText unless it is blank after trimming: "  hi " is added as "  hi ",
     * while "   " or an empty field adds nothing.
     */
    private void showInpunt(final IFPhotoViewAction action) {

        final Activity act = getActivity();

        if (act != null) {

            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(act, com.dalneren.photo.sticker.creator.wastickerapps.R.style.AppPopup);

            alert.setMessage(com.dalneren.photo.sticker.creator.wastickerapps.R.string.cartoon_type_text);

            final EditText input = new EditText(act);
            input.setSelectAllOnFocus(true);
            input.setText("");

            alert.setView(input);

            alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    System.out.println("EditionActivity.evtLoadText(...). valor digitado " + value);
                    if (!value.trim().equals("")) {
                        action.addText(value);
                    }
                }
            });

            // The keyboard is forced visible below, so Cancel hides it explicitly using the
            // input's window token.
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });

            Dialog dialog = alert.create();
            // The window exists only after create(), and the soft-input mode must be set before
            // show() so the keyboard opens with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    /**
     * Shows the shapes_dialog cards. A click on a card builds a ShapeLayer with that card's fixed
     * number (rectangle 1, circle 2, star 3, heart 4, triangle 5, arrow 6) and copies the colour
     * of the card's preview view. It then hands the layer to addShapeLayer and dismisses the
     * dialog, so each click adds exactly one shape.
     */
    private void showShapesPopup(final EditionActivity em) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(em);

        final LinearLayout view = (LinearLayout) em.getLayoutInflater().inflate(R.layout.shapes_dialog, null);

        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialogBuilder.setView(view);

        final AlertDialog dialog = alertDialogBuilder.create();

        view.findViewById(R.id.cardCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardCircle");
                if (em != null) {
                    // v is the clicked card, so the preview is looked up only inside that card.
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterCircle);
                    final ShapeLayer shapeLayer = new ShapeLayer(2);
                    // The colour is set on the layer's state before the layer is added to the
                    // activity.
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.cardHeart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardHeart");
                if (em != null) {
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterHeart);
                    final ShapeLayer shapeLayer = new ShapeLayer(4);
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.cardRectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardRectangle");
                if (em != null) {
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterRectangle);
                    final ShapeLayer shapeLayer = new ShapeLayer(1);
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.cardStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardStar");
                if (em != null) {
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterStar);
                    final ShapeLayer shapeLayer = new ShapeLayer(3);
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.cardTriangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardTriangle");
                if (em != null) {
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterTriangle);
                    final ShapeLayer shapeLayer = new ShapeLayer(5);
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });

        // Follows the same pattern as the other cards, with number 6.
        view.findViewById(R.id.cardArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FragmentMenuAddOptions.onClick cardArrow");
                if (em != null) {
                    final ShapeAdapterView shapeAdapter = (ShapeAdapterView) v.findViewById(R.id.adapterArrow);
                    final ShapeLayer shapeLayer = new ShapeLayer(6);
                    shapeLayer.getState().setBackgroundColor(shapeAdapter.getBackgroundColor());
                    em.addShapeLayer(shapeLayer);
                    dialog.dismiss();
                }
            }
        });

        // The dialog is shown only after every card's listener is attached.
        dialog.show();
    }

    /**
     * If the fragment has no activity yet, the view is still returned but its buttons get no
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_add_options, container, false);

        FragmentActivity act = getActivity();

        if (act != null) {
            configureActions((IFPhotoViewAction) act, view);
        }

        return view;
    }
}
