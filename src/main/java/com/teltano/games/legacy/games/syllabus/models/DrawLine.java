/*
 * A View that draws a connector between two other views: a 7-pixel anti-aliased line from the
 * middle of the start view's right edge to the middle of the end view's left edge, with a radius-5
 * dot at each end. Positions are found by adding offsets up the parent chain until the parent
 * whose id is root, so coordinates are relative to that layout.
 */
package com.teltano.games.legacy.games.syllabus.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.teltano.games.R;

public class DrawLine extends View {

	Paint paint;
	View startView;
	View endView;

	public DrawLine(Context context, View startView, View endView, int color) {
		super(context);
		paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(7);
		paint.setAntiAlias(true);
		this.startView = startView;
		this.endView = endView;
	}

	/**
	 * Color.parseColor takes strings such as "#FF0000" and throws IllegalArgumentException on one
	 * it cannot parse.
	 */
	public DrawLine(Context context, View startView, View endView, String color) {
		super(context);
		paint = new Paint();
		paint.setColor(Color.parseColor(color));
		paint.setStrokeWidth(7);
		paint.setAntiAlias(true);
		this.startView = startView;
		this.endView = endView;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawLine(getRelativeLeft(startView) + startView.getWidth(), getRelativeTop(startView) + startView.getHeight() / 2, getRelativeLeft(endView), getRelativeTop(endView) + endView.getHeight() / 2, paint);
		canvas.drawCircle(getRelativeLeft(startView) + startView.getWidth(), getRelativeTop(startView) + startView.getHeight() / 2, 5, paint);
		canvas.drawCircle(getRelativeLeft(endView), getRelativeTop(endView) + endView.getHeight() / 2, 5, paint);
	}
	
	/**
	 * Each view must sit somewhere beneath the view with id root. A view at left 10 inside a
	 * container at left 40 that sits directly in root returns 50.
	 */
	private int getRelativeLeft(View myView) {
	    if (((View)myView.getParent()).getId() == R.id.root)
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View)myView.getParent());
	}
	
	/**
	 * Same walk as getRelativeLeft, using top offsets: top 5 inside a container at top 30 gives
	 * 35.
	 */
	private int getRelativeTop(View myView) {
	    if (((View)myView.getParent()).getId() == R.id.root)
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View)myView.getParent());
	}
}
