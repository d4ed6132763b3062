/*
 * Holds one poem of the lost-word game, built piece by piece while its XML is parsed, plus static
 * state shared across screens: the texts loaded for a level and the currently selected text.
 * Parsing appends plain pieces with addContent and hidden words with addWordToFind, and each call
 * moves the column counter by one, so a word's column names its slot in contentWithoutWords, the
 * text shown with gaps. Hidden words are grouped into numbered series; setSerie picks the series
 * to play and writes the words of every other series back into the text. During play, wordToFind,
 * nextWordToFind and show change only the slot of one word.
 */
package com.teltano.games.legacy.games.lostpoem.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.untexteunjour.Text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LostText extends Text {

	/**
	 * Texts of the level last loaded by getTextsFromXml, sorted by publish day; null until that
	 * method first succeeds.
	 */
	static List<LostText> textList;
	protected static LostText selectedText;
	private String image;
	private String resource;

	// matching mot a trouver
	private List<Word> wordsToFind = new ArrayList<Word>();
	// serie de mot a trouver
	private ArrayList<ArrayList<Word>> series = new ArrayList<ArrayList<Word>>();

	// tout le texte
	private String content = "";
	// texte avec mot absent
	private ArrayList<String> contentWithoutWords = new ArrayList<String>();
	// texte avec mot present
	private ArrayList<String> originalContent = new ArrayList<String>();

	/**
	 * Next slot index while parsing; after parsing, the play methods reuse it as a scratch index.
	 */
	private int column = 0;
	/**
	 * Counts hidden words across all series, in parse order.
	 */
	private int position = 0;
	/**
	 * Set through setColor with a leading '#'. Its value is passed to Tools when each hidden word
	 * is added, so setColor must run before parsing to affect that text.
	 */
	private static String wordFindColor = "";

	public LostText(String title, String author, String origin, String publishDay, String resource, String image) {
		this.setTitle(title);
		this.setAuthor(author);
		this.setOrigin(origin);
		this.setPublishDay(publishDay);
		this.resource = resource;
		this.image = image;
	}

	//ajout d'un mot a trouver
	public void addWord(Word p) {
		wordsToFind.add(p);
	}

	/**
	 * serie must be below getNbSeries, or series.get throws. Words of the other series are
	 * revealed by writing their names into their slots.
	 */
	public void setSerie(int serie) {
		// met tout les serie en text
		for (int i = 0; i < series.size(); i++) {
			if (i != serie) {
				for (Word word : series.get(i)) {
					column = word.getColumn();
					contentWithoutWords.set(column, word.getName());
				}
			}
		}
		// wordsToFind now refers to the list stored in series, replacing any words added with
		// addWord.
		wordsToFind = series.get(serie);
	}

	public int getNbSeries() {
		return series.size();
	}

	public String getStringWithoutWords() {
		String texte = "";
		for (String s : contentWithoutWords) {
			texte = texte + s;
		}
		return texte;
	}

	//ajout de texte dans le contenu
	public void addContent(String c) {
		// content accumulates the full text, while each piece also takes its own slot in the two
		// lists.
		content = content + c;
		contentWithoutWords.add(c);
		saveContent(c);
		column++;

		setContent(content);
	}

	//ajout de texte a la liste
	public void saveContent(String text) {
		originalContent.add(text);
	}

	public void editLine(int pos, boolean justSave) {
	}

	//ajout d'un mot a trouvé
	public void addWordToFind(Word w, String serie) {
		// Series must be numbered in order: a number equal to the current count starts a new
		// series, a lower number appends to an existing one, and a higher number makes series.get
		// throw. With series 0 and 1 present, "2" creates series 2 and "3" fails; non-numeric text
		// makes parseInt throw.
		int num = Integer.parseInt(serie);
		content = content + w.getName();

		w.setColumn(column);
		w.setPosition(position);
		Log.d("test", "taillee" + series.size() + "serie = " + num);
		// si serie n'existe pas encore dans series.
		if (num == series.size()) {
			ArrayList<Word> temp = new ArrayList<Word>();
			temp.add(w);
			series.add(temp);
		} else {
			series.get(num).add(w);
		}

		Tools.replaceStringWithImage(w.getName(), wordFindColor, contentWithoutWords, originalContent);
		column++;
		position++;
	}

	public void nextWordToFind(int i) {
		column = wordsToFind.get(i).getColumn();
		contentWithoutWords.set(column, "<img src=\"next_to_find.png\">");
	}

	public Word wordToFind(int i) {
		Word word = null;
		Log.d("LostText", i + "index size" + wordsToFind.size());
		// An index equal to the word count means every word has been found, and null is returned;
		// a larger index throws.
		if (i == wordsToFind.size()) {
			return null;
		}
		word = wordsToFind.get(i);

		column = word.getColumn();
		Tools.nextStringToFind(contentWithoutWords, column);

		return word;
	}

	public void show(int i) {
		column = wordsToFind.get(i).getColumn();
		// Restores the word's slot from originalContent at the same index, showing the full word.
		contentWithoutWords.set(column, originalContent.get(column).toString());
	}

	/**
	 * Merges the choice lists of the current words and keeps the first of any names that are
	 * equal, since Word.equals compares names. Each list is sorted on its own, so the result is
	 * not sorted as a whole.
	 */
	public ArrayList<Word> getAllFakes() {
		ArrayList<Word> d = new ArrayList<Word>();
		for (Word word : wordsToFind) {
			ArrayList<Word> temp = word.getFakes();
			for (Word fake : temp) {
				if (!d.contains(fake)) {
					d.add(fake);
				}
			}
		}

		return d;
	}

	/**
	 * Builds a provider on the asset resource and keeps the texts whose level matches serie; a
	 * null result becomes an empty list. An IOException is printed and leaves textList as it was.
	 */
	public static void getTextsFromXml(Context context, String resource, int serie) throws XmlPullParserException {
		LostTextProvider textProvider = new LostTextProvider(context, resource);

		try {
			textList = textProvider.getTexts(serie);
			if (textList == null) {
				textList = new ArrayList<>();
			}
			orderByDate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first entry of textList for which equals(t) holds, or null.
	 */
	public static LostText getText(LostText t) {
		for (int i = 0; i < textList.size(); i++) {
			if (textList.get(i).equals(t)) {
				return textList.get(i);
			}
		}

		return null;
	}

	public static void setSelectedText(Context context, LostText t) throws XmlPullParserException {

		// Parses the text's own resource file into t itself. selectedText then becomes that same
		// object, or keeps its old value on IOException.
		LostTextProvider parser = new LostTextProvider(context, t.getResource());
		try {
			selectedText = parser.getText(t);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void setColor(String color) {
		wordFindColor = "#" + color;
	}

	// tri ascendant
	protected static void orderByDate() {
		// Selection sort by publish day read as an integer, smallest first; a day that is not an
		// integer throws NumberFormatException. For 1925, 1857, 1912, the first pass gives 1857,
		// 1925, 1912 and the second gives 1857, 1912, 1925.
		for (int i = 0; i < textList.size(); i++) {
			int min = i;
			LostText minText = null;
			for (int j = i; j < textList.size(); j++) {
				int date = Integer.parseInt(textList.get(min).getPublishDay());
				int d2 = Integer.parseInt(textList.get(j).getPublishDay());
				if (date > d2) {
					min = j;
				}
			}
			minText = textList.get(i);
			textList.set(i, textList.get(min));
			textList.set(min, minText);
		}
	}

	public static LostText getSelectedText() {
		return selectedText;
	}

	public static List<LostText> getTexts() {
		return textList;
	}

	public ArrayList<String> getContentWithoutWords() {
		return contentWithoutWords;
	}

	public String getImage() {
		return image;
	}

	public String getResource() {
		return resource;
	}

	public List<Word> getWordsToFind() {
		return wordsToFind;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
