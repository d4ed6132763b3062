/*
 * Runs a game in which the entries of a generated sequence fade in and out one at a time, and the
 * player taps a single button when the shown entry completes a run of consecutive values. onCreate
 * reads the speed, order mode and run length for the level from resource arrays and builds a
 * SequenceGenerator. After an initial delay it starts an appear animation, whose end starts a
 * disappear animation, whose end either records a missed run end or moves the cursor on. A click
 * pauses the current animation and shows a success or failure screen listing the latest entries.
 * After a fixed delay the display is restored and the animation resumes, or the rest of the run is
 * skipped; calculScore turns the right, wrong and missed counters into four scores.
 */
package com.teltano.games.legacy.games.sequence;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.AlphaWithPausingAnimation;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

public class SequenceActivity  extends GameActivity {
	
	/**
	 * End points of the fades: an entry fades from the low value to full opacity and back, each
	 * half taking animationSpeedSequenceEntryInMs.
	 */
	private final static float ANIMATION_LOW_OPACITY = 0.001f;
	private final static float ANIMATION_FULL_OPACITY = 1f;
	
	private String tag = "LogSequenceActivity";
	/**
	 * Cleared while the answer screen is shown so clicks during the pause are ignored; set again
	 * in resetAnswerDisplay.
	 */
	private boolean enableButtons = true;
	private ClickControllerButton centerButton;
	private AlphaWithPausingAnimation currentAnimation;
	private RelativeLayout mainBackground;
	private TextView sequenceDisplayView;
	private TextView sequenceHintDisplayView;
	
	private int animationSpeedSequenceEntryInMs;
	/**
	 * Counts series ends that passed without a click; each one is also added to nbWrongAnswers,
	 * which calculScore relies on to separate wrong clicks from misses.
	 */
	private int numberOfRightAnswersMissed;
	/**
	 * Allows one answer per displayed entry; it is reset each time an appear animation starts, so
	 * it covers both the fade-in and the fade-out of that entry.
	 */
	private boolean userHasClickedForCurrentSequenceEntry;
	private SequenceGenerator sequenceGenerator;
	private Handler pauseAnimationHandler;
	/**
	 * Original text colour, saved because changeDisplayToAnswerDisplay overwrites it and
	 * resetAnswerDisplay must restore it.
	 */
	private int textColorSequenceDisplayView;

	@Override
	public void initialize() {

	}

	// Appelé à la création de l'activité
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_sequence_activity_layout);
		// When the superclass has set doFinish, setup stops after the layout is set, so no views,
		// sounds or generator are prepared.
		if (doFinish) {
			return;
		}
		mainBackground = findViewById(R.id.sequence_main_wrapper);
		sequenceDisplayView = findViewById(R.id.sequence_text_view);
		sequenceHintDisplayView = findViewById(R.id.sequence_text_view_clue);
		textColorSequenceDisplayView = sequenceDisplayView.getCurrentTextColor();
		initializeClickButtons();
		initSounds();
		pauseAnimationHandler = new Handler();
		numberOfRightAnswersMissed = 0;
		initGeneratorAndSequence();
		setRuleHintText();
		userHasClickedForCurrentSequenceEntry = false;
		// The generator and hint must exist first, because the delayed runnable reads the current
		// entry from the generator.
		showFirstSequenceEntry();
	}

	@Override
	protected ViewGroup getGameLayout() {
		return findViewById(R.id.sequence_main_wrapper);
	}

	private void setRuleHintText() {
		TextView ruleHint = findViewById(R.id.sequence_rule_explanation_label);
		ruleHint.setText(sequenceGenerator.getRuleHintText(this.getResources(), getPackageName()));
	}

	private void initGeneratorAndSequence() {
		// A parameter of 0 selects the numbers exercise and any other value the letters one; the
		// generator applies the same test to pick its alphabet.
		boolean isNumbersExercise = (Game.currentGame.allPurposeParameter == 0);
		
		if (isNumbersExercise) {
			// Each resource array is indexed by level - 1, so level 1 reads the first element; the
			// level must lie between 1 and the array length.
			animationSpeedSequenceEntryInMs = Tools.intResourceArray(this, R.string.sequence_animation_speed_by_level_numbers)[Game.currentGame.level - 1];
		} else {
			animationSpeedSequenceEntryInMs	= Tools.intResourceArray(this, R.string.sequence_animation_speed_by_level_letters)[Game.currentGame.level - 1];
		}

		int generatorShuffleMode;
		if (isNumbersExercise) {
			generatorShuffleMode = Tools.intResourceArray(this, R.string.sequence_order_by_level_numbers)[Game.currentGame.level - 1];
		} else {
			generatorShuffleMode = Tools.intResourceArray(this, R.string.sequence_order_by_level_letters)[Game.currentGame.level - 1];
		}

		int lengthOfSingleSequence;
		if (isNumbersExercise) {
			lengthOfSingleSequence = Tools.intResourceArray(this, R.string.sequence_suite_length_by_level_numbers)[Game.currentGame.level - 1];
		} else {
			lengthOfSingleSequence = Tools.intResourceArray(this, R.string.sequence_suite_length_by_level_letters)[Game.currentGame.level - 1];
		}

		// The sequence must be generated here, before setRuleHintText and the first entry display
		// read from it.
		sequenceGenerator = new SequenceGenerator(Game.currentGame.allPurposeParameter, generatorShuffleMode, lengthOfSingleSequence);
		sequenceGenerator.generateAndInitSequence();
	}

	private void initSounds() {
		SoundsManager.getInstance().initializeSoundPool(this, () -> { });
	}


	private void showFirstSequenceEntry() {
		Handler handler = new Handler();
		// Waits the configured delay, then shows entry 0 and starts the appear/disappear chain.
		handler.postDelayed(
				() -> {
					setCurrentSequenceEntry();
					doAppearAnimationOfSequenceEntry();
				},
				this.getResources().getInteger(R.integer.duration_sequence_waiting_time_before_first_animation_ms)
		);
	}


	private void doAppearAnimationOfSequenceEntry() {
		AlphaWithPausingAnimation appearAnimation = new AlphaWithPausingAnimation(ANIMATION_LOW_OPACITY, ANIMATION_FULL_OPACITY);
		appearAnimation.setDuration(animationSpeedSequenceEntryInMs);
		// setFillAfter keeps the view at full opacity after the fade-in, so the entry stays
		// visible until the fade-out starts.
		appearAnimation.setFillAfter(true);
		appearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains straight into the fade-out, so each entry stays on screen for two
				// animation durations unless a click pauses it.
				doDisappearAnimationOfSequenceEntry();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		userHasClickedForCurrentSequenceEntry = false;
		currentAnimation = appearAnimation;
		sequenceDisplayView.startAnimation(currentAnimation);
	}

	private void doDisappearAnimationOfSequenceEntry() {
		AlphaWithPausingAnimation disappearAnimation = new AlphaWithPausingAnimation(ANIMATION_FULL_OPACITY, ANIMATION_LOW_OPACITY);
		disappearAnimation.setDuration(animationSpeedSequenceEntryInMs);
		disappearAnimation.setFillAfter(true);
		disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the last entry of a series demands a click; if it fades out unclicked, it
				// counts as both a wrong answer and a missed right answer, and the advance is
				// deferred to displayUserMissedCorrectAnswer.
				if (userDidNotClickForSeriesEntry()) {
					// User didn't click on the last element of a series - that's wrong
					displayUserMissedCorrectAnswer();
					nbWrongAnswers++;
					numberOfRightAnswersMissed++;
					SoundsManager.getInstance().playSoundForWrongAnswer();
				} else {
					// Any other entry, including a series end that was clicked and whose pause has
					// ended, moves straight on.
					animateNextSequenceEntry();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		currentAnimation = disappearAnimation;
		sequenceDisplayView.startAnimation(currentAnimation);
	}

	private void animateNextSequenceEntry() {
		// Advances the cursor by one; once it passes the last entry, the game ends instead of
		// showing another entry.
		sequenceGenerator.goToNextSequenceEntry();
		if(!sequenceGenerator.isSequenceEnd()) {
			setCurrentSequenceEntry();
			doAppearAnimationOfSequenceEntry();
		} else {
			doGameEnd();
		}
	}

	private void skipCurrentSequenceAndJumpToNextEntry() {
		// Jumps past the remaining entries of the series under the cursor, e.g. from position 7 of
		// a series at 6 to 8 to position 9.
		sequenceGenerator.skipCurrentSeriesAndGoToNextSequenceEntry();
		if(!sequenceGenerator.isSequenceEnd()) {
			setCurrentSequenceEntry();
			doAppearAnimationOfSequenceEntry();
		} else {
			doGameEnd();
		}
	}

	private void doGameEnd() {
		showDialogsAndSendResult(0);
	}

	private boolean userDidNotClickForSeriesEntry() {
		// True only for the last entry of a series that got no click during its appear and
		// disappear animations.
		return sequenceGenerator.isCurrentEntryLastPartOfAValidSeries() && !userHasClickedForCurrentSequenceEntry;
	}
	private void setCurrentSequenceEntry() {
		String representation = sequenceGenerator.getCurrentSequenceEntryRepresentation();
		// The generator returns null once the cursor is past the end, which is shown as
		// placeholder text.
		sequenceDisplayView.setText(representation == null ? "???" : representation);
	}

	private void initializeClickButtons() {
		centerButton = findViewById(R.id.sequence_click_controller_button);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(tag, "onClick");
				// Ignores clicks while the answer screen is shown, and any second click on the
				// same entry.
				if (enableButtons && !userHasClickedForCurrentSequenceEntry) {
					userHasClickedForCurrentSequenceEntry = true;
					// A click on the last entry of a series is the only right answer.
					if(sequenceGenerator.isCurrentEntryLastPartOfAValidSeries()) {
						pauseCurrentAnimationForAnswer(true, false);
						nbRightAnswers++;
						SoundsManager.getInstance().playSoundForCorrectAnswer();
					} else {
						// Any other click is wrong; if it hits an interior entry of a series, the
						// rest of that series is skipped after the pause, while a click on a
						// filler or on a series' first entry lets the animation resume.
						pauseCurrentAnimationForAnswer(false, sequenceGenerator.isCurrentEntryPartOfAValidSeriesButNotFirstOrLastPosition());
						nbWrongAnswers++;
						SoundsManager.getInstance().playSoundForWrongAnswer();
					}
				}
			}
		};
		centerButton.setOnClickListener(clickListener);
	}

	private void pauseCurrentAnimationForAnswer(boolean userClickIsCorrect, boolean doSkipCurrentSeriesAfterwards) {
		// Before the first animation starts, currentAnimation is null and no pause or answer
		// screen is shown.
		if(currentAnimation != null) {
			centerButton.setVisibility(View.INVISIBLE);
			changeDisplayToAnswerDisplay(userClickIsCorrect);
			currentAnimation.pause();

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Runs after the configured pause: it restores the normal display, then either
					// skips the series or resumes the paused animation.
					resetAnswerDisplay();
					centerButton.setVisibility(View.VISIBLE);
					if(doSkipCurrentSeriesAfterwards) {
						skipCurrentSequenceAndJumpToNextEntry();
					} else {
						currentAnimation.resume();
					}
				}
			};

			pauseAnimationHandler.postDelayed(
					runnable,
					getResources().getInteger(R.integer.duration_sequence_pause_time_for_click_ms)
			);
		}
	}

	/**
	 * Shows the failure screen for the same pause duration as a wrong click, then advances to the
	 * next entry.
	 */
	private void displayUserMissedCorrectAnswer() {
		centerButton.setVisibility(View.INVISIBLE);
		changeDisplayToAnswerDisplay(false);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				centerButton.setVisibility(View.VISIBLE);
				resetAnswerDisplay();
				animateNextSequenceEntry();
			}
		};

		pauseAnimationHandler.postDelayed(
				runnable,
				getResources().getInteger(R.integer.duration_sequence_pause_time_for_click_ms)
		);
	}

	private void changeDisplayToAnswerDisplay(boolean isClickRightAnswer) {
		enableButtons = false;
		// One colour resource drives both the background and the text colour of the hidden main
		// view.
		int backgroundColor = isClickRightAnswer ? R.color.success_background : R.color.failure_background ;
		mainBackground.setBackgroundColor(getResources().getColor(backgroundColor));
		sequenceDisplayView.setVisibility(View.INVISIBLE);
		sequenceDisplayView.setTextColor(getResources().getColor(backgroundColor));
		sequenceHintDisplayView.setVisibility(View.VISIBLE);
		sequenceHintDisplayView.setTextColor(getResources().getColor(R.color.white));
		// The hint lists the current entry and up to lengthOfSingleSequence - 1 entries before it,
		// so the player sees the run just shown.
		sequenceHintDisplayView.setText(sequenceGenerator.getCurrentSequenceRepresentation());
	}

	private void resetAnswerDisplay() {
		enableButtons = true;
		sequenceDisplayView.setVisibility(View.VISIBLE);
		sequenceHintDisplayView.setVisibility(View.GONE);
		mainBackground.setBackgroundColor(getResources().getColor(R.color.sequence_default_background));
		sequenceDisplayView.setTextColor(textColorSequenceDisplayView);
		// Restores the text of the entry under the cursor after the answer screen.
		sequenceDisplayView.setText(sequenceGenerator.getCurrentSequenceEntryRepresentation());
	}

	@Override
	public void calculScore (){
		super.calculScore();
		// Misses are included in nbWrongAnswers, so subtracting them leaves only wrong clicks;
		// e.g. 4 wrong answers with 1 miss gives 3.
		int numberOfAnswersMissedExcludingRightOnesMissed = nbWrongAnswers - numberOfRightAnswersMissed;
		gameScore.setScore1(nbRightAnswers);
		gameScore.setScore2(nbWrongAnswers);
		gameScore.setScore3(numberOfAnswersMissedExcludingRightOnesMissed);
		gameScore.setScore4(numberOfRightAnswersMissed);
		Log.d("SequenceActivity", "calculScore : " + gameScore.toString());
	}

}
