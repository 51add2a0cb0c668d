/*
 * Checked exception that only passes its message unchanged to Exception.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

public class MaxSizeExcetion extends Exception {
    public MaxSizeExcetion(String message) {
        super(message);
    }
}
