/*
 * Runs a word-search game screen. Words come from StringListGridGenerator and are wrapped in a
 * GridOfWords, which sets the column count of the RecyclerView grid. The adapter is built only
 * after the first layout pass, so that cell height can follow the grid's measured height. The hint
 * button shows the first word still to find. The check-all button works in two steps: its first
 * press fills in the grid from the recorded word positions, and a later press ends the game.
 * gridOfWords and gridAdapter are shared by the layout listener and both button handlers.
 */
package com.teltano.games.legacy.games.wordsearch.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.wordsearch.adapters.WordSearchAdapter;
import com.teltano.games.legacy.games.wordsearch.models.GridOfWords;
import com.teltano.games.legacy.games.wordsearch.models.StringListGridGenerator;

import java.util.ArrayList;

public class WordSearchActivity extends GameActivity {

    TextView counterView;

    WordSearchAdapter gridAdapter;
    int nbHintClick = 0;

    boolean checkAllAnswerButtonIsClicked = false;
    Button checkAllAnswerButton;
    GridOfWords gridOfWords;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_word_search);
        // When the inherited doFinish flag is set, the activity returns before building any views
        // or grid.
        if (doFinish) {
            return;
        }
        initialize();
    }

    @Override
    protected void initialize() {

        StringListGridGenerator stringListGridGenerator = new StringListGridGenerator();

        RecyclerView recyclerView = findViewById(R.id.word_search_grid);

        Button hintButton = findViewById(R.id.check_answer_button);

        checkAllAnswerButton = findViewById(R.id.check_all_answer_button);

        counterView = findViewById(R.id.word_counter);

        ArrayList<String> wordsToFind = stringListGridGenerator.getWords(getApplicationContext());
        gridOfWords = new GridOfWords(wordsToFind, getApplicationContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridOfWords.getNbColumn());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        counterView.setTextColor(Color.BLACK);
        // Shows the starting progress as found over total, for example "0 / 8".
        counterView.setText(String.valueOf(gridOfWords.getNbWordsFound() + " / " + gridOfWords.getTotalWordsToFind()));


        // pour ne pas avoir une grille fixe, la hauteur des cases est calculée en fonction de la hauteur mesurée de la grille
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The global layout callback can fire many times, so removing the listener first
                // means the adapter is created only once.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int test = recyclerView.getMeasuredHeight();

                // The cell height is the measured grid height divided by the number of lines,
                // using integer division; for example, 905 pixels over 10 lines gives 90.
                gridAdapter = new WordSearchAdapter(getApplicationContext(), WordSearchActivity.this, gridOfWords, test / gridOfWords.getNbLines());
                recyclerView.setAdapter(gridAdapter);
            }
        });

        checkAllAnswerButton.setOnClickListener(view -> {

            // The flag is set after either branch, so only the first press corrects the grid; each
            // later press calls onGameFinished.
            if (!checkAllAnswerButtonIsClicked) {

                Log.d("WORDDS", "checkAllAnswerButton: " + StringListGridGenerator.positionWords);

                gridOfWords.correctGrid(StringListGridGenerator.positionWords, getApplicationContext());
                gridAdapter.notifyDataSetChanged();
            } else {
                onGameFinished();
            }
            checkAllAnswerButtonIsClicked = true;
        });

        hintButton.setOnClickListener(view -> {
            TextView wordsTofindTextView = findViewById(R.id.word_to_find);

            // A hint is shown and counted only when words remain and the displayed text differs
            // from the first remaining word.
            if (gridOfWords.getWordsToFind().size() > 0 && !wordsTofindTextView.getText().equals(gridOfWords.getWordsToFind().get(0))) {
                wordsTofindTextView.setText(gridOfWords.getWordsToFind().get(0));
                nbHintClick++;

            }

            Log.d("wordds", "nbHintClick: " + nbHintClick);
        });

    }

    /**
     * Hides the controls and the counter before the result dialogs, then sends the words found
     * (right) and the words left (wrong).
     */
    public void onGameFinished() {
        // Words found count as right answers and words still left count as wrong answers.
        nbRightAnswers = gridOfWords.getNbWordsFound();
        nbWrongAnswers = gridOfWords.getNbWordsLeft();
        this.checkAllAnswerButton.setVisibility(View.GONE);
        this.counterView.setVisibility(View.GONE);
        showDialogsAndSendResult(0);
    }
}
