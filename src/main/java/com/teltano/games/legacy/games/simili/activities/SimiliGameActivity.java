/*
 * Runs a find-the-pair game. Each round shows a grid of twice nbImagesPerGrid icons in which one
 * icon appears once in the first half and again in the second half, and a tap on either of those
 * two positions is right. Grid size, column count, icon pool and timer settings come from resource
 * arrays indexed by the current level. onCreate reads the settings, maps the icon resources, sizes
 * the grid and starts the game. Each tap scores, colors the answer cells and, after a resource
 * delay, starts the next round until nbChallenges rounds are played outside challenge mode.
 */
package com.teltano.games.legacy.games.simili.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.simili.adapter.SimiliGridviewAdapter;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class SimiliGameActivity extends GameActivity {


    private static String TAG = "SIMILI";

    private LinearLayout imagesContainer;
    protected static int nbImagesPerGrid;
    protected GridView imagesGrid;
    /**
     * Drawable ids for icon_0 up to icon_(nbImagesInResources - 1), indexed by the numbers
     * SimiliQuestion draws.
     */
    protected int[] images;
    /**
     * Shared with the adapter: showChallenge refills it with drawable ids and then notifies the
     * adapter, so the grid shows this list.
     */
    protected ArrayList<Integer> imagesIndexes;
    protected SimiliQuestion similiQuestion;
    protected int nbImagesInResources;
    protected SimiliGridviewAdapter imagesAdapter;
    /**
     * Counts answered rounds; checkAnswer raises it before the delayed nextRound compares it with
     * nbChallenges.
     */
    protected int currentRound;
    protected int nbCol;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_simili_layout);

        // Returns after the layout is set when doFinish is true, so none of the game setup runs.
        if (doFinish)
            return;

        imagesContainer = findViewById(R.id.images_container);
        // Level 1 reads the first entry of each per-level array, so the level must not exceed the
        // array length.
        useTimer = Tools.booleanResourceArray(this, R.string.simili_chrono)[Game.currentGame.level - 1];
        showTimer = Tools.booleanResourceArray(this, R.string.simili_chrono_display)[Game.currentGame.level - 1];
        initialize();

        getAllIconIds();

        setupAdapters();
        startGame();
    }

    @Override
    protected void initialize() {
        currentRound = 0;
        nbImagesInResources = Tools.intResourceArray(this, R.string.nb_images_resources)[Game.currentGame.level - 1];
        similiQuestion = new SimiliQuestion(nbImagesInResources);
        nbImagesPerGrid = Tools.intResourceArray(this, R.string.simili_nb_images)[Game.currentGame.level - 1];
        nbCol = Tools.intResourceArray(this, R.string.simili_nb_col)[Game.currentGame.level - 1];
        nbChallenges = getResources().getInteger(R.integer.simili_nb_rounds);
    }

    @Override
    protected void startGame() {
        super.startGame();
        nextRound();
    }

    protected void getAllIconIds() {
        images = new int[nbImagesInResources];

        for (int i = 0; i < nbImagesInResources; i++) {
            String imageId = "icon_" + String.valueOf(i);
            // getIdentifier gives 0 when no drawable has that name.
            images[i] = getResources().getIdentifier(imageId, "drawable", getPackageName());
        }
    }


    protected void setupAdapters() {
        imagesIndexes = new ArrayList<Integer>();
        imagesGrid = findViewById(R.id.images_models_gridview);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int nbImages = nbImagesPerGrid * 2;
        // Rounded up: with 12 images and 5 columns this gives 3 rows, so the remaining images
        // fit in the computed height.
        int nbRows = (nbImages + nbCol - 1) / nbCol;
        // Row height is the smaller of the screen height divided by (rows + 0.75) and 90% of the
        // width per column. On a 1080 x 1920 screen with 12 images in 4 columns, nbRows is 3, so
        // rowHeight is min(512, 243) = 243 and the margin is 24.
        int rowHeight = Math.min((int) (metrics.heightPixels / (nbRows + 0.75f)), (int) (metrics.widthPixels * 0.9f / nbCol));
        int margin = (int) (rowHeight * 0.1f);
        Log.d(TAG, "setupAdapters: nbImages = " + nbImages + " , nbCol = " + nbCol + " , nbRows = " + nbRows + " , rowHeight = " + rowHeight);
        imagesAdapter = new SimiliGridviewAdapter(this, imageLoader, imagesIndexes, rowHeight, margin);
        imagesGrid.setAdapter(imagesAdapter);
        imagesGrid.setVerticalSpacing(margin);
        imagesGrid.setHorizontalSpacing(margin);
        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(TAG, position + " with tag" + view.getTag());
                // The cell's tag, not the click position, is what gets compared with the answer
                // positions.
                checkAnswer((Integer) view.getTag());
            }
        });

        imagesGrid.setNumColumns(nbCol);
        final int finalMargin1 = margin;
        final int finalRowHeight = rowHeight;
        final int finalNbRows = nbRows;
        imagesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the size is applied once, since setting
                // layout params triggers another layout pass.
                imagesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagesGrid.getLayoutParams();
                // With the figures above, the grid becomes min(4 × 243, screen width) = 972 px
                // wide and 3 × 243 = 729 px tall.
                params.width = Math.min(nbCol * finalRowHeight, ScreenSize.screenWidth);
                params.height = finalNbRows * finalRowHeight;
                Log.d(TAG, "imageGrid Width = " + params.width);
                Log.d(TAG, "Screen Width = " + ScreenSize.screenWidth);
                params.setMargins(finalMargin1, finalMargin1, finalMargin1, finalMargin1);
                imagesGrid.setLayoutParams(params);

            }
        });


    }

    @Override
    public void calculScore() {
        super.calculScore();
        gameParams.setNbChallenges(gameScore.getScore1()); // make a records of presented challenges
    }

    protected void nextRound() {
        Log.d(TAG, "next round");
        // In challenge mode the round count never ends the game here.
        if (isChallengeMode == false && currentRound >= nbChallenges) {
            gameIsOver();

        } else {
            showChallenge();
        }
    }


    protected void showChallenge() {
        imagesGrid.setEnabled(true);
        // A fresh draw every round, so the pair's positions change too.
        int[] redrawIndexList = similiQuestion.redrawIndexList(nbImagesPerGrid);
        for (int i = 0; i < imagesGrid.getChildCount(); i++) {
            // Clears the right and wrong colors from the previous round on the cell views still
            // attached.
            imagesGrid.getChildAt(i).setBackgroundColor(0);
        }
        imagesIndexes.clear();
        for (int i = 0; i < nbImagesPerGrid * 2; i++) {
            // Each drawn number is mapped to its drawable id.
            imagesIndexes.add(images[redrawIndexList[i]]);
        }
        imagesAdapter.notifyDataSetChanged();
        imagesContainer.setVisibility(View.VISIBLE);

    }

    @Override
    protected ViewGroup getGameLayout() {
        return (ViewGroup) findViewById(R.id.root_simili);
    }

    @Override
    protected int calcPerformance() {
        // Performance is reported only when both the global switch and this level's entry are
        // true, and its value is the number of right answers.
        if (Tools.isResourceTrue(this, R.string.play_with_performances)) {
            if (Tools.booleanResourceArray(this, R.string.simili_with_performances)[Game.currentGame.level - 1]) {
                return nbRightAnswers;
            }
        }
        return NO_PERFORMANCE_SET;
    }

    protected void gameIsOver() {
        imagesContainer.setVisibility(View.INVISIBLE);
        showDialogsAndSendResult(0);
    }

    private void checkAnswer(int position) {
        // Locks the grid until showChallenge enables it again, so each round takes only one
        // answer.
        imagesGrid.setEnabled(false);
        currentRound++;
        if (similiQuestion.isValid(position)) {
            if (!isChallengeMode)
                Tools.showToastShortBackgroundWhite(this, getString(R.string.simili_well_played));
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            nbRightAnswers++;
        } else {
            if (!isChallengeMode)
                Tools.showToastShortBackgroundWhite(this, getString(R.string.simili_failed));
            SoundsManager.getInstance().playSoundForWrongAnswer();
            nbWrongAnswers++;
            // Cells are looked up by adapter position relative to the first visible position.
            colorCell(position, getResources().getColor(R.color.buttons_wrong));
        }

        // Both pair positions are marked right after any wrong mark, so the player sees where the
        // pair was.
        colorCell(similiQuestion.getPositionAnswer1(), getResources().getColor(R.color.buttons_right));
        colorCell(similiQuestion.getPositionAnswer2(), getResources().getColor(R.color.buttons_right));

        Handler handler = new Handler();
        // Resource value in milliseconds, for which the colored answer stays visible before the
        // next round.
        long delay = getResources().getInteger(R.integer.simili_delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextRound();
            }
        }, delay);


    }

    private void colorCell(int position, int color) {
        // GridView children exist only for visible cells, so the adapter position is shifted by
        // the first visible one; a cell scrolled out of view gives null and is left uncolored.
        View cell = imagesGrid.getChildAt(position - imagesGrid.getFirstVisiblePosition());
        if (cell != null)
            cell.setBackgroundColor(color);
    }


}
