/*
 * Runs a drag-and-drop pair-matching game in which animal cards are scattered at random over a
 * spawn area and the player drops them onto an ark. onTouch starts a drag, and onDrag sends each
 * drop either to moveView, which repositions a card in the spawn area, or to insertInArk. The
 * first card dropped in the ark is parked in the current-animal slot, and a second card with the
 * same tag removes both and scores a match. The drag methods share the fields
 * currentlyDraggedView, lastInsertedView, lastInsertedTag and two drag flags, and cards can only
 * be built once the spawn layout has been measured. With ten seconds left on the timer a horn
 * sounds and the ark sails away, after which all remaining cards fall off screen and the game
 * ends.
 */
package com.teltano.games.legacy.games.noahs_ark;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.cardview.widget.CardView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.AnimalsProvider;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.animals.models.Animal;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

/**
 * The activity is itself the touch listener for every card and the current-animal view, and the
 * drag listener for both drop targets.
 */
public class NoahsArkActivity extends GameActivity implements View.OnDragListener,
        View.OnTouchListener {

    private static final String TAG = "NoahsArkActivity";
    /**
     * onDrag compares the receiving view's tag with these two strings to tell the spawn area from
     * the ark.
     */
    private static final String TAG_ARK_LAYOUT = "ark_layout";
    private static final String TAG_SPAWN_LAYOUT = "spawn_layout";
    /**
     * These paddings are used for the card content padding and again in moveView to turn a centre
     * point into a top-left margin.
     */
    private static final int HORIZONTAL_CARD_PADDING = 5;
    private static final int VERTICAL_CARD_PADDING = 15;
    /**
     * When this many whole seconds remain, the horn and the ark animation fire; below it, the wave
     * background alternates.
     */
    private static final int PLAY_HORN_AT_REMAINING_SEC = 10;
    /**
     * onTouch uses this tag to tell the current-animal view apart from cards, whose tags are
     * animal mnemos.
     */
    private static final String TAG_CURRENT_ANIMAL_IMAGE_VIEW = "current_animal_image_view";

    ArrayList<Animal> animals;

    /**
     * This is the default pair count, which setupGameParameters replaces when the level array has
     * an entry.
     */
    private int numberOfCardsPairs = 10;

    private boolean shouldRotate = false;
    /**
     * isClickEnabled turns false once the ark has left, so no drag can start during the falling
     * animation.
     */
    private boolean isClickEnabled = true;
    /**
     * isDraggingCurrentAnimal is true when the drag began on the current-animal view rather than
     * on a card.
     */
    private boolean isDraggingCurrentAnimal = false;
    /**
     * isDragging stays true from drag start until a drop is handled, so ACTION_DRAG_ENDED can tell
     * an unresolved drag from a resolved one.
     */
    private boolean isDragging = false;

    ImageView currentAnimalImageView;
    /**
     * These bounds are set on first layout and limit the random top and left margins of new cards.
     */
    private int minHeightSpawnCoordinates;
    private int maxHeightSpawnCoordinates;
    private int minWidthSpawnCoordinates;
    private int maxWidthSpawnCoordinates;
    RelativeLayout spawnLayout;
    LinearLayout arkLayout;
    ImageView arkImageView;
    /**
     * currentlyDraggedView is the card touched last, and lastInsertedView is the card waiting in
     * the ark, hidden while its image shows in the current-animal slot.
     */
    private View currentlyDraggedView;
    private View lastInsertedView;
    TextView scoreText;
    /**
     * lastInsertedTag holds the mnemo of the waiting card; null means no card is waiting in the
     * ark.
     */
    private String lastInsertedTag;

    /**
     * cardSize is the edge of a card image in pixels, spawnWidth / 15.
     */
    private int cardSize;
    private int spawnWidth, spawnHeight;

    LinearLayout backgroundWaves;

    private int userFeedbackBlinkLengthInMillis;

    /**
     * These are the dragged card's margins before the drag, used to put it back after a wrong
     * answer or an unresolved drop.
     */
    private int currentlyDraggedOriginalX;
    private int currentlyDraggedOriginalY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parent has already decided to finish, the layout is never set up.
        if (doFinish)
            return;
        setContentView(R.layout.activity_noahs_ark);
        initialize();
    }

    @Override
    protected void initialize() {
        setupGameParameters();

        spawnLayout = findViewById(R.id.spawn);
        arkLayout = findViewById(R.id.ark_layout);
        arkImageView = findViewById(R.id.ark);
        currentAnimalImageView = findViewById(R.id.current_animal);
        scoreText = findViewById(R.id.score_text);
        backgroundWaves = findViewById(R.id.background_waves);

        currentAnimalImageView.setTag(TAG_CURRENT_ANIMAL_IMAGE_VIEW);
        currentAnimalImageView.setOnTouchListener(this);

        spawnLayout.setTag(TAG_SPAWN_LAYOUT);
        arkLayout.setTag(TAG_ARK_LAYOUT);

        spawnLayout.setOnDragListener(this);
        arkLayout.setOnDragListener(this);

        // The horn and splash sounds are registered with the pool because doOnTick and the falling
        // animation play them.
        ArrayList<Integer> soundsIds = new ArrayList<>();
        soundsIds.add(R.raw.mlg_air_horn);
        soundsIds.add(R.raw.rock_splash);
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this,
                soundsIds, () -> {
                });

        updateScoreUI();
        animals = AnimalsProvider.getAnimalsDrawable(this);

        // Card positions depend on the spawn area's measured size, which exists only after layout;
        // the listener removes itself so cards are generated once. For example, 1500x800 gives top
        // margins in 200..600, left margins in 214..1286 and cardSize 100.
        spawnLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Rm listener when not needed anymore
                spawnLayout
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                spawnWidth = spawnLayout.getMeasuredWidth();
                spawnHeight = spawnLayout.getMeasuredHeight();
                minHeightSpawnCoordinates = spawnHeight / 4;
                maxHeightSpawnCoordinates = spawnHeight - minHeightSpawnCoordinates;
                minWidthSpawnCoordinates = spawnWidth / 7;
                maxWidthSpawnCoordinates = spawnWidth - minWidthSpawnCoordinates;

                cardSize = spawnWidth / 15;

                generateRandomAnimalsCards();
            }
        });
        // startGame runs before the layout callback, so the game starts before any card exists.
        startGame();
    }

    @Override
    protected int getTimerDuration() {
        // Levels are 1-based, so index level-1 is read; a missing or too-short array falls back to
        // the parent's duration.
        int[] chronoTimes = Tools.intResourceArray(this, R.string.noahs_ark_chrono_time);
        if (chronoTimes != null && chronoTimes.length > Game.currentGame.level - 1)
            return chronoTimes[Game.currentGame.level - 1];
        return super.getTimerDuration();
    }

    private void setupGameParameters() {
        // The pair count uses the same level-1 index with a length check; the three boolean arrays
        // below are read at level-1 when present, and otherwise the field keeps its value.
        int[] nbAnimals = Tools.intResourceArray(this, R.string.noahs_ark_nb_animals);
        if (nbAnimals != null && Game.currentGame.level - 1 < nbAnimals.length)
            numberOfCardsPairs = nbAnimals[Game.currentGame.level - 1];
        userFeedbackBlinkLengthInMillis = getResources().getInteger(R.integer.noahs_ark_feedback_length);

        boolean[] isTimerUsed = Tools.booleanResourceArray(this, R.string.noahs_ark_use_timer);
        if (isTimerUsed != null)
            useTimer = isTimerUsed[Game.currentGame.level - 1];

        boolean[] showTimer = Tools.booleanResourceArray(this, R.string.noahs_ark_show_timer);
        if (showTimer != null)
            this.showTimer = showTimer[Game.currentGame.level - 1];

        boolean[] doRotateAnimal = Tools.booleanResourceArray(this, R.string.noahs_ark_rotate);
        if (doRotateAnimal != null)
            shouldRotate = doRotateAnimal[Game.currentGame.level - 1];
    }

    @Override
    protected void doOnTick(long millisUntilFinished) {
        // Integer division floors, so every tick with 10000–10999 ms remaining counts as 10
        // seconds and fires the horn and ark animation.
        long timeRemainingInSec = millisUntilFinished / 1000;
        if (timeRemainingInSec == PLAY_HORN_AT_REMAINING_SEC) {
            SoundsManager.getInstance().playSound(R.raw.mlg_air_horn);
            animateArk();
        } else if (timeRemainingInSec < PLAY_HORN_AT_REMAINING_SEC) {
            // Below ten seconds the waves swap on each second, for example 9 gives waves_2 and 8
            // gives waves.
            backgroundWaves.setBackgroundResource(timeRemainingInSec % 2 == 0 ? R.drawable.noahs_ark_waves : R.drawable.noahs_ark_waves_2);
        }
        super.doOnTick(millisUntilFinished);
    }

    private void generateRandomAnimalsCards() {
        // The picked ids form a Set, so each animal appears once; adding the set twice gives
        // exactly two cards per animal.
        Set<Integer> pickedAnimalsIds = MathRandom.pickRandom(numberOfCardsPairs, animals.size() - 1);
        ArrayList<Integer> finalAnimalsIds = new ArrayList<>();

        finalAnimalsIds.addAll(pickedAnimalsIds);
        finalAnimalsIds.addAll(pickedAnimalsIds);

        Random random = new Random();

        for (int j = 0; j < finalAnimalsIds.size(); j++) {
            int animalId = finalAnimalsIds.get(j);
            ImageView animalImageView = new ImageView(this);
            animalImageView.setImageResource(getResourceId(animals.get(animalId).getFileName(), "drawable"));
            animalImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            CardView cardView = new CardView(this);
            cardView.setRadius(25);
            cardView.setCardElevation(0);
            cardView.setContentPadding(HORIZONTAL_CARD_PADDING, VERTICAL_CARD_PADDING, HORIZONTAL_CARD_PADDING, VERTICAL_CARD_PADDING);
            // When the level enables rotation, each card gets a random angle from 0 to 359
            // degrees.
            if (shouldRotate)
                cardView.setRotation(random.nextInt(360));
            cardView.addView(animalImageView, cardSize, cardSize);
            cardView.setOnTouchListener(this);
            // insertInArk matches cards by comparing these mnemo tags, so two cards match exactly
            // when they show the same animal.
            cardView.setTag(animals.get(animalId).getMnemo());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // nextInt(max - min + 1) + min gives a margin in min..max inclusive, for example
            // 200..600; cards may overlap.
            params.topMargin = (random.nextInt(maxHeightSpawnCoordinates - minHeightSpawnCoordinates + 1)) + minHeightSpawnCoordinates;
            params.leftMargin = (random.nextInt(maxWidthSpawnCoordinates - minWidthSpawnCoordinates + 1)) + minWidthSpawnCoordinates;
            spawnLayout.addView(cardView, params);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false while clicks are disabled leaves the touch unconsumed and starts no
        // drag.
        if (!isClickEnabled)
            return false;

        // Touching the current-animal view only raises the flag and leaves currentlyDraggedView on
        // the last card; moveView then places lastInsertedView instead.
        if (view.getTag().equals(TAG_CURRENT_ANIMAL_IMAGE_VIEW))
            isDraggingCurrentAnimal = true;
        else currentlyDraggedView = view;
        // A drag starts only on ACTION_DOWN, with the view as local state; startDragAndDrop is
        // used from API 24 and startDrag below it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                    view);

            if (Build.VERSION.SDK_INT >= 24)
                view.startDragAndDrop(data, shadowBuilder, view, 0);
            else
                view.startDrag(data, shadowBuilder, view, 0);

            return true;
        } else {
            view.performClick();
            return false;
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Both layouts get every drag event, so STARTED and ENDED each run twice per drag; both
        // STARTED runs record the same margins.
        final int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                isDragging = true;
                // Hide the initial view
                if (!isDraggingCurrentAnimal) {
                    currentlyDraggedView.setVisibility(View.GONE);
                    // The cast holds because cards always receive RelativeLayout params, from
                    // generateRandomAnimalsCards or moveView.
                    currentlyDraggedOriginalX = ((RelativeLayout.LayoutParams) currentlyDraggedView.getLayoutParams()).leftMargin;
                    currentlyDraggedOriginalY = ((RelativeLayout.LayoutParams) currentlyDraggedView.getLayoutParams()).topMargin;
                }
                return true;
            case DragEvent.ACTION_DROP:
                Log.e(TAG, "Drag dropped");
                // Clearing isDragging after a handled drop stops the ENDED branch from sending the
                // card back.
                if (view.getTag().equals(TAG_SPAWN_LAYOUT)) {
                    moveView((int) event.getX(), (int) event.getY());
                    isDragging = false;
                } else if (view.getTag().equals(TAG_ARK_LAYOUT)) {
                    insertInArk();
                    isDragging = false;
                }
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.e(TAG, "Drag ended");
                // A drag released outside both targets leaves isDragging true, so the first ENDED
                // call moves the card to its saved margins; the second call finds the flag cleared
                // and does nothing.
                if (isDragging)
                    moveView(currentlyDraggedOriginalX, currentlyDraggedOriginalY);
                isDragging = false;
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.e(TAG, "Drag exited");
                // A card is shown again when the drag leaves the ark only if it is a card, not the
                // current animal, and the drag has already been resolved.
                if (view.getTag().equals(TAG_ARK_LAYOUT) && !isDraggingCurrentAnimal && !isDragging) {
                    currentlyDraggedView.setVisibility(View.VISIBLE);
                }
                return true;
            default:
                break;
        }

        return false;
    }


    /**
     * moveView treats the coordinates as the card's centre, clamps them inside the spawn area,
     * keeps them away from the quit-button corner, then converts them to top-left margins.
     * Dragging the current animal places the waiting card and empties the ark slot, which resets
     * the pair.
     */
    private void moveView(int clickedCoordinateX, int clickedCoordinateY) {
        View dragView;
        if (isDraggingCurrentAnimal) {
            currentAnimalImageView.setImageDrawable(null);
            currentAnimalImageView.setVisibility(View.INVISIBLE);
            lastInsertedTag = null;
            dragView = lastInsertedView;
            isDraggingCurrentAnimal = false;
        } else dragView = currentlyDraggedView;

        // With spawnWidth 1500 and cardSize 100, x 1480 becomes 1400 and x 30 (below 50) becomes
        // 55.
        if (clickedCoordinateX > spawnWidth - cardSize) {
            clickedCoordinateX = spawnWidth - cardSize;
        } else if (clickedCoordinateX < cardSize / 2) {
            clickedCoordinateX = cardSize / 2 + HORIZONTAL_CARD_PADDING;
        }
        if (clickedCoordinateY > spawnHeight - cardSize) {
            clickedCoordinateY = spawnHeight - cardSize;
        } else if (clickedCoordinateY < cardSize / 2) {
            clickedCoordinateY = cardSize / 2 + VERTICAL_CARD_PADDING;
        }
        int quitButtonHeight = (int) getResources().getDimension(R.dimen.quit_button_height);
        int quitButtonWidth = (int) getResources().getDimension(R.dimen.quit_button_width);
        int quitButtonMargin = (int) getResources().getDimension(R.dimen.quit_button_margin);

        // Keep the card out of the quit button area
        if (clickedCoordinateX < quitButtonWidth + 2 * quitButtonMargin
                && clickedCoordinateY < quitButtonHeight + 2 * quitButtonMargin) {
            if (dragView.getY() >= quitButtonHeight + 2 * quitButtonMargin)
                clickedCoordinateY += quitButtonHeight + quitButtonMargin;
            else {
                if (!(dragView.getX() >= quitButtonWidth + 2 * quitButtonMargin))
                    clickedCoordinateY += quitButtonHeight + quitButtonMargin;
                clickedCoordinateX += quitButtonWidth + quitButtonMargin;
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With x 1400 and cardSize 100, leftMargin is 1400 - (105 / 2) = 1348; top uses (100 + 15)
        // / 2 = 57.
        layoutParams.leftMargin = clickedCoordinateX - (cardSize + HORIZONTAL_CARD_PADDING) / 2;
        layoutParams.topMargin = clickedCoordinateY - (cardSize + VERTICAL_CARD_PADDING) / 2;
        dragView.setLayoutParams(layoutParams);
        // bringToFront draws the moved card above overlapping cards.
        dragView.bringToFront();
        dragView.setVisibility(View.VISIBLE);
    }

    /**
     * insertInArk works in two phases: the first drop parks the card as pending, and the second
     * compares its tag with the pending one.
     */
    private void insertInArk() {
        // Dropping the current-animal view onto the ark changes nothing except the flag.
        if (isDraggingCurrentAnimal) {
            isDraggingCurrentAnimal = false;
            return;
        }
        if (lastInsertedTag != null) {
            boolean isAnswerRight = currentlyDraggedView.getTag().equals(lastInsertedTag);
            if (isAnswerRight) {
                lastInsertedTag = null;
                hideCurrentAnimal();
                nbRightAnswers++;
                updateScoreUI();
                // Each match removes two cards, so after numberOfCardsPairs matches the board is
                // empty. A timed game then deals a new board; an untimed one ends.
                if (nbRightAnswers % numberOfCardsPairs == 0) {
                    if (useTimer) {
                        generateRandomAnimalsCards();
                    } else {
                        endGame();
                    }
                }
            } else {
                // Half a card is added because moveView subtracts it, so a margin of 300 becomes
                // centre 352 and then margin 300 again. The pending card stays in the ark.
                moveView(currentlyDraggedOriginalX + (cardSize + HORIZONTAL_CARD_PADDING) / 2, currentlyDraggedOriginalY + (cardSize + VERTICAL_CARD_PADDING) / 2);
                nbWrongAnswers++;
            }
            notifyUserAnswer(isAnswerRight);
        } else {
            // The first card is remembered, hidden and shown in the current-animal slot.
            lastInsertedView = currentlyDraggedView;
            lastInsertedTag = currentlyDraggedView.getTag().toString();
            showCurrentAnimal();
        }
    }

    private void updateScoreUI() {
        // The displayed score counts cards, two per matched pair, so three matches show 6.
        String scoreTextString = getString(R.string.score) + " : " + (nbRightAnswers * 2);
        scoreText.setText(scoreTextString);
    }

    private void hideCurrentAnimal() {
        currentAnimalImageView.setImageDrawable(null);
        // Both cards of the pair leave the spawn area, and the references are cleared so pauseGame
        // does not restore them.
        spawnLayout.removeView(currentlyDraggedView);
        spawnLayout.removeView(lastInsertedView);
        currentlyDraggedView = null;
        lastInsertedView = null;
    }

    private void showCurrentAnimal() {
        // This relies on the dragged view being a CardView whose first child is the ImageView
        // built in generateRandomAnimalsCards.
        Drawable animalDrawable = ((ImageView) ((CardView) currentlyDraggedView).getChildAt(0)).getDrawable();
        currentAnimalImageView.setImageDrawable(animalDrawable);
        currentAnimalImageView.setVisibility(View.VISIBLE);
        currentlyDraggedView.setVisibility(View.GONE);
    }

    private void animateArk() {
        // The ark slides right by the spawn width over 10 seconds, matching the horn threshold.
        // When it ends, touches are disabled and the cards start falling.
        arkImageView.animate()
                .translationX(spawnWidth)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(10000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isClickEnabled = false;
                        animalsFallsAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    private void animalsFallsAnimation() {
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        // Every card drops by the spawn height; each removes itself and splashes when done, and
        // the last removal calls endGame. The loop only starts animations, so removals happen
        // later and do not shift the indices. If the spawn area has no children, this path never
        // reaches endGame.
        for (int i = 0; i < spawnLayout.getChildCount(); i++) {
            // A final copy is captured because the listener runs after the loop index has moved
            // on.
            final View childToRemove = spawnLayout.getChildAt(i);
            spawnLayout.getChildAt(i).animate().translationY(spawnHeight)
                    .setInterpolator(accelerateInterpolator)
                    .setDuration(MathRandom.chooseRandom(500, 4000))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            spawnLayout.removeView(childToRemove);
                            SoundsManager.getInstance().playSound(R.raw.rock_splash);

                            if (spawnLayout.getChildCount() == 0) {
                                endGame();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    /**
     * notifyUserAnswer plays the right or wrong sound and fades the ark background from
     * transparent to green or red and back.
     */
    private void notifyUserAnswer(boolean rightAnswer) {
        Resources res = getResources();
        @ColorRes int colorId = rightAnswer ? R.color.buttons_right : R.color.buttons_wrong;
        int colorToApply = res.getColor(colorId);

        SoundsManager.getInstance().playSoundForCorrectOrWrongAnswer(rightAnswer);

        ObjectAnimator colorTransitionAnimation =
                ObjectAnimator.ofInt(arkLayout, "backgroundColor",
                        res.getColor(R.color.transparent), colorToApply);

        colorTransitionAnimation.setDuration(userFeedbackBlinkLengthInMillis);
        // ArgbEvaluator blends the colour channels; plain int interpolation of packed colours
        // would pass through unrelated hues.
        colorTransitionAnimation.setEvaluator(new ArgbEvaluator());
        colorTransitionAnimation.setRepeatMode(ValueAnimator.REVERSE);
        // One repeat in REVERSE mode plays forward then backward, so the blink lasts twice the
        // configured length.
        colorTransitionAnimation.setRepeatCount(1);
        colorTransitionAnimation.start();
    }

    @Override
    protected ScoreInformation gameScoreInformation() {
        ScoreInformation scoreInformation = super.gameScoreInformation();
        scoreInformation.scoreMessage = getResources().getString(
                R.string.noahs_ark_animals_saved, nbRightAnswers);
        return scoreInformation;
    }

    @Override
    public void calculScore() {
        // Doubling in place makes the parent score count cards, so 4 matches become 8, and later
        // reads of the field see the card count.
        nbRightAnswers *= 2;
        super.calculScore();

        gameParams.setNbChallenges(nbRightAnswers);
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    protected void endOfTimer() {
    }

    @Override
    protected int calcPerformance() {
        // When performances are enabled, performance is the current right-answer count.
        if (Tools.isResourceTrue(this, R.string.play_with_performances))
            return nbRightAnswers;
        else
            return NO_PERFORMANCE_SET;
    }

    @Override
    protected void pauseGame() {
        if (currentlyDraggedView != null)
            currentlyDraggedView.setVisibility(View.VISIBLE);

        if (lastInsertedView != null)
            lastInsertedView.setVisibility(View.VISIBLE);

        currentAnimalImageView.setImageDrawable(null);
        currentAnimalImageView.setVisibility(View.INVISIBLE);
        lastInsertedTag = null;
        super.pauseGame();
    }
}
