/*
 * Generic base for one multiple-choice round, holding a question of type S, an array of options of
 * type T, a level and a language. Subclasses decide how an answer is checked, either by option
 * index or by text, and how the question, answer, options and image name are turned into strings.
 */
package com.teltano.games.legacy.games;

import java.io.Serializable;

public abstract class Challenge<S, T> implements Serializable {

    /**
     * Static, so every challenge shares one value; ChallengeQuestion sizes new option arrays from
     * it.
     */
    public static int NB_OPTIONS = 4;
    public static int DEFAULT_NB_OPTIONS = 4;
    protected S question;
    protected T[] options;
    protected int level;
    /**
     * Stays null unless a subclass assigns it.
     */
    protected String lang;

    public Challenge() {
    }

    public Challenge(S aquestion, T[] somaOptions, int aLevel) {
        question = aquestion;
        options = somaOptions;
        level = aLevel;
    }

    public abstract boolean isValid(int optionIndex);

    public abstract boolean isValid(String answer);

    public abstract String getQuestionString();

    public abstract String getAnswerString();

    public abstract String[] getOptionsString();

    public abstract String getImageFileName();

    public void setOption(int optionIndex, T theAnswer) {
        options[optionIndex] = theAnswer;
    }

    public T getOption(int i) {
        return options[i];
    }

    public String getLang(){
        return lang;
    }

    public int getLevel() {
        return level;
    }

    public T[] getOptions() {
        return options;
    }

    public S getQuestion() {
        return question;
    }

    public void setLevel(int lvl) {
        level = lvl;
    }

    /**
     * Writes the static count, so this changes it for every challenge, not only this one.
     */
    public void setNbOptions(int nbOptions) {
        NB_OPTIONS = nbOptions;
    }

    public void setQuestion(S question) {
        this.question = question;
    }

}
