/*
 * Shows one multiple-choice quiz question in a dialog-styled screen and reports whether the player
 * answered it correctly. onCreate loads the challenge whose index arrives in the intent, fills the
 * question, four answer buttons and an explanation, and may start the question's audio clip.
 * Tapping an answer records it on the challenge, colours the right and wrong buttons, and sets the
 * result to 1 or 2. After two seconds it shows the close button, plus the explanation button when
 * there is an explanation. Text-to-speech reads the question and then each answer in turn through
 * onSpeechDone, and zoom buttons step the explanation text through three sizes.
 */
package com.teltano.games.legacy.games.quizzle.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.quizzle.models.GameQuizzle;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.SoundsManager;
import com.teltano.stimart.utils.Tools;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.TextToSpeechManager;

import java.io.IOException;

public class QCMCustomDialogActivity extends Activity implements TextToSpeechManager.TextToSpeechListener {
    private static final String TAG = QCMCustomDialogActivity.class.getSimpleName();
    /**
     * Questions longer than this many characters get the smaller question text size and centred
     * gravity.
     */
    public static final int MAX_QUESTION_LENGTH = 100;
    /**
     * Index of the answer button the player tapped, read from that button's tag.
     */
    int answer = 0;
    ColorizableButton textToSpeechButton;
    protected boolean isExplanationDisplayed = false;
    protected String explication;

    Button[] listButtonAnswer;
    Button buttonExplanation;
    ColorizableButton buttonNext;

    String question;
    int answerIndex;

    private ChallengeQuestion currentChallenge;
    Button buttonPlay;
    String[] answersArray;
    /**
     * Explanation text sizes from small to large, indexed by currentSize, which starts at 0 and
     * stays within 0 to 2.
     */
    private static final int[] textSize = {
            R.dimen.description_text_size_small,R.dimen.description_text_size_medium,R.dimen.description_text_size_large
    };
    int currentSize;
    Animation zoomAnimation;

    protected boolean isPlaying;
    protected MediaPlayer mediaPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_quizzle_qcm_dialog_layout);

        // With no "index" extra the first challenge, index 0, is shown.
        int challengeIndex = getIntent().getIntExtra("index", 0);
		System.out.println(" challenge index : "+ challengeIndex);
        currentChallenge = GameQuizzle.game.getChallenge(challengeIndex);

        if(currentChallenge == null) {
            Log.d(TAG, "Something went wrong");
        }
        else {
        	Log.d(TAG, "It's ok ");
        }

        zoomAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_scale);

        question = currentChallenge.getQuestion();
        explication = currentChallenge.getExplanation();
        // Exactly four options are read, matching the four answer buttons by index 0 to 3.
        answersArray = new String[4];
        for (int i=0;i< answersArray.length;i++) {
            answersArray[i] = currentChallenge.getOption(i);
        }
        answerIndex = currentChallenge.getAnswerIndex();

        TextView text = (TextView) findViewById(R.id.qcm_title);
        TextView textExplication = (TextView) findViewById(R.id.qcm_explication);

        text.setText(question);

        textExplication.setText(explication);
        if(question.length() > MAX_QUESTION_LENGTH) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.reduced_question_text_size));
            text.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        buttonNext = (ColorizableButton) findViewById(R.id.closeQCM);
        buttonExplanation = (Button) findViewById(R.id.getExplanation);
        textExplication.setMovementMethod(new ScrollingMovementMethod());

        // Stops any reading and finishes the screen; the caller receives the result code set when
        // the answer was chosen.
        buttonNext.setOnClickListener( v -> {
            TextToSpeechManager.stop();
            buttonNext.setVisibility(View.GONE);
            finish();
        });

        textToSpeechButton = (ColorizableButton) findViewById(R.id.audio_question);
        // The read-aloud button is hidden when the speech engine is off. Otherwise, with a main
        // language set, speech is switched for this screen, and onDestroy switches it back to the
        // main language.
        if(!TextToSpeechManager.engineIsOn()) {
            textToSpeechButton.setVisibility(View.GONE);
        } else if(AppManager.getAppManager().getMainLang() != null) {
        	TextToSpeechManager.handleMultipleLanguagesActivity(Game.language, AppManager.getAppManager().getMainLang());
        }
        
        ImageView zoom = (ImageView) findViewById(R.id.zoom);
        ImageView dezoom = (ImageView) findViewById(R.id.dezoom);
        zoom.setBackgroundResource(R.drawable.quizzle_zoom_in);
        dezoom.setBackgroundResource(R.drawable.quizzle_zoom_out);

        // A tap stops speech already running. When the explanation is shown, the question and
        // explanation are read as one text. Otherwise the chain starts: the question first, then
        // each answer.
        textToSpeechButton.setOnClickListener( v -> {
            if(TextToSpeechManager.isSpeaking()) {
                TextToSpeechManager.stop();
            } else if(isExplanationDisplayed){
                TextToSpeechManager.speak(question + "\n" + explication);
            }
            else {
                animateReadingQuestion();
            }
        });

        // Each tap moves one size up until the largest. For example, from size 1 a tap applies
        // size 2 and hides the zoom button, since 2 is the last index; the zoom-out button is
        // always shown again.
        zoom.setOnClickListener( v -> {
            if(currentSize < textSize.length-1) {
                currentSize += 1;
                textExplication.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));
            }
            dezoom.setVisibility(View.VISIBLE);
            if(currentSize == textSize.length-1) zoom.setVisibility(View.INVISIBLE);
        });

        dezoom.setOnClickListener( v -> {
            if(currentSize > 0) {
                currentSize -= 1;
                textExplication.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));
            }
            zoom.setVisibility(View.VISIBLE);
            if(currentSize == 0) dezoom.setVisibility(View.INVISIBLE);
        });
        // Both zoom buttons stay hidden until the explanation is displayed.
        zoom.setVisibility(View.GONE);
        dezoom.setVisibility(View.GONE);

        boolean reduceAnswerText = false;
        // If any one answer is longer than 30 characters, all four buttons use the reduced text
        // size, so the buttons stay the same size.
        if(answersArray[0].length() > 30 || answersArray[1].length() > 30
                || answersArray[2].length() > 30|| answersArray[3].length() > 30) {
            reduceAnswerText = true;
        }

        listButtonAnswer = new Button[4];
        int[] id_buttons = {R.id.buttonAnswer1, R.id.buttonAnswer2, R.id.buttonAnswer3, R.id.buttonAnswer4};
        for (int i = 0; i < listButtonAnswer.length; i++) {
            listButtonAnswer[i] = (Button) findViewById(id_buttons[i]);
            if(reduceAnswerText) {
                listButtonAnswer[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.reduced_answer_text_size));
            }
            listButtonAnswer[i].setText(answersArray[i]);
            // The tag stores the button's index, which buttonAnswerPressed reads back as the
            // chosen answer.
            listButtonAnswer[i].setTag(i);
            final int index = i;
            listButtonAnswer[index].setOnClickListener( v -> buttonAnswerPressed(v));
        }

        // Toggles between the answer buttons and the explanation. Clearing each button's animation
        // stops a reading highlight, and onSpeechDone ends the reading chain while the explanation
        // is displayed.
        buttonExplanation.setOnClickListener( v -> {
            isExplanationDisplayed = !isExplanationDisplayed;
            if (isExplanationDisplayed) {
                for (int i = 0; i < listButtonAnswer.length; i++) {
                    listButtonAnswer[i].clearAnimation();
                    listButtonAnswer[i].setVisibility(View.INVISIBLE);
                }
                textExplication.setVisibility(View.VISIBLE);
                buttonExplanation.setText(R.string.answers);
                zoom.setVisibility(View.VISIBLE);
                dezoom.setVisibility(View.VISIBLE);
            } else {
                textExplication.setVisibility(View.INVISIBLE);
                for (int i = 0; i < listButtonAnswer.length; i++) {
                    listButtonAnswer[i].setVisibility(View.VISIBLE);
                }
                buttonExplanation.setText(R.string.explication_string);
                zoom.setVisibility(View.GONE);
                dezoom.setVisibility(View.GONE);
            }
        });

        buttonPlay = (Button) findViewById(R.id.imagePlayer);
        // The layout may not contain a play button; then no audio is set up and initSounds is not
        // called.
        if(buttonPlay != null) {
            if (currentChallenge.getAudioFileName() != null) {
                // A MediaPlayer is created only when the audio file exists. The button starts with
                // the pause icon because playback begins at once.
                if(Tools.fileExists(4, currentChallenge.getAudioFileName())) {
                    mediaPlayer = new MediaPlayer();
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonPlay.setOnClickListener(new PlayButtonListener());
                    buttonPlay.setBackgroundResource(R.drawable.quizzle_button_pause);
                    playMusic(AppResourcesManager.getAppResourcesManager().getPathQuestionsAudios() + currentChallenge.getAudioFileName());
                }
                else buttonPlay.setVisibility(View.GONE);
            } else
                buttonPlay.setVisibility(View.GONE);

            initSounds();
        }
    }

    /**
     * Empty hook called at the end of onCreate when a play button exists; subclasses may override
     * it.
     */
    protected void initSounds() {}

    /**
     * Position in the reading chain: -1 while the question is read, 0 to 3 while that answer is
     * read.
     */
    int questionToRead = -1;
    /**
     * Registers this activity as the speech listener, so each finished utterance calls
     * onSpeechDone and the chain moves on.
     */
    private void animateReadingQuestion() {
        TextToSpeechManager.setListener(this);
        questionToRead = -1;

        TextToSpeechManager.speak(question);
    }

    /**
     * Outside online mode the challenge is first marked as opened. Reading stops, the tapped index
     * becomes the answer, the buttons are updated, and only then is the answer saved on the
     * challenge.
     */
    public void buttonAnswerPressed(View v) {
        Log.i(TAG, "buttonConfirmPressed()");
        if(!Game.currentGame.onlineMode) GameQuizzle.game.setOpenedChallenges(currentChallenge);

        resetTextToSpeech();

        answer = (Integer) v.getTag();
        changeStatusButton();
        Log.d("TAG", "setChosenAnswer to " + answer + " for question " + currentChallenge.getServerId());
        currentChallenge.setChosenAnswer(answer);
    }

    private void resetTextToSpeech() {
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        clearButtonAnimation();
        questionToRead = -1;
    }

    private void clearButtonAnimation() {
        for(Button s: listButtonAnswer) {
            s.clearAnimation();
        }
    }

    /**
     * Shows the outcome and locks the buttons. For example, with correct index 2 and tapped index
     * 0, button 2 turns green, button 0 turns red and the result is 2; a correct tap gives result
     * 1. The clip's play button is hidden, and all answer buttons are disabled so the choice
     * cannot change.
     */
    public void changeStatusButton() {
        if(buttonPlay != null ){
            buttonPlay.setVisibility(View.GONE);
        }

        if(answer == answerIndex){
            listButtonAnswer[answer].setBackgroundColor(getResources().getColor(R.color.buttons_right));
            setResult(1);
            playSoundForCorrectAnswer();

        } else {
            listButtonAnswer[answerIndex].setBackgroundColor(getResources().getColor(R.color.buttons_right));
            listButtonAnswer[answer].setBackgroundColor(getResources().getColor(R.color.buttons_wrong));
            setResult(2);
            playSoundForWrongAnswer();
        }

        for (int i=0;i< listButtonAnswer.length;i++) {
            listButtonAnswer[i].setEnabled(false);
        }

        listButtonAnswer[answer].startAnimation(zoomAnimation);

        // After 2000 ms the close button appears; the explanation button appears too only when the
        // explanation is non-null and non-empty.
        new Handler().postDelayed( () -> {
            if (explication != null && !explication.isEmpty() ) {
                buttonNext.setVisibility(View.VISIBLE);
                buttonExplanation.setVisibility(View.VISIBLE);
            } else {
                buttonNext.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    /**
     * Left empty so that the back key does nothing; the screen can only be closed after answering,
     * through the close button.
     */
    @Override
    public void onBackPressed() {
        // Prohibit going to the previous Activity
    }

    class PlayButtonListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            changePlayerState();

        }
    }

    /**
     * Toggles on isPlaying; the icon always changes, but the player is only touched when it has
     * not been released, since stopMusicPlay sets it to null.
     */
    public void changePlayerState() {
        if(isPlaying) {
            changePlayerButtonToPlay();
            if(mediaPlayer != null) mediaPlayer.pause();
        }
        else {
            changePlayerButtonToPause();
            if(mediaPlayer != null)   mediaPlayer.start();
        }
    }

    public void changePlayerButtonToPause() {
        buttonPlay.setBackgroundResource(R.drawable.quizzle_button_pause);

        isPlaying = true;
    }

    public void changePlayerButtonToPlay() {
        buttonPlay.setBackgroundResource(R.drawable.quizzle_button_play);

        isPlaying = false;
    }

    /**
     * The icon is set to pause before loading. reset lets the same player take a new source,
     * prepare loads synchronously, and on completion the icon returns to play; load errors are
     * only printed.
     */
    public void playMusic(String fileName) {

        if(fileName != null)
        {
            Log.d("fileName Music", fileName);
            changePlayerButtonToPause();

            try {
                if(mediaPlayer != null){
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(mp -> {
                        changePlayerButtonToPlay();
                    });
                    mediaPlayer.start();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Moves the reading chain forward. For example, after the question (-1) it highlights and
     * reads answer 0. After answer 3 it stops, since 3 is not below 3, removes the listener and
     * resets to -1. It also stops at once while the explanation is displayed.
     */
    @Override
    public void onSpeechDone() {
        clearButtonAnimation();

        if(questionToRead < listButtonAnswer.length-1 && !isExplanationDisplayed) {
            questionToRead += 1;
            listButtonAnswer[questionToRead].startAnimation(zoomAnimation);

            TextToSpeechManager.speak(answersArray[questionToRead]);
        } else {
            TextToSpeechManager.removeListener();
            questionToRead = -1;
        }
    }

    /**
     * Releasing and nulling the player keeps later calls from using a released MediaPlayer, since
     * they check it for null first.
     */
    public void stopMusicPlay() {
        Log.d(TAG, "stopMusicPlay()");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        stopMusicPlay();
        if(AppManager.getAppManager().getMainLang() != null) {
        	TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
        }
        super.onDestroy();
    }
    
    /**
     * Play the sound for the right answer.
     */
    protected void playSoundForCorrectAnswer() {
    	Log.d(TAG, "Games Lib : playSoundForCorrectAnswer");
        // Delegates to the shared sound manager; overriding this lets a subclass play a different
        // sound.
        SoundsManager.getInstance().playSoundForCorrectAnswer();
    }

    /**
     * Play the sound for the wrong answer.
     */
    protected void playSoundForWrongAnswer() {
    	Log.d(TAG, "Games Lib : playSoundForWrongAnswer");
        SoundsManager.getInstance().playSoundForWrongAnswer();
    }
}
