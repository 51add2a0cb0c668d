/*
 * Builds the text-layer options menu of the editor and the dialogs and bottom sheets it opens.
 * onCreateView wires each button only when the activity's temporary layer is a TextSticker, and
 * every sheet or popup then edits that sticker's TextLayerState directly before asking the
 * EditionActivity to redraw. The font style popup groups fonts into tabs: one per supported system
 * language, one for the bundled asset fonts and one for user-installed fonts. The static helpers
 * take the activity and state as arguments, while the instance members keep the strip's scroll
 * position and the custom-font adapter across pause and resume.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import com.dalneren.photo.sticker.creator.wastickerapps.view.MultiColorDialog;

import app.core.Persistence;
import app.drawing.DrawableSticker;
import app.drawing.TextLayerState;
import app.drawing.TextSticker;
import app.models.ColorPicker;
import app.models.FontAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Menu de opções de texto (fonte, tamanho, borda, opacidade, cor, formato).
 */
public class TextOptionsFragment extends OptionsMenuFragment {

    // region Fields

    private FontAdapter fontAdapter;
    /**
     * Horizontal offset of the activity's options button strip, saved in onPause and written back
     * in onResume; it lives in the instance, so a new fragment instance starts again at 0.
     */
    private int scrollX = 0;

    // endregion

    // region Static Members

    private static String currentTabTag;

    // endregion

    private void showHowToInstallDialog(final Activity activity) {

        // The dialog body is one HTML string built step by step; bold tags, line breaks, inline
        // images and links are all rendered by Html.fromHtml below.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.FontPopup);

        String htmlMessage = "<b> " + getString(R.string.how_install_font) + " </b><br/><br/>";
        htmlMessage += "<b>1.</b> " + getString(R.string.step1_access_sites) + " <br/><br/>";
        htmlMessage += "<b>2.</b> " + getString(R.string.step2_click_ttf) + " <br/><br/>";
        // The img src holds the drawable resource id as a decimal string, and loadIconDrawable
        // parses it back into an id to load the icon.
        htmlMessage += "<b>3.</b> " + getString(R.string.step3_share) +
                " <img src='" + R.drawable.ic_share + "'/></b><br/><br/>";
        htmlMessage += "<b>4.</b> " + getString(R.string.step4_select_option) + ": " +
                "<img src='" + R.mipmap.ic_launcher + "'/>&nbsp;" + getString(R.string.install_font) + "</b><br/><br/>";
        htmlMessage += "<b>" + getString(R.string.ttf_where_find) + "</b><br/>";
        htmlMessage += "<a href='http://www.1001fonts.com'>http://www.1001fonts.com</a><br/>";
        htmlMessage += "<a href='http://www.dafont.com'>http://www.dafont.com</a><br/>";

        TextView tv = new TextView(activity);
        tv.setLinkTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimaryDark, null));
        int pad = ActivityHelper.getDpInt(activity.getResources(), 10.0F);
        tv.setPadding(pad, pad, pad, 0);

        // The lambda is the image getter: each img tag's src is passed to loadIconDrawable, and
        // the returned bounded drawable is drawn inline with the text.
        tv.setText(Html.fromHtml(htmlMessage, src -> loadIconDrawable(src), null));

        // Without LinkMovementMethod the anchor tags would look like links but taps on them would
        // do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        alertDialog.setView(tv);

        // A null listener is enough here, because an AlertDialog button dismisses the dialog after
        // its click.
        alertDialog.setPositiveButton(getString(R.string.ok), null);
        alertDialog.show();
    }


    /**
     * Shows the More sheet for a text layer, and every action in it closes the sheet after it
     * runs; Rotate hands the same layer state to the rotate sheet, and the others call back into
     * the activity.
     */
    public static void showMoreSheet(final EditionActivity activity, final TextLayerState state) {
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View view = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.bottom_sheet_more, null);
        sheet.setContentView(view);

        android.widget.ImageView btnClose = view.findViewById(R.id.btnClose);
        android.widget.LinearLayout btnRotate = view.findViewById(R.id.btnRotate);
        android.widget.LinearLayout btnDuplicate = view.findViewById(R.id.btnDuplicate);
        android.widget.LinearLayout btnSequence = view.findViewById(R.id.btnSequence);
        android.widget.LinearLayout btnDelete = view.findViewById(R.id.btnDelete);

        btnClose.setOnClickListener(v -> sheet.dismiss());
        btnRotate.setOnClickListener(v -> {
            // The rotate sheet is opened before this one is dismissed, so the two sheets are never
            // both missing from the screen.
            showRotateSheet(activity, state);
            sheet.dismiss();
        });
        btnDuplicate.setOnClickListener(v -> {
            activity.duplicateTextLayer();
            sheet.dismiss();
        });
        btnSequence.setOnClickListener(v -> {
            showSequenceSheet(activity);
            sheet.dismiss();
        });
        btnDelete.setOnClickListener(v -> {
            activity.showDeleteLayerDialog();
            sheet.dismiss();
        });

        sheet.show();
    }

    /**
     * Rotation sheet built on the shared seekbar layout; the progress value is the rotation in
     * whole degrees and is written straight into the state with no scaling.
     */
    public static void showRotateSheet(final EditionActivity activity, final TextLayerState state) {
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View sheetView = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.seekbar_bottom_sheet, null);
        sheet.setContentView(sheetView);

        ImageView closeButton = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        TextView titleTextView = sheetView.findViewById(R.id.title);
        TextView resetButton = sheetView.findViewById(R.id.resetButton);
        SeekBar fontSizeSeekBar = sheetView.findViewById(R.id.seekbar);

        titleTextView.setText(R.string.rotate);
        resetButton.setVisibility(View.VISIBLE);

        // setProgress(0) fires the change listener only if the bar was not already at 0, so the
        // explicit setter and label update make Reset work in both cases.
        resetButton.setOnClickListener(v -> {
            fontSizeSeekBar.setProgress(0);
            state.setFontRotate(fontSizeSeekBar.getProgress());
            percentageText.setText(fontSizeSeekBar.getProgress() + "°");
            activity.resetCanvas();
        });

        // configura o SeekBar
        fontSizeSeekBar.setMax(360);
        // The initial progress is set before the listener is attached, so opening the sheet does
        // not write back into the state or redraw; a stored value above 360 would show clamped to
        // 360.
        fontSizeSeekBar.setProgress(state.getFontRotate());
        percentageText.setText(fontSizeSeekBar.getProgress() + "°");

        closeButton.setOnClickListener(v -> sheet.dismiss());

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for programmatic changes too, since fromUser is ignored; each step
                // stores the angle, refreshes the draw view, updates the degree label and resets
                // the canvas.
                state.setFontRotate(progress);
                activity.refreshDrawView();
                percentageText.setText(progress + "°");
                activity.resetCanvas();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sheet.show();
    }

    /** Seção Sequence: Bring to Front, Forward, Send to Back, Backward. Fecha a sheet ao selecionar. */
    public static void showSequenceSheet(final EditionActivity activity) {
        // Each button maps to one LayerOrder constant passed to the activity, and the sheet closes
        // right after the order change.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View view = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.bottom_sheet_sequence, null);
        sheet.setContentView(view);

        android.widget.ImageView btnClose = view.findViewById(R.id.btnClose);
        android.widget.LinearLayout btnToFront = view.findViewById(R.id.btnToFront);
        android.widget.LinearLayout btnForward = view.findViewById(R.id.btnForward);
        android.widget.LinearLayout btnToBack = view.findViewById(R.id.btnToBack);
        android.widget.LinearLayout btnBackward = view.findViewById(R.id.btnBackward);

        btnClose.setOnClickListener(v -> sheet.dismiss());
        btnToFront.setOnClickListener(v -> {
            activity.changeLayerOrder(app.models.LayerOrder.BRING_TO_FRONT);
            sheet.dismiss();
        });
        btnForward.setOnClickListener(v -> {
            activity.changeLayerOrder(app.models.LayerOrder.FORWARD);
            sheet.dismiss();
        });
        btnToBack.setOnClickListener(v -> {
            activity.changeLayerOrder(app.models.LayerOrder.SEND_TO_BACK);
            sheet.dismiss();
        });
        btnBackward.setOnClickListener(v -> {
            activity.changeLayerOrder(app.models.LayerOrder.BACKWARD);
            sheet.dismiss();
        });

        sheet.show();
    }

    /**
     * Garante que o {@code max} do SeekBar é no mínimo 150.
     */
    private static int clampSeekMax(int max) {
        // Raises a requested maximum to at least 150 and keeps larger ones as given, so 64 gives
        // 150 and 200 stays 200.
        return Math.max(150, max);
    }

    /** Botão "FONT SIZE" (id {@code buttonFontSize}). */
    private void bindFontSizeButton(View parentView, EditionActivity activity, TextLayerState layerState) {
        // Each tap opens a fresh font size sheet bound to the same layer state.
        parentView.findViewById(R.id.buttonFontSize)
            .setOnClickListener(v -> showFontSizeSheet(activity, layerState));
    }

    /** Botão "STROKE" (id {@code buttonFontStroke}). */
    private void bindFontStrokeButton(View parentView, EditionActivity activity, TextLayerState layerState) {
        parentView.findViewById(R.id.buttonFontStroke)
            .setOnClickListener(v -> showBorderWidthSheet(activity, layerState));
    }

    /** Botão "FONT STYLE" (id {@code buttonFontStyle}); também calcula a lista de fontes. */
    private void setupFontStyleButton(View parentView, EditionActivity activity, TextLayerState layerState) {
        // Sorts the asset fonts into display order and wires the Font Style button; any exception
        // on the way hides the button instead.
        try {
            // Entries are file names relative to the assets "fonts" folder, which is why "fonts/"
            // is put in front when loading one.
            String[] fontFiles = activity.getAssets().list("fonts");
            List<String> preferredFonts = new ArrayList<>();
            List<String> regularFonts = new ArrayList<>();
            List<String> reservedFonts = new ArrayList<>();
            List<String> orderedFonts = new ArrayList<>();

            for (String fontName : fontFiles) {
                String uppercaseName = fontName.toUpperCase();
                // Matching is by substring on the upper-cased file name; because this group is
                // tested first, a name that matches both lists falls into the last-shown group.
                if (uppercaseName.contains("BARRIKAUSHAN") || uppercaseName.contains("FRIJOLE")
                        || uppercaseName.contains("BARRIO") || uppercaseName.contains("HANALEIFILL")
                        || uppercaseName.contains("PERMANENT") || uppercaseName.contains("SIGMAR")
                        || uppercaseName.contains("UNLOCK") || uppercaseName.contains("CHONBURI")
                        || uppercaseName.contains("LALEZAR")) {
                    reservedFonts.add(fontName);
                } else if (uppercaseName.contains("CABIN") || uppercaseName.contains("INDIE")
                        || uppercaseName.contains("FREDERICK") || uppercaseName.contains("AMATIS")
                        || uppercaseName.contains("PT_SERIF") || uppercaseName.contains("NIKUKYU")) {
                    preferredFonts.add(fontName);
                } else {
                    regularFonts.add(fontName);
                }
            }

            // The first entry is a display label, not an asset file, which is why the load check
            // below starts at index 1.
            orderedFonts.add("Roboto (Default)");
            orderedFonts.addAll(preferredFonts);
            orderedFonts.addAll(regularFonts);
            orderedFonts.addAll(reservedFonts);

            // falha (e esconde o botão) se a primeira fonte não puder ser carregada
            Typeface.createFromAsset(activity.getAssets(), "fonts/" + orderedFonts.get(1));
            // The ordered list is captured by the listener and becomes the content of the "Latin"
            // tab each time the popup opens.
            parentView.findViewById(R.id.buttonFontStyle).setOnClickListener(v ->
                showFontStylePopup(activity, layerState, orderedFonts, v));
        } catch (Exception e) {
            // Whatever goes wrong, the button is removed from the layout (GONE) rather than left
            // with no listener.
            parentView.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /** Botão "OPACITY" (id {@code btnBackgroundAlpha}). */
    private void bindBackgroundAlphaButton(View parentView, EditionActivity activity, TextLayerState layerState) {
        parentView.findViewById(R.id.btnBackgroundAlpha)
            .setOnClickListener(v -> onBackgroundAlphaClick(activity, layerState, v));
    }

    /** Cria um {@link RecyclerView} com a lista de fontes (usado nas 3 abas). */
    private RecyclerView createFontRecycler(EditionActivity activity, List<String> fonts, TextLayerState layerState, AlertDialog popup) {
        // Builds a new list view for every call, so each tab gets its own RecyclerView and
        // FontAdapter.
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(recycler.getContext(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.custom_divider));

        recycler.addItemDecoration(divider);
        // The list's size does not depend on its contents, so the RecyclerView can skip relayout
        // of itself when items change.
        recycler.setHasFixedSize(true);
        // A grid with a span count of 1 lays the fonts out as a single-column vertical list.
        recycler.setLayoutManager(new GridLayoutManager(activity, 1));
        // The adapter gets the popup and the layer state along with the font names, so item
        // handling can reach the dialog and the layer being edited.
        recycler.setAdapter(new FontAdapter(activity, fonts, popup, layerState));
        return recycler;
    }

    @Nullable
    private HorizontalScrollView getScrollView() {
        Activity activity = getActivity();
        if(activity != null)
            return activity.findViewById(R.id.horizontalScrollView);
        return null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_text_options, container, false);

        // getActivity is null when the fragment is not attached, and then the layout is returned
        // with no listeners.
        EditionActivity activity = (EditionActivity) getActivity();

        if(activity != null) {
            DrawableSticker temp = activity.getTempLayer();
            // Only a text sticker has a TextLayerState to edit, so every binding below needs this
            // check to pass.
            if(temp instanceof TextSticker) {
                TextSticker tempSticker = (TextSticker) temp;
                TextLayerState layer = tempSticker.state;

                // "More" button opens the More bottom sheet (Rotate / Duplicate / Sequence / Delete)
                rootView.findViewById(R.id.btnMore).setOnClickListener(v -> showMoreSheet(activity, layer));
                rootView.findViewById(R.id.buttonFormat).setOnClickListener(v -> showTextFormatSheet(activity, layer));

                rootView.findViewById(R.id.buttonTextColor).setOnClickListener(v -> showColorSheet(activity, layer));

                bindTextEditClick(rootView, activity, layer);
                setupFontStyleButton(rootView, activity, layer);
                bindFontSizeButton(rootView, activity, layer);
                bindFontStrokeButton(rootView, activity, layer);
                bindBackgroundAlphaButton(rootView, activity, layer);
            }
            else {
                // Any other layer type leaves all buttons without listeners; the view is still
                // returned so the fragment shows without crashing.
                System.out.println("FragmentMenuTextOptions.onCreateView EVITANDO CRASH");
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The offset is read after super.onPause, while the activity's views are still present.
        saveScrollPosition();
    }
    
    // region Event Methods
    
    @Override
    public void onResume() {
        // The stored offset is applied before super.onResume; failures inside are caught in
        // restoreScrollPosition.
        restoreScrollPosition();

        // fontAdapter is set only once the Custom font tab has been built; reloading the list here
        // lets fonts installed while the app was in the background appear on return.
        if(fontAdapter != null) {
            fontAdapter.updateFonts(Persistence.listFonts(getContext()));
            fontAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    // endregion

    // region Helper Methods

    /** Botão "How to install": mostra o popup com as instruções de instalação de fontes. */
    private void onHowToInstallClick(EditionActivity activity, View view) {
        System.out.println("FragmentMenuTextOptions.onClick HOW TO INSTALL");
        // Shows the install-fonts dialog on the given activity.
        showHowToInstallDialog(activity);
    }

    /** Infla e monta a aba "Custom font" já com a lista de fontes instaláveis do usuário. */
    private View buildCustomFontView(EditionActivity activity, TextLayerState layerState, AlertDialog popup, String locale) {
        // Inflated with a null parent; its views are then added to the popup's tab content.
        View customFontView = activity.getLayoutInflater().inflate(R.layout.fragment_custom_font, null);

        customFontView.findViewById(R.id.btnHowToInstall)
            .setOnClickListener(v -> onHowToInstallClick(activity, v));

        LinearLayout container = customFontView.findViewById(R.id.rootContent);

        // The custom tab lists the fonts stored by Persistence, not the bundled assets.
        List<String> customFonts = Persistence.listFonts(getContext());

        RecyclerView recycler = createFontRecycler(activity, customFonts, layerState, popup);
        // Keeps the newest custom-font adapter so onResume can refresh it; building the tab again
        // replaces the reference.
        fontAdapter = (FontAdapter) recycler.getAdapter();

        container.addView(recycler);
        return customFontView;
    }

    /** Popup do "Font Style": abas por idioma (ar/th/ru/ja), "Latin" e "Custom font". */
    private void showFontStylePopup(EditionActivity activity, TextLayerState layerState, List<String> fonts, View view) {
        System.out.println("FragmentText.configureFontStyle().onClick clicou NO ITEM");

        // Keyed by language code, so two system locales with the same language produce one entry,
        // the later one winning, and therefore one tab.
        Map<String, Locale> lang = new HashMap<>();
        try {
            // The system configuration's locale list is read, not the app's own resources, so the
            // tabs follow the device's language settings.
            LocaleList lista = Resources.getSystem().getConfiguration().getLocales();
            for (int i = 0; i < lista.size(); i++) {
                Locale locale = lista.get(i);
                String language = locale.getLanguage();
                // Only these four languages get a tab of their own; every other locale is only
                // logged.
                if (language.equals("ru") || language.equals("th") || language.equals("ar") || language.equals("ja"))
                    lang.put(language, locale);
                System.out.println("FragmentMenuTextOptions.onClick NEW ANDROID : |" + language + "|");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppPopup);

        // The TabHost is inflated from a layout and must be set up with a fragment manager and
        // content id before any tab is added.
        FragmentTabHost tabHost = (FragmentTabHost) activity.getLayoutInflater().inflate(R.layout.color_dialog, null);

        tabHost.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);

        builder.setView(tabHost);

        // The dialog is created before the tabs so every tab's content factory can capture it and
        // pass it on to its adapter.
        AlertDialog fontPopup = builder.create();

        String latinTitle = getString(R.string.latin);

        // HashMap iteration order is not insertion or locale-list order, so the order of the
        // language tabs is not fixed; the Latin and Custom tabs always follow them.
        for (String key : lang.keySet()) {
            Locale locale = lang.get(key);

            // Each list repeats the default label first so that choosing the default stays
            // possible from every language tab.
            List<String> fontList = new ArrayList<>();
            String title = "";
            if (locale.getLanguage().equals("ar")) {
                fontList.add("Roboto (Default)");
                fontList.add("Amiri.ttf");
                fontList.add("Lalezar.ttf");
                fontList.add("Mirza.ttf");
                title = "العربية";
            } else if (locale.getLanguage().equals("th")) {
                fontList.add("Roboto (Default)");
                fontList.add("Itim.ttf");
                fontList.add("Trirong.ttf");
                fontList.add("Chonburi.ttf");
                fontList.add("Kanit.ttf");
                title = "ไทย";
            } else if (locale.getLanguage().equals("ru")) {
                fontList.add("Roboto (Default)");
                fontList.add("OpenSans.ttf");
                fontList.add("PT_Serif.ttf");
                title = "РУССКИЙ";
            } else if (locale.getLanguage().equals("ja")) {
                fontList.add("Roboto (Default)");
                fontList.add("Hannari.ttf");
                fontList.add("Kokoro.ttf");
                fontList.add("Nikukyu.ttf");
                title = "日本語";
            }

            // The readable language name serves as both the tab tag and its indicator, so
            // currentTabTag can hold it and select it again.
            tabHost.addTab(tabHost.newTabSpec(title)
                .setIndicator(title)
                .setContent(tag -> buildLocaleFontView(activity, fontList, layerState, fontPopup, tag)));
        }

        // The Latin tab shows the full asset list ordered in setupFontStyleButton.
        tabHost.addTab(tabHost.newTabSpec(latinTitle)
            .setIndicator(latinTitle)
            .setContent(tag -> buildFontListView(activity, fonts, layerState, fontPopup, tag)));

        // The custom tab is built by buildCustomFontView, which also stores the adapter that
        // onResume refreshes.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.custom_font))
            .setIndicator(getString(R.string.custom_font))
            .setContent(tag -> buildCustomFontView(activity, layerState, fontPopup, tag)));

        // Keeps every tab title on one line and ends long titles with an ellipsis so they fit
        // their tab width.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            if (tv != null) {
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // currentTabTag is static, so the last chosen tab is remembered across popups and fragment
        // instances for as long as the class stays loaded.
        tabHost.setOnTabChangedListener(tabId -> currentTabTag = tabId);

        if (currentTabTag != null) {
            System.out.println("FragmentMenuTextOptions.onClick SET TAB" + currentTabTag);
            // Reopens the popup on the tab chosen last time; until a tab has been chosen the
            // TabHost's default first tab is shown.
            tabHost.setCurrentTabByTag(currentTabTag);
        }

        fontPopup.show();
    }

    /** Item de aba usado na aba "Latin": lista de fontes genéricas (sem pré-visualização de locale). */
    private View buildFontListView(EditionActivity activity, List<String> fonts, TextLayerState layerState, AlertDialog popup, String tag) {
        // Same list view as the language tabs; only the font list passed in differs.
        return createFontRecycler(activity, fonts, layerState, popup);
    }

    /** Item de aba usado nas abas por idioma (ar/th/ru/ja): lista menor com as sugestões do locale. */
    private View buildLocaleFontView(EditionActivity activity, List<String> fontList, TextLayerState layerState, AlertDialog popup, String tag) {
        // The tag is received from the tab factory but not used; the content depends only on the
        // font list.
        return createFontRecycler(activity, fontList, layerState, popup);
    }

    /** "OPACITY": abre o bottom sheet de Opacidade (0–255). */
    private void onBackgroundAlphaClick(EditionActivity activity, TextLayerState layerState, View view) {
        // The view argument is not needed; the sheet depends only on the activity and layer state.
        showOpacitySheet(activity, layerState);
    }

    /** Carrega o Drawable de uma tag {@code <img>} do Html.fromHtml a partir do id de recurso em {@code source}. */
    private Drawable loadIconDrawable(String source) {
        System.out.println("FragmentMenuTextOptions.showHowToInstall().getDrawable source");

        // source is the decimal resource id written into the img tag, so a non-numeric src would
        // throw NumberFormatException.
        int drawableId = Integer.parseInt(source);
        Drawable drawable = getResources().getDrawable(drawableId);

        // Without bounds an inline drawable would not be drawn, so each icon is sized to a 20 dp
        // square converted to pixels.
        float sizeDp = 20.0F;
        int px = ActivityHelper.getDpInt(getResources(), sizeDp);
        drawable.setBounds(0, 0, px, px);

        return drawable;
    }

    /** Restaura a posição horizontal do scroll dos botões do menu de opções de texto. */
    private void restoreScrollPosition() {
        HorizontalScrollView scrollView = getScrollView();

        if(scrollView != null) {
            try {
                // A runtime failure while scrolling is logged and ignored, so resuming never fails
                // because of it.
                scrollView.setScrollX(scrollX);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveScrollPosition() {
        HorizontalScrollView scrollView = getScrollView();

        if(scrollView != null)
            scrollX = scrollView.getScrollX();
    }

    /** "EDIT TEXT": abre o sheet "ADD TEXT" com o texto atual pré-preenchido. */
    public void bindTextEditClick(View parentView, EditionActivity activity, TextLayerState layerState) {
        parentView.findViewById(R.id.txtEditText).setOnClickListener(v -> {
            // Skips opening a dialog on an activity that is finishing, where showing it could
            // fail.
            if (activity != null && !activity.isFinishing()) {
                showAddTextSheet(activity, layerState);
            }
        });
    }

    // endregion

    // region Opacity Sheet

    /**
     * Bottom sheet de Opacidade (0–255).
     */
    public void showOpacitySheet(final EditionActivity activity, final TextLayerState state) {
        // Background opacity sheet: progress is the alpha value 0 to 255, and the label shows it
        // as a whole-number percentage.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View sheetView = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.seekbar_bottom_sheet, null);
        sheet.setContentView(sheetView);

        ImageView closeButton = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        TextView titleTextView = sheetView.findViewById(R.id.title);
        TextView resetButton = sheetView.findViewById(R.id.resetButton);
        SeekBar opacitySeekBar = sheetView.findViewById(R.id.seekbar);

        titleTextView.setText(R.string.opacity);
        resetButton.setVisibility(View.VISIBLE);

        resetButton.setOnClickListener(v -> {
            // 255 is full opacity, shown as 100%; unlike slider moves, Reset refreshes the draw
            // view rather than resetting the canvas.
            opacitySeekBar.setProgress(255);
            state.setBackgroundAlpha(opacitySeekBar.getProgress());
            percentageText.setText(opacitySeekBar.getProgress() * 100 / 255 + "%");
            activity.refreshDrawView();
        });

        // opacidade vai de 0 a 255 com step de 1
        opacitySeekBar.setMax(255);
        // Set before the listener is attached, so opening the sheet does not write the value back
        // or redraw.
        opacitySeekBar.setProgress(state.getBackgroundAlpha());
        // Integer division truncates, so alpha 150 gives 15000 / 255 = 58% (not 58.8), 0 gives 0%
        // and 255 gives 100%.
        percentageText.setText(opacitySeekBar.getProgress() * 100 / 255 + "%");

        closeButton.setOnClickListener(v -> sheet.dismiss());

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value set here is the background alpha only; the text color is not changed.
                state.setBackgroundAlpha(progress);
                activity.resetCanvas();
                percentageText.setText(progress * 100 / 255 + "%");
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sheet.show();
    }

    // endregion

    // region Add Text Sheet

    /**
     * Bottom sheet de adicionar/editar texto,
     * preenchido com o texto atual via state.getText().
     */
    public static void showAddTextSheet(final EditionActivity activity, final TextLayerState state) {

        // Uses the DialogStyle theme, unlike the other sheets, which take the default style.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity, R.style.DialogStyle);
        View view = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.add_text_bottom_sheet, null);

        sheet.setContentView(view);

        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;

                // design_bottom_sheet is the Material container that holds the content, and its
                // behavior controls the expanded state.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Now configure the behavior so it opens fully
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Skipping the collapsed state means dragging down hides the sheet instead of
                    // stopping half-open under the keyboard.
                    behavior.setSkipCollapsed(true);

                    // Tell the Dialog/Window to resize when the keyboard opens
                    if (bottomSheetDialog.getWindow() != null) {
                        // Adjust-resize shrinks the window when the keyboard opens, so the text
                        // field and buttons stay visible above it.
                        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
        });

        android.widget.ImageView btnApply = view.findViewById(R.id.closeButton);
        android.widget.ImageView btnDoneEdit = view.findViewById(R.id.doneButton);
        EditText input = view.findViewById(R.id.tvAddText);

        // recria o texto existente e seleciona todo o conteúdo (edição intuitiva)
        input.setSelectAllOnFocus(true);
        // Because select-all-on-focus is set, focusing the field selects the whole existing text
        // and typing replaces it.
        input.setText(state.getText());

        // This button discards the edit: it hides the keyboard using the field's window token,
        // then closes without touching the state.
        btnApply.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            sheet.dismiss();
        });

        btnDoneEdit.setOnClickListener(v -> {
            // The text is trimmed before it is stored, so "  hi " becomes "hi"; empty or blank
            // input is ignored and the sheet stays open.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                state.setText(text);
                activity.resetCanvas();
                sheet.dismiss();
            }
        });

        sheet.show();
    }

    // endregion

    // region Border Width Sheet

    /**
     * Bottom sheet de Border Width (strokeWidth).
     * progress direto = strokeWidth;
     */
    public static void showBorderWidthSheet(final EditionActivity activity, final TextLayerState state) {
        // Border width sheet: progress is the stroke width in whole units, with a maximum taken
        // from the current text size.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View sheetView = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.seekbar_bottom_sheet, null);
        sheet.setContentView(sheetView);

        ImageView closeButton = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        TextView titleTextView = sheetView.findViewById(R.id.title);
        TextView resetButton = sheetView.findViewById(R.id.resetButton);
        SeekBar borderSeekBar = sheetView.findViewById(R.id.seekbar);

        titleTextView.setText(R.string.border_width);
        resetButton.setVisibility(View.VISIBLE);

        resetButton.setOnClickListener(v -> {
            // Reset gives zero width; setting the state explicitly covers a bar already at 0,
            // where the listener would not fire.
            borderSeekBar.setProgress(0);
            state.setStrokeWidth(0.0F);
            percentageText.setText(String.valueOf(borderSeekBar.getProgress()));
            activity.resetCanvas();
        });

        // o máximo depende do fontSize: 10 % do tamanho do texto, no mínimo 20
        double maxBorder = Math.max(20.0, state.getTextSize() * 0.1);
        // The limit is 10% of the text size but never below 20: size 64 gives 6.4, so 20; size 400
        // gives 40; the cast drops any fraction.
        borderSeekBar.setMax((int) maxBorder);
        // A fractional stroke width is truncated for display, so 2.7 shows as 2 until the bar is
        // moved.
        borderSeekBar.setProgress((int) state.getStrokeWidth());
        percentageText.setText(String.valueOf(borderSeekBar.getProgress()));

        closeButton.setOnClickListener(v -> sheet.dismiss());

        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A plain yellow stroke color is replaced with a fixed ARGB value before the width
                // is stored; this runs on every change, programmatic ones included.
                if (state.getStrokeColor() == Color.YELLOW) {
                    state.setStrokeColor(0xFFFF872A);
                }

                percentageText.setText(String.valueOf(progress));
                state.setStrokeWidth(progress);
                activity.resetCanvas();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sheet.show();
    }

    // endregion

    // region Color Sheet (Background / Border / Single / Palette)

    /** Seção Color: Background Color, Border Color, Single Color, Color Palette. */
    public static void showColorSheet(final EditionActivity activity, final TextLayerState state) {
        // Color sheet with four pickers; each opens its dialog and then dismisses this sheet, so
        // the picker stays up on its own.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View view = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.bottom_sheet_color, null);
        sheet.setContentView(view);

        android.widget.ImageView btnClose = view.findViewById(R.id.btnClose);
        android.widget.LinearLayout btnBg = view.findViewById(R.id.btnBackgroundColor);
        android.widget.LinearLayout btnBorder = view.findViewById(R.id.btnBorderColor);
        android.widget.LinearLayout btnSinglePick = view.findViewById(R.id.btnSingleColor);
        android.widget.LinearLayout btnPalettePick = view.findViewById(R.id.btnColorPalette);

        btnClose.setOnClickListener(v -> sheet.dismiss());
        btnBg.setOnClickListener(v -> {
            // The background color can be null when none has been set yet, and the picker then
            // starts from yellow.
            Integer current = state.getBackgroundColor();
            int initial = (current == null) ? Color.YELLOW : current;
            ColorPicker.createPickerDialog(activity, c -> {
                // With alpha at 0 a new background color would stay invisible, so alpha is raised
                // to 150 first; a nonzero alpha is kept.
                if (state.getBackgroundAlpha() == 0) {
                    state.setBackgroundAlpha(150);
                }
                state.setBackgroundColor(c);
                activity.resetCanvas();
            }, initial).show();
            sheet.dismiss();
        });
        btnBorder.setOnClickListener(v -> {
            ColorPicker.createPickerDialog(activity, c -> {
                // A border color has no visible effect at zero width, so a default width is set
                // first: text size 23 gives 2, size 12 gives 1.
                if (state.getStrokeWidth() == 0.f) {
                    if (state.getTextSize() > 15)
                        state.setStrokeWidth(2);
                    else
                        state.setStrokeWidth(1);
                }
                state.setStrokeColor(c);
                activity.resetCanvas();
            }, state.getStrokeColor()).show();
            sheet.dismiss();
        });
        btnSinglePick.setOnClickListener(v -> {
            ColorPicker.createPickerDialog(activity, c -> {
                // The palette is cleared before the single color is set, so the single color is
                // the one left in effect.
                state.setColorPalette(null);
                state.setTextColor(c);
                activity.resetCanvas();
            }, state.getTextColor()).show();
            sheet.dismiss();
        });
        btnPalettePick.setOnClickListener(v -> {
            // The palette dialog opens from the current palette, and the chosen palette replaces
            // it; the single text color is left as it is.
            MultiColorDialog.createColorDialog(activity, p -> {
                state.setColorPalette(p);
                activity.resetCanvas();
            }, state.getColorPalette()).show();
            sheet.dismiss();
        });

        sheet.show();
    }

    // endregion

    // region Font Size Sheet

    /**
     * Bottom sheet de Font Size (0..150).
     * progress direto = textSize;
     * resetButton volta pra 23.
     */
    public static void showFontSizeSheet(final EditionActivity activity, final TextLayerState state) {
        // Font size sheet: progress is the text size in whole units and is written into the state
        // with no scaling.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View sheetView = android.view.LayoutInflater.from(activity)
            .inflate(R.layout.seekbar_bottom_sheet, null);

        sheet.setContentView(sheetView);

        // get views from bottom sheet
        ImageView closeButton = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);

        TextView titleTextView = sheetView.findViewById(R.id.title);
        TextView resetButton = sheetView.findViewById(R.id.resetButton);
        SeekBar fontSizeSeekBar = sheetView.findViewById(R.id.seekbar);

        titleTextView.setText(R.string.font_size);
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(v -> {
            // Reset sets size 23; the explicit setter keeps it working when the bar is already at
            // 23 and the listener does not fire.
            fontSizeSeekBar.setProgress(23);
            state.setTextSize(fontSizeSeekBar.getProgress());
            percentageText.setText(String.valueOf(fontSizeSeekBar.getProgress()));
            activity.resetCanvas();
        });

        // sets up seek bar
        fontSizeSeekBar.setMax(clampSeekMax(64));
        // The float text size is truncated for display, so 23.7 shows as 23.
        fontSizeSeekBar.setProgress((int) state.getTextSize());
        percentageText.setText(String.valueOf(fontSizeSeekBar.getProgress()));

        // close button listener
        closeButton.setOnClickListener(v -> {
            sheet.dismiss();
        });

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step, including 0, is stored directly and redrawn at once; nothing waits
                // for the touch to end.
                state.setTextSize(progress);
                percentageText.setText(String.valueOf(progress));
                activity.resetCanvas();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // show the bottom sheet after setup
        sheet.show();
    }

    // endregion

    /** Seção Format: Bold / Italic / Underline / Strike (toggles). */
    public static void showTextFormatSheet(final EditionActivity activity, final TextLayerState state) {
        // Format sheet of four independent toggles; each tap flips one flag in the state and
        // redraws, and the sheet stays open for more changes.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        View view = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.bottom_sheet_text_format, null);
        sheet.setContentView(view);

        android.widget.ImageView btnClose = view.findViewById(R.id.btnClose);
        android.widget.LinearLayout btnBold = view.findViewById(R.id.btnBold);
        android.widget.LinearLayout btnItalic = view.findViewById(R.id.btnItalic);
        android.widget.LinearLayout btnUnderline = view.findViewById(R.id.btnUnderline);
        android.widget.LinearLayout btnStrike = view.findViewById(R.id.btnStrike);

        ImageView ivBold = view.findViewById(R.id.ivBold);
        ImageView ivItalic = view.findViewById(R.id.ivItalic);
        ImageView ivUnderline = view.findViewById(R.id.ivUnderline);
        ImageView ivStrike = view.findViewById(R.id.ivStrike);

        // reflete o estado atual nos toggles
        ivBold.setSelected(state.isBold());
        ivItalic.setSelected(state.isItalic());
        ivUnderline.setSelected(state.isUnderline());
        ivStrike.setSelected(state.isStrikeThrough());

        btnClose.setOnClickListener(v -> sheet.dismiss());
        btnBold.setOnClickListener(v -> {
            // The icon's selection is set from the negated current value before the state flips,
            // so icon and state end up matching.
            ivBold.setSelected(!state.isBold());
            state.setBold(!state.isBold());
            activity.resetCanvas();
        });
        btnItalic.setOnClickListener(v -> {
            ivItalic.setSelected(!state.isItalic());
            state.setItalic(!state.isItalic());
            activity.resetCanvas();
        });
        btnUnderline.setOnClickListener(v -> {
            ivUnderline.setSelected(!state.isUnderline());
            state.setUnderline(!state.isUnderline());
            activity.resetCanvas();
        });
        btnStrike.setOnClickListener(v -> {
            ivStrike.setSelected(!state.isStrikeThrough());
            state.setStrikeThrough(!state.isStrikeThrough());
            activity.resetCanvas();
        });

        // The toggles already show the state read when the sheet was built.
        sheet.show();
    }

}
