/*
 * Draws a black path of line segments and, on top of it, an optional second path in a colour from
 * resources. Both arrays use the flat layout of Canvas.drawLines, four floats per segment (start
 * x, start y, end x, end y). After the lines, a circle is drawn at every segment end and at each
 * path's first point to cover the joints.
 */
package com.teltano.games.legacy.games.slide_maze.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.teltano.games.R;

public class DrawView extends View {
    float[] ptsLines;
    float[] coachPtsLines;
    Paint paint = new Paint();
    Paint coachPaint = new Paint();
   /**
    * Shared by both paints. The joint circles use half of it as their radius. The default is 50.
    */
   float strokeWidth;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokeWidth = 50;

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        coachPaint.setColor(getResources().getColor(R.color.buttons_right));
        coachPaint.setStrokeWidth(strokeWidth);
        coachPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Keeps both paints and the circle radius in step. Nothing here requests a redraw.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        coachPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Without the main path nothing is drawn, even if coach points are set.
        if(ptsLines != null) {
            canvas.drawLines(ptsLines, paint); // draw lines
            if(coachPtsLines != null) {
                canvas.drawLines(coachPtsLines, coachPaint);
            }

            // Indexes 2, 6, 10 and so on are each segment's end x, with its y just after. The
            // length must therefore be a non-zero multiple of 4. For a length of 8 the loop visits
            // i = 2 and 6.
            for(int i = 2; i < ptsLines.length; i += 4) {
                canvas.drawCircle(ptsLines[i], ptsLines[i+1], strokeWidth / 2, paint);
            }
            if(coachPtsLines != null) {
                for (int i = 2; i < coachPtsLines.length; i += 4) {
                    canvas.drawCircle(coachPtsLines[i], coachPtsLines[i + 1], strokeWidth / 2, coachPaint);
                }
            }

            // Starting point
            canvas.drawCircle(ptsLines[0], ptsLines[1], strokeWidth / 2, paint);
            if(coachPtsLines != null)
                canvas.drawCircle(coachPtsLines[0], coachPtsLines[1], strokeWidth / 2, coachPaint);
        }
    }

    /**
     * Stores the reference only. The new points appear on the next onDraw.
     */
    public void setCoachPtsLines(float[] pts) {
        coachPtsLines = pts;
    }

    public void setPtsLines(float[] pts) {
        ptsLines = pts;
    }
}
