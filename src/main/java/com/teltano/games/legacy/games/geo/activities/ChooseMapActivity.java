/*
 * Turns Game.currentGame.mode, a ';'-separated list of 'key,label' pairs such as
 * "fr,France;eu,Europe", into button labels, then replaces mode with the key of the pressed
 * button. Only the first three pairs are used, and with fewer than three the third button is
 * hidden.
 */
package com.teltano.games.legacy.games.geo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.ThreeChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

import java.util.Arrays;

public class ChooseMapActivity extends ThreeChoicesActivity {
	public static final String TAG = "ChooseMapActivity";
	static String map;
	String[][] mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int numColomns = 2;
		String[] choicesList  = Game.currentGame.mode.split(";");
		title.setText(Game.currentGame.levelTitleTextId);

		Log.d(TAG, "mapListRes : "+Arrays.toString(choicesList));

		mapList = new String[choicesList.length][numColomns];

		for(int i = 0; i < choicesList.length; i++){
			mapList[i] = choicesList[i].split(",");
		}

		Log.d(TAG, "mapList : "+Arrays.toString(mapList));
		if(choicesList.length < 3){
			three.setVisibility(View.GONE);
			setButtonsText(mapList[0][1], mapList[1][1]);
		}else{
			setButtonsText(mapList[0][1], mapList[1][1], mapList[2][1]);
		}
	}


	@Override
	protected void setChoice(int idButton) {
		// An unmatched id still writes map, which is static and so keeps the last choice made on
		// any instance.
		if (idButton == R.id.first_choice) {
			map = mapList[0][0];
		} else if (idButton == R.id.second_choice) {
			map = mapList[1][0];
		}else if(idButton == R.id.third_choice) {
			map = mapList[2][0];
		}
		Game.currentGame.mode = map;
	}
}
