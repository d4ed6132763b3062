package com.teltano.games.legacy.games;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * Activity for the games using Color and Shape instructions,
 * optionally playing a spoken instruction at each round.
 */
public abstract class ColorAndShapeActivity extends GameActivity {

    private static final String TAG = "ColorAndShapeActivity";

    // CURRENT CHALLENGE FOR COLOR AND SHAPE
    protected ChallengeShape currentChallenge;

    // FOR SOUNDS
    protected boolean playColorAndShapeSound;
    /**
     * Written from the sound-pool load callback and read in initRound, so volatile keeps the two
     * sides seeing the same value.
     */
    private volatile boolean isSoundAlreadyLoaded = false;
    /**
     * Index of the instruction waiting to be played; -1 means no round has asked for a sound yet.
     */
    private int soundToPlay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // should play the sound?
        playColorAndShapeSound = Tools.isResourceTrue(this, R.string.play_color_shape_sound);
    }


    // SPECIFIC METHODS TO COLOR AND SHAPE

    /**
     * if the sound must be played then we initialize the sounds
     */
    protected void initSounds() {
        Log.d("1", "initSounds");
        if (playColorAndShapeSound) {

            ArrayList soundsSpecific = new ArrayList<>();
            soundsSpecific.add(R.raw.instruction_color);
            soundsSpecific.add(R.raw.instruction_shape);
            soundsSpecific.add(R.raw.instruction_color_shape);


            // a new sound manager is created with the instruction sounds added
            SoundsManager.createInstance();
            // Loading is asynchronous: if a round started before loading ended, the callback plays
            // the pending instruction so the first one is not lost.
            SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, soundsSpecific, () -> {
                Log.d(TAG, "onSoundsLoaded " + soundToPlay);
                isSoundAlreadyLoaded = true;
                if (soundToPlay != -1) {
                    playSoundForInstruction(soundToPlay);
                }
            });


        }
    }

    protected abstract void setInstruction();

    protected abstract void fillImageView();

    protected void initRound() {
        Log.d(TAG, "initRound");

        setInstruction();

        fillImageView();

        /*
         * we play the sound or not, depending on the play sound value
         */
        if (playColorAndShapeSound) {
            // Modes 0, 1 and 2 map to the same sound index; any other mode leaves the previous
            // soundToPlay in place.
            switch (currentChallenge.getMode()) {
                case 0:
                    soundToPlay = 0;
                    break;
                case 1:
                    soundToPlay = 1;
                    break;
                case 2:
                    soundToPlay = 2;
                    break;
            }

            // When the pool is not ready yet, only soundToPlay is stored and the load callback
            // plays it later.
            if (isSoundAlreadyLoaded) {
                playSoundForInstruction(soundToPlay);
            }
        }


    }

    //we play the sound corresponding to the instruction index
    protected void playSoundForInstruction(int index) {

        Log.d(TAG, "playSoundForInstruction");
        // Instruction sounds are only played when the game's allPurposeParameter is 2, even if
        // playColorAndShapeSound is on.
        if (Game.currentGame.allPurposeParameter == 2) {
            switch (index) {
                case 0:
                    SoundsManager.getInstance().playSound(R.raw.instruction_color);
                    break;
                case 1:
                    SoundsManager.getInstance().playSound(R.raw.instruction_shape);
                    break;
                case 2:
                    SoundsManager.getInstance().playSound(R.raw.instruction_color_shape);
                    break;
            }
        }
    }

}
