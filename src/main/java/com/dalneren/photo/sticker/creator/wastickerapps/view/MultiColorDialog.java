/*
 * Builds a two-tab dialog for choosing a colour palette. createColorDialog sizes it to 65% of the
 * activity's visible window height and inflates a FragmentTabHost. Inside a runnable posted to the
 * tab host, it adds a tab that lists stored palettes and a tab for composing a palette of up to
 * five colours. Both tabs write their choice into one SelectedPalette holder, which the OK button
 * reads. A choice with at least two colours goes to the listener, and a palette marked saved but
 * not custom is first added as a custom palette. The tab factories and the adapter reach the
 * builders through the package-level static entry points.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import app.core.Persistence;
import app.core.StyledTextUtil;
import app.drawing.MagicText;
import app.models.ColorPalette;

import java.util.List;

public class MultiColorDialog {

    // --- acessos usados pelas abas e pelo adapter ---
    static AppCompatImageButton newIconButton(final AppCompatActivity context, final int id) {
        // Gives the adapter access to the icon-button builder for each row's delete button.
        return buildIconButton(context, id);
    }

    static View createColorPickerTab(final AppCompatActivity context, final SelectedPalette palette, final int width) {
        return buildColorPickerView(context, palette, width);
    }

    static View createPaletteListTab(final AppCompatActivity context, final SelectedPalette palette, final int height, final int width, final FragmentTabHost tabHost) {
        return buildPaletteListView(context, palette, height, width, tabHost);
    }

    //---------- construção pública do dialog ----------
    public static AlertDialog createColorDialog(final AppCompatActivity context, final MultiColorListener result, final ColorPalette initialPalette) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppPopup);
        // For example, a visible frame 2000 px tall gives a height of 1300 px, which goes to the
        // palette-list tab factory.
        int dialogHeight = (int) (getVisibleFrame(context).height() * 0.65f);
        setupDialog(context, builder, dialogHeight, initialPalette, result);
        return builder.create();
    }

    /**
     * Uses the theme's borderless selectable background when setting it does not throw; a
     * RuntimeException is printed and the button is kept without it. The button also gets a 4 dp
     * right margin through LinearLayout params, and the given drawable id becomes its image.
     */
    private static AppCompatImageButton buildIconButton(final AppCompatActivity context, final int id) {
        AppCompatImageButton imageButton = new AppCompatImageButton(context);
        try {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            imageButton.setBackgroundResource(typedValue.resourceId);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        int marginPx = ActivityHelper.getDpInt(context.getResources(), 4);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.setMargins(0, 0, marginPx, 0);
        imageButton.setLayoutParams(blp);
        imageButton.setImageResource(id);
        return imageButton;
    }

    private static void setupDialog(final AppCompatActivity context, final AlertDialog.Builder builder, final int height, final ColorPalette initialPalette, final MultiColorListener result) {
        // Inflated without a parent; setView below makes it the dialog's whole content.
        FragmentTabHost tabHost = (FragmentTabHost) context.getLayoutInflater().inflate(R.layout.color_dialog, null);
        final String colorPaletteTabTitle = context.getString(R.string.color_palette);
        final String createPaletteTabTitle = context.getString(R.string.new_palette);
        tabHost.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setup must run before any tab is added, and tab content goes into the framework's
        // tabcontent container.
        tabHost.setup(context, context.getSupportFragmentManager(), android.R.id.tabcontent);
        // This is the single shared holder. Both tab factories and the OK handler keep this same
        // object, so whichever tab last set palette decides what OK returns. It starts as
        // initialPalette, which may be null.
        final SelectedPalette selectedPalette = new SelectedPalette();
        selectedPalette.palette = initialPalette;
        final TabHost.TabSpec createPaletteTab = tabHost.newTabSpec(createPaletteTabTitle).setIndicator(createPaletteTabTitle);
        final TabHost.TabSpec selectPaletteTab = tabHost.newTabSpec(colorPaletteTabTitle).setIndicator(colorPaletteTabTitle);
        // Tabs are added only when the posted runnable runs, so their factories read the tab
        // host's width after that point. The palette list is added first and is therefore the tab
        // shown at first.
        tabHost.post(() -> {
            tabHost.addTab(selectPaletteTab
                    .setContent(new PaletteTabFactory(context, selectedPalette, height, tabHost)));
            tabHost.addTab(createPaletteTab
                    .setContent(new ColorPickerTabFactory(context, selectedPalette, tabHost)));
        });
        // Cancel has no listener and only dismisses the dialog.
        builder.setNegativeButton(context.getString(android.R.string.cancel), null);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, w) -> {
            ColorPalette selection = selectedPalette.palette;
            // OK reports nothing when no palette is held, no listener was given, or the palette
            // has fewer than two colours; the dialog still closes.
            if (selection != null && result != null && selection.colors.size() >= 2) {
                // A palette marked saved but not custom is stored as custom before the listener
                // sees it. The creator tab's palette is one such case once it holds two colours.
                if (!selectedPalette.palette.custom && selectedPalette.palette.saved) {
                    ColorPalette.addCustom(context, selectedPalette.palette);
                }
                result.colorChanged(selectedPalette.palette);
            }
        });
        builder.setView(tabHost);
    }

    private static View buildColorPickerView(final AppCompatActivity context, final SelectedPalette selectedPalette, final int width) {
        View layout = context.getLayoutInflater().inflate(R.layout.color_pallete_creator, null);
        final MagicText text = layout.findViewById(R.id.txtView);
        // Five slots share the tab width less 60 dp. For example, 1080 px at 3x density leaves
        // 1080-180=900 px, which gives 180 px per slot.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.getResources().getDisplayMetrics());
        final float measuredWidth = ((width) - dp) / 5f;
        // Each build of this tab gets a fresh palette, emptied and pointed at slot 0. index is the
        // slot that the next pick fills or overwrites.
        final ColorPalette palette = new ColorPalette();
        ViewGroup colorsLinearLayout = layout.findViewById(R.id.colors);
        ColorView colorView = layout.findViewById(R.id.colorViewPalette);
        palette.colors.clear();
        palette.selectedColor = null;
        palette.index = 0;
        // Each colour picked in the ColorView either inserts at index, when index is past the end,
        // or replaces the colour there. index then advances and wraps from 5 back to 0. For
        // example, five picks A to E give [A,B,C,D,E] with index 0, so a sixth pick replaces A.
        colorView.setSelectionListener(selected -> {
            if (palette.colors.size() != 5 && palette.index >= palette.colors.size()) {
                if (palette.colors.size() == 5) {
                    palette.colors.remove(palette.index);
                }
                palette.colors.add(palette.index, selected);
                palette.index += 1;
            } else {
                palette.colors.remove(palette.index);
                palette.colors.add(palette.index, selected);
                palette.index += 1;
            }
            if (palette.index == 5) {
                palette.index = 0;
            }
            // From two colours on, the holder points at this palette and marks it saved, which the
            // OK handler depends on. With a single colour, the earlier selection stays in place.
            if (palette.colors.size() >= 2) {
                selectedPalette.palette = palette;
                palette.saved = true;
            }
            // Slots are rebuilt so the ring follows index, and the preview text is then recoloured
            // with the palette.
            rebuildColorSlots(context, colorsLinearLayout, measuredWidth, palette, colorView, text);
            text.setText(StyledTextUtil.cycleColorsText(text.getText().toString(), palette));
            text.invalidate();
        });
        // The first build shows five empty slots and a hidden reset button.
        rebuildColorSlots(context, colorsLinearLayout, measuredWidth, palette, colorView, text);
        return layout;
    }

    private static View buildPaletteListView(final AppCompatActivity context, final SelectedPalette selectedPalette, final int height, final int width, final FragmentTabHost tabHost) {
        int initialIndex = -1;
        View layout = context.getLayoutInflater().inflate(R.layout.color_palletes, null);
        RecyclerView recyclerView = layout.findViewById(R.id.colorPaletteRecyclerView);
        final MagicText text = layout.findViewById(R.id.txtView);
        // Each circle in a row is a fifth of the tab width less 40 dp.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context.getResources().getDisplayMetrics());
        final float measuredWidth = ((width) - dp) / 5f;
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(true);
        // A one-column grid, so each palette gets its own full-width row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        final List<ColorPalette> palettes = ColorPalette.getPalettes(context);
        // The loop does not break, so initialIndex ends as the last position equal to the held
        // palette. It stays -1 when nothing matches or nothing is held.
        for (int i = 0; i < palettes.size(); i++) {
            final ColorPalette palette = palettes.get(i);
            if (selectedPalette.palette != null && selectedPalette.palette.equals(palette)) {
                initialIndex = i;
            }
        }
        if (initialIndex != -1) {
            final int position = initialIndex;
            // After layout, the list scrolls to the row after the match, or to the match itself
            // when it is the last row.
            recyclerView.post(() -> {
                if (palettes.size() == position + 1) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.smoothScrollToPosition(position + 1);
                }
            });
        }
        // The adapter reads the palette list again, so initialIndex holds only if both reads
        // return the same order.
        setupPaletteAdapter(context, recyclerView, text, initialIndex, selectedPalette, measuredWidth);
        return layout;
    }

    private static Rect getVisibleFrame(final AppCompatActivity context) {
        final Rect rect = new Rect();
        // The window area not covered by system decorations; only the dialog height uses it.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    //---------- internals ----------
    private static void setupPaletteAdapter(final AppCompatActivity context, final RecyclerView recyclerView, final MagicText text, final int initialIndex, final SelectedPalette selectedPalette, final float width) {
        // Loads the palettes, lets the adapter highlight initialIndex and, when a match exists,
        // recolours the preview with it before the adapter is attached.
        final List<ColorPalette> palettes = ColorPalette.getPalettes(context);
        RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(context, palettes, initialIndex, selectedPalette, text, width);
        if (initialIndex != -1) {
            final ColorPalette palette = palettes.get(initialIndex);
            text.setText(StyledTextUtil.cycleColorsText(text.getText().toString(), palette));
            text.invalidate();
        }
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows one row per palette. selectedIndex marks the highlighted row and starts at the matched
     * index, while initialIndex stays fixed for the delete handler.
     */
    static class RecyclerViewAdapter extends RecyclerView.Adapter<LinearViewHolder> {
        /**
         * After a delete, this is replaced with a fresh read of the stored palettes.
         */
        List<ColorPalette> palettes;
        private int selectedIndex;
        final int initialIndex;
        final AppCompatActivity context;
        private final SelectedPalette selectedPalette;
        private final MagicText text;
        final float width;

        RecyclerViewAdapter(final AppCompatActivity context, final List<ColorPalette> palettes, final int initialIndex,
                            final SelectedPalette selectedPalette, final MagicText text, final float width) {
            this.palettes = palettes;
            this.selectedIndex = initialIndex;
            this.initialIndex = initialIndex;
            this.context = context;
            this.selectedPalette = selectedPalette;
            this.width = width;
            this.text = text;
        }

        @Override
        public LinearViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each row is a bare horizontal LinearLayout. The background set here is replaced in
            // every bind by the selection colour or transparency.
            LinearLayout lineLayout = new LinearLayout(parent.getContext());
            lineLayout.setBackgroundColor(Color.GREEN);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineLayout.setLayoutParams(layoutParams);
            int pad = ActivityHelper.getDpInt(context.getResources(), 2);
            lineLayout.setPadding(0, pad, 0, pad);
            return new LinearViewHolder(lineLayout);
        }

        @Override
        public void onBindViewHolder(final LinearViewHolder myViewHolder, final int position) {
            // Rows are recycled, so the previous circles and delete button are removed before this
            // palette is drawn.
            myViewHolder.container.removeAllViews();
            final ColorPalette palette = palettes.get(position);
            // Tapping a row makes its palette the dialog's selection, recolours the preview and
            // rebinds all rows so only this row keeps the highlight.
            myViewHolder.container.setOnClickListener(view -> {
                selectedPalette.palette = palette;
                text.setText(StyledTextUtil.cycleColorsText(text.getText().toString(), palette));
                text.invalidate();
                selectedIndex = position;
                notifyDataSetChanged();
            });
            // One circle per colour, 40 dp tall and width pixels wide.
            for (final Integer color : palette.colors) {
                CircleView circleView = new CircleView(context);
                int circleRadius = ActivityHelper.getDpInt(context.getResources(), 40);
                LinearLayout.LayoutParams palleteLineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                palleteLineparams.gravity = Gravity.CENTER;
                circleView.setLayoutParams(palleteLineparams);
                palleteLineparams.height = circleRadius;
                palleteLineparams.width = (int) width;
                circleView.setCircleColor(color);
                myViewHolder.container.addView(circleView);
            }
            // Only palettes marked saved get a right-aligned delete button.
            if (palette.saved) {
                // delete
                LinearLayout deleteGroup = new LinearLayout(context);
                deleteGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                deleteGroup.setGravity(Gravity.RIGHT);
                View v = MultiColorDialog.newIconButton(context, R.drawable.ic_delete_forever_gray_24px);
                // Delete removes the palette from storage, reloads the list and clears the
                // highlight. If the first matched index is now past the end, the preview takes the
                // last palette's colours. Otherwise the text is set back to its plain string,
                // which drops any colour spans.
                v.setOnClickListener(view -> {
                    Persistence.removeColorPalette(context, palette);
                    palettes = ColorPalette.getPalettes(context);
                    selectedIndex = -1;
                    RecyclerViewAdapter.this.notifyDataSetChanged();
                    if (initialIndex != -1 && initialIndex >= palettes.size()) {
                        text.setText(StyledTextUtil.cycleColorsText(
                                text.getText().toString(), palettes.get(palettes.size() - 1)));
                        text.invalidate();
                    } else {
                        text.setText(text.getText().toString());
                        text.invalidate();
                    }
                });
                deleteGroup.addView(v);
                myViewHolder.container.addView(deleteGroup);
            }
            // The highlight goes by position rather than by palette, so after a reload it follows
            // whichever row sits at selectedIndex.
            if (selectedIndex == position) {
                myViewHolder.container.setBackgroundColor(0x50FFFF00);
            } else {
                myViewHolder.container.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return palettes.size();
        }
    }

    /**
     * Redraws the five colour slots and the reset button at the end from palette. Empty slots get
     * colour 0 and the slot at index gets a yellow ring. Tapping a filled slot moves index there
     * and loads its colour into the picker as the start colour, so the next pick replaces it;
     * tapping an empty slot does nothing.
     */
    private static void rebuildColorSlots(final AppCompatActivity context, final ViewGroup colorsLinearLayout, final float width, final ColorPalette palette, final ColorView colorView, final TextView text) {
        colorsLinearLayout.removeAllViews();
        final View resetButton = buildIconButton(context, R.drawable.ic_restore_black_24px);
        // Reset empties the palette, sends index back to 0, strips colour from the preview and
        // redraws. Any holder still pointing at this palette now sees it empty, so OK ignores it
        // as having fewer than two colours.
        resetButton.setOnClickListener(v -> {
            System.out.println("MultiColorDialog.onClick RESET");
            palette.colors.clear();
            palette.index = 0;
            text.setText(text.getText().toString());
            text.invalidate();
            rebuildColorSlots(context, colorsLinearLayout, width, palette, colorView, text);
        });
        // The reset button shows only once at least one colour exists.
        if (palette.colors.size() >= 1) {
            resetButton.setVisibility(View.VISIBLE);
        } else {
            resetButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < 5; i++) {
            final CircleView savedColor = new CircleView(colorsLinearLayout.getContext());
            // The tag holds the slot number as a string, which the click handler parses back.
            savedColor.setTag("" + i);
            LinearLayout.LayoutParams palleteLineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            palleteLineparams.gravity = Gravity.CENTER;
            savedColor.setLayoutParams(palleteLineparams);
            palleteLineparams.height = ActivityHelper.getDpInt(context.getResources(), 40);
            palleteLineparams.width = (int) width;
            int currentColor;
            if (palette.colors == null || palette.colors.size() < (i + 1)) {
                currentColor = 0;
                savedColor.setCircleColor(currentColor);
                savedColor.invalidate();
            } else {
                currentColor = palette.colors.get(i);
                savedColor.setCircleColor(currentColor);
                savedColor.invalidate();
            }
            if (palette.colors != null && palette.index == i) {
                savedColor.setCircleStrokeColor(Color.YELLOW);
                savedColor.invalidate();
            }

            colorsLinearLayout.addView(savedColor);

            // currentColor is captured when the slot is built. Slots are rebuilt after every pick
            // and reset, so it matches the slot's colour when tapped. The old ring is found by
            // child position, which equals the slot number because the slots are added before the
            // reset button.
            savedColor.setOnClickListener(view -> {
                int tag = Integer.parseInt(view.getTag().toString());
                int old = palette.index;
                if (tag < palette.colors.size()) {
                    colorView.setStartColor(currentColor);
                    colorView.invalidate();
                    palette.index = tag;
                    CircleView oldView = (CircleView) colorsLinearLayout.getChildAt(old);
                    oldView.setCircleStrokeColor(Color.TRANSPARENT);
                    oldView.invalidate();
                    savedColor.setCircleStrokeColor(Color.YELLOW);
                    savedColor.invalidate();
                }
            });
        }
        colorsLinearLayout.addView(resetButton);
    }

    //---------- pequena classe de estado compartilhado ----------
    static class SelectedPalette {
        /**
         * A mutable box shared by both tabs and the OK handler; null means nothing has been
         * chosen.
         */
        ColorPalette palette;
    }
}
