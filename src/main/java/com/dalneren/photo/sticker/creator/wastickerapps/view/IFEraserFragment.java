package com.dalneren.photo.sticker.creator.wastickerapps.view;

public interface IFEraserFragment {
    /**
     * Receives two flags, one for the save state and one for the redo state.
     */
    void updateFragment(boolean stateSave, boolean stateReDo);
}
