/*
 * Text multiple-choice question whose options are strings; the right answer is the option at
 * answerIndex. The JSON form stores the right answer first. The static randomizeAnswers methods
 * then move it to a random slot by swapping it with option 0, and they record that slot in
 * swapIndex. getOriginalPositionOfChosenAnswer uses swapIndex to map an on-screen choice back to
 * the stored order. chosenAnswer holds NOT_ANSWERED_YET until it is set.
 */
package com.teltano.games.legacy.games;

import com.teltano.games.legacy.games.music.models.AudioChallenge;
import com.teltano.stimart.utils.MathRandom;

import org.json.JSONObject;

public class ChallengeQuestion extends Challenge<String, String> {

    public static final int NOT_ANSWERED_YET = -1;

    protected int id;
    protected String audioFileName;
    protected String imageFileName;
    /**
     * The slot that randomizeAnswers swapped with option 0; 0 means no swap was made.
     */
    protected int swapIndex;
    /**
     * Starts equal to NOT_ANSWERED_YET.
     */
    protected int chosenAnswer = -1;
    protected int answerIndex;
    protected String belongsTo;
    protected String category;
    protected int serverId;
    protected String explanation;

    public ChallengeQuestion() {
        // Sized from the static NB_OPTIONS as it is at construction time.
        options = new String[NB_OPTIONS];
    }

    public ChallengeQuestion(String question, String[] answers, int answerIndex, String category, String audioFileName, String imageFileName) {
        this(question, answers, answerIndex, category);
        this.audioFileName = audioFileName;
        this.imageFileName = imageFileName;
    }

    public ChallengeQuestion(String aquestion, String[] someanswers, int answerIn, String theCategory) {
        this(aquestion, someanswers, answerIn);
        category = theCategory;
    }

    public ChallengeQuestion(String aquestion, String[] someanswers, int answerIn) {
        question = aquestion;
        // The later swaps made by randomizeAnswers therefore also reorder the caller's array.
        options = someanswers;	//don't copy for performance
        answerIndex = answerIn;
    }

    /**
     * The right answer "theAnswer" goes to slot 0 and answerIndex stays 0; "answer1" onward fill
     * the other slots, and missing keys give null. The type "Audio" or "Image" decides which
     * file-name field receives "file". level and serverId fall back to 0, and explanation falls
     * back to an empty string, when absent.
     */
    public ChallengeQuestion(JSONObject jsonObject) {
        question = jsonObject.optString("label", null);
        options = new String[NB_OPTIONS];
        options[0] = jsonObject.optString("theAnswer", null);
        for (int i = 1; i < options.length; i++) {
            options[i] = jsonObject.optString("answer" + i, null);
        }

        String questionType = jsonObject.optString("type", null);
        if (questionType != null) {
            if (questionType.equals("Audio")) {
                audioFileName = jsonObject.optString("file", null);
            } else if (questionType.equals("Image")) {
                imageFileName = jsonObject.optString("file", null);
            }
        }
        category = jsonObject.optString("category", null);
        level = jsonObject.optInt("level");
        belongsTo = jsonObject.optString("belongsTo", null);
        lang = jsonObject.optString("lang", null);
        explanation = jsonObject.optString("explanation");
        serverId = jsonObject.optInt("serverId");
    }

    @Override
    public boolean isValid(String answerstring) {
        return (answerstring.equals(options[answerIndex]));
    }

    @Override
    public boolean isValid(int indextotest) {
        return (indextotest == answerIndex);
    }

    /**
     * Rebuilds the swap from swapIndex. For swapIndex 2 the order becomes {2,1,0,3}, so choice 0
     * maps to stored position 2 and choice 2 maps to 0, which is the stored right answer. This
     * expects four options and chosenAnswer already set to 0..3.
     */
    public int getOriginalPositionOfChosenAnswer() {
        int[] originnalOrder = {0, 1, 2, 3};
        if (swapIndex != 0) {
            int tmp = originnalOrder[swapIndex];
            originnalOrder[swapIndex] = 0;
            originnalOrder[0] = tmp;
        }
        return (originnalOrder[chosenAnswer]);
    }

    public String getAnswer() {
        return options[answerIndex];
    }

    public String toStringWithOptions() {
        return (id + "|" + category + "|" + answerIndex + "|" + options[0] + "|" + options[1] + "|" + options[2] + "|" + options[3]);
    }

    /**
     * Expects each right answer at option 0 and works in place, returning the same array (null
     * stays null). One shuffle of {0,1,2,3} serves each group of four questions, so their answers
     * land in different slots. For example, with {2,0,3,1} the first question's answer moves to
     * slot 2, the second stays at 0, and the third moves to 3. When the slot is 0, answerIndex is
     * left unchanged.
     */
    public static ChallengeQuestion[] randomizeAnswers(ChallengeQuestion[] toRandomize) {
        int nbSortedChallenges = 0;
        if (toRandomize != null) {
            int nbMaxChallenges = toRandomize.length;
            while (nbSortedChallenges < nbMaxChallenges) {
                int[] intArray = {0, 1, 2, 3};
                MathRandom.shuffleArray(intArray);
                for (int i = 0; i < 4; i++) {
                    ChallengeQuestion theChallenge = toRandomize[nbSortedChallenges];
                    theChallenge.swapIndex = intArray[i];
                    if (theChallenge.swapIndex != 0) {
                        theChallenge.answerIndex = intArray[i];
                        String tmp = theChallenge.options[theChallenge.answerIndex];
                        theChallenge.options[theChallenge.answerIndex] = theChallenge.options[0];
                        theChallenge.options[0] = tmp;
                    }
                    nbSortedChallenges++;
                    System.out.println(" {{{{ nbSortedChallenges :" + nbSortedChallenges + ", " + theChallenge.answerIndex);
                    // Stops partway through a group when the length is not a multiple of four, for
                    // example after question 6 of 6.
                    if (nbSortedChallenges == nbMaxChallenges) {
                        break;
                    }
                }
            }
        }
        return (toRandomize);
    }

    /**
     * Same grouping and swap as the method above, but it also swaps each AudioChallenge's
     * per-option language extras, so each extra stays with its option text.
     */
    public static ChallengeQuestion[] randomizeAnswers(AudioChallenge toRandomize[]) {
        int i;
        int nbSortedChallenges = 0;
        if (toRandomize != null) {
            int nbMaxChallenges = toRandomize.length;
            while (nbSortedChallenges < nbMaxChallenges) {
                int[] intArray = {0, 1, 2, 3};
                MathRandom.shuffleArray(intArray);
                for (i = 0; i < 4; i++) {
                    ChallengeQuestion theChallenge = toRandomize[nbSortedChallenges];
                    theChallenge.swapIndex = intArray[i];
                    if (theChallenge.swapIndex != 0) {
                        theChallenge.answerIndex = intArray[i];
                        String tmp = theChallenge.options[theChallenge.answerIndex];
                        theChallenge.options[theChallenge.answerIndex] = theChallenge.options[0];


                        // Both extras are read before either slot is written; otherwise one value
                        // would be lost.
                        String tmpLang = toRandomize[nbSortedChallenges].getOptionLangExtra(theChallenge.answerIndex);
                        String tmpLang2 = toRandomize[nbSortedChallenges].getOptionLangExtra(0);
                        toRandomize[nbSortedChallenges].setOptionLangExtra(theChallenge.answerIndex, tmpLang2);
                        theChallenge.options[0] = tmp;
                        toRandomize[nbSortedChallenges].setOptionLangExtra(0, tmpLang);
                    }
                    nbSortedChallenges++;
                    System.out.println(" {{{{ nbSortedChallenges2 :" + nbSortedChallenges + ", " + theChallenge.answerIndex);
                    if (nbSortedChallenges == nbMaxChallenges) {
                        break;
                    }
                }
            }
        }
        return (toRandomize);
    }

    public String getQuestionString() {
        return question;
    }

    public String getAnswerString() {
        return options[answerIndex];
    }

    public String[] getOptionsString() {
        return options;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public String getCategory() {
        return category;
    }

    public int getChosenAnswer() {
        return chosenAnswer;
    }

    public String getExplanation() {
        return explanation;
    }

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChosenAnswer(int chosenAnswer) {
        this.chosenAnswer = chosenAnswer;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
