/*
 * Builds the stored-palette list tab of MultiColorDialog when the tab host asks for it. It passes
 * on the dialog's shared SelectedPalette, the height computed when the dialog was created, and the
 * tab host.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

class PaletteTabFactory implements TabHost.TabContentFactory {
    final AppCompatActivity context;
    final MultiColorDialog.SelectedPalette selectedPalette;
    final int height;
    final FragmentTabHost tabHost;

    PaletteTabFactory(final AppCompatActivity context, final MultiColorDialog.SelectedPalette selectedPalette, final int height, final FragmentTabHost tabHost) {
        this.context = context;
        this.selectedPalette = selectedPalette;
        this.height = height;
        this.tabHost = tabHost;
    }

    @Override
    public View createTabContent(String tag) {
        // The width is the tab host's measurement at the moment this content is built.
        return MultiColorDialog.createPaletteListTab(context, selectedPalette, height, tabHost.getMeasuredWidth(), tabHost);
    }
}
