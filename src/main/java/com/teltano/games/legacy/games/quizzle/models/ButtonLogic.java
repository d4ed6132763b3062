package com.teltano.games.legacy.games.quizzle.models;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.teltano.games.R;

public class ButtonLogic {
	private static final String TAG = "ButtonLogic";
	
	/**
	 * A button may be uncovered only when every visible, non-empty button in the rings outside it
	 * is gone, so the grid opens from the edge inward. Assumes a square grid, because the column
	 * distance is also mirrored with the row count.
	 */
	public static final Boolean checkIfButtonCanBeUncovered(int[] buttonIndex, Button[][] allButtons){
		int completeLines = allButtons.length;
		int completeColumns = allButtons[0].length;
		int completeOrder = completeLines-1;
		int borderLines = buttonIndex[0];
		int borderColumns = buttonIndex[1];
		
		//Check if the button is in the same distance to the border end (split using the center horizontal and vertical)
		if ( borderLines> completeOrder - borderLines ) {
			borderLines = completeOrder -borderLines;
		}
		if ( borderColumns> completeOrder - borderColumns ) {
			borderColumns = completeOrder -borderColumns;
		}
		
		// Find the border lines/columns to grabbed to define the first border
		if ( borderColumns < borderLines ) {
			borderLines = borderColumns;
		}
		
		//Look inside the upper border lines
		for ( int i=0; i<borderLines; i++ ) {
			for ( int l=0; l<completeColumns; l++) {
				if ( allButtons[i][l].getVisibility() == View.VISIBLE  &&
						!allButtons[i][l].getText().equals("") ) {
					return false;
				}
			}
		}

		//Look inside the lower border lines
		for ( int i=completeOrder; i>(completeOrder - borderLines); i-- ) {
			for ( int l=0; l<completeColumns; l++) {
				if ( allButtons[i][l].getVisibility() == View.VISIBLE  &&
						!allButtons[i][l].getText().equals("") ) {
					return false;
				}
			}
		}

		//Look inside the left border columns
		for ( int i=0; i<borderLines; i++ ) {
			for ( int l=0; l<completeLines; l++) {
				if ( allButtons[l][i].getVisibility() == View.VISIBLE  &&
						!allButtons[l][i].getText().equals("") ) {
					return false;
				}
			}
		}

		//Look inside the right border columns
		int lastColumn = completeColumns-1;
		// Uses the column count here, while the other loops use the row count; both agree only on
		// a square grid.
		for ( int i=lastColumn; i>(lastColumn - borderLines); i-- ) {
			for ( int l=0; l<completeLines; l++) {
				if ( allButtons[l][i].getVisibility() == View.VISIBLE  &&
						!allButtons[l][i].getText().equals("") ) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	
	public static void btnSetInvisible(Button btn){
		btn.setVisibility(View.INVISIBLE);
	}
	
	public static void btnSetVisible(Button btn){
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns {0,0} when v is not in the grid, which cannot be told apart from a real hit on the
	 * top-left button. v must be a Button or the cast throws.
	 */
	public static int[] findButton(View v, Button[][] allButtons){
		Button for_buttons = (Button)v;
		int[] index_buttons=new int[]{0,0};
		//On va juste regarder tous les boutons existants. Quand on en trouve un qui concorde avec le bouton
		//qui a été cliqué, alors son index est stocké dans index_buttons pour pouvoir être renvoyé
		for(int i=0;i<allButtons.length;i++){
			for(int j=0;j<allButtons[0].length;j++){
				if(for_buttons==allButtons[i][j]){
					index_buttons[0]=i;
					index_buttons[1]=j;
					// This break leaves only the inner loop; the outer loop keeps scanning, but
					// buttons are distinct so the result stays the same.
					break;
				}
			}
		}
		return index_buttons;
	}
	
	/**
	 * Accepts "visible", "invisible" or "reset"; any other value does nothing. "invisible" returns
	 * before the buttons actually disappear.
	 */
	public static void changeAllButtonsTo(String visibility, Button[][] allButtons) throws InterruptedException{
		int delayedMultiplier = 0;

		for (int i=0; i<allButtons.length;i++){
			for (int j=0; j<allButtons[0].length;j++){
				if (visibility.equals("visible")) {
					btnSetVisible(allButtons[i][j]);
				} else {
					if (visibility.equals("invisible")) {
						if (allButtons[i][j].getVisibility() == View.VISIBLE) {
							// Only visible buttons count, so with 3 visible buttons they vanish at
							// 150, 300 and 450 ms, one after another.
							delayedMultiplier++;
							// Delayed disappearance of the grid buttons for clarity
							Handler handler1 = new Handler();
							final Button btn = allButtons[i][j];
							handler1.postDelayed(new Runnable() {
								@Override
								public void run() {
									btnSetInvisible(btn);
								}
							}, 150 * delayedMultiplier);
						}
					} else {
						if (visibility.equals("reset")) {
							btnSetVisible(allButtons[i][j]);
							allButtons[i][j].setText("Q "+(i+1)+"x"+(j+1));
							allButtons[i][j].setBackgroundResource(R.drawable.quizzle_cadre);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Must be called on a thread with a Looper. With delay 160 the count loop posts light and
	 * frame colours at 320/480, 640/800 and 960/1120 ms; count ends at 7, so the final step runs
	 * at 1280 ms.
	 */
	public static void setButtonFlickering(final Button buttonToFlick, final Boolean disappear, Context context) {

		Handler handler = new Handler();
		final int colorLight = context.getResources().getColor(R.color.quizzle_background_light);
		final int colorFrameDefault = context.getResources().getColor(R.color.quizzle_frame_wrong);
		final int delay = 160;
		int count;

		// Clarify the button clicked and prevent it from being clicked during flickering
		buttonToFlick.setText("");
		buttonToFlick.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// The button stays unclickable afterwards; nothing here makes it clickable again.
		buttonToFlick.setClickable(false);

		for (count = 1; count < 7; count += 2) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonToFlick.setBackgroundColor(colorLight);
				}
			}, (count + 1) * delay);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonToFlick.setBackgroundColor(colorFrameDefault);
				}
			}, (count + 2) * delay);
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (disappear) {
					btnSetInvisible(buttonToFlick);
				} else {
					buttonToFlick.setBackgroundColor(colorFrameDefault);
				}
			}
		}, (count + 1) * delay);
	}
}
