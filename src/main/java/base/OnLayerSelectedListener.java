package base;

import app.drawing.DrawableSticker;

/**
 * The editor screen as the canvas and the option menus see it: told when a layer is selected or a
 * text is entered, and asked for the layer being erased and to redraw.
 */
public interface OnLayerSelectedListener {

    /**
     * Called with null when nothing is selected any more.
     */
    void onLayerSelected(DrawableSticker layer);

    void addText(String text);

    DrawableSticker getSelectedLayer();

    void invalidateViews();
}
