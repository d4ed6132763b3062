package com.teltano.games.legacy.games;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.MathRandom;

/**
 * this class has a color and a type (shape). It can generate quesitons (shapes)
 * based on color+type or color or type.
 *
 */
public class Shape implements Cloneable {

    /**
     * Question modes: match on color, on shape type, or on both.
     */
    public static final int MODE_COLOR = 0;
    public static final int MODE_FORM = 1;
    public static final int MODE_COLORFORM = 2;

    //Tablea contenant les ressources des types de formes existants
    private static int[] shapeTypes;

    //Tablea contenant les ressources des couleurs de formes existantes
    private static int[] shapeColors;
    /** le context */
    private static Context mContext;
    //La couleur de la forme
    private int color;
    //Le type de la la forme
    private int type;

    /**
     * Construit une nouvelle forme.
     *
     * @param type  la ressource de la forme
     * @param color la couleur de la forme
     */
    public Shape(int type, int color) {
        this.type = type;
        this.color = color;
    }


    /**
     * initialise la ressource
     *
     * @param context le context
     */
    public static void initShape(Context context) {
        // Game.currentGame must be set; its mnemonic selects a "<mnemonic>_types" array, falling
        // back to the default shape types.
        mContext = context;
        // Load shapes stored array.
        int shapeResourceId = context.getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_types", "array", context.getPackageName());
        if (shapeResourceId == 0) {  // Fallback to the default shape types.
            shapeResourceId = R.array.shape_types;
        }
        TypedArray arrayId = context.getResources().obtainTypedArray(shapeResourceId);
        Log.d("Shape", "arrayId:" + arrayId);
        shapeTypes = new int[arrayId.length()];
        for (int i = 0; i < shapeTypes.length; i++) {
            shapeTypes[i] = arrayId.getResourceId(i, 0);
        }
        // TypedArray must be recycled after reading its resource ids.
        arrayId.recycle();
        //Charge les couleurs de la ressource global
        shapeColors = context.getResources().getIntArray(R.array.shape_colors);

    }

    /**
     * Genere un tableau de shape avec des couleur et des template aleatoires
     * les shapes generes peuvent etre identique
     *
     * @param nbShapes le nombre de forme dans le tableau
     * @return un tableau de shape
     */
    public static Shape[] generateRandomShapes(int nbShapes) {

        Shape[] tmpShapes = new Shape[nbShapes];
        // Indexes may repeat, so the same type or color can appear several times.
        int[] shape_type_array = MathRandom.chooseRandomN(0, shapeTypes.length - 1, nbShapes);
        int[] shape_color_array = MathRandom.chooseRandomN(0, shapeColors.length - 1, nbShapes);

        for (int i = 0; i < nbShapes; i++) {
            tmpShapes[i] = new Shape(shapeTypes[shape_type_array[i]], shapeColors[shape_color_array[i]]);
        }
        return tmpShapes;
    }

    /**
     * Genere un tableau de shape avec des couleur et des template aleatoires
     * il ne peut pas avoir 2 fois la meme shape dans le tableau
     *
     * @param nbShapes le nombre de forme dans le tableau
     * @return un tableau de shape
     */
    public static Shape[] generateUniqueRandomShapes(int nbShapes) {
        Shape[] tmpShapes = new Shape[nbShapes];
        // Types and colors are each unique, so nbShapes must not exceed either the number of types
        // or of colors.
        int[] shape_type_array = MathRandom.chooseUniqueRandomArray(0, shapeTypes.length - 1, nbShapes);
        int[] shape_color_array = MathRandom.chooseUniqueRandomArray(0, shapeColors.length - 1, nbShapes);

        for (int i = 0; i < nbShapes; i++) {
            tmpShapes[i] = new Shape(shapeTypes[shape_type_array[i]], shapeColors[shape_color_array[i]]);
        }
        return tmpShapes;
    }

    /**
     * Genere la shape question choisi parmi les autres shapes afin de generer un choix
     *
     * @param shapes un tableau de shape
     * @return une shape choisis au hasard
     */
    public static Shape generateQuestion(Shape[] shapes, int mode) {
        Shape questionShape = null;
        try {
            // The question starts as a clone so changing it leaves the shown shapes untouched.
            questionShape = shapes[MathRandom.chooseRandom(0, shapes.length - 1)].clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        switch (mode) {
            case MODE_COLOR:
                // In color mode only the color must match, so the type is redrawn at random and
                // may differ from every shown shape.
                int question_shape = shapeTypes[MathRandom.chooseRandom(0, shapeTypes.length - 1)];
                questionShape.setType(question_shape);
                break;
            case MODE_FORM:
                int question_color = shapeColors[MathRandom.chooseRandom(0, shapeColors.length - 1)];
                questionShape.setColor(question_color);
                break;
        }
        return questionShape;
    }

    /**
     * @param questionShape la question pose
     * @param mode          le mode du jeux
     * @return une valeur boolean si cette shape est valide pour la question en parametre
     */
    public boolean isValidAnswer(Shape questionShape, int mode) {
        boolean value = false;
        // If clone failed above, questionShape is null and this throws.
        Log.d("SHAPEBOX", "questionShape : " + questionShape.getColor() + " / " + questionShape.getType());
        Log.d("SHAPEBOX", "answerShape : " + this.getColor() + " / " + this.getType());

        switch (mode) {
            case MODE_COLOR:
                value = this.getColor() == questionShape.getColor();
                break;
            case MODE_FORM:
                value = this.getType() == questionShape.getType();
                break;
            case MODE_COLORFORM:
                value = this.getColor() == questionShape.getColor() && this.getType() == questionShape.getType();
                break;
        }
        return value;
    }

    /**
     * Each shape is cloned so players can hold independent arrays.
     */
    public static Shape[] deepCopy(Shape[] shapes) throws CloneNotSupportedException {
        Shape[] copyOfShapes = new Shape[shapes.length];
        for(int i = 0; i < shapes.length; i++){
            copyOfShapes[i] = shapes[i].clone();
        }
        return copyOfShapes;
    }


    @Override
    protected Shape clone() throws CloneNotSupportedException {
        // Shallow copy is enough since the fields are only ints.
        return (Shape) super.clone();
    }

    /**
     *
     * @return un entier, la couleur
     */
    public int getColor() {
        return color;
    }

    /**
     *
     * @return un entier, le type
     */
    public int getType() {
        return type;
    }

    /**
     * change la couleur de la shape
     * @param color la couleur de la forma en entier
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * change le type de la shape
     * @param type la forme
     */
    public void setType(int type) {
        this.type = type;
    }
}
