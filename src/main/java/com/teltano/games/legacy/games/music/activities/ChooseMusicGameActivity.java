/*
 * Shows a four-option menu for picking the music game mode. setChoice stores the picked mode as a
 * string in Game.currentGame.mode, and the music game reads that string to choose its title and
 * background.
 */
package com.teltano.games.legacy.games.music.activities;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.FourChoicesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

public class ChooseMusicGameActivity extends FourChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(Game.currentGame.levelTitleTextId);
        setButtonsText(getString(R.string.music_game_title_son),
                getString(R.string.music_game_title_animal),
                getString(R.string.music_game_title_instrument),
                getString(R.string.music_game_title_quizz));
        // The quiz option is hidden unless the quizz_musical resource flag is true.
        if (!Tools.isResourceTrue(this, R.string.quizz_musical)) {
            four.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setChoice(int choice) {
        if(choice == R.id.first_choice) {
            Game.currentGame.mode = "son";
        }
        else if(choice == R.id.second_choice) {
            Game.currentGame.mode = "animal";
        }
        else if(choice == R.id.third_choice) {
            Game.currentGame.mode = "instrument";
        }
        else if(choice == R.id.four_choice) {
            Game.currentGame.mode = "quizz_musical";
        }
    }

}
