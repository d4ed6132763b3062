package com.teltano.games.legacy.games.wordsearch.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Helpers for StringListGridGenerator.
 */
public class Util {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random random = new Random();

    /**
     * Sorts the words in place, longest first, so the long words are placed while the grid is
     * still empty.
     */
    public static void sortByLength(List<String> words) {
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return second.length() - first.length();
            }
        });
    }

    /**
     * Puts a random capital letter (words are upper-cased by WordsProvider) in every cell still
     * holding the null char.
     */
    public static void fillNullCharWidthRandom(char[][] grid) {
        for (int i = 0; i < grid.length; i++)
            for (int n = 0; n < grid[i].length; n++)
                if (grid[i][n] == '\u0000')
                    grid[i][n] = LETTERS.charAt(random.nextInt(LETTERS.length()));
    }

    /**
     * A random int, never negative, so it can be taken modulo a grid size or a count.
     */
    public static int getRandomInt() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
