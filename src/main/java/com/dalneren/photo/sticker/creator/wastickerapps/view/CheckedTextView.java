/*
 * Text view that shows a checked or unchecked icon above its text, chosen by a flag. On each draw
 * it swaps in the matching icon as the top compound drawable, draws again, then puts the earlier
 * top drawable back, so the icon always follows the flag rather than any drawable set elsewhere.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

public class CheckedTextView extends AppCompatTextView {

    private boolean checked;
    private Drawable checkedDrawable, uncheckedDrawable;

    private void loadDrawables() {
        this.checkedDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_on);
        this.uncheckedDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_off);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Modify the top drawable (checked/unchecked)
        Drawable[] drawables = getCompoundDrawables();
        // Index 1 is the top slot in left, top, right, bottom order; it is saved here so it can be
        // restored after drawing.
        Drawable topDrawable = drawables[1];
        setCompoundDrawablesWithIntrinsicBounds(null, this.checked ? this.checkedDrawable : this.uncheckedDrawable, null, null);

        super.onDraw(canvas);

        setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
