/*
 * Spinner that exposes its protected onDetachedFromWindow through a public method, so outside code
 * can run the detach step directly.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    public void detachFromWindow() {
        super.onDetachedFromWindow();
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
