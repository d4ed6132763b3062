/*
 * Hosts the Pong game screen. After the base setup it loads the paddle hit sound, builds a
 * PongView with one or two players depending on Game.nbPlayer, and places that view in the pong
 * container. The view reports the end of a match from its game thread, and the callback moves the
 * result handling onto the UI thread. Lifecycle calls start and stop the view's game thread. When
 * a match ends, the view's counters become the game score and the two-player verdict.
 */
package com.teltano.games.legacy.games.pong;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.pong.model.PongPlayer;
import com.teltano.stimart.utils.SoundsManager;

import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PongActivity extends GameActivity {

    protected PongView pongView;

    // The view calls this from its game thread when a match ends. runOnUiThread moves the result
    // dialogs onto the UI thread, where views may be changed.
    protected final PongView.MatchCallback pongGamePlayCallback = new PongView.MatchCallback() {
        @Override
        public void onMatchEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleGameFinished();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_pong_activity_layout);

        // If the inherited doFinish flag is set after the base onCreate, sound and view setup are
        // skipped.
        if (doFinish) return;

        // add sounds to the pool.
        initSounds();

        initPongView();
    }

    private void initSounds() {
        ArrayList<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.ball_paddle_hit);
        // The load callback is empty, so view setup goes on without waiting for the sound to
        // finish loading.
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, sounds, new SoundsManager.SoundPoolLoadedCallback() {
            @Override
            public void onSoundsLoaded() {

            }
        });
    }

    public void initPongView() {
        Log.i("MAE","initPongView number of players = " + Game.nbPlayer);
        // Two-player mode needs named players for the score display and the end check. In other
        // modes the view is built with null players.
        if(Game.nbPlayer == 2) {
            pongView = new PongView(this, pongGamePlayCallback, getLeftPongPlayer(), getRightPongPlayer());
        } else {
            pongView = new PongView(this, pongGamePlayCallback);
        }

        RelativeLayout pongContainer = findViewById(R.id.pong_container);
        pongContainer.addView(pongView);
    }

    @Override
    public void initialize() {
        // not used
    }

    public void handleGameFinished() {
        // This is reached through the view's match callback, after the view has stopped its game
        // loop.
        showDialogsAndSendResult(0);
    }

    public PongPlayer getRightPongPlayer() {
        return new PongPlayer("2", getResources().getString(R.string.player2),0, false, false );
    }

    public PongPlayer getLeftPongPlayer() {
        return new PongPlayer("1", getResources().getString(R.string.player1),0, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This starts a new game thread and backdates the view's start time, so the match clock
        // continues from the time it showed before the pause.
        pongView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pongView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pongView.pause();
    }

    @Override
    public void calculScore() {
        // Score 1 is the count of left-paddle hits, score 2 the failed balls and score 3 the
        // seconds left. The last two are 0 unless the single-player score view exists.
        super.calculScore();
        gameScore.setScore1(pongView.getNbHitBall());
        gameScore.setScore2(pongView.getFailedBallsAtGameEnd());
        gameScore.setScore3(pongView.getRemainingSecondsAtGameEnd());
        Log.d("PongActivity", "calculScore : " + gameScore.toString());
        gameParams.setAnswers(gameScore.getScore1(), gameScore.getScore2());
        Log.d("PongActivity", "calculScore : " + gameParams.toString());
    }

    @Override
    protected String twoPlayersScore() {
        // The left player is player 1 and the right one player 2, as named in the getters.
        if (pongView.getLeftPlayer().getScore() > pongView.getRightPlayer().getScore()) {
            // Ties fall through to the equality message.
            return getString(R.string.player1_win);
        } else if (pongView.getLeftPlayer().getScore() < pongView.getRightPlayer().getScore()) {
            return getString(R.string.player2_win);
        } else {
            return getString(R.string.equality);
        }
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.pong_container);
    }

    public PongView getPongView() {
        return pongView;
    }
}
