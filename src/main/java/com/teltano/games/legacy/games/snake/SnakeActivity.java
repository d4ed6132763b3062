/*
 * Runs the snake game screen. It sets up a transparent drawing surface, then, once layout has
 * measured that surface, builds the engine with its size, level and four direction buttons and
 * starts it. A pause/play control, shown either as text or as a colored image button depending on
 * a resource, toggles the engine through its public isPlaying flag. The inherited pauseGame and
 * resumeGame hooks keep a separate flag of their own. calculScore copies the engine's eaten,
 * missed and target prey counts into the score and answer records.
 */
package com.teltano.games.legacy.games.snake;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.QuitButton;

public class SnakeActivity extends GameActivity {
    private static final String TAG = "SnakeActivity";

    private TextView fruitCountTextView;

    private SnakeEngine snakeEngine;
    private SurfaceView game_sv;
    private ColorizableButton buttonPlay;
    private TextView buttonPlayTv;
    /**
     * The activity's own flag, distinct from snakeEngine.isPlaying. It is cleared only by
     * pauseGame, so resumeGame restarts only an engine that pauseGame stopped, not one paused from
     * the on-screen button.
     */
    private boolean isPlaying = true;
    private int gameLevel;
    private boolean isPlayButtonWithText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored zero-based for the engine, so level 1 becomes 0.
        gameLevel = Game.currentGame.level-1;

        setContentView(R.layout.game_snake_layout);
        // Setup stops here when the base class has flagged the activity to finish, leaving the
        // views and engine unset.
        if (doFinish) {
            return;
        }

        // Initialize the game surface view with a transparent background
        game_sv = findViewById(R.id.game_surface_view);
        // Places the surface above the window, so with the transparent format below, the layout
        // shows through wherever nothing is drawn.
        this.game_sv.setZOrderOnTop(true); // necessary
        SurfaceHolder sfhTrackHolder = this.game_sv.getHolder();
        sfhTrackHolder.setFormat(PixelFormat.TRANSPARENT);

        buttonPlayTv = findViewById(R.id.pauseButtonText);
        buttonPlay = findViewById(R.id.pauseButton);

        fruitCountTextView = findViewById(R.id.money_text_view);
        setFruitCount(0);

        //Here we post a runnable that will execute as soon as the layout has been calculated
        //That's the moment we need to instantiate the engine, that will use size calculated with layouts.

        game_sv.post(()->{
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The display size is replaced by the surface's own measured size, which is only known
            // after this layout pass.
            size.x = game_sv.getWidth();
            size.y = game_sv.getHeight();

            snakeEngine =  new SnakeEngine(
                            this,
                            this,
                            size,
                            game_sv,
                            gameLevel,
                            extractor,
                            createButton("button_left", R.id.left_button),
                            createButton("button_right", R.id.right_button),
                            createButton("button_up", R.id.up_button),
                            createButton("button_down", R.id.down_button));
            // The pause/play control is configured only for automatic movement. A resource then
            // picks either the text view or the image button, and the other is hidden.
            if (snakeEngine.isAutomaticMove()) {
                isPlayButtonWithText = Tools.isResourceTrue(this, R.string.is_play_button_with_text);
                if(isPlayButtonWithText) {
                    buttonPlayTv.bringToFront();
                    buttonPlayTv.setText(R.string.snake_pause_text);
                    buttonPlayTv.setOnClickListener(view -> pauseOrResumeGameAction());
                    buttonPlayTv.setVisibility(View.VISIBLE);
                    buttonPlay.setVisibility(View.GONE);
                } else {
                    buttonPlay.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                    buttonPlay.refreshPressedColor();
                    buttonPlay.configurePlayButton();
                    buttonPlay.setOnClickListener(view -> pauseOrResumeGameAction());
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonPlayTv.setVisibility(View.GONE);

                }

            }

            // The game starts running as soon as the surface is laid out, with the control showing
            // the pause state.
            snakeEngine.resume();
            changePlayerButtonToPause();

        });

    }

    /**
     * The tag string lets code holding only the view tell the four direction buttons apart.
     */
    private ColorizableButton createButton(String tag, int id) {
        ColorizableButton button = findViewById(id);
        button.setTag(tag);
        button.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        return button;
    }

    @Override
    protected void addQuitButton() {
        ConstraintLayout layout = findViewById(R.id.parent_constraint_layout);
        ConstraintSet constraintSet = new ConstraintSet();
        buttonQuit = QuitButton.add(this,
                Game.currentGame.colorGameBackgroundDarkId,
                android.R.id.content,
                1,
                (view) -> SnakeActivity.this.onBackPressed());

        // View.generateViewId exists only from API 17. Below that, the button keeps whatever id
        // QuitButton.add gave it.
        if (Build.VERSION.SDK_INT >= 17) {
            buttonQuit.setId(View.generateViewId());
        }
        int marginTop = 15;
        int marginSides = 15;
        // Cloning copies the existing children's constraints first, so applyTo does not drop them
        // when the new connections are added.
        constraintSet.clone(layout);
        constraintSet.connect(buttonQuit.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, marginTop);
        constraintSet.connect(buttonQuit.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, marginSides);
        constraintSet.applyTo(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        removeSavedGame();

    }

@Override
    public void resumeGame() {
        super.resumeGame();
        if(!isPlaying) {
            snakeEngine.resume();
            isPlaying = true;
            changePlayerButtonToPause();
        }
    }

    @Override
    protected void pauseGame () {
        super.pauseGame();
        snakeEngine.pause();
        isPlaying = false;
        // For example, with the engine running: pause() stops it, this line forces the flag to
        // true, and the toggle then takes its pause branch and shows the play image. Without this
        // line the toggle would read false and resume the engine.
        snakeEngine.isPlaying = true; //Because it will be toggled in the next method. There are two method to allow them to work with the button
        pauseOrResumeGameAction();
        changePlayerButtonToPlay();
    }

    @Override
    protected void initialize () {

    }

    public void setFruitCount(int value) {
        // The count may be set from a non-UI thread, so the text update is posted to the main
        // thread; a value of 3 shows "x 3".
        runOnUiThread(()->{
            String fruitCountStr = "x " + value;
            fruitCountTextView.setText(fruitCountStr);
        });
    }



    private void changePlayerButtonToPlay() {
        if(isPlayButtonWithText) {
            buttonPlayTv.setText((R.string.snake_play_text));
        } else {
            buttonPlay.setImageResource(R.drawable.button_play);
        }
    }

    private void changePlayerButtonToPause() {
        if(isPlayButtonWithText) {
            buttonPlayTv.setText((R.string.snake_pause_text));
        } else {
            buttonPlay.setImageResource(R.drawable.button_pause);
        }
    }

    /**
     * Only the engine's flag is consulted and flipped here, so the activity's isPlaying field is
     * left as it was.
     */
    private void pauseOrResumeGameAction()  {
        if(snakeEngine.isPlaying) {
            snakeEngine.pause();
            changePlayerButtonToPlay();
        }
        else {
            snakeEngine.resume();
            changePlayerButtonToPause();
        }
    }

    @Override
    protected ViewGroup getGameLayout() {
        return null;
    }


    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScore1(snakeEngine.getEatenPreys());
        // Missed preys only count when preys are time-limited; otherwise -1 marks the score as not
        // applicable.
        gameScore.setScore2( snakeEngine.isLimitedTimePreys() ? snakeEngine.getMissedPreys() : -1);
        gameScore.setScore3(snakeEngine.getPreysToEat());

        gameParams.setTime(time);
        // For example, 10 preys to eat with 7 eaten records 7 right and 3 remaining.
        gameParams.setAnswers(snakeEngine.getEatenPreys(),snakeEngine.getPreysToEat() - snakeEngine.getEatenPreys());
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }
}
