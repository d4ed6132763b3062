/*
 * A word of the game: either a hidden word of a poem or one of the choices offered for it. It
 * records the word's slot (column) and order (position) in the text, whether it is the right
 * answer (valid), and the play flags checked and wrong, which reset clears together. A hidden word
 * owns its list of choices, returned sorted alphabetically with accents and case ignored. Two
 * words are equal when their names are equal.
 */
package com.teltano.games.legacy.games.lostpoem.models;

import java.text.Normalizer;
import java.util.ArrayList;

public class Word {
	private String name;
	private int line, column, position;

	private boolean valid = false;
	private boolean checked = false;
	private boolean wrong = false;

	/**
	 * Choices for this word; the parser puts the word itself first, followed by its fakes.
	 */
	private ArrayList<Word> fakes = new ArrayList<Word>();

	public Word() {
		this.name = null;
	}

	public Word(String name, int line, int column) {
		this.name = name;
		this.line = line;
		this.column = column;
	}

	public Word(String name) {
		this.name = name;
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isWrong() {
		return wrong;
	}

	/**
	 * Clears both play flags at once; neither can be unset on its own.
	 */
	public void reset() {
		this.wrong = false;
		this.checked = false;

	}

	public void setChecked() {
		checked = true;
	}

	public void setColumn(int col) {
		this.column = col;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setWrong() {
		wrong = true;
	}

	/**
	 * Sorts the stored list in place on every call and returns that same list, so callers see, and
	 * can change, the word's choices.
	 */
	public ArrayList<Word> getFakes() {
		this.fakes = order(fakes);
		return fakes;
	}

	public void addFakes(Word fake) {
		fakes.add(fake);
	}

	/**
	 * Selection sort in place by name, with accents stripped (NFD decomposition, then non-ASCII
	 * characters removed) and case lowered. "Été" compares as "ete" and comes before "Fin"; a null
	 * name throws NullPointerException.
	 */
	public static ArrayList<Word> order(ArrayList<Word> f) {
		for (int i = 0; i < f.size(); i++) {
			Integer minIndex = i, j = i;
			while (j < f.size()) {
				String s1 = Normalizer.normalize(f.get(minIndex).getName(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]",
						"");
				String s2 = Normalizer.normalize(f.get(j).getName(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
				s1 = s1.toLowerCase();
				s2 = s2.toLowerCase();
				if (s1.compareTo(s2) > 0) {
					minIndex = j;
				}
				j++;
			}
			Word temp = f.get(i);
			f.set(i, f.get(minIndex));
			f.set(minIndex, temp);
		}

		return f;
	}

	public String toString() {
		return this.name + ", valid:" + this.valid;
	}

	/**
	 * A non-Word or null argument, or a null name on this word, ends in the catch and gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		try {
			Word p = (Word) obj;
			return this.name.equals(p.name);
		} catch (Exception e) {
			return false;
		}

	}

}
