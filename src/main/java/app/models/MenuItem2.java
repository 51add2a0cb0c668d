package app.models;

import app.drawing.DrawableSticker;

/**
 * Label, position and tool are fixed when the item is built, and selected starts false.
 */
public class MenuItem2
{
    private String label;
    private int position;
    private boolean selected;
    private final DrawableSticker tool;
    
    public MenuItem2(String label, int position, DrawableSticker tool)
    {
        this.label = label;
        this.position = position;
        this.tool = tool;
        selected = false;
    }
    
    @Override
    public String toString()
    {
        return label;
    }
    
}
