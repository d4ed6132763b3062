/*
 * Holds one player's Person, built from JSON by a shared static PersonFactory, together with a
 * score and the outcome of their last answer. setPersonFactory must run before any JSON
 * constructor, because those constructors read the static field directly. The stored JSON is
 * whatever the built Person's toJSON returns, not the input object. Two instances are equal when
 * their Persons share name and first name, whatever their scores or answer states.
 */
package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {
    private JSONObject jsonPlayer;
    private int score;
    /**
     * The answer setters only ever store one of these three codes, while the three-argument
     * constructor keeps any int it is given.
     */
    public static int STATE_NO_ANSWER = 0;
    public static int STATE_SUCCESSFUL_ANSWER = 1;
    public static int STATE_FAILURE_ANSWER = 2;
    private int lastAnswerSuccessState;
    public Person person;

    // Classe factory statique
    static PersonFactory personFactory;

    /**
     * Leaves person and jsonPlayer null, score 0 and the answer state at STATE_NO_ANSWER.
     */
    public PersonInfo(){}
    public PersonInfo(JSONObject jsonPlayer, int score) throws JSONException {
        this(jsonPlayer, score, 0);
    }
    public PersonInfo(JSONObject jsonPlayer) throws JSONException {
        this(jsonPlayer, 0);
    }
    public PersonInfo(JSONObject jsonPlayer, int score, int lastAnswerSuccessState) throws JSONException {
        this.person = personFactory.createPerson(jsonPlayer);
        this.score = score;
        this.lastAnswerSuccessState = lastAnswerSuccessState;

        // Fetch json person if possible and affect to object variable
        try {
            // If toJSON throws, the exception is dropped and jsonPlayer stays null.
            this.jsonPlayer = person.toJSON();
        }
        catch (JSONException je){
        }
    }
    /**
     * To compare two PersonInfo by name and first name
     **/
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PersonInfo)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        PersonInfo that = (PersonInfo) obj;
        return this.getPerson().getName().equals(that.getPerson().getName()) &&
                this.getPerson().getFirstName().equals(that.getPerson().getFirstName());
    }

    @Override
    public String toString() {
        return "Person: "+this.person.getName()+", " +
                ", score: "+this.score;
    }

    public static void setPersonFactory(PersonFactory pf){
        personFactory = pf;
    }

    public JSONObject getJsonPlayer() { return jsonPlayer; }

    public Person getPerson() {
        return person;
    }

    public void resetScore(){
        this.score = 0;
    }

    public void setLastAnswerSuccessful(){
        lastAnswerSuccessState = STATE_SUCCESSFUL_ANSWER;
    }

    public void setLastAnswerFailure(){
        lastAnswerSuccessState = STATE_FAILURE_ANSWER;
    }

    public boolean isLastAnswerSuccessful(){
        return lastAnswerSuccessState == STATE_SUCCESSFUL_ANSWER;
    }

    public boolean isLastAnswerFailure(){
        return lastAnswerSuccessState == STATE_FAILURE_ANSWER;
    }

    public void incrementScore() {
        this.score += 1;
    }

    public void decrementScore() {
        // Floors at zero: a score of 3 becomes 2, while a score of 0 stays 0.
        if(this.score > 0) {
            this.score -= 1;
        }
    }

    public int getScore() {
        return score;
    }

    public void resetLastAnswerState(){
        lastAnswerSuccessState = STATE_NO_ANSWER;
    }

    public int getLastAnswerState(){
        return lastAnswerSuccessState;
    }
}
