/*
 * Holds one sound-based quiz question: it extends ChallengeQuestion with descriptive metadata
 * (title, singer, sex, dates, legal notices, subcategory) and keeps one secondary-language entry
 * per answer option. Instances come either from explicit values, where the extra-language array is
 * sized to the options passed in, or from a JSON object whose keys are copied into fields.
 * SoundDatabase casts its query results to this type before shuffling the answers.
 */
package com.teltano.games.legacy.games.music.models;

import com.teltano.games.legacy.games.ChallengeQuestion;

import org.json.JSONObject;

/**
 * Audio
 * Song / header ChallengeQuestion
 * Extra : Languages
 * Sex / Category / SubCategory / Description / Date / Singer / Legal notices
 */

public class AudioChallenge extends ChallengeQuestion {

    private String description;
    /**
     * Year-like number kept as an int; it is 0 when the JSON has no usable "date" value.
     */
    private int date;
    private String singer;
    private String sex;
    private String legalNotices;
    private String subCategory;
    private String title;
    private String titleLangExtra;
    /**
     * Parallel to the inherited options array: slot i holds the secondary-language entry for
     * option i, and slots start as null.
     */
    private String[] optionsLangExtra;

    public AudioChallenge() {
        // Sizes the array from the inherited options, so the superclass's no-argument constructor
        // must already have set options, or this line throws NullPointerException.
        this.optionsLangExtra = new String[this.options.length];
    }

    public AudioChallenge(String id, String[] options, int serverId, String audioFileName, String category) {
        super(id, options, serverId, audioFileName, category, null);
        this.optionsLangExtra = new String[options.length];
    }

    /**
     * legalNotices is stored along with the other descriptive fields.
     */
    public AudioChallenge(String id, String[] options, int serverId, String audioFileName, String category,
                          String description, String legalNotices, String singer, String title, String titleLangExtra, String subCategory) {
        super(id, options, serverId, audioFileName, category, null);
        this.description = description;
        this.legalNotices = legalNotices;
        this.singer = singer;
        this.title = title;
        this.titleLangExtra = titleLangExtra;
        this.subCategory = subCategory;
        this.optionsLangExtra = new String[options.length];
    }

    /**
     * Copies the listed keys into fields. A missing string key leaves its field null, and a
     * missing or non-numeric "serverId" or "date" leaves 0. The id and options are not read from
     * the JSON.
     */
    public AudioChallenge(JSONObject json) {
        super();
        this.serverId = json.optInt("serverId", 0);
        this.title = json.optString("title", null);
        // The JSON key is "titleExtra", not "titleLangExtra".
        this.titleLangExtra = json.optString("titleExtra", null);
        this.audioFileName = json.optString("filename", null);
        this.category = json.optString("category", null);
        this.subCategory = json.optString("subCategory", null);
        this.description = json.optString("description", null);
        this.date = json.optInt("date", 0);
        // The JSON key "author" fills the singer field.
        this.singer = json.optString("author", null);
        this.sex = json.optString("sex", null);
        this.legalNotices = json.optString("legalNotices", null);
    }

    public int getServerId() {
        return this.serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String _category) {
        this.category = _category;
    }

    /**
     * Prints unset fields as "null", for example "title : null".
     */
    public String toString() {
        return "audioChallenge : id : " + this.id + " ||title : " + this.title + " ||singer : " + this.singer
                + " ||category : " + this.category + " ||subCategory : " + this.subCategory + " ||fileName : " + this.audioFileName;
    }

    /**
     * pos indexes the same position as options, so it must lie in 0 to options.length - 1, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setOptionLangExtra(int pos, String fileName){
        this.optionsLangExtra[pos] = fileName;
    }
    public String getOptionLangExtra(int pos) {
        return optionsLangExtra[pos];
    }

    public int getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getLegalNotices() {
        return legalNotices;
    }

    /**
     * Returns the internal array itself, so writes made through it change this challenge.
     */
    public String[] getOptionsLangExtra() {
        return optionsLangExtra;
    }

    public String getSex() {
        return sex;
    }

    public String getSinger() {
        return singer;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleLangExtra() {
        return titleLangExtra;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLegalNotices(String legalNotices) {
        this.legalNotices = legalNotices;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleLangExtra(String titleLangExtra) {
        this.titleLangExtra = titleLangExtra;
    }
}
