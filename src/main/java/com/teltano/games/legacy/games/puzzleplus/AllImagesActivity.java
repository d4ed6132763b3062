/*
 * Shows every image of the current game's image file in a grid. On a tap it opens PuzzleActivity
 * with the tapped position as the "rankV" extra, then closes itself. Before building the grid it
 * checks that the provider has images for the current level, and closes with a toast if not. When
 * freemium restriction applies, tapping an image not marked inFreemium instead flags
 * MainActivity.authorized to block the game and closes. Taps are ignored for half a second after
 * creation by a background thread that sets fullyLoaded.
 */
package com.teltano.games.legacy.games.puzzleplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageAdapter;
import com.teltano.games.legacy.games.GameImageProvider;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

public class AllImagesActivity extends AppCompatActivity {

    public static String TAG = "AllImagesActivity";

    public GridView gridView;

    ImageLoader imageLoader;

    /**
     * Static, so the array outlives this activity instance and keeps its last value across
     * instances.
     */
    static GameImage[] puzzlesArray;

    //gestion fremium
    private boolean existRestriction = false;

    boolean fullyLoaded;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_choose_game_image);

        // Only checks that images exist for the current level; an exception here is logged and
        // onCreate carries on.
        try {
            GameImageProvider gameImageProvider = GameImageProvider.getGameImageProvider(
                    getResources().getString(R.string.puzzle_provider));
            // Provider pour réupérer les images OK
            String imageFilename = Game.currentGame.mode;
            // In bilingual mode the file is picked by the main language instead of the mode.
            if (Game.getBilingualManager() != null) {
                imageFilename = Game.getBilingualManager().getGameImageFile(
                        AppManager.getAppManager(this).getMainLang()
                );
            }
            GameImage[] gId = gameImageProvider.getGameImages(this, Game.currentGame.level,
                    imageFilename);
            if (gId == null) {
                Tools.showToastBackgroundWhite(getApplicationContext(),getString(R.string.passynchro_res));
                finish();
                // return stops the rest of onCreate, which would otherwise still run after
                // finish(); imageLoader is then still null.
                return;
            }
        } catch (Exception ec) {
            Log.e(TAG, "Exception "+ ec);
        }

        //gestion fremium
        existRestriction = AppManager.getAppManager(this).isRestrictedFreemium();

        RelativeLayout rl = findViewById(R.id.layout_choose_game_image);
        rl.setBackgroundColor(getResources().getColor(R.color.puzzle_background_all_images));

        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());

        // The image file chosen by ChooseImageActivity: the mode, or the file of the main language.
        String mode = getIntent().getStringExtra("xmlFileName");

        TextView titreText = findViewById(R.id.title);
        // Only the paintings and photos modes get a title suffix; any other mode empties the
        // title.
        if (Game.currentGame.mode.equals("paintings")) {
            titreText.setText(titreText.getText() + " " + getResources().getString(R.string.puzzles));
        } else if (Game.currentGame.mode.equals("photos")) {
            titreText.setText(titreText.getText() + " " + getResources().getString(R.string.quizzles));
        } else {
            titreText.setText(null);
        }

        gridView = findViewById(R.id.recipes);

        // Both branches make the same call, loading every image of that file with level 0.
        try {
            GameImageProvider gameImageProvider = GameImageProvider.getGameImageProvider(
                    getResources().getString(R.string.puzzle_provider));
            if (Game.currentGame.mode.equals("photos")) {
                puzzlesArray = gameImageProvider.getGameImages(this,
                        0,  mode);
            } else {
                puzzlesArray = gameImageProvider.getGameImages(this,
                        0,  mode);
            }
        } catch (Exception e) {
            System.out.println("exception " + e);
        }

        // puzzlesArray stays null if the provider threw or found no image: the screen closes.
        if (puzzlesArray == null) {
            Tools.showToastBackgroundWhite(getApplicationContext(),getString(R.string.passynchro_res));
            finish();
            return;
        }
        Log.d(TAG, "nb puzzles : " + puzzlesArray.length);

        // existRestriction is passed to the adapter as well as used in the click handler below.
        GameImageAdapter gameImageAdapter = new GameImageAdapter(puzzlesArray, this,
                imageLoader, R.color.puzzle_background_light,
                existRestriction);

        // Ignore clicks during the first half second
        new Thread() {
            @Override
            public void run() {
                try {
                    fullyLoaded = false;
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    // finally sets the flag even if the sleep is interrupted, so taps are never
                    // blocked for good.
                    fullyLoaded = true;
                }
            }
        }.start();

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (fullyLoaded) {
                GameImage d = (GameImage) gridView.getItemAtPosition(position);

                // A null item is ignored, so the tap does nothing.
                if (d != null) {
                    Log.d(TAG, "title : " + d.title + "\nenabled : " + d.inFreemium);
                    if (existRestriction && !d.inFreemium) {
                        //si possibilité que la photo ne soit pas dans fremium
                        Log.d(TAG, "Image not enabled");
                        MainActivity.authorized.setHasToBlockGame(true);
                        MainActivity.authorized.setBlockingOrigin(AppManager.BlockingOrigin.FREEMIUM_LIMITED_CONTENT);
                        finish();
                    } else {
                        Log.d(TAG, "Image enabled");
                        Intent intent = new Intent(AllImagesActivity.this, PuzzleActivity.class);

                        // The grid position is sent as rankV for PuzzleActivity to use.
                        int rankX = position;

                        intent.putExtra("rankV", rankX);
                        startActivity(intent);
                        // Finishing here means Back from the puzzle does not return to this grid.
                        AllImagesActivity.this.finish();
                    }
                }
            }
        });

        gridView.setAdapter(gameImageAdapter);

    }

    @Override
    public void onBackPressed() {
        // Back is routed through Game.goToPreviousActivity instead of the default finish.
        Game.goToPreviousActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early returns in onCreate that finish before imageLoader is
        // created.
        if (imageLoader != null) imageLoader.recycleAllImages();
    }

}
