/*
 * Feeds a grid view with one cell view per Sudoku square, taken row by row from a flattened copy
 * of the grid made in the constructor. Each new cell view is inflated once, styled and filled
 * through the SudokuActivity, and gets a text watcher and a focus listener that report edits and
 * focus changes back to the activity. A recycled view is only retagged with its new position and
 * refreshed. The listeners read that tag, so they act on whichever square the view currently
 * shows.
 */
package com.teltano.games.legacy.games.sudoku.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;
import com.brimevel.tools.Tools;

public class SudokuAdapter extends BaseAdapter {

    //****  Attributs  ****//
    private SudokuActivity sudokuActivity;
    /**
     * Static, so every adapter instance shares it, and it holds the inflater of whichever instance
     * was built last.
     */
    private static LayoutInflater inflater = null;
    private Sudoku sudoku; //table du sudoku à afficher
    /**
     * Row-major copy made once in the constructor: index i holds table[i / n][i % n], so in a
     * 9-by-9 grid position 10 is row 1, column 1. Later edits to the Sudoku do not change this
     * copy.
     */
    private int[] tableToPrint;// table del'affichage qui utilise les mêmes valeurs que la grille théorique

    //****  Constructeur  ****//
    public SudokuAdapter(SudokuActivity sudokuActivity, Sudoku sudoku){
        this.sudokuActivity = sudokuActivity;
        this.sudoku=sudoku;
        this.tableToPrint = this.sudoku.lineariseTable();
        Log.d("SudokuAdapter","tableToPrint\n"+ Tools.arrayToString(" ", tableToPrint));
        inflater = (LayoutInflater) sudokuActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //****  Méthodes  ****//
    @Override
    public int getCount() {
        // Number of squares in the grid, for example 9 × 9 = 81 cells.
        return (int) Math.pow(sudoku.squareSize,2);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //Surcharge de la fonction qui affiche les cases
    @Override
    public View getView(final int position, final View corps, ViewGroup parent)
    {
        View view = corps;
        Log.d("TESST","getView: ");

        if (view == null){
            //charge la disposition du composant en XML
            view = inflater.inflate(R.layout.game_sudoku_digit_display, null);

            final EditText digitView = (EditText) view.findViewById(R.id.digit);
            final ImageView digitImage = (ImageView) view.findViewById(R.id.digitImage);
            digitView.setLongClickable(false);
            // The position is kept in the tag rather than only in the captured parameter, because
            // the recycle branch below rewrites it when the view is reused for another square.
            digitView.setTag(R.id.digit, position);


            sudokuActivity.setCustomGriditemParams( view, position);
            sudokuActivity.printCell(digitImage, digitView, position,tableToPrint[position]);

            // Only squares whose initial value is "0" get the custom keyboard.
            if(sudoku.isCellEmpty(position)){
                // Associer le Clavier perso à l'editText
                sudokuActivity.associateKeyboard(digitView);
            }

            // Etat lorsque ça change
            digitView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // An empty field is reported as SudokuActivity.editTextEmpty. Otherwise the
                    // current text is parsed, so beforeDigitModified receives the value about to
                    // be replaced.
                    int digit = SudokuActivity.editTextEmpty;
                    if(!digitView.getText().toString().equals("")){
                        digit = Integer.parseInt(digitView.getText().toString());
                    }
                    sudokuActivity.beforeDigitModified(digit);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the tag, not position, since the view may have been recycled for
                    // another square after this watcher was attached.
                    int currentPosition = (Integer) digitView.getTag(R.id.digit);
                    // Edits are forwarded only for squares that held 0 in the constructor's copy.
                    if(tableToPrint[currentPosition]==0) {
                        sudokuActivity.onDigitEntered(s, currentPosition, digitView);
                    }
                }
            });

            // Etat de la case
            digitView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    sudokuActivity.blink(digitView, hasFocus);
                }
            });


        }else{
            //Récupération des composants
            EditText digitText = (EditText) view.findViewById(R.id.digit);
            ImageView digitImage = (ImageView) view.findViewById(R.id.digitImage);
            digitText.setTag(R.id.digit, position);
            // actualise le nombre affiché que si la case était vide au départ
            if (tableToPrint[position] == 0) {
                // No listeners are attached here; those from the first inflation stay on the view
                // and follow the updated tag.
                sudokuActivity.updateCells(digitText, position, digitImage);
            }
        }
        return view;
    }

}
