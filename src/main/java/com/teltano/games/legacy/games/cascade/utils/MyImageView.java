/*
 * Shows an image and, while red is true, draws a red X corner to corner over it. It uses the paint
 * passed in and sets the stroke width and color on that same object.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    Paint p;
    public boolean red = false;

    public MyImageView(Context context, Paint p) {
        super(context);
        this.p = p;
        this.p.setStrokeWidth(6);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The image is drawn first so the cross lies on top of it.
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        this.p.setColor(Color.RED);

        if (red) {
            canvas.drawLine(0, 0, width, height, this.p);
            canvas.drawLine(0, height, width, 0, this.p);
        }
    }
}
