/*
 * Mode picker screen on ThreeChoicesActivity. The first two buttons choose color or form, and a
 * third color-and-form button appears only when the shared Game.currentGame level is 2. A choice
 * writes a number (0, 1 or 2) to allPurposeParameter and a mode string into Game.currentGame. When
 * the play_color_shape_sound resource is true, it also plays the matching spoken instruction.
 */
package com.teltano.games.legacy.games;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.ThreeChoicesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;
import com.brimevel.utils.MediaPlayerManager;

public class ChooseColorFormModeActivity extends ThreeChoicesActivity {
	
	protected boolean playColorAndShapeSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// Read once per creation; each choice made later uses this value.
		playColorAndShapeSound = Tools.isResourceTrue(this, R.string.play_color_shape_sound);
		
		setButtonsText(getString(R.string.mode_color), getString(R.string.mode_form));
		
		if (Game.currentGame.level == 2) {
			three.setText(getString(R.string.mode_color_form));
			three.setVisibility(View.VISIBLE);
		}
		title.setText(Game.currentGame.levelTitleTextId);
	}
	
	@Override
	protected void setChoice(int id){
		if (id == R.id.first_choice){
			Game.currentGame.allPurposeParameter = 0;
			Game.currentGame.mode = "color";
			if (playColorAndShapeSound) {
				playInstruction(R.raw.instruction_color);
			}
		}
		
		else if (id == R.id.second_choice){
			Game.currentGame.allPurposeParameter = 1;
			Game.currentGame.mode = "form";
			if (playColorAndShapeSound) {
				playInstruction(R.raw.instruction_shape);
			}
		}
		
		else if (id == R.id.third_choice){			
			Game.currentGame.allPurposeParameter = 2;
			Game.currentGame.mode = "colorform";
			if (playColorAndShapeSound) {
				playInstruction(R.raw.instruction_color_shape);
			}
		}
	}
	
	/**
	 * Loads the sound into the shared MediaPlayerManager and registers a listener that releases
	 * the player when playback ends, then starts playback; setting the listener first ensures
	 * completion is handled.
	 */
	private void playInstruction(int idInst) {
		MediaPlayerManager.getInstance().initializeMediaPlayer(this, idInst);
    	MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MediaPlayerManager.getInstance().releaseMediaPlayer();			
		}});	
		MediaPlayerManager.getInstance().playCurrentAudio();
	}


}
