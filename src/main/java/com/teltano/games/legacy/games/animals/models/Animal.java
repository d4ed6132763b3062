/*
 * Holds one animal entry read from a JSON object: a mnemo, a category, a name picked by language
 * suffix, a file name and a list of subcategories. The JSON constructor fills every field, while
 * the empty constructor leaves them null until the setters are called.
 */
package com.teltano.games.legacy.games.animals.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Animal implements Serializable {

    private String mnemo;
    private String category;
    private List<String> subCategory;
    private String name;

    private String fileName;

    public Animal(){

    }

    /**
     * optString returns an empty string for a missing key, so no field is null after this
     * constructor. For language "fr" the name comes from key "name_fr".
     */
    public Animal(JSONObject jSONObject, String language)
    {
        this.mnemo = jSONObject.optString("mnemo");
        this.category = jSONObject.optString("category");
        String nameLang = "name_"+language;
        this.name = jSONObject.optString(nameLang);
        System.out.println(" ANIMAALLS "+this.name);
        this.fileName= jSONObject.optString("file_name");
        // The subcategory value is split on commas, so "a,b" gives [a, b]. A missing or empty key
        // gives a one-element list [""].
        this.subCategory = new ArrayList<>(Arrays.asList(jSONObject.optString("subCategory").split(",")));
    }

    /**
     * A missing JSON key leaves category as an empty string, so that counts as no category. This
     * expects category to be non-null, which it is after the JSON constructor but not after the
     * empty one.
     */
    public boolean hasCategory(){
        return !this.category.equals("");
    }

    /**
     * An absent subcategory still leaves the list [""], so the first element is tested as well as
     * the size.
     */
    public boolean hasSubCategory(){
        return(this.subCategory.size() >= 1 && !this.subCategory.get(0).equals(""));
    }

    @Override
    public String toString() {
        return "Animal{" +
                "mnemo='" + mnemo + '\'' +
                ", category='" + category + '\'' +
                ", subCategory=" + subCategory +
                ", name='" + name + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMnemo() {
        return mnemo;
    }

    public String getName() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMnemo(String mnemo) {
        this.mnemo = mnemo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<String> subCategory) {
        this.subCategory = subCategory;
    }

}
