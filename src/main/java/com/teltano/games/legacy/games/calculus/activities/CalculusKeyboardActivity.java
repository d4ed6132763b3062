/*
 * Single-player calculus game where the answer is typed on a custom numeric keyboard instead of
 * chosen from options. onCreate builds the layout, creates a ChallengeGame and starts loadData,
 * which generates the challenges on a worker thread and posts the first one to the main thread
 * through uiThreadHander. Each press of the answer button checks the typed number, disables the
 * button and records the answer. After delayNewQuestion milliseconds it calls gameNextStep, which
 * either ends the game or shows the next challenge.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeGame;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.CustomKeyboard;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

/**
 * Calculus game in which the player types the answer on a custom keyboard
 */
public class CalculusKeyboardActivity extends GameActivity {

  EditText answer;
  TextView question;
  ImageTextButton buttonAnswer;

  CustomKeyboard customKeyboard;

  protected ChallengeQuestion challenge;
  /**
   * Built with the activity on the main thread, so runnables posted to it from worker threads run
   * where views may be touched.
   */
  protected final Handler uiThreadHander = new Handler();

  protected ChallengeGame currentGame;

  int delayNewQuestion;
  boolean isDifficult = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the base class has marked the activity to finish, no layout is built and no challenges
    // are loaded.
    if (doFinish) {
      return;
    }
    // Milliseconds between answering and the next question, during which the answer button stays
    // disabled.
    delayNewQuestion = 1000;

    this.isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);
    setContentViewWithLayout();
    initialize();
    loadData();

    gameMode = Game.currentGame.mode;
  }

  protected void setContentViewWithLayout() {
    setContentView(R.layout.activity_calculus_fill);

    KeyboardView keyboardView = (KeyboardView) findViewById(R.id.custom_calculus_keyboard);
    // Create the Keyboard
    customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.numeric_calculus);

    question = (TextView) findViewById(R.id.titleGame);

    answer = (EditText) findViewById(R.id.answer);
    customKeyboard.registerEditText(answer);

    buttonAnswer = (ImageTextButton) findViewById(R.id.buttonAnswer);
    buttonAnswer.setBackgroundResource(R.drawable.background_button_option);

    RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root);

    if (Tools.isResourceTrue(this, R.string.calculus_with_background_images)) {
      imageLoader.loadNinePatchBackground(
          getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", this.getPackageName()),
          rootLayout);
    } else {
      rootLayout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
    }
  }

  @Override
  public void initialize() {
    currentGame = new ChallengeGame<>(1);
    currentGame.setStyleDeJeu(0);
    // The round count equals the number of challenges loadData generates, so each round has a
    // challenge.
    currentGame.setNumRounds(ChallengeGame.standardChallengeLength);
  }

  /**
   * Generates the challenges in a background thread, then shows the first one
   */
  protected void loadData() {
    (new Thread() {
      private ChallengeQuestion[] challenges;

      @Override
      public void run() {
        ChallengeProvider provider = new ChallengeProvider();
        challenges = provider.getChallenges(Game.currentGame.level, ChallengeGame.standardChallengeLength, isDifficult);
        currentGame.setChallenges(challenges);
        // Single player, at index 0
        challenge = (ChallengeQuestion) currentGame.getNextChallenge(0);

        // The challenge field is written on this worker thread and read by setCurrentChallenge
        // only after this post, so the first question appears once generation is done.
        uiThreadHander.post(new Runnable() {
          public void run() {
            setCurrentChallenge();
          }
        });
      }
    }).start();
  }

  protected void setCurrentChallenge() {
    // Clears the previous answer and its red or green color, and re-enables the button that
    // onClick disabled.
    answer.setText("");
    answer.setTextColor(Color.BLACK);
    buttonAnswer.setEnabled(true);

    question.setText(challenge.getQuestion());
  }

  public void onClick(View v) {
    // Strip leading zeros from the answer
    String answerText = String.valueOf(answer.getText()).replaceFirst("^0+(?!$)", "");
    answer.setText(answerText);

    if (answerText.equals("")) {
      Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.enter_answer));

      return;
    }

    // Shows the solution by dropping the question's last character, the "?", and appending the
    // answer, so "12 + 5 = ?" becomes "12 + 5 = 17".
    String questionText = challenge.getQuestion().substring(0, challenge.getQuestion().length() - 1) + challenge.getAnswer();
    question.setText(questionText);

    if (!answerText.equals(challenge.getAnswer())) {
      ++nbWrongAnswers;
      SoundsManager.getInstance().playSoundForWrongAnswer();
      answer.setTextColor(Color.RED);

      Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.bad_calculate));
    } else {
      ++nbRightAnswers;
      SoundsManager.getInstance().playSoundForCorrectAnswer();
      answer.setTextColor(getResources().getColor(R.color.calculus_good_answer));

      Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.good_calculate));
    }

    (new Thread() {
      @Override
      public void run() {
        // An interrupted sleep is ignored, so the next step still follows.
        try {
          Thread.sleep(delayNewQuestion);
        } catch (Exception e) {
        }

        uiThreadHander.post(new Runnable() {
          public void run() {
            gameNextStep();
          }
        });
      }
    }).start();

    // Stays disabled until setCurrentChallenge, so taps during the delay cannot record extra
    // answers.
    buttonAnswer.setEnabled(false);

    // gameNextStep is posted only after the delay and runs on this same main thread, so by then
    // isGameOver already counts this answer.
    currentGame.addAnswer(0, answerText);    // By default, the player 1 is at 0
  }

  protected void gameNextStep() {
    if (currentGame.isGameOver(0)) {    // Always 0 because there is only one player
      showDialogsAndSendResult(0);
    } else {
      challenge = (ChallengeQuestion) currentGame.getNextChallenge(0);
      setCurrentChallenge();
    }
  }
}
