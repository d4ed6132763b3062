/*
 * A timed reaction game: shapes slide left to right across a lane at random heights, and the
 * player presses a button while a shape that matches the challenge question sits inside a centered
 * answer zone. onCreate measures the screen, reads per-level resources, sizes the views once
 * layout is done, builds the shape-launching runnable in startGame and the first round in
 * initialize. The runnable starts one shape animation per tick and reposts itself on a Handler
 * until nbShapes shapes are running. The last shape's end listener reshuffles and relaunches the
 * wave while the round is still open. A right answer cancels every running animation and schedules
 * either the next round or endGame, and calculScore adds missed valid shapes to the wrong answers.
 */
package com.teltano.games.legacy.games.shapebox.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.ColorAndShapeActivity;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

import java.util.HashSet;
import java.util.Random;

public class ShapeBoxActivity extends ColorAndShapeActivity {

    private static final String TAG = "ShapeBoxActivity";

    /**
     * statusChecker reposts itself on handler, and stopRepeatingTask removes it from this same
     * handler, so both must use this one instance.
     */
    protected Handler handler;
    protected Runnable statusChecker;

    /**
     * Per-level values read in setParameters; the intervals and durations are passed to
     * postDelayed and setDuration, so they are in milliseconds.
     */
    protected int minInterval;
    protected int maxInterval;
    protected int minTranslationDuration;
    protected int maxTranslationDuration;
    protected int buttonDelay;

    /**
     * Screen size in pixels, measured in getGraphicElements; setParameters needs width, so that
     * step must run first.
     */
    protected float width;
    protected float height;
    protected int maxImgSize;
    protected int minImgSize;
    /**
     * Base shape size, a sixth of the screen width; also used as the off-screen start offset and
     * as the top and bottom margin for shape heights.
     */
    protected int imgSize;
    /**
     * Half-width of the answer zone in pixels: a per-level fraction multiplied by width.
     */
    protected float verticalLineX;
    protected int nbShapes;
    protected boolean rotationAllowed;

    /**
     * Rounds played since the last challenge reset; each last-shape listener compares it with its
     * stored round so listeners from older rounds do nothing.
     */
    protected int currentRound = 0;
    ChallengeShape[] challenges;
    /**
     * Left and right edges of the answer zone, centered on the screen: width 1000 and
     * verticalLineX 100 give 400 and 600.
     */
    protected float lineX1;
    protected float lineX2;
    ImageView[] answerImageViews;

    protected boolean isGamePaused;
    /**
     * Index of the next shape to launch, which is also the count of shapes already started in the
     * current wave.
     */
    protected int nbStartedAnims = 0;
    /**
     * Counts waves whose last shape finished while the round was still open.
     */
    protected int nbLoopsFailed = 0;
    protected int nbValidShapesMissed = 0;
    /**
     * Set to true by a right answer, which stops the miss counting and the wave restart;
     * processNewRound sets it back to false.
     */
    protected boolean roundFinished = false;

    StimartTextView titleTv;
    StimartTextView scoreText;
    Button pushButton;
    ImageView currentSymbol;
    RelativeLayout answerLayout, formsLane, imageAnswer;
    View answerZone;
    Animation shakeAnimation;

    /**
     * Animator sets still running; pause, resume and rightShapeAnimation act on them, and each set
     * removes itself when it ends or is cancelled.
     */
    HashSet<AnimatorSet> runningAnimations;


    /**
     * The order is required: views and screen size first, then level parameters that use width,
     * then a layout listener. startGame resets counters and builds statusChecker before initialize
     * creates the first round.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithLayout();

        // If doFinish is set once the layout is in place, the rest of the setup is skipped.
        if(doFinish) return;

        handler = new Handler();

        useTimer = Tools.isResourceTrue(this,R.string.shapebox_chrono);
        showTimer = Tools.isResourceTrue(this,R.string.shapebox_chrono_display);
        getGraphicElements();
        setParameters();
        setGraphics();

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        runningAnimations = new HashSet<>();

		startGame();//initialisation du chrono
		initialize();//initialisation du jeu
    }

    protected void setContentViewWithLayout(){
        Log.d(TAG, "Setting layout " + "game_shapebox_layout");
        setContentView(R.layout.game_shapebox_layout);
    }

    protected void getGraphicElements(){

        ImageView background = (ImageView) findViewById(R.id.shapebox_background_image);
        titleTv = (StimartTextView) findViewById(R.id.titleTv);
        currentSymbol = (ImageView) findViewById(R.id.current_symbol);
        answerLayout = (RelativeLayout) findViewById(R.id.layoutAnswers);
        formsLane = (RelativeLayout) findViewById(R.id.forms_lane);
        imageAnswer = (RelativeLayout) findViewById(R.id.answer_image);
        answerZone = findViewById(R.id.answer_zone);
        pushButton = (Button) findViewById(R.id.push_button);

        //background image
        if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy))
            imageLoader.loadNinePatchBackground(R.drawable.shapebox_background, background);
        else
            imageLoader.loadNinePatchBackground(R.drawable.shapebox_background, background, ImageView.ScaleType.FIT_CENTER);

        getScoreLayout();

        // find the actual dimension to calculate size of elements in game
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        Log.d(TAG, "width = " + width);

        height = dm.heightPixels;
        Log.d(TAG, "height = " + height);

    }

    /**
     * Shows 0 when there are no right answers yet; otherwise it shows the same nbRightAnswers + 1
     * text that setScore writes.
     */
    protected void getScoreLayout(){
        scoreText = (StimartTextView) findViewById(R.id.score_text);
        String text;
        if(nbRightAnswers == 0) {
            text = getString(R.string.score) + " : 0 ";
        }
        else {
            text = getString(R.string.score) + " : " + (nbRightAnswers + 1);
        }
        scoreText.setText(text);
    }

    /**
     * Each per-level array is indexed with level - 1, so level 1 reads element 0, and the level
     * must lie between 1 and the array length.
     */
    protected void setParameters(){
        nbChallenges = getResources().getInteger(R.integer.shapebox_nb_challenges);
        verticalLineX = Tools.floatResourceArray(this,R.string.shapebox_vertical_line_X)[Game.currentGame.level-1] * width;
        nbShapes = Tools.intResourceArray(this,R.string.shapebox_nb_shapes)[Game.currentGame.level-1];

        minInterval = Tools.intResourceArray(this,R.string.shapebox_min_interval)[Game.currentGame.level-1];
        maxInterval = Tools.intResourceArray(this,R.string.shapebox_max_interval)[Game.currentGame.level-1];

        minTranslationDuration = Tools.intResourceArray(this,R.string.shapebox_min_translation_duration)[Game.currentGame.level-1];
        maxTranslationDuration = Tools.intResourceArray(this,R.string.shapebox_max_translation_duration)[Game.currentGame.level-1];

        buttonDelay = Tools.intResourceArray(this,R.string.shapebox_button_delay)[Game.currentGame.level-1];

        rotationAllowed = Tools.booleanResourceArray(this,R.string.shapebox_rotation_allowed)[Game.currentGame.level-1];

        isChallengeMode = Tools.isResourceTrue(this,R.string.shapebox_challenge_mode);

        // Example: width 1080 gives imgSize 180, and minimum and maximum fractions of 0.5 and 1.5
        // give sizes from 90 to 270.
        imgSize = (int)width / 6;//base image size is a sixth of the screen width
        minImgSize = (int)(Tools.floatResourceArray(this,R.string.shapebox_min_size)[Game.currentGame.level-1] * imgSize);
        maxImgSize = (int)(Tools.floatResourceArray(this,R.string.shapebox_max_size)[Game.currentGame.level-1] * imgSize);

    }

    /**
     * Layout params need views that are already measured, so the sizing waits for the first global
     * layout pass; the listener removes itself and runs only once.
     */
    protected void setGraphics(){
        imageAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                imageAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setFinalUIParameters();
            }
        });

    }

    /**
     * The lane takes 80% of the width and the answer image 20%. The answer zone and the button
     * both span 2 * verticalLineX, and the zone edges used by checkAnswer are set here.
     */
    protected void setFinalUIParameters(){
        RelativeLayout.LayoutParams formsLaneParams = (RelativeLayout.LayoutParams)formsLane.getLayoutParams();
        RelativeLayout.LayoutParams imageAnswerParams = (RelativeLayout.LayoutParams) imageAnswer.getLayoutParams();
        RelativeLayout.LayoutParams answerZoneParams = (RelativeLayout.LayoutParams) answerZone.getLayoutParams();

        formsLaneParams.width = (int) (width * 0.8);
        imageAnswerParams.width = (int) (width * 0.2);

        formsLane.setLayoutParams(formsLaneParams);
        imageAnswer.setLayoutParams(imageAnswerParams);

        lineX1 = width / 2 - verticalLineX;
        lineX2 = width / 2 + verticalLineX;

        answerZoneParams.width = (int) (verticalLineX * 2);
        answerZone.setLayoutParams(answerZoneParams);

        setButtonWidth();
    }

    protected void setButtonWidth(){
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) pushButton.getLayoutParams();
        buttonParams.width = (int) (verticalLineX * 2);
        pushButton.setLayoutParams(buttonParams);
    }

    /**
     * A single ImageView per shape is created here and reused in every round; fillImageView moves
     * each one back into formsLane.
     */
    @Override
    protected void initialize(){
        Shape.initShape(this);
        ShapeProvider provider = new ShapeProvider(nbChallenges, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = provider.getChallenges();

        // In challenge mode the counter view is hidden.
        if(isChallengeMode)
            counterTV.setVisibility(View.GONE);

        //creating all the image view used to populate the layer
        answerImageViews = new ImageView[nbShapes];
        for (int i = 0; i < answerImageViews.length; i++) {
            ImageView tempView = new ImageView(this);
            answerImageViews[i] = tempView;
        }

        initSounds();

        initRound();//initialisation du premier round

    }

    public void onClick(View view) {
        checkAnswer();

    }

    /**
     * Each run of statusChecker launches the next shape, then reposts itself after a random delay
     * between minInterval and maxInterval while fewer than nbShapes have started. Because
     * startAnimation increments nbStartedAnims, nbShapes = 5 gives five runs and then the chain
     * stops.
     */
    @Override
    protected void startGame() {
        super.startGame();
        currentRound = 0;
        currentChallengeRound = 0;

        // starts the next shape and reschedules itself until all shapes are started
        statusChecker = new Runnable() {

            @Override
            public void run() {

                Log.d(TAG, "run: " + nbStartedAnims);

                startAnimation();

                // >>>>> loop part
                if(nbStartedAnims < nbShapes) {
                    Log.d(TAG, "run: postDelayed " + nbStartedAnims);
                    handler.postDelayed(statusChecker, MathRandom.chooseRandom(minInterval, maxInterval));
                }

            }
        };
    }

    /**
     * A new challenge set is fetched when currentRound has reached the number of challenges or
     * when there is no current challenge yet. The challenge itself is picked by
     * currentChallengeRound, which this method does not advance.
     */
    @Override
    protected void initRound() {
        Log.d(TAG, "initRound: "+currentRound);
        if(currentRound >= challenges.length || currentChallenge == null) {
            ShapeProvider provider = new ShapeProvider(nbChallenges, nbShapes, Game.currentGame.allPurposeParameter);
            currentRound = 0;
            challenges = provider.getChallenges();
            currentChallengeRound = 0;
        }

        currentChallenge = challenges[currentChallengeRound];
        //fill images view
        super.initRound();
        // Incremented after the challenge is installed; the last shape of the coming wave captures
        // this value as its animationRound.
        currentRound++;

        nextRoundGame();
        enableButton();

        // Reset so that the next statusChecker run starts again from the first view.
        nbStartedAnims = 0;

    }

    /**
     * Prepares the next challenge and then launches its first shape at once.
     */
    protected void processNewRound(){
        initRound();

        Log.d(TAG, "processNewRound: call startRepeatingTask");
        startRepeatingTask();

        roundFinished = false;
    }

    /**
     * Each option view gets the option's color filter and drawable and a random square size. It is
     * hidden, placed just left of the lane at a random height between imgSize and 0.8 * height -
     * imgSize, and then reattached to formsLane. The view is removed from its old parent first,
     * because addView rejects a child that already has a parent.
     */
    @Override
    protected void fillImageView() {
        for (int i = 0; i < answerImageViews.length; i++) {

            ImageView currentAnswerView = answerImageViews[i];

            currentAnswerView.setColorFilter(currentChallenge.getOption(i).getColor());

            currentAnswerView.setImageResource(currentChallenge.getOption(i).getType());
            int randomImgSize = MathRandom.chooseRandom(minImgSize, maxImgSize);
            int randomHeight = MathRandom.chooseRandom(imgSize, (int)(height * 0.8 - imgSize));

            currentAnswerView.setLayoutParams(new RelativeLayout.LayoutParams(randomImgSize, randomImgSize));

            currentAnswerView.setVisibility(View.GONE);
            currentAnswerView.setY(randomHeight);
            currentAnswerView.setX(-imgSize);

            if(currentAnswerView.getParent() != null)
                ((ViewGroup) currentAnswerView.getParent()).removeView(currentAnswerView);
            formsLane.addView(currentAnswerView);//set the view in the layer

        }
        currentSymbol.setColorFilter(currentChallenge.getQuestion().getColor());
        currentSymbol.setImageResource(currentChallenge.getQuestion().getType());
    }

    /**
     * Mode 0 asks for color, 1 for shape and 2 for both; any other mode leaves the title
     * unchanged.
     */
    @Override
    protected void setInstruction() {
        switch (currentChallenge.getMode()) {
            case 0:
                titleTv.setText(getText(R.string.mode_color));
                break;
            case 1:
                titleTv.setText(getText(R.string.mode_form));
                break;
            case 2:
                titleTv.setText(getText(R.string.color_and_form));
                break;
        }

    }

    /**
     * Shows the next shape, places it just left of the lane and animates it across the lane, with
     * a rotation when the level allows one.
     */
    protected void startAnimation(){
        //start the next shape animation
        Log.d(TAG, "=====> startAnimation running <===== " + nbStartedAnims);

        if(nbStartedAnims >= nbShapes) {
            Log.d(TAG, "nbStartedAnims out of bounds");
            return;
        }

        int randomRotation = MathRandom.chooseRandom(180, 360);

        final ImageView animationView = answerImageViews[nbStartedAnims];
        animationView.setVisibility(View.VISIBLE);
        animationView.setRotation(0);
        animationView.setX(-imgSize);//start the view just left of the lane
        // The bound is 0.8 * height - 2 * imgSize, and adding imgSize gives y in [imgSize, 0.8 *
        // height - imgSize). Example: height 1920 and imgSize 180 give y from 180 to 1355.
        // Random.nextInt throws if this bound is not positive.
        animationView.setY(new Random().nextInt((int)(height * 0.8 - (imgSize * 2))) + imgSize);//random y pos between imgSize and (height * 0.8 - imgSize)


        final AnimatorSet shapeAnimatorSet = new AnimatorSet();
        //animation, translating the imageview from the beginning to the end of the screen
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animationView, "translationX", width);

        // Earlier shapes start sooner and last at most maxTranslationDuration, rotation included,
        // so giving the last shape the maximum makes its set end after all the others.
        if(nbStartedAnims < nbShapes - 1){
            objectAnimator.setDuration(MathRandom.chooseRandom(minTranslationDuration, maxTranslationDuration));
        }
        else{

            Log.d(TAG, "startAnimation: LAST SHAPE");

            objectAnimator.setDuration(maxTranslationDuration);
            ShapeAnimationListener shapeAnimationListener = new ShapeAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "onAnimationEnd: LAST SHAPE\n=====> isGameOver = " + isGameOver + " vs currentRound = " + currentRound
                            + " vs animationRound = " + animationRound + " <=====");
                    // The set also ends when a right answer cancels it, and roundFinished then
                    // blocks the restart. A listener from an earlier round fails the round check,
                    // so the new wave is left alone.
                    if((!isGameOver && !roundFinished && currentRound == animationRound)){
                        // The order of the views is reshuffled before the next wave starts.
                        randomizeShapes();
                        nbLoopsFailed++;

                        nbStartedAnims = 0;
                        Log.d(TAG, "onAnimationEnd: call startRepeatingTask");
                        startRepeatingTask();
                    }
                }
            };

            shapeAnimationListener.setAnimationRound(currentRound);

            shapeAnimatorSet.addListener(shapeAnimationListener);
        }

        //a valid shape that passes the answer zone without being chosen counts as missed
        if(currentChallenge.isValid(nbStartedAnims)) {
            objectAnimator.addUpdateListener(animation -> {
                if (!roundFinished) {
                    if (animationView.getX() > (width / 2 + verticalLineX)) {
                        nbValidShapesMissed++;
                        animation.removeAllUpdateListeners();
                    }
                } else {
                    animation.removeAllUpdateListeners();
                }
            });
        }

        // This runs on a normal end and on cancel, so runningAnimations holds only live sets.
        shapeAnimatorSet.addListener(new ShapeAnimationListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimations.remove(shapeAnimatorSet);
            }
        });

        AnimatorSet.Builder shapeAnimatorSetBuilder = shapeAnimatorSet.play(objectAnimator);

        if (rotationAllowed){
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(animationView, "rotation", randomRotation);
            rotationAnimator.setDuration(MathRandom.chooseRandom(minTranslationDuration, maxTranslationDuration));
            shapeAnimatorSetBuilder.with(rotationAnimator);
        }

        shapeAnimatorSet.start();
        runningAnimations.add(shapeAnimatorSet);

        nbStartedAnims++;

    }

    /**
     * Stops the relaunch chain and pauses the sets. AnimatorSet.pause needs API 19, so below that
     * level the shapes keep moving.
     */
    @Override
    protected void pauseGame() {
        Log.d(TAG, "pauseGame");
        isGamePaused = true;
        super.pauseGame();

        stopRepeatingTask();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (AnimatorSet animSet :
                    runningAnimations) {
                animSet.pause();
            }
        }

    }

    /**
     * startRepeatingTask calls statusChecker right away. If every shape has already started,
     * startAnimation returns early and nothing is reposted.
     */
    @Override
    public void resumeGame() {
        Log.d(TAG, "resumeGame");
        isGamePaused = false;
        super.resumeGame();

        startRepeatingTask();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (AnimatorSet animSet :
                    runningAnimations) {
                animSet.resume();
            }
        }

    }

    /**
     * Each view is hidden and given a new height. The view and the challenge option at i are
     * swapped with the same random j, so index i still pairs a view with its option, which
     * isValid(i) and checkAnswer depend on.
     */
    protected void randomizeShapes(){
        Log.d(TAG, "randomizeShapes");

        for(int i = 0; i < answerImageViews.length; i++) {
            int randomHeight = MathRandom.chooseRandom(imgSize, (int)(height * 0.8 - imgSize));
            ImageView currentAnswerView = answerImageViews[i];
            currentAnswerView.setVisibility(View.GONE);
            currentAnswerView.setY(randomHeight);

            Random random = new Random();

            int j = random.nextInt(answerImageViews.length);//random index in answerImageViews

            ImageView temp = answerImageViews[i]; //copy of the original ImageView of answerImageViews
            answerImageViews[i] = answerImageViews[j]; //replace original with randomized one
            answerImageViews[j] = temp; //replace randomized with the copied original

            Shape o = currentChallenge.getOption(i);
            currentChallenge.setOption(i, currentChallenge.getOption(j));
            currentChallenge.setOption(j, o);


        }
    }

    /**
     * Runs the first tick directly rather than posting it, and does nothing while paused.
     */
    protected void startRepeatingTask() {
        if(!isGamePaused) {
            Log.d(TAG, "startRepeatingTask");
            statusChecker.run();
        }
    }

    protected void stopRepeatingTask() {
        Log.d(TAG, "stopRepeatingTask");
        handler.removeCallbacks(statusChecker);
    }

    /**
     * A shape counts only when it is visible and its whole width lies inside lineX1..lineX2. With
     * edges 400..600, x = 420 and width 150 ends at 570 and counts. The first valid one found
     * wins; if none qualifies, the press is a wrong answer even when a non-valid shape is in the
     * zone.
     */
    protected void checkAnswer(){
        Log.d(TAG, "checkAnswer");
        boolean rightAnswer = false;
        for(int i = 0; i < answerImageViews.length; i++){
            ImageView currentAnswerView = answerImageViews[i];
            RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) currentAnswerView.getLayoutParams();
        if(currentAnswerView.getVisibility() == View.VISIBLE
                && (int)currentAnswerView.getX() >= (int)lineX1
                && ((int)currentAnswerView.getX() + currentParams.width) <= (int)lineX2){

            Log.d(TAG, "---> shape " + i + " is between the lines and visible <---");

            if (currentChallenge.isValid(i)) {
                Log.d(TAG, "---> RIGHT ANSWER <---");
                SoundsManager.getInstance().playSoundForCorrectAnswer();

                roundFinished = true;

                // The button is disabled before endOfRound so that no second press can score the
                // same round. endOfRound calls setScore before nbRightAnswers is incremented.
                disableButton();
                rightShapeAnimation(i);

                endOfRound();

                Log.d(TAG, "checkAnswer: NOT SHAKE");

                nbRightAnswers++;
                rightAnswer = true;
                break;
            }
        }
        }

        if(!rightAnswer){
            Log.d(TAG, "checkAnswer: SHAKE IT !");
            nbWrongAnswers++;

            SoundsManager.getInstance().playSoundForWrongAnswer();

            wrongAnswerButtonAnimation();
        }

        Log.d(TAG, "checkAnswer:nbRightAnswers " + nbRightAnswers);
        Log.d(TAG, "checkAnswer:nbWrongAnswers "+ nbWrongAnswers);
    }

    /**
     * The set is copied before cancelling, because each cancel fires the end listener that removes
     * the set from runningAnimations while the loop is still going over it. The chosen shape then
     * moves to the right end of the lane, centered vertically, with its rotation set back to 0,
     * and the others are hidden.
     */
    protected void rightShapeAnimation(int answer){
        for (AnimatorSet animSet : new HashSet<>(runningAnimations)) {
            animSet.cancel();
        }
        runningAnimations.clear();
        for(int i = 0; i < answerImageViews.length; i++){
            ImageView currentAnswerView = answerImageViews[i];
            if(i != answer){
                currentAnswerView.clearAnimation();
                currentAnswerView.setVisibility(View.GONE);
            }
            else{
                RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) currentAnswerView.getLayoutParams();
                final int finalI = i;
                currentAnswerView.animate()
                        .rotation(0)
                        .setDuration(1500);

                currentAnswerView.animate()
                        .translationY((height / 2) - (currentParams.height / 2))
                        .setDuration(2000);

                currentAnswerView.animate()
                        .translationX((int) (width *0.8) - currentParams.width)
                        .setDuration(2000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                answerImageViews[finalI].setVisibility(View.GONE);
                            }
                        })
                        .start();

            }
        }
    }

    /**
     * The next round follows after 2.5 s in challenge mode or while challenges remain; otherwise
     * endGame follows after 2 s. These posts use a new Handler, so stopRepeatingTask does not
     * cancel them.
     */
    protected void endOfRound(){
        setScore();
        stopRepeatingTask();

        if(isChallengeMode || currentChallengeRound < nbChallenges){
            new Handler().postDelayed(this::processNewRound, 2500);
        }
        else {
            new Handler().postDelayed(this::endGame, 2000);
        }
    }

    protected void setScore(){
        // setScore runs inside endOfRound before checkAnswer increments nbRightAnswers, so + 1
        // shows the total including the current hit: the first right answer shows 1.
        String text = getString(R.string.score) + " : " + (nbRightAnswers + 1);
        scoreText.setText(text);
    }

    protected void disableButton(){
        pushButton.setEnabled(false);
    }

    protected void enableButton(){
        pushButton.setEnabled(true);
    }

    /**
     * The button shakes and stays disabled for buttonDelay milliseconds before it is enabled
     * again.
     */
    protected void wrongAnswerButtonAnimation(){
        disableButton();
        pushButton.startAnimation(shakeAnimation);
        new Handler().postDelayed(this::enableButton, buttonDelay);
    }

    /**
     * isGameOver stops any last-shape listener that is still pending from relaunching a wave.
     */
    @Override
    protected void endGame() {
        isGameOver = true;

        stopRepeatingTask();

        findViewById(R.id.gameScreen).setVisibility(View.INVISIBLE);
        showDialogsAndSendResult(0);
    }

    /**
     * The right-answer count is reported only when both the global performance flag and the flag
     * for this level are true.
     */
    @Override
    protected int calcPerformance() {

        if (Tools.isResourceTrue(this, R.string.play_with_performances)) {

            if (Tools.booleanResourceArray(this, R.string.shapebox_with_performances)[Game.currentGame.level - 1]) {
                return nbRightAnswers;
            }
            else {
                return NO_PERFORMANCE_SET;
            }

        }
        return NO_PERFORMANCE_SET;

    }

    /**
     * Missed valid shapes are added to nbWrongAnswers before the superclass runs. score4 subtracts
     * them back out, leaving only the wrong button presses, and score3 holds the misses.
     */
    @Override
    public void calculScore(){
        nbWrongAnswers += nbValidShapesMissed;
        super.calculScore();

        Log.d(TAG, "calculScore: " + nbRightAnswers + " " + nbWrongAnswers + " " + nbValidShapesMissed);
        gameScore.setScores(nbRightAnswers, nbWrongAnswers);
        gameScore.setScore3(nbValidShapesMissed);
        gameScore.setScore4(nbWrongAnswers - nbValidShapesMissed);
        gameScore.setGameMode(Game.currentGame.mode);

        gameParams.setNbChallenges(nbRightAnswers);

        Log.d(TAG, "calculScore: " + gameScore.toString());

    }


    //ANIMATION
    private class ShapeAnimationListener extends AnimatorListenerAdapter{

        /**
         * The value of currentRound when the listener was created; the last-shape listener
         * compares the two.
         */
        int animationRound;

        void setAnimationRound(int a){
            animationRound = a;
        }

    }


}
