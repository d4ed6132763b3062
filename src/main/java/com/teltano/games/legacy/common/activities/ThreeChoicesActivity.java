/*
 * Adds a third colored choice button to the two-choice screen, reusing the parent's layout, colors
 * and click routing.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.tools.ui.ImageTextButton;

public abstract class ThreeChoicesActivity extends TwoChoicesActivity {

    public ImageTextButton three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        three = (ImageTextButton) findViewById(R.id.third_choice);

        // Colorize
        int colorBg  	= getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        int colorBgClick= getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        // Same pressed and normal colors as the first two buttons, with Colorize.colorDisabled
        // passed for both remaining colors.
        three.colorize(colorBgClick, colorBg, Colorize.colorDisabled, Colorize.colorDisabled);
    }

    protected void setButtonsText(String text1, String text2, String text3) {
        super.setButtonsText(text1, text2);
        three.setText(Html.fromHtml(text3));
        // The parent sets the third button to GONE in onCreate, so it appears only once this
        // three-text overload is called.
        three.setVisibility(View.VISIBLE);
    }
}
