/*
 * A bubble-linking game. Bubbles showing level-dependent texts are placed at random slots with
 * random sizes, and the player must tap them in array order; each correct tap draws a green line
 * from the previous bubble. onCreate sets up the screen, calls initialize to build the bubbles,
 * then attaches one BubbleClickListener per bubble and an eraser handler. The listener and the
 * eraser share state: startPos and startButton mark the last correctly linked bubble, isMistake
 * blocks further correct links until erased, and numbToErase counts red lines still on screen. The
 * round ends through showDialogsAndSendResult(0).
 */
package com.teltano.games.legacy.games.relibulle;

import com.teltano.games.legacy.games.syllabus.models.DrawLine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.Bubble;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

public class RelibulleActivity extends GameActivity {

    private static final String TAG = "RelibulleActivity";

    private static final int BUBBLE_NOT_TOUCHED = 0;
    private static final int BUBBLE_VALID = 1;
    private static final int BUBBLE_NOT_VALID = 2;

    /**
     * Bubble i holds the text at position i of the level's list, so tapping order is array order.
     */
    private Bubble[] listBubbles;
    private Bubble startButton, endButton;
    /**
     * startPos is 1-based and only advances on correct taps, so listBubbles[startPos - 1] is
     * always the last green bubble once the first tap is made.
     */
    private int startPos = 0, endPos = 0;
    protected int bubbleNumber;
    /**
     * While true, every tap counts as wrong, even on the correct next bubble, until the eraser
     * clears it.
     */
    private boolean isMistake = false;
    /**
     * Counts red lines added since the last erase; the eraser removes exactly this many views from
     * the end of relativeLayout.
     */
    private int numbToErase = 0;
    private ImageButton mistake;
    /**
     * 0 lets wrong taps chain from the wrong bubble; any other value locks all bubbles after one
     * wrong tap. initialize sets it to 0.
     */
    private int mistakesMode;

    private RelativeLayout relativeLayout;
    private DrawLine drawRedLine, drawGreenLine;

    /**
     * Colors in #AARRGGBB form, so both lines are drawn partly transparent.
     */
    protected static String colorRed = "#66FF866A";
    protected static String colorGreen = "#66B0F2B6";
    boolean chronoOn;

    int endCounter = 0;
    private final int ballImageId = R.drawable.relibulle_bubble_white;

    /**
     * Bubble i uses view buttonIDs[i], so a level may hold at most these 30 texts.
     */
    private static final int[] buttonIDs = {R.id.nb1, R.id.nb2, R.id.nb3, R.id.nb4, R.id.nb5, R.id.nb6,
            R.id.nb7, R.id.nb8, R.id.nb9, R.id.nb10, R.id.nb11, R.id.nb12, R.id.nb13,
            R.id.nb14, R.id.nb15,
            R.id.nb16, R.id.nb17, R.id.nb18, R.id.nb19, R.id.nb20, R.id.nb21, R.id.nb22,
            R.id.nb23, R.id.nb24,
            R.id.nb25, R.id.nb26, R.id.nb27, R.id.nb28, R.id.nb29, R.id.nb30};

    protected int level;

    /**
     * Slot positions in reference pixels; initialize scales them by ScreenSize factors, with left
     * margins using the width factor and top margins the height factor. The two tables must stay
     * the same length as buttonIDs, because random slot indices range over 0 to buttonIDs.length -
     * 1.
     */
    private static final int[] leftMargins = {160, 505, 695, 548, 102, 698, 1102, 883, 556, 1009,
            777, 418, 298, 521, 187, 420, 388, 245, 969, 758, 1121, 1146, 810, 852, 208, 326, 628, 355, 840, 533};
    private static final int[] topMargins = {98, 565, 353, 178, 213, 510, 410, 235, 275, 275, 646, 648, 480,
            478, 428, 433, 132, 00, 126, 232, 565, 163, 110, 446, 618, 268, 15, 15, 15, 100};

    // size and margins to place the "mistake" button on the screen
    private static final int[] mistakeButtonDimentions = {98, 96, 30, 620};
    private int[] bubbleSizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (doFinish) {
            Log.e(TAG, "Do finish TRUE");
            return;
        }
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.game_relibulle_layout);

        // set background
        RelativeLayout screenLayout = (RelativeLayout) findViewById(R.id.root);

        if (Tools.isResourceTrue(this, R.string.relibulle_with_background_images)) {
            int resourceId = getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", getPackageName());
            imageLoader.loadNinePatchBackground(resourceId, screenLayout);
        } else {
            screenLayout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }

        // The background step may itself set doFinish, so it is checked again before any bubble is
        // built.
        if (doFinish) {
            return;
        }

        // initialize picks indexes 0 to 4 from this array, so the resource needs at least five
        // sizes.
        bubbleSizes = Tools.intResourceArray(this, R.string.bubbleSizes);

        initialize();

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        mistake = (ImageButton) findViewById(R.id.mistake);

        // size  and positions of mistake button
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (mistakeButtonDimentions[0] * ScreenSize.screenSizeW), (int) (mistakeButtonDimentions[1] * ScreenSize.screenSizeH));
        lp.setMargins((int) (mistakeButtonDimentions[2] * ScreenSize.screenSizeW), (int) (mistakeButtonDimentions[3] * ScreenSize.screenSizeH), 0, 0);
        mistake.setLayoutParams(lp);

        // mistake button disabled at the beginning
        mistake.setEnabled(false);
        imageLoader.loadImageBackground(R.drawable.eraser_disabled, mistake);

        // all bubbles are desactivated - only the first one is activated
        desactivateButtons();
        // Every game must begin on the first bubble; the others stay disabled until it is tapped.
        listBubbles[0].setEnabled(true);
        //the sound is played separately
        for (int i = 0; i < bubbleNumber; i++) {
            listBubbles[i].setSoundEffectsEnabled(false);
            listBubbles[i].setOnClickListener(new BubbleClickListener(i));
        }

        mistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "erase button");
                mistake.setEnabled(false);
                imageLoader.loadImageBackground(R.drawable.eraser_disabled, mistake);
                // Lock mode: re-enable the bubbles after the last valid one and drop the single
                // red line.
                if (mistakesMode == 1) {
                    activateButtonsAfterMistake(startPos);
                    relativeLayout.removeView(drawRedLine);
                } else {
                    // Chain mode: red lines are the most recently added children, so removing the
                    // last numbToErase views deletes only them, and endCounter is rolled back by
                    // the same amount.
                    for (int i = 0; i < numbToErase; i++) {
                        relativeLayout.removeView(relativeLayout.getChildAt(relativeLayout.getChildCount() - 1));
                        endCounter--;
                    }
                    for (Bubble bubble : listBubbles) {
                        if ((int) (bubble.getTag()) == BUBBLE_NOT_VALID) {
                            bubble.setImageResource(ballImageId);
                            bubble.setTag(BUBBLE_NOT_TOUCHED);
                        }
                    }
                    // Lines restart from the last green bubble. Example: with startPos 3 and wrong
                    // taps on bubbles 6 and 8, both red lines go, endCounter drops by 2 and
                    // startButton becomes listBubbles[2].
                    startButton = listBubbles[startPos - 1];
                }
                numbToErase = 0;
                isMistake = false;
            }
        });
    }


    @Override
    public void initialize() {

        endCounter = 0;
        chronoOn = true;
        level = Game.currentGame.level;

        // creating string arrays depending on level, which contain bubbles texts
        int[] levelBubblesId = {R.array.bubblesToLinkEasy, R.array.bubblesToLinkMedium, R.array.bubblesToLinkDifficult};
        // Only the first entry of the level's array is used, split on commas; level 1, 2 or 3
        // selects the easy, medium or difficult list. An entry holding five comma-separated texts
        // gives five bubbles.
        String[] arrayBubble = (getResources().getStringArray(levelBubblesId[level - 1]))[0].split(",");

        // creating bubble array, sized by the number of texts
        bubbleNumber = arrayBubble.length;
        listBubbles = new Bubble[bubbleNumber];

        // configuring positions for all bubble
        int buttonIDNumber = buttonIDs.length;
        // Picks bubbleNumber slot indexes from 0 to 29 into the margin tables.
        int[] arrayRand = MathRandom.randomArray(0, buttonIDNumber - 1, bubbleNumber);

        int index;
        int zoomBubble;

        // getting the screen layout
        RelativeLayout screenLayout = (RelativeLayout) findViewById(R.id.screen);

        // creating and configuring all bubbles
        for (int i = 0; i < bubbleNumber; i++) {
            listBubbles[i] = (Bubble) findViewById(buttonIDs[i]);
            // generating random size of the bubble
            zoomBubble = bubbleSizes[(int) (Math.random() * 5)];
            // creating layout params with exactly this size
            RelativeLayout.LayoutParams aPic = new RelativeLayout.LayoutParams((int) (zoomBubble * ScreenSize.screenSizeW), (int) (zoomBubble * ScreenSize.screenSizeW));
            index = arrayRand[i];
            // The tag records each bubble's state (not touched, valid, not valid), which the click
            // listener and the eraser read.
            listBubbles[i].setTag(BUBBLE_NOT_TOUCHED);
            aPic.setMargins((int) (leftMargins[index] * ScreenSize.screenSizeW), (int) (topMargins[index] * ScreenSize.screenSizeH), 0, 0);
            listBubbles[i].setLayoutParams(aPic);
            listBubbles[i].setImageResource(ballImageId);
            listBubbles[i].setText(arrayBubble[i]);
        }
        mistakesMode = 0;


    }


    /**
     * objIndex is stored 1-based so it can be compared directly with startPos and endPos.
     */
    private class BubbleClickListener implements View.OnClickListener {
        int objIndex;

        public BubbleClickListener(int i) {
            objIndex = i + 1;
        }

        @Override
        public void onClick(View v) {
            // The first bubble starts the chain. It enables all bubbles, disables itself, and sets
            // the right-answer count and endCounter to 1.
            if (objIndex == 1) {
                startButton = listBubbles[0];        // getting first bubble
                startButton.setImageResource(R.drawable.relibulle_bubble_green);
                startButton.setTag(BUBBLE_VALID);
                activateButtons();
                startButton.setEnabled(false);
                nbRightAnswers = 1;
                startPos = 1;

                endCounter = 1;
                SoundsManager.getInstance().playSoundForCorrectAnswer();
            } else if ((int) v.getTag() == BUBBLE_NOT_TOUCHED) {

                endPos = objIndex;
                endButton = listBubbles[objIndex - 1];
                // Correct only when this bubble directly follows the last green one. Example: with
                // startPos 4, only objIndex 5 succeeds.
                if ((startPos == (endPos - 1)) & !isMistake) {
                    endButton.setImageResource(R.drawable.relibulle_bubble_green);
                    endButton.setTag(BUBBLE_VALID);
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                    drawGreenLine = new DrawLine(RelibulleActivity.this, startButton, endButton, colorGreen);
                    relativeLayout.addView(drawGreenLine);
                    endButton.setEnabled(false);
                    startPos = objIndex;
                    startButton = listBubbles[objIndex - 1];
                    nbRightAnswers++;
                    endCounter++;

                } else {
                    isMistake = true;
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                    endButton.setImageResource(R.drawable.relibulle_bubble_red);
                    endButton.setTag(BUBBLE_NOT_VALID);
                    drawRedLine = new DrawLine(RelibulleActivity.this, startButton, endButton, colorRed);
                    relativeLayout.addView(drawRedLine);
                    mistake.setEnabled(true);
                    imageLoader.loadImageBackground(R.drawable.eraser, mistake);
                    nbWrongAnswers++;
                    numbToErase++;
                    endCounter++;

                    if (mistakesMode == 0) {
                        // The next line will start from this wrong bubble, so several wrong links
                        // can chain before erasing.
                        startButton = listBubbles[objIndex - 1];
                        Log.v("Relibulle", "mistkake mode = 0");
                    } else {
                        Log.v("Relibulle", "else");
                        desactivateButtons();
                    }

                }
                Log.d(TAG, "current number = " + bubbleNumber);
                Log.d(TAG, "start pos = " + startPos);
                Log.d(TAG, "Good Answer score1 = " + nbRightAnswers);
                Log.d(TAG, "Wrong Answer score = " + nbWrongAnswers);
                Log.d(TAG, " i = " + objIndex);
                Log.d(TAG, " count = " + endCounter);
                // At level 1 the game ends once every bubble has been tapped, counting mistakes.
                // Example: with 5 bubbles, the first tap plus four more taps of any kind reach 5.
                // At other levels it ends only when all links are correct.
                if (((Game.currentGame.level == 1) && (endCounter == bubbleNumber)) || (nbRightAnswers == bubbleNumber)) {
                    showDialogsAndSendResult(0);
                }
            }
        }
    }

    private void activateButtons() {
        for (int i = 0; i < bubbleNumber; i++) {
            listBubbles[i].setEnabled(true);
        }
    }

    private void desactivateButtons() {
        for (int i = 0; i < bubbleNumber; i++) {
            listBubbles[i].setEnabled(false);
        }
    }

    /**
     * startPos here is the 1-based position of the last valid bubble, which is also the 0-based
     * index of the bubble after it, so re-enabling starts just past the green chain.
     */
    private void activateButtonsAfterMistake(int startPos) {
        Log.d(TAG, "activateButtonsAfterMistake");
        for (int i = startPos; i < bubbleNumber; i++) {
            Log.d(TAG, "enable bubble " + i);
            listBubbles[i].setEnabled(true);
            listBubbles[i].setTag(BUBBLE_NOT_TOUCHED);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void calculScore() {

        // Clamps the right-answer count so the score computed by the parent never starts from a
        // negative value.
        if (nbRightAnswers < 0) {
            nbRightAnswers = 0;
        }

        Log.d(TAG, "calculScore : " + gameScore.toString());

        super.calculScore();
    }
}
