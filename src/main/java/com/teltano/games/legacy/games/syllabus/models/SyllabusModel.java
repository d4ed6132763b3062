/*
 * Holds one round's words, each given as syllables separated by "|". The constructor splits each
 * word into syllables and stores the joined form in a list of answers still to find. checkAnswer
 * and checkAnswerInt strike a matched answer off that list and count it, and isAllWordsFound
 * compares that count with the number of words.
 */
package com.teltano.games.legacy.games.syllabus.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class SyllabusModel {
	
	private ArrayList<String> words;
	private ArrayList<String> correctWords;
	private String[][] syllablesList;
	private int maxSyllables;
    private int nbWordsFound;
	

	
	/**
	 * "ba|na|ne" yields the answer "banane" and the syllables {"ba","na","ne"}, so maxSyllables
	 * becomes 3; an empty list leaves no rows and maxSyllables 0.
	 */
	public SyllabusModel(ArrayList<String> words) {
		this.words = words;
		
		int nbWords = this.words.size();
		
		syllablesList = new String[nbWords][];
		correctWords = new ArrayList<String>();
		
		maxSyllables = 0;
        nbWordsFound = 0;
		
		for (int i=0; i<nbWords; ++i) {
			correctWords.add(this.words.get(i).replaceAll("\\|", ""));
			syllablesList[i] = this.words.get(i).split("\\|");
			
			if (syllablesList[i].length > maxSyllables)
				maxSyllables = syllablesList[i].length;
		}	
	}
	
	/**
	 * remove drops only the first copy, so a word listed twice must be found twice.
	 */
	public boolean checkAnswer(String answer) {
		boolean check = correctWords.contains(answer);
		if (check) {
            nbWordsFound++;
        }
		correctWords.remove(answer);
		Log.d("checkAnswer", correctWords.toString());
		
		return check;
	}

    /**
     * The index is taken in the remaining list before removal, or -1 if absent; since each removal
     * shifts later entries, the same index can mean different words on later calls.
     */
    public int checkAnswerInt(String answer) {
        int check = correctWords.indexOf(answer);
        if (check != -1) {
            nbWordsFound++;
        }
        correctWords.remove(answer);
        Log.d("checkAnswer (int)", correctWords.toString());

        return check;
    }

    /**
     * Counts from checkAnswer, checkAnswerInt and incrementNbWordsFound all add into nbWordsFound.
     */
    public boolean isAllWordsFound() {
        return nbWordsFound == words.size();
    }
	
	/**
	 * Gives a new flat list of every syllable of every word, repeats included, in random order.
	 */
	public ArrayList<String> getAllRandomSyllables() {
		ArrayList<String> randomSyllables = new ArrayList<String>();
		
		for (int i=0; i<syllablesList.length; ++i)
			Collections.addAll(randomSyllables, syllablesList[i]);
		
		Collections.shuffle(randomSyllables);
		
		return randomSyllables;
	}
	
	public int getNbwordsToFind() {
		return words.size();
	}
	
	/**
	 * Returns the live list that the check methods shrink, not a copy.
	 */
	public ArrayList<String> getCorrectWords() {
		return correctWords;
	}

    public int getNbMaxSyllables() {
        return maxSyllables;
    }

    public String[][] getSyllablesList() {
        return syllablesList;
    }

    public void incrementNbWordsFound() {
        nbWordsFound++;
    }
}
