/*
 * Holds a word search grid and the player's letter-by-letter selection. Construction fills the
 * grid with a StringListGridGenerator, which places the words and fills the empty cells at random.
 * Only the words it managed to place become the words to find. Each tap goes through
 * letterSelected, which extends, shortens or restarts a straight-line selection. It then calls
 * checkWord, which matches the selection forwards or backwards against the remaining words. A
 * match colors the letters from a cycling palette and marks the match with isFound. The caller
 * must then call resetSelection. correctGrid colors every word from a placement string, and
 * hasToBeCorrected tells the adapter that taps are over.
 */
package com.teltano.games.legacy.games.wordsearch.models;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class GridOfWords {
    private int nbColumn;
    private int nbLines;
    private StringBuilder wordSelected = new StringBuilder();
    private Letter[][] gridLetters;
    private ArrayList<String> wordsToFind;
    private ArrayList<Letter> lettersSelected;
    /**
     * Line the current selection follows; it stays none until a second, adjacent letter is
     * accepted.
     */
    private direction currentDirection = direction.none;
    /**
     * Last tapped letter. Tapping it again undoes that tap instead of extending the selection.
     */
    private Letter previousSelected = null;
    /**
     * Stays true after a match until resetSelection clears it.
     */
    private boolean isFound = false;
    private boolean isFinished = false;
    private int nbWordsFound = 0;
    private int nbTotalWordsToFind = 0;
    private boolean hasToBeCorrected = false;
    /**
     * Color resource ids, used in turn for each found word and wrapping back to the first after
     * the sixth.
     */
    private int[] colorsList = {R.color.wordsearch_color1, R.color.wordsearch_color2, R.color.wordsearch_color3, R.color.wordsearch_color4, R.color.wordsearch_color5, R.color.wordsearch_color6};
    private int indexActualColor = 0;

    public GridOfWords(ArrayList<String> wordsToFind, Context context) {
        this.wordsToFind = wordsToFind;
        wordsToGridLetters(context);
        lettersSelected = new ArrayList<>();
        // Counts the list as wordsToGridLetters left it, so the total covers only words the
        // generator managed to place.
        nbTotalWordsToFind = wordsToFind.size();
    }

    public int getNbWordsLeft() {
        return getTotalWordsToFind() - nbWordsFound;
    }

    public void correctGrid(String correction, Context context) {

        // Set first so the adapter drops every click listener when it next rebinds.
        hasToBeCorrected = true;

        int nbWordsToFind = wordsToFind.size();
        int nbWordFind = 0;
        while (nbWordFind != nbWordsToFind) {
            // Each entry reads "row,column,direction,word" and entries are separated by "|", the
            // same form StringListGridGenerator records in positionWords.
            String[] words = correction.split("\\|");
            for (String word : words) {

                String[] position = word.split(",");
                int indexX = Integer.parseInt(position[0]);
                int indexY = Integer.parseInt(position[1]);

                String direction = position[2];
                String letters = position[3];

                // Letter i sits i steps from the start in the named direction; e.g.
                // "2,3,SOUTH_EAST,CAT" colors cells (2,3), (3,4) and (4,5).
                for (int i = 0; i < letters.length(); i++) {
                    int x = 0, y = 0;
                    switch (direction) {
                        case "EAST":
                            x = indexX;
                            y = indexY + i;
                            break;
                        case "WEST":
                            x = indexX;
                            y = indexY - i;
                            break;
                        case "NORTH":
                            x = indexX - i;
                            y = indexY;
                            break;
                        case "SOUTH":
                            x = indexX + i;
                            y = indexY;
                            break;
                        case "SOUTH_EAST":
                            x = indexX + i;
                            y = indexY + i;
                            break;
                        case "SOUTH_WEST":
                            x = indexX + i;
                            y = indexY - i;
                            break;
                        case "NORTH_EAST":
                            x = indexX - i;
                            y = indexY + i;
                            break;
                        case "NORTH_WEST":
                            x = indexX - i;
                            y = indexY - i;
                            break;
                    }


                    // Blending with the letter's current color makes a letter shared by two words
                    // show a mix of both colors.
                    gridLetters[x][y].backgroundColor = getColorFromMultipleColor(context.getResources().getColor(colorsList[indexActualColor]), gridLetters[x][y].getBackgroundColor());
                }
                if (indexActualColor == colorsList.length - 1) {
                    indexActualColor = 0;
                } else {
                    indexActualColor++;
                }
            }
            nbWordFind++;
        }
    }


    private void wordsToGridLetters(Context context) {
        // Grid sizes come from per-level resource arrays, and level 1 reads index 0.
        nbLines = Tools.intResourceArray(context, R.string.wordsearch_grid_number_line)[Game.currentGame.level - 1];
        nbColumn = Tools.intResourceArray(context, R.string.wordsearch_grid_number_column)[Game.currentGame.level - 1];
        Log.d("Wordds", "nbLines: " + nbLines + " nbColumn " + nbColumn);

        gridLetters = new Letter[nbLines][nbColumn];

        StringListGridGenerator stringListGridGenerator = new StringListGridGenerator();
        char[][] grid = new char[nbLines][nbColumn];
        List<String> wordsList;
        wordsList = stringListGridGenerator.getWords(context);
        // Replaces the list given to the constructor with the words the generator placed, so words
        // that did not fit are never asked for.
        wordsToFind = (ArrayList) stringListGridGenerator.setGrid(wordsList, grid);
        for (int i = 0; i < nbLines; i++) {
            for (int j = 0; j < nbColumn; j++) {
                // Every cell holds a character after setGrid, because the generator fills cells
                // that no word uses.
                Letter letter = new Letter(i, j, grid[i][j]);
                gridLetters[i][j] = letter;
            }
        }


    }


    /**
     * A letter is selected, we need to keep track of it, compute direction
     * and return the list of letters that need to be reset in case of wrong direction
     */
    public ArrayList<Integer> letterSelected(int position, Context context) {
        ArrayList<Integer> positionListToReset = null;
        Letter letterSelected = getLetterFromPosition(position);
        // A letter is marked selected as soon as it is tapped; the branches below undo this only
        // for an undo tap.
        letterSelected.isSelected = true;


        if (previousSelected == null) {
            previousSelected = letterSelected;
            lettersSelected.add(letterSelected);
            wordSelected.append(letterSelected.letter);

        } else if (previousSelected == letterSelected) {
            // Tapping the most recent letter again removes it from the end of the selection. The
            // previous letter in the list becomes the new last tap.
            letterSelected.isSelected = false;


            lettersSelected.remove(lettersSelected.size() - 1);
            wordSelected.deleteCharAt(wordSelected.length() - 1);
            if (lettersSelected.size() > 0) {
                previousSelected = lettersSelected.get(lettersSelected.size() - 1);
            } else {
                previousSelected = null;
            }
            positionListToReset = new ArrayList<>();
            positionListToReset.add(letterSelected.position);
            // When one letter remains there is no line left, so the next tap may pick any
            // direction again.
            if (lettersSelected.size() == 1)
                currentDirection = direction.none;

        } else {

            direction direction = getDirectionFromPositions(previousSelected, letterSelected);
            // A tap extends the selection only if it touches the previous letter in the direction
            // already set, or in any direction when none is set yet. The letter must also not be
            // selected already.
            if ((currentDirection != GridOfWords.direction.none || direction != GridOfWords.direction.none)
                    && !lettersSelected.contains(letterSelected)
                    && (currentDirection == direction || currentDirection == GridOfWords.direction.none)) {
                currentDirection = direction;

                lettersSelected.add(letterSelected);
                wordSelected.append(letterSelected.letter);

            } else {
                // Any other tap starts a new selection made of just this letter. The positions of
                // the dropped letters go back to the caller so it can redraw them.
                positionListToReset = clearLettersSelected(letterSelected);
                wordSelected = new StringBuilder();
                wordSelected.append(letterSelected.letter);
                currentDirection = GridOfWords.direction.none;
            }
            previousSelected = letterSelected;

        }
        // Runs after every tap, including an undo tap, so a shorter selection can also match a
        // word.
        checkWord(context);
        return positionListToReset;
    }


    /**
     * Return the direction chosen
     */
    private direction getDirectionFromPositions(Letter first, Letter second) {
        if (first == null || second == null) {
            return direction.none;
        }
        // Differences are first minus second, so a tap one cell down and right of (2,3), at (3,4),
        // gives xdiff -1 and ydiff -1.
        int xdiff = first.row - second.row;
        int ydiff = first.column - second.column;
        // Letters more than one cell apart in either axis are not adjacent and give none.
        if (xdiff < -1 || xdiff > 1 || ydiff < -1 || ydiff > 1) {
            return direction.none;
        }
        if (xdiff == 0) {
            return direction.horizontal;
        }
        if (ydiff == 0) {
            return direction.vertical;
        }
        // Equal signs mean the main diagonal, e.g. (2,3) then (3,4). Opposite signs, e.g. (2,3)
        // then (3,2), fall through to the other diagonal.
        if ((xdiff == 1 && ydiff == 1) || (xdiff == -1 && ydiff == -1)) {
            return direction.diagonalRightToLeft;
        }

        return direction.diagonalLeftToRight;
    }

    private void checkWord(Context context) {
        // Reversing the selection lets a word count whichever end the player starts from. Both
        // sides are upper-cased so the match ignores case.
        String reverseOfSelected = new StringBuilder(wordSelected).reverse().toString().toUpperCase();
        for (String word : wordsToFind) {
            if (word != null && (wordSelected.toString().toUpperCase().equals(word.toUpperCase()) || reverseOfSelected.equals(word.toUpperCase()))) {

                isFound = true;
                for (Letter letter : lettersSelected) {
                    // Every selected letter takes the current palette color, mixed with any color
                    // it already has, and loses its selected mark.
                    letter.backgroundColor = getColorFromMultipleColor(context.getResources().getColor(colorsList[indexActualColor]), letter.getBackgroundColor());
                    letter.isSelected = false;
                }

                if (indexActualColor == colorsList.length - 1) {
                    indexActualColor = 0;
                } else {
                    indexActualColor++;
                }
                nbWordsFound++;

                // Removing the word stops a second selection of the same letters from scoring
                // again. The break right after ends the for-each loop at once, which could not go
                // on over a list it had just changed.
                wordsToFind.remove(word);
                Log.d("wordds", "nbWordsFound: " + nbWordsFound);
                Log.d("wordds", "wordsToFind.size(): " + wordsToFind.size());
                // Compared with the fixed total rather than the list size, since found words are
                // removed from the list.
                if (nbWordsFound == getTotalWordsToFind()) {
                    isFinished = true;
                }
                break;
            }
        }
    }

    /**
     * A color of 0 counts as no color, so the other one is returned unchanged.
     */
    private int getColorFromMultipleColor(int color1, int color2) {
        if (color1 == 0)
            return color2;
        if (color2 == 0)
            return color1;
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);
        // Each channel is the square root of the mean of the two squares, e.g. red 200 and 100
        // give sqrt((40000 + 10000) / 2), about 158. Color.rgb makes the result fully opaque.
        return Color.rgb((int) Math.sqrt((red1 * red1 + red2 * red2) / 2), (int) Math.sqrt((green1 * green1 + green2 * green2) / 2), (int) Math.sqrt((blue1 * blue1 + blue2 * blue2) / 2));
    }


    /**
     * Clears the selection state only; letter colors and the found count stay.
     */
    public void resetSelection() {
        previousSelected = null;
        wordSelected = new StringBuilder();
        lettersSelected.clear();
        isFound = false;
        currentDirection = direction.none;
    }

    public Letter getLetterFromPosition(int position) {
        // The row is position divided by nbColumn and the column is position modulo nbColumn, in
        // row-major order (e.g. 10x10: position 23 gives row 2, column
        // 3).
        int x = position / nbColumn;
        int y = position % nbColumn;
        // Letters get their position only here, so a letter must have been fetched this way before
        // its position is read.
        gridLetters[x][y].position = position;
        return gridLetters[x][y];
    }

    private ArrayList<Integer> clearLettersSelected(Letter newSelected) {
        ArrayList<Integer> positionListToReset = new ArrayList<>();
        for (Letter letter : lettersSelected) {
            // The new letter is skipped because it stays selected as the first letter of the next
            // selection.
            if (letter != newSelected) {
                positionListToReset.add(letter.position);
                letter.isSelected = false;
            }
        }
        currentDirection = direction.none;
        lettersSelected.clear();
        lettersSelected.add(newSelected);
        return positionListToReset;
    }

    public boolean getHasToBeCorrected() {
        return hasToBeCorrected;
    }

    public ArrayList<Letter> getLettersSelected() {
        return lettersSelected;
    }

    public int getNbColumn() {
        return nbColumn;
    }

    /**
     * Rows times columns, e.g. 10 by 10 gives 100 cells.
     */
    public int getNbLetters() {
        return nbColumn * nbLines;
    }

    public int getNbLines() {
        return nbLines;
    }

    public int getNbWordsFound() {
        return nbWordsFound;
    }

    public int getTotalWordsToFind() {
        return nbTotalWordsToFind;
    }

    public ArrayList<String> getWordsToFind() {
        return wordsToFind;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isFound() {
        return isFound;
    }

    public void setFinished(boolean finished) {
        this.isFinished = finished;
    }

    public void setHasToBeCorrected(boolean hasToBeCorrected) {
        this.hasToBeCorrected = hasToBeCorrected;
    }

    /**
     * Names the lines a selection may follow; a selection in one line covers both ways along it.
     */
    public enum direction {
        none,
        horizontal,
        vertical,
        diagonalLeftToRight,
        diagonalRightToLeft
    }

    public class Letter {
        private Character letter;
        private int column;
        private int row;
        private int backgroundColor = 0;
        private int position;
        private boolean isSelected = false;


        private Letter(int row, int column, Character letter) {
            this.row = row;
            this.column = column;
            this.letter = letter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Letter)) return false;
            final Letter otherLetter = (Letter) o;
            // Two letters are equal when they share a cell, which is what lettersSelected.contains
            // relies on.
            return otherLetter.row == row && otherLetter.column == column;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public Character getLetter() {
            return letter;
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return isSelected;
        }

    }
}
