/*
 * Shows single break exercises one at a time from a shuffled pool. getExercise draws a random
 * exercise from mutableExercises, refilling it from allExercises when empty and avoiding the
 * exercise just shown; bind then shows its title, image and sound and selects it in the list.
 * verifyAudioResources sets the audio buttons from the files present for the current exercise and
 * language, and runs again after the flag button changes the language.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import android.view.View;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.platform.AppManager;
import com.brimevel.utils.MediaPlayerManager;

import java.util.Random;

public class MultipleExercisesActivity extends BreakTimeActivity {

    public Random random;
    private String lastBreakModelMnemo = "";
    public Runnable myRunnable;

    public MultipleExercisesActivity() {
        random = new Random();
    }


    @Override
    protected void bind() {

        // Drops the queued myRunnable when the current language differs from the extra language.
        if (!language.equals(AppManager.getAppManager().getLangExtra()))
            handler.removeCallbacks(myRunnable);

        MediaPlayerManager.getInstance().releaseMediaPlayer();

        // Configure flag button
        configureFlagButton();


        // Recomputed on every bind because the flag button can switch language between exercises.
        language = Game.getBilingualManager() != null ? Game.getBilingualManager().getBilingualResourceFilePrefix(this) : AppManager.getAppManager().getLang();

        titleTextView.setText(breakModel.getTitle(language));

        // The image type follows imageExtension: GIFs are animated, other files are loaded as
        // still drawables.
        if (this.imageExtension.equals(".gif")) {
            breakImageView.setImageDrawable(Tools.initGifDrawableFromFileName(breakModel.getMnemo()));
        } else {
            breakImageView.setImageDrawable(Tools.initDrawableFromFileName(this, breakModel.getMnemo()));
        }

        // Stop any current audio
        if (MediaPlayerManager.getInstance().isAudioPlaying())
            MediaPlayerManager.getInstance().stopCurrentAudio();

        // Play automatically or on click, depending on the showButton
        if (showButtonAudio)
            buttonAudio.performClick();
        else
            playSound(breakModel.getMnemo());

        verifyAudioResources();

        // Select the exercise in the list
        if (showExerciseList) {
            // Uses the exercise's position in allExercises, not in the shrinking pool, so the list
            // row matches the full list.
            gameAdapter.selectItem(allExercises.indexOf(breakModel));

            listExercises.smoothScrollToPosition(allExercises.indexOf(breakModel));
        }
    }

    @Override
    protected void getExercise() {

        // When the pool runs out it is refilled with every exercise, so each one is shown once per
        // round.
        if (mutableExercises.isEmpty()) {
            mutableExercises.addAll(allExercises);
        }

        // Avoid picking the same exercise twice in a row, unless it is the only one left
        while (true) {
            currentIndexExercise = MathRandom.chooseRandom(0, mutableExercises.size()-1);

            // Example: pool [A, B] with A just shown; drawing A loops again, drawing B breaks.
            // With a pool of one, that exercise is taken even if it was just shown.
            if (mutableExercises.size() == 1 || !mutableExercises.get(currentIndexExercise).getMnemo().equals(lastBreakModelMnemo))
                break;

        }

        // Removed from the pool so it is not drawn again until the next refill.
        breakModel = mutableExercises.remove(currentIndexExercise);
        lastBreakModelMnemo = breakModel.getMnemo();
    }

    @Override
    protected boolean hasResources() {
        return ! allExercises.isEmpty();
    }


    /**
     * The checks run only when the exercise has no language-neutral audio file; in that case the
     * audio button follows the "_" + language file and the description button follows the
     * "_description_" + language file. When the neutral file exists, both buttons keep their
     * current visibility.
     */
    protected void verifyAudioResources() {
        String pathAudio = Tools.getPathAudioWithoutExtension(breakModel.getMnemo());

        if (! com.teltano.stimart.utils.Tools.fileExists(pathAudio + ".mp3")) {
            String pathAudioLanguage = pathAudio + "_" + language;
            if (! com.teltano.stimart.utils.Tools.fileExists(pathAudioLanguage + ".mp3")) {
                buttonAudio.setVisibility(View.GONE);
            } else {
                buttonAudio.setVisibility(View.VISIBLE);
            }

            // Description button
            String pathAudioDescription = Tools.getPathAudioWithoutExtension(breakModel.getMnemo()) + "_description_" + language;
            if (! com.teltano.stimart.utils.Tools.fileExists(pathAudioDescription + ".mp3")) {
                buttonAudioDescription.setVisibility(View.GONE);
            } else {
                buttonAudioDescription.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onClickFlagButton() {

        super.onClickFlagButton();

        // Update button visibility
        verifyAudioResources();

    }
}
