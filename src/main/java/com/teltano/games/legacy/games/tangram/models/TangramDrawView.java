/*
 * Draws shapes, points and outlines into an off-screen bitmap the size of the display, through
 * frameDrawer and one shared paint. onDraw copies that bitmap into drawingBounds. The helpers do
 * not invalidate the view, so their drawings appear on the view's next redraw.
 */
package com.teltano.games.legacy.games.tangram.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class TangramDrawView extends View {
    int drawingWidth;
    int drawingHeight;

    /**
     * Radius used by drawPoints for each vertex dot.
     */
    int circleRadius = 10;

    Paint paint;
    Bitmap frame; // frame we draw on
    Canvas frameDrawer;
    Rect drawingBounds;

    public TangramDrawView(Context context){
        super(context);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        this.drawingWidth = dm.widthPixels;
        this.drawingHeight = dm.heightPixels;

        // ARGB_8888 takes 4 bytes per pixel, e.g. 1080x1920 is about 8.3 MB.
        frame = Bitmap.createBitmap(drawingWidth, drawingHeight, Bitmap.Config.ARGB_8888);
        frameDrawer = new Canvas(frame);
        // Covers the whole display; onDraw stretches the bitmap to this rect whatever the view's
        // own size.
        drawingBounds = new Rect(0, 0, drawingWidth, drawingHeight);

        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);   // default color
    }

    public void drawRectangle(float x, float y, float width, float height){
        // Switches to stroke for an outline, then back to fill so later circles are filled discs.
        paint.setStyle(Paint.Style.STROKE);

        // RectF takes left, top, right, bottom, so right and bottom are x + width and y + height.
        RectF rect = new RectF(x, y, x + width, y + height);
        this.frameDrawer.drawRect(rect, paint);

        paint.setStyle(Paint.Style.FILL);
    }

    public void drawCircle(float x, float y, float radius){
        frameDrawer.drawCircle(x, y, radius, paint);
    }

    /**
     * Draws each vertex as a circle of circleRadius in the paint's current color and style.
     */
    public void drawPoints(ArrayList<PointF> vertexList){
        if (vertexList.size() > 0) {
            for (PointF point : vertexList) {
                drawCircle(point.x, point.y, this.circleRadius);
            }

        }
    }

    /**
     * Closes the polygon: 3 points draw 3 lines; 2 points draw the same segment twice; 0 or 1
     * draws nothing.
     */
    public void drawContour(ArrayList<PointF> vertexList){
        if(vertexList.size()>1){
            // draw lines for shape contour
            for(int j=1; j < vertexList.size(); j++) {
                PointF p1 = vertexList.get(j-1);
                PointF p2 = vertexList.get(j);
                frameDrawer.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            }
            //draw last line connecting P(n) to P(0)
            PointF pLast = vertexList.get(vertexList.size()-1);
            PointF pFirst = vertexList.get(0);
            frameDrawer.drawLine(pLast.x, pLast.y, pFirst.x, pFirst.y, paint);
        }
    }

    public void clear(){
        // CLEAR mode wipes every pixel to transparent, whatever color is passed.
        frameDrawer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(frame, null, drawingBounds, null);
    }

    public void setPaintColor(int color){
        paint.setColor(color);
    }

    public int getDrawingHeight() {
        return drawingHeight;
    }

    public int getDrawingWidth() {
        return drawingWidth;
    }

    /**
     * Returns the shared paint, so changes to it affect every later drawing.
     */
    public Paint getPaint() {
        return paint;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }
}
