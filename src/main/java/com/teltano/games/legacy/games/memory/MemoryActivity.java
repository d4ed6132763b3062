package com.teltano.games.legacy.games.memory;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.animations.FlipAnimation;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * Hosts the memory game: cards are shown during a timer, turned over, then played in pairs.
 */
public class MemoryActivity extends GameActivity {

    protected ArrayList<Card> cards;

    private GridView gridView;

    /**
     * Blocks clicks while a pair is being resolved, so no third card can be turned mid-animation.
     */
    private boolean isProcessing; // used because we do not want to flip more than two cards (otherwise, random behaviour)

    private boolean needBackground;

    protected int secondFlipDelay;
    private int firstFlipDelay;

    private ExtendedProgressBar timerProgressBar;
    private int progressbarTimeLeft;
    private int firstSelectedPosition;

    private String TAG = "MemoryActivity";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d(TAG, "Launching MEMORY_ACTIVITY");
        setContentView(R.layout.game_memory_layout);

        // Nothing else is set up when the base class has asked to finish.
        if(doFinish) return;

        // The user can only choose one card at the time
        isProcessing = false;
        firstSelectedPosition = -1;

        needBackground = Tools.isResourceTrue(this, R.string.memory_has_square_images_without_background);
        // memory_flip_speed holds two delays: first half then second half of a flip animation.
        firstFlipDelay = Tools.intResourceArray(this, R.string.memory_flip_speed)[0];
        secondFlipDelay = Tools.intResourceArray(this, R.string.memory_flip_speed)[1];
        FlipAnimation.setSpeedFirstPart(firstFlipDelay);
        FlipAnimation.setSpeedSecondPart(secondFlipDelay);

        initialize();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int nbPixelHeight = displaymetrics.heightPixels;
        int nbPixelWidth = displaymetrics.widthPixels;

        //Top spacing
        int topSpacing = (int) (0.05 * nbPixelHeight);
        //Side and middle spacing (between columns) - based on width
        int sideSpacing = (int) (0.025 * nbPixelWidth);
        //Compare the two
        int spacing = Math.min(topSpacing, sideSpacing);

        // Getting the reference to the GridView defined in the layout XML
        gridView = findViewById(R.id.gridView1);
        gridView.setGravity(Gravity.CENTER);
        gridView.setPadding(0, topSpacing, 0, 0);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);

        //Check how many cells are required for this level
        int[] tempNbCol = Tools.intResourceArray(this,R.string.memory_nb_col);
        // Level is 1-based and indexes the per-level column and row arrays.
        int nbCol = tempNbCol[Game.currentGame.level -1];

        int[] tempNbRow = Tools.intResourceArray(this, R.string.memory_nb_row);
        int nbRow = tempNbRow[Game.currentGame.level -1];

        // Now tell the gridView the right number of columns to display
        gridView.setNumColumns(nbCol);

        // Grids of three columns or fewer use the landscape back image; the choice is static and
        // shared by all cards.
        if (nbCol <= 3) {
            Card.setOrientationLandscape();
        } else {
            Card.setOrientationPortrait();
        }

        //Get cards
        try {
            String cardProviderClassPath = getResources().getString(R.string.memory_provider);
            CardProvider cardProvider = CardProvider.getCardProvider(cardProviderClassPath);
            // Asks for nbRow*nbCol cells, so the grid holds exactly one card per cell when that
            // product is even.
            cards = cardProvider.getCards(Game.currentGame.level, nbRow * nbCol, this);
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showToastBackgroundWhite(this.getApplicationContext(), this.getString(R.string.passynchro_res));
            finish();
            return;
        }
        // A null list means too few pictures for this grid; the activity closes with a message.
        if (cards == null) {
            Tools.showToastBackgroundWhite(this.getApplicationContext(), this.getString(R.string.passynchro_res));
            finish();
            return;
        }


        boolean[] useTimers = Tools.booleanResourceArray(this, R.string.memory_use_timer);
        useTimer = useTimers[Game.currentGame.level-1];

        boolean[] showTimers = Tools.booleanResourceArray(this, R.string.memory_show_timer);
        showTimer = showTimers[Game.currentGame.level-1];

        Log.e("Memory Activity", "USE TIMER = " + useTimer);
        Log.e("Memory Activity", "SHOW TIMER = " + showTimer);

        // ADAPTER
        ImgAdapter imgAdapter = new ImgAdapter(this, cards,
          nbPixelWidth - sideSpacing * (nbCol + 1),
          nbPixelHeight - (nbRow + 1) * topSpacing,
          nbRow, nbCol, imageLoader);

        imgAdapter.notifyDataSetChanged();

        gridView.setAdapter(imgAdapter);

        startGame();

        //Let's update this once we have the relative size of the timer
        timerProgressBar = findViewById(R.id.progressBarCountdown);
        ViewGroup.LayoutParams prbParams = timerProgressBar.getLayoutParams();
        prbParams.height = (int) (topSpacing*0.75); //Adapt size to relative spacing of screen
        timerProgressBar.setLayoutParams(prbParams);
        timerProgressBar.bringToFront();

        Log.d(TAG, "Timer duration : " + getTimerDuration());
        timerProgressBar.convertToCountdown(getTimerDuration());
        timerProgressBar.updateSecondarySmooth(getTimerDuration());
        // Without a countdown no timer ends: the cards turn over when the bar has run out
        if (countDownTimer == null) endOfTimer();
    }

    /**
     * Ensure we do not lose the progress when the app get into the pause states
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Saved on pause so onResume can restore the bar to the same point.
        progressbarTimeLeft = timerProgressBar.getProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Be sure the progress bar is back to where it belongs
        timerProgressBar.updateSmooth(progressbarTimeLeft);
    }

    /**
     * Retourne la carte et renvoie <b>true </b> si l'opération a été réalisée<br>
     * Force le refresh de la carte<br>
     * Retourne une image visuellement si la carte est verso
     * Retourne une image de face si la carte est recto
     *
     * @param cardPosition
     *            : position de la carte à retourner
     * @return true si la carte a pu être retournée
     */
    private boolean flipCard(final int cardPosition) {

        // getChildAt counts visible children, so this assumes every card of the grid is on screen.
        View targetCard = gridView.getChildAt(cardPosition);
        Card card = cards.get(cardPosition);

        int backImage = 0;
        String frontImage = null;
        Card.Status status = card.getStatus();

        switch (status) {

            // RECTO is face up here: flipping it shows the back image.
            case RECTO: // Recto --> Verso
                backImage = Card.getImageBack(); //1. D'abord montrer le verso de la carte (définit dans la classe Carte)
                if (needBackground) {
                    targetCard.setBackgroundResource(R.drawable.grid_controller_button);
                }
                card.flip(); //2. Mettre à jour le statut de la carte (verso)
                Log.d(TAG + "FlipCard", "Flipping card no." + cardPosition + " from RECTO to VERSO");
                break;

            case VERSO: // Verso --> Recto
                // A picture is sent by resource id when there is one, otherwise by file name,
                // since server cards carry id 0.
                backImage = card.getImageId();
                frontImage = card.getImage();
                card.flip();
                Log.d(TAG + "FlipCard", "Flipping card no." + cardPosition + " from VERSO to RECTO");
                break;

            default: // Gone --> no change
                Log.d(TAG + "FlipCard", "Card no. " + cardPosition + " can not be flipped");
                return false;
        }

        if (backImage != 0) {
            FlipAnimation.flipCard(targetCard, imageLoader, backImage);
        } else {
            FlipAnimation.flipCard(targetCard, imageLoader, frontImage);
        }

        return true;
    }

    /**
     * Turns every card over once; GONE cards are counted as invalid.
     */
    private void flipAllCards() {

        int valid = 0;
        int invalid = 0;
        int nbCards = cards.size();
        for (int cardPosition = 0; cardPosition < nbCards; cardPosition++) {
            if (flipCard(cardPosition)) {
                valid++;
            } else {
                invalid++;
            }
        }
        Log.d(TAG, "flipAllCards: Valid flips : " + valid);
        Log.d(TAG, "flipAllCards: Invalid flips (Either error or card tagged GONE) : " + invalid);
    }


    private void setGridListener() {

        // Only clicks on face-down cards (not RECTO) act; GONE cards fail in flipCard and release
        // the lock.
        gridView.setOnItemClickListener((arg0, clickedView, clickedCardPosition, arg3) -> {
            if (isProcessing) {
                return;
            }
            if (!cards.get(clickedCardPosition).isOnRecto()) {
                isProcessing = true;
                if (!flipCard(clickedCardPosition)) {
                    // Card couldn't be flipped
                    isProcessing = false;
                    return;
                }

                // Check if it is the second card that is selected
                if (firstSelectedPosition != -1) {
                    Card previouslySelectedCard = cards.get(firstSelectedPosition);
                    Card newlySelectedCard = cards.get(clickedCardPosition);


                    // Match detection
                    if (previouslySelectedCard.getCardId() == newlySelectedCard.getCardId()) {

                        Log.d(TAG, "setGridListener: Match");

                        // Marked GONE at once so later clicks are rejected even before the
                        // animation ends.
                        previouslySelectedCard.setGone();
                        newlySelectedCard.setGone();

                        new Handler().postDelayed(() -> {
                            // Read inside the callback; it is still valid because isProcessing
                            // blocks other clicks until reset below.
                            int position = firstSelectedPosition;

                            FlipAnimation.halfFlipCard(clickedView, imageLoader);

                            //We let the flip animation of right image be done
                            FlipAnimation.halfFlipCard(gridView.getChildAt(position), imageLoader);

                            addPoint();
                            firstSelectedPosition = -1;
                            isProcessing = false;

                            if (isGameOver()) {
                                endGame();
                            }

                            // delay set a bit above complete flip animation
                        }, firstFlipDelay+secondFlipDelay*2);

                    } else {
                        Log.d(TAG, "setGridListener: Mismatch");

                        // Uses the field firstSelectedPosition from the callback; it is reset only
                        // after both cards are turned back.
                        nbWrongAnswers++;

                        new Handler().postDelayed(() -> {

                            //Restore their appearance
                            flipCard(firstSelectedPosition);
                            flipCard(clickedCardPosition);

                            firstSelectedPosition = -1;
                            isProcessing = false;

                            switchPlayer();

                            // delay set a bit above complete flip animation
                        }, (firstFlipDelay+secondFlipDelay)*2);

                    }

                } else {
                    // People have to wait before choosing next the second card

                    Log.d(TAG, "setGridListener: First card selected at pos. " + clickedCardPosition);
                    firstSelectedPosition = clickedCardPosition;
                    // The lock is released so the second card can be chosen.
                    isProcessing = false;
                }
            }
        });
    }

    protected boolean isGameOver() {
        // Over once every card is paired: each right answer removes two cards.
        return cards.size() == nbRightAnswers * 2;
    }

    /*
     * Function that should called when the player had successfully guess two
     * matching card.
     */
    protected void addPoint() {
        nbRightAnswers++;
    }

    /*
     * Function that should called when the player switch of team.
     */
    protected void switchPlayer() {
    }

    /*
     * Function called once all cards have been flipped at the end of the timer.
     */
    protected void startToast() {

    }

    @Override
    protected void initialize() {
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathCards());
    }

    @Override
    protected ViewGroup getGameLayout() {

        return findViewById(R.id.root);
    }

    @Override
    protected int getTimerDuration() {
        return this.getResources().getIntArray(R.array.duration_memory_show_all_cards)[Game.currentGame.level - 1];
    }

    @Override
    protected void endOfTimer() {

        if (timerTV != null) {
            timerTV.setVisibility(View.GONE);
        }

        // Waits for the remaining progress time before revealing play.
        int timeLeft = timerProgressBar.getProgress();
        timerProgressBar.updateSmooth(timeLeft);

        //Perform the rest after timeLeft ms
        new Handler().postDelayed(() -> {
            timerProgressBar.setVisibility(View.GONE);

            Log.d("bahe", "endOfTimer: ");
            // Cards are turned face down before the click listener is set, so no click can land
            // during the preview.
            flipAllCards();
            startToast();
            setGridListener();

        }, timeLeft);
    }

    @Override
    protected int calcPerformance() {
        // Reports elapsed time as performance only when the resource enables it.
        if(Tools.isResourceTrue(this,R.string.play_with_performances))
            return (int)time;
        else
            return NO_PERFORMANCE_SET;
    }

    @Override
    public void endGame() {
        // delay needed to avoid ugly effect
        new Handler().postDelayed(() -> showDialogsAndSendResult(0), secondFlipDelay);
    }
}
