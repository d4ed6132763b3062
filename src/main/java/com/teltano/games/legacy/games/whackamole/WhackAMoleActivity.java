/*
 * Runs a one-player whack-a-mole level whose settings come from resource arrays indexed by the
 * current level. onCreate sizes a two-row GridLayout, fills it with square hole images, builds a
 * GameLogic that gets this activity as its GameManager, then starts the game. Every countdown tick
 * calls logic.update(). addMole draws a mole into its hole, and removeMole restores the empty hole
 * and scores the mole through calculPoint. The tap and miss counters built up there are written
 * into score slots 3 to 6 by calculScore.
 */
package com.teltano.games.legacy.games.whackamole;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.whackamole.game.GameLogic;
import com.teltano.games.legacy.games.whackamole.game.MoleView;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * @class WhackAMoleActivity
 * @extends GameActivity
 * @description Whereas GameActivity created some minimal functionalities for creating minigames, WhackAMoleActivity handles what is specific for the whackamole game.
 * - creating the GridLayout and the mole holes
 * - updating the scores
 * - playing the sounds
 */
public class WhackAMoleActivity
        extends GameActivity implements GameManager {

    private static final String TAG = "WhackAMoleAct";
    /**
     * Tick period for the countdown. Time-to-live values are divided by it, so a value of 2000
     * becomes 200 ticks.
     */
    public static final int INTERVAL_TIME = 10;
    /**
     * One view per hole, indexed by hole number; addMole and removeMole use the same index.
     */
    protected ImageView[] imageViews;
    protected GridLayout moleGrid;
    protected GameLogic logic;
    private int columnCount;
    /**
     * The row count is fixed, so the hole count is always columns × 2.
     */
    private static int NB_ROWS = 2;

    private int nbNormalMolesTapped = 0;
    /**
     * Set in onCreate to -1 when levelType leaves this mole type out, otherwise counted from 0.
     */
    private int nbHelmetMolesTapped;
    private int nbPeacefulMolesTapped;
    /**
     * Counts moles that should have been tapped but were not.
     */
    private int nbMolesMissed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has flagged the activity to finish, so no grid or logic is built.
        if (doFinish)
            return;
        // Levels are 1-based, so level 2 reads the second entry of each per-level array.
        columnCount = Tools.intResourceArray(this, R.string.whackamole_nb_columns)[Game.currentGame.level - 1];
        setContentView(R.layout.game_whackamole_layout);

        moleGrid = findViewById(R.id.whackamole_grid);
        moleGrid.setColumnCount(columnCount);
        moleGrid.setRowCount(NB_ROWS);
        moleGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        // Sets showTimer, useTimer and the countdown interval from the level settings ahead of
        // startGame.
        initialize();

        int marginX = 0;
        int marginY = 0;
        int width = 0;
        int height = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each cell is an even share of the screen. For example, a 1080×1920 screen with 3 columns
        // gives 360×960 cells.
        width = displayMetrics.widthPixels / columnCount;
        height = displayMetrics.heightPixels / NB_ROWS;
        Log.d(TAG, "initialize: ScreenWidth : " + displayMetrics.widthPixels);
        Log.d(TAG, "initialize: ScreenHeight : " + displayMetrics.heightPixels);
        Log.d(TAG, "Grid width : " + moleGrid.getLayoutParams().width);
        Log.d(TAG, "Grid height : " + moleGrid.getLayoutParams().height);
        Log.d(TAG, "MoleNumber : " + getNbMoles());

        // Square holes: pad the longer side of each cell
        if (height - width > 0) {
            // With 360×960 cells, marginY = (960 − 360) / 2 = 300, which leaves a 360×360 hole.
            marginY = (height - width) / 2;
        } else {
            marginX = (width - height) / 2;
        }

        // Layout is {marginX, marginY, cellWidth, cellHeight}, which setParams reads by position.
        int hole[] = new int[]{marginX, marginY, width, height};

        imageViews = new ImageView[getNbMoles()];

        ImageView iv;
        // getNbMoles reads the grid's column and row counts, so it is only valid after they were
        // set above.
        for (int i = 0; i < getNbMoles(); i++) {
            iv = new ImageView(this);
            initMoleHole(hole, iv, i);
        }

        moleGrid.requestLayout();

        boolean[] booleanArray;
        booleanArray = Tools.booleanResourceArray(this, R.string.whackamole_show_timer);
        if (booleanArray != null)
            showTimer = booleanArray[Game.currentGame.level - 1];

        int[] intArray = Tools.intResourceArray(this, R.string.whackamole_timetolive);
        // Divides in place, turning each level's lifetime into a count of ticks.
        for (int i = 0; i < intArray.length; i++)
            intArray[i] /= INTERVAL_TIME;
        int nbMolesToSpawn = Tools.intResourceArray(this, R.string.whackamole_nb_mole_to_spawn)[Game.currentGame.level - 1];
        int levelType = Tools.intResourceArray(this, R.string.whackamole_mole_type_target)[Game.currentGame.level - 1];
        // The logic gets this activity as its GameManager, the tick-based lifetimes, the number of
        // moles to spawn and the level type.
        logic = new GameLogic(this, intArray, 100, nbMolesToSpawn, levelType);

        // The helmet counter starts at 0 only when levelType is above 1, and the peaceful counter
        // only when it is 3. Otherwise they stay -1.
        nbHelmetMolesTapped = levelType > 1 ? 0 : -1;
        nbPeacefulMolesTapped = levelType == 3 ? 0 : -1;


        // Adds every mole sound to the shared sound pool. The load callback has nothing to do.
        initSounds();

        startGame();
        // A level without a timer has no countdown, whose ticks bring the moles: they get ticks of their own.
        if (countDownTimer == null) countDownTimer = new CountDownTimerPausable(Integer.MAX_VALUE, INTERVAL_TIME) {
            // Does the same work as doOnTick. The Integer.MAX_VALUE duration keeps it running far
            // longer than a level.
            public void onTick(long millisUntilFinished) { logic.update(); }
            public void onFinish() { }
        }.start();
    }

    @Override
    protected void doOnTick(final long tick) {
        // Moves the moles on every countdown tick, before the base class handles the tick.
        logic.update();
        super.doOnTick(tick);
    }

    @Override
    protected int getTimerDuration() {
        int[] timersDurations;
        timersDurations = Tools.intResourceArray(this, R.string.whackamole_chrono_time);
        // The per-level duration is used only if the array has an entry for this level. With 3
        // entries and level 4, the base default is used.
        if (timersDurations != null && timersDurations.length > Game.currentGame.level - 1)
            return timersDurations[Game.currentGame.level - 1];
        return super.getTimerDuration();
    }

    @Override
    protected void initialize() {
        boolean[] booleanArray;
        booleanArray = Tools.booleanResourceArray(this, R.string.whackamole_show_timer);
        if (booleanArray != null)
            showTimer = booleanArray[Game.currentGame.level - 1];

        booleanArray = Tools.booleanResourceArray(this, R.string.whackamole_use_timer);
        if (booleanArray != null)
            useTimer = booleanArray[Game.currentGame.level - 1];

        // Makes the countdown tick match the unit the mole lifetimes were converted into.
        countDownInterval = INTERVAL_TIME;
    }

    private void initSounds() {
        ArrayList<Integer> sounds = new ArrayList<>();
        for (int i = 0; i < MoleView.MOLES_SOUND.length; i++)
            sounds.add(MoleView.MOLES_SOUND[i]);
        SoundsManager.getInstance()
                .initializeSoundPoolWithAdditionalSounds(this, sounds,
                        new SoundsManager.SoundPoolLoadedCallback() {
                            @Override
                            public void onSoundsLoaded() {
                                //nothing to do
                            }
                        });
    }

    @Override
    public int getNbMoles() {
        // Hole count comes from the grid itself, e.g. 3 columns × 2 rows = 6.
        return moleGrid.getColumnCount() * moleGrid.getRowCount();
    }

    @Override
    public void addMole(MoleView mole, int moleNumber) {
        // moleNumber must be between 0 and getNbMoles() − 1, since it indexes imageViews directly.
        mole.initView(imageViews[moleNumber]);
        imageViews[moleNumber].requestLayout();
    }

    @Override
    public void removeMole(MoleView mole, int moleNumber) {
        // Restores the empty-hole image and drops the tap listener, so a cleared hole no longer
        // reacts, then scores the mole.
        imageViews[moleNumber].setImageResource(R.drawable.mole_hole);
        imageViews[moleNumber].setOnClickListener(null);
        calculPoint(mole);
    }

    @Override
    public void playSoundForMole(MoleView mole) {
        // Plays the sound id the mole carries, from the pool loaded by initSounds.
        SoundsManager.getInstance().playSound(mole.sound);
    }

    private void setParams(ImageView mole, int[] hole) {
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) mole.getLayoutParams();

        // The same margin goes on both sides, and the size shrinks by twice the margin. A 360×960
        // cell with marginY 300 becomes 360×360.
        params.setMargins(hole[0], hole[1], hole[0], hole[1]);

        params.width = hole[2] - hole[0] * 2;
        params.height = hole[3] - hole[1] * 2;

        mole.requestLayout();
    }

    private boolean isDeviceATablet() {
        boolean isTablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "Is device a tablet ? : " + isTablet);
        return isTablet;
    }

    protected void initMoleHole(int[] holeParams, ImageView moleHole, int holeIndex) {
        moleHole.setImageResource(R.drawable.mole_hole);
        // Adds the view to the grid first, so its layout params are GridLayout ones when setParams
        // casts them.
        moleGrid.addView(moleHole, holeIndex);
        imageViews[holeIndex] = moleHole;
        setParams(moleHole, holeParams);
    }

    protected void calculPoint(MoleView mole) {
        // A right answer is tapping a mole that should be tapped, or leaving one that should not.
        // A wrong answer that was not tapped is a missed target.
        if (mole.isToBeTouched() == mole.isTouched())
            nbRightAnswers++;
        else {
            nbWrongAnswers++;
            if (!mole.isTouched()) {
                nbMolesMissed++;
            }
        }
        if (mole.isTouched()) {
            // Only tapped moles are tallied by type: 0, 1 and 2 feed the normal, helmet and
            // peaceful counters.
            switch (mole.getMoleType()) {
                case 0:
                    nbNormalMolesTapped++;
                    break;
                case 1:
                    nbHelmetMolesTapped++;
                    break;
                case 2:
                    nbPeacefulMolesTapped++;
                    break;
            }
        }
    }

    @Override
    public void calculScore() {
        // Base scores are filled first, then the per-type taps and the misses go into slots 3 to
        // 6.
        super.calculScore();
        gameScore.setScore3(nbNormalMolesTapped);
        gameScore.setScore4(nbHelmetMolesTapped);
        gameScore.setScore5(nbPeacefulMolesTapped);
        gameScore.setScore6(nbMolesMissed);
    }

    @Override
    protected int calcPerformance() {
        return NO_PERFORMANCE_SET;
    }
}
