package com.teltano.games.legacy.games;

/**
 * Shape challenge in which both the question and the options are Shape values. An option index is
 * judged by that option's isValidAnswer against the question in the stored mode. The text check
 * returns false, and the string accessors return null or an empty array.
 */
public class ChallengeShape extends Challenge<Shape, Shape> {

	private int mode;

	public ChallengeShape(Shape somashe, Shape[] someshapes, int mode) {
		super();
		question = somashe;
		options = someshapes;
		this.mode = mode;
	}

	@Override
	public boolean isValid(int optionIndex) {
		return getOption(optionIndex).isValidAnswer(getQuestion(), getMode());
	}

	@Override
	public boolean isValid(String answer) {
		return false;
	}

	@Override
	public String getQuestionString() {
		return null;
	}

	@Override
	public String getAnswerString() {
		return null;
	}

	@Override
	public String[] getOptionsString() {
		return new String[0];
	}

	@Override
	public String getImageFileName() {
		return null;
	}

	@Override
	public void setOption(int index, Shape sho) {
		options[index] = sho;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mo) {
		this.mode = mo;
	}
}
