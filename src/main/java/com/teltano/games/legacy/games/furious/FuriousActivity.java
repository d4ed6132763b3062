/*
 * Runs a memory game in which the player sees an ordered row of picture cards and must rebuild
 * that order in a drop zone after the cards are hidden, shuffled and mixed with intruder cards.
 * Each round, showChallenge picks random icons, builds modelString from the first nbCorrectImages
 * ids and lays out the model; then a countdown or the shuffle button calls firstFlip, which turns
 * the cards to their backs and either slides the intruders down or goes straight to secondFlip.
 * secondFlip reveals the cards at their shuffled columns and unlocks touch. onTouch moves cards
 * between cells computed by UIPositioner, and after each drop checkOrder compares the answer row
 * with modelString. A correct order, or showAnswer, starts countDownTimer, which opens the next
 * round or the final result; screenLock is the shared flag that keeps touch off during every
 * transition.
 */
package com.teltano.games.legacy.games.furious;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.FlipAnimation;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.UIPositioner;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

public class FuriousActivity extends GameActivity implements View.OnTouchListener {

    /**
     * Read per level from a boolean resource array; when true, countdown timers end the model and
     * review phases, otherwise buttonShuffle does.
     */
    private boolean usesTimer;

    /**
     * Total cards on the board, which is nbCorrectImages plus nbIntruders, set in onCreate.
     */
    private int nbImages;
    /**
     * Number of model cards the player must put in order; the first nbCorrectImages entries of
     * originalListId and extendedImageViews are these cards.
     */
    public int nbCorrectImages;
    private int nbIntruders;

    public int marginModel;
    public int marginAnswer;
    public int marginTop;
    public int imageSize;
    /**
     * Counts calls to showModelAgain; it is reported both as a score value and as the clue count
     * in calculScore.
     */
    private int nbShowAgain;
    /**
     * Counts accepted drops in onTouch, including swaps; a model-to-model drop that bounces back
     * is not counted.
     */
    private int nbMoves;
    private int nbImagesInResources;
    /**
     * Grows by nbCorrectImages each round, so after three rounds of 4 model cards it is 12.
     */
    private int nbImagesTotal;

    private RelativeLayout globalLayout;
    private TextView timer;

    /**
     * Drawable ids of icon_0 to icon_(nbImagesInResources-1), indexed by the icon number stored in
     * originalListId.
     */
    private int[] allImagesIds;
    /**
     * Icon numbers picked for the round; positions below nbCorrectImages are the model in order
     * and the rest are intruders.
     */
    private int[] originalListId;
    /**
     * Comma-terminated list of the model icon numbers, e.g. "7,2,11,", compared verbatim with the
     * string built in checkOrder.
     */
    private String modelString;

    private LinearLayout dropLayout;
    private CountDownTimerPausable showModelTimer;
    private CountDownTimerPausable showModelAgainTimer;

    private TextView instruction;
    private TextView swapInstruction;
    /**
     * Created on the first review and only hidden or shown afterwards, so later rounds reload
     * their images instead of adding new views.
     */
    private ImageView[] reviewImageViews;
    private ColorizableButton buttonReview;
    private ColorizableButton buttonShuffle;
    private ColorizableButton buttonShowAnswer;
    /**
     * Array position is a card's index and, for model cards, its target answer column; its current
     * col/row in the grid is stored separately.
     */
    private ExtendedImageView[] extendedImageViews;

    /**
     * Set true at the start of each round so the first review of that round reloads the round's
     * images into the reused review cards.
     */
    private boolean firstReview;
    /**
     * While true onTouch ignores every event; set during model display, review, flips and after a
     * round is solved or revealed.
     */
    private boolean screenLock;
    /**
     * Guards secondFlip so it starts once per round, even though firstFlip and insertIntruder can
     * both try to start it.
     */
    private boolean isSecondFlipped; // cards for showing answer are flipped or not (first 'card' = model card chosen for checking)
    private boolean shuffled;

    /**
     * Pair {column, row} from uiPositioner.getColumnRow, recomputed on every touch event.
     */
    private int[] currentPos; // current position col/row = index;
    private int[] oldPos; // previous position col/row
    /**
     * Screen position of the card at ACTION_DOWN, used to put it back when a drop is rejected.
     */
    private float previousPositionX;
    private float previousPositionY;
    private UIPositioner uiPositioner;
    /**
     * Card being dragged, found at ACTION_DOWN and used by ACTION_UP to swap or place it.
     */
    private ExtendedImageView sourceExtendedIV;

    /**
     * One fifth of the screen height; rows, the drop zone, the timer and the buttons are all
     * placed in multiples of it.
     */
    private int heightUnit;
    private static String TAG = "FURIOUS";


    /**
     * ====================================================================================
     * =================================== LIFECYCLE METHODS ==============================
     * ====================================================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_furious_layout);

        //Do we have a background image ?
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);
        // With background images on, the drawable is looked up by name from the lower-case game
        // mnemonic plus "_background"; otherwise a solid game colour is used.
        if (Tools.isResourceTrue(this, R.string.furious_with_background_images)) {
            int idResourceImage = getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", getPackageName());
            imageLoader.loadNinePatchBackground(idResourceImage, rootLayout);
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }

        // Stops setup here when the base activity has flagged the activity to finish, after only
        // the background is set.
        if (doFinish) return;

        nbChallenges = getResources().getInteger(R.integer.furiouscards_nb_rounds);
        // Level arrays are indexed with level - 1, so levels start at 1.
        nbCorrectImages = Tools.intResourceArray(this, R.string.furiouscards_number_of_images)[Game.currentGame.level -1];
        nbImagesInResources = Tools.intResourceArray(this, R.string.nb_images_resources)[Game.currentGame.level -1];

        marginModel = 30;
        marginTop = 30;
        nbIntruders = Tools.intResourceArray(this, R.string.furiouscards_number_of_intruders)[Game.currentGame.level -1];
        // Intruders are extra cards that share the board with the model cards but must stay out of
        // the answer.
        nbImages = nbCorrectImages + nbIntruders;

        // getting the screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // The height unit is 1/5 of the screen
        heightUnit = height / 5;

        // Calculating the image size
        imageSize = (width - marginModel * (nbImages+1)) / nbImages;
        // Sizes the cards so nbImages fit across the width with margins, capped by a row height;
        // e.g. width 1080, height 1920, 5 cards: heightUnit 384, size (1080-180)/5 = 180, min(180,
        // 414) = 180.
        imageSize = Math.min(imageSize, heightUnit + marginTop);
        // Margins are then spread evenly around the final sizes; with 180 px cards, 5 model cards
        // give (1080-900)/6 = 30 and 4 answer cards give (1080-720)/5 = 72.
        marginModel = (width - imageSize * nbImages) / (nbImages+1);
        marginAnswer = (width - imageSize * nbCorrectImages) / (nbCorrectImages+1);

        // All elements
        globalLayout = (RelativeLayout) findViewById(R.id.root);

        // we create the drop area for check answer
        dropLayout = (LinearLayout) findViewById(R.id.furious_model_layout);
        RelativeLayout.LayoutParams dropLayoutParams = new RelativeLayout.LayoutParams(width, heightUnit);
        // The drop zone is one card high plus marginTop above and below, and starts marginTop
        // above row three so it surrounds the answer cards.
        dropLayoutParams.height = imageSize + marginTop * 2;// to compensate the marginModel and leave more room below the images
        dropLayout.setLayoutParams(dropLayoutParams);
        dropLayout.setY(heightUnit * 3 - marginTop);
        dropLayout.setVisibility(View.INVISIBLE);

        // the timers
        timer = (TextView) findViewById(R.id.furious_timer);
        timer.setY(heightUnit * 3);

        // Initialize states
        shuffled = false;

        //the instructions
        swapInstruction = (TextView) findViewById(R.id.swap_instruction);
        instruction = (TextView) findViewById(R.id.furious_instruction);

        // Touch stays locked until secondFlip or hideModelAgain releases it.
        screenLock = true; // the screen is locked unless everything's ok

        // Starting the UI Positioner which handles the layout
        uiPositioner = new UIPositioner(nbImages, nbCorrectImages, imageSize + marginModel, imageSize + marginAnswer, heightUnit + marginTop, heightUnit + imageSize + marginTop * 3,
                heightUnit * 3 - marginTop, heightUnit * 3 + imageSize + marginTop);

        // the buttons
        buttonShuffle = (ColorizableButton) findViewById(R.id.button_shuffle);
        buttonShuffle.configureNextButton();
        buttonShuffle.setY(heightUnit * 3 - marginTop);
        buttonShuffle.setX(width / 2 - buttonShuffle.getLayoutParams().width / 2);
        // Chooses between the timed flow and the button flow that showChallenge and showModelAgain
        // branch on.
        usesTimer = Tools.booleanResourceArray(this, R.string.furious_difficult_timer)[Game.currentGame.level -1];

        buttonShowAnswer = (ColorizableButton) findViewById(R.id.button_show_answer);
        buttonShowAnswer.configureNextButton();
        buttonShowAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswer();
                // Disabled after one press so the answer cannot be revealed twice; secondFlip
                // enables it again in the next round.
                buttonShowAnswer.setEnabled(false);
            }
        });

        //show the model again
        buttonReview = (ColorizableButton) findViewById(R.id.button_review);
        buttonReview.configureReviewButton();
        buttonReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModelAgain();
            }
        });

        // Initializing the ImageViews %>>> extendedImageViews %>>> cards
        ImageView iv;
        // All cards share one imageSize by imageSize layout, set before the card views are
        // created.
        ExtendedImageView.setImageParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        extendedImageViews = new ExtendedImageView[nbImages];
        for (int i = 0; i < nbImages; i++) {
            extendedImageViews[i] = new ExtendedImageView(this);
            iv = extendedImageViews[i].getImageView();
            // The activity is the touch listener of every card, so onTouch has to map the touched
            // view back to its card.
            iv.setOnTouchListener(this);
            globalLayout.addView(iv);
        }

        //places the answer cards, the slots
        for (int i = 0; i < nbCorrectImages; i++) {
            // Each answer slot is a coloured square at 80 percent of the card size, with side
            // margins of marginAnswer/2 plus 10 percent of the card, so a slot takes imageSize +
            // marginAnswer in width; with 180 and 72 that is 144 + 2*(36+18) = 252.
            ImageView placeHolder = new ImageView(this);
            placeHolder.setBackgroundColor(getResources().getColor(R.color.furious_menu_color));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (imageSize*.8),
                    (int) (imageSize*.8));
            placeHolder.setLayoutParams(layoutParams);
            layoutParams.setMargins((marginAnswer / 2) + (int) (imageSize*.1), 0, (marginAnswer / 2) + (int) (imageSize*.1), 0);
            dropLayout.addView(placeHolder);
        }

        //cards for review, loading them in the method showModelAgain
        reviewImageViews = new ImageView[nbCorrectImages];

        //makes the list image ressources
        getIconsResources();

        // initialize the timers
        initializeTimers();

        //game starts
        startGame();
        showChallenge();
    }

    @Override
    protected void startGame() {
        super.startGame();
        // Rounds are counted from zero; the round advance itself happens in showChallenge through
        // nextRoundGame.
        currentChallengeRound = 0;
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        // Both model timers may still be null, since they are built only in the timed mode and,
        // for the review timer, only on first use.
        if(showModelTimer != null) showModelTimer.pause();
        if(showModelAgainTimer != null) showModelAgainTimer.pause();
    }

    @Override
    public void resumeGame() {
        super.resumeGame();
        // Only a timer that was paused while still running is restarted, so a finished or
        // never-started timer stays idle after resume.
        if(showModelTimer != null && showModelTimer.isPaused() && showModelTimer.isActive())     showModelTimer.start();
        if(showModelAgainTimer != null && showModelAgainTimer.isPaused() && showModelAgainTimer.isActive()) showModelAgainTimer.start();
    }

    /**
     * ====================================================================================
     * =================================== INITIALIZATION =================================
     * ====================================================================================
     */

    public void initializeTimers() {

        // timer for showing the model
        if (usesTimer) {
            // Countdown length per level is read from a resource array, with a tick every second
            // that updates the timer text.
            showModelTimer = new CountDownTimerPausable(
                    Tools.intResourceArray(this, R.string.time_change_furious_by_level)[Game.currentGame.level -1], 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left by integer division, e.g. 4999 ms shows "4".
                    timer.setText("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // When the model time ends, the timer is hidden and the cards are turned over
                    // exactly as the shuffle button does in the untimed mode.
                    timer.setVisibility(View.GONE);
                    //todo : rework the firstFlip method and secondFlip timer
                    firstFlip();
                    updateInstructions();
                }
            };
        }

        // timer triggered after finding the right order
        countDownTimer = new CountDownTimerPausable(getResources().getInteger(R.integer.duration_furious), 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Starts another round until currentChallengeRound reaches nbChallenges, then ends
                // the game with the results dialog.
                if (currentChallengeRound != nbChallenges)
                    showChallenge();
                else showDialogsAndSendResult(0);
            }
        };

    }

    /**
     * ====================================================================================
     * =================================== TOUCH EVENT ====================================
     * ====================================================================================
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while locked means the card does not take the gesture, so no move or
        // drop follows.
        if(screenLock) return false;

        ImageView currentIV = (ImageView) v;

        //finds where is the imageView's top left corner on the screen
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // dx and dy are the offset between the view's screen position and its position in its
        // parent, so subtracting them turns raw screen coordinates into layout coordinates, the
        // same frame as setX and setY.
        int dx = loc[0] - (int) v.getX();
        int dy = loc[1] - (int) v.getY();
        int x = ((int) event.getRawX()) - dx;
        int y = ((int) event.getRawY()) - dy;
        currentPos = uiPositioner.getColumnRow(x, y);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                previousPositionX = currentIV.getX();
                previousPositionY = currentIV.getY();
                // Remembers the starting cell; the card's own col and row are not changed until
                // the drop.
                oldPos = currentPos;

                sourceExtendedIV = getExtendedImageView(currentIV);

                // Returning true claims the gesture so that MOVE and UP events reach this
                // listener.
                return true; // if you dont add this line, MOVE and UP events wont be triggered
            case MotionEvent.ACTION_MOVE:
                // moves the card obviously.
                currentIV.setX(x - imageSize / 2);
                currentIV.setY(y - imageSize / 2);
                break;
            // The drop is accepted only when the positioner reports a row at or above IN_ANSWER
            // and a column above OUT_OF_ZONE; the accepted rows include the model row, which is
            // handled just below.
            case MotionEvent.ACTION_UP:
                boolean swapped = false;
                currentPos = uiPositioner.getColumnRow(x, y);
                // if the card is dropped in the proper drop area
                if (currentPos[1] >= UIPositioner.IN_ANSWER && currentPos[0] > UIPositioner.OUT_OF_ZONE) {
                    // a card moved from the model area to the model area goes back
                    if (currentPos[1] == UIPositioner.IN_MODEL && sourceExtendedIV.getRow() == UIPositioner.IN_MODEL) {
                        // brings it back to previous position in model area
                        currentIV.setX(previousPositionX);
                        currentIV.setY(previousPositionY);
                    } else {
                        //swap or replace the dropped one with the first
                        for (ExtendedImageView other : extendedImageViews) {
                            // A card already in the target cell trades places with the dragged
                            // one, and both are repositioned from their new col and row.
                            if (sourceExtendedIV != other && currentPos[0] == other.getCol() && currentPos[1] == other.getRow()) {
                                swapped = sourceExtendedIV.swap(other);
                                moveImageView(sourceExtendedIV);
                                moveImageView(other);
                            }
                        }
                        //puts the dropped card on the spot where it was dropped
                        if (!swapped) {
                            sourceExtendedIV.setCol(currentPos[0]);
                            sourceExtendedIV.setRow(currentPos[1]);
                            moveImageView(sourceExtendedIV);
                        }
                        //everything is ok
                        nbMoves++;
                    }
                } else //return to the old place in the model or wherever it was before.
                {
                    // Drops outside both zones put the card back at its pre-drag screen position
                    // without changing its col or row.
                    currentIV.setX(previousPositionX);
                    currentIV.setY(previousPositionY);
                }

                swapInstruction.setVisibility(View.GONE);
                // The order is checked after every drop, but only once at least one card sits in
                // the answer row.
                if (!isAnswerEmpty()) checkOrder();


                break;
        }

        return false;
    }

    /**
     * ====================================================================================
     * =================================== ==================================================
     * ====================================================================================
     */

    protected void getIconsResources() {
        // Drawable ids are resolved by name, icon_0 upward; Android's getIdentifier returns 0 for
        // a name that does not exist.
        allImagesIds = new int[nbImagesInResources];
        for (int i = 0; i < nbImagesInResources; i++) {
            allImagesIds[i] = getResources().getIdentifier("icon_" + i, "drawable", getPackageName());
        }
    }

    private void showChallenge() {
        // Advances the round counter in the base class before the new board is built.
        nextRoundGame();
        instruction.setVisibility(View.VISIBLE);

        Log.d(TAG, "startNewRound : round number " + currentChallengeRound);

        // Adds this round's model cards to the total reported in calculScore.
        nbImagesTotal += nbCorrectImages;
        firstReview = true;

        // pick random image indices among the icon resources
        originalListId = MathRandom.randomArray(1, nbImagesInResources -1, nbImages);

        // This > modelString < lists the ids of the correct images in their order
        // It acts as a key to compare with the answer, this will be the source of truth.
        modelString = "";
        // Only the first nbCorrectImages picks form the key; the remaining picks are the
        // intruders.
        for (int i = 0; i < nbCorrectImages; i++) {
            modelString += originalListId[i] + ",";
        }

        Log.d(TAG, "model : " + modelString);

        // 1st assignation of the images : the model images
        for (int i = 0; i < nbImages; i++) {
            int id = originalListId[i];

            // Each card restarts with the plain card background, which also clears the red or
            // green colour left by showAnswer.
            extendedImageViews[i].getImageView().setBackgroundResource(R.drawable.grid_controller_button);
            extendedImageViews[i].initWithId(id, allImagesIds[id], i);
        }

        //shuffle phase
        int[] shuffledTab = new int[nbImages];
        // Starts as the identity 0..nbImages-1; after shuffleTab it gives each card the column it
        // will hold once the cards are revealed.
        for (int i = 0; i < nbImages; i++) {
            shuffledTab[i] = i;
        }
        shuffleTab(shuffledTab);
        shuffled = false;

        isSecondFlipped = false;
        // Resets the per-round flags so the next flip sequence runs secondFlip again and touch
        // stays off until it does.
        screenLock = true;

        // resets the  buttons
        buttonReview.setVisibility(View.GONE);
        buttonShowAnswer.setVisibility(View.GONE);
        dropLayout.setVisibility(View.INVISIBLE);

        // resets the instruction in case showModelAgain() was used during last turn
        instruction.setText(R.string.furious_shuffle_instruction);
        Log.d(TAG, "Initialize ImageViews");

        //initialize positions of all imageViews
        for (int i = 0; i < nbImages; i++) {
            int newIndex = shuffledTab[i];
            extendedImageViews[i].setCol(newIndex);
            // Cards are first drawn in their index order, not their shuffled column, so model card
            // i appears in column i.
            extendedImageViews[i].getImageView().setX(uiPositioner.getCoordinates(i, UIPositioner.IN_MODEL)[0] + marginModel);
            extendedImageViews[i].getImageView().bringToFront();
            // Model cards are shown in the model row, while intruders are parked one card height
            // above the screen until insertIntruder brings them down.
            if(i < nbCorrectImages)
                extendedImageViews[i].getImageView().setY(uiPositioner.getCoordinates(i, UIPositioner.IN_MODEL)[1] + marginTop);
            else extendedImageViews[i].getImageView().setY(0 - imageSize);
        }

        if (usesTimer) {
            Log.d(TAG, "Restart timer");
            timer.setVisibility(View.VISIBLE);
            // reset before start rewinds the countdown left over from the previous round.
            showModelTimer.reset();
            showModelTimer.start();
        } else {
            // The listener is set again each round; in the untimed mode the button ends the model
            // display.
            buttonShuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstFlip();
                    updateInstructions();
                }
            });
            Log.d(TAG, "Reset shuffle button");
            buttonShuffle.setVisibility(View.VISIBLE);
        }
    }

    private void showModelAgain() {
        nbShowAgain++;
        // Locks touch, hides the board and shows the model row again in its correct order.
        screenLock = true;
        buttonReview.setVisibility(View.GONE);
        buttonShowAnswer.setVisibility(View.GONE);
        dropLayout.setVisibility(View.INVISIBLE);
        instruction.setText(R.string.furious_shuffle_instruction);
        for (int i = 0; i < nbImages; i++) {
            extendedImageViews[i].getImageView().setVisibility(View.INVISIBLE);
        }
        // The review cards are built the first time only, one per model card, at the model row
        // height and spaced like the model row.
        if (reviewImageViews[0] == null) {
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            for (int i = 0; i < nbCorrectImages; i++) {
                reviewImageViews[i] = new ImageView(this);
                reviewImageViews[i].setLayoutParams(cardParams);
                reviewImageViews[i].setBackgroundResource(R.drawable.grid_controller_button);
                reviewImageViews[i].setPadding(20, 20, 20, 20);
                imageLoader.loadImageSource(allImagesIds[originalListId[i]], reviewImageViews[i]);
                reviewImageViews[i].setX(i * imageSize + marginModel * (i+1));
                reviewImageViews[i].setY(heightUnit);
                globalLayout.addView(reviewImageViews[i]);
                firstReview = false;
            }
        } else {
            // On the first review of a later round the reused cards still hold older icons, so
            // they are reloaded from the current originalListId.
            if (firstReview) {
                for (int i = 0; i < nbCorrectImages; i++) {
                    imageLoader.loadImageSource(allImagesIds[originalListId[i]], reviewImageViews[i]);
                    reviewImageViews[i].setVisibility(View.VISIBLE);
                    firstReview = false;
                }
            } else {
                for (int i = 0; i < nbCorrectImages; i++) {
                    reviewImageViews[i].setVisibility(View.VISIBLE);
                }
            }
        }

        // TIMER ver.
        if (usesTimer) {
            timer.setVisibility(View.VISIBLE);

            if (showModelAgainTimer == null) {
                // Review time is half the level's model time; the timer is created once and
                // reused.
                showModelAgainTimer = new CountDownTimerPausable(Tools.intResourceArray(this, R.string.time_change_furious_by_level)[Game.currentGame.level -1] / 2, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timer.setText("" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        timer.setVisibility(View.GONE);
                        hideModelAgain();
                    }
                };
            }
            // reset before start rewinds a review countdown left from an earlier review.
            showModelAgainTimer.reset();
            showModelAgainTimer.start();
        }

        // BUTTON ver.
        else {
            // In the untimed mode buttonShuffle is reused to end the review, replacing the
            // listener that started the flip.
            buttonShuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { hideModelAgain(); }
            });

            buttonShuffle.setVisibility(View.VISIBLE);
        }
    }

    public void hideModelAgain() {
        // the review cards are only hidden, they are reused on the next review
        for (int i = 0; i < nbCorrectImages; i++) {
            // Only hidden, since showModelAgain reuses these views on the next review.
            reviewImageViews[i].setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < nbImages; i++) {
            extendedImageViews[i].getImageView().setVisibility(View.VISIBLE);
        }

        // Unlocks touch and restores the board, drop zone and review and answer buttons exactly as
        // they were before the review.
        screenLock = false;

        updateInstructions();
        buttonShuffle.setVisibility(View.GONE);
        buttonReview.setVisibility(View.VISIBLE);
        buttonShowAnswer.setVisibility(View.VISIBLE);
        dropLayout.setVisibility(View.VISIBLE);
    }

    private void updateInstructions(){
        String instructionString = getString(R.string.find_the_order);
        // The intruder line is added only when intruders exist, with a plural string chosen by
        // their count.
        if(nbIntruders > 0) instructionString += "\n" + getResources().getQuantityString(R.plurals.furious_intruders, nbIntruders, nbIntruders);
        instruction.setText(instructionString);
    }



    // this method is called after each drop, when the answer zone is not empty
    private void checkOrder() {
        // Builds a comma-terminated string of getIndex values for each card that sits in the
        // answer row at the column equal to its array position, in array order; the round is won
        // only when this string equals modelString.
        String answer = "";
        for (int i = 0; i < nbImages; i++) {
            if (extendedImageViews[i].getRow() == UIPositioner.IN_ANSWER && extendedImageViews[i].getCol() == i) {
                answer += extendedImageViews[i].getIndex() + ",";
            }
        }
        if (answer.equals(modelString)) {
            // Locks touch and clears the board controls before the pause that leads to the next
            // round.
            screenLock = true;
            nbRightAnswers++;
            buttonShowAnswer.setVisibility(View.GONE);
            buttonReview.setVisibility(View.GONE);
            dropLayout.setVisibility(View.INVISIBLE);
            instruction.setVisibility(View.INVISIBLE);

            // The toast tells the player whether another round follows or the game is over.
            if(currentChallengeRound < nbChallenges) Tools.showToastBackgroundWhite(this,getString(R.string.furious_next_one));
            else Tools.showToastBackgroundWhite(this,getString(R.string.bienjoue));
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            // reset before start is needed because the same timer also runs after showAnswer and
            // after every earlier round.
            countDownTimer.reset();
            countDownTimer.start();
        }
    }


    // shuffles again until the first nbCorrectImages positions differ from the original order
    private void shuffleTab(int[] array) {
        // Keeps the identity order to compare against after shuffling.
        int[] original = new int[array.length];
        System.arraycopy(array, 0, original, 0, array.length);

        MathRandom.shuffleArray(array);

        String a = "";
        String b = "";

        //test : not the same assortment
        for(int i = 0; i < nbCorrectImages; i++){
            a += array[i] + ",";
            b += original[i] + ",";
        }

        // Reshuffles the same array recursively until the model part differs.
        if(a.equals(b)) shuffleTab(array);
    }

    private boolean isAnswerEmpty() {
        for (ExtendedImageView extendedImageView : extendedImageViews) {
            // Any single card in the answer row makes the answer non-empty.
            if (extendedImageView.getRow() == UIPositioner.IN_ANSWER) return false;
        }
        return true;
    }

    private void showAnswer() {
        // Revealing the answer counts as a wrong answer for the round.
        nbWrongAnswers++;
        screenLock = true;
        instruction.setVisibility(View.INVISIBLE);
        // the ImageViews still in the answer zone are shown and colored in red if wrong
        // those whose position is in the answer zone and has the right col (position) are colored in green
        for (int i = 0; i < nbImages; i++) {
            if (extendedImageViews[i].getRow() == UIPositioner.IN_ANSWER) {
                // A card in the answer row is green when its column matches its array position,
                // which is its place in the model, and red otherwise.
                if (extendedImageViews[i].getCol() == i)
                    extendedImageViews[i].getImageView().setBackgroundColor(getResources().getColor(R.color.buttons_right));
                else
                    extendedImageViews[i].getImageView().setBackgroundColor(getResources().getColor(R.color.buttons_wrong));
            }
        }


        // the first "nbCorrectImages" of the original list id are the correct images, they are placed in the answer zone
        // Note that the 'col' of each ExtendedImageView is no longer its index ( ex index 0, col 1)
        // It's the new position in the answer zone
        for (int i = 0; i < nbCorrectImages; i++) {
            // Each model card gets its own model image again and is placed in the answer column
            // equal to its index, giving the correct order.
            extendedImageViews[i].setImage(originalListId[i], allImagesIds[originalListId[i]]);
            extendedImageViews[i].setCol(i);
            extendedImageViews[i].setRow(UIPositioner.IN_ANSWER);
            moveImageView(extendedImageViews[i]);
        }

        // Then the intruders go back to the model zone
        for (int i = 0; i < nbIntruders; i++) {
            extendedImageViews[nbCorrectImages + i].setImage(originalListId[nbCorrectImages + i], allImagesIds[originalListId[nbCorrectImages + i]]);
            // Intruders are packed into the first model columns, 0 to nbIntruders - 1.
            extendedImageViews[nbCorrectImages + i].setCol(i);
            extendedImageViews[nbCorrectImages + i].setRow(UIPositioner.IN_MODEL);
            moveImageView(extendedImageViews[nbCorrectImages + i]);
        }

        // hides buttons
        swapInstruction.setVisibility(View.INVISIBLE);
        buttonShowAnswer.setVisibility(View.GONE);
        buttonReview.setVisibility(View.GONE);
        dropLayout.setVisibility(View.INVISIBLE);

        Tools.showToastBackgroundWhite(this,getString(R.string.furious_show_result));

        // Starts the same pause as a correct answer, leading to the next round or the final
        // result.
        countDownTimer.reset();
        countDownTimer.start();
    }



    /**
     * ====================================================================================
     * ===================================== SCORES ========================================
     * ====================================================================================
     */

    @Override
    public void calculScore() {
        super.calculScore();

        // Passes the right and wrong answer counts, reviews, moves and the running number of model
        // cards, with -1 as the last value.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbShowAgain, nbMoves, nbImagesTotal, -1);
        gameParams.setClues(nbShowAgain);
        Log.d(TAG, "calculScore: " + gameScore);
    }

    /**
     * ====================================================================================
     * ===================================  CARD MOVING ===================================
     * ====================================================================================
     */

    private void firstFlip() {
        Log.d(TAG, "firstFlip begin");
        // The shuffle button has done its job for this round and is hidden until a review reuses
        // it.
        buttonShuffle.setVisibility(View.GONE);

        for (int i = 0; i < nbImages; i++) {

            final ImageView v = extendedImageViews[i].getImageView();

            Log.d(TAG, "firstFlip for");
            // all images are show backside
            FlipAnimation.flipCard(v, imageLoader, R.drawable.card_back);

            // if intruders do not flip them yet
            if (nbIntruders != 0) {
                for (int j = nbCorrectImages; j < nbImages; j++) {
                    // get out of the screen
                    ImageView w = extendedImageViews[j].getImageView();
                    insertIntruder(w);
                }
                Log.d(TAG, "firstFlip intruders");
            } else { // if no intruders second flip
                if (!isSecondFlipped) {
                    secondFlip();
                    isSecondFlipped = true;
                    Log.d(TAG, "firstFlip no intruders");
                }
            }
        }
    }


    private void insertIntruder(final ImageView v) {
        // Each step moves the card 3 px down; the target y is captured before the short timer
        // fires.
        final float y = v.getY() + 3;
        // A 1 ms countdown acts as a delayed callback on the main thread; each onFinish schedules
        // the next step until the card is low enough.
        new CountDownTimer(1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                previousPositionX = 0; // to avoid a card getting back to its old position when touched after a "flip"
                previousPositionY = 0;
                // The card drops in steps of 3 px until it reaches heightUnit + 2 * marginTop;
                // from -180 with 384 and 30 that is (444 + 180) / 3 = 208 steps.
                v.setY(y);
                // The first step of any intruder also starts the reveal, once per round.
                if (!isSecondFlipped) {
                    secondFlip();
                    isSecondFlipped = true;
                }
                if (v.getY() < heightUnit + marginTop * 2)
                    insertIntruder(v);

            }
        }.start();
    }

    private void secondFlip() {
        Log.d(TAG, "secondFlip");
        // Only onFinish is used, so the reveal happens 3 seconds after the cards turned to their
        // backs.
        new CountDownTimer(3000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "secondFlip onFinish");
                for (int i = 0; i < nbImages; i++) {
                    final View v = extendedImageViews[i].getImageView();
                    final ExtendedImageView eiv = extendedImageViews[i];
                    int listId = originalListId[i];
                    // Each card shows its face again and moves to the cell of its shuffled column,
                    // with a short turn from -90 to 0 degrees for the flip effect.
                    FlipAnimation.flipCard(v, imageLoader, allImagesIds[listId]);

                    moveImageView(eiv);
                    v.setRotationY(-90);
                    v.animate().rotationY(0).setDuration(400).start();

                    swapInstruction.setVisibility(View.GONE);

                    shuffled = true;

                    Log.d(TAG, "secondFlip fade in before");
                    //  model comes into sight, the real display
                    Animation anim = new AlphaAnimation(0, 1);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setStartOffset(200);
                    anim.setDuration(1500);
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(anim);

                    // Once revealed, the drop zone and the answer and review buttons are
                    // re-enabled and touch is unlocked for the sorting phase.
                    dropLayout.setVisibility(View.VISIBLE);
                    buttonShowAnswer.setEnabled(true);
                    buttonShowAnswer.setVisibility(View.VISIBLE);
                    buttonReview.setEnabled(true);
                    buttonReview.setVisibility(View.VISIBLE);

                    screenLock = false;
                }
            }
        }.start();
    }


    /**
     * ================================================================================================================
     * =============================================   OTHER TOOLS   ==================================================
     * ================================================================================================================
     */

    // "extendedImageViews" contains objects ExtendedImageView which contains the imageViews
    // the position in the list is the index, which differs from the col
    // EX: crocodile is index 0, it can be in col 10
    // to get this object : search in the list and identify it by comparing the imageView references
    public ExtendedImageView getExtendedImageView(ImageView iv) {
        // Compares references, so only an ImageView that belongs to one of the cards is found; any
        // other view gives null.
        for (ExtendedImageView extendedImageView : extendedImageViews) {
            if (extendedImageView.getImageView() == iv) {
                return extendedImageView;
            }
        }
        return null;
    }

    // gets the position (col/row) of an imageVew object and move it to the coordinates calculated by the ui positioner
    // the object sent should be a extendedImageView, not a simple ImageView
    private void moveImageView(ExtendedImageView v)
    {
        // Converts the card's col/row to screen coordinates; x is offset by the answer margin in
        // the answer row and by the model margin elsewhere, and y by marginTop in both.
        float[] coordinates = uiPositioner.getCoordinates(v.getCol(), v.getRow());
        if (v.getRow() == UIPositioner.IN_ANSWER) {
            v.getImageView().setX(coordinates[0] + marginAnswer);
        } else {
            v.getImageView().setX(coordinates[0] + marginModel);
        }
        v.getImageView().setY(coordinates[1] + marginTop);
    }

    /**
     * No extra setup here; onCreate does all initialisation.
     */
    @Override
    public void initialize() {
    }
}
