/*
 * Draws the walker game's square grid and converts touch points to grid cells. It reads the grid
 * bounds, vertical offset and board dimension from the host WalkerGameActivity on every call, so
 * nothing is drawn and no cell is returned when the view has no such host.
 */
package com.teltano.games.legacy.games.walker.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.walker.models.Cell;

public class DrawGrid extends View {

    private GameActivity activity;
    private Paint paint;

    public DrawGrid(WalkerGameActivity context) {
        super(context);

        this.activity = context;

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

    }

    /**
     * When inflated with any other context, activity and paint both stay null; the activity check
     * in onDraw keeps the null paint from being used.
     */
    public DrawGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof WalkerGameActivity) {
            this.activity = (WalkerGameActivity) context;

            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (activity instanceof WalkerGameActivity) {
            WalkerGameActivity walkerActivity = (WalkerGameActivity) activity;

            float gridStart = walkerActivity.getGridStart();
            float gridStartYOffset = walkerActivity.getGridStart() + walkerActivity.getOffsetGrid();
            float gridEnd = walkerActivity.getGridEnd();
            float gridEndYOffset = walkerActivity.getGridEnd() + walkerActivity.getOffsetGrid();
            float totalX = (gridEnd - gridStart);
            float totalY = (gridEndYOffset - gridStartYOffset);
            // These are the top and left borders; the loop's last pass, a == dimension, draws the
            // bottom and right ones.
            canvas.drawLine(gridStart, gridStartYOffset, gridEnd, gridStartYOffset, paint);
            canvas.drawLine(gridStart, gridStartYOffset,gridStart, gridEndYOffset, paint);
            int dimension = walkerActivity.getBoard().getDimension();
            // With gridStart 100, gridEnd 500, offset 50 and dimension 4, rows fall at y = 250,
            // 350, 450, 550 and columns at x = 200, 300, 400, 500.
            for (int a = 1; a <= dimension; a++) {

                //horizontal
                canvas.drawLine(gridStart, gridStartYOffset + (totalY * a/ dimension), gridEnd, gridStartYOffset + (totalY * a / dimension), paint);

                //vertical
                canvas.drawLine(gridStart + (totalX * a / dimension), gridStartYOffset, gridStart + (totalX * a / dimension), gridEndYOffset, paint);

            }

        }
    }

    public Cell getTouchedSquare(float x, float y) {
        if (activity instanceof WalkerGameActivity) {
            WalkerGameActivity walkerActivity = (WalkerGameActivity) activity;

            float gridStart = walkerActivity.getGridStart();
            float gridEnd = walkerActivity.getGridEnd();
            float total = (gridEnd - gridStart);
            int dim = walkerActivity.getBoard().getDimension();
            // x = 310 with gridStart 100, total 400 and dim 4 gives floor(2.1) = 2; points before
            // or past the grid yield negative indices, or indices of dim and above. The row index
            // uses the same formula, measured from gridStart.
            int xIndex = (int) Math.floor(((x-gridStart) * dim / total));
            int yIndex = (int) Math.floor(((y-gridStart) * dim / total));
            return new Cell(xIndex, yIndex);
        }
        return null;
    }


}
