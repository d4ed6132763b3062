/*
 * Holds one clue: its category, a display name looked up in a static resource table, a cost, and
 * one or more values. setCluesNamesAndCosts must load the static tables before any Clue is built
 * or filtered, since both read them. Values are used from the end: getClue shows the last one and
 * removeLastMultipleValue drops it.
 */
package com.teltano.games.legacy.games.geo.models;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.teltano.stimart.utils.MathRandom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class Clue {

    /**
     * Each entry has the form "category,displayName".
     */
    private static String[] cluesNames ;
    /**
     * One entry per level, level 1 at index 0, each shaped "category,cost;category,cost".
     */
    private static String[] cluesAndCosts ;

    private String category ;
    private String name;
    private int cost ;
    private String[] values;

    /**
     * name stays null when no table entry matches the category; a value list with several items is
     * shuffled so the reveal order changes between games.
     */
    public Clue(String category, String values){

        this.category = category ;
        for(String clueName : cluesNames){
            String[] explodedClue = clueName.split(",") ;
            if (explodedClue[0].equals(category)){
                this.name = explodedClue[1] ;
            }
        }


        this.values = values.split(",");

        if (this.values.length > 1){
            MathRandom.shuffleArray(this.values);
        }

    }

    /**
     * Resolves the arrays named clues_display_category_<lang> and clues_and_cost_by_level_<lang>
     * in the given package.
     */
    public static void setCluesNamesAndCosts(Resources resources, String lang, String packageName){
        @SuppressLint("DiscouragedApi") int cluesDisplayId = resources.getIdentifier(
                "clues_display_category_" + lang,
                "array",
                packageName
        );
        @SuppressLint("DiscouragedApi") int cluesCostId = resources.getIdentifier(
                "clues_and_cost_by_level_" + lang,
                "array",
                packageName
        );

        cluesNames = resources.getStringArray(cluesDisplayId) ;
        cluesAndCosts = resources.getStringArray(cluesCostId) ;
    }

    public Clue(){}

    public String getClue(){
        return values[values.length-1];
    }

    public boolean hasUniqueValue() {
        return values.length == 1;
    }

    public void removeLastMultipleValue(){
        this.values = ArrayUtils.removeElement(values, values[values.length-1]) ;
    }

    @NonNull
    @Override
    public String toString() {
        return "Cost : " + cost + ", values : " + Arrays.toString(values) + ", category : " + category ;
    }

    /**
     * aLevel is 1-based. A level entry of "capital,3;nearbyState,1" keeps only those two
     * categories, sets their costs on the passed Clue objects and orders them capital (3) before
     * nearbyState (1). Clues whose category is not listed for the level are dropped.
     */
    public static ArrayList<Clue> filterCluesByLevel(ArrayList<Clue> clues, int aLevel){
        String[] categoriesAndcostsForLevel = cluesAndCosts[aLevel-1].split(";") ;
        HashMap<String,String> categoryAndCosts = new HashMap<>();
        for (String oneCategoryAndCost : categoriesAndcostsForLevel){
            String[] couple = oneCategoryAndCost.split(",") ;
            categoryAndCosts.put(couple[0],couple[1]) ;
        }
        ArrayList<Clue> levelClues = new ArrayList<>();
        for (Clue possibleClue : clues){
            if (categoryAndCosts.containsKey(possibleClue.category)){
                possibleClue.setCost(Integer.parseInt(categoryAndCosts.get(possibleClue.category)));
                levelClues.add(possibleClue);
            }
        }

        Collections.sort(levelClues, new Comparator<Clue>() {
            @Override
            public int compare(Clue c1, Clue c2) {
                return c2.getCost() - c1.getCost();
            }
        });

        return levelClues ;
    }

    public String getCategory() {
        return category;
    }

    public int getCost() {
        return cost;
    }

    public String getName() {
        return name;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }
}
