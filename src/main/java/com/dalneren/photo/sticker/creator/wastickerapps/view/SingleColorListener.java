package com.dalneren.photo.sticker.creator.wastickerapps.view;

/**
 * Interface used to get color when a color is selected
 *
 */
public interface SingleColorListener {
    /**
     * Called with the chosen color each time a color is selected.
     */
    public void colorChanged(int color) ;
}
