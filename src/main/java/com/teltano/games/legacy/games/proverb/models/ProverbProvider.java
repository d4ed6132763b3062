package com.teltano.games.legacy.games.proverb.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import com.teltano.stimart.utils.MathRandom;
import com.brimevel.platform.AppManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * Base for proverb sources; concrete subclasses are created by class name, so they need a public
 * no-argument constructor.
 */
public abstract class ProverbProvider
{

	/**
	 * Returns an instance of a object extending the provider class given as parameters.
	 *
	 * @param pClassName the name of the class of whom we want an instance
	 * @return an instance of a ProverbProvider with the right type
	 * @throws Exception when the class name is wrong or doesn't exist
	 */
	public static ProverbProvider getProverbProvider(String pClassName) throws Exception
	{
		ProverbProvider provider = null;

		// Throws if the name does not resolve or the class cannot be instantiated; the cast fails
		// if it is not a ProverbProvider.
		Class<?> c = Class.forName(pClassName);
		provider = (ProverbProvider) c.newInstance();
		return provider;
	}
	public static final int nbProvBeforeQuit = 10;
	/**
	 * Container count per level 1 to 3; callers index it with level - 1.
	 */
	public static final int[] containerSize = {4, 6, 8};

	public abstract ArrayList<Pair<String, String>> getProverbs(Context context, int pNbProverbs);

	public static String getProverbSplitRegex(String lang) {
		String proverbSplitRegex;
		if ("cn".equals(lang)) {
			// L'alphabet chinois n'a pas d'espaces
			proverbSplitRegex = "";
		} else {
			proverbSplitRegex = " ";
		}
		return proverbSplitRegex;
	}

	public ArrayList<String> getProverbParts(String pProverb, int pLevel)
	{
        String proverbSplitRegex = getProverbSplitRegex(AppManager.getAppManager().getLang());
        // Tabs become spaces so tab-separated words also split on the single-space pattern.
        pProverb = pProverb.replace("\t", " ");
		// With the empty pattern each character becomes its own part; with " ", consecutive spaces
		// yield empty parts.
		String[] words = pProverb.split(proverbSplitRegex);

		ArrayList<String> proverbWords = new ArrayList<>();

		for (int i = 0; i < words.length; i++)
		{
			proverbWords.add(words[i]);
		}

		// Merging must precede shuffling, so that merged pieces are adjacent words of the proverb.
		combineShortWords(proverbWords, pLevel);
		mixOrder(proverbWords, pLevel);

		return proverbWords;
	}

	public boolean checkAnswer(TextView[] tvAnswer, String rightAnswer)
	{
		String s = "";
		for (int i = 0; i < tvAnswer.length; i++)
		{
			String tmp = (String) tvAnswer[i].getText();
			s += tmp;
		}
        // Because spaces are stripped from both sides, merged pieces and unspaced languages
        // compare correctly.
        String usAns = s.replaceAll("\\s+", "");						// retirer toutes les espaces pour les langues qui n'en ont pas
        String riAns = rightAnswer.replaceAll("\\s+", "");
		Log.i("userAns",usAns);
		Log.i("rightAns",riAns);
		if (usAns.equals(riAns))
		{
			return true;
		}
		return false;
	}

	public void combineShortWords(ArrayList<String> pProverbWords, int pLevel)
	{
		Log.i("test", "combineshortwords");
		ArrayList<Integer> nbLength = new ArrayList<>();
		// Repeatedly joins the adjacent pair with the smallest combined length until the part
		// count equals the level's container count, e.g. 9 words at level 1 need five merges down
		// to 4.
		while (pProverbWords.size() > containerSize[pLevel - 1])
		{
			nbLength.clear();
			for (int i = 0; i < pProverbWords.size() - 1; i++)
			{
				nbLength.add(pProverbWords.get(i).length() + pProverbWords.get(i + 1).length());
				Log.i("nbLength", "nbLength=" + nbLength.get(i));
			}
			int min = nbLength.get(0);
			int minIndex = 0;
			for (int i = 0; i < nbLength.size(); i++)
			{
				if (nbLength.get(i) < min)
				{
					min = nbLength.get(i);
					minIndex = i;
				}
			}
			Log.i("test", "minIndex=" + minIndex);
			Log.i("test", "minLength=" + min);
			pProverbWords.set(minIndex, pProverbWords.get(minIndex) + " " + pProverbWords.get(minIndex + 1));
			pProverbWords.remove(minIndex + 1);
		}
	}

	public void mixOrder(ArrayList<String> pProverbWords, int pLevel) {
		// Level max (level = 3) alors ordre défini mais permutés
		if (pLevel == 3) {
			// prendre 3 couples de numéros
			int[] numbers = MathRandom.randomArray(0, pProverbWords.size() - 1, 6);
			// les permuter 2 à 2
			swap(numbers[0], numbers[1], pProverbWords);
			swap(numbers[2], numbers[3], pProverbWords);
			swap(numbers[4], numbers[5], pProverbWords);
		} else {
			// Sinon ordre (presque)random
			// Vérifier que le premier swap est différent du premier mot (voir swap(..),
			// commencer à 1=deuxième mot) sinon les mots ne sont pas permutés
			Random generator = new Random();

			Set<Integer> integers = new LinkedHashSet<Integer>();
			Set<Integer> integers2 = new LinkedHashSet<Integer>();
			while (integers.size() < 2) {
				// Picks from 1..size-1, so index 0 is never chosen and the first word stays in
				// place; needs at least three parts or this loop never ends.
				integers.add(generator.nextInt(pProverbWords.size() - 1) + 1);
			}

			Integer[] stockArr = integers.toArray(new Integer[2]);
			swap(stockArr[0], stockArr[1], pProverbWords);

			do {
				integers2.clear();
				while (integers2.size() < 2) {
					integers2.add(generator.nextInt(pProverbWords.size() - 1) + 1);
				}
			} while (integers.containsAll(integers2));

			stockArr = integers2.toArray(new Integer[2]);
			swap(stockArr[0], stockArr[1], pProverbWords);
		}

	}

	public void swap(int i, int j, ArrayList<String> pWords)
	{
		String temp = pWords.get(i);
		pWords.set(i, pWords.get(j));
		pWords.set(j, temp);
	}

	@SuppressWarnings("unchecked")
	protected ArrayList<Pair<String, String>> randomizeString(ArrayList<Pair<String, String>> pArray, int pNumber)
	{
		// Picks pNumber entries by index from MathRandom.randomArray.
		int[] tabNumber = MathRandom.randomArray(0, pArray.size() - 1, pNumber);
		ArrayList<Pair<String, String>> stringArray = new ArrayList<>();

		for (int i = 0; i < tabNumber.length; i++)
		{
			stringArray.add(pArray.get(tabNumber[i]));
		}
		return stringArray;
	}
}
