package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.w_2;

public class CustomSpinner extends w_2 {

    /**
     * Exposes the protected detach callback so callers can invoke it directly.
     */
    public void detachFromWindow() {
        super.onDetachedFromWindow();
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
