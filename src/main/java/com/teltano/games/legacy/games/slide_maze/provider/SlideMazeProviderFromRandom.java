/*
 * Builds a randomly generated slide maze for the current level. Its rows, columns, steps,
 * obstacles and death traps are each read from a per-level integer resource array and passed to
 * the path creator.
 */
package com.teltano.games.legacy.games.slide_maze.provider;

import android.content.Context;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;
import com.teltano.games.legacy.games.slide_maze.models.SlideMazePathCreator;
import com.brimevel.tools.Tools;

public class SlideMazeProviderFromRandom extends SlideMazeProvider{

    private static String TAG = "SlideMazeProviderFromRandom";

    @Override
    public SlideMaze getMaze(Context context) {
        try {
            // Levels are one-based, so level 1 reads index 0 of each array; every one of the five
            // arrays needs an entry for each playable level.
            final int nbRows = Tools.intResourceArray(context, R.string.slide_maze_nb_rows)[Game.currentGame.level - 1];
            final int nbColumns = Tools.intResourceArray(context, R.string.slide_maze_nb_columns)[Game.currentGame.level - 1];
            final int nbSteps = Tools.intResourceArray(context, R.string.slide_maze_nb_steps)[Game.currentGame.level - 1];
            final int nbObstacles = Tools.intResourceArray(context, R.string.slide_maze_nb_obstacles)[Game.currentGame.level - 1];
            final int nbDeathTrap = Tools.intResourceArray(context, R.string.slide_maze_nb_death_trap)[Game.currentGame.level - 1];

            return new SlideMazePathCreator(nbRows, nbColumns, nbSteps, nbObstacles, nbDeathTrap);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }
}
