package com.teltano.games.legacy.games.syllabus.models;

import android.util.Log;

import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * recoit en parametre le chemin du fichier json des syllabes
 * renvoie des listes de mots tires de ce fichier
 */
public class SyllabusProvider {

    public static String EASY = "easy";
    public static String DIFFICULT = "difficult";
    protected JSONObject jsonSyllabus;
    protected String[] categories;
    protected String selectedCategory;


    /**
     * If the file is missing, nothing is loaded and categories stays null, so the word methods
     * throw.
     */
    public SyllabusProvider(String path) throws Exception {

        if(Tools.fileExists(path)){
            String syllabusJsonString = Tools.loadFileContent(path);
            jsonSyllabus = new JSONObject(syllabusJsonString);
            // Category names are the top-level keys of the JSON object, kept in the order the
            // iterator gives them.
            categories = new String[jsonSyllabus.length()];
            Iterator<String> i = jsonSyllabus.keys();
            for (int c = 0; i.hasNext(); ++c) {
                categories[c] = i.next();
            }
        }else{
            Log.d("OnCreateProvider", "SyllabusProvider: file doesn't exist");
        }



    }

    /**
     * renvoie n mots, un thème est choisi de façon aléatoire
     *
     * sans difficulté, les N mots sont choisis dans les tableaux easy ET difficult
     * sinon les N mots sont choisis dans le tableau de la difficulté donnée
     *
     * @param nbWords number of words wanted
     * @param difficulty can be de DIFFICULT and EASY static fields ; can be null
     *
     * @return nbWords words in random theme
     *
     * @throws JSONException
     */
    public ArrayList<String> getWordsFromRandomCategory(int nbWords, String difficulty) throws JSONException {

        int r = new Random().nextInt(categories.length);
        selectedCategory = categories[r];
        // Each category must map to an object; its easy and difficult arrays are optional and an
        // absent one adds nothing.
        JSONObject catJsonObject = (JSONObject)jsonSyllabus.get(selectedCategory);

        ArrayList<String> catWordsArray = new ArrayList<String>();
        if (difficulty == null) {
            addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(EASY));
            addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(DIFFICULT));
        } else {
            addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(difficulty));
        }

        return buildRandomWords(catWordsArray, nbWords);
    }

    /**
     * renvoie n mots pris dans tous les thèmes ; sans difficulté, les N mots sont choisis
     * dans les tableaux easy ET difficult, sinon dans les tableaux de la difficulté donnée
     *
     * @param nbWords number of words wanted
     * @param difficulty can be de DIFFICULT and EASY static fields ; can be null
     * @throws JSONException
     */
    public ArrayList<String> getWords(int nbWords, String difficulty) throws JSONException {
        // Cleared because the words come from all categories, not just one.
        selectedCategory = null;
        ArrayList<String> catWordsArray = new ArrayList<String>();
        for (String category : categories) {
            JSONObject catJsonObject = (JSONObject)jsonSyllabus.get(category);

            if (difficulty == null) {
                addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(EASY));
                addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(DIFFICULT));
            } else {
                addInArrayJsonArray(catWordsArray, catJsonObject.optJSONArray(difficulty));
            }
        }

        return buildRandomWords(catWordsArray, nbWords);
    }

    private static void addInArrayJsonArray(ArrayList<String> array, JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            for(int i = 0; i < jsonArray.length(); i++)
                array.add(jsonArray.get(i).toString());
        }
    }

    private ArrayList<String> buildRandomWords(ArrayList<String> list, int nbWords) {
        // Picks distinct positions in the pooled list, so no word is repeated.
        int pos[] = MathRandom.chooseUniqueRandomArray(0, list.size() - 1, nbWords);

        ArrayList<String> randomWords = new ArrayList<String>();
        for(int p : pos) {
            randomWords.add(list.get(p));
        }

        return randomWords;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

}
