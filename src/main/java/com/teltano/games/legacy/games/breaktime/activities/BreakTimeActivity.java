/*
 * Runs a timed session that shows break exercises one after another, with a countdown progress
 * bar, optional audio and description buttons, a side list of exercises and a language flag.
 * onCreate calls initialize, which loads the category's exercises sorted by title, checks
 * hasResources and then builds one category-specific BreakTimeRunnable through RunnableFactory
 * before starting the game. Subclasses supply getExercise and bind, which every runnable calls to
 * move to and display the next exercise. Pause and resume from GameActivity are forwarded to the
 * runnable, and all runnables schedule their steps on the one shared handler, which endGame
 * clears. The final message reports either the number of exercises done or today's active time.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.breaktime.adapters.ExercisesListAdapter;
import com.teltano.games.legacy.games.breaktime.models.BreakModel;
import com.teltano.games.legacy.games.breaktime.models.BreakTimeManager;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.MediaPlayerManager;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Base activity for break-time games; the category comes from Game.currentGame.mode and is used as
 * a prefix for resource lookups, so per-category durations, flags and colors come from resources
 * rather than code.
 */
public abstract class BreakTimeActivity extends GameActivity {

    private static final String TAG = "BreakTimeActivity";

    // Layout
    protected GifImageView breakImageView;
    protected TextView titleTextView;
    protected ColorizableButton buttonDone;
    protected ColorizableButton buttonAudio;
    protected ColorizableButton buttonAudioDescription;
    protected ExtendedProgressBar timerProgressBar;
    protected RelativeLayout rootLayout;
    protected RecyclerView listExercises;
    protected ExercisesListAdapter gameAdapter;
    protected Button buttonFlag;
    /**
     * Timer progress saved by pauseGame and onBackPressed and restored by resumeGame, so the bar
     * continues from where it was hidden.
     */
    protected int progressbarTimeLeft;
    protected TextureView textureView;

    // local variables
    protected int durationExercise;
    protected boolean showButtonAudio;
    protected boolean showScore;
    /**
     * Shared by every runnable, the done button and the exercise list;
     * removeCallbacksAndMessages(null) on it cancels all pending exercise steps and delayed sounds
     * at once.
     */
    protected Handler handler;
    /**
     * Created by RunnableFactory in initialize only when hasResources is true; pauseGame,
     * resumeGame and the click handlers call it directly.
     */
    protected BreakTimeRunnable runnable;
    /**
     * Upper-case category key such as "SPRING"; lower-cased for resource names like
     * "break_time_spring_name".
     */
    protected String category;
    /**
     * Language prefix used to pick exercise titles, sort the list and choose language-suffixed
     * audio; onClickFlagButton switches it between the app language and the extra language.
     */
    protected String language;
    protected int currentIndexExercise;
    protected String imageExtension;
    protected GifDrawable gifDrawable;
    protected MediaPlayer mediaPlayerVideo;
    /**
     * Static, so it is overwritten by each instance in getLayoutElements with the current display
     * height in pixels.
     */
    protected static int SCREEN_HEIGHT;
    /**
     * Exercise currently on screen; read by the audio buttons, the flag button and the list
     * selection, so it must be set before any of them is used.
     */
    protected BreakModel breakModel;

    // tools
    protected List<BreakModel> mutableExercises = new ArrayList<>();
    /**
     * Sorted by accent-free, lower-cased title in the current language; list positions in the
     * adapter match indexes in this list, which is why it is re-sorted and the adapter rebuilt on
     * a language switch.
     */
    protected List<BreakModel> allExercises = null;
    protected HashMap<String, Integer> allSounds = new HashMap<>();
    // counter for score
    protected int nbOfExercisesDone = 0;
    /**
     * Set in setGameParams; when true, each new exercise is also selected and scrolled to in the
     * side list.
     */
    protected boolean showExerciseList = false;

    /**
     * Names of coach reaction audio files; each one played is removed, so within a session no
     * reaction repeats and playback stops once the list is empty.
     */
    protected ArrayList<String> inGameSounds = new ArrayList<>();

    /**
     * Maps the category to its runnable; any category not matched by a case, including an empty
     * one, gets the multiple-exercises runnable. A null category would throw NullPointerException,
     * as switch on a String does.
     */
    private class RunnableFactory {

        public BreakTimeRunnable createRunnable(String category) {
            switch (category){
                case "SPRING":
                    return createSpringRunnable();
                case "QUIET_TIME":
                    return createQuietTimeRunnable();
                case "FOLLOW_MUSIC":
                    return createFollowMusicRunnable();
                case "DANCING_MUSIC":
                    return createDancingMusicRunnable();
                case "COCO_SAID":
                    return createCocoSaysRunnable();
                default:
                    return createMultipleExercisesRunnable();
            }
        }

        /**
         * Freeze-game runnable that alternates a moving phase and a freeze phase, flipping
         * isStopAnimation at the end of every run and rescheduling itself after durationExercise.
         */
        protected BreakTimeRunnable createFollowMusicRunnable() {
            return new BreakTimeRunnable() {

                // False means the next run starts a moving phase, true means it starts a freeze
                // phase.
                private boolean isStopAnimation = false;
                private Runnable soundRunnable;
                private List<String> statueSoundsPath = new ArrayList<>();
                private boolean isPause = false;
                // Dedicated player for the freeze signal sound, separate from MediaPlayerManager
                // so it can play over the exercise audio.
                final MediaPlayer mp = new MediaPlayer();

                // Clearing the handler drops both the next phase and any pending sound; flipping
                // isStopAnimation undoes the flip made at the end of the last run, so resume
                // repeats the interrupted phase instead of skipping ahead.
                @Override
                public void pause() {
                    gifDrawable.pause();
                    handler.removeCallbacksAndMessages(null);
                    isStopAnimation = !isStopAnimation;
                    mp.reset();
                    isPause = true;
                }

                @Override
                public void resume() {
                    isPause = false;
                    handler.post(this);
                }

                // Collects every mp3 in the break-time audio folder whose name contains
                // "statue_sound"; soundRunnable then plays one at random through mp.
                public void initSoundsFollowMusic() {
                    statueSoundsPath = getFilesFromFolder(AppResourcesManager.getAppResourcesManager().getPathBreakTimeAudios(), "statue_sound", ".mp3");

                    soundRunnable = () -> {
                        int rand = MathRandom.chooseRandom(0, statueSoundsPath.size()-1);
                        String filename = statueSoundsPath.get(rand);
                        try {
                            // Lowers the shared player's volume so the freeze sound stands out.
                            MediaPlayerManager.getInstance().setVolume(0.3f, 0.3f);
                            mp.setDataSource(filename);
                            mp.prepare();
                            mp.start();
                            // reset on completion returns mp to its idle state, which
                            // setDataSource needs before the next sound can be loaded.
                            mp.setOnCompletionListener(mediaPlayer -> mp.reset());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }

                @Override
                public void run() {

                    // Lazy load on the first run; if the folder has no matching files the list
                    // stays empty and the lookup repeats on each run.
                    if (statueSoundsPath.isEmpty()) {
                        initSoundsFollowMusic();
                    }
                    int durationId = Tools.getIdentifier(BreakTimeActivity.this, "integer", category, "duration_exercise");
                    int max_time_id = Tools.getIdentifier(BreakTimeActivity.this, "integer", "break_time", "chrono_time");
                    int durationPauseId = Tools.getIdentifier(BreakTimeActivity.this, "integer", category, "duration_pause");

                    // Freeze phase: the animation stops, one exercise is counted, the background
                    // turns light gray and the phase lasts duration_pause.
                    if (isStopAnimation) {
                        Random rand = new Random();
                        gifDrawable.pause();
                        nbOfExercisesDone++;
                        int lightgray = ContextCompat.getColor(BreakTimeActivity.this, R.color.lightgray);
                        Tools.setColorBackground(rootLayout, lightgray);
                        durationExercise = getResources().getInteger(durationPauseId);
                        MediaPlayerManager.getInstance().pauseCurrentAudio();
                        // randomly play sound
                        if (! language.equals(AppManager.getAppManager().getLangExtra())) {
                            // The delay rand.nextInt(rand.nextInt(1000) + 2000) first picks a
                            // bound between 2000 and 2999, then a delay below it, so the reaction
                            // starts between 0 and 2998 ms into the freeze.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int proba = MathRandom.chooseRandom(0, 3);
                                    // Plays only when chooseRandom(0, 3) gives at most 2 and more
                                    // than 5000 ms of timer progress remain, so no reaction starts
                                    // right before the session ends.
                                    if (proba <= 2 && timerProgressBar.getProgress() > 5000) {
                                        if (!inGameSounds.isEmpty()) {
                                            int index = MathRandom.chooseRandom(0, inGameSounds.size()-1);
                                            String name = inGameSounds.get(index);
                                            MediaPlayerManager.getInstance().initializeMediaPlayer(AppResourcesManager.getAppResourcesManager().getPathAudiosCoachReactions()+name+".mp3");
                                            MediaPlayerManager.getInstance().playCurrentAudio();
                                            MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    MediaPlayerManager.getInstance().releaseMediaPlayer();
                                                }
                                            });
                                            // Removed after playing so the same reaction is not
                                            // chosen again.
                                            inGameSounds.remove(name);
                                        }
                                    }
                                }
                            }, rand.nextInt(rand.nextInt(1000) + 2000));
                        }
                    } else {
                        getExercise();

                        gifDrawable.start();
                        int id = Tools.getIdentifier(BreakTimeActivity.this, "color", category, "background_light");
                        int color_background = Tools.getColor(BreakTimeActivity.this, id);
                        Tools.setColorBackground(rootLayout, color_background);
                        int min_time = getResources().getInteger(durationId);
                        int max_time = getResources().getInteger(max_time_id) / 6;
                        // Duration is random between duration_exercise and a sixth of chrono_time;
                        // with a 4000 ms minimum and 60000 ms chrono time it lies in 4000 to 10000
                        // ms.
                        durationExercise = MathRandom.chooseRandom(min_time, max_time);
                        // Fires min_time before the phase ends; with a 7000 ms phase and a 4000 ms
                        // minimum the freeze sound plays at 3000 ms.
                        handler.postDelayed(soundRunnable, durationExercise - min_time);
                    }
                    isStopAnimation = !isStopAnimation;
                    handler.postDelayed(this, durationExercise);
                }

                @Override
                public void onClickDisplayNewExercise() {
                }
            };
        }

        /**
         * Video runnable: no handler rescheduling; the video player drives the exercise and run
         * either restarts a paused video or loads a new exercise.
         */
        protected BreakTimeRunnable createDancingMusicRunnable() {
            return new BreakTimeRunnable() {
                boolean isPause = false;
                int stopPosition = 0;

                @Override
                public void pause() {
                    mediaPlayerVideo.pause();
                    isPause = true;
                }

                @Override
                public void resume() {
                    handler.post(this);
                }

                @Override
                public void run() {
                    // After a pause, run restarts the existing video instead of calling
                    // getExercise.
                    if (isPause) {
                        mediaPlayerVideo.start();
                        isPause = false;
                    } else {
                        getExercise();
                    }
                }

                @Override
                public void onClickDisplayNewExercise() {

                }
            };
        }

        /**
         * Done-button runnable: each new exercise hides the done button, and run makes it visible
         * again after durationExercise, so the user must stay on an exercise at least that long.
         */
        protected BreakTimeRunnable createMultipleExercisesRunnable() {
            return new BreakTimeRunnable() {
                boolean isPause = false;

                // Cancels the pending reveal of the done button and re-enables both audio buttons,
                // resetting the description icon because pauseGame pauses the current audio.
                @Override
                public void pause() {
                    isPause = true;
                    handler.removeCallbacksAndMessages(null);
                    buttonAudio.setEnabled(true);
                    buttonAudioDescription.setEnabled(true);
                    buttonAudioDescription.setImageResource(R.drawable.button_question_mark);
                }

                @Override
                public void resume() {
                    // A resume with no earlier pause shows a new exercise; after a pause the
                    // done-button reveal is rearmed for a full durationExercise, not the time that
                    // was left.
                    if (!isPause) {
                        onClickDisplayNewExercise();
                    } else {
                        isPause = false;
                        handler.postDelayed(this, durationExercise);
                    }
                }

                @Override
                public void run() {
                    buttonDone.setVisibility(View.VISIBLE);
                }

                // Called by the done button and resume; getExercise must run before bind so bind
                // displays the new exercise.
                @Override
                public void onClickDisplayNewExercise() {
                    getExercise();
                    bind();
                    // hide "done" button
                    buttonDone.setVisibility(View.INVISIBLE);
                    handler.postDelayed(this, durationExercise);
                }
            };
        }

        /**
         * Slideshow runnable: each run shows a new exercise and reschedules itself every
         * durationExercise until paused or ended.
         */
        protected BreakTimeRunnable createSpringRunnable() {
            return new BreakTimeRunnable() {
                @Override
                public void pause() {
                    handler.removeCallbacksAndMessages(null);
                }

                // Posting at once means a resume shows a fresh exercise right away instead of
                // waiting out the remaining interval.
                @Override
                public void resume() {
                    handler.post(this);
                }

                @Override
                public void run() {
                    getExercise();
                    bind();
                    handler.postDelayed(this, durationExercise);
                }

                @Override
                public void onClickDisplayNewExercise() {

                }
            };
        }

        /**
         * Runnable for the COCO_SAID category: the first resume shows an exercise, and run itself
         * does nothing, so no timed steps follow.
         */
        protected BreakTimeRunnable createCocoSaysRunnable() {
            return new BreakTimeRunnable() {
                boolean isPause = false;

                @Override
                public void pause() {
                    isPause = true;
                    handler.removeCallbacksAndMessages(null);
                    buttonAudio.setEnabled(true);
                }

                @Override
                public void resume() {
                    if (!isPause) {
                        getExercise();
                        bind();
                    } else {
                        isPause = false;
                        if (countDownTimer != null) {
                            countDownTimer.pause();
                        }
                        handler.post(this);
                    }
                }

                @Override
                public void run() {

                }

                @Override
                public void onClickDisplayNewExercise() {

                }
            };
        }

    }

    /**
     * Implemented by subclasses to choose the next exercise; every runnable calls it before bind.
     */
    protected abstract void getExercise();

    /**
     * Quiet-time runnable: a single exercise is shown when run is called, and pause and resume do
     * nothing.
     */
    private BreakTimeRunnable createQuietTimeRunnable() {
        return new BreakTimeRunnable() {
            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void run() {
                getExercise();
                bind();
            }

            @Override
            public void onClickDisplayNewExercise() {

            }
        };
    }

    /**
     * Checked in initialize after the exercises are loaded; false quits the activity with the
     * not-synchronized message instead of starting the game.
     */
    protected abstract boolean hasResources();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_break_time_layout);

        // doFinish is set by GameActivity; returning here skips initialize, so none of this
        // activity's fields are set up.
        if (this.doFinish) {
            return;
        }
        initialize();
    }

    /**
     * The quit button is detached from its parent before being added again on the right, since a
     * view can have only one parent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ((ViewGroup) buttonQuit.getParent()).removeView(buttonQuit);
        addQuitButtonOnRight();
    }

    /**
     * Saves the progress and hides the bar; resumeGame shows it again with the saved value.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        progressbarTimeLeft = timerProgressBar.getProgress();
        timerProgressBar.setVisibility(View.INVISIBLE);
        MediaPlayerManager.getInstance().pauseCurrentAudio();
    }

    /**
     * Restores the bar before resuming the runnable, so a runnable that reads the bar sees the
     * saved progress.
     */
    @Override
    public void resumeGame() {
        super.resumeGame();
        timerProgressBar.setVisibility(View.VISIBLE);
        timerProgressBar.updateSmooth(progressbarTimeLeft);
        runnable.resume();
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        progressbarTimeLeft = timerProgressBar.getProgress();
        runnable.pause();
        MediaPlayerManager.getInstance().pauseCurrentAudio();
    }

    /**
     * Clearing the handler stops any pending exercise step or delayed sound from firing after the
     * game has ended.
     */
    @Override
    protected void endGame() {
        super.endGame();
        handler.removeCallbacksAndMessages(null);
        MediaPlayerManager.getInstance().releaseMediaPlayer();
    }

    /**
     * scoreString is nulled so only the message is shown. With showScore true, category "SPRING"
     * and 3 exercises done, the message joins the begin phrase, the "break_time_spring_verb"
     * string, "3" and the plural of "break_time_spring_name" for a quantity of 3.
     */
    @Override
    protected GameActivity.ScoreInformation gameScoreInformation() {
        ScoreInformation info = super.gameScoreInformation();
        info.scoreString = null;
        if (showScore) {
            int exercises_string_identifier = getResources().getIdentifier("break_time_" + category.toLowerCase() + "_name", "plurals", getPackageName());
            String exerciseString = getResources().getQuantityString(exercises_string_identifier, nbOfExercisesDone);
            int verb_id = getResources().getIdentifier("break_time_" + category.toLowerCase() + "_verb", "string", getPackageName());
            String verb = getResources().getString(verb_id);
            info.scoreMessage = getResources().getString(R.string.break_time_begin_score_phrase) + " " + verb + " " + nbOfExercisesDone + " " + exerciseString;
        } else {
            // Otherwise the message gives the person's total break-time duration for today, read
            // from the database in milliseconds and converted for display.
            extractor.open();
            long timeActive = extractor.getBreakTimeDurationToday(Person.currentPerson.getId());
            extractor.close();
            info.scoreMessage = getResources().getString(R.string.break_time_nb_minutes_active_first_part) + " " +
                                Tools.convertMilliseconds((int) timeActive) + " " +
                                getResources().getString(R.string.break_time_nb_minutes_active_second_part);
        }
        return info;
    }

    @Override
    protected void gameOverAnimation(DialogManager dlg_score) {
        if (gameBehavior != null) {
            // Animation key is the game mnemonic and category joined by "_" in lower case, so each
            // category can have its own end animation.
            gameBehavior.gameOverAnimation(this, dlg_score, (Game.currentGame.mnemonic + "_" + category).toLowerCase());
        }
    }

    /**
     * Animates the bar to its current value, then hides it after a delay equal to that value taken
     * as milliseconds.
     */
    @Override
    protected void endOfTimer(){
        super.endOfTimer();
        int progress = timerProgressBar.getProgress();
        timerProgressBar.updateSmooth(progress);
        new Handler().postDelayed(() -> timerProgressBar.setVisibility(View.GONE), progress);
    }

    @Override
    public void backToMenu() {
        super.backToMenu();
        MediaPlayerManager.getInstance().releaseMediaPlayer();
    }

    /**
     * Initialize game
     */
    @Override
    public void initialize() {
        // Views must be found first because every later step configures them.
        getLayoutElements();
        useTimer = true;

        category = Game.currentGame.mode;
        // Uses the bilingual resource prefix when a bilingual manager exists, otherwise the app
        // language.
        language = Game.getBilingualManager() != null ? Game.getBilingualManager().getBilingualResourceFilePrefix(this) : AppManager.getAppManager().getLang();
        // category and language must be set before this call: the query uses the category and the
        // sort uses titles in the current language.
        allExercises = getAllExercises(new BreakTimeManager(this));

        if (!hasResources()) {
            quitCurrentActivity(getResources().getString(R.string.passynchro_res));
        } else {
            handler = new Handler();
            // Handler and runnable exist only on this branch; when resources are missing they stay
            // null.
            runnable = new RunnableFactory().createRunnable(category);
            mutableExercises.addAll(allExercises);

            // setGameParams reads durationExercise and installs the button listeners before
            // startGame.
            setGameParams();
            setLayoutColors();
            configureProgressBar();
            startGame();
        }
        // Runs on both branches, after startGame, so the coach reactions are loaded even when the
        // activity is quitting.
        inGameSounds = com.teltano.games.legacy.common.utils.Tools.getEffortSoundsInGame(category, true, true);
    }

    /**
     * Also records the screen height in pixels into the static SCREEN_HEIGHT.
     */
    protected void getLayoutElements() {
        breakImageView = findViewById(R.id.break_exercise_image);
        titleTextView = findViewById(R.id.title_break_activity);
        buttonDone = findViewById(R.id.button_done);
        buttonAudio = findViewById(R.id.play_audio);
        buttonAudioDescription = findViewById(R.id.play_audio_description);
        buttonFlag = findViewById(R.id.flag);
        timerProgressBar = findViewById(R.id.progressBarCountdown);
        rootLayout = (RelativeLayout) getGameLayout();
        listExercises = findViewById(R.id.exercise_list);
        textureView = findViewById(R.id.break_exercise_video);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SCREEN_HEIGHT = metrics.heightPixels;
    }

    /**
     * Background uses the category's light color resource; the buttons take the current game's
     * normal and pressed colors.
     */
    protected void setLayoutColors() {
        Tools.setColorBackground(this, rootLayout, category.toLowerCase() + "_background_light");
        buttonDone.setNormalColor(Tools.getColor(this, Game.currentGame.colorGameButtonNormalId));
        buttonDone.setPressedColor(Tools.getColor(this, Game.currentGame.colorGameButtonPressedId));
        buttonDone.configureRightAnswerButton();
        buttonAudio.setNormalColor(Tools.getColor(this, Game.currentGame.colorGameButtonNormalId));
        buttonAudio.setPressedColor(Tools.getColor(this, Game.currentGame.colorGameButtonPressedId));
        buttonAudio.configureAudioButton();
        buttonAudioDescription.setNormalColor(Tools.getColor(this, Game.currentGame.colorGameButtonNormalId));
        buttonAudioDescription.setPressedColor(Tools.getColor(this, Game.currentGame.colorGameButtonPressedId));
        buttonAudioDescription.configureQuestionMarkButton();
        listExercises.setBackgroundColor(Tools.getColor(this, Game.currentGame.colorGameBackgroundId));
    }

    /**
     * The countdown lasts getTimerDuration; the bar is brought to the front so the exercise image
     * and list do not cover it.
     */
    protected void configureProgressBar(){
        Tools.setProgressBar(this, timerProgressBar, category.toLowerCase());
        timerProgressBar.bringToFront();
        int roundTime = getTimerDuration();
        timerProgressBar.convertToCountdown(roundTime);
        timerProgressBar.updateSecondarySmooth(roundTime);
    }

    /**
     * Set what has to be shown based on parameters
     */
    private void setGameParams() {
        // do we show the final score ?
        showScore = Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_score"));
        // duration of exercise
        int durationId = (Tools.getIdentifier(this, "integer", category, "duration_exercise"));
        // Read as text and parsed; the value is in milliseconds because it is passed to
        // postDelayed.
        durationExercise = Integer.parseInt(getResources().getString(durationId));
        // image extension
        int imgExtensionId = Tools.getIdentifier(this, "string", "break_time", category, "image_extension");
        imageExtension = getResources().getString(imgExtensionId);

        // do we show the "done" button ?
        if (Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_button_next_exercise"))) {
            // Hidden at first; the done-button runnable makes it visible once durationExercise has
            // passed.
            buttonDone.setVisibility(View.INVISIBLE);
            buttonDone.setOnClickListener(view -> {
                nbOfExercisesDone += 1;
                // Roughly every other click plays a coach reaction, if any are left, before moving
                // to the next exercise.
                int proba = MathRandom.chooseRandom(0, 1);
                if (proba == 1 && !inGameSounds.isEmpty()) {
                    int index = MathRandom.chooseRandom(0, inGameSounds.size()-1);
                    String name = inGameSounds.get(index);
                    // Disabled while the reaction plays so a second click cannot count another
                    // exercise or load two exercises.
                    buttonDone.setEnabled(false);
                    MediaPlayerManager.getInstance().initializeMediaPlayer(AppResourcesManager.getAppResourcesManager().getPathAudiosCoachReactions()+name+".mp3");
                    MediaPlayerManager.getInstance().playCurrentAudio();
                    MediaPlayerManager.getInstance().onCompletedListener(mediaPlayer -> {
                        MediaPlayerManager.getInstance().releaseMediaPlayer();
                        // The next exercise is loaded only when the reaction finishes, so the
                        // reaction is not cut off.
                        runnable.onClickDisplayNewExercise();
                        if (showExerciseList) {
                            // Keeps the side list on the exercise now shown, using its index in
                            // allExercises.
                            gameAdapter.selectItem(allExercises.indexOf(breakModel));
                            listExercises.smoothScrollToPosition(allExercises.indexOf(breakModel));
                        }
                        buttonDone.setEnabled(true);
                    });
                    // Removed right after starting so this reaction is not picked again.
                    inGameSounds.remove(name);
                } else {
                    runnable.onClickDisplayNewExercise();
                    if (showExerciseList) {
                        gameAdapter.selectItem(allExercises.indexOf(breakModel));
                        listExercises.smoothScrollToPosition(allExercises.indexOf(breakModel));
                    }
                }
            });
        }

        // do we show the "sound" button ?
        showButtonAudio = Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_button_sound"));
        if (showButtonAudio) {
            buttonAudio.setVisibility(View.VISIBLE);
            buttonAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored while any audio is playing; both audio buttons stay disabled until
                    // the exercise audio completes.
                    if (!MediaPlayerManager.getInstance().isAudioPlaying()) {
                        playSound(breakModel.getMnemo());
                        buttonAudio.setEnabled(false);
                        buttonAudioDescription.setEnabled(false);
                        MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                buttonAudio.setEnabled(true);
                                buttonAudioDescription.setEnabled(true);
                                buttonAudioDescription.setImageResource(R.drawable.button_question_mark);
                            }
                        });
                    }
                }
            });
        }

        // do we show the "audio description" button ?
        if (Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_description_audio_button"))) {
            buttonAudioDescription.setVisibility(View.VISIBLE);
            buttonAudioDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles: a click during playback pauses it and restores the question-mark
                    // icon; otherwise it plays the "<mnemo>_description" audio and shows the pause
                    // icon.
                    if (MediaPlayerManager.getInstance().isAudioPlaying()) {
                        MediaPlayerManager.getInstance().pauseCurrentAudio();
                        buttonAudioDescription.setImageResource(R.drawable.button_question_mark);
                        buttonAudio.setEnabled(true);
                    } else {
                        playSound(breakModel.getMnemo() + "_description");
                        buttonAudioDescription.setImageResource(R.drawable.button_pause);
                        buttonAudio.setEnabled(false);
                        MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                buttonAudio.setEnabled(true);
                                buttonAudioDescription.setImageResource(R.drawable.button_question_mark);
                            }
                        });
                    }
                }
            });
        }

        // do we show the list of exercises on the side ?
        if (Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_exercises_list"))){
            listExercises.setVisibility(View.VISIBLE);
            configureExercisesList();
            showExerciseList = true;
        }

        if (Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_title"))) {
            titleTextView.setVisibility(View.VISIBLE);
        }

        // do we show the flag button ?
        if (Tools.isResourceTrue(this, Tools.getIdentifier(this, "string", "break_time", category, "show_flag_button"))) {
            buttonFlag.setVisibility(View.VISIBLE);
            configureFlagButton();
        }
    }

    /**
     * The flag shows the language a click will switch to, and the tag holds that language code;
     * when the current language is the extra one, the flag_fr drawable is shown and the tag is the
     * app language.
     */
    protected void configureFlagButton() {
        String current_language = Game.getBilingualManager() != null ? Game.getBilingualManager().getBilingualResourceFilePrefix(this) : AppManager.getAppManager().getLang();
        if (current_language.equals(AppManager.getAppManager().getLangExtra())) {
            buttonFlag.setBackgroundResource(R.drawable.flag_fr);
            buttonFlag.setTag(AppManager.getAppManager().getLang());
        } else {
            buttonFlag.setBackgroundResource(R.drawable.flag_us);
            buttonFlag.setTag(AppManager.getAppManager().getLangExtra());
        }
        buttonFlag.setOnClickListener(v -> onClickFlagButton());
    }

    protected void onClickFlagButton() {
        // The title is shown in the tag's language, read before the tag is swapped below.
        titleTextView.setText(breakModel.getTitle(buttonFlag.getTag().toString()));
        if (buttonFlag.getTag().toString().equals(AppManager.getAppManager().getLangExtra())) {
            buttonFlag.setBackgroundResource(R.drawable.flag_fr);
            buttonFlag.setTag(AppManager.getAppManager().getLang());
            language = AppManager.getAppManager().getLangExtra();
        } else {
            buttonFlag.setBackgroundResource(R.drawable.flag_us);
            buttonFlag.setTag(AppManager.getAppManager().getLangExtra());
            language = AppManager.getAppManager().getLang();
        }

        // The list is re-sorted by titles in the new language and the adapter rebuilt, so
        // positions change and the current exercise is selected again by its new index.
        if (showExerciseList) {
            allExercises = sortExercisesList(allExercises);
            configureExercisesList();
            gameAdapter.selectItem(allExercises.indexOf(breakModel));
            listExercises.smoothScrollToPosition(allExercises.indexOf(breakModel));
        }

        MediaPlayerManager.getInstance().stopCurrentAudio();
        // Stops the old audio and replays the exercise audio through the audio button's listener,
        // which plays it in the new language.
        buttonAudio.performClick();
    }

    /**
     * Builds titles in the current language and images for each exercise in allExercises order, so
     * adapter positions equal indexes in allExercises.
     */
    protected void configureExercisesList() {
        List<String> exercisesListTitles = new ArrayList<>();
        List<Drawable> exercisesListImages = new ArrayList<>();
        for (BreakModel exercise : allExercises) {
            exercisesListTitles.add(exercise.getTitle(language));
            String mini = exercise.getMnemo() + "_mini";
            // Prefers a "<mnemo>_mini" image and falls back to the full-size image when no mini
            // file exists.
            if (com.teltano.stimart.utils.Tools.fileExists(com.teltano.games.legacy.common.utils.Tools.getPathImages(mini))) {
                exercisesListImages.add(com.teltano.games.legacy.common.utils.Tools.initDrawableFromFileName(BreakTimeActivity.this, mini));
            } else { // there might be no mini version
                exercisesListImages.add(com.teltano.games.legacy.common.utils.Tools.initDrawableFromFileName(BreakTimeActivity.this, exercise.getMnemo()));
            }
        }
        // The divider is added only on the first build; later rebuilds, such as a language switch,
        // would otherwise stack more dividers.
        if (gameAdapter == null) {
            listExercises.addItemDecoration(new DividerItemDecoration(BreakTimeActivity.this, DividerItemDecoration.VERTICAL));
        }
        gameAdapter = new ExercisesListAdapter(BreakTimeActivity.this, exercisesListImages, exercisesListTitles, new ExercisesListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                gameAdapter.selectItem(position);
                // Picking from the list replaces the current exercise directly and counts it as
                // done.
                breakModel = allExercises.get(position);
                // we increase the counter
                nbOfExercisesDone += 1;
                bind();
                if (buttonDone.getVisibility() == View.VISIBLE) {
                    buttonDone.setVisibility(View.INVISIBLE);
                }
                // Restarts the runnable's timer so the new exercise gets a full durationExercise.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, durationExercise);
            }
        });

        listExercises.setAdapter(gameAdapter);
    }

    /**
     * Display appropriate text given language and media corresponding to the exercise
     */
    protected abstract void bind();

    /**
     * Play audio of explanation
     *
     * @param nom nom of audio file, full path will be calculated
     */
    protected void playSound(String nom) {
        // If "<nom>.mp3" does not exist, "<nom>_<language>.mp3" is used instead; for "jump" the
        // player gets the plain file when present, otherwise the language-suffixed one.
        String audioPath = com.teltano.games.legacy.common.utils.Tools.getPathAudioWithoutExtension(nom);
        if (!com.teltano.stimart.utils.Tools.fileExists(audioPath+".mp3")) {
           audioPath += "_"+language;
        }
        MediaPlayerManager.getInstance().initializeMediaPlayer(audioPath+".mp3");
        MediaPlayerManager.getInstance().playCurrentAudio();
    }

    /**
     * Keeps files whose names contain both substrings anywhere; a missing or unreadable folder
     * yields an empty list.
     */
    public List<String> getFilesFromFolder(String filepath, String contains1, String contains2) {
        File[] folder = ( new File(filepath) ).listFiles();
        List<String> files = new ArrayList<>();
        if (folder != null) {
            for (File file : Arrays.asList(folder)) {
                if ((file.getName().contains(contains1)) && (file.getName().contains(contains2))) {
                    files.add(file.getPath());
                }
            }
        }
        return files;
    }

    /**
     * Expects the folder to exist and hold at least one entry, since the listing is indexed
     * without a null or length check.
     */
    public File getRandomFileInFolder(String filepath) {
        File[] folder = ( new File(filepath) ).listFiles();
        int rand = MathRandom.chooseRandom(0, folder.length-1);
        return folder[rand];
    }

    /**
     * Loads the exercises of the current category and returns them sorted by title in the current
     * language.
     */
    protected List<BreakModel> getAllExercises(BreakTimeManager manager) {
        return sortExercisesList(manager.getExercisesFromCategory(category));
    }

    /**
     * Sorts the given list in place and returns the same list, comparing accent-free, lower-cased
     * titles in the current language, so "École" sorts as "ecole" after "eau".
     */
    protected List<BreakModel> sortExercisesList(List<BreakModel> allExercises){
        Collections.sort(allExercises, new Comparator<BreakModel>() {
            @Override
            public int compare(BreakModel o, BreakModel t1) {
                return unAccents(o.getTitle(language)).toLowerCase().compareTo(unAccents(t1.getTitle(language)).toLowerCase());
            }
        });
        return allExercises;
    }

    /**
     * NFD splits letters such as "é" into "e" plus a combining accent, and the regex then deletes
     * the combining marks; null stays null.
     */
    protected String unAccents(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /* The score is computed with the current mode of the game */
    @Override
    public void calculScore() {
        // The mode is copied into gameMode before the parent computes the score, so the score is
        // recorded under the current category.
        gameMode = Game.currentGame.mode;
        super.calculScore();
    }

    @Override
    protected int calcPerformance() {
        return NO_PERFORMANCE_SET;
    }

    /**
     * Runnable driving the exercises of a category, with pause and resume support
     */
    private abstract class BreakTimeRunnable implements Runnable {
        /**
         * Called when the user asks for the next exercise through the done button; some runnables
         * leave it empty.
         */
        public abstract void onClickDisplayNewExercise();

        /**
         * Called from pauseGame; each runnable decides which pending steps and media to stop.
         */
        public abstract void pause();

        /**
         * Called from resumeGame after the progress bar is restored; restarts or reschedules the
         * runnable's steps.
         */
        public abstract void resume();
    }
}
