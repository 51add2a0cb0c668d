package com.dalneren.photo.sticker.creator.wastickerapps.view;

/**
 * Direction for moving a layer within the stacking order.
 */
public enum LayerSequence {

    SEND_TO_BACK,
    BRING_TO_FRONT
}
