/*
 * Offers easy, medium and hard choices for the current game. The tapped button sets
 * Game.currentGame.level to 1, 2 or 3, and Game.goToNextActivity moves on. onCreate picks the
 * title text from resource flags and game fields, shows the opponent line for online multiplayer
 * games, and chooses a background drawable through a chain of lookups in which a language-specific
 * image overrides the others. The image loader is only created when a background is attempted, so
 * onDestroy checks it for null.
 */
package com.teltano.games.legacy.common.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.Colorization;
import com.brimevel.utils.MediaPlayerManager;

public class LevelActivity extends GameUtilitiesActivity {

    private final static String TAG = "LevelActivity";
    public ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Log.d(TAG, "onCreate()");

        // requestWindowFeature must run before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.level_activity_layout);

        addQuitButton(1);

        ImageView backgroundImage = findViewById(R.id.level_background_image);

        Colorization easyButton = findViewById(R.id.easy);
        Colorization mediumButton = findViewById(R.id.medium);
        Colorization hardButton = findViewById(R.id.hard);

        int mainColor = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int secondaryColor = getResources().getColor(Game.currentGame.colorGameButtonNormalId);

        easyButton.colorize(mainColor, secondaryColor);
        mediumButton.colorize(mainColor, secondaryColor);
        hardButton.colorize(mainColor, secondaryColor);

        TextView levelTitle = findViewById(R.id.level_title);
        // Title priority: the game's level title when the resource flag is set; otherwise a
        // non-empty description in the default typeface at the description size; otherwise the
        // generic levels text.
        if (Tools.isResourceTrue(this, R.string.level_title_with_game_name)) {
            if (Game.currentGame.mnemonic.equals("GEO_LOCAL")) {

                // GEO_LOCAL builds its title resource name from its mode, so a string must exist
                // for each mode it is played in. A missing string gives an id of 0.
                int idGeoLocalTitle = getResources().getIdentifier("title_game_geo_local_" + Game.currentGame.mode, "string", getPackageName());
                levelTitle.setText(idGeoLocalTitle);

            } else {
                levelTitle.setText(Game.currentGame.levelTitleTextId);
            }
        } else if (Game.currentGame.descriptionId != 0 && !getString(Game.currentGame.descriptionId).equals("")) {
            levelTitle.setText(Game.currentGame.descriptionId);
            levelTitle.setTypeface(Typeface.DEFAULT);
            levelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.description_text_size));

        } else {
            levelTitle.setText(getResources().getString(R.string.levels_of_the_game));
        }

        if (Tools.isResourceTrue(this, R.string.multiplayer_authorized) && Game.currentGame.onlineMode) {
            TextView onlineTitle = findViewById(R.id.online_title);
            onlineTitle.setVisibility(View.VISIBLE);
            // A null opponent shows the random-opponent text. Otherwise the chosen opponent's
            // pseudo is inserted into the recap text.
            if (Game.currentGame.opponentPlayer == null) {
                onlineTitle.setText(getResources().getString(R.string.opponent_recap_random));
            } else {
                onlineTitle.setText(getResources().getString(R.string.opponent_recap_choice, Game.currentGame.opponentPlayer.getPseudo()));

            }

        }

        // The background is only set up when the layout has the image view and the game defines a
        // level background id.
        if (backgroundImage != null && Game.currentGame.levelBackgroundImageId != 0) {
            String mnemonic = Game.currentGame.mnemonic;
            // GEO_LOCAL uses the GEO mnemonic, so it looks up the same background_level drawable
            // as GEO.
            if (Game.currentGame == Game.GEO_LOCAL) {
                mnemonic = "GEO";
            }

            int resourceId = Tools.getIdentifier(this, "drawable", "background_level", mnemonic);
            // When no drawable matches the mnemonic, MUSIC falls back to its level background id,
            // and every other game tries a lookup by its mode, which can also return 0.
            if (resourceId == 0) {
                if (Game.currentGame == Game.MUSIC) {
                    resourceId = Game.currentGame.levelBackgroundImageId;
                } else {
                    resourceId = Tools.getIdentifier(this, "drawable", "background_level", Game.currentGame.mode);
                }
            }


            // A drawable named from levelBackgroundImageName, an underscore and the alternate
            // language overrides anything the lookups above found.
            if (Game.currentGame.levelBackgroundImageName != null) {
                String staticImageName = Game.currentGame.levelBackgroundImageName + "_" + AppManager.getAppManager().getLangAlter();

                int drawableId = getResources().getIdentifier(staticImageName, "drawable", getPackageName());

                if (drawableId != 0){
                    resourceId = drawableId;
                }
            }

            imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager(this).getPathImages());
            // If resourceId is still 0 after every lookup, the background is left unchanged.
            if (resourceId != 0) {

                if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy)){
                    imageLoader.loadNinePatchBackground(resourceId, backgroundImage);
                } else {
                    imageLoader.loadNinePatchBackground(resourceId, backgroundImage, ImageView.ScaleType.FIT_CENTER);
                }

            }
        }
    }

    public void onClick(View view) {
        // The level is reset first, so a tap on any other view leaves it at 0 and no activity is
        // started.
        Game.currentGame.level = 0;
        int viewId = view.getId();
        if (viewId == R.id.easy) {
            Game.currentGame.level = 1;
        } else if (viewId == R.id.medium) {
            Game.currentGame.level = 2;
        } else if (viewId == R.id.hard) {
            Game.currentGame.level = 3;
        }

        Log.d(TAG, "Should goToNextActivity");

        if (Game.currentGame.level != 0) {
            MediaPlayerManager.getInstance().releaseMediaPlayer();
            Game.goToNextActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        MediaPlayerManager.getInstance().releaseMediaPlayer();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        if (imageLoader != null) {
            imageLoader.recycleAllImages();
        }

    }
}
