/*
 * Runs one color-counting game. Balloons of several colors are animated across the screen one
 * after another, and the player picks, in one row of buttons per target color, how many balloons
 * of that color went by. onCreate reads the per-level resources, builds the rows, and then calls
 * initialize, which prepares a round: it picks the target colors, creates the elements, counts the
 * matches and fills the rows. The play button starts a self-reposting Handler loop that launches
 * one element per tick. When the group of animations ends, the loop stops and the rows are shown.
 * Clicks record misses and right answers; once every row is right, the score is added and the next
 * round is prepared after a pause.
 */
package com.teltano.games.legacy.games.scrollandcatch.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.GroupAnimationListener;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.scrollandcatch.models.ButtonsRow;
import com.teltano.games.legacy.games.scrollandcatch.models.Element;
import com.teltano.stimart.common.animations.AnimationInterface;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class ScrollAndCatchActivity extends GameActivity implements View.OnClickListener, AnimationInterface {
    private static final String TAG = "ScrollAndCatchAct";

    private ImageView[] images;
    private ButtonsRow[] buttonsRow;

    /**
     * Elements of the current round, launched in list order by lauchElement; cleared when the
     * animation group ends.
     */
    private ArrayList<Element> elementsList;

    private RelativeLayout layout_2;
    private TextView instructionView;
    private ColorizableButton play;
    private LinearLayout rules;

    private int[] imageFile;
    private int[] drawable_2;

    private String[] imagesNames;

    private int nbElements;
    /**
     * Per row, how many elements in elementsList match that row's target color. This is the value
     * each row's answer buttons are built around.
     */
    private int[] elementsToCount;
    private int nbElementsToCount;

    private Drawable[] elementsDrawable;
    private Display display;

    private HashSet<String> colors;
    private HashSet<Integer> colorsIndex;
    private String[] instructionColors;

    /**
     * Only the first nbElementsToCount entries of these ids are used, one container and one image
     * per row.
     */
    private int[] buttonsRowsIds = {R.id.bt1, R.id.bt2, R.id.bt3};
    private int[] imageViewIds = {R.id.difficulty1, R.id.difficulty2, R.id.difficulty3};
    private String instruction;

    private int minDuration, minInterval;
    private Handler mHandler;
    private int mInterval;
    private int nbColors;
    private int nbBtnPerRows;
    private int level;
    /**
     * Index of the next element to launch; reset to 0 by initialize.
     */
    private int onTickCounter;
    private int possibleDirectionOfAnimation;
    private boolean funnyDisplay;
    boolean difficult;
    boolean randomAnswers = true;

    int nbPoints;
    int badAnswersTotal = 0;

    /**
     * Starting position passed to the first generateButtonText call and replaced by each call's
     * return, so it carries over between rounds.
     */
    private int lastPosition = 5;

    /**
     * Launches one element and then reposts itself after mInterval. It keeps ticking after all
     * elements are out, until stopRepeatingTask removes it.
     */
    Runnable mStatusChecker = new Runnable() {

        @Override

        public void run() {

            try {
                lauchElement(); //this function can change value of mInterval.

            } finally {

                Log.d("Scrollandcatch", " " + onTickCounter);

                // In finally, so the loop keeps going even if lauchElement throws; mInterval is
                // the value lauchElement just set.
                mHandler.postDelayed(mStatusChecker, mInterval);

            }

        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_scrollandcatch_layout);

        // Leave before any game setup when the base class has flagged the activity to finish.
        if (this.doFinish) return;

        mHandler = new Handler();

        // The game level is 1-based, while the resource arrays read in setDifficult are indexed
        // from 0; level 1 reads index 0.
        level = Game.currentGame.level - 1;

        initParameters();
        // Order matters: setDifficult sets funnyDisplay and nbElementsToCount, which initGraphics
        // and the buttonsRow array size below depend on.
        setDifficult();

        display = getWindowManager().getDefaultDisplay();

        // The listener is told how many element animations make up a round; initialize resets its
        // current count to 0 before each round.
        GroupAnimationListener.setFinalCounter(nbElements);
        GroupAnimationListener.setAnimationRequester(this);

        initGraphics();

        buttonsRow = new ButtonsRow[nbElementsToCount];

        colors = new HashSet<>();
        colorsIndex = new HashSet<>();
        // Sized from imageFile, so this must follow initGraphics, where imageFile is chosen.
        imagesNames = new String[imageFile.length];

        getImages();
        initializeButtons();
        initImageNames();
        initInstructionColors();

        startGame();

        // premier appel à la fonction d'initialisation pour la mise en place des boutons, étiquettes et couleurs.
        initialize();
    }

    @Override
    protected void startGame() {

        super.startGame();

    }

    public void initInstructionColors() {
        instructionColors = new String[nbColors];
        int i = 0;
        String[] colors = getResources().getStringArray(R.array.scrollandcatch_instruction_colors); // liste des couleurs de l'instruction initiales
        // Copies only the first nbColors entries, so the resource array must have at least
        // nbColors items. Entry i is the instruction word for color index i.
        while (i < nbColors) {
            instructionColors[i] = colors[i];
            i++;
        }
    }

    public void initImageNames() {
        for (int i = 0; i < imageFile.length; i++)
            imagesNames[i] = getString(imageFile[i]);
    }

    public void initGraphics() {
        Log.d("FUNNY", "initGraphics: funny " + funnyDisplay);
        if (funnyDisplay) {
            drawable_2 = new int[]{R.drawable.scrollandcatch_balloon_blue, R.drawable.scrollandcatch_balloon_green, R.drawable.scrollandcatch_balloon_red};
            imageFile = new int[]{R.string.scrollandcatch_color_blue, R.string.scrollandcatch_color_green, R.string.scrollandcatch_color_red, R.string.scrollandcatch_color_purple, R.string.scrollandcatch_color_orange, R.string.scrollandcatch_color_pink};
        } else {
            drawable_2 = new int[]{R.drawable.scrollandcatch_balloon_yellow, R.drawable.scrollandcatch_balloon_blue, R.drawable.scrollandcatch_balloon_red, R.drawable.scrollandcatch_balloon_green};
            imageFile = new int[]{R.string.scrollandcatch_color_yellow, R.string.scrollandcatch_color_blue, R.string.scrollandcatch_color_red, R.string.scrollandcatch_color_green, R.string.scrollandcatch_color_purple, R.string.scrollandcatch_color_orange, R.string.scrollandcatch_color_pink, R.string.scrollandcatch_color_yellow};
        }

        layout_2 = this.findViewById(R.id.layout);
        rules = this.findViewById(R.id.rule_layout);
        play = this.findViewById(R.id.play);
        play.setOnClickListener(this::onClick);
        play.configureNextButton();
        instructionView = this.findViewById(R.id.message);

        // Only the first nbColors drawables are loaded, so nbColors must not exceed drawable_2's
        // length (3 in funny mode, 4 otherwise). Element colors are drawn from these indexes.
        elementsDrawable = new Drawable[nbColors];
        for (int i = 0; i < nbColors; i++)
            elementsDrawable[i] = getResources().getDrawable(drawable_2[i]);
    }

    public void initParameters() {

        nbColors = getResources().getInteger(R.integer.scrollandcatch_nbColors);
        nbChallenges = getResources().getInteger(R.integer.scrollandcatch_maxStep);
        nbBtnPerRows = getResources().getInteger(R.integer.scrollandcatch_buttonsPerRow);
        currentChallengeRound = 0;

    }

    public void setDifficult() {
        // Defaults to one row. Two rows are used only in difficult mode from the second level on
        // (level > 0 after the 1-based level is shifted).
        nbElementsToCount = 1;
        elementsToCount = new int[1];

        if (getString(R.string.scrollandcatch_difficult).equals("false")) {
            //en mode facile on compte un seul type d'élément
            difficult = false;
        } else {
            if (level > 0) {
                nbElementsToCount = 2;
                elementsToCount = new int[2];
            }
            difficult = true;
        }
        // Each of these resource arrays is indexed by level, so each needs an entry for every
        // level played.
        nbElements = Tools.intResourceArray(this, R.string.scrollandcatch_nbElements)[level];
        minDuration = Tools.intResourceArray(this, R.string.duration_scrollandcatch_anim)[level];
        minInterval = Tools.intResourceArray(this, R.string.scrollandcatch_interval)[level];
        possibleDirectionOfAnimation = Tools.intResourceArray(this, R.string.scrollandcatch_directionAnim)[level];
        funnyDisplay = Tools.isResourceTrue(this, R.string.syllabus_funny_display);
        boolean[] ra = Tools.booleanResourceArray(this, R.string.scrollandcatch_random_answers);
        // Without the resource, randomAnswers keeps its default true.
        if (ra != null)
            randomAnswers = ra[this.level];
        Log.d("DIF_SCROLL", "setDifficult: nbElements " + nbElements + " minDuration " + minDuration + " minInterval " +
                minInterval);
    }

    public void getImages() {
        int i = 0;
        int padding;
        Drawable drawable;

        images = new ImageView[imageViewIds.length];
        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.background_oval_white, getTheme());
        padding = getResources().getDimensionPixelSize(R.dimen.dp20);

        while (i < imageViewIds.length) {
            images[i] = this.findViewById(imageViewIds[i]);
            // In funny mode each row's color image gets a white oval background; padding is
            // applied in both modes.
            if (funnyDisplay)
                images[i].setBackgroundDrawable(drawable);

            images[i].setPadding(padding, padding, padding, padding);
            i++;
        }

    }

    public void initializeButtons() {
        int i = 0, j, countLabel = 1;
        String buttonTxt;
        Button button;

        while (i < nbElementsToCount) {

            // Deux rangées donc on list
            buttonsRow[i] = new ButtonsRow(nbBtnPerRows, this.findViewById(buttonsRowsIds[i]));

            j = 0;
            while (j < nbBtnPerRows) {
                button = new Button(this);
                buttonTxt = "b" + countLabel;
                // Ids come from resource names b1, b2, … numbered across rows. With 4 buttons per
                // row, row 0 gets b1–b4 and row 1 gets b5–b8, so no id repeats between rows, which
                // onClick relies on.
                button.setId(getResources().getIdentifier(buttonTxt, "id", getPackageName()));
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setOnClickListener(this);
                buttonsRow[i].setButton(button, display, this);

                countLabel++;
                j++;
            }
            i++;
        }
    }

    @Override
    public void initialize() {
        int i = 0;
        onTickCounter = 0;
        // The success toast is shown only between rounds, not before the first or after the last.
        if (currentChallengeRound > 0 && currentChallengeRound < nbChallenges) {
            Tools.showToastBackgroundWhite(this, getResources().getString(R.string.scroll_finished_good));
        }

        if (currentChallengeRound < nbChallenges)
            nextRoundGame();

        // Counts are reset before elementsCount adds matches for the new elements.
        initElementCount();

        initButtonsRow(); // init des boutons
        hideButtons(); // puis on les cache

        GroupAnimationListener.setCurrentCounter(0);

        colors.clear();
        colorsIndex.clear();
        // setColor only adds, so colors and colorsIndex must be cleared first.
        colors = setColor();
        // colorsIndex holds the indexes of the chosen target colors, handed to element creation
        // together with the names and drawables.
        elementsList = Element.createElements(nbElements, colorsIndex, imagesNames, elementsDrawable, layout_2, this);

        setInstruction();

        // Row i is paired with the i-th color in the set's iteration order. setInstruction walks
        // the same set, so the rule images are in the same order as the rows.
        for (String color : colors) {

            elementsCount(color, i);

            if (randomAnswers) {
                Log.d(TAG, "if randomAnswers");
                buttonsRow[i].generateButtonTextRandomly(nbElements, elementsToCount[i]);
            } else {
                Log.d(TAG, "not randomAnswers");
                // Deterministic answers carry lastPosition from row to row and from round to
                // round.
                lastPosition = buttonsRow[i].generateButtonText(lastPosition, elementsToCount[i]);
            }
            // The color name is also looked up as a drawable name, so a drawable with that exact
            // name must exist.
            images[i].setImageResource(getResources().getIdentifier(color, "drawable", getPackageName()));
            i++;
        }
        instructionView.setText(instruction);

    }

    public void initButtonsRow() {
        for (ButtonsRow br : buttonsRow) {
            br.setRightAnswerFound(false);
            br.initNbMissClick();
        }
    }

    public HashSet<String> setColor() {
        Random rand;
        int index;

        if (difficult) {
            // set deux couleurs différentes
            rand = new Random();
            // Duplicates are rejected by the set, so the loop draws until it has nbElementsToCount
            // distinct colors from the first nbColors names.
            while (colors.size() < nbElementsToCount) {
                index = rand.nextInt(nbColors);
                colors.add(imagesNames[index]);
                colorsIndex.add(index);
            }
        } else {
            // juste une couleur
            colors.add(imagesNames[2]);
            colorsIndex.add(2);
        }
        return colors;
    }

    public void setInstruction() {
        String color, colorsList = "";
        Iterator<String> it;
        int i = 0, j, interDimension;
        ImageView image;

        rules = this.findViewById(R.id.rule_layout);
        it = colors.iterator();
        int pad;

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.background_oval_white, getTheme());
        pad = getResources().getDimensionPixelSize(R.dimen.dp15);
        interDimension = getResources().getDimensionPixelSize(R.dimen.dp5);

        // For each target color, the first matching index j in imagesNames picks its balloon
        // drawable and its instruction word.
        while (it.hasNext()) {
            color = it.next();

            j = 0;

            while (j < imagesNames.length) {

                if (color.equals(imagesNames[j])) {

                    image = (ImageView) rules.getChildAt(i + 1);// la règle "red balloons will appear" est la 1ère rule view du layout Rules

                    // Rule images are created on the first round and reused later, so the layout
                    // does not grow from round to round.
                    if (image == null) {

                        image = new ImageView(this);
                        image.setImageResource(drawable_2[j]);
                        image.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp90),
                                getResources().getDimensionPixelSize(R.dimen.dp90)));
                        if (funnyDisplay)
                            image.setBackgroundDrawable(drawable);

                        rules.addView(image);

                    } else {
                        image.setImageResource(drawable_2[j]);
                        if (funnyDisplay)
                            image.setBackgroundDrawable(drawable);
                    }

                    if (funnyDisplay) {
                        image.setPadding(pad, pad, pad, pad);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp60), (int) getResources().getDimension(R.dimen.dp60));
                        lp.setMargins(interDimension, interDimension, interDimension, interDimension);
                        image.setLayoutParams(lp);
                    }


                    i++;

                    // Each word is followed by ", ". The trailing pair is cut below, so "a, b, "
                    // becomes "a, b".
                    colorsList += instructionColors[j] + ", ";
                    break;
                }
                j++;
            }

        }

        colorsList = colorsList.substring(0, colorsList.length() - 2);
        instruction = getString(R.string.scrollandcatch_instruction, colorsList);
        instruction += " ";
    }

    public void initElementCount() {
        int i = 0;

        while (i < nbElementsToCount) {
            elementsToCount[i] = 0;
            i++;
        }
    }

    public void elementsCount(String elementColor, int rowIndex) {
        int i = 0;

        while (i < nbElements) {

            // Tallies matches over the whole element list for the given row. Example: 3 of 10
            // elements in that color gives 3.
            if (elementsList.get(i).isEqual(elementColor)) {
                elementsToCount[rowIndex]++;
            }
            i++;
        }

    }

    public void hideButtons() {
        for (ButtonsRow buttonsRow1 : buttonsRow) buttonsRow1.hide();
    }

    public void showButtons() {
        for (ButtonsRow buttonsRow1 : buttonsRow) buttonsRow1.show(this);
    }

    public void hidePlay() {
        play.setVisibility(View.INVISIBLE);
    }

    //on peut pas tout cacher et ensuite ne pas afficher ce qu'il faut
    //on peut tout afficher puis cacher ce qu'il faut
    public void showPlay(final int duration, final boolean finish, final Button button, final boolean goodAnswer) {
        // Created on the UI thread (from onClick), so the posted runnable below touches views on
        // that thread. The sleep happens on a separate thread.
        final Handler handlerPlayButton = new Handler();

        //on fait une tempo
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                handlerPlayButton.post(new Runnable() {
                    @Override
                    public void run() {
                        //et dans cette tempo on rend le bouton visible
                        if (finish) {
                            hideButtons();
                            initialize();
                            play.setVisibility(View.VISIBLE);
                        } else if (!goodAnswer) {
                            button.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        };

        new Thread(r).start();
    }

    @Override
    public void onClick(View v) {
        boolean exist = false, goodAnswer = false;
        Button button = null;
        int id = v.getId();

        // Looks for the clicked id in every row; if no row holds it, the click can only be the
        // play button.
        for (ButtonsRow buttonsRow1 : buttonsRow) {
            if ((button = buttonsRow1.getButton(id)) != null) {
                exist = true;
                break;
            }
        }

        if (exist) {
            // Once every row is answered correctly, further answer clicks are ignored until the
            // next round.
            if (isFinish()) return;
            for (ButtonsRow buttonsRow1 : buttonsRow) {
                // Button ids are unique across rows, so a match can only be the clicked button's
                // own row's right answer.
                if (id == buttonsRow1.getRightAnswerID()) {
                    goodAnswer = true;
                    break;
                }
            }

            isRightAnswer(button, goodAnswer); // indique si le bouton est une bonne ou mauvaise réponse
            changeButtonBackgoungColor(goodAnswer, button); // set la couleur de fond des boutons
            // isFinish is read after isRightAnswer, so the click that gives the last right answer
            // passes true.
            showPlay(getResources().getInteger(R.integer.scrollandcatch_tempo_for_next_step), isFinish(), button, goodAnswer);

            if (isFinish()) {
                onEnd();
            }

        } else if (id == R.id.play) {
            hidePlay();
            startRepeatingTask();
        }
    }

    void startRepeatingTask() {

        // Calling run directly launches the first element at once; later ticks come through
        // mHandler.
        mStatusChecker.run();

    }

    void stopRepeatingTask() {

        mHandler.removeCallbacks(mStatusChecker);

    }

    public void lauchElement() {

        Log.d("Scrollandcatch", " uptadeStatus" + onTickCounter + " " + nbElements);
        if (onTickCounter < nbElements) {
            ImageView image;
            AnimationSet show;
            GroupAnimationListener listener;

            image = elementsList.get(onTickCounter).getImage();

            show = getAnimation(image);

            listener = new GroupAnimationListener();
            listener.setView(image);

            show.setAnimationListener(listener);
            image.startAnimation(show);
            image.setVisibility(View.VISIBLE);
            onTickCounter++;

            // on calcul le prochaine délais d'animation
            int waitingTime = new Random().nextInt(500);
            // The next element comes after minInterval plus 0 to 499 ms.
            mInterval = minInterval + waitingTime;

        }

    }

    public AnimationSet getAnimation(ImageView im) {
        AnimationSet show;
        // A new maker per element, so each element gets its own random direction and an extra
        // delay of up to 4999 ms on minDuration.
        AnimationMaker aMaker = new AnimationMaker(minDuration, possibleDirectionOfAnimation);
        show = aMaker.getShow();
        setParams(aMaker, im);
        return show;
    }

    public void setParams(AnimationMaker aMaker, ImageView im) {

        // Vertical movement and horizontal movement need different layout parameters for the
        // image, chosen by the maker's direction flag.
        if (aMaker.isUpOrDown())
            im.setLayoutParams(Element.setParamsAnimUpDown(display, this, funnyDisplay));
        else
            im.setLayoutParams(Element.setParamsAnimRightLeft(display, this, funnyDisplay));
    }

    public void onEnd() {
        stopRepeatingTask();
        // The score is added on every finished round. Dialogs and the result are sent only once
        // the last challenge round has been reached.
        if (currentChallengeRound == nbChallenges) {
            setScore();
            this.showDialogsAndSendResult(0);
        } else {
            setScore();
        }
    }

    public boolean isFinish() {
        boolean gameIsFinish = true;

        // True only when every row has its right answer found.
        for (ButtonsRow buttonsRow1 : buttonsRow)
            if (!buttonsRow1.isRightAnswerFound()) gameIsFinish = false;

        return gameIsFinish;
    }

    public void changeButtonBackgoungColor(boolean goodAnswer, Button button) {
        button.setTextColor(Color.WHITE);

        if (goodAnswer) {
            button.setBackgroundResource(R.drawable.scrollandcatch_button_right);
            SoundsManager.getInstance().playSoundForCorrectAnswer();
        } else {
            button.setBackgroundResource(R.drawable.scrollandcatch_button_wrong);
            SoundsManager.getInstance().playSoundForWrongAnswer();
        }
    }

    public void setScore() {
        int nbMiss;
        for (ButtonsRow buttonsRow1 : buttonsRow) {
            nbMiss = buttonsRow1.getNbMissClick();
            // Per row: no miss gives 2 points, one miss gives 1, two or more give none. Example:
            // rows with 0 and 3 misses add 2.
            switch (nbMiss) {
                case 0:
                    nbPoints += 2;
                    break;
                case 1:
                    nbPoints++;
                    break;
            }
        }
    }

    public void isRightAnswer(Button buttonIn, boolean rightAnswer) {
        for (ButtonsRow buttonsRow1 : buttonsRow) {
            // Only the row holding the clicked button is updated, whether it records a miss or a
            // right answer.
            if (buttonsRow1.isInRow(buttonIn)) {
                if (!rightAnswer) {
                    badAnswersTotal++;
                    buttonsRow1.increaseNbMissClick();
                } else {
                    buttonsRow1.setRightAnswerFound(true);
                }
                break;
            }
        }
    }

    @Override
    public void calculScore() {
        super.calculScore();

        // Integer division averages the points over the rows. Example: 7 points with 2 rows gives
        // 3.
        if (difficult) nbPoints /= nbElementsToCount;

        gameScore.setScores(nbPoints, badAnswersTotal, nbElementsToCount, currentChallengeRound, -1, -1);
        Log.d(TAG, "calculScore: " + gameScore.toString());
        gameParams.setAnswers(gameScore.getScore1(), gameScore.getScore2());
    }

    @Override
    public void onAsyncAnimSuccess() {
    }

    @Override
    public void onAsyncAnimError(Object o) {
    }

    @Override
    public void onProgressUpdate(AnimationSet animationSet, Integer... integers) {

    }

    @Override
    public void showImage(AnimationSet animationSet) {

    }

    @Override
    public void onGroupOfAnimationsEnd() {
        // Stops the loop, then shows the answer rows once all elements of the round have finished
        // animating.
        stopRepeatingTask();
        showButtons();
        elementsList.clear();
    }

    @Override
    public void quitGame() {
        super.quitGame();
        // The loop is removed here as well, so it does not keep reposting after the player leaves.
        stopRepeatingTask();
    }

    @Override
    protected ViewGroup getGameLayout() {
        return this.findViewById(R.id.layout);
    }
}
