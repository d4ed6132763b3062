/*
 * Shows one randomly chosen dancing coco GIF with a random music track. initialize collects the
 * matching GIF files first, and bind runs only when at least one was found.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.utils.MediaPlayerManager;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifExercisesActivity extends BreakTimeActivity {

    private final static String TAG = "AnimatedExercisesActi";

    List<String> gifs;

    @Override
    public void initialize() {
        // Adds the list of all dancing coco resources
        gifs = getFilesFromFolder(
                AppResourcesManager.getAppResourcesManager().getPathBreakTimeImages(),
                "dancing_coco",
                ".gif");

        super.initialize();

        if (hasResources()) {
            bind();
        }

    }

    @Override
    protected void getExercise() {
        String pathFile = AppResourcesManager.getAppResourcesManager().getPathBreakTimeMusics();
        // Starts a random track from the break music folder each time an exercise is fetched.
        MediaPlayerManager.getInstance().initializeMediaPlayer(
                getRandomFileInFolder(pathFile).getPath()
        );
        MediaPlayerManager.getInstance().playCurrentAudio();
    }

    @Override
    protected boolean hasResources() {
        return ! gifs.isEmpty();
    }

    @Override
    protected void bind() {
        // Picks an index from 0 to size - 1, e.g. 0, 1 or 2 for three GIFs; if the file cannot be
        // opened, the image is left as it was.
        int choosed = MathRandom.chooseRandom(0, gifs.size()-1);
        String fileGif = gifs.get(choosed);

        try {
            gifDrawable = new GifDrawable(fileGif);
            breakImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
