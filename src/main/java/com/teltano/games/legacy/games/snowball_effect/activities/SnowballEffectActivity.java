/*
 * Runs a snowball chain-reaction game. Once the game container has been laid out, it is measured
 * into a grid of square cells, and a random chain of snowball triggers is laid on that grid.
 * Tapping one trigger computes every follow-on animation before any of them plays. The computed
 * animators then start on one shared Handler at their own delays, each revealing the next group of
 * snowman parts. The latest-finishing animator decides when scoring, the result message and the
 * next round are scheduled. Rounds, quick and careful modes differ in what follows a chain that
 * misses triggers: a retry, a new round, or the end of the game.
 */
package com.teltano.games.legacy.games.snowball_effect.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.snowball_effect.models.Direction;
import com.teltano.games.legacy.games.snowball_effect.models.Move;
import com.teltano.games.legacy.games.snowball_effect.models.SnowballAnimator;
import com.teltano.games.legacy.games.snowball_effect.models.SnowballTrigger;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class SnowballEffectActivity extends GameActivity {

    /**
     * Class-wide layout and timing values, written by getGameObjectsDimensions and
     * defineGameParameters during setup; being static, they are shared and overwritten by every
     * instance.
     */
    public static int MARGIN_LEFT;
    public static int MARGIN_TOP;
    public static int TIME_TO_RESULT_TOAST;
    public static int TIME_TO_NEXT_ROUND;
    public static int CONTAINER_WIDTH;
    public static int CONTAINER_HEIGHT;
    public static long SPEED;

    private int sizeGridX;
    private int sizeGridY;
    /**
     * Occupancy grid indexed [x][y]; createSnowballTrigger marks each trigger cell NOT_AVAILABLE
     * and lets the chosen Direction allocate its path, so later random moves see the used cells.
     */
    private Direction[][] grid;
    /**
     * Attempt counter for the current layout; only the first attempt (value 1) scores, reveals
     * snowman parts and animates the snowman.
     */
    private int nbTries;
    private int nbSnowballTriggered;
    private int nbSnowman;
    private boolean isDeviceATablet;
    private int snowballSize;

    private List<Direction> allowedDirections = new ArrayList<>();

    private int nbSnowballTriggers;
    private int roundsToIncreaseNbTriggers;

    private boolean isActivityActive = true;

    private RelativeLayout rootView;
    private TextView hintTv;
    private ImageView snowmanBodyImageView;
    private ImageView snowmanButtonsImageView;
    private ImageView snowmanRightArmImageView;
    private ImageView snowmanLeftArmImageView;
    private ImageView snowmanFaceImageView;
    private ImageView snowmanScarfImageView;
    private ImageView snowmanEyesImageView;
    private ImageView snowmanNoseImageView;
    private ImageView snowmanSmileImageView;
    private ImageView snowmanHatImageView;
    private ImageView snowmanComplete;
    private ImageView snowmanMeltedImageView;
    private TextView nbSnowmenTextView;
    private View container;

    private List<SnowballTrigger> snowballTriggers = new ArrayList<>();
    private List<SnowballAnimator> snowballAnimators = new ArrayList<>();
    /**
     * Work queue for the tap chain: animators that still have a trigger to reach, reordered by
     * final time after each step so earlier hits tend to be processed first.
     */
    private List<SnowballAnimator> toAnimate = new ArrayList<>();
    /**
     * Groups of snowman part views, one group per trigger; showSnowmanParts consumes them front to
     * back on the first attempt.
     */
    private List<List<View>> snowmanPartsToShow;
    /**
     * Every delayed step (animations, end listener, messages, next round) is posted on this one
     * Handler.
     */
    private Handler handler = new Handler();

    private String PLAY_MODE_ROUNDS;
    private String PLAY_MODE_QUICK;
    private String PLAY_MODE_CAREFUL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_snowball_effect_layout);
        // When doFinish is set, setup stops here before any view is looked up.
        if(doFinish) return;
        initialize();
    }

    @Override
    protected void initialize() {
        getLayoutViews();
        initSounds();
        defineGameParameters();
        startGame();
        // defineGameParameters must have run first, since gameMode and the mode strings are set
        // there; quick and careful modes drop the counter view.
        if(gameMode.equals(PLAY_MODE_QUICK) || gameMode.equals(PLAY_MODE_CAREFUL)) {
            rootView.removeView(counterTV);
        }
        // Object sizes come from container measurements, so creation waits for the first layout
        // pass.
        addGameObjectsAndContainer();
    }

    private void getLayoutViews() {
        rootView = (RelativeLayout) getGameLayout();
        hintTv = findViewById(R.id.hint_tv);
        snowmanBodyImageView = findViewById(R.id.snowman_body_image_view);
        snowmanButtonsImageView = findViewById(R.id.snowman_buttons_image_view);
        snowmanRightArmImageView = findViewById(R.id.snowman_right_arm_image_view);
        snowmanLeftArmImageView = findViewById(R.id.snowman_left_arm_image_view);
        snowmanFaceImageView = findViewById(R.id.snowman_face_image_view);
        snowmanScarfImageView = findViewById(R.id.snowman_scarf_image_view);
        snowmanEyesImageView = findViewById(R.id.snowman_eyes_image_view);
        snowmanNoseImageView = findViewById(R.id.snowman_nose_image_view);
        snowmanSmileImageView = findViewById(R.id.snowman_smile_image_view);
        snowmanHatImageView = findViewById(R.id.snowman_hat_image_view);
        snowmanComplete = findViewById(R.id.snowman_complete);
        snowmanMeltedImageView = findViewById(R.id.snowman_melted_image_view);
        nbSnowmenTextView = findViewById(R.id.nb_snowmen_text_view);
        container = findViewById(R.id.container_game_objects);
    }

    private void initSounds() {
        ArrayList<Integer> snowballSoundList = new ArrayList<>();
        snowballSoundList.add(R.raw.snowman_falling_snow_sound);
        snowballSoundList.add(R.raw.snowman_water_sound);

        // initialize sound pool
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, snowballSoundList, () -> {});
    }

    private void addGameObjectsAndContainer() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the grid is built a single time even though global layout
                // fires repeatedly.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                getGameObjectsDimensions();
                addGameObjects();
            }
        });
    }

    private void getGameObjectsDimensions() {
        isDeviceATablet = Tools.isDeviceATablet(this);
        MARGIN_LEFT = Tools.dpToPixels(this, isDeviceATablet ? 20 : 14);
        float quitBtnHeight = getResources().getDimension(R.dimen.quit_button_width) * 1.2f;
        float buttonTopAlignmentY = quitBtnHeight + getResources().getDimension(com.example.brimevel.R.dimen.quit_button_margin) * 2;
        int hintTvHeight = hintTv.getHeight();
        float hintTvTopAlignmentY = hintTvHeight + getResources().getDimension(com.example.brimevel.R.dimen.quit_button_margin) * 2;
        // The grid starts below whichever reaches lower, the quit button or the hint text; on
        // tablets it is raised by one left margin.
        MARGIN_TOP = (int) Math.max(buttonTopAlignmentY, hintTvTopAlignmentY) - (isDeviceATablet ? MARGIN_LEFT : 0);
        // Height loses one left margin on phones and two on tablets; the width is used whole.
        CONTAINER_HEIGHT = container.getHeight() - (isDeviceATablet ? 2*MARGIN_LEFT : MARGIN_LEFT);
        CONTAINER_WIDTH = container.getWidth();

        sizeGridY = 6;
        // Six rows fix the cell size. Example: if the margin is 42 px and the container is 600 px
        // high and 1200 px wide, CONTAINER_HEIGHT is 558, snowballSize 558 / 6 = 93 and sizeGridX
        // 1200 / 93 = 12 columns.
        snowballSize = CONTAINER_HEIGHT / sizeGridY;
        sizeGridX = CONTAINER_WIDTH / snowballSize;
    }

    private void defineGameParameters() {
        PLAY_MODE_ROUNDS = getString(R.string.snowball_effect_rounds_mode);
        PLAY_MODE_QUICK = "quick";
        PLAY_MODE_CAREFUL = "careful";

        // Game.currentGame is dereferenced here and for the level, so it must be set before this
        // activity starts; a null mode falls back to rounds mode.
        gameMode = Game.currentGame.mode;
        nbChallenges = getResources().getInteger(R.integer.snowball_effect_nb_rounds);
        SPEED = getResources().getInteger(R.integer.snowball_effect_speed);

        if (gameMode != null) {
            useTimer = gameMode.equals(PLAY_MODE_QUICK);
            showTimer = gameMode.equals(PLAY_MODE_QUICK);
            // Quick mode shows results immediately (0 ms); other modes wait 1500 ms.
            TIME_TO_RESULT_TOAST = gameMode.equals(PLAY_MODE_QUICK) ? 0 : 1500;
        } else {
            gameMode = PLAY_MODE_ROUNDS;
            TIME_TO_RESULT_TOAST = 1500;
        }

        // The next round follows 2000 ms after the result: 2000 ms in quick mode, 3500 ms
        // otherwise.
        TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST + 2000;

        // configure allowed directions
        allowedDirections.add(Direction.UP);
        allowedDirections.add(Direction.DOWN);
        allowedDirections.add(Direction.LEFT);
        allowedDirections.add(Direction.RIGHT);

        // Only level 3 adds the four diagonals, giving eight directions instead of four.
        if(Game.currentGame.level == 3) {
            allowedDirections.add(Direction.DIAGONAL_LEFT_UP);
            allowedDirections.add(Direction.DIAGONAL_LEFT_DOWN);
            allowedDirections.add(Direction.DIAGONAL_RIGHT_UP);
            allowedDirections.add(Direction.DIAGONAL_RIGHT_DOWN);
        }

        // set the number of snowballs trigger to use per level
        int[] nbTriggers = Tools.intResourceArray(this, R.string.snowball_effect_nb_triggers);
        // Both resource arrays are indexed by level - 1, so level 1 reads the first entry.
        nbSnowballTriggers = nbTriggers[Game.currentGame.level-1];

        // set, per level, the number of rounds after which the number of snowball triggers increases
        int[] roundsIncrease = Tools.intResourceArray(this, R.string.snowball_effect_rounds_increase_nb_triggers);
        roundsToIncreaseNbTriggers = roundsIncrease[Game.currentGame.level-1];
    }

    private void addGameObjects() {
        initializeGameObjects();
        configureAllClickListeners();
    }

    /**
     * Resets visuals and per-layout state before a new layout is built; nbTries returns to 1 so
     * the new layout can score again.
     */
    private void initializeGameObjects() {
        snowmanBodyImageView.setVisibility(View.INVISIBLE);
        snowmanButtonsImageView.setVisibility(View.INVISIBLE);
        snowmanRightArmImageView.setVisibility(View.INVISIBLE);
        snowmanLeftArmImageView.setVisibility(View.INVISIBLE);
        snowmanFaceImageView.setVisibility(View.INVISIBLE);
        snowmanScarfImageView.setVisibility(View.INVISIBLE);
        snowmanEyesImageView.setVisibility(View.INVISIBLE);
        snowmanNoseImageView.setVisibility(View.INVISIBLE);
        snowmanSmileImageView.setVisibility(View.INVISIBLE);
        snowmanHatImageView.setVisibility(View.INVISIBLE);
        snowmanComplete.setVisibility(View.INVISIBLE);
        snowmanMeltedImageView.setVisibility(View.INVISIBLE);

        snowballTriggers.clear();
        snowballAnimators.clear();
        nbSnowballTriggered = 0;
        nbTries = 1;

        randomLevelInitialization();
    }

    /**
     * Splits the ten snowman parts, in drawing order, into nbSnowballTriggers consecutive groups
     * whose sizes differ by at most one, larger groups first.
     */
    private void setSnowmanPartsToShow() {
        ImageView[] snowmanPartsViews = new ImageView[]{snowmanBodyImageView, snowmanButtonsImageView, snowmanRightArmImageView, snowmanLeftArmImageView,
        snowmanFaceImageView, snowmanScarfImageView, snowmanEyesImageView, snowmanNoseImageView, snowmanSmileImageView, snowmanHatImageView};

        int[] nbPartsPerStep = new int[nbSnowballTriggers];
        snowmanPartsToShow = new ArrayList<>();

        for(int i = 0; i < nbSnowballTriggers; i++) {
            snowmanPartsToShow.add(new ArrayList<>());
            nbPartsPerStep[i] = 0;
        }

        // Round-robin counts: with 4 triggers they become 3, 3, 2, 2, so group 0 gets body,
        // buttons and right arm; group 1 left arm, face and scarf; group 2 eyes and nose; group 3
        // smile and hat. With more than ten triggers the extra groups stay empty.
        for(int i = 0; i < 10; i++) {
            int index = i % nbSnowballTriggers;
            nbPartsPerStep[index]++;
        }

        int lastEl = 0;

        for(int i = 0; i < nbSnowballTriggers; i++) {
            for(int j = 0; j < nbPartsPerStep[i]; j++) {
                snowmanPartsToShow.get(i).add(snowmanPartsViews[lastEl]);
                lastEl++;
            }
        }
    }

    /**
     * Builds the trigger chain from a random start cell and move. Each next trigger is placed
     * where the previous move ends, with a new random move in a different direction.
     */
    private void randomLevelInitialization() {
        int[] dims = new int[]{this.sizeGridX, this.sizeGridY};
        // Array.newInstance with two dimensions gives a Direction[sizeGridX][sizeGridY] with every
        // cell null.
        this.grid = (Direction[][]) Array.newInstance(Direction.class, dims);

        int x = com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, this.sizeGridX);
        int y = com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, this.sizeGridY);

        Move move = getRandomMove(x, y, null);
        if (isInvalidMove(move)) {
            // A dead end has already restarted the whole layout inside isInvalidMove, so this
            // build is abandoned.
            return;
        }

        createSnowballTrigger(x, y, move);

        for (int i = 1; i < nbSnowballTriggers; i++) {
            List<Integer> pos = nextPosition(x, y, move);
            // A null position keeps the previous cell as the start of the next trigger.
            if (pos != null) {
                x = pos.get(0);
                y = pos.get(1);
            }

			move = getRandomMove(x, y, move);
			if (isInvalidMove(move)) {
				return;
			}

			createSnowballTrigger(x, y, move);
        }

        // Snowball views are inflated only after the whole chain is placed, so an abandoned build
        // returns before reaching this loop.
        for (SnowballTrigger st : snowballTriggers) {
            st.inflateSnowballsLayout();
        }

        setSnowmanPartsToShow();
    }

    /**
     * Null means no allowed direction had a legal move from the current cell. The partly built
     * layout's views are removed and addGameObjects starts over with a new random layout, which
     * repeats until a full chain fits.
     */
    private boolean isInvalidMove(Move move) {
        if (move == null) {
            // need to reset level, we have a dead end
            removeAllTriggersFromLayout();
            addGameObjects();
            return true;
        }
        return false;
    }

    /**
     * Pixel position is the cell index times the cell size plus the margins; for example, x = 2
     * with 93 px cells and a 42 px left margin gives 228 px. The direction is matched by its x and
     * y factors, then reserves the move's path on the grid.
     */
    private void createSnowballTrigger(int x, int y, Move move) {
        grid[x][y] = Direction.NOT_AVAILABLE;
        for (Direction d: allowedDirections) {
            if (d.getxFactor() == move.getxFactor() && d.getyFactor() == move.getyFactor()) {
                snowballTriggers.add(d.createSnowballTrigger(rootView, MARGIN_LEFT + x * snowballSize, MARGIN_TOP + y * snowballSize, snowballSize));
                d.allocatePath(x, y, move.getNbOfSteps(), grid);
            }
        }
    }

    /**
     * Pools the candidate moves of every allowed direction except lastMove's, then picks one
     * uniformly from the pool. A direction that offers more candidate moves is therefore more
     * likely to be chosen; returns null when the pool is empty.
     */
    private Move getRandomMove(int x, int y, Move lastMove) {
        List<Move> possibleMoves = new ArrayList<>();

        for (Direction d : allowedDirections) {
            // cannot do same movement again
            if (lastMove != null) {
                if (lastMove.getxFactor() == d.getxFactor() && lastMove.getyFactor() == d.getyFactor()) {
                    continue;
                }
            }
            List<Move> moveDirection = d.evaluateDirection(x, y, grid);
            if (!moveDirection.isEmpty()) {
                possibleMoves.addAll(moveDirection);
            }
        }

        if (possibleMoves.size() == 0) {
            return null;
        }
        return possibleMoves.get(com.teltano.games.legacy.common.utils.Tools.getRandomNumber(0, possibleMoves.size()));
    }

    /**
     * Returns the move's end cell as [x, y] from the direction whose factors match, or null if no
     * allowed direction matches.
     */
    private List<Integer> nextPosition(int x, int y, Move move) {
        for (Direction d: allowedDirections) {
            if (d.getxFactor() == move.getxFactor() && d.getyFactor() == move.getyFactor()) {
                return d.nextPosition(x, y, move.getNbOfSteps());
            }
        }
        return null;
    }

    private void configureAllClickListeners() {
        for (int i = 0 ; i < snowballTriggers.size() ; i++) {
            configureClickListener(i);
        }
    }

    /**
     * On tap every trigger is disabled at once, so a second tap cannot start another chain while
     * this one plays.
     */
    private void configureClickListener(int index) {
        this.snowballTriggers.get(index).getSnowballTriggerView().setEnabled(true);
        this.snowballTriggers.get(index).getSnowballTriggerView().setOnClickListener(v -> {
            removeAllClickListeners();

            // create first animator
            toAnimate.add(new SnowballAnimator(0, 0, snowballTriggers.get(index)));
            // The whole chain is resolved here before anything plays. findNextAnimation removes
            // the head and queues follow-on animators, so the loop ends once no queued animator is
            // left.
            while(!toAnimate.isEmpty()) {
                findNextAnimation(toAnimate.get(0));
            }
            executeAnimations();
        });
    }

    private void removeAllClickListeners() {
        for (int i = 0 ; i < snowballTriggers.size() ; i++) {
            removeClickListener(i);
        }
    }

    private void removeClickListener(int index) {
        snowballTriggers.get(index).getSnowballTriggerView().setEnabled(false);
    }

    /**
     * Hits the target trigger at the animator's final time and records all of that trigger's
     * snowball animations for playback. Only those that reach another trigger are queued, and the
     * triggered count is recounted after every hit.
     */
    private void findNextAnimation(SnowballAnimator animator) {
        SnowballTrigger triggerToReach = animator.getSnowballTriggerToReach();
        triggerToReach.hitSnowballTrigger(snowballTriggers, animator.getFinalTime());

        snowballAnimators.addAll(triggerToReach.getSnowballAnimations());
        toAnimate.remove(0);
        for(SnowballAnimator snb_animator : triggerToReach.getSnowballAnimations()) {
            if(snb_animator.getSnowballTriggerToReach() != null) {
                toAnimate.add(snb_animator);
            }
        }

        sortSequenceOfAnimations(toAnimate);

        updateNbSnowballTriggered();
    }

    private void updateNbSnowballTriggered() {
        nbSnowballTriggered = 0;

        for (SnowballTrigger trigger : snowballTriggers) {
            if (trigger.isTriggered()) {
                nbSnowballTriggered = nbSnowballTriggered + 1;
            }
        }
    }

    /**
     * One left-to-right pass that swaps an adjacent pair whenever the earlier animator finishes
     * later; for example, final times [3, 5, 4] become [3, 4, 5].
     */
    private void sortSequenceOfAnimations(List<SnowballAnimator> toAnimate) {
        for(int i = 1; i < toAnimate.size(); i++) {
            while(toAnimate.get(i-1).getFinalTime() > toAnimate.get(i).getFinalTime()) {
                SnowballAnimator temp = toAnimate.get(i-1);
                toAnimate.set(i-1, toAnimate.get(i));
                toAnimate.set(i, temp);
            }
        }
    }

    /**
     * The end listener runs when the latest animation finishes; what else is scheduled depends on
     * the mode and on whether every trigger was hit. Example: last final time 2400 ms, rounds
     * mode, full chain with rounds left gives the message at 3900 ms and finalizeRound at 5900 ms.
     * A partial chain in rounds mode schedules nothing here.
     */
    private void executeAnimations() {
        SnowballAnimator lastAnimator = startAllAnimations(snowballAnimators);

        // set listener for last animation
        handler.postDelayed(this::onEndAnimationListener, lastAnimator.getFinalTime());


        final SnowballAnimator animatorWithLongestAnimation = lastAnimator;

        if (gameMode.equals(PLAY_MODE_ROUNDS)) {
            if (nbSnowballTriggered == nbSnowballTriggers) {
                if(currentChallengeRound == nbChallenges) {
                    // On the last round no message is shown; finalizeRound runs after the result
                    // delay and ends the game.
                    TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST;
                    handler.postDelayed(this::finalizeRound, animatorWithLongestAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
                } else {
                    // show message to user and pass to next level
                    handler.postDelayed(this::messageAfterRound, animatorWithLongestAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
                    handler.postDelayed(this::finalizeRound, animatorWithLongestAnimation.getFinalTime() + TIME_TO_NEXT_ROUND);
                }
            }
        } else if (gameMode.equals(PLAY_MODE_CAREFUL) && nbSnowballTriggered != nbSnowballTriggers){
            // A careful-mode miss skips the message and calls finalizeRound after the result
            // delay, which ends the game.
            TIME_TO_NEXT_ROUND = TIME_TO_RESULT_TOAST;
            handler.postDelayed(this::finalizeRound, animatorWithLongestAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
        }
        else {
            // show message to user and pass to next level
            handler.postDelayed(this::messageAfterRound,  animatorWithLongestAnimation.getFinalTime() + TIME_TO_RESULT_TOAST);
            // Quick mode, whatever the result, and a careful-mode full chain reach this branch.
            handler.postDelayed(this::finalizeRound,  animatorWithLongestAnimation.getFinalTime() + TIME_TO_NEXT_ROUND);
        }
    }

    /**
     * Animators with final time -1 are neither started nor compared. Returns the one with the
     * largest final time, keeping the first on ties.
     */
    private SnowballAnimator startAllAnimations(List<SnowballAnimator> animators) {
        SnowballAnimator lastAnimator = null;

        for (SnowballAnimator animator : animators) {
            if (animator.getFinalTime() != -1) {
                startAnimationDelayed(animator);
                if (lastAnimator == null || animator.getFinalTime() > lastAnimator.getFinalTime()) {
                    lastAnimator = animator;
                }
            }
        }

        return lastAnimator;
    }

    /**
     * At its initial time each animator starts, schedules its own hiding and reveals the next
     * snowman part group over its own duration.
     */
    private void startAnimationDelayed(SnowballAnimator snowballAnimator) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snowballAnimator.animateSnowball();
                makePartInvisibleAfterCollision(snowballAnimator);
                showSnowmanParts((int) snowballAnimator.getDuration());
                SoundsManager.getInstance().playSoundForCorrectAnswer();
            }
        }, snowballAnimator.getInitialTime());
    }

    /**
     * Scoring and the snowman animation happen only on the first attempt, so a rounds-mode retry
     * cannot score the layout twice; an incomplete rounds-mode chain re-enables the triggers.
     */
    private void onEndAnimationListener() {

        // set data for the resume page
        if(nbTries==1){
            setScoreData();
            animateSnowman();
        }

        if (gameMode.equals(PLAY_MODE_ROUNDS)) {
            if(nbSnowballTriggered != nbSnowballTriggers) {
                continueCurrentRound();
            }
        }
    }

    /**
     * Example: with 4 triggers and 3 hit, this adds 3 right answers, 1 wrong answer and no
     * snowman; all 4 hit adds one snowman.
     */
    private void setScoreData() {
        if(nbSnowballTriggered == nbSnowballTriggers){
            nbSnowman++;
        }

        nbRightAnswers += nbSnowballTriggered;
        nbWrongAnswers += nbSnowballTriggers - nbSnowballTriggered;
    }

    /**
     * Runs from a delayed callback, so it checks isActivityActive before touching views. An
     * incomplete snowman fades out over 1000 ms while the melted image fades in over
     * TIME_TO_RESULT_TOAST, which is 0 ms in quick mode.
     */
    private void animateSnowman() {
        if (isActivityActive) {
            // if the snowman is not complete -> it will melt. Else, it will appear the full snowman gif
            if (nbSnowballTriggered != nbSnowballTriggers) {
                SoundsManager.getInstance().playSound(R.raw.snowman_water_sound);
                fadeOutSnowman();
                snowmanMeltedImageView.setAlpha(0f);
                snowmanMeltedImageView.setVisibility(View.VISIBLE);
                snowmanMeltedImageView.animate().alpha(1f).setDuration(TIME_TO_RESULT_TOAST).setListener(null);
            } else {
                SoundsManager.getInstance().playSound(R.raw.snowman_falling_snow_sound);
                Glide.with(this)
                        .load(R.drawable.snowman_gif)
                        .into(snowmanComplete);
                snowmanComplete.setVisibility(View.VISIBLE);
            }
        }
    }

    public int convertToPx(int value)
    {
        // Converts dp to px: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
        return (int) (value * this.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * With nbTries above 1 this layout no longer scores; recorded animators are cleared so the
     * retry collects a fresh set.
     */
    private void continueCurrentRound() {
        nbTries += 1;
        snowballAnimators.clear();
        configureAllClickListeners();
    }

    private void fadeOutSnowman(){
        ImageView[] listOfImageSnowman = {
                snowmanBodyImageView, snowmanButtonsImageView, snowmanRightArmImageView, snowmanLeftArmImageView,
                snowmanFaceImageView, snowmanScarfImageView, snowmanEyesImageView, snowmanNoseImageView, snowmanSmileImageView, snowmanHatImageView
        };

        for (ImageView img : listOfImageSnowman) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(img, "alpha", 1f, 0f);
            alphaAnimator.setDuration(1000);
            alphaAnimator.start();
        }
    }

    /**
     * Each call consumes the front group, so parts appear in drawing order, one group per started
     * animation; later attempts and an emptied list show nothing.
     */
    private void showSnowmanParts(int animationDuration) {
        if (!snowmanPartsToShow.isEmpty() && nbTries == 1) {
            for(View view : snowmanPartsToShow.get(0)) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(animationDuration).setListener(null);
            }
            snowmanPartsToShow.remove(0);
        }
    }

    /**
     * After the animation's duration, the frame animation stops and its view is hidden.
     */
    private void makePartInvisibleAfterCollision(SnowballAnimator snowballAnimator) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snowballAnimator.getFrameAnimation().stop();
                snowballAnimator.getTarget().setVisibility(View.INVISIBLE);
            }
        }, snowballAnimator.getDuration());
    }

    private void messageAfterRound() {
        if (isActivityActive) {
            // Success needs every trigger hit on the first attempt; a full chain after a retry
            // still gets the failure message.
            if (nbSnowballTriggered == snowballTriggers.size() && nbTries == 1) {
                showInfoToast(getResources().getString(R.string.message_success_snowball_effect));
            } else {
                showInfoToast(getResources().getString(R.string.message_fail_snowball_effect));
            }
        }
    }

    private void showInfoToast(String message) {
        Tools.showToastBackgroundWhite(getApplicationContext(), message);
    }

    /**
     * Only detaches views from rootView; the trigger list itself is cleared later by
     * initializeGameObjects.
     */
    private void removeAllTriggersFromLayout() {
        for (SnowballTrigger trigger : snowballTriggers) {
            for (ImageView view : trigger.getSnowballs()) {
                rootView.removeView(view);
            }

            rootView.removeView(trigger.getSnowballTriggerView());
        }
    }

    /**
     * Careful mode ends the game at the first incomplete chain, while quick mode always moves on.
     */
    private void finalizeRound() {
        if (isActivityActive) {
            if (gameMode.equals(PLAY_MODE_ROUNDS)) {
                if(currentChallengeRound<nbChallenges)
                    goToNextRoundDelayed();
                else
                    endGame();
            } else if (gameMode.equals(PLAY_MODE_QUICK)) {
                goToNextRoundDelayed();
            } else { // careful mode
                if (nbSnowballTriggered == snowballTriggers.size()) {
                    // Example: with roundsToIncreaseNbTriggers at 3, rounds 3, 6, 9 and so on each
                    // add a trigger while the count is at most 15, so the count can reach 16.
                    if (currentChallengeRound % roundsToIncreaseNbTriggers == 0 && nbSnowballTriggers <= 15) {
                        nbSnowballTriggers++;
                    }
                    goToNextRoundDelayed();
                }
                else {
                    endGame();
                }
            }
        }
    }

    private void goToNextRoundDelayed() {
        // Adds another 2000 ms after finalizeRound before the board is rebuilt.
        handler.postDelayed(this::nextRoundGame, 2000);
    }

    @Override
    protected void nextRoundGame() {
        super.nextRoundGame();
        removeAllTriggersFromLayout();
        addGameObjects();

        // addGameObjects has just reset nbTries to 1, so here only nbRightAnswers decides whether
        // the counter text updates.
        if(nbTries==1&&nbRightAnswers>0)
            nbSnowmenTextView.setText(nbSnowman+" x");
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // The number of completed snowmen fills both the third score and the challenge count.
        gameScore.setScore3(nbSnowman);
        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
        gameParams.setNbChallenges(nbSnowman);
    }

    @Override
    protected void onDestroy() {
        // Cleared before destruction so that handler callbacks which check this flag stop touching
        // views.
        isActivityActive = false;
        super.onDestroy();
    }
}
