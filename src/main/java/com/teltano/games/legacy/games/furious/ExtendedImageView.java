package com.teltano.games.legacy.games.furious;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.legacy.common.models.UIPositioner;

/**
 * Pairs an ImageView with a grid position (row, col) and an index; moves are done by swapping
 * positions between images.
 */
public class ExtendedImageView {

    private int index;   // index information
    private int col;   // col information
    private int row;   // row information
    ImageView imageView;
    /**
     * Static and shared by every instance, so setImageParams must run before setImage or
     * initWithId, and each image gets the same params object.
     */
    public static RelativeLayout.LayoutParams imgParams;

    public ExtendedImageView(Context context){
        imageView = new ImageView(context);
        // The 20 px padding on every side sits inside the shared layout size and shrinks the drawn
        // image.
        imageView.setPadding(20,20,20,20);
    }

    // Initialize ExtendedImageView with id, imgRes and number of answers (depends on level)
    public void initWithId(int id, int imgRes, int answerNbr){
        setImage(id, imgRes);
        // Set first location in model game position (relativeLayout)
        setRow(UIPositioner.IN_MODEL);
        // Set the column according to the number of ImageViews in the corresponding level
        setCol(answerNbr);
    }


    // Method to check  if 2 ImageViews are located at the same position in the grid
    public boolean isAtSameRowCol(ExtendedImageView image){
        // Compares positions only; index and image are ignored.
        return (col == image.col && row == image.row);
    }
    // Method to swap 2 ImageViews
    public boolean swap(ExtendedImageView image){
        Log.d("FURIOUS", "swap done");
        int tmpCol   = col;
        col 		 = image.col;
        image.col    = tmpCol;

        int tmpRow = row;
        row        = image.row;
        image.row  = tmpRow;
        Log.d("FURIOUS", "aCol = "+col+", extended col = "+image.col);
        Log.d("FURIOUS", "aRow = "+row+", extended row = "+image.row);
        return true;
    }

    public void setImage(int id, int imgRes){
        this.index = id;
        imageView.setImageResource(imgRes);
        imageView.setLayoutParams(imgParams);
    }
    static void setImageParams(RelativeLayout.LayoutParams imageParams) {
        imgParams = imageParams;
    }
    public int getCol() {
        return col;
    }
    public ImageView getImageView() {
        return imageView;
    }
    public int getIndex() {
        return index;
    }
    public int getRow() {
        return row;
    }
    public void setCol(int col) {
        this.col = col;
    }
    public void setRow(int row) {
        this.row = row;
    }
}
