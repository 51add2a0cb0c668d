package com.dalneren.photo.sticker.creator.wastickerapps.view;

public interface IFEraserFragment {
    /**
     * Receives two flags, one for the undo state and one for the redo state.
     */
    void updateFragment(boolean canUndo, boolean canRedo);
}
