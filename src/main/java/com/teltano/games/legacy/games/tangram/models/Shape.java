package com.teltano.games.legacy.games.tangram.models;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * cette classe Shape contient l'identifiant du type de Shape, cad quelle forme du tangram il est.
 *
 * - il contient donc la grandeur en longueur et en largeur en pixel.
 *
 * - il contient la case de la grille où se trouve son centre (ligne, colonne).
 *
 * - il contient une liste de ses coins sur l'écran.
 *
 */

public class Shape implements Serializable {

    /**
     * Indexed by the shape constants below, so the order here must match them; index 0 is skipped
     * when a Tangram reads its shapes.
     */
    static final String[] names = {
            "unknown_shape",
            "small_triangle",
            "small_triangle_2",
            "large_triangle",
            "large_triangle_2",
            "medium_triangle",
            "square",
            "parallelogram"
    };

    public static final int UNKNOWN_SHAPE = 0;
    public static final int SMALL_TRIANGLE = 1;
    public static final int SMALL_TRIANGLE_2 = 2;
    public static final int LARGE_TRIANGLE = 3;
    public static final int LARGE_TRIANGLE_2 = 4;
    public static final int MEDIUM_TRIANGLE = 5;
    public static final int SQUARE = 6;
    public static final int PARALLELOGRAM = 7;

    /**
     * Sizes in grid cases, indexed like names; the constructor uses the same value for height,
     * tripled for the parallelogram.
     */
    static final int widths[] = {
            0,
            14,
            14,
            28,
            28,
            21,
            14,
            10,
    };


    private int correctRotation;

    private final int id;
    private final int type; // ou forme
    private final String name;
    private float width;
    private float height;
    private int centerRow;
    private int centerCol;

    private ImageView shapeIV; // ImageView

    // matrice utilisée pour faire tourner les coins de la shape
    private Matrix rotationMatrix;

    // la liste de ses coins.
    private final ArrayList<PointF> vertexList = new ArrayList<PointF>();

    /**
     * Constructor
     * @param id
     */
    public Shape(int id){
        this.id = id;
        // Type always equals id, and a value outside 0 to 7 throws in the array lookups below.
        this.type = id;
        this.name = names[id];
        this.width = widths[id];
        this.height = widths[id];

        if(id == PARALLELOGRAM)
            this.height *= 3;
    }


    public Shape(Context context, int id, float caseWidth, float caseHeight, int centerRow, int centerCol){
        this(id);

        // Size in cases times the case size, rounded up: a square of 14 with cases of 10.5 gives
        // 147.
        this.width = (float) Math.ceil(this.width * caseWidth);
        this.height = (float) Math.ceil(this.height * caseHeight);

        this.centerRow = centerRow;
        this.centerCol = centerCol;

        // The image view and rotation matrix exist only after loadImage; rotateShape and
        // rotatePoints fail with a shape built by the id-only constructor.
        loadImage(context);
    }

    public static int getIdFromShapeName(String shapeName){
        // Unmatched names, including null-free unknown text, map to UNKNOWN_SHAPE; a null name
        // throws.
        return shapeName.equals("small_triangle") ? Shape.SMALL_TRIANGLE :
                shapeName.equals("small_triangle_2") ? Shape.SMALL_TRIANGLE_2 :
                        shapeName.equals("large_triangle") ? Shape.LARGE_TRIANGLE :
                                shapeName.equals("large_triangle_2") ? Shape.LARGE_TRIANGLE_2 :
                                        shapeName.equals("medium_triangle") ? Shape.MEDIUM_TRIANGLE :
                                                shapeName.equals("square") ? Shape.SQUARE :
                                                        shapeName.equals("parallelogram") ? Shape.PARALLELOGRAM :
                                                                Shape.UNKNOWN_SHAPE;
    }

    // charger l'image "shape_<id>" dans une nouvelle ImageView
    public void loadImage(Context context){
        shapeIV = new ImageView(context);

        // The drawable is found by name at runtime; a missing "shape_<id>" gives 0, so the view
        // shows no image.
        int resid = context.getResources().getIdentifier("shape_" + id, "drawable", context.getPackageName());

        shapeIV.setImageResource(resid);

        rotationMatrix = new Matrix();

    }

    public void addVertex(PointF point){
        vertexList.add(point);
    }

    // même rotation que l'imageView
    public void rotateShape(float angle){
        // Adds to the current angle instead of setting it, so repeated calls accumulate.
        shapeIV.setRotation(shapeIV.getRotation() + angle);
    }

    // faire tourner les coins de la forme
    // Une forme à la fois
    public void rotatePoints(float angle){
        int n;
        if((n = vertexList.size()) > 0){
            // rotation autour du centre de l'image
            rotationMatrix.setRotate(angle, shapeIV.getX() + (this.getWidth() / 2), shapeIV.getY() + (this.getHeight() / 2));

            // transfer des valeurs de vertexList à un tableau
            float[] points = new float[2 * n];
            int i = 0;
            for(PointF p : vertexList){
                points[i++] = p.x; // par paire de points
                points[i++] = p.y;
            }

            // Maps the flat x,y array in place; the PointF objects in vertexList are then updated,
            // so callers holding them see the new positions.
            rotationMatrix.mapPoints(points);

            // on a obtenu un tableau contenant les nouvelles coordonnées pour cette forme
            i = 0;
            for(PointF p : vertexList){
                p.x = points[i++];
                p.y = points[i++];
            }
        }
    }

    public String toString(){
        return "(" + id + ", " + type + ", " + name + ", " + width + ", " + height +", " + centerRow + ", " + centerCol + ")";
    }


    // les deux petits triangles et les deux grands triangles sont interchangeables
    public boolean isSimilar(Shape shapeToCheck){
        // Symmetric: the two small triangles match each other, as do the two large ones, besides
        // identical ids.
        if (this.id == shapeToCheck.id)
            return true;
        else if (this.id == SMALL_TRIANGLE && shapeToCheck.id == SMALL_TRIANGLE_2)
            return true;
        else if (this.id == SMALL_TRIANGLE_2 && shapeToCheck.id == SMALL_TRIANGLE)
            return true;
        else if (this.id == LARGE_TRIANGLE && shapeToCheck.id == LARGE_TRIANGLE_2)
            return true;
        else if (this.id == LARGE_TRIANGLE_2 && shapeToCheck.id == LARGE_TRIANGLE)
            return true;

        return false;
    }

    /**
     * getters
     */
    public int getCenterCol() {
        return centerCol;
    }

    public int getCenterRow() {
        return centerRow;
    }

    public int getCorrectRotation() {
        return correctRotation;
    }

    public float getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ImageView getShapeIV() {
        return shapeIV;
    }

    public int getType() {
        return type;
    }

    public ArrayList<PointF> getVertexList() {
        return vertexList;
    }

    public float getWidth() {
        return width;
    }

    /**
     * setters
     */

    public void setCenterCol(int centerCol) {
        this.centerCol = centerCol;
    }

    public void setCenterRow(int centerRow) {
        this.centerRow = centerRow;
    }

    public void setCorrectRotation(int correctRotation) {
        this.correctRotation = correctRotation;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }


}
