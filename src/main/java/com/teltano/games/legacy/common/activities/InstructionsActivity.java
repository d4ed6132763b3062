/*
 * Shows up to three instructions for the current game and level before play starts. Each can have
 * an image, an audio button plays the recorded instruction, and a start button moves on to the
 * next game activity. onCreate looks up the three text, image and container views by index,
 * applies one of two styles chosen by resources, fills one container per instruction and hides the
 * unused ones. Back stops any playing audio and closes the screen. onDestroy recycles the loaded
 * images and stops speech and audio.
 */
package com.teltano.games.legacy.common.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Instruction;
import com.teltano.games.legacy.common.utils.AudioButton;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.Colorization;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;

public class InstructionsActivity extends GameUtilitiesActivity {

    private final static String TAG = "InstructionActivity";
    AudioButton instructionAudioButton;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.instructions_activity_layout);
        // Called after setContentView, so the quit button is added inside the inflated layout
        // rather than directly to the content frame.
        addQuitButton(1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        int mainColor = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int secondaryColor = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        Colorization startButton = findViewById(R.id.start);
        startButton.colorize(mainColor, secondaryColor, Colorize.colorDisabled, Colorize.colorDisabled);

        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());

        // There are always exactly three boxes. Instruction.getInstructions must return no more
        // than three entries, or filling the views below would run past these arrays.
        int maxInstructions = 3;
        TextView[] instructionTextViews = new TextView[maxInstructions];
        ImageView[] instructionImages = new ImageView[maxInstructions];
        LinearLayout[] layouts = new LinearLayout[maxInstructions];

        int[] textIds = {R.id.instruction1, R.id.instruction2, R.id.instruction3};
        int[] imageIds = {R.id.instruction_image1, R.id.instruction_image2, R.id.instruction_image3};
        int[] layoutIds = {
                R.id.instruction_layout1,
                R.id.instruction_layout2,
                R.id.instruction_layout3
        };
        for (int i = 0; i < maxInstructions; i++) {
            instructionTextViews[i] = findViewById(textIds[i]);
            instructionImages[i] = findViewById(imageIds[i]);
            layouts[i] = findViewById(layoutIds[i]);
        }

        // The style flags come from string resources. The default style paints each instruction
        // box white over the game's background colour; the two-part style only loads a background
        // image.
        if (Tools.isResourceTrue(this, R.string.instruction_style_default)) {
            int instructionBackground = getResources().getColor(R.color.white);

            for(int i = 0; i < maxInstructions; i++) {
                layouts[i].setBackgroundColor(instructionBackground);
            }

            RelativeLayout mainLayout = findViewById(R.id.layout_instructions);
            mainLayout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundId));
        } else if (Tools.isResourceTrue(this, R.string.instruction_style_two_parts)){
            // The background image view is looked up by name. A layout without it gives 0, and the
            // image step is skipped.
            int instructionBackgroundId = getIdByName("instruction_background_image");
            if (instructionBackgroundId > 0) {

                ImageView backgroundImage = findViewById(instructionBackgroundId);

                int resourceId = Game.currentGame.levelBackgroundImageId;
                if (Game.currentGame.levelBackgroundImageName != null) {
                    // A language-specific drawable takes priority when it exists. For example,
                    // with base name bg and language de, the drawable bg_de is used; otherwise the
                    // level background id is kept.
                    String staticImageName = Game.currentGame.levelBackgroundImageName + "_" + AppManager.getAppManager().getLangAlter();

                    int drawableId = getResources().getIdentifier(staticImageName, "drawable", getPackageName());

                    if (drawableId != 0){
                        resourceId = drawableId;
                    }
                }

                // When the fitxy flag is off, FIT_CENTER is passed to the loader explicitly.
                if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy)){
                    imageLoader.loadNinePatchBackground(resourceId, backgroundImage);
                } else {
                    imageLoader.loadNinePatchBackground(resourceId, backgroundImage, ImageView.ScaleType.FIT_CENTER);
                }

            }
        }


        Instruction[] instructions = Instruction.getInstructions(this, Game.currentGame, Game.currentGame.level);
        int nbInstructions = instructions.length;
        for (int i = 0; i < nbInstructions; i++) {
            instructionTextViews[i].setText(instructions[i].text);
            // An image id of 0 means the instruction has no picture, so its image view is left
            // empty.
            if (instructions[i].image != 0) {
                imageLoader.loadImageSource(instructions[i].image, instructionImages[i]);
            }
        }

        // Unused boxes are hidden from the end. With two instructions, nbEmptyLayouts is 1, and
        // only layouts[2] is set to GONE.
        int nbEmptyLayouts = maxInstructions - nbInstructions;
        for (int i = 0; i < nbEmptyLayouts; i++) {
            layouts[maxInstructions - (i + 1)].setVisibility(View.GONE);
        }

        instructionAudioButton = findViewById(R.id.instruction_audio);
        instructionAudioButton.setVisibility(View.VISIBLE);
        instructionAudioButton.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        // The same sound drawable is passed for both drawable arguments.
        instructionAudioButton.configure(com.teltano.stimart.R.drawable.button_sound, com.teltano.stimart.R.drawable.button_sound, false);

        // The audio file name is built from the current game plus an .mp3 suffix, and the
        // instructions are passed along with it.
        String file_name = Instruction.getFileName(Game.currentGame) + ".mp3";
        instructionAudioButton.setSoundInstruction(file_name, instructions);

    }

    /**
     * Returns 0 when no view id has that name.
     */
    public int getIdByName(String instructionBackgroundImage) {
        return getResources().getIdentifier(instructionBackgroundImage, "id", getPackageName());
    }

    public void onClick(View view) {
        if (view.getId() == R.id.start) {
            // Disabling the button stops a second tap from launching the next activity again. The
            // media player is released before leaving the screen.
            view.setEnabled(false);
            MediaPlayerManager.getInstance().releaseMediaPlayer();
            Game.goToNextActivity(this);
        }

    }

    @Override
    public void onBackPressed() {
        // If instruction audio is playing, it is stopped and the audio button's icon is set back
        // to the sound drawable before the screen closes.
        if (MediaPlayerManager.getInstance().isAudioPlaying()) {
            instructionAudioButton.setImageResource(com.teltano.stimart.R.drawable.button_sound);
            MediaPlayerManager.getInstance().stopCurrentAudio();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        imageLoader.recycleAllImages();
        TextToSpeechManager.stop();
        MediaPlayerManager.getInstance().stopCurrentAudio();
    }
}
