/*
 * Runs a Pong match on a SurfaceView. A game thread loops, moving the paddles and ball, checking
 * collisions and end conditions, and drawing each frame, while touch events set how the paddles
 * move. In single-player mode the left paddle faces a bouncing right wall, and the player must
 * last the configured time without reaching the fail limit. In two-player mode each half of the
 * screen steers one paddle, and the match ends at five points or when time runs out. Each lost
 * ball calls restartGame, which pauses play and posts a delayed relaunch to a UI-thread handler;
 * score views are updated on the UI thread.
 */
package com.teltano.games.legacy.games.pong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.pong.model.Ball;
import com.teltano.games.legacy.games.pong.model.Movement;
import com.teltano.games.legacy.games.pong.model.Paddle;
import com.teltano.games.legacy.games.pong.model.PongPlayer;
import com.teltano.games.legacy.games.pong.util.PongGamePlayUtils;
import com.teltano.games.legacy.games.pong.view.PongDualModeScoreView;
import com.teltano.games.legacy.games.pong.view.PongSingleModeScoreView;
import com.teltano.stimart.utils.SoundsManager;

@SuppressWarnings("FieldCanBeLocal")
public class PongView extends SurfaceView implements Runnable {

    // Interface for callback
    public interface MatchCallback {
        void onMatchEnd();
    }

    /*****************************************************************
     ** FIELDS
     ****************************************************************/

    // bitmaps
    protected Bitmap backgroundBitmap;
    /**
     * This is the normal ball image. changeBallEffect swaps in ballClickedBitmap briefly and then
     * restores this one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected Bitmap ballBitmap;
    protected Bitmap ballClickedBitmap;

    // The game objects
    protected Paddle leftPaddle;
    protected Paddle rightPaddle;
    protected Ball ball;

    // A couple of objects to help with drawing
    protected SurfaceHolder holder;
    protected Paint paint;

    // This variable tracks the game frame rate
    protected long fps;

    // score views
    protected PongSingleModeScoreView singleModeScoreView;
    protected PongDualModeScoreView twoPlayersScoreView;

    // MATCH callback
    protected MatchCallback matchCallback;
    /**
     * Start of the match clock in epoch milliseconds. It is set when the first ball launches and
     * shifted by resume, so that elapsed time leaves out paused periods.
     */
    protected long gameStartTimeStamp;

    // The size of the screen in pixels
    protected int screenWidth;
    protected int screenHeight;

    // game logic flags
    protected int numberOfPlayer;
    protected int gameDifficulty;

    // the thread that we will use to get the game going
    protected Thread gameThread = null;

    // thread handling vars
    protected volatile boolean isPlaying;
    /**
     * While true, the loop still draws but skips update. It is set during ball resets and at match
     * end, and cleared by the delayed relaunch or by touch input.
     */
    protected boolean isPaused = true;

    /**
     * Stays true from a ball reset until the delayed relaunch runs, and touch input is ignored
     * meanwhile.
     */
    private boolean isBallResetPause = false;

    //GAME SPECIFIC VARS
    protected boolean gameHasNotYetStarted = true;

    /**
     * The players are set only in two-player mode and are null otherwise. The dual-mode score,
     * draw and end-check code reads them without a null check.
     */
    protected PongPlayer leftPlayer;
    protected PongPlayer rightPlayer;

    /**
     * Counts balls lost at the left edge in single-player mode. Reaching
     * singlePlayerNumberOfFailsPossible ends the game as a loss.
     */
    protected int singlePlayerFailedBallsCount;
    protected boolean singlePlayerHasWon;

    // variables for game logic
    protected int singlePlayerNumberOfFailsPossible;
    /**
     * Both durations are in milliseconds and come from integer resources.
     */
    protected int singlePlayerTimeUntilSuccess;
    protected int dualPlayerGameDuration;

    // variables for game
    protected long timeRemainingInMs;

    protected Handler handler;

    /*****************************************************************
     *** CONSTRUCTORS
     ***************************************************************/

    public PongView(Context context, MatchCallback pongMatchCallback) {
        this(context, pongMatchCallback, null, null);
    }

    public PongView(Context context, MatchCallback pongMatchCallback, PongPlayer leftPlayer, PongPlayer rightPlayer) {

        // This calls superclass constructor
        super(context);

        this.matchCallback = pongMatchCallback;

        // Initialise game flags
        numberOfPlayer = Game.nbPlayer;
        // The difficulty comes from the current game's level and sets both ball speed and paddle
        // height.
        gameDifficulty = Game.currentGame.level;
        singlePlayerFailedBallsCount = 0;
        singlePlayerHasWon = false;
        singlePlayerNumberOfFailsPossible = getResources().getInteger(R.integer.single_player_max_fails);
        singlePlayerTimeUntilSuccess = getResources().getInteger(R.integer.single_player_success_time_total_ms);
        dualPlayerGameDuration = getResources().getInteger(R.integer.dual_player_game_duration_ms);

        // The handler is created on the constructing thread, which is the activity's UI thread
        // here. Runnables that restartGame posts from the game thread therefore run on the UI
        // thread. A message whose what field equals 0x123 triggers invalidate.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0x123) {
                    invalidate();
                }
            }
        };

        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;

        // And SurfaceHolder
        holder = getHolder();

        // ... and paints
        paint = new Paint();

        // Initialize the screen parameters
        initScreenParameters(context);

        // Initialize the game objects
        initBackground();
        // These need screenWidth and screenHeight, so initScreenParameters must run first.
        // initScoreDisplay also reads the players assigned above.
        initPaddles();
        initBall();
        initScoreDisplay();

        // Initialise event listener for touch events on the SurfaceView
        initTouchHandling();

        // Initialise the objects according to the screen size now known
        restartGame();
    }

    /*******************************************
     *** Initialise some vars for the game ****
     *******************************************/
    private void initScoreDisplay() {

        // The context must be a PongActivity. A transparent RelativeLayout the size of the screen
        // is laid over the activity content to hold the score view.
        PongActivity pongActivity = (PongActivity)getContext();
        RelativeLayout scoreRelativeLayout = new RelativeLayout(pongActivity);
        scoreRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        scoreRelativeLayout.setPadding(10,10,10,10);

        pongActivity.addContentView(scoreRelativeLayout, new RelativeLayout.LayoutParams(screenWidth, screenHeight));

        if (numberOfPlayer == 1) {
            singleModeScoreView = new PongSingleModeScoreView(getContext());
            // After addView the child carries RelativeLayout params, so the cast on the next line
            // can add the centering rule.
            scoreRelativeLayout.addView(singleModeScoreView);
            ((RelativeLayout.LayoutParams)singleModeScoreView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            singleModeScoreView.setTimeLeft(getResources().getInteger(R.integer.single_player_success_time_total_ms), getResources());
            singleModeScoreView.setBallsFailsCount(0, getResources());
        } else if (numberOfPlayer == 2) {
            twoPlayersScoreView = new PongDualModeScoreView(getContext());
            scoreRelativeLayout.addView(twoPlayersScoreView);
            ((RelativeLayout.LayoutParams)twoPlayersScoreView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            twoPlayersScoreView.setTimeLeft(getResources().getInteger(R.integer.dual_player_game_duration_ms), getResources());
            // Players must be non-null here, so two-player mode needs the four-argument
            // constructor.
            twoPlayersScoreView.setLeftScore(0, getLeftPlayer().getName());
            twoPlayersScoreView.setRightScore(0, getRightPlayer().getName());

        }

    }

    private void initTouchHandling() {
        // Returning true consumes every event, so move and up events keep arriving after a down.
        // Touches during a ball reset are dropped.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {

                // During the game, with a single player, the player is only able to move the left bat
                if (numberOfPlayer == 1 && !isBallResetPause) {
                    doSinglePlayerMove(e);
                } else if (numberOfPlayer == 2 && !isBallResetPause) {
                    doDualPlayerMove(e);
                }

                return true;
            }
        });
    }

    private void initBackground() {
        Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball_background);
        // The background is scaled once to the full screen size and drawn at 0,0 on every frame.
        backgroundBitmap = Bitmap.createScaledBitmap(tmpBitmap, screenWidth, screenHeight, false);
    }

    private void initBall() {
        // The ball's width and height come from these two dimension resources. The hit-effect
        // image is scaled to the same size, so swapping the two images keeps the drawn size
        // unchanged.
        int ballEffectSize = (int)getResources().getDimension(R.dimen.quit_button_width);
        int ballSize = (int)getResources().getDimension(R.dimen.quit_button_height);
        int ballReboundOffset = getResources().getInteger(R.integer.ball_rebound_offset);
        Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball_realball);
        this.ballBitmap = Bitmap.createScaledBitmap(tmpBitmap, ballEffectSize, ballSize, false);
        ball = new Ball(ballEffectSize,
                ballSize,
                ballBitmap,
                ballReboundOffset,
                screenWidth,
                screenHeight
        );
        ball.setSpeed(gameDifficulty);

        Bitmap ballClickedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball_effect);
        this.ballClickedBitmap = Bitmap.createScaledBitmap(ballClickedBitmap, ballEffectSize, ballSize, false);
    }

    private void initPaddles() {
        // Paddle height is a percentage of screen height that depends on difficulty: a 1000 px
        // screen with a factor of 20 gives 1000 * 20 / 100.0 = 200 px. Width is 8% of screen
        // width, truncated, so 1080 px gives 86.
        int paddleHeightScaleFactor = PongGamePlayUtils.getPaddleHeightForDifficulty(getContext(), gameDifficulty);
        float screenSizePercentage = screenHeight * paddleHeightScaleFactor / 100.0f;
        int denseHeightPercentage = Math.round(screenSizePercentage);
        // The paddle_speed resource is passed as each paddle's last constructor argument.
        int screenDeformation = getResources().getInteger(R.integer.paddle_speed);
        int denseWidthPercentage = (int)(screenWidth * 0.08);
        leftPaddle = new Paddle(true,
                screenWidth,
                screenHeight,
                denseWidthPercentage,
                denseHeightPercentage,
                screenDeformation);
        rightPaddle = new Paddle(false,
                screenWidth,
                screenHeight,
                denseWidthPercentage,
                denseHeightPercentage,
                screenDeformation);
    }

    private void initScreenParameters(Context context) {
        // The full display size is read through the activity's window manager, so the context must
        // be a PongActivity.
        Display display = ((PongActivity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /*******************************************
     ***** Regular methods for the game ********
     *******************************************/

    @Override
    public void run() {
        // The loop ends when pause or a match end clears isPlaying, and the current frame finishes
        // first.
        while (isPlaying) {

            long frameStartTime = System.currentTimeMillis();

            // Paused frames still draw, which keeps the reset ball and the timers on screen.
            if(!isPaused) {
                update();
            }

            draw();

            long timeThisFrame = System.currentTimeMillis() - frameStartTime;

            // A frame shorter than 1 ms keeps the previous fps, which avoids dividing by zero. A
            // 16 ms frame gives 1000 / 16 = 62. fps stays 0 until the first measured frame.
            if (timeThisFrame >= 1) {
                fps = 1000 / timeThisFrame;
            }
        }
    }

    public void update() {
        // Each update gets the last measured fps. The right paddle only moves in two-player mode.
        leftPaddle.update(fps, screenHeight);
        if (numberOfPlayer == 2) {
            rightPaddle.update(fps, screenHeight);
        }
        ball.update(fps);
        checkCollisions();

        // The end check runs after collisions, so a point or fail scored in this frame counts at
        // once.
        checkForGameEnd();
    }

    private void checkForGameEnd() {
        if (numberOfPlayer == 2) {
            // check if one player has scored 5 points to win.
            boolean leftWinner = leftPlayer.getScore() == 5;
            boolean rightWinner = rightPlayer.getScore() == 5;

            // also check if time is up.
            long timeSinceStart = System.currentTimeMillis() - gameStartTimeStamp;
            boolean isTimeUp = timeSinceStart >= dualPlayerGameDuration;

            // Clearing isPlaying lets run exit after this frame's draw, and the callback fires
            // from the game thread.
            if (leftWinner || rightWinner || isTimeUp) {
                isPlaying = false;
                isPaused = true;


                // then set winner
                if (isTimeUp) {
                    leftPlayer.setIsMatchWinner(leftPlayer.getScore() > rightPlayer.getScore());
                    rightPlayer.setIsMatchWinner(rightPlayer.getScore() > leftPlayer.getScore());
                } else {
                    leftPlayer.setIsMatchWinner(leftWinner);
                    rightPlayer.setIsMatchWinner(rightWinner);
                }

                if (matchCallback != null) {
                    matchCallback.onMatchEnd();
                }
            }
        } else if (numberOfPlayer == 1) {


            // Reaching the fail limit ends the game as a loss, even if time ran out in the same
            // frame. Success needs the time to run out with fewer fails than the limit.
            boolean numberOfFailsHasBeenMet = singlePlayerFailedBallsCount >= singlePlayerNumberOfFailsPossible;
            long timeSinceStart = System.currentTimeMillis() - gameStartTimeStamp;

            boolean isTimeUp = timeSinceStart >= singlePlayerTimeUntilSuccess;

            if (isTimeUp && !numberOfFailsHasBeenMet) {
                // end game SUCCESS !
                doSinglePlayerPongGameEnd(true);
            } else if (numberOfFailsHasBeenMet) {
                // end game FAIL !
                doSinglePlayerPongGameEnd(false);
            }
        }
    }

    private void doSinglePlayerPongGameEnd(boolean hasWon) {
        isPlaying = false;
        isPaused = true;
        // Without a single-mode score view the loop still stops, but no callback fires and
        // singlePlayerHasWon stays false.
        if (matchCallback != null && singleModeScoreView != null) {
            singlePlayerHasWon = hasWon;
            matchCallback.onMatchEnd();
        }
    }

    /**
     * Test for collisions and rebound
     **/

    private void checkCollisions() {
        // Has the left player hit the ball with his paddle ?
        if (ball.checkAndHandleHitWithPaddle(leftPaddle)) {
            SoundsManager.getInstance().playSound(R.raw.ball_paddle_hit);
            changeBallEffect();
            nbHitBall++;
        }

        // In single-player mode the right wall returns the ball. In two-player mode the ball can
        // pass it and score.
        if (numberOfPlayer == 1) {
            // Bounce the ball back when it hits the right side of screen
            ball.checkAndHandleHitWithScreenRight(screenWidth);
        } else if (numberOfPlayer == 2) {
            // Has the right player hit the ball with his paddle ?
            if (ball.checkAndHandleHitWithPaddle(rightPaddle)) {
                SoundsManager.getInstance().playSound(R.raw.ball_paddle_hit);
                changeBallEffect();
            }

            // Has the right player missed the ball ?
            if (ball.leftScreenAtRight(screenWidth)) {
                SoundsManager.getInstance().playSoundForWrongAnswer();
                handleSubGameFinished(true);
            }
        }


        // Bounce the ball back when it hits the top of screen
        ball.checkAndHandleHitWithScreenTop();

        // Bounce the ball back when it hits the bottom of screen
        ball.checkAndHandleHitWithScreenBottom(screenHeight);

        // If the ball hits left wall restart round
        if (ball.leftScreenAtLeft()) {
            SoundsManager.getInstance().playSoundForWrongAnswer();
            handleSubGameFinished(false);
        }
    }

    private void handleSubGameFinished(boolean fromRight) {
        // Updates stop until the delayed runnable in restartGame clears this flag.
        isPaused = true;

        if (numberOfPlayer == 1) {
            singlePlayerFailedBallsCount++;
            restartGame();
        } else if (numberOfPlayer == 2) {
            if (fromRight) {
                leftPlayer.increaseScore();
            } else {
                rightPlayer.increaseScore();
            }

            restartGame();
        }
    }

    public void draw() {

        // Frames are skipped while the surface is not valid, for example before it is created or
        // after it is destroyed.
        if (holder.getSurface().isValid()) {

            // Lock the canvas (graphics memory) ready to draw
            Canvas canvas = holder.lockCanvas();

            // Draw the background bitmap
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);

            // Draw the paddle and the ball
            paint.setColor(getResources().getColor(R.color.pong_paddle_color));
            canvas.drawRect(leftPaddle.getRepresentingRect(), paint);

            // Views can only be changed on the UI thread, so every frame posts the timer and
            // counters there. The timeRemainingInMs computed there is the value resume later uses
            // to rebuild the clock.
            if (numberOfPlayer == 1 && singleModeScoreView != null) {
                PongActivity pongActivity = (PongActivity)getContext();

                pongActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeRemainingInMs = singlePlayerTimeUntilSuccess - (System.currentTimeMillis() - gameStartTimeStamp);
                        singleModeScoreView.setTimeLeft(timeRemainingInMs, getResources());
                        singleModeScoreView.setBallsFailsCount(singlePlayerFailedBallsCount, getResources());
                    }
                });

            } else if (numberOfPlayer == 2) {

                // The right paddle is only drawn in two-player mode.
                canvas.drawRect(rightPaddle.getRepresentingRect(), paint);

                if (twoPlayersScoreView != null) {
                    PongActivity pongActivity = (PongActivity)getContext();

                    pongActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeRemainingInMs = dualPlayerGameDuration - (System.currentTimeMillis() - gameStartTimeStamp);

                            twoPlayersScoreView.setTimeLeft(timeRemainingInMs, getResources());
                            twoPlayersScoreView.setLeftScore(leftPlayer.getScore(), getLeftPlayer().getName());
                            twoPlayersScoreView.setRightScore(rightPlayer.getScore(), getRightPlayer().getName());
                        }
                    });
                }
            }
            // The ball is drawn last, so it appears over the paddles.
            canvas.drawBitmap(ball.getBitmap(), null, ball.getRepresentingRect(), null);
            // Unlock the canvas and reveal the graphics for this frame
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * This is called from the constructor and after each lost ball, possibly on the game thread.
     * The handler runs the relaunch runnable on the UI thread after the configured delay.
     */
    public void restartGame() {
        isBallResetPause = true;
        ball.reset(screenWidth, screenHeight, (numberOfPlayer == 1));

        // Re-set the logic flag

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isBallResetPause = false;
                isPaused = false;
                // Only the first launch sets the clock, so the delay before the first ball is left
                // out of match time. The delays of later resets count toward it.
                if(gameHasNotYetStarted) {
                    gameStartTimeStamp = System.currentTimeMillis();
                    gameHasNotYetStarted = false;
                }
            }
        };
        handler.postDelayed(runnable, getResources().getInteger(R.integer.time_before_ball_start_moving_ms));
    }

    public void pause() {

        // Clearing the volatile flag ends the loop in run. The join waits for the current frame to
        // finish, so no drawing happens after pause returns.
        isPlaying = false;
        Log.d("pause",gameStartTimeStamp+"");
        try {
            gameThread.join();
        } catch (InterruptedException e) {
            Log.e("Error:", "joining thread");
        }

    }

    public void resume() {

        if (numberOfPlayer == 1) {
            // The start time is backdated so that elapsed time equals the time already played.
            // With a 60000 ms duration and 20000 ms remaining, the start becomes now minus 40000.
            // On the first resume timeRemainingInMs is still 0, but the loop stays paused until
            // restartGame's runnable resets the start time.
            gameStartTimeStamp = System.currentTimeMillis() - singlePlayerTimeUntilSuccess + timeRemainingInMs;
        } else if (numberOfPlayer == 2) {
            gameStartTimeStamp = System.currentTimeMillis() - dualPlayerGameDuration + timeRemainingInMs;
        }

        Log.d("resume", gameStartTimeStamp+"");

        isPlaying = true;
        // Each resume creates a new thread, because a Thread that has finished cannot be started
        // again.
        gameThread = new Thread(this);
        gameThread.start();

    }

    protected boolean isLeftPlayer(String playerId) {
        // This is false when the player is unset. Otherwise it compares ids by string equality.
        return leftPlayer != null && leftPlayer.getId().equals(playerId);
    }

    protected boolean isRightPlayer(String playerId) {
        return rightPlayer != null && rightPlayer.getId().equals(playerId);
    }

    private void doSinglePlayerMove(MotionEvent e) {
        // Touches before the first ball launch are ignored. A down or move event also unpauses the
        // loop.
        if (!gameHasNotYetStarted) {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isPaused = false;

                    // get speed and status from position
                    Movement newMovement = PongGamePlayUtils.getMovementForPaddleAndFingerTouch(e.getY(), leftPaddle);
                    leftPaddle.setMovementState(newMovement);
                    break;
                case MotionEvent.ACTION_UP:
                    leftPaddle.setMovementState(Movement.STOPPED);
                    break;
                default:
                    break;
            }
        }
    }

    private void doDualPlayerMove(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:

                isPaused = false;

                // Each pointer steers the paddle on its own half of the screen. On a 1080 px
                // screen the split is at 540, so a finger at x 600 moves the right paddle.
                for (int size = 0; size < e.getPointerCount(); size++) {
                    MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
                    e.getPointerCoords(size, pc);

                    if (pc.x < (screenWidth / 2)) {
                        Movement newMovement = PongGamePlayUtils.getMovementForPaddleAndFingerTouch(pc.y, leftPaddle);
                        leftPaddle.setMovementState(newMovement);
                    } else {
                        Movement newMovement = PongGamePlayUtils.getMovementForPaddleAndFingerTouch(pc.y, rightPaddle);
                        rightPaddle.setMovementState(newMovement);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Up events use the lifted pointer's x, so the paddle that stops is the one under
                // the finger that was lifted.
                if (e.getX(e.getActionIndex()) < (screenWidth / 2)) {
                    leftPaddle.setMovementState(Movement.STOPPED);
                } else {
                    rightPaddle.setMovementState(Movement.STOPPED);
                }
                break;
            default:
                break;
        }
    }

    public int getCurrentSinglePlayerScore() {
        if (numberOfPlayer == 1 && singleModeScoreView != null) {
            // The score is 0 in two-player mode or without the single-mode view. Otherwise it
            // comes from the win flag, the seconds shown as left and the failed ball count.
            return PongGamePlayUtils.calculateSinglePlayerResult(singlePlayerHasWon, singleModeScoreView.getSecondsLeft(), singlePlayerFailedBallsCount);
        } else {
            return 0;
        }
    }

    public int getRemainingSecondsAtGameEnd() {
        if (numberOfPlayer == 1 && singleModeScoreView != null) {
            // The value comes from the score view's last displayed time, not from the clock.
            return (int) singleModeScoreView.getSecondsLeft();
        } else {
            return 0;
        }
    }

    /**
     * Counts left-paddle hits; the activity reads this as score 1.
     */
    private int nbHitBall;
    /**
     * Called from the game thread. The hit image shows at once, and the normal image comes back
     * 100 ms later through the view's animation queue, which is posted from the UI thread.
     */
    public void changeBallEffect() {
        ball.setBitmap(this.ballClickedBitmap);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ball.setBitmap(PongView.this.ballBitmap);
            }
        };

        Activity activity = (Activity)getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PongView.this.postOnAnimationDelayed(runnable, 100);
            }
        });
    }

    public int getFailedBallsAtGameEnd() {
        // The count is 0 in two-player mode, where failed balls are not counted.
        return (numberOfPlayer == 1 && singleModeScoreView != null) ? singlePlayerFailedBallsCount : 0;
    }

    public PongPlayer getLeftPlayer() {
        return leftPlayer;
    }

    public int getNbHitBall(){
        return nbHitBall;
    }

    public PongPlayer getRightPlayer() {
        return rightPlayer;
    }

    /**
     * Replaces both players. draw reads their scores and names on every frame, so the change shows
     * on the next frame.
     */
    public void setPlayers(PongPlayer leftPlayer, PongPlayer rightPlayer) {
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
    }



}
