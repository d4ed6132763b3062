/*
 * A colorizable image button that plays a spoken instruction, either a custom audio file through
 * MediaPlayerManager or, when no file exists, the joined instruction texts through
 * TextToSpeechManager. setSoundInstruction chooses the source and hides the button when neither is
 * available, while configure sets the icons and the click handling. configure should run first,
 * because setSoundInstruction and the completion callback reuse the play icon id it stores. Both
 * managers are reached statically or as a singleton, so their playing state is shared with any
 * other user of them.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.teltano.games.legacy.common.models.Instruction;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;

public class AudioButton extends ColorizableButton {
    private final static String TAG = "AudioButton";
    private Instruction[] instructionsArray;

    private int playDrawable;
    private int pauseDrawable;

    // Information on audio source
    private boolean isCustomAudioExist = false;
    private boolean isTTSEngineOn = false;


    public AudioButton(final Context context) {
        super(context);
    }

    public AudioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(int playDrawable, int pauseDrawable, boolean duringMediaEnabled) {
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
        this.refreshPressedColor();
        this.setImageResource(playDrawable);
        this.setBackgroundButton();
        this.invalidate();

        // With duringMediaEnabled a click toggles between pause and resume; without it a click
        // only starts playback and disables the button until initButton enables it again.
        this.setOnClickListener(v -> {
            if (duringMediaEnabled) {
                // audioIsPlaying checks both sources, so this branch pauses the media player and
                // stops speech together, whichever one was active.
                if (audioIsPlaying()) {
                    this.setImageResource(playDrawable);
                    MediaPlayerManager.getInstance().pauseCurrentAudio();
                    TextToSpeechManager.stop();

                } else {
                    this.setImageResource(pauseDrawable);

                    if (isCustomAudioExist) {
                        MediaPlayerManager.getInstance().playCurrentAudio();
                    } else {
                        // Reads the instructions stored by setSoundInstruction, which stores them
                        // only when it leaves the button visible.
                        TextToSpeechManager.speak(Instruction.concatenateInstructions(instructionsArray));
                    }
                }
            } else {
                if (!audioIsPlaying()) {
                    this.setImageResource(pauseDrawable);
                    this.setEnabled(false);

                    if (isCustomAudioExist) {
                        MediaPlayerManager.getInstance().playCurrentAudio();
                    } else {
                        TextToSpeechManager.speak(Instruction.concatenateInstructions(instructionsArray));
                    }
                }
            }
        });
    }

    public void setSoundInstruction(String soundInstructionLocation, Instruction[] instructionsArray) {
        Log.e(TAG, "SoundInstruction : " + soundInstructionLocation);

        isCustomAudioExist = com.teltano.stimart.utils.Tools.fileExists(soundInstructionLocation);
        isTTSEngineOn =TextToSpeechManager.engineIsOn();

        // With neither a file nor a running speech engine the button is hidden and the previous
        // instructions are kept.
        if (!isCustomAudioExist && !isTTSEngineOn) {
            Log.e(TAG, "SoundInstruction : " + soundInstructionLocation + " doesn't exist");
            this.setVisibility(GONE);
        } else {
            Log.e(TAG, "SoundInstruction : " + soundInstructionLocation + "exist");
            this.instructionsArray = instructionsArray;
            this.setVisibility(VISIBLE);
        }


        // Anything still playing from the previous instruction is stopped and the icon reset
        // before the new source is loaded.
        if (audioIsPlaying()) {
            this.setImageResource(playDrawable);
            MediaPlayerManager.getInstance().stopCurrentAudio();
            TextToSpeechManager.stop();

        }

        if(isCustomAudioExist) {
            MediaPlayerManager.getInstance().initializeMediaPlayer(soundInstructionLocation);
            // On completion the player is paused, not stopped, and initButton restores the play
            // icon and re-enables a button that a non-toggling click disabled.
            MediaPlayerManager.getInstance().onCompletedListener(mediaPlayer -> {
                MediaPlayerManager.getInstance().pauseCurrentAudio();
                initButton();
            });
        }

        // Speech has no completion callback here, so the text-to-speech case resets the button at
        // once.
        if (isTTSEngineOn && !isCustomAudioExist) {
            initButton();
        }

    }

    private void initButton() {
        this.setImageResource(playDrawable);
        this.setEnabled(true);
    }

    /**
     * True when either source is active.
     */
    private boolean audioIsPlaying() {
        return MediaPlayerManager.getInstance().isAudioPlaying() || TextToSpeechManager.isSpeaking();
    }
}
