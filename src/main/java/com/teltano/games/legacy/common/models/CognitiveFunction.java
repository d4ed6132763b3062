/*
 * Models one cognitive function with a mnemonic, name, description and mutable rank, plus a table
 * of how strongly each game exercises it. Intensities are stored under the exact game name but
 * looked up by upper-cased name. The weighted getIntensity combines them with per-game play
 * counts, and the remaining helpers order games by intensity or functions by rank.
 */
package com.teltano.games.legacy.common.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CognitiveFunction
{
    public final String TAG = CognitiveFunction.class.getSimpleName();

    private final String mnemonic;
    private final String name;
    private int rank;
    private final String description;
    private final HashMap<String, Integer> intensityByGame;

    public CognitiveFunction(String mnemonic, String name, int rank, String description) {
        this.mnemonic = mnemonic;
        this.name = name;
        this.rank = rank;
        this.description = description;
        this.intensityByGame = new HashMap<>();

    }

    /**
     * Stores under the name exactly as given, with no case conversion, so getIntensity finds it
     * only when that name is already upper case.
     */
    public void setIntensityForCognitiveFun(String gameName, int intensity){
        if(!this.intensityByGame.containsKey(gameName))
            this.intensityByGame.put(gameName, intensity);
        else{
            this.intensityByGame.remove(gameName);
            this.intensityByGame.put(gameName, intensity);
        }
    }

    public int getIntensity(String gameName){

        Log.d(TAG, "GAME : " + intensityByGame.get(gameName.toUpperCase()) + " " + gameName.toUpperCase() + " " + intensityByGame);
        if (intensityByGame.containsKey(gameName.toUpperCase()))
            return intensityByGame.get(gameName.toUpperCase());
        else
            return 0;
    }

    /**
     * Weighted mean: each game's intensity times its value in playedGames, divided by the sum of
     * those values. Example: A counted 2 with intensity 3 and B counted 1 with intensity 0 gives
     * (6 + 0) / 3 = 2.0. An empty map gives 0f / 0f, which is NaN.
     */
    public float getIntensity(HashMap<String, Integer> playedGames){

        int intensity=0;
        int sumMaxIntensity = 0;
        for(String game : playedGames.keySet()){
            intensity+= this.getIntensity(game) * playedGames.get(game);
            sumMaxIntensity+= playedGames.get(game);
        }

        return (float)intensity / (float)sumMaxIntensity;
    }

    public int getMaxIntensity(){
        // Collections.max throws NoSuchElementException when no intensity has been set yet.
        return Collections.max(this.intensityByGame.values());
    }

    public List<String> getAllGames() {
        return new ArrayList<>(this.intensityByGame.keySet());
    }

    /**
     * Collections.sort is stable, so games with equal intensity keep the HashMap's iteration
     * order.
     */
    public LinkedHashMap<String, Integer> sortedByIntensityDesc(){
        List<Map.Entry<String, Integer>> list = new ArrayList<>(this.intensityByGame.entrySet());
        Collections.sort(list, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));

        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Orders functions by ascending rank.
     */
    public static Comparator<CognitiveFunction> cognitiveFunctionRankSort = (o1, o2) -> Integer.compare(o1.getRank(), o2.getRank());

    public String getDescription() {
        return description;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
