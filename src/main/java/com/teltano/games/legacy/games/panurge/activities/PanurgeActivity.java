/*
 * Runs one sheep game: PanurgeView reports engine events through callbacks, and this activity
 * turns them into lives, level, percentage and timer updates. Once the engine is ready, onNewGame
 * resets the counters, starts a countdown in quick mode and restarts the engine. onAreaChange
 * advances a level past a fill threshold, and onSheepHitsMovingLine takes a life. The game ends at
 * zero lives, at the last level or when the quick timer runs out, each pausing the view and
 * calling showDialogsAndSendResult, and calculScore then reports the reached level and percentage.
 */
package com.teltano.games.legacy.games.panurge.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.panurge.NewGameCallBack;
import com.teltano.games.legacy.games.panurge.PanurgeView;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class PanurgeActivity extends GameActivity implements PanurgeView.SheepEngineCallBack, NewGameCallBack, DialogInterface.OnCancelListener {

	private TextView timeRemaining;
	private ImageView wolfIcon;

	private LinearLayout mLinearLivesLeft;
	private TextView mPercentContained;
	private TextView mLevelInfo;
	private PanurgeView mSheepsView;

	/**
	 * Sheep count passed to engine.reset; it doubles as the level number and the score, starting
	 * at new_game_num_sheeps and growing by one per level.
	 */
	private int mNumSheeps;
	private int mNumLives;
	/**
	 * Whole percent left by the engine fraction, e.g. a fraction of 0.37 gives 100 - 37 = 63; set
	 * back to 100 on a new game and on each level-up.
	 */
	private int finalPercentageFilled;

	/**
	 * Static, so shared by all instances, but reloaded from resources in every onCreate.
	 */
	private static int NEW_GAME_NUM_SHEEPS;
	private static int LEVEL_FOR_NEW_BONUS;
	private static double LEVEL_UP_THRESHOLD;
	private static int mNumLivesStart;
	private static long TIME_FOR_QUICK_GAME;
	private static int LEVEL_END_GAME;

	private final String TAG = "PanurgeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the base class has flagged doFinish, layout, resources and sounds are skipped.
		if (doFinish) {
			return;
		}

		gameMode = Game.currentGame.mode;

		setContentView(R.layout.game_panurge_layout);

		mSheepsView = (PanurgeView) findViewById(R.id.sheepsView);
		mSheepsView.setCallback(this);

		mPercentContained = (TextView) findViewById(R.id.percentContained);
		mLevelInfo = (TextView) findViewById(R.id.levelInfo);
		mLinearLivesLeft = (LinearLayout) findViewById(R.id.linearJokerLeft);
		timeRemaining = (TextView) findViewById(R.id.time_remaining);
		wolfIcon = (ImageView) findViewById(R.id.panurge_wolf_timer);

		NEW_GAME_NUM_SHEEPS = getResources().getInteger(R.integer.new_game_num_sheeps);
		LEVEL_FOR_NEW_BONUS = getResources().getInteger(R.integer.level_for_new_bonus);
		LEVEL_END_GAME = getResources().getInteger(R.integer.level_end_game);
		// Stored as strings and parsed here, so a malformed resource throws NumberFormatException
		// during onCreate.
		LEVEL_UP_THRESHOLD = Double.valueOf(getResources().getString(R.string.level_up_threshold));
		// Used as the countdown length in milliseconds, since onTick divides by 1000.
		TIME_FOR_QUICK_GAME = Long.valueOf(getResources().getString(R.string.time_for_quick_game));
		mNumLivesStart = 3;
		// Stays hidden until the last ten seconds of a quick game.
		wolfIcon.setVisibility(View.INVISIBLE);

		mNumSheeps = NEW_GAME_NUM_SHEEPS;
		mNumLives = mNumLivesStart;

		initSounds();
	}

	@Override
	protected ViewGroup getGameLayout() {
		return (ViewGroup) findViewById(R.id.root_panurge);
	}

	@Override
	public void resumeGame() {
		super.resumeGame();
		updateJoker(mLinearLivesLeft, mNumLives);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Refreshes the shared static screen height on every resume.
		ScreenSize.screenHeight = dm.heightPixels;
	}

	@Override
	public void onEngineReady(SheepEngine engine) {
		// The new game starts here because onNewGame resets the view's engine, which must exist
		// first.
		onNewGame();
	}

	/**
	 * Ends the game
	 */
	public void onEndGame(){
		SoundsManager.getInstance().playSound(R.raw.panurge_game_over);
		mSheepsView.setMode(PanurgeView.Mode.Paused);
		showDialogsAndSendResult(0);
	}

	@Override
	public void onSheepHitsMovingLine(SheepEngine engine, float x, float y){
		mNumLives--;
		// The game ends only on the exact step down to zero; otherwise a toast shows the remaining
		// count.
		if(mNumLives == 0){
			onEndGame();
		}
		else{
			String toastStr = updateLivesDisplay(mNumLives);
			Tools.showToastBackgroundWhite(this, toastStr);
		}
		updateJoker(mLinearLivesLeft, mNumLives);
	}

	@Override
	public void onAreaChange(SheepEngine engine){
		updateLevelDisplay(mNumSheeps);
		float percentFilled = engine.getPercentageFilled();
		// Example: a fraction of 0.25 gives 100 - (int) 25.0 = 75, the same value
		// updatePercentDisplay shows.
		finalPercentageFilled = 100 - (int) (percentFilled * 100);
		updatePercentDisplay(percentFilled);
		// Strictly greater, so a fraction equal to the threshold does not advance the level.
		if (percentFilled > LEVEL_UP_THRESHOLD){
			levelUp(engine);
		}
	}

	private void levelUp(SheepEngine engine) {
		mNumSheeps++;
		finalPercentageFilled = 100;
		// Reaching LEVEL_END_GAME sheep pauses and reports with finalPercentageFilled already 100.
		if (mNumSheeps == LEVEL_END_GAME)
		{
			mSheepsView.setMode(PanurgeView.Mode.Paused);
			showDialogsAndSendResult(0);
		}
		else
		{
			updatePercentDisplay(0);
			updateLevelDisplay(mNumSheeps);
			engine.reset(SystemClock.elapsedRealtime(), mNumSheeps);
			mSheepsView.setMode(PanurgeView.Mode.Bouncing);

			// With a resource value of 3, the sheep counts 3, 6 and 9 each add a life and a dog
			// sound.
			if(mNumSheeps % LEVEL_FOR_NEW_BONUS == 0) {
				SoundsManager.getInstance().playSoundTwice(R.raw.panurge_dog);
				mNumLives++;
				Tools.showToastBackgroundWhite(this, getResources().getString(R.string.toast_bonus_life));
			}
			updateJoker(mLinearLivesLeft, mNumLives);
		}
	}

	private void updatePercentDisplay(float percentFilled) {
		// A zero fraction displays 100, as at the start of every level.
		mPercentContained.setText(getString(R.string.percent_contained, 100 - (int)(percentFilled*100)));
	}
	
	
	@Override
	public void onNewGame() {
		finalPercentageFilled = 100;

		// Null-safe check; every mode other than "quick" hides the timer text instead.
		if(gameMode != null && gameMode.equals("quick")){
			countDownTimer = new CountDownTimerPausable(TIME_FOR_QUICK_GAME, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division floors, e.g. 9999 ms shows as 9 seconds.
					long secondsLeft = millisUntilFinished / 1000;
					timeRemaining.setText(secondsToString(secondsLeft));

					// dernieres 10 secondes
					if (secondsLeft <= 10) {
						timeRemaining.setTypeface(timeRemaining.getTypeface(), Typeface.BOLD);

						// gere l'affichage du cri de loup
						if (wolfIcon.getVisibility() == View.INVISIBLE) {
							wolfIcon.setVisibility(View.VISIBLE);
						} else {
							wolfIcon.setVisibility(View.INVISIBLE);
						}

						// lance le cri du loup
						if(secondsLeft==10) SoundsManager.getInstance().playSoundWithLoop(R.raw.panurge_wolf);
					}
				}

				@Override
				public void onFinish() {
					mSheepsView.setMode(PanurgeView.Mode.Paused);
					showDialogsAndSendResult(0);
					SoundsManager.getInstance().stop();
					wolfIcon.setVisibility(View.VISIBLE);

					// affiche 0:00
					timeRemaining.setText("0:00");
					timeRemaining.setTypeface(timeRemaining.getTypeface(), Typeface.BOLD);
				}
			}.start();
		}else{
			timeRemaining.setVisibility(View.GONE);
		}

		mNumSheeps = NEW_GAME_NUM_SHEEPS;
		mNumLives = mNumLivesStart;

		// Update views
		updatePercentDisplay(0);
		// A hint replaces the level number until the first area change calls updateLevelDisplay.
		mLevelInfo.setText(R.string.hint_start_explanation);
		// SheepsEngine
		mSheepsView.getEngine().reset(SystemClock.elapsedRealtime(), mNumSheeps);
		mSheepsView.setMode(PanurgeView.Mode.Bouncing);

		updateJoker(mLinearLivesLeft, mNumLives);
	}

	private void updateLevelDisplay(int levelNumber) {
        mLevelInfo.setText(getResources().getQuantityString(R.plurals.panurge_level, levelNumber, levelNumber));
	}

	public String updateLivesDisplay(int numLives){
		// Clamps negatives so the plural lookup and message never show a count below zero.
		if(numLives < 0)
			numLives = 0;
		return getResources().getQuantityString(R.plurals.lives_left, numLives, numLives);
	}

    /**
     * Generate icon of the number of joker left.
     * We have to make sure to add the same number than the numJokerLeft value
     * @param linearJokerLeft View that contains the joker icons
     * @param numJokerLeft Current number of joker left
     */
    protected void updateJoker(LinearLayout linearJokerLeft, int numJokerLeft) {
        int nbChildInParent = linearJokerLeft.getChildCount();
        // Surplus icons are removed from the front; indexes shift after each removal, but the
        // count ends right, e.g. 4 icons and 2 lives removes 2.
        if(nbChildInParent > 0 && nbChildInParent > numJokerLeft){
            for(int i = 0; i < nbChildInParent - numJokerLeft; i++) {
                View child = linearJokerLeft.getChildAt(i);
                linearJokerLeft.removeView(child);
            }
        } else {
            // Adds the missing icons, e.g. 1 icon and 3 lives appends 2; when counts match,
            // neither loop runs.
            for(int i = nbChildInParent; i < numJokerLeft; i++) {
                ImageView imgJoker = new ImageView(this);
                imgJoker.setImageResource(R.drawable.panurge_dog);
                LinearLayout.LayoutParams paramImgJoker = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins here are in pixels, not density-independent units.
                paramImgJoker.setMargins(0, 7, 0, 0);
                imgJoker.setLayoutParams(paramImgJoker);
                linearJokerLeft.addView(imgJoker);
            }
        }
    }

    private String secondsToString(long s) {
		// Example: 65 seconds gives 1 minute and 5 seconds, formatted as "1:05".
		long minutes = s / 60;
		s -= minutes * 60;
		if (s < 10) {
			return minutes + ":0" + s;
		} else {
			return minutes + ":" + s;
		}
	}

	/**
	 * Initialize the sound pool (load Sounds)
	 */
	private void initSounds() {
		final ArrayList<Integer> additionalSound = new ArrayList<Integer>();
		additionalSound.add(R.raw.panurge_dog);
		additionalSound.add(R.raw.panurge_wolf);
        additionalSound.add(R.raw.panurge_game_over);

		// Loads the game's extra sounds alongside the defaults; the empty callback means nothing
		// waits for loading.
		SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, additionalSound, new SoundsManager.SoundPoolLoadedCallback() {
			@Override
			public void onSoundsLoaded()
			{
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void calculScore()
	{
		super.calculScore();
		// Score is the level (sheep count) and the final whole percentage.
		gameScore.setScores(mNumSheeps,finalPercentageFilled);
        gameScore.setExtraData(gameMode);
		Log.d(TAG,"calculScore : " + gameScore.toString()+ "\n" + mNumSheeps + (1 - (finalPercentageFilled/(float)100)));

		// Reports starting lives and lives lost, e.g. 3 and 3 - 1 = 2.
		gameParams.setAnswers(mNumLivesStart, mNumLivesStart - mNumLives);

		// Level plus the used fraction, e.g. 4 sheep at 63 gives 4 + 0.37 = 4.37; right after a
		// level-up it is a whole number.
		gameParams.setNbChallenges(mNumSheeps + (1 - (finalPercentageFilled / (float) 100)));


	}

	@Override
	protected int calcPerformance() {
		// Performance equals the score points only when the play_with_performances resource is
		// true.
		if(Tools.isResourceTrue(this, R.string.play_with_performances)){
			return gameScore.getNbPoints();
		}
		return NO_PERFORMANCE_SET;
	}

}
