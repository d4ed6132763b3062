/*
 * Picks hangman words from a UTF-8 text file with one word per line, by 1-based line number. The
 * constructor counts the file's non-blank lines once, and getWordList draws that many line
 * numbers, sorts them, reads the matching lines and drops words outside the letter-count range.
 * With no person set, the numbers are random. After setExtraParameters supplies a person, they are
 * taken from a stored, shuffled comma list that shrinks on each call, so a player works through
 * every line before any repeats. setExtraParameters must therefore run before getWordList for the
 * stored mode to be used.
 */
package com.teltano.games.legacy.games.hangman;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.Tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class WordsProvider {

    private final String TAG = "WordsProvider";

    private String path;
    /**
     * Non-blank line count from countLines, used as the upper bound when drawing random line
     * numbers.
     */
    private int nbLines;
    private int maxNbLetters, minNbLetters;
    private Random rand = new Random();

    private Person person;
    private Context context;
    private int gameNumber;
    private int level;
    private String lang;

    public WordsProvider(String path, int maxNbLetters, int minNbLetters) throws IOException {
        this.path = path;
        this.minNbLetters = minNbLetters;
        this.maxNbLetters = maxNbLetters;
        if (!Tools.fileExists(path)) {
            Log.d("WordsProvider", "HangmanProvider: file doesn't exist");
        }
        // Runs even when the file check above failed, so opening a missing file here ends the
        // constructor with an IOException.
        nbLines = countLines();
    }

    private int countLines() throws IOException {

        int nbLines = 0;

        FileInputStream inputStream = new FileInputStream(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024);
        String line;

        while ((line = reader.readLine()) != null) {
            // Whitespace-only lines are not counted, so a file of 10 words plus two blank lines
            // gives nbLines 10.
            if (!line.trim().equals("")) {
                nbLines++;
            }
        }

        return nbLines;
    }

    /**
     * Bubble sort, ascending and in place: each pass swaps neighbours that are out of order, and
     * passes repeat until one makes no swap, e.g. [9,2,4] becomes [2,4,9] after two passes.
     */
    private void sort(int[] tab) {
        boolean stop;
        do {
            stop = true;
            for (int i = 0; i < tab.length-1; i++) {
                if (tab[i] > tab[i + 1]) {
                    int t = tab[i];
                    tab[i] = tab[i+1];
                    tab[i+1] = t;
                    stop = false;
                }
            }
        } while(!stop);
    }

    public ArrayList<String> getWordList(int nbWords) throws IOException {
        String wordExtracted;
        int i, j;
        int[] listIndex = null;

        if (person==null) { // With randomly chosen wordList
            // Random mode: nbWords distinct line numbers between 1 and nbLines.
            listIndex = MathRandom.chooseUniqueRandomArray(1, nbLines, nbWords);
        } else { // With ordered wordList up to end
            ExtractorGames extractorGames = new ExtractorGames(context);
            extractorGames.open();
            GamePersonInfo gamePersonInfo = extractorGames.getGamePersonInfo(person, gameNumber, level, null, lang);
            Log.e(TAG, "person id = "+person.getId());
            Log.e (TAG, "LEVEL = " + level);
            String explodedData[] = null;
            // No stored list yet, or the last one has been used up: store a fresh shuffle of every
            // line number, e.g. "4,9,2,7".
            if ((gamePersonInfo == null) || (gamePersonInfo.getInfo1() == null) || (gamePersonInfo.getInfo1().equals(""))) {
                int[] randomArray = MathRandom.chooseUniqueRandomArray(1, nbLines, nbLines);
                String infos1 = "";
                for (j=0; j<randomArray.length; j++) {
                    infos1 += randomArray[j];
                    if (j<randomArray.length-1) infos1+=",";
                }
                Log.d(TAG, "Info 1 = " + infos1);
                gamePersonInfo = extractorGames.setGamePersonInfo(-1, person, gameNumber, level, infos1, null, lang);
            }
            Log.e(TAG, gamePersonInfo.toString());
            gamePersonInfo.getId();
            String infos = gamePersonInfo.getInfo1();
            Log.e(TAG, "INFO 1 = " + infos);
            listIndex = new int[nbWords];
            explodedData = infos.split(",");
            int index = 0;
            int passes = 0;
            // Takes the first nbWords stored numbers, or fewer if the list is shorter.
            while((index<nbWords) && (passes < explodedData.length)) {
                listIndex[index] = Integer.parseInt(explodedData[passes]);
                passes ++;
                Log.e(TAG, "i = " + index + ", " + listIndex[index]);
                index ++;
            }
            String strInfo = "";
            for (i=index;i<explodedData.length;i++) {
                strInfo += explodedData[i];
                if (i<explodedData.length-1) strInfo+=",";
            }
            Log.e(TAG, "INFO 1 after removing the words = "+strInfo);
            gamePersonInfo.setInfo1(strInfo);
            extractorGames.setGamePersonInfo(gamePersonInfo);
            extractorGames.close();
            i=0;
            int[] addListIndex;
            // Complete with random indexes not already chosen
            while(index<nbWords) {
                addListIndex = MathRandom.chooseUniqueRandomArray(1, nbLines, nbWords-index);
                Log.d(TAG, "addListIndex = "+addListIndex);
                j = 0;
                while (j<addListIndex.length) {
                    i = 0;
                    while (i<index) {
                        if (addListIndex[j] == listIndex[i]) {
                            break;
                        }
                        i++;
                    }
                    if (i==index) {
                        listIndex[index] = addListIndex[j];
                        index++;
                    }
                    j++;
                }
            }
        }
        // Sorting lets the single pass through the file below pick every chosen line in order, and
        // it puts the largest number last, where the loop uses it to stop reading early.
        sort (listIndex);
        for (i=0; i<listIndex.length; i++) Log.d(TAG, listIndex[i]+"");
        ArrayList<String> wordList = new ArrayList<>();
        FileInputStream inputStream = new FileInputStream(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024);
        i = 1;
        j = 0;
        // i numbers every line read from 1, blank or not, and j points to the next wanted line
        // number.
        while (((wordExtracted = reader.readLine()) != null) && (i <= listIndex[nbWords-1])) {
            if (i==listIndex[j]) {
            	wordExtracted = wordExtracted.replace("\0", "").trim();
                wordList.add(wordExtracted);
                Log.d(TAG, "getWordList: add " + wordExtracted);
                j++;
            }
            i++;
        }

        // Don't keep words if #letters is not correct
        int k = 0;
        // Words outside minNbLetters..maxNbLetters are removed here, so the returned list can hold
        // fewer than nbWords words. Kept words are upper-cased.
        while (k < wordList.size()) {
            if ((wordList.get(k).length() > maxNbLetters) || (wordList.get(k).length() < minNbLetters)) {
                wordList.remove(k);
            } else {
                wordList.set(k, wordList.get(k).toUpperCase());
                k++;
            }
        }

        for (i=0; i<wordList.size(); i++) Log.d("WordProvider", wordList.get(i));
        return wordList;
    }

    /**
     * Gets a fresh list and also removes any word already present in wordsToKeep. The length test
     * repeats the one inside getWordList.
     */
    public ArrayList<String> getNewWordList(int nbQuestions, ArrayList<String> wordsToKeep) throws IOException {
    	ArrayList<String> wordList = getWordList(nbQuestions);
        // Don't keep words if #letters is not correct or if word already exists
        int k = 0;
        while (k < wordList.size()) {
            if ((wordList.get(k).length() > maxNbLetters) || (wordList.get(k).length() < minNbLetters) || (wordsToKeep.contains(wordList.get(k)))) {
                wordList.remove(k);
            } else {
                wordList.get(k).toUpperCase();
                k++;
            }
        }
    	return wordList;
    }

    /**
     * Switches getWordList to the stored per-person list keyed by gameNumber, level and lang;
     * context is used to open the game database.
     */
    public void setExtraParameters(Context context, Person person, int gameNumber, int level, String lang) {
        this.context = context;
        this.person = person;
        this.gameNumber = gameNumber;
        this.level = level;
        this.lang = lang;
    }
}
