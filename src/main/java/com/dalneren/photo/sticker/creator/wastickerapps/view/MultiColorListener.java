/*
 * Callback for receiving a ColorPalette whenever the chosen colors change.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import app.models.ColorPalette;

public interface MultiColorListener {
	void colorChanged(ColorPalette colorPallete);
}
