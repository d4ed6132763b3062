package com.teltano.games.legacy.games.wordsearch.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.hangman.WordsProvider;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StringListGridGenerator {

    public static String positionWords = "";

    private String getHangmanFileName(Context context) {
        String bilingual = "";
        if (Game.getBilingualManager() != null) {
            bilingual = "/" + Game.getBilingualManager().getBilingualResourceFilePrefix(context);
        }
        return AppResourcesManager.getAppResourcesManager().getPathResources()
                + bilingual
                + "/hangman.txt";
    }

    public ArrayList<String> getWords(Context context) {
        int maxWordLength = Tools.intResourceArray(context, R.string.wordsearch_number_max_char_word)[Game.currentGame.level - 1];
        int numberOfWords = Tools.intResourceArray(context, R.string.wordsearch_number_words)[Game.currentGame.level - 1];
        ArrayList<String> stringList = new ArrayList<>();

        try {
            WordsProvider wordsProvider = new WordsProvider(getHangmanFileName(context), maxWordLength, 2);
            stringList = wordsProvider.getWordList(numberOfWords);
            int resultSize = stringList.size();
            int attempts = 0;
            while (numberOfWords != resultSize && attempts++ < numberOfWords) {
                ArrayList<String> newWordsList = wordsProvider.getNewWordList(numberOfWords - resultSize, stringList);
                resultSize += newWordsList.size();
                stringList.addAll(newWordsList);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        Collections.shuffle(stringList);
        return stringList;
    }

    /**
     * Reset a grid completely.  Set everything inside as a null char.
     */
    private void resetGrid(char[][] grid) {
        for (int i = 0; i < grid.length; i++)
            for (int n = 0; n < grid[i].length; n++)
                grid[i][n] = '\u0000';
    }

    /**
     * Set a new grid of letters.  At start calls sortByLength on the given
     * words.  Then, tries to put each word into grid and returns the list of
     * words that are successfully put in grid
     *
     * @return List of words that were successfully put into the grid
     */
    public List<String> setGrid(List<String> wordsActuality, char[][] outputGrid) {
        Util.sortByLength(wordsActuality);
        List<String> outputWords = new ArrayList<>();
        String word;
        outputWords.clear();
        resetGrid(outputGrid);
        positionWords = "";
        for (Iterator<String> iter = wordsActuality.iterator(); iter.hasNext(); ) {
            word = iter.next();
            if (tryPlaceWord(word, outputGrid)) {
                outputWords.add(word);
                Log.d("Wordds", "setGrid2: word " + word);

            }
        }
        Util.fillNullCharWidthRandom(outputGrid);
        return outputWords;
    }

    /**
     * A random direction other than NONE is returned.  No validity check is
     * needed here because tryPlaceWord checks every placement before placing
     * the word.
     */
    private Direction getRandomDirection() {
        Direction direction;
        do {
            direction = Direction.values()[
                    Util.getRandomInt() % Direction.values().length];
        } while (direction == Direction.NONE);
        return direction;
    }

    /**
     * Try to put a given word into the grid.  It first attempts to place a
     * word with a random direction.  After that it tries to place a word into
     * each of the remaining directions.  For each direction in those
     * directions, it start looking from a random starting point, row-wise.
     * When that portion of the grid is exhausted, it moves to another direction
     * and repeats the process.  Returns true if the word was successfully
     * placed, and records the placement in positionWords as
     * "row,column,direction,word|".
     */
    private boolean tryPlaceWord(String word, char[][] grid) {
        Direction d, firstDirection;
        int x, y;
        int iOrigin, jOrigin;

        firstDirection = d = getRandomDirection();
        do {
            iOrigin = y = Util.getRandomInt() % grid.length;
            do {
                jOrigin = x = Util.getRandomInt() % grid[0].length;
                do {
                    if (isValidPlacement(x, y, d, grid, word)) {
                        placeWordAt(x, y, d, grid, word);
                        positionWords += y + "," + x + "," + d + "," + word + "|";
                        return true;
                    }
                    x++;
                    x = x % grid[0].length;
                } while (x != jOrigin);
                y++;
                y = y % grid.length;
            } while (y != iOrigin);
            d = d.nextDirection();
        } while (d != firstDirection);
        return false;
    }

    /**
     * Check the validity of a word placement. First it check if the
     * direction will cause an ArrayOutOfBounds exception, in which it
     * will immediately return false.  Then it checks letter by letter
     * to see if there are any conflicts and returns false so.  If it
     * withstands the gauntlet, it will return true.
     *
     * @param x    Starting x-position
     * @param y    Starting y-position
     * @param d    Direction
     * @param grid Grid to check
     * @param word String to check
     */
    private boolean isValidPlacement(int x, int y, Direction d,
                                     char[][] grid, String word) {

        int length = word.length();
        if (d == Direction.EAST && x + length > grid[0].length)
            return false;
        else if (d == Direction.WEST && x - length + 1 < 0)
            return false;
        else if (d == Direction.NORTH && y - length + 1 < 0)
            return false;
        else if (d == Direction.SOUTH && y + length > grid.length)
            return false;
        else if (d == Direction.SOUTH_EAST &&
                (x + length > grid[0].length || y + length > grid.length))
            return false;
        else if (d == Direction.NORTH_WEST &&
                (x - length + 1 < 0 || y - length + 1 < 0))
            return false;
        else if (d == Direction.SOUTH_WEST &&
                (x - length + 1 < 0 || y + length > grid.length))
            return false;
        else if (d == Direction.NORTH_EAST &&
                (x + length > grid[0].length || y - length + 1 < 0))
            return false;

        for (int i = 0; i < length; i++, x += d.xOff, y += d.yOff)
            if (grid[y][x] != '\u0000' &&
                    grid[y][x] != word.charAt(i)) {
                return false;
            }


        return true;
    }

    /**
     * Actually place a word into the grid.  No need to check validity here,
     * because tryPlaceWord is the only caller and it will always use isValid
     * before placing
     */
    private void placeWordAt(int x, int y, Direction d,
                             char[][] grid, String word) {
        for (int i = 0; i < word.length(); i++, x += d.xOff, y += d.yOff)
            grid[y][x] = word.charAt(i);
    }
}
