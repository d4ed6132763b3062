/*
 * Holds one horizontal row of answer buttons inside a LinearLayout and tracks which button carries
 * the correct number. Buttons are added one at a time through setButton, which fills the array in
 * order, so the row must be filled before the text generators, show or the lookups walk over it.
 * Either generator writes a number onto every button and records the id of the button showing the
 * right answer in rightAnswerID. Callers then compare clicked ids with it, count misses and mark
 * the row solved, which disables the buttons until show resets them.
 */
package com.teltano.games.legacy.games.scrollandcatch.models;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltano.games.R;

import java.util.Random;
import java.util.TreeSet;

public class ButtonsRow {

    private LinearLayout layout;
    /**
     * Next free slot in buttons; setButton writes there and then advances it, so it also counts
     * the buttons added so far.
     */
    private int position;
    private Button[] buttons;
    /**
     * Id of the button whose text equals the right answer, rewritten by each text generator.
     */
    private int rightAnswerID;
    private boolean rightAnswerFound;
    private int nbMissClick;

    /**
     * The weight sum equals the button count, and each added button gets weight 1, so the buttons
     * share the row width equally.
     */
    public ButtonsRow(int nbButtons, LinearLayout layout) {
        buttons = new Button[nbButtons];
        this.layout = layout;
        layout.setWeightSum(nbButtons);
        position = 0;
        nbMissClick = 0;
    }

    /**
     * Matching is by view id, not by reference, so another view with the same id also counts as
     * being in the row.
     */
    public boolean isInRow(Button buttonUnderTheFinger) {
        for (Button button : buttons) {
            if (button.getId() == buttonUnderTheFinger.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws values from 0 to range/2 - 1 until the set holds one value per button, with
     * rightAnswer always in it. The TreeSet drops duplicates and iterates in ascending order, so
     * the buttons show sorted values from left to right. For example, with 3 buttons, range 20 and
     * answer 4, draws of 7, 7 and 2 give texts 2, 4 and 7, and the middle button's id is recorded.
     */
    public void generateButtonTextRandomly(int range, int rightAnswer) {
        TreeSet<Integer> textTree = new TreeSet<>();
        textTree.add(rightAnswer);

        Random r = new Random();

        while (textTree.size() != buttons.length) {
            // value should be inferior to range/2 so that all the values will always be positive
            textTree.add(r.nextInt(range/2));
        }

        int i = 0;
        for (int value : textTree) {
            buttons[i].setText(Integer.toString(value));
            if (value == rightAnswer) {
                rightAnswerID = buttons[i].getId();
            }
            i++;
        }
    }

    /**
     * Shows consecutive numbers around the right answer and returns the index of the button that
     * holds it, which the caller can pass back as lastAnswer next time. Button i shows rightAnswer
     * + i - index; for example, 4 buttons, answer 9 and index 2 give 7, 8, 9 and 10.
     */
    public int generateButtonText(int lastAnswer, int rightAnswer) {
        int rightRandomIndex;

        // For answers 0 to 2 the index equals the answer, so the first button shows 0 and no value
        // goes below zero; answer 1 gives 0, 1, 2 and 3.
        if (rightAnswer <= 2) {
            rightRandomIndex = rightAnswer;
        } else {
            Random r = new Random();
            // Draws again until the index differs from the previous one, so the right answer does
            // not sit on the same button twice in a row.
            do {
                rightRandomIndex = r.nextInt(buttons.length);
            } while (rightRandomIndex == lastAnswer);
        }

        Log.d("check value :", String.valueOf(rightAnswer));
        Log.d("check indexRightAnswer :", String.valueOf(rightRandomIndex));

        // on remplit les bouton selon rightRandomIndex
        int i = 0;
        for (Button b : buttons) {
            b.setText(Integer.toString(rightAnswer + (i - rightRandomIndex)));
            i++;
        }
        rightAnswerID = buttons[rightRandomIndex].getId();
        
        return rightRandomIndex;
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    /**
     * Resets every button to the normal background with black text, visible and enabled, which
     * undoes setRightAnswerFound, then plays the show animation on the whole row.
     */
    public void show(Context context) {
        for (Button button : buttons) {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.scrollandcatch_button_normal);
            button.setEnabled(true);
            button.setTextColor(Color.BLACK);
        }
        layout.setVisibility(View.VISIBLE);
        Animation show_button_row = AnimationUtils.loadAnimation(context, R.anim.show);
        layout.startAnimation(show_button_row);
    }

    /**
     * Every button is disabled whatever isFound is, so no further clicks register until show
     * enables them again.
     */
    public void setRightAnswerFound(boolean isFound) {
        Log.d("BTNR", " " + isFound);
        rightAnswerFound = isFound;
        for (Button b : buttons) {
            b.setEnabled(false);
        }
    }

    /**
     * Appends the button both to the layout and to the next array slot; calling it more than
     * nbButtons times runs past the end of the array.
     */
    public void setButton(Button button, Display display, Context context) {

        layout.addView(button);
        int width;
        LinearLayout.LayoutParams buttonParams;
        try {
            // Width 0 with weight 1 lets the layout give each button an equal share of the row.
            buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.weight = (float) 1;
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp30));
            buttonParams.setMargins((int) context.getResources().getDimension(R.dimen.dp10),
                    (int) context.getResources().getDimension(R.dimen.dp30),
                    (int) context.getResources().getDimension(R.dimen.dp10),
                    (int) context.getResources().getDimension(R.dimen.dp30));
        } catch (Exception e) {
            // If the dimension resources cannot be read, fixed pixel values are used instead: 160
            // px wide, with no weight.
            width = 160;
            buttonParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            button.setTextSize(15);
            buttonParams.setMargins(5,15,5,0);
        }

        button.setLayoutParams(buttonParams);
        buttons[position] = button;
        position++;
        // This size is applied last, so it replaces the text size set in either branch above.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.description_text_size));
    }

    /**
     * Returns null when no button in the row has the id.
     */
    public Button getButton(int id) {
        for (Button button : buttons) {
            if (id == button.getId()) return button;
        }
        return null;
    }

    public Button[] getButtons() {
        return buttons;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public int getNbMissClick() {
        return nbMissClick;
    }

    public int getRightAnswerID() {
        return rightAnswerID;
    }

    public void increaseNbMissClick() {
        nbMissClick++;
    }

    public void initNbMissClick() {
        nbMissClick = 0;
    }

    public boolean isRightAnswerFound() {
        return rightAnswerFound;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }
}
