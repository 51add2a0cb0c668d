package app.models;

import app.drawing.DrawableSticker;

/**
 * Label, position and layer are fixed when the item is built, and selected starts false.
 */
public class LayerRowItem
{
    private String label;
    private int position;
    private boolean selected;
    private final DrawableSticker layer;
    
    public LayerRowItem(String label, int position, DrawableSticker layer)
    {
        this.label = label;
        this.position = position;
        this.layer = layer;
        selected = false;
    }
    
    @Override
    public String toString()
    {
        return label;
    }
    
}
