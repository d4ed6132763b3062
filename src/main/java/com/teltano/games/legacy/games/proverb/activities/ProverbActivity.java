/*
 * Runs a game in which the pieces of a proverb sit on tiles in a grid and the player drags them
 * into a row of slots to rebuild the sentence. onCreate sizes the layout from a level-based
 * UIPositioner and loads the proverb list; initializeProverbs then builds the grid, fills the
 * tiles and may start a countdown. onTouch moves a tile, swaps views between the clickables and
 * container arrays, and calls checkAns after each drop. A success, a skip or a timeout leads to
 * nextProverb, which shows and speaks the full sentence, then after a delay starts the next
 * proverb or ends the game. The right, wrong and skipped counters pick the next proverb and decide
 * when the list is used up.
 */
package com.teltano.games.legacy.games.proverb.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.proverb.models.ProverbProvider;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;

import java.io.File;
import java.util.ArrayList;

public class ProverbActivity extends GameActivity implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {

    private static final String TAG = "ProverbActivity";
    /**
     * Font sizes for the slot row, indexed by level minus one: level 1 uses big, 2 medium, 3
     * small.
     */
    private int[] textSizeContainer = {R.dimen.proverb_final_box_text_size_big, R.dimen.proverb_final_box_text_size_medium, R.dimen.proverb_final_box_text_size_small};
    /**
     * Indexed as [column][row], matching how onTouch and proverbSetText read it.
     */
    private TextView[][] clickables;  // textview cliquables qui composent la phrase
    private int nbROWS, nbCOLS; //nombre de colonnes/lignes de la grille

    private int containerWidth; //largeur d'une case du container
    private int clickableHeight, clickableWidth; //hauteur/largeur cliquable commune à tous les éléments de la grille
    /**
     * Grid row that holds the slots; onCreate places the frame and the final sentence at the same
     * height (top margin of two row heights).
     */
    private int rowContainer = 2; //ligne de la grille occupée par le container
    private TextView[] container; //textview déposées dans le container en cours de remplissage

    /**
     * Offset of the finger inside the dragged tile at ACTION_DOWN, kept so the tile does not jump
     * under the finger while moving.
     */
    private int xDelta, yDelta;
    private int originX, originY;
    /**
     * Grid cell where the current drag started and the cell it is over, as returned by
     * UIPositioner.getPosIndex.
     */
    private int indexRowOrigin, indexColOrigin, indexRowDesti, indexColDesti;
    private long proverbDuration;
    private int transitionDuration;
    private ArrayList<Pair<String, String>> selectedProverbs;
    private ImageView allumage;
    private TextView finalProverb;
    private ProverbProvider proverbProvider;
    private TextView timer;
    /**
     * Set while the sentence is shown between rounds and at the end, so drags and the back key are
     * ignored then.
     */
    private boolean screenTouchLock;
    private String proverb;
    private ImageView frame;
    private ArrayList<String> parts;
    ViewGroup root;


    private String audioProverbFileName;
    private boolean isDestiInContainer, isOriginInContainer;
    private UIPositioner uIpositioner;
    private ColorizableButton buttonNextProverb;
    /**
     * Counts proverbs passed with the skip button; together with the right and wrong counts it
     * gives the index of the next proverb.
     */
    private int nbProvSkipped = 0;
    /**
     * Set by quitGame so that a delayed round change already posted by nextProverb does not start
     * a new round.
     */
    private boolean quitGame = false;

    @Override
    public void initialize() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_proverb_layout);
        if (doFinish)
            return;
        Log.d(TAG, "onCreate: ");
        initialize();
        // The positioner decides grid size and tile sizes from the level, so it must be built and
        // given this activity before any of these sizes are read.
        uIpositioner = new UIPositioner(Game.currentGame.level);
        nbROWS = uIpositioner.getNbROWS();
        nbCOLS = uIpositioner.getNbCOLS();
        uIpositioner.getUIparameters(this);
        clickableHeight = uIpositioner.getClickableHeight();
        containerWidth = uIpositioner.getContainerWidth();
        clickableWidth = uIpositioner.getClickableWidth();

        allumage = (ImageView) findViewById(R.id.allumage);
        finalProverb = (TextView) findViewById(R.id.finalProverb);
        frame = (ImageView) findViewById(R.id.frame);
        root = (ViewGroup) findViewById(R.id.root);
        timer = (TextView) findViewById(R.id.timer);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate: screen width = " + displayMetrics.widthPixels);
        // The frame and the final sentence share one size: the full width given by the positioner,
        // one tile high, placed on the slot row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(uIpositioner.getWidth(), clickableHeight);
        params.leftMargin = 0;
        params.topMargin = clickableHeight * 2;
        Log.i("ProverbActivity", "w=" + params.width + "h=" + params.height);
        frame.setLayoutParams(params);
        finalProverb.setLayoutParams(params);

        proverbDuration = getResources().getInteger(R.integer.duration_proverb);
        transitionDuration = getResources().getInteger(R.integer.duration_proverb_anim);

        buttonNextProverb = (ColorizableButton) findViewById(R.id.buttonNextProverb);
        // Skipping stops the countdown first so its onFinish cannot also count a wrong answer; the
        // button is disabled until the next round turns it back on.
        buttonNextProverb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                nbProvSkipped++;
                buttonNextProverb.setEnabled(false);
                nextProverb();
            }
        });

        try {
            proverbProvider = ProverbProvider.getProverbProvider(getResources().getString(R.string.proverb_provider));
            Log.d(TAG, "test");
        } catch (
                Exception e) {

        }


        // Fewer than ten proverbs ends the activity with a message instead of starting a game.
        selectedProverbs = proverbProvider.getProverbs(this, Game.currentGame.level);
        if (selectedProverbs == null || selectedProverbs.size() < 10) {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
            finish();


        } else {
            startGame();


            // Only the first round is started here; later rounds start from the delayed task in
            // nextProverb.
            initializeProverbs();


            // Without the difficult mode no countdown is created, so the timer text is hidden.
            Boolean withChrono = Tools.isResourceTrue(this, R.string.proverb_difficult);
            Log.d("withChrono", "withChrono : " + withChrono);
            if (!withChrono) {
                timer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void startGame() {
        // The challenge count must be set before the parent starts the game, as one challenge per
        // selected proverb.
        currentChallengeRound = 0;
        nbChallenges = selectedProverbs.size();
        super.startGame();
    }

    /**
     * Cancels and drops the countdown; calling it again, or with no countdown, does nothing.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    public void initializeProverbs() {
        screenTouchLock = false;
        buttonNextProverb.setEnabled(true);
        finalProverb.setVisibility(View.INVISIBLE);

        initializeGrid(nbCOLS, nbROWS);
        uIpositioner.setGridPosition(this, clickables, container);

        // Every finished proverb raises exactly one counter, so the sum points at the next
        // unplayed one; after two right and one skipped it is index 3.
        int index = nbProvSkipped + nbRightAnswers + nbWrongAnswers;
        proverb = selectedProverbs.get(index).first;
        Log.d("proverb:", proverb);
        audioProverbFileName = selectedProverbs.get(index).second;
        parts = proverbProvider.getProverbParts(proverb, Game.currentGame.level);

        proverbSetText();
        if (Tools.isResourceTrue(this, R.string.proverb_difficult)) {

            // The time limit comes from a per-level array indexed by level minus one, with a tick
            // every second.
            countDownTimer = new CountDownTimerPausable(Tools.intResourceArray(this, R.string.time_change_proverb_by_level)[Game.currentGame.level - 1], 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left; 7500 ms remaining shows "7".
                    timer.setText("" + millisUntilFinished / 1000);
                    Log.d("chronometer", "seconds remaining: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // Running out of time counts as a wrong answer and moves on as a skip would.
                    stopTimer();
                    nbWrongAnswers++;
                    timer.setText("0");
                    buttonNextProverb.setEnabled(false);
                    nextProverb();
                }
            }.start();
        }
        nextRoundGame();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view's screen position minus its own x and y gives the screen origin of its parent,
        // so X and Y below are the touch point in the parent's coordinates, the same space as the
        // layout margins.
        int[] viewCoords = new int[2];
        v.getLocationOnScreen(viewCoords);
        int xp = viewCoords[0];
        int yp = viewCoords[1];
        xp -= (int) v.getX();
        yp -= (int) v.getY();
        int touchedX, touchedY;
        final int X = (int) event.getRawX() - xp;
        final int Y = (int) event.getRawY() - yp;


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!screenTouchLock) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    touchedX = X - lParams.leftMargin;
                    touchedY = Y - lParams.topMargin;
                    xDelta = touchedX;
                    yDelta = touchedY;
                    originX = X;
                    originY = Y;
                    // Records where the drag began, both in pixels and as a grid cell, for the
                    // swap and the return animation on release.
                    indexColOrigin = uIpositioner.getPosIndex(X, Y)[0];
                    indexRowOrigin = uIpositioner.getPosIndex(originX, originY)[1];
                    // Draws the dragged tile above the others while it moves.
                    v.bringToFront();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!screenTouchLock) {
                    allumage.setVisibility(View.INVISIBLE);
                    indexColDesti = uIpositioner.getPosIndex((float) X, (float) Y)[0];
                    indexRowDesti = uIpositioner.getPosIndex((float) X, (float) Y)[1];

                    isDestiInContainer = indexRowDesti == rowContainer;
                    isOriginInContainer = indexRowOrigin == rowContainer;
                    TextView sourceTextView = (TextView) v;
                    if (sourceTextView.getText() != "") {
                        // Swap: the slot the tile left takes the view that was at the drop cell,
                        // then the drop cell takes the dragged view. Either side may be in the
                        // slot row (container) or in the grid (clickables).
                        if (isOriginInContainer)
                            container[indexColOrigin] = isDestiInContainer ? container[indexColDesti] : clickables[indexColDesti][indexRowDesti];
                        else
                            clickables[indexColOrigin][indexRowOrigin] = isDestiInContainer ? container[indexColDesti] : clickables[indexColDesti][indexRowDesti];

                        if (isDestiInContainer)
                            container[indexColDesti] = sourceTextView;
                        else
                            clickables[indexColDesti][indexRowDesti] = sourceTextView;


                        // Both swapped views get the slot font size for the level before
                        // setGridPosition lays every view out again from the updated arrays.
                        float textSize = getResources().getDimension(textSizeContainer[Game.currentGame.level - 1]);

                        container[indexColOrigin].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
                        container[indexColDesti].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
                        uIpositioner.setGridPosition(this, clickables, container);
                        Log.d("ProverbActivity", "container text size : " + textSize);

                        // Slot cells and grid cells can have different widths, so each side's
                        // column offset uses the width of its own row.
                        int originWidth = isOriginInContainer ? containerWidth : clickableWidth;
                        int destiWidth = isDestiInContainer ? containerWidth : clickableWidth;

                        // te and te2 are the pixel distance from the start cell to the drop cell.
                        // The displaced view, now at the start cell, slides in from the drop cell.
                        // The dragged view, now at the drop cell, slides in from where it was let
                        // go: start col 0, drop col 2, width 100 and a finger move of 210 give te
                        // 200 and x 10, so it slides 10 px.
                        int te = (indexColDesti * (destiWidth) - indexColOrigin * (originWidth));
                        int x = -te + X - originX;
                        int te2 = (indexRowDesti - indexRowOrigin) * clickableHeight;
                        int y = -te2 + Y - originY;
                        TranslateAnimation animation = new TranslateAnimation(te, 0, te2, 0);
                        animation.setDuration(transitionDuration);

                        TranslateAnimation animationB = new TranslateAnimation(x, 0, y, 0);
                        animationB.setDuration(transitionDuration);

                        v.startAnimation(animationB);
                        if (isOriginInContainer)
                            container[indexColOrigin].startAnimation(animation);
                        else
                            clickables[indexColOrigin][indexRowOrigin].startAnimation(animation);
                    }
                    // The answer is checked after every release, whether or not a swap took place.
                    checkAns();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!screenTouchLock) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // The tile follows the finger, keeping the offset taken at ACTION_DOWN.
                    lParams.leftMargin = X - xDelta;
                    lParams.topMargin = Y - yDelta;
                    v.setLayoutParams(lParams);
                    indexColDesti = uIpositioner.getPosIndex((float) X, (float) Y)[0];
                    indexRowDesti = uIpositioner.getPosIndex((float) X, (float) Y)[1];

                    isDestiInContainer = indexRowDesti == rowContainer;
                    isOriginInContainer = indexRowOrigin == rowContainer;
                    // The highlight takes the width of the hovered row; over column 1 of the slot
                    // row it sits at left containerWidth and top two row heights.
                    int size = isDestiInContainer ? containerWidth : clickableWidth;

                    // surbrillance de la case survolée
                    allumage.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams allume = new RelativeLayout.LayoutParams(size, clickableHeight);
                    allume.leftMargin = indexColDesti * size;
                    allume.topMargin = indexRowDesti * clickableHeight;
                    allumage.setLayoutParams(allume);
                    allumage.bringToFront();


                }
                break;


        }
        root.invalidate();
        // Returning true keeps the following MOVE and UP events coming to this listener.
        return true;
    }

    /**
     * Tells whether a point lies within three quarters of the view width from the center of an
     * ImageView's drawable, which is assumed centered in the view. A 200×200 view with a 100×100
     * drawable has its center at (100,100) and a limit of 150.
     */
    private boolean isCenter(View v, int x, int y) {
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            if (drawable != null) {
                int imageXLeft = (v.getWidth() - drawable.getIntrinsicWidth()) / 2;
                int imageYTop = (v.getHeight() - drawable.getIntrinsicHeight()) / 2;
                int imageXRight = imageXLeft + drawable.getIntrinsicWidth();
                int imageYBottom = imageYTop + drawable.getIntrinsicHeight();

                int imageXCenter = (imageXLeft + imageXRight) / 2;
                int imageYCenter = (imageYTop + imageYBottom) / 2;

                double distanceToCenter = Math.sqrt(Math.pow(x - imageXCenter, 2) + Math.pow(y - imageYCenter, 2));
                Log.e("ProverbActivity", "distanceToCenter:" + distanceToCenter);

                int maxDistance = (int) ((double) v.getWidth() * .75);

                return distanceToCenter <= maxDistance;
            }
        }
        return false;
    }

    public void checkAns() {

        // The provider compares the views in the slots with the proverb.
        if (proverbProvider.checkAnswer(container, proverb)) {

            Tools.showToastBackgroundWhite(ProverbActivity.this, getString(R.string.bienjoue));
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            buttonNextProverb.setEnabled(false);

            // nextProverb only posts the round change for later, so the counter raised just after
            // it is already counted when that task reads it.
            nextProverb();
            nbRightAnswers++;
            stopTimer();
        } else {
            // A wrong answer is only logged once every slot holds text; nothing is counted, and
            // the player can keep moving tiles.
            for (int i = 0; i < container.length; i++) {
                if (container[i].getText() == null || container[i].getText().equals("")) {
                    return;
                }
            }
            Log.d("proverb", "Error:" + nbWrongAnswers);
        }
    }

    private void nextProverb() {
        Log.i(TAG, "nextProverb");
        // Locks touches for the whole transition; initializeProverbs unlocks them in the next
        // round.
        screenTouchLock = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.disappear);
        for (TextView[] view : clickables)
            for (TextView view1 : view) {
                view1.startAnimation(animation);
                view1.setVisibility(View.INVISIBLE);
            }
        // Only as many slots as the proverb has parts are faded out.
        for (int i = 0; i < parts.size(); i++) {
            container[i].startAnimation(animation);
            container[i].setVisibility(View.INVISIBLE);
        }

        // Shows the sentence with an upper-case first letter and a period: "a bird in hand"
        // becomes "A bird in hand.".
        finalProverb.setText(Character.toUpperCase(proverb.charAt(0)) + proverb.substring(1) + ".");
        // Audio path: the proverbs audio folder, then a language subfolder when a bilingual
        // manager exists, then the file name plus ".mp3".
        String pathToAudio = AppResourcesManager.getAppResourcesManager().getPathAudiosProverbs() + ((Game.getBilingualManager() != null) ? (Game.getBilingualManager().getBilingualResourceFilePrefix(this) + "/") : "") + audioProverbFileName + ".mp3";
        Log.d(TAG, "PATH : " + pathToAudio);
        final File fileAudio = new File(pathToAudio);

        animation = AnimationUtils.loadAnimation(this, R.anim.appear);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Once the sentence has appeared, the recording is played and released when done; with
            // no file, text to speech reads it if the engine is on.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (fileAudio.exists()) {

                    MediaPlayerManager.getInstance().initializeMediaPlayer(fileAudio.getAbsolutePath());
                    MediaPlayerManager.getInstance().playCurrentAudio();
                    MediaPlayerManager.getInstance().onCompletedListener(mediaPlayer -> MediaPlayerManager.getInstance().releaseMediaPlayer());

                } else if (TextToSpeechManager.engineIsOn()) {
                    TextToSpeechManager.speak(proverb);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        finalProverb.setVisibility(View.VISIBLE);
        finalProverb.startAnimation(animation);
        finalProverb.bringToFront();
        android.os.Handler handler = new android.os.Handler();
        // After the delay the game ends with a result dialog when all proverbs have been used,
        // otherwise the next round starts unless the player has quit.
        handler.postDelayed(new Runnable() {
            public void run() {

                if (nbProvSkipped + nbRightAnswers + nbWrongAnswers == selectedProverbs.size()) {
                    screenTouchLock = true;
                    showDialogsAndSendResult(0);
                } else {
                    if (quitGame) {
                        return;
                    }
                    initializeProverbs();
                }
            }
        }, fileAudio.exists() ? Math.max(proverbDuration, MediaPlayerManager.getInstance().getDurationAudio(this, fileAudio)) : proverbDuration);

    }

    private void initializeGrid(int nbCols, int nbRows) {
        // Every cell first gets a plain TextView so that empty cells still hold a view to swap
        // with; the slots are also created here and added to the root.
        clickables = new TextView[nbCols][nbRows];
        container = new TextView[ProverbProvider.containerSize[Game.currentGame.level - 1]];
        for (int i = 0; i < nbRows; i++) {
            for (int j = 0; j < nbCols; j++) {
                clickables[i][j] = new TextView(this);
            }
        }
        for (int i = 0; i < ProverbProvider.containerSize[Game.currentGame.level - 1]; i++) {

            container[i] = new TextView(this);
            root.addView(container[i]);
        }
        // Row 1 always takes the four word tiles from the layout.
        clickables[0][1] = (TextView) findViewById(R.id.word0);
        clickables[1][1] = (TextView) findViewById(R.id.word1);
        clickables[2][1] = (TextView) findViewById(R.id.word2);
        clickables[3][1] = (TextView) findViewById(R.id.word3);
        for (int i = 0; i < nbCols; i++) {
            clickables[i][1].setVisibility(View.VISIBLE);
            // Animation
            if (Tools.isResourceTrue(this, R.string.proverb_animation)) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_in);
                set.setTarget(clickables[i][1]);
                set.start();
            }

        }
        // Level 2 adds two tiles in row 3, columns 1 and 2; level 3 fills all four columns of row
        // 3; level 1 adds none.
        switch (Game.currentGame.level) {
            case 1: {

                break;
            }
            case 2: {
                clickables[1][3] = (TextView) findViewById(R.id.word5);
                clickables[2][3] = (TextView) findViewById(R.id.word6);
                clickables[1][3].setVisibility(View.VISIBLE);
                clickables[2][3].setVisibility(View.VISIBLE);
                // Animation
                if (Tools.isResourceTrue(this, R.string.proverb_animation)) {
                    AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_in);
                    AnimatorSet set2 = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_in);
                    set.setTarget(clickables[1][3]);
                    set2.setTarget(clickables[2][3]);
                    set.start();
                    set2.start();
                }

                break;
            }
            case 3: {
                clickables[0][3] = (TextView) findViewById(R.id.word4);
                clickables[1][3] = (TextView) findViewById(R.id.word5);
                clickables[2][3] = (TextView) findViewById(R.id.word6);
                clickables[3][3] = (TextView) findViewById(R.id.word7);
                for (int i = 0; i < 4; i++) {
                    clickables[i][3].setVisibility(View.VISIBLE);
                    // Animation
                    if (Tools.isResourceTrue(this, R.string.proverb_animation)) {
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_in);
                        set.setTarget(clickables[i][3]);
                        set.start();
                    }
                }
            }
        }
        // Every cell and slot, including the empty ones, reacts to touch, so tiles can be dropped
        // and picked up anywhere in the grid.
        for (int i = 0; i < nbRows; i++) {
            for (int j = 0; j < nbCols; j++) {
                clickables[i][j].setOnTouchListener(this);
            }
        }
        for (int i = 0; i < ProverbProvider.containerSize[Game.currentGame.level - 1]; i++) {
            container[i].setOnTouchListener(this);
        }

    }

    /**
     * Puts the proverb parts on the tiles in order: the first nbCOLS parts on row 1, then the rest
     * on row 3. Level 2 uses parts 4 and 5; level 3 uses parts nbCOLS onward, so the parts list
     * must hold that many entries.
     */
    private void proverbSetText() {
        Log.d(TAG, "proverbSetText: " + parts);
        for (int i = 0; i < nbCOLS; i++) {
            clickables[i][1].setText(parts.get(i));
        }
        switch (Game.currentGame.level) {
            case 1:
                break;
            case 2:
                clickables[1][3].setText(parts.get(4));
                clickables[2][3].setText(parts.get(5));
                break;
            case 3:
                for (int i = 0; i < nbCOLS; i++) {
                    clickables[i][3].setText(parts.get(nbCOLS + i));

                }

        }

    }


    /**
     * Required by Animation.AnimationListener; the appear animation in nextProverb uses its own
     * listener.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Required by View.OnClickListener; the skip button has its own listener set in onCreate.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void quitGame() {
        Log.d(TAG, "quitGame");
        // The flag stops a round change already posted by nextProverb, and the countdown is
        // stopped so it cannot fire after leaving.
        quitGame = true;
        stopTimer();
        super.quitGame();
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Skipped proverbs are reported on their own in the score but counted as wrong answers in
        // the answer totals.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbProvSkipped, -1, -1, -1);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers + nbProvSkipped);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // Back is ignored while touches are locked, that is during the sentence display and after
        // the end dialog has been asked for.
        if (!screenTouchLock)
            showDialogsAndSendResult(1);
    }
}
