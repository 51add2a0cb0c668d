/*
 * Builds the colour-picker tab of MultiColorDialog when the tab host asks for it, and passes on
 * the dialog's shared SelectedPalette so that picks made here reach the OK handler.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

class ColorPickerTabFactory implements TabHost.TabContentFactory {
    final AppCompatActivity context;
    final MultiColorDialog.SelectedPalette selectedPalette;
    final FragmentTabHost tabHost;

    ColorPickerTabFactory(final AppCompatActivity context, final MultiColorDialog.SelectedPalette selectedPalette, final FragmentTabHost tabHost) {
        this.context = context;
        this.selectedPalette = selectedPalette;
        this.tabHost = tabHost;
    }

    @Override
    public View createTabContent(final String tag) {
        // The width is the tab host's measurement at the moment this content is built, not a fixed
        // value.
        return MultiColorDialog.createColorPickerTab(context, selectedPalette, tabHost.getMeasuredWidth());
    }
}
