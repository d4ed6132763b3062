/*
 * Base activity for game screens. It adds a quit button on top of the current layout, and the
 * button's clicks call onBackPressed so each subclass's own back handling runs.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.QuitButton;

/**
 * Activity used by multiple games, because of utilities added in this
 * as the QuitButton
 *
 */
public class GameUtilitiesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addQuitButton(int quitLocation) {
        QuitButton quitButton;

        // The dark background colour is preferred. A zero id means the game defines none, so the
        // light colour is used instead.
        if(Game.currentGame.colorGameBackgroundDarkId != 0){
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundDarkId, quitLocation);
        } else {
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundLightId, quitLocation);
        }

        if (findViewById(android.R.id.content) instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

            // The button goes inside the layout set by setContentView, which is the first child of
            // the content frame. If no layout has been set yet, it goes into the frame itself.
            if (rootView.getChildCount() != 0){
                ViewGroup rootLevelLayout = (ViewGroup) rootView.getChildAt(0);
                rootLevelLayout.addView(quitButton);
            } else {
                rootView.addView(quitButton);
            }

            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        quitButton.requestFocus();
    }

    public void addQuitButtonOnRight(int quitLocation) {
        // Unlike addQuitButton, this always uses the dark background colour id, even when that id
        // is zero.
        QuitButton quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundDarkId, quitLocation);
        if (findViewById(android.R.id.content) instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

            if (rootView.getChildCount() != 0){
                ViewGroup rootLevelLayout = (ViewGroup) rootView.getChildAt(0);
                rootLevelLayout.addView(quitButton);
            } else {
                rootView.addView(quitButton);
            }

            // Clicks use the same back routing as addQuitButton, written as a lambda.
            quitButton.setOnClickListener(view -> onBackPressed());
        }
        quitButton.requestFocus();
    }
}
