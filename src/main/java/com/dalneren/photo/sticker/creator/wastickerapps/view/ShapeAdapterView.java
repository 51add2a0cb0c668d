/*
 * Preview view that draws a single ShapeLayer scaled to fill the view, with its shape type and
 * colour read from XML attributes when the view is inflated.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import app.drawing.ShapeLayer;

public class ShapeAdapterView extends View {

	private ShapeLayer shape;

	public ShapeAdapterView(Context context, AttributeSet set) {
		super(context, set);

		applyAttributes(context, set);
	}

	private void applyAttributes(Context context, AttributeSet set) {
		// The shapeType attribute picks the shape, with 0 as the default; shapeColor picks the colour,
		// with red as the default.
		TypedArray a = context.getTheme().obtainStyledAttributes(set, R.styleable.ShapeAdapterView, 0, 0);

		int shapeType = a.getInteger(R.styleable.ShapeAdapterView_shapeType, 0);

		shape = new ShapeLayer(shapeType, null);

		try {
			int color = a.getInteger(R.styleable.ShapeAdapterView_shapeColor, Color.RED);

			System.out.println("ShapeAdapterView.applyShapeType " + color);

			shape.getStyle().setColor(color);
		}

		finally {
			// Recycled in finally so the TypedArray is released even if reading or applying the
			// colour throws.
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas can) {
		super.onDraw(can);

		if(shape != null)
		{
			// The size is set again on every draw, so the shape follows the view's current
			// measured size after layout changes.
			shape.setSize(this.getMeasuredWidth(), this.getMeasuredHeight());
			shape.draw(getContext(), can, false);
		}
	}

	/**
	 * Returns the colour applied to the shape: the shapeColor attribute, red by default.
	 */
	public int getBackgroundColor() {
		return shape.getStyle().getColor();
	}
}
