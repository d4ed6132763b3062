/*
 * Shows sudoku symbols as shape images instead of digits, reusing the digit sudoku screen and
 * overriding its hooks. After the parent has built the board, onCreate loads one bitmap per symbol
 * into the image loader. The cell callbacks then clear each cell's text and draw the symbol's
 * image over it. Correctness is shown by swapping the cell background rather than the text colour.
 * The type returned here is stored in the saved description, so a resumed game can be recognised
 * as a shape game.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;
import com.brimevel.tools.CustomKeyboard;

public class SudofunActivity extends SudokuActivity {
    private static final String TAG = "SudofunActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Sudofun launched");
        super.onCreate(savedInstanceState);
        // The parent returns before building the board when it is finishing, so loading images
        // then would read a board that was never set.
        if(doFinish) return;
        loadImages();
    }

    @Override
    public CustomKeyboard setRightKeyboard(int difficulty) {
        KeyboardView keyboardView = findViewById(R.id.custom_sudofun_keyboard_no_shadow);
        // The parent passes its square size (2 or 3) here, so 2 picks the four-symbol keyboard and
        // 3 the nine-symbol one.
        if(difficulty == 2) {
            return new CustomKeyboard(this, keyboardView, R.xml.sudofun_four_symbols);
        } else {
            return new CustomKeyboard(this, keyboardView, R.xml.sudofun_nine_symbols);
        }
    }

    public void loadImages() {

        TypedArray imgs = getResources().obtainTypedArray(R.array.sudofun_shapes);
        int[] shapesId;

        // A 4-wide board uses four shapes picked at array indices 5, 3, 2 and 0; larger boards
        // take the first nine in order.
        if (sudoku.squareSize == 4) {
            shapesId = new int[]{5, 3, 2, 0};
        } else {
            shapesId = new int[]{0,1,2,3,4,5,6,7,8};
        }

        for(int i=1; i <= sudoku.squareSize; i++) {
            // Symbol i maps to shapesId[i-1]; on a 4-wide board, symbol 1 gets the shape at index
            // 5. The fallback id 1 is used if that index holds no resource.
            imageLoader.addBitmap(i, BitmapFactory.decodeResource(getResources(),
                    imgs.getResourceId(shapesId[i-1], 1)));
        }

        // The typed array is released only after every resource id has been read.
        imgs.recycle();
    }

    @Override
    public void onDigitEnteredOnEmptyCell(int pos, EditText cell) {
        // Here the board entry is cleared when the value before the edit was the empty marker;
        // otherwise only the grid is redrawn.
        if(modifiedValue == editTextEmpty){
            sudoku.removeDigitTable(pos);
            Log.d("TESST", "sudokuAdapter: == ");
        }
        else {
            Log.d("TESST", "sudokuAdapter: !+ ");
            sudokuAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void correctOrWrongDigitEntered(int pos, final int digit, final ImageView cellImg, final EditText cell, boolean isCorrect) {
        // The typed text is cleared because the symbol is drawn as an image over the cell, not as
        // text.
        emptyEditText(cell);
        Log.d("TESST", "correctOrWrongDigitEntered: FUN");
        //get image from image list
        cellImg.setImageBitmap(imageLoader.getBitmap(digit));

        // Correctness is shown by the cell background, since there is no text to colour.
        if(!isCorrect)
            cell.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_wrong_textview));
        else
            cell.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_textview));

        // The cursor stays hidden while a symbol shows, and emptyEditText turns it back on.
        cell.setCursorVisible(false);

    }

    @Override
    public void digitDeleted(int pos, ImageView imgV, EditText cell) {
        emptyEditText(cell);
        // A transparent resource removes the symbol image; the redraw then refreshes every cell
        // from the board.
        imgV.setImageResource(android.R.color.transparent);
        cell.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_textview));
        sudokuAdapter.notifyDataSetChanged();
    }

    public void emptyEditText(EditText et){
        et.setText("");
        et.setCursorVisible(true);
    }

    @Override
    public void printCell(ImageView imgV, EditText cell, int pos, int digit) {
        // Starting cells are those whose base value is not "0". They are tinted and made
        // non-focusable so the player cannot edit them.
        if(!sudoku.baseTable[pos].equals("0")){
            cell.getBackground().setColorFilter(beginDigitColor, PorterDuff.Mode.MULTIPLY);
            cell.setFocusable(false);
        }

        imgV.setImageBitmap(imageLoader.getBitmap(digit));
    }

    @Override
    protected int getSudokuType() {
        // Stored in the saved description, so getSudokuTypeFromGPI maps it back to the "forms"
        // mode.
        return Sudoku.SUDOKU_TYPE_FORMS;
    }

}
