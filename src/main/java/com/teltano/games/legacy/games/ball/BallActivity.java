/*
 * Ball-catching game: one ball, or two in two-player mode, bounces around the screen, and tapping
 * a ball scores a catch. A background Timer per ball moves it every 20 ms and posts a message to a
 * Handler, which invalidates the GameView on the activity's thread. onDraw paints the balls and,
 * once gameEnd is set, shows the end dialog. After a catch the ball shows a larger effect image
 * for a pause and then jumps to a random spot. In two-player mode the screen is split into halves,
 * with ball 1 kept on the left and ball 2 on the right.
 */
package com.teltano.games.legacy.games.ball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BallActivity extends GameActivity {

    // message asking the handler to redraw the game view
    private static final int GAME_EVENT = 291;

    public GameView gameView;
    private int nbPlayer;
    /**
     * The game ends when a catch count reaches exactly this value; every end check uses ==.
     */
    private int nbCatchToWin = 10;
    /**
     * Set by the touch listener and read by both timer threads and onDraw. Once true, the timers
     * stop moving the balls and taps are ignored.
     */
    private boolean gameEnd = false;
    /**
     * onDraw keeps running after the game ends, so this flag makes the end dialog appear only
     * once.
     */
    private boolean isPlayAgainDialogShown;

    protected String player1Result;
    protected String player2Result;

    Random rand = new Random();

    private int countCatchP1;
    private int countCatchP2;
    /**
     * Set on the first hit of a ball and cleared by that ball's timer after the effect pause.
     * Further taps during the pause therefore add no score.
     */
    private boolean isCaughtP1 = false;
    private boolean isCaughtP2 = false;

    /**
     * Counts every down-touch that misses ball 1, including taps aimed at ball 2 in two-player
     * mode.
     */
    int nbMissedBall;
    /**
     * Largest left-edge x for ball 1: width minus ball width with one player, half width minus
     * ball width with two. It is also the span of ball 2's range, offset by half the width.
     */
    private float xMaxP1;
    /**
     * Largest top-edge y for either ball. It and xMaxP1 must be at least 1 after the int cast,
     * because Random.nextInt needs a positive bound.
     */
    private float yMax;

    // Ball Position
    private float ballP1X;
    private float ballP1Y;
    private float ballP2X;
    private float ballP2Y;

    // Ball Size & Asset
    private Bitmap ballP1;
    private Bitmap ballNoEffectForP1;
    private Bitmap ballEffectForP1;                     // effect when user touch the ball
    private Bitmap ballP2;
    private Bitmap ballNoEffectForP2;
    private Bitmap ballEffectForP2;                     // effect when user touch the ball
    private float ballHeight;
    private float ballWidth;
    private float ballHeightForEffect;
    private float ballWidthForEffect;
    private float positionOffsetForEffect;              // offset to center the bitmap on ball position (scored ball image is bigger than ball image)
    /**
     * Milliseconds a timer thread blocks so the effect image stays on screen before the ball
     * jumps.
     */
    private static final int effectPauseTime = 500;

    private Paint paintScore;

    // Move speed
    private int xSpeed1;                                // ball speed for player 1
    private int ySpeed1;
    private int xSpeed2;                                // ball speed for player 2
    private int ySpeed2;
    private float tableWidth;
    /**
     * One timer per ball, each running its tasks on its own background thread.
     */
    private final Timer timer1 = new Timer();
    private final Timer timer2 = new Timer();
    /**
     * Created while the activity is constructed, so messages are handled on that thread's looper,
     * where invalidate may be called.
     */
    private final RefreshHandler handler = new RefreshHandler(this);
    MediaPlayer mediaPlayer;

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after it has been collected are ignored.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<BallActivity> mActivity;

        public RefreshHandler(BallActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {

            BallActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case GAME_EVENT:
                        activity.gameView.invalidate();     //update gameView
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doFinish comes from the base activity; when set, no game state is built.
        if (doFinish)
            return;
        // Two players only when the resource flag is true; the count then comes from
        // Game.nbPlayer.
        nbPlayer = Tools.isResourceTrue(this, R.string.ball_2_players) ? Game.nbPlayer : 1;

        gameView = new GameView(this);

        setContentView(gameView);

        if (nbPlayer == 1) {
            imageLoader.loadImageBackground(R.drawable.ball_background, gameView);
        } else {
            imageLoader.loadImageBackground(R.drawable.ball_background, gameView);
        }

        // Without the flag, -1 is passed, which is not 1, so the smaller dp70 ball is used
        // whatever the level.
        if (Tools.isResourceTrue(this, R.string.is_ball_big_easy_level)) {
            setBallDimensionsByLevel(Game.currentGame.level);
        } else {
            setBallDimensionsByLevel(-1);
        }

        // Must come after setBallDimensionsByLevel, because it scales the bitmaps and derives
        // xMaxP1 and yMax from ballWidth and ballHeight.
        initialize(nbPlayer);

        // Set ball speed
        setSpeedByLevel(Game.currentGame.level);

        gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int[] viewCoords = new int[2];
                // The offset is the view's screen position minus its position in the parent.
                // Subtracting it from the raw screen coordinates gives view coordinates. Example:
                // screen y 80, getY 0, raw y 500 gives 420.
                view.getLocationOnScreen(viewCoords);

                // get offset for touch listener
                int offsetViewX = viewCoords[0] - (int) view.getX();
                int offsetViewY = viewCoords[1] - (int) view.getY();
                int touchXWithOffset = (int) event.getRawX() - offsetViewX;
                int touchYWithOffset = (int) event.getRawY() - offsetViewY;

                // Masking drops the pointer-index bits so multi-touch down events still compare
                // equal to ACTION_DOWN.
                int action = (event.getAction() & MotionEvent.ACTION_MASK);

                // get catch ball
                if (action == MotionEvent.ACTION_DOWN && !gameEnd) {

                    // The sound plays on every hit, but the score rises only while isCaughtP1 is
                    // false. The image switches to the larger effect bitmap and moves up and left
                    // by positionOffsetForEffect so the effect is centered on the ball.
                    if (isBallCaught(touchXWithOffset, touchYWithOffset, ballP1X, ballP1Y)) {
                        playSound();
                        if (isCaughtP1 == false) {
                            countCatchP1++;
                            nbRightAnswers++;
                            gameView.scoreView.incrementScorePlayer1();
                            isCaughtP1 = true;                          // to not count touch on the same color
                        }
                        ballP1 = ballEffectForP1;
                        ballP1X = ballP1X - positionOffsetForEffect;       // Shift the new image
                        ballP1Y = ballP1Y - positionOffsetForEffect;

                        // With one player this ends the game. With two players, getResult below
                        // overwrites the result strings.
                        if (countCatchP1 == nbCatchToWin) {
                            gameEnd = true;
                            player1Result = getString(R.string.win);
                        }
                    } else {
                        // Any down-touch not on ball 1 counts as a wrong answer, in both modes.
                        nbMissedBall++;
                        nbWrongAnswers++;
                    }

                    // Player 2's catches update only their own count and score view, not
                    // nbRightAnswers.
                    if (nbPlayer == 2 && isBallCaught(touchXWithOffset, touchYWithOffset, ballP2X, ballP2Y)) {
                        playSound();
                        if (isCaughtP2 == false) {
                            countCatchP2++;
                            gameView.scoreView.incrementScorePlayer2();
                            isCaughtP2 = true;                          // to not count touch on the same color
                        }
                        ballP2 = ballEffectForP2;
                        ballP2X = ballP2X - positionOffsetForEffect;       // Shift the bitmap
                        ballP2Y = ballP2Y - positionOffsetForEffect;
                    }

                    // Game ending + get Result
                    if (nbPlayer == 2 && (countCatchP1 == nbCatchToWin || countCatchP2 == nbCatchToWin)) {
                        gameEnd = true;
                        getResult(countCatchP1 == nbCatchToWin);
                    }
                    // A redraw is posted after every handled tap, hit or miss, so onDraw sees
                    // gameEnd right away.
                    handler.sendEmptyMessage(GAME_EVENT);

                }
                // Returning false leaves the event unconsumed.
                return false;
            }

            // Get Result for 2 player mode
            private void getResult(boolean player1Wins) {
                if (player1Wins) {
                    player1Result = getString(R.string.win);
                    player2Result = getString(R.string.lose);
                } else {
                    player1Result = getString(R.string.lose);
                    player2Result = getString(R.string.win);
                }
            }
        });

        // Runs on timer1's thread every 20 ms from the start. wait() needs the timer's monitor,
        // hence the synchronized block. Waiting blocks this timer's later ticks for the pause.
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!gameEnd) {
                    // if ball touched, Move to new random position
                    if (isCaughtP1) {
                        synchronized (timer1) {
                            try {
                                timer1.wait(effectPauseTime);       // wait half of sec
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // nextInt(n) yields 0 to n-1, so x lands in -1 to xMaxP1-2.
                        ballP1X = rand.nextInt((int) xMaxP1) - 1;
                        ballP1Y = rand.nextInt((int) yMax) - 1;
                        handler.sendEmptyMessage(GAME_EVENT);
                        isCaughtP1 = false;
                        ballP1 = ballNoEffectForP1;
                    } else {            // continue moving
                        // Direction flips only once the position is already outside the range, so
                        // the ball can pass a border by up to one step. Example: x at xMaxP1-2
                        // with speed 4 goes to xMaxP1+2, then turns back.
                        if (isOnborderXP1(ballP1X)) {
                            xSpeed1 = -xSpeed1;
                        }
                        if (isOnborderY(ballP1Y)) {
                            ySpeed1 = -ySpeed1;
                        }
                        ballP1Y = ballP1Y + ySpeed1;
                        ballP1X = ballP1X + xSpeed1;
                        handler.sendEmptyMessage(GAME_EVENT);
                    }
                }

            }
        }, 0, 20);

        // Only the two-player mode runs a second ball thread.
        if (nbPlayer == 2) {
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!gameEnd) {
                        // if ball touched, Move to new random position
                        if (isCaughtP2) {
                            synchronized (timer2) {
                                try {
                                    timer2.wait(effectPauseTime);       // wait half of sec
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Puts the ball in the right half. Example: width 1000 and ball 70
                            // give xMaxP1 = 430, so x falls in 499 to 928.
                            ballP2X = rand.nextInt((int) xMaxP1) + tableWidth * 1 / 2 - 1;  // show on other side
                            ballP2Y = rand.nextInt((int) yMax) - 1;
                            handler.sendEmptyMessage(GAME_EVENT);
                            isCaughtP2 = false;
                            ballP2 = ballNoEffectForP2;
                        } else {            // continue moving
                            if (isOnborderXP2(ballP2X)) {
                                xSpeed2 = -xSpeed2;
                            }
                            if (isOnborderY(ballP2Y)) {
                                ySpeed2 = -ySpeed2;
                            }
                            ballP2Y = ballP2Y + ySpeed2;
                            ballP2X = ballP2X + xSpeed2;
                            handler.sendEmptyMessage(GAME_EVENT);
                        }
                    }

                }
            }, 0, 20);
        }
    }

    @Override
    protected ViewGroup getGameLayout() {
        return gameView;
    }

    /**
     * Left empty; setup is done by initialize(int), which onCreate calls with the player count.
     */
    @Override
    protected void initialize() {

    }

    /** Play sound (when ball is caught)
     */
    private void playSound() {
        // create mediaplayer from audio file
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this,getResources().getIdentifier ("tennis_sound", "raw", getPackageName()));
        mediaPlayer.start();
    }

    private void initialize(int nbPlayer) {

        // Get Width and Height of screen
        Display display = getWindowManager().getDefaultDisplay();
        // Full size of the default display in pixels, used as the playing area.
        tableWidth = display.getWidth();
        float tableHeight = display.getHeight();

        // Initialize both Paint object
        paintScore = new Paint();
        paintScore.setStyle(Paint.Style.FILL);
        paintScore.setColor(Color.rgb(240, 240, 80));
        paintScore.setTextSize(20.0f);

        Paint paintStatus = new Paint();
        paintStatus.setStyle(Paint.Style.FILL);
        paintStatus.setColor(Color.YELLOW);
        paintStatus.setTextSize(80.0f);

        // Get ball realball
        ballNoEffectForP1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.ball_realball);
        // set real ball size and decode
        ballP1 = ballNoEffectForP1 = Bitmap.createScaledBitmap(ballNoEffectForP1,
                (int) (ballWidth), (int) (ballHeight), false);

        // Get ball_effect asset
        ballEffectForP1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.ball_effect);

        // set ball_effect size and decode
        ballEffectForP1 = Bitmap.createScaledBitmap(ballEffectForP1,
                (int) (ballWidthForEffect), (int) (ballHeightForEffect), false);

        // set range of Height to move
        yMax = tableHeight - ballHeight;
        if (nbPlayer == 1) {
            xMaxP1 = tableWidth - ballWidth;
        } else {
            xMaxP1 = tableWidth / 2 - ballWidth;
        }


        // set random position
        ballP1X = rand.nextInt((int) xMaxP1) - 1;
        ballP1Y = rand.nextInt((int) yMax) - 1;

        if (nbPlayer == 2) {
            // Get ball
            ballNoEffectForP2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ball_realball1);

            // set ball size and decode           
            ballP2 = ballNoEffectForP2 = Bitmap.createScaledBitmap(ballNoEffectForP2,
                    (int) (ballWidth), (int) (ballHeight), false);

            // Get ball_effect asset
            ballEffectForP2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ball_effect1);
            // set ball_effect size and decode           
            ballEffectForP2 = Bitmap.createScaledBitmap(ballEffectForP2,
                    (int) (ballWidthForEffect), (int) (ballWidthForEffect), false);

            // set random position
            ballP2X = tableWidth - ballP1X - ballWidth;
            ballP2Y = ballP1Y;
        }
    }

    // Set Ball Asset Measurements with dimension resources
    private void setBallDimensionsByLevel(int level) {

        if (level != 1) {
            ballHeight = getResources().getDimension(R.dimen.dp70);
            ballWidth = getResources().getDimension(R.dimen.dp70);

            ballHeightForEffect = getResources().getDimension(R.dimen.dp150);
            ballWidthForEffect = getResources().getDimension(R.dimen.dp150);
            positionOffsetForEffect = (ballHeightForEffect - ballHeight) / 2;
        }
        else {
            ballHeight = getResources().getDimension(R.dimen.dp100);
            ballWidth = getResources().getDimension(R.dimen.dp100);

            ballHeightForEffect = getResources().getDimension(R.dimen.dp210);
            ballWidthForEffect = getResources().getDimension(R.dimen.dp210);
            positionOffsetForEffect = (ballHeightForEffect - ballHeight) / 2;
        }
    }

    // Check whether Player catch ball or not
    public boolean isBallCaught(float touchX, float touchY, float ballX, float ballY) {
        // detect touch on ball.
        if (
                touchX > (ballX - (ballWidth) / 1.8)
                        && touchX < (ballX + 3 * ballWidth / 1.8)
                        && touchY > (ballY - (ballHeight) / 1.8)
                        && touchY < (ballY + 3 * ballHeight / 1.8)) {
            return true;
        }
        return false;
    }

    // View drawing the balls and holding the score
    class GameView extends RelativeLayout {

        BallScoreView scoreView;

        public GameView(Context context) {
            super(context);

            setFocusable(true);

            // The score view is pinned to the bottom center with a 10 px bottom margin.
            scoreView = new BallScoreView(context, nbPlayer);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0,0,0,10);
            scoreView.setLayoutParams(layoutParams);
            addView(scoreView);

            // The single-player title is replaced by the two player titles when two players play.
            scoreView.setScoreTitle1(context.getResources().getString(R.string.nbBall));
            if(nbPlayer == 2){
                scoreView.setScoreTitle1(context.getResources().getString(R.string.player1));
                scoreView.setScoreTitle2(context.getResources().getString(R.string.player2));
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawBitmap(ballP1, ballP1X, ballP1Y, paintScore);
            if (nbPlayer == 2) {
                canvas.drawBitmap(ballP2, ballP2X, ballP2Y, paintScore);
            }

            // The end dialog is shown once. In two-player mode the toast names player 1 only on a
            // strictly higher count, so a tie shows player 2.
            if (gameEnd && !isPlayAgainDialogShown) {
                showDialogsAndSendResult(0);
                isPlayAgainDialogShown = true;

                if (nbPlayer == 2) {
                    if (countCatchP1 > countCatchP2) {
                        Tools.showToastBackgroundWhite(BallActivity.this, getResources().getString(R.string.player1_win));
                    } else {
                        Tools.showToastBackgroundWhite(BallActivity.this, getResources().getString(R.string.player2_win));
                    }
                }
            }
        }
    }

    @Override
    protected String twoPlayersScore() {
        if (countCatchP1 == nbCatchToWin) {
            return getString(R.string.player1_win);
        } else {
            return getString(R.string.player2_win);
        }
    }

    /**
     * True only when strictly outside 0 to xMaxP1.
     */
    private boolean isOnborderXP1(float x) {
        return x < 0 || x > xMaxP1;
    }

    /**
     * Ball 2's range is the right half, from tableWidth/2 to xMaxP1 + tableWidth/2.
     */
    private boolean isOnborderXP2(float x) {
        return (x < tableWidth * 1 / 2
                || x > xMaxP1 + tableWidth * 1 / 2);
    }

    private boolean isOnborderY(float y) {
        return y < 0 || y > yMax;
    }

    // Set Ball movement speed according to game Level
    private void setSpeedByLevel(int level) {
        switch (level) {
            case 1:
                xSpeed1 = 4;
                ySpeed1 = 4;
                break;
            case 2:
                xSpeed1 = 7;
                ySpeed1 = 7;
                break;
            case 3:
                xSpeed1 = 10;
                ySpeed1 = 10;
                break;
        }

        if (nbPlayer == 2) {
            xSpeed2 = xSpeed1;
            ySpeed2 = -ySpeed1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (timer1 != null) {
            timer1.cancel();
        }

        if (timer2 != null) {
            timer2.cancel();
        }
    }
}
