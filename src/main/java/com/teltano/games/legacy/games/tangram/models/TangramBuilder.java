/*
 * Lays out a tangram's silhouette in a RelativeLayout. Template shapes come from the caller or
 * from generateTangramShapes, which sizes the seven pieces from the grid's case size. For each
 * template, buildTangram creates a new Shape with its own ImageView. It tints the view black, sets
 * its size from the template, places its top-left corner at the first stored vertex scaled to the
 * layout, and applies the stored rotation. It also records the grid case under the view's center.
 */
package com.teltano.games.legacy.games.tangram.models;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TangramBuilder {
    private final String TAG = "TangramBuilder";

    GridPositioner gridPositioner;
    Context context;

    RelativeLayout shapesLayout;
    Tangram tangram;
    List<Shape> tangramShapes; // optional

    public TangramBuilder(RelativeLayout shapesLayout, List<Shape> tangramShapes, Tangram tangram, Context context, GridPositioner gridPositioner){
        this.tangram = tangram;
        this.shapesLayout = shapesLayout;
        this.context = context;
        this.gridPositioner = gridPositioner;
        this.tangramShapes = tangramShapes;

        // gridPositioner and context are assigned above because generateTangramShapes reads both.
        if (tangramShapes == null)
            this.tangramShapes = generateTangramShapes();
    }

    /**
     * Adds views to shapesLayout as a side effect and returns the new Shape objects; templates are
     * left unchanged, and a second call without clearing adds a second set of views.
     */
    public List<Shape> buildTangram() {
        Log.d(TAG,"//========= TANGRAM: " + tangram.getName() + " ===========//");

        List<Shape> resultShapes = new ArrayList<>();

        HashMap<String, Vector<float[]>> shapeAndVertex = tangram.getShapeAndVertex();
        HashMap<String, Integer> shapeAndRotation = tangram.getShapeAndRotation();

        // Layout params, not measured size, so these are the sizes given in XML or code.
        int tangramSpaceWidth = shapesLayout.getLayoutParams().width;
        int tangramSpaceHeight = shapesLayout.getLayoutParams().height;

        for (Shape s : tangramShapes) {
            String shapeName = s.getName();

            // position: the first vertex is a fraction of the layout size
            float x = tangramSpaceWidth *  shapeAndVertex.get(shapeName).get(0)[0];
            float y = tangramSpaceHeight * shapeAndVertex.get(shapeName).get(0)[1];

            Log.d(TAG, "shape  " + s.toString());

            // image view
            Shape shape = new Shape(context, s.getId(), s.getWidth(), s.getHeight(), -1, -1);
            ImageView iv = shape.getShapeIV();

            // Negating scaleY mirrors the parallelogram vertically and keeps any existing scale
            // magnitude.
            if (tangram.getFlipParallelogram() && s.getId() == Shape.PARALLELOGRAM)
                iv.setScaleY(iv.getScaleY() * -1);

            iv.setColorFilter(Color.BLACK);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) s.getWidth(), (int) s.getHeight());
            shape.getShapeIV().setLayoutParams(layoutParams);

            Log.d(TAG, "shape solution " + shape.toString());
            Log.d(TAG, "Center col: " + shape.getCenterCol() + "         row: " + shape.getCenterRow());
            Log.d(TAG, "Shape Left: " + x + "       Top: " + y);
            Log.d(TAG, "Shape width: " + s.getWidth() + "        Height: " + s.getHeight());
            // With no layout rules the view sits at the layout's top-left, so setX and setY place
            // it at x, y inside it.
            shapesLayout.addView(shape.getShapeIV());

            iv.setX(x);
            iv.setY(y);

            // Rotation
            iv.setRotation(shapeAndRotation.get(shapeName));
            shape.setCorrectRotation(shapeAndRotation.get(shapeName));

            // position: col/row
            int[] locationOnScreen = new int[2];
            iv.getLocationOnScreen(locationOnScreen);
            // Adds half the template size to the view's screen position to get its unrotated
            // center; a center outside the grid bounds comes back as OUT_OF_ZONE.
            int[] shapeCoords = gridPositioner.getRowColumn(locationOnScreen[0] + s.getWidth() / 2, locationOnScreen[1] + s.getHeight() / 2);
            shape.setCenterRow(shapeCoords[0]);
            shape.setCenterCol(shapeCoords[1]);

            Log.d(TAG,"Location in tangram_model: " + x + "    " + y);
            Log.d(TAG,"Location on screen: " + locationOnScreen[0] + "     " + locationOnScreen[1]);
            Log.d(TAG,"Row: " + shape.getCenterRow() + "       Col: " + shape.getCenterCol());

            resultShapes.add(shape);
        }
        return resultShapes;
    }

    // Final shapes from default tangram
    public List<Shape> generateTangramShapes() {
        // Size is the widths table times the case size, rounded up: with 5 px cases the square is
        // 70x70, and the parallelogram is 50 wide and 150 tall because its height is tripled.
        Shape square = new Shape(context, Shape.SQUARE, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 54, 51);
        Shape parallelogram = new Shape(context, Shape.PARALLELOGRAM, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 69, 36);

        Shape smallTriangle = new Shape(context, Shape.SMALL_TRIANGLE, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 44, 61);
        Shape smallTriangle2 = new Shape(context, Shape.SMALL_TRIANGLE_2, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 64, 41);

        Shape mediumTriangle = new Shape(context, Shape.MEDIUM_TRIANGLE, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 64, 51);

        Shape largeTriangle = new Shape(context, Shape.LARGE_TRIANGLE, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 34, 41);
        Shape largeTriangle2 = new Shape(context, Shape.LARGE_TRIANGLE_2, gridPositioner.getCaseWidth(), gridPositioner.getCaseHeight(), 54, 21);

        // This order is the order buildTangram processes and returns the pieces.
        List<Shape> shapes = new ArrayList<>();

        shapes.add(square);
        shapes.add(parallelogram);

        shapes.add(smallTriangle);
        shapes.add(smallTriangle2);

        shapes.add(mediumTriangle);

        shapes.add(largeTriangle);
        shapes.add(largeTriangle2);

        return shapes;
    }



}
