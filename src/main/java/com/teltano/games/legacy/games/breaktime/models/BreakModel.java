/*
 * Holds one break exercise read from a JSON entry: its mnemo, a title in the main language, a
 * title in the extra language, and the category it was listed under. getTitle picks one of the two
 * titles by comparing the requested language with the app's extra language. toJson writes the
 * fields under the keys "title" and "titleExtra" rather than the "fr" and "us" keys the
 * constructor reads.
 */
package com.teltano.games.legacy.games.breaktime.models;

import com.brimevel.platform.AppManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakModel implements Serializable {
    private String mnemo;
    private String category;
    private String title;
    private String titleExtra;

    /**
     * Missing keys leave a field null rather than throwing, because optString gets null as its
     * fallback; the category comes from the caller, not from the entry.
     */
    public BreakModel(JSONObject jsonObject, String jsonTheme) {
        mnemo = jsonObject.optString("mnemo", null);
        title = jsonObject.optString("fr", null);
        titleExtra = jsonObject.optString("us", null);
        category = jsonTheme;
    }

    public String getTitle (String lang) {
        // Any lang other than the extra language falls back to the main title, and a null lang
        // throws NullPointerException.
        if (lang.equals(AppManager.getAppManager().getLangExtra())) {
            return titleExtra;
        } else {
            return title;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mnemo", mnemo);
        jsonObject.put("title", title);
        jsonObject.put("titleExtra", titleExtra);
        jsonObject.put("category", category);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "BreakModel{" +
                "mnemo='" + mnemo + '\'' +
                ", title='" + title + '\'' +
                ", titleExtra='" + titleExtra + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    public String getCategory() {
        return category;
    }

    public String getMnemo() {
        return mnemo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMnemo(String mnemo) {
        this.mnemo = mnemo;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
