/*
 * Runs a symbol-comparison game in which the player taps the cells of the tappable grid
 * (gridViewRight) that differ from the reference grid (gridViewLeft). initialize builds the symbol
 * generator, both adapters and the MatriceResult that judges each tap, then wires a start listener
 * shared by the go and end buttons that enables the grid and calls startGame. Rows then advance
 * either on a pausable countdown every gen.getFrequency() seconds or through the next button, each
 * advance moving currentPosition back one row and scrolling both grids. Wrong taps step through
 * the wick images until game over, every ending goes through endTest, which the gameHasFinished
 * flag lets run once, and temps carries the millisecond time between these steps.
 */
package com.teltano.games.legacy.games.cascade.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.cascade.utils.Constants;
import com.teltano.games.legacy.games.cascade.utils.ListAdapterLeft;
import com.teltano.games.legacy.games.cascade.utils.ListAdapterRight;
import com.teltano.games.legacy.games.cascade.utils.MatriceResult;
import com.teltano.games.legacy.games.cascade.utils.MyImageView;
import com.teltano.games.legacy.games.cascade.utils.SymbolTableGenerator;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Of the two listener interfaces, only the animation end does work (it calls endTest); the
 * chronometer tick is empty because the timing is done by the countdown built in chronoStart.
 */
public class CascadeActivity extends GameActivity implements Chronometer.OnChronometerTickListener, Animation.AnimationListener {

    private static final String TAG = "CascadeActivity";
    /**
     * Sized in initialize to the cells of the visible rows that are not clickable, that is
     * (visible rows − clickable rows) × columns.
     */
    public static int[] white;
    public GridView gridViewLeft;
    public GridView gridViewRight;
    public MatriceResult matrice;
    public ListAdapterLeft listleft;
    public ListAdapterRight listright;
    SymbolTableGenerator gen;
    TextView tv1;
    TextView tv2;
    Animation wait;
    private TextView errorLabel;
    /**
     * temps is a millisecond amount changed only through changeTemps, and startTime is the
     * elapsedRealtime base used by getElapsedTime.
     */
    private long startTime, temps = 0;
    private boolean displayChrono;
    private boolean autoScrolling;
    private boolean atLeastOneDifference;
    /**
     * Differences found in the row in play; it is reset to 0 whenever changeSymbols moves to a new
     * row and is compared against the row's real count by differencesLeft.
     */
    private int currentNbDifferences;
    /**
     * Adapter index of the first cell of the row in play; it starts at the last row and decreases
     * by one row (gen.getNbCol()) on each advance.
     */
    private int currentPosition = 0;
    /**
     * Adapter positions of the cells of the row in play, always currentPosition to currentPosition
     * + columns − 1.
     */
    private int[] currentRow;
    private int paddingForPhone;
    private int rowHeight;
    private int verticalSpacing = 1;
    /**
     * Wick images indexed by the error count in matrice; once that count reaches the array length,
     * updateErrorView triggers game over.
     */
    private int[] imageWicks;
    private int[] imageWicksWith10Errors = new int[]{
            R.drawable.cascade_wick1,
            R.drawable.cascade_wick2,
            R.drawable.cascade_wick3,
            R.drawable.cascade_wick4,
            R.drawable.cascade_wick5,
            R.drawable.cascade_wick6,
            R.drawable.cascade_wick7,
            R.drawable.cascade_wick8,
            R.drawable.cascade_wick9,
            R.drawable.cascade_wick10};
    private int[] imageWicksWith8Errors = new int[]{
            R.drawable.cascade_wick3,
            R.drawable.cascade_wick4,
            R.drawable.cascade_wick5,
            R.drawable.cascade_wick6,
            R.drawable.cascade_wick7,
            R.drawable.cascade_wick8,
            R.drawable.cascade_wick9,
            R.drawable.cascade_wick10};
    private TextView timerView;
    private TextView instructionleft;
    private TextView titleToCorrect;
    private TextView titleExample;
    private TextView instructionright;
    private ColorizableButton go;
    public Button end;
    RelativeLayout topParent;
    /**
     * Field initialisers run before onCreate, so every slot starts null; initialize fills slots by
     * index (0 top parent, 1 textToCorrect, 2 end button, 3 textReference, 4 grid parent, 6
     * chronometer, 7 instruction parent).
     */
    View views[] = {topParent, tv1, end, tv2, this.gridParent, errorLabel, timerView, this.instructionParent};
    private ImageView imageWick;
    LinearLayout instructionParent;
    /**
     * Static so that the static crossfade can read it; it is set in onCreate before any crossfade
     * runs.
     */
    private static int mShortAnimationDuration;
    private int density;
    private ImageView imageBomb;
    LinearLayout gridParent;
    long timeWhenStopped = 0L;

    /**
     * Symbols moved past so far, grown by one row of columns per advance; the game ends once it
     * reaches gen.getNbSymbols().
     */
    private int nbSymbolDisplayed = 0;
    /**
     * Counts only wrong taps, while matrice's error count also includes the penalties for rows
     * left with differences unfound.
     */
    private int nbErrors = 0;
    private ImageView next;
    /**
     * Set by the first endTest so that later calls from the timer, the next button or the
     * explosion animation return at once.
     */
    private boolean gameHasFinished = false;
    private boolean endTestCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_cascade_layout);
        // doFinish comes from the parent activity; when it is set, no game setup happens and the
        // activity is left with only its layout.
        if (doFinish) {
            return;
        }

        // Récupérer les dimensions de l'écran : density et longueurs h et w en pixels
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi;

        next = findViewById(R.id.nextSymbols);
        // prepareGoButton sizes the go button from Constants.width, so these must be set before
        // initialize runs.
        Constants.width = metrics.widthPixels;
        Constants.height = metrics.heightPixels;
        mShortAnimationDuration = getResources().getInteger(R.integer.duration_cascade_short_anim);
        // paddingForPhone serves twice: as bottom padding of both grids on phones and as the top
        // offset when changeSymbols scrolls to the new row.
        if (Tools.isDeviceATablet(this)) {
            paddingForPhone = Constants.toHeightRate(verticalSpacing);
        } else {
            paddingForPhone = Tools.dpToPixels(this, 8);
        }

        initialize();

        Log.e(TAG, "DifferencesToFindOnPos "+matrice.getDifferencesToFindOnPos(currentPosition));
        Log.e(TAG, "DifferencesToFindTotal "+matrice.getDifferencesToFindTotal());
    }

    /**
     *The main method to initialize everything : listeners, managers, adapters, Gen, Thread, etc...
     */

    @SuppressLint("DrawAllocation")
    @Override
    public void initialize() {
        // The three flags come from per-level boolean arrays indexed by level − 1, so level 1
        // reads index 0.
        displayChrono = Tools.booleanResourceArray(this, R.string.cascade_chrono)[Game.currentGame.level - 1];
        autoScrolling = Tools.booleanResourceArray(this, R.string.cascade_hide_next)[Game.currentGame.level - 1];
        atLeastOneDifference = Tools.booleanResourceArray(this, R.string.cascade_at_least_one_difference)[Game.currentGame.level - 1];
        Log.d(TAG, "initialize : displayChrono "+displayChrono+" & autoScrolling "+autoScrolling+" & atLeastOneDifference "+atLeastOneDifference);

        // Adding −temps brings temps back to 0 whatever it held.
        changeTemps(-temps);
        go = findViewById(R.id.go);
        gen = new SymbolTableGenerator(this, Game.currentGame.level);
        gen.setSymbols();
        gen.setGameSymbols();
        currentRow = new int[gen.getNbCol()];

        // For example 5 visible rows with 1 clickable row and 4 columns gives 16 entries.
        white = new int[(gen.getNbVisibleRow() - gen.getNbClickableRow()) * gen.getNbCol()];
        for (int item: white){

        }

        views[0] = findViewById(R.id.top_parent);
        views[1] = findViewById(R.id.textToCorrect);
        views[2] = findViewById(R.id.end_button);
        views[3] = findViewById(R.id.textReference);
        views[4] = findViewById(R.id.grid_parent);
        views[6] = findViewById(R.id.chronometer);

        views[7] = findViewById(R.id.instruction_parent);
        imageBomb = findViewById(R.id.imageViewBomb);
        imageWick = findViewById(R.id.imageViewWick);

        titleExample = findViewById(R.id.titleExample);
        titleToCorrect = findViewById(R.id.titleToCorrect);
        titleExample.setVisibility(View.INVISIBLE);
        titleToCorrect.setVisibility(View.INVISIBLE);
        //si 10 fautes possibles => on a 10 images au lieu de 8
        if (gen.getErrorLimit() == 10) {
            imageWicks = imageWicksWith10Errors;
        } else {
            imageWicks = imageWicksWith8Errors;
        }

        imageLoader.loadImageSource(imageWicks[0], imageWick);

        ((TextView) views[6]).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp30));
        ((TextView) views[1]).setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        ((TextView) views[3]).setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        ((TextView) views[2]).setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);

        gridViewRight = findViewById(R.id.listRight);
        instructionleft = findViewById(R.id.instructionLeft);
        // The only difference between the two adapters is their last argument: the column count
        // when at least one difference is required, otherwise 0.
        if (atLeastOneDifference) {
            gridViewRight.setAdapter(new ListAdapterLeft(this, gen.getGameSymbols(), gen.getErrorRate(), gen.getNbClickableRow() * gen.getNbCol(), gen.getNbCol()));
        } else {
            gridViewRight.setAdapter(new ListAdapterLeft(this, gen.getGameSymbols(), gen.getErrorRate(), gen.getNbClickableRow() * gen.getNbCol(), 0));
        }
        // Play starts on the last row; for example 60 symbols in 4 columns give 56, and currentRow
        // becomes 56 to 59.
        currentPosition = (gen.getGameSymbols().length) - gen.getNbCol();
        for (int i = 0; i < gen.getNbCol(); ++i) {
            currentRow[i] = currentPosition + i;
        }
        gridViewRight.setVerticalScrollBarEnabled(false);
        gridViewRight.setSoundEffectsEnabled(false);

        gridViewLeft = findViewById(R.id.listLeft);
        gridViewLeft.setVerticalScrollBarEnabled(false);
        // Both grids stay disabled until the start listener enables the tappable one; the
        // reference grid is never enabled here.
        gridViewLeft.setEnabled(false);
        gridViewRight.setEnabled(false);
        instructionright = findViewById(R.id.instructionRight);

        gridViewLeft.setVerticalSpacing(Constants.toHeightRate(verticalSpacing) + 30);
        gridViewRight.setNumColumns(gen.getNbCol());
        gridViewLeft.setNumColumns(gen.getNbCol());
        gridViewRight.setVerticalSpacing(Constants.toHeightRate(verticalSpacing) + 30);

        // The adapter names are crossed: ListAdapterRight feeds the left (reference) grid, and
        // listleft below is the adapter of the tappable right grid.
        gridViewLeft.setAdapter(new ListAdapterRight(this, gen.getGameSymbols()));

        listleft = (ListAdapterLeft) gridViewRight.getAdapter();
        listright = (ListAdapterRight) gridViewLeft.getAdapter();


        // The result matrix compares the two symbol lists cell by cell and is sized to the
        // tappable grid's item count.
        matrice = new MatriceResult(this, listleft.getList(), listright.getList(), listleft.getCount());
        if (Tools.isDeviceATablet(this)) {
            rowHeight = Constants.toHeightRate(verticalSpacing + 13);
        } else {
            rowHeight = Tools.dpToPixels(this, 70);
        }

        // Both grids and both instruction columns get the same height, visible rows × rowHeight
        // plus one spacing, so they line up row for row; on a phone with 5 visible rows that is 5
        // × 70 dp in pixels plus the spacing.
        gridViewLeft.getLayoutParams().height = gen.getNbVisibleRow() * rowHeight + Constants.toHeightRate(verticalSpacing);
        Log.e(TAG, "test h = "+gridViewLeft.getLayoutParams().height);

        instructionright.getLayoutParams().height = gen.getNbVisibleRow() * rowHeight + Constants.toHeightRate(verticalSpacing);
        gridViewRight.getLayoutParams().height = gen.getNbVisibleRow() * rowHeight + Constants.toHeightRate(verticalSpacing);
        instructionleft.getLayoutParams().height = gen.getNbVisibleRow() * rowHeight + Constants.toHeightRate(verticalSpacing);

        if(!Tools.isDeviceATablet(this)){
            gridViewRight.setPadding(0,0,0,paddingForPhone);
            gridViewLeft.setPadding(0,0,0,paddingForPhone);
        }
        prepareGoButton();

        gridViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Log.i("CascadeActivity","onItemClick()");
                MyImageView targetView = (MyImageView) v;
                // Taps are ignored once the error count equals the limit.
                if (matrice.getErrorMade() != gen.getErrorLimit()) {
                    if (matrice.getResult(position)) {
                        Log.i(TAG, "good answer");

                        // A found difference has its drawable cleared, so a second tap on the same
                        // cell neither scores, counts nor plays a sound again.
                        if (targetView.getDrawable()!= null){
                            currentNbDifferences++;
                            targetView.setImageDrawable(null);
                            SoundsManager.getInstance().playSoundForCorrectAnswer();

                            matrice.addDifferencesFound();
                            targetView.invalidate();
                        }
                    } else {
                        Log.i(TAG, "bad answer");
                        // On met en rouge le symbole impossible à clicker
                        if(!targetView.red){
                            targetView.red = true;
                            targetView.invalidate();

                            // Both counters grow here: matrice's drives the wick image and the
                            // wrong-answer total, nbErrors feeds the score breakdown.
                            matrice.addErrorMade();

                            nbErrors++;
                            updateErrorView();
                            SoundsManager.getInstance().playSoundForWrongAnswer();
                        }
                    }
                }
            }
        });
        // Every touch snaps the grid back to the row in play, and returning true for ACTION_MOVE
        // while isClickable consumes drags, so the player cannot scroll the grid by hand.
        gridViewRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gridViewRight.setSelection(currentPosition);

                return isClickable && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Shared by the go button and the end button, so either one starts the game.
        View.OnClickListener startListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridViewRight.setEnabled(true);
                titleExample.setVisibility(View.VISIBLE);
                titleToCorrect.setVisibility(View.VISIBLE);
                // Without the countdown, the next button is the only way to advance rows.
                if (!autoScrolling){
                    next.setVisibility(View.VISIBLE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nbSymbolDisplayed += gen.getNbCol();
                            // The penalty is checked before changeSymbols, while currentRow and
                            // currentNbDifferences still describe the row being left.
                            if(Tools.isResourceTrue(getBaseContext(), R.string.cascade_error_when_difference_missed) && differencesLeft() == true){
                                matrice.addErrorMade();
                                updateErrorView();
                                SoundsManager.getInstance().playSoundForWrongAnswer();
                            }
                            Log.e(TAG, "Next symbols");
                            Log.e(TAG, "nbSymbolDisplayed : "+nbSymbolDisplayed+"/"+gen.getNbSymbols());
                            // temps is reset to 0 before endTest, so endTest sets it to the full
                            // game time.
                            if (nbSymbolDisplayed>=gen.getNbSymbols()){
                                changeTemps(-temps);
                                endTest();
                            }
                            else {
                                changeSymbols();
                            }
                            Log.e(TAG, "nbSymbols "+nbSymbolDisplayed);
                        }
                    });
                }
                setLastRowClickable();
                startGame();
                // Each crossfade shows its first view and fades the second out: the grids replace
                // the instructions, and the chronometer replaces the end and go buttons.
                crossfade(views[4], views[7]);
                crossfade(views[6], views[2]);
                crossfade(views[6], go);
                // Runs after the crossfades start, so with the chronometer off both views end up
                // hidden.
                if(!displayChrono){
                    views[6].setVisibility(View.INVISIBLE);
                    views[2].setVisibility(View.INVISIBLE);
                }
            }

        };
        views[2].setOnClickListener(startListener);
        go.setOnClickListener(startListener);

        gridViewRight.setSelection(currentPosition);
        gridViewLeft.setSelection(currentPosition);

        Log.d(TAG, "calculScore : " + " matrice : " + matrice.getMatrice().length + " \n" + Arrays.toString(matrice.getMatrice()));
    }

    public boolean checkSameImage(Context context, int pos, ImageView iv) {
        // True when the view shows the white square drawable, compared through its ConstantState
        // rather than by reference.
        return context.getResources().getDrawable(R.drawable.cascade_white_square).getConstantState().equals(iv.getDrawable().getConstantState());
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // If onCreate returned early, gen and the grids are null and this call throws; the catch
        // keeps that from ending the activity.
        try {
            setLastRowClickable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getElapsedTime() {
        // Whole seconds since the countdown started; for example 12,500 ms gives 12.
        return (int) (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    private void endTest() {
        Log.d(TAG, "endTest()");
        // Guarded so that only the first of the several ending paths sends the result.
        if (gameHasFinished) {
            return;
        }

        next.setVisibility(View.GONE);
        gameHasFinished = true;

        // This turns temps into gameTime × 1000 − temps: callers that reset temps to 0 first
        // record the full game time, while game over, which keeps the remaining time, records time
        // used (60 s game with 15,000 ms left gives 45,000).
        changeTemps(gen.getGameTime()*1000 - (temps*2));
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        showDialogsAndSendResult(0);
    }

    /**
     * Builds the result array through reflection on a's component type and copies a then b; {1, 2}
     * and {3} give {1, 2, 3}.
     */
    public static int[] concatenate(int[] a, int[] b) {
        int aLen = a.length;
        int bLen = b.length;
        @SuppressWarnings("unchecked")
        int[] c = (int[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    private void updateCurrentRow() {
        for (int i = 0; i < gen.getNbCol(); ++i) {
            currentRow[i] = currentPosition + i;
        }
    }

    @Override
    public void startGame() {
        // Sets temps to exactly the game time in milliseconds, whatever it held, so the countdown
        // starts from the full duration.
        changeTemps(gen.getGameTime()*1000 - temps);
        chronoStart();
    }


    /**
     * Chronometer's methods :
     */

    void chronoStart() {
        // Only the auto-advancing mode gets a countdown; in the other mode temps is set but no
        // timer runs.
        if (autoScrolling) {
            startTime = SystemClock.elapsedRealtime();

            countDownTimer = new CountDownTimerPausable(temps, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    Log.d(TAG, "onTick");
                    if (gameHasFinished) {
                        return;
                    }
                    // Keeps temps equal to the time left, which endTest later turns into time
                    // used.
                    changeTemps(millisUntilFinished - temps);

                    int totSeconds = (int) (millisUntilFinished / 1000);
                    int secondsLeft = totSeconds % 60;
                    int minutesLeft = totSeconds / 60;
                    // For example 75,000 ms left gives 75 seconds and shows 1:15.
                    String time = String.format("%d:%02d", minutesLeft, secondsLeft);


                    if (displayChrono) {

                        ((TextView) views[6]).setText(time);
                    } else {
                        ((TextView) views[6]).setText("");

                    }

                    // Advances a row each time the elapsed seconds reach a non-zero multiple of
                    // the frequency; with 5 that is at 5, 10, 15 seconds.
                    if (getElapsedTime() % gen.getFrequency() == 0 && getElapsedTime() != 0) {
                        nbSymbolDisplayed += gen.getNbCol();
                        Log.e(TAG, nbSymbolDisplayed + "/" + gen.getNbSymbols());
                        if (nbSymbolDisplayed >= gen.getNbSymbols()) {
                            changeTemps(-temps);
                            endTest();
                        } else {
                            changeSymbols();

                            // Checked after changeSymbols but still on the row being left, because
                            // changeSymbols only queues the update of currentRow and the found
                            // count on the handler.
                            if(Tools.isResourceTrue(getBaseContext(), R.string.cascade_error_when_difference_missed) && differencesLeft() == true){
                                matrice.addErrorMade();
                                updateErrorView();
                                SoundsManager.getInstance().playSoundForWrongAnswer();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    if (gameHasFinished) {
                        return;
                    }
                    // The countdown running out counts the last row as shown before ending.
                    nbSymbolDisplayed += gen.getNbCol();
                    changeTemps(-temps);
                    endTest();
                }
            };
            countDownTimer.start();
        }

    }

    void chronoStop() {

        Log.e(TAG, "Chrono Stop");
        if(countDownTimer!= null) {
            countDownTimer.cancel();
        }

    }



    public void setLastRowClickable() {
        View child;
        // Index among the grid's visible children, not among adapter positions; with 4 columns and
        // 5 visible rows the loop covers children 16 to 19.
        int startOfLastRow = gen.getNbCol() * (gen.getNbVisibleRow() - 1);

        for (int i = 0; i < gen.getNbCol(); ++i) {
            child = (View) gridViewRight.getChildAt(startOfLastRow + i);
            // Children are null when fewer rows are laid out, so such cells are skipped.
            if (child != null) {
                MyImageView iv = (MyImageView) child;
                iv.invalidate();
                child.setClickable(false);
            }

        }
    }

    public static void crossfade(final View initialiseView, final View mLoadingView) {
        // The incoming view starts fully transparent and visible so that its fade to opaque is
        // seen.
        initialiseView.setAlpha(0f);
        initialiseView.setVisibility(View.VISIBLE);
        initialiseView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        mLoadingView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only once the fade-out ends, so the view stays in the layout
                        // for the whole animation.
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
    }

    public void updateErrorView() {
        // With the eight-image array, error counts 0 to 7 pick an image and the eighth error
        // triggers game over.
        if (matrice.getErrorMade() < imageWicks.length) {
            imageLoader.loadImageSource(imageWicks[matrice.getErrorMade()],imageWick);
        } else {
            // Only the auto-advancing mode has a countdown to stop.
            if (autoScrolling)
                chronoStop();

            proceedGameOver();
        }
    }

    private void proceedGameOver() {
        Log.e(TAG, "ProceedGameOver");
        MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.cascade_sound_explosion);
        mMediaPlayer.start();
        gridViewRight.setVisibility(View.GONE);
        gridViewLeft.setVisibility(View.GONE);
        views[6].setVisibility(View.GONE);
        titleExample.setVisibility(View.GONE);
        titleToCorrect.setVisibility(View.GONE);
        if (next.getVisibility() == View.VISIBLE)
            next.setVisibility(View.INVISIBLE);
        // The wick and bomb are hidden first, then the explosion image fades in on the bomb view,
        // and endTest runs only once that fade ends.
        imageWick.setAlpha(0f);
        imageBomb.setAlpha(0.0f);
        imageLoader.loadImageSource(R.drawable.cascade_explosion, imageBomb);

        imageBomb.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(R.integer.duration_cascade_image_bomb_anim))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        endTest();
                    }
                });
    }

    private boolean differencesLeft() {
        int currentNbTemp = 0;
        for (int pos : currentRow) {
            if (matrice.getResult(pos)) {
                currentNbTemp++;
            }
        }
        // True while fewer differences have been found than the row holds; a row with 2
        // differences and 1 found gives true.
        return currentNbTemp != currentNbDifferences;
    }

    private void changeSymbols() {
        // Touches stop being consumed until the queued update has moved currentRow to the new row.
        isClickable = false;
        currentPosition -= gen.getNbCol();

        Log.e(TAG, "currentPosition "+currentPosition);
        Log.e(TAG, "differencesToFinfTotal "+ matrice.getDifferencesToFindTotal());
        Log.e(TAG, "DifferencesToFindOnPos "+matrice.getDifferencesToFindOnPos(currentPosition));

        // The new thread only posts to the UI handler, so the row update and the scrolling run on
        // the main thread after the current callback returns.
        new Thread() {
            @Override
            public void run() {
                try {
                    uiThreadHander.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "Thread run");
                            currentNbDifferences = 0;
                            updateCurrentRow();
                            setLastRowClickable();
                            isClickable = true;

                            // Both grids scroll in step to the same adapter position and offset
                            // over the generator's transition time, keeping the two grids aligned
                            // row for row.
                            gridViewRight.smoothScrollToPositionFromTop(currentPosition, paddingForPhone, gen.getTransitionDuration());
                            gridViewLeft.smoothScrollToPositionFromTop(currentPosition, paddingForPhone, gen.getTransitionDuration());
                        }
                    });
                } catch (Exception e) {
                    System.out.println(e);
                }

            }
        }.start();
    }
    // Overriding methods for the animation listener

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        endTest();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Created during field initialisation on the main thread, so it posts to the main looper.
     */
    protected final Handler uiThreadHander = new Handler();
    boolean isClickable = true;

    public void prepareGoButton(){
        // The button is a square one eighth of the screen width; 1080 px gives 135 px.
        int buttonSize = Constants.width / 8;        // For adjusting the arrow in order to be beautiful depending of the screen size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) go.getLayoutParams();
        params.width = buttonSize;
        params.height = buttonSize;
        params.bottomMargin = (int) getResources().getDimension(R.dimen.quit_button_margin);
        params.rightMargin = (int) getResources().getDimension(R.dimen.quit_button_margin);
        go.setLayoutParams(params);
        go.configureNextButton();
        go.setVisibility(View.VISIBLE);
    }


    /**
     * The only place temps changes: callers pass −temps to reset it, X − temps to set it to X, or
     * a plain difference.
     */
    public void changeTemps(long t) {
        temps += t;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {}

    @Override
    public void calculScore() {
        super.calculScore();

        // Total differences in the grid and those found by the player, both kept by matrice.
        final int countTotalDifferences = matrice.getDifferencesToFindTotal();
        final int countFoundDifferences = matrice.getDifferencesFound();

        // Symbols shown (the row in play included) minus the differences among them minus wrong
        // taps; for example 40 shown, 10 differences and 2 errors give 28.
        final int nbMissedDifferences = (gen.getNbSymbols() - currentPosition) - (countTotalDifferences - matrice.getDifferencesToFindOnPos(currentPosition - 1)) - nbErrors;

        //On compte nbMissedDifferences en right answer
        nbRightAnswers = countFoundDifferences + nbMissedDifferences;
        // Wrong answers use matrice's count, which includes missed-row penalties, unlike nbErrors.
        nbWrongAnswers = matrice.getErrorMade();
        // The last argument is the differences left unfound, total minus found.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, countFoundDifferences, nbMissedDifferences, nbErrors, countTotalDifferences - countFoundDifferences);
        Log.d(TAG, "calculScore : " + gameScore.toString()+" nbSymbolDisplayed : "+nbSymbolDisplayed+" countTotalDifferences : " + countTotalDifferences + " matrice : " +Arrays.toString(matrice.getMatrice()));

        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
    }
}
