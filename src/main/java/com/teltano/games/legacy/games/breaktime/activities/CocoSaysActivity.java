/*
 * Plays a choreography of break exercises chosen on the previous screen. resumeGame rebuilds the
 * move list from the "choregraphy" intent extra, and bind hands off to doExercise, which plays an
 * optional "your turn" instruction and jingle before startExercise runs. startExercise starts
 * random background music and a pausable countdown as long as all moves together; each tick checks
 * whether one exercise duration has passed, then advances displayStep, plays a bip and shows the
 * next move through displayOneMove. The inherited countDownTimer stays paused throughout and is
 * only finished when the choreography countdown ends. pauseGame and resumeGame pause and restart
 * that countdown and the music together.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.breaktime.adapters.ChoregraphyAdapter;
import com.teltano.games.legacy.games.breaktime.models.BreakModel;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.ProfileIcon;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.MediaPlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class CocoSaysActivity extends MultipleExercisesActivity implements Animation.AnimationListener{

    /**
     * Folder that displayOneMove joins with a move's mnemo and ".gif" to load the move's
     * animation.
     */
    private String savePath;
    private Animation animShowModel;
    private final int durationAnimation = 1000;
    /**
     * Delay before animationRunnable is posted again after an animation ends: 1000 + 2000 = 3000
     * ms.
     */
    private final int durationNextAnimation = 1000+2000;
    private AnimationBreakTimeRunnable animationRunnable;
    /**
     * Set by pauseGame and cleared in resumeGame only once the choreography countdown really
     * restarts; onAnimationEnd reads it so it does not queue another animation while paused.
     */
    private boolean isPause = false;
    private ChoregraphyAdapter choregraphyAdapter;
    /**
     * Total choreography length in milliseconds, built by generate as one durationExercise per
     * move, e.g. 3 moves of 30000 ms give 90000 ms when it starts from zero.
     */
    private int durationChoregraphy;
    /**
     * Index into mutableExercises of the move on screen; only the countdown's onTick moves it
     * forward.
     */
    private int displayStep;
    private boolean isYourTurn = false;
    ProfileIcon profileIcon;
    private CountDownTimerPausable countDownTimerChoregraphy;
    private MediaPlayer backgroundPlayer;
    private List<Drawable> moveListDrawable;
    private List<String> moveListLabels;

    public CocoSaysActivity() {
        savePath = AppResourcesManager.getAppResourcesManager().getPathBreakTimeImages();

    }

    @Override
    public void resumeGame() {
        // The list, adapter and total duration must exist before the parent resumes, because the
        // parent's resume can lead to bind and getExercise, which use the adapter.
        generate();
        super.resumeGame();

        // The parent's per-exercise timer is kept paused; the choreography countdown drives the
        // timing instead.
        if (countDownTimer != null) {
            countDownTimer.pause();
        }

        if (isPause) {
            // Restarts only a countdown that was started and then paused, so a resume before
            // startExercise has run leaves isPause set and starts nothing.
            if (countDownTimerChoregraphy != null && countDownTimerChoregraphy.isPaused() && countDownTimerChoregraphy.isActive()) {
                countDownTimerChoregraphy.start();
                isPause = false;
                if (backgroundPlayer != null)
                    backgroundPlayer.start();

                MediaPlayerManager.getInstance().playCurrentAudio();
            }
        }

    }


    @Override
    protected void pauseGame() {
        // Set before anything else so an animation that ends during the pause does not post the
        // next one.
        isPause = true;
        super.pauseGame();
        if (animShowModel != null)
            animShowModel.cancel();

        if (countDownTimerChoregraphy != null && countDownTimerChoregraphy.isActive()) {
            countDownTimerChoregraphy.pause();
        }

        if (backgroundPlayer != null) {
            backgroundPlayer.pause();
        }
    }

    @Override
    protected void bind() {
        // The progress bar shows zero until startExercise sets it to the full choreography length.
        timerProgressBar.convertToCountdown(0);
        timerProgressBar.updateSecondarySmooth(0);
        doExercise();
        handler.post(animationRunnable);

    }

    @Override
    protected void getExercise() {
        setLayoutColors();
        Tools.setProgressBar(this, timerProgressBar, category.toLowerCase());
        timerProgressBar.convertToCountdown(0);
        timerProgressBar.updateSecondarySmooth(0);
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        // Feeds the adapter the move images collected by generate.
        choregraphyAdapter.update(moveListDrawable);
    }

    private void generate() {

        profileIcon = rootLayout.findViewById(R.id.icon_profile);

        moveListDrawable = new ArrayList<>();
        moveListLabels = new ArrayList<>();

        mutableExercises = new ArrayList<>();
        // Read with the same key that CreateChoregraphyActivity uses when it sends the chosen
        // moves.
        List<BreakModel> exercisesChoregraphy = (List<BreakModel>) getIntent().getSerializableExtra("choregraphy");

        // Uses the bilingual manager's file prefix when one exists, otherwise the app language;
        // the same value selects the move titles below and the audio checks later.
        language = Game.getBilingualManager() != null ? Game.getBilingualManager().getBilingualResourceFilePrefix(this) : AppManager.getAppManager().getLang();

        for (int i = 0; i < exercisesChoregraphy.size(); i++) {
            durationChoregraphy += durationExercise;


            // An image is added only when its file exists, while a label is added for every move,
            // so the two lists can differ in length.
            if(com.teltano.stimart.utils.Tools.fileExists(com.teltano.games.legacy.common.utils.Tools.getPathImages(exercisesChoregraphy.get(i).getMnemo())))
                moveListDrawable.add(com.teltano.games.legacy.common.utils.Tools.initDrawableFromFileName(this, exercisesChoregraphy.get(i).getMnemo()));

            moveListLabels.add(
                    exercisesChoregraphy.get(i).getTitle(language)
            );

            // Keeps the moves in the chosen order; displayOneMove and onTick index into this list
            // by displayStep.
            mutableExercises.add(exercisesChoregraphy.get(i));
        }

        choregraphyAdapter = new ChoregraphyAdapter(this, moveListDrawable, moveListLabels, "coco_said");

        listExercises.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        listExercises.setAdapter(choregraphyAdapter);
    }

    /**
     * The three branches below chain the sounds that exist, so whichever path is taken,
     * startExercise runs exactly once after the last sound ends, or at once if neither file
     * exists.
     */
    private void doExercise()  {
        buttonAudio.setVisibility(View.GONE);
        titleTextView.setText(Person.currentPerson.getFirstName()
                + ", "
                + getResources().getString(R.string.yourturn).toLowerCase());


        // The profile icon shows during the instruction and jingle and is hidden just before each
        // startExercise call.
        profileIcon.setProfileIconForPerson(getPackageName());
        com.teltano.games.legacy.common.utils.Tools.colorizeView(this, profileIcon, Game.currentGame.colorGameBackgroundDarkId);
        profileIcon.setVisibility(View.VISIBLE);


        // "Your turn" instruction, then the jingle, then the choreography starts
        String pathAudio = AppResourcesManager.getAppResourcesManager().getPathAudiosInstructions() + "your_turn.mp3";
        String pathAudioJingle = AppResourcesManager.getAppResourcesManager().getPathBreakTimeAudios() + "jingle.mp3";
        if (com.teltano.stimart.utils.Tools.fileExists(pathAudio)) {
            MediaPlayerManager.getInstance().initializeMediaPlayer(pathAudio);
            MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (com.teltano.stimart.utils.Tools.fileExists(pathAudioJingle)) {
                        MediaPlayerManager.getInstance().initializeMediaPlayer(pathAudioJingle);
                        MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                profileIcon.setVisibility(View.GONE);
                                startExercise();
                            }
                        });
                        MediaPlayerManager.getInstance().playCurrentAudio();
                    } else {
                        profileIcon.setVisibility(View.GONE);
                        startExercise();
                    }
                }
            });
            MediaPlayerManager.getInstance().playCurrentAudio();

        } else if (com.teltano.stimart.utils.Tools.fileExists(pathAudioJingle)){
            MediaPlayerManager.getInstance().initializeMediaPlayer(pathAudioJingle);
            MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    profileIcon.setVisibility(View.GONE);
                    startExercise();
                }
            });
            MediaPlayerManager.getInstance().playCurrentAudio();
        } else {
            profileIcon.setVisibility(View.GONE);
            startExercise();
        }
    }

    private void startExercise() {
        displayStep = 0;

        // Picks a random track from the music folder; if it cannot be opened, the player is
        // released and set to null, and every later use checks for null.
        backgroundPlayer = new MediaPlayer();
        String pathMusic = AppResourcesManager.getAppResourcesManager().getPathBreakTimeMusics();
        try {
            backgroundPlayer.setDataSource(getRandomFileInFolder(pathMusic).getPath());
            backgroundPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        if (backgroundPlayer != null)
            backgroundPlayer.start();

        // Highlights and scrolls to the first move before the countdown starts, so it appears at
        // once instead of after the first bip.
        choregraphyAdapter.changeCurrentMove(displayStep);
        listExercises.smoothScrollToPosition(displayStep);
        listExercises.setVisibility(View.VISIBLE);

        displayOneMove(displayStep, true);


        // Ticks every 10 ms over the whole choreography length.
        countDownTimerChoregraphy = new CountDownTimerPausable(this.durationChoregraphy, 10){
            // Remaining time at the last change of move. Example with 30000 ms per move and 3
            // moves: at 60000 ms left, 90000 - 60000 = 30000 moves to step 1 and sets this to
            // 60000; at 30000 ms left it moves to step 2; the last step then stays until the end.
            long timeChangeMove = durationChoregraphy;

            @Override
            public void onTick(long millisUntilFinished) {
                // Move on to the next move once each exercise duration has elapsed
                if (timeChangeMove - millisUntilFinished >= durationExercise
                        && displayStep < mutableExercises.size() - 1) {
                    displayStep++;
                    timeChangeMove -= durationExercise;

                    String pathAudio = AppResourcesManager.getAppResourcesManager().getPathBreakTimeAudios() + "bip.mp3";
                    if (com.teltano.stimart.utils.Tools.fileExists(pathAudio)) {

                        MediaPlayerManager.getInstance().initializeMediaPlayer(pathAudio);
                        MediaPlayerManager.getInstance().playCurrentAudio();

                        // The next move is shown only after the bip has finished, while the list
                        // highlight below changes at once.
                        MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                displayOneMove(displayStep, true);
                            }
                        });
                    } else {
                        displayOneMove(displayStep, true);
                    }


                    choregraphyAdapter.changeCurrentMove(displayStep);
                    listExercises.smoothScrollToPosition(displayStep);
                }

            }

            @Override
            public void onFinish() {
                // Stops and releases the music so a later pause or resume does not touch a
                // finished player.
                if (backgroundPlayer != null) {
                    backgroundPlayer.stop();
                    backgroundPlayer.release();
                    backgroundPlayer = null;
                }
                // Ends the session through the parent timer's finish logic, as a single exercise
                // would.
                countDownTimer.onFinish();
            }
        }.start();

        // Switches the progress bar from zero to the full choreography length, matching the
        // countdown just started.
        timerProgressBar.convertToCountdown(durationChoregraphy);
        timerProgressBar.updateSecondarySmooth(durationChoregraphy);
    }

    /**
     * Shows move index as the current break model: its GIF, its sound and, when anim is true, its
     * title.
     */
    private void displayOneMove(int index, boolean anim) {

        breakModel = mutableExercises.get(index);

        try {
            String fileImageName = savePath + breakModel.getMnemo() + ".gif";

            // If the GIF cannot be opened, gifDrawable keeps the previous move's animation and
            // that one is shown again.
            gifDrawable = new GifDrawable(fileImageName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        breakImageView.setImageDrawable(gifDrawable);

        breakImageView.setVisibility(View.VISIBLE);

        if (MediaPlayerManager.getInstance().isAudioPlaying())
            MediaPlayerManager.getInstance().stopCurrentAudio();

        playSound(breakModel.getMnemo());
        // Replaces the listener set earlier, such as the bip's, which called this method, so it
        // does not run again when the move sound ends.
        MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        // Shows or hides the audio buttons according to the audio files this move has.
        verifyAudioResources();

        if (anim) {
            titleTextView.setText(breakModel.getTitle(language));
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!isPause) {
            // Queues the next animation 3 seconds after this one ends, unless the game is paused.
            handler.postDelayed(animationRunnable, durationNextAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    private abstract class AnimationBreakTimeRunnable implements Runnable {
    }
}
