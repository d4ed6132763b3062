/*
 * Defines a pluggable source of slide mazes, with the concrete class chosen at runtime by its
 * fully qualified name.
 */
package com.teltano.games.legacy.games.slide_maze.provider;

import android.content.Context;

import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;

public abstract class SlideMazeProvider {

    public abstract SlideMaze getMaze(Context context);

    public static SlideMazeProvider getMazeProvider(String mazeProviderClassName) throws Exception {
        Class<?> mazeProviderClass = Class.forName(mazeProviderClassName);
        // The named class needs a public no-argument constructor, and it must extend this type or
        // the cast fails.
        return (SlideMazeProvider) mazeProviderClass.newInstance();
    }
}
