/*
 * Holds the data for one timeline card: title, category, image file name, an integer date and a
 * server id, plus a description and an integer image that only their setters fill. Cards are
 * either built empty, built from just a title, or read from a JSON object. No field is checked or
 * validated, so any of them may stay at its default.
 */
package com.teltano.games.legacy.games.timeline.utils;

import org.json.JSONObject;

public class Card {
    private String category;
    private String description;
    private String fileName;
    private int image;
    private String title;
    private int date;
    private int serverId;

    public Card() {
    }

    public Card(String title) {
        this.title = title;
    }

    /**
     * Reads the keys serverId, filename, title, date and category; a missing key leaves 0 for the
     * numbers and null for the strings, and description and image are never read here.
     */
    public Card(JSONObject object) {
        this.serverId = object.optInt("serverId", 0);
        this.fileName = object.optString("filename", null);
        this.title = object.optString("title", null);
        this.date = object.optInt("date", 0);
        this.category = object.optString("category", null);
    }

    public String getCategory() {
        return this.category;
    }

    public int getDate() {
        return this.date;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getImage() {
        return this.image;
    }

    public int getServerId() {
        return this.serverId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows only file name, date and title, so two cards that differ only in category or server id
     * print the same.
     */
    public String toString() {
        return "fileName : " + this.fileName + ", date : " + this.date + ", title : " + this.title;
    }
}
