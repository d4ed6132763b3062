/*
 * Extends the three-choice activity with a fourth answer button coloured from the current game's
 * palette. It adds a four-text overload of setButtonsText that fills the first three buttons
 * through the parent and renders the fourth text as HTML.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.tools.ui.ImageTextButton;

public abstract class FourChoicesActivity extends ThreeChoicesActivity {
    public ImageTextButton four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        four = findViewById(R.id.four_choice);

        int normal = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        int pressed = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int disabled = Colorize.colorDisabled;
        // The arguments are the pressed colour, then the normal colour, then the disabled colour
        // for both remaining states.
        four.colorize(pressed, normal, disabled, disabled);
    }

    protected void setButtonsText(String one, String two, String three, String four) {
        super.setButtonsText(one, two, three);
        this.four.setText(Html.fromHtml(four));
        this.four.setVisibility(View.VISIBLE);
    }
}
