/*
 * Subclass of MagicText with only the context-and-attributes constructor, the one used when
 * inflating from XML.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.util.AttributeSet;

import app.drawing.MagicText;

public class UIMagicTextView extends MagicText {

	public UIMagicTextView(Context context, AttributeSet set) {
		super(context, set);
	}
}
