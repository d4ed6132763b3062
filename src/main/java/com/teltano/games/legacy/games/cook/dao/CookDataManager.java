package com.teltano.games.legacy.games.cook.dao;

import android.content.Context;

import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.cook.models.Ingredient;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ingredients from the cook resources and keeps the last loaded list for random picks.
 */
public class CookDataManager {

    private static final String TABLE_NAME = "ingredient";
    Context context;
    List<Ingredient> ingredients = new ArrayList<>();
    String lang;

    public CookDataManager(Context context, String lang) {
        this.context = context;
        this.lang = lang;
    }

    /*
    Loads the ingredients from the json file of the cook resources.
     */
    public List<Ingredient> getIngredients() {

        ingredients = new ArrayList<>();

       String appData = AppResourcesManager.getAppResourcesManager().getPathCook() + "ingredients.json";

        try {
            // We load the file from the cook resources path.
            String content = Tools.loadFileContent(appData);
            // We build an object from the text found in the json file.
            JSONObject mainObject = new JSONObject(content);

            // A missing "ingredients" array gives null, and the loop then fails; any failure is
            // rethrown unchecked.
            JSONArray ingredientsArray = mainObject.optJSONArray("ingredients");

            // We go through all the ingredients found in the json file.
            for (int i = 0; i < ingredientsArray.length(); i++) {
                // We create a json object in order to find his name and mnemonic.
                JSONObject JsonIngredient = ingredientsArray.getJSONObject(i);

                Ingredient ingredient = new Ingredient(
                        JsonIngredient.optString("mnemonic"),
                        JsonIngredient.optString(lang),
                        JsonIngredient.optString("category")
                );

                 //If the ingredient is used for the current language, we store it.
                if (ingredient.getName() != null && !ingredient.getName().isEmpty()) {
                    ingredients.add(ingredient);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ingredients;
    }

/*
Returns the selected ingredients completed with random ones up to chosenNumber ingredients.
 */
    public List<Ingredient> getRandomIngredients(List<Ingredient> selectedIngredients, int chosenNumber) {

        // The list is loaded lazily on the first call.
        if(ingredients.size()==0)
            ingredients = getIngredients();

        List<Ingredient> chosenIngredients = new ArrayList<>();
        chosenIngredients.addAll(selectedIngredients);

        // Loops until it has chosenNumber distinct items. It stops early when there are fewer
        // distinct ingredients than needed. If the selection
        // is already larger than chosenNumber, it is returned as it is.
        List<Ingredient> candidates = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            // contains relies on Ingredient equality, which is not overridden, so this is
            // identity.
            if (!chosenIngredients.contains(ingredient)) {
                candidates.add(ingredient);
            }
        }
        Random random = new Random();
        while (chosenIngredients.size() < chosenNumber && !candidates.isEmpty()) {
            chosenIngredients.add(candidates.remove(random.nextInt(candidates.size())));
        }
        return chosenIngredients;

    }

}
