/*
 * Models a cooking-game recipe. Static methods parse recipes from an XML file whose path can take
 * a bilingual prefix. An instance is built in order: initRecipeCreation, then add calls and
 * addStringToFind to fill the current line, and nextInstruction to close each line.
 * generateInstructions then turns every line into a displayed Line. Hidden words live in
 * instructions, while originalInstructions keeps the text at the same line and column. show,
 * showQuantity, displayNumber and forceEndOfGame change one cell at an ingredient's recorded
 * coordinates, then rebuild that displayed line through editLine.
 */
package com.teltano.games.legacy.games.cook.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Recipe {

    /**
     * Stays null until initRecipeCreation runs. Entries carry the line and column where their word
     * sits in instructions.
     */
    private List<Ingredient> ingredients = null;

    private List<Ingredient> quantities = null;

    /**
     * Filled only through addIngredientToTheList; stays null until initRecipeCreation runs.
     */
    private List<Ingredient> ingredientsIntoList = null;

    /**
     * Created lazily by buildVerifiedIngredients, so it stays null until that method is first
     * called.
     */
    private List<Ingredient> verifiedIngredients = null;

    /**
     * The line being built. nextInstruction moves it into instructions, so an index in
     * instructions is a line number.
     */
    private ArrayList<String> instruction = null;

    private ArrayList<ArrayList<String>> instructions = null;

    /**
     * Grows in step with instruction, so the same line and column address the same cell in both
     * structures.
     */
    private ArrayList<String> originalInstruction = null;

    private ArrayList<ArrayList<String>> originalInstructions = null;

    /**
     * Holds one displayed Line per entry of instructions, but only after generateInstructions has
     * run.
     */
    private ArrayList<Line> recipeShow = new ArrayList<>();

    /**
     * While building, line and column point at the next cell to fill. show, showQuantity,
     * displayNumber and nextStringToFind later overwrite them.
     */
    private int line = 0;

    private int column = 0;

    /**
     * Counts every string to find across all lines and is never reset, so each string gets its own
     * order number.
     */
    private int position = 0;

    private int positionQuantity = 0;

    private String name;

    private String mnemonic;

    private String category;

    private String lang;

    /**
     * Used in the font tag that displayNumber writes into a quantity cell.
     */
    private static String quantityResponseColor = "#990000";

    private static String wordFindColor = "#007fff";

    public Recipe(String name, String category, String mnemonic, String lang) {
        this.name = name;
        this.mnemonic = mnemonic;
        this.category = category;
        this.lang = lang;
    }

    public String getResource() {
        return AppResourcesManager.getAppResourcesManager().getPathCook() + "recipes/recipe_" + mnemonic + ".jpg";
    }

    /**
     * The bilingual prefix, when a manager exists, goes between the cook path and "/recipes.xml".
     */
    private static String getRecipeFileName(Context context) {
        String temp = AppResourcesManager.getAppResourcesManager().getPathCook();
        if (Game.getBilingualManager() != null) {
            temp += Game.getBilingualManager().getBilingualResourceFilePrefix(context);
        }
        temp += "/recipes.xml";
        return temp;
    }

    /**
     * Returns null if parsing throws. The comparator puts null languages last, so "en", null, "fr"
     * sorts to "en", "fr", null.
     */
    public static List<Recipe> getRecipesFromXml(Context context, String mnemonic) {
        List<Recipe> recipes = null;

        try {
            Parser parserXml = new Parser(context, getRecipeFileName(context));
            recipes = parserXml.getRecipes(mnemonic);
            Collections.sort(recipes, new Comparator<Recipe>() {
                //sort on language
                @Override
                public int compare(Recipe lhs, Recipe rhs) {

                    if (lhs.getLang() == null && rhs.getLang() == null) return 0;
                    if (lhs.getLang() == null) return 1;
                    if (rhs.getLang() == null) return -1;
                    return (lhs.getLang()).compareTo(rhs.getLang());
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * Returns null when parsing fails with any of the three caught exceptions.
     */
    public static Recipe getRecipeFromXml(Context context, String mnemonic) {
        try {
            Parser parserXml = new Parser(context, getRecipeFileName(context));
            return parserXml.getRecipe(mnemonic);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each add method appends the same string to the working line and its original copy, then
     * moves column on so the next cell index stays aligned.
     */
    public void addAction(String action) {
        instruction.add(action);
        saveRecipe(action);
        column++;
    }

    public void addQuantity(String quantity) {
        instruction.add(quantity);
        saveRecipe(quantity);
        column++;
    }

    public void addText(String text) {
        instruction.add(text);
        saveRecipe(text);
        column++;
    }

    public void addIngredientToTheList(Ingredient ingredients) {
        ingredientsIntoList.add(ingredients);
    }

    /**
     * contains uses Ingredient.equals. Only the first add of an ingredient sets its in-recipe flag
     * and copies the intro from the instruction ingredient.
     */
    public void buildVerifiedIngredients(Ingredient list, Ingredient instruction) {

        if (verifiedIngredients == null) {
            verifiedIngredients = new ArrayList<>();
        }

        if (!(verifiedIngredients.contains(list))) {
            list.setisInRecipe(true);
            list.setIntro(instruction.getIntro());
            verifiedIngredients.add(list);
        }
    }

    public void initRecipeCreation() {
        //Ingredient part
        ingredientsIntoList = new ArrayList<>();

        ingredients = new ArrayList<>();
        quantities = new ArrayList<>();

        instruction = new ArrayList<>();
        instructions = new ArrayList<>();

        originalInstruction = new ArrayList<>();
        originalInstructions = new ArrayList<>();
    }

    /**
     * A fresh list is made after storing the old one, so later adds cannot change a finished line.
     * line then moves to the index the next stored line will take.
     */
    public void nextInstruction() {
        instructions.add(instruction);
        instruction = new ArrayList<>();
        line++;
        column = 0;
        //we save a copy of the list
        originalInstructions.add(originalInstruction);
        originalInstruction = new ArrayList<>();
    }

    /**
     * The ingredient records the current line and column, which is the cell its placeholder takes.
     * column and position advance afterwards to match.
     */
    public void addStringToFind(String category, String name, List<Ingredient> list) {
        Ingredient ingredient = new Ingredient(category, name, line, column);

        ingredient.setPosition(position);
        //Put name at the end of instruction and a copy to originalInstruction
        list.add(ingredient);
        Tools.replaceStringWithImage(name, wordFindColor, instruction, originalInstruction);
        Log.d("HELLO", "STRING : " + name + " " + ingredient);
        column++;
        position++;
    }

    private void saveRecipe(String string) {
        originalInstruction.add(string);
    }

    public Ingredient getIngredientToFind(int ingredient) {
        return ingredients.get(ingredient);
    }

    public Ingredient getQuantityToFind(int quantity) {
        return quantities.get(quantity);
    }

    //once an item is clicked, replace next ingredient to find
    public void nextStringToFind(int positionActionItem, List<Ingredient> list) {
        line = list.get(positionActionItem).getLine();
        column = list.get(positionActionItem).getColumn();
        Tools.nextStringToFind(instructions, line, column);
        editLine(line, true);
    }

    /**
     * Appends to recipeShow, so a second call would duplicate every line. It must run before any
     * editLine call.
     */
    public void generateInstructions() {
        Line line;
        for (ArrayList<String> eachLine : instructions) {
            line = new Line();
            line.editLine(eachLine);
            recipeShow.add(line);
        }
    }

    /**
     * Puts the original text back for every ingredient and quantity cell. A line holding several
     * entries is rebuilt once per entry.
     */
    public void forceEndOfGame() {
        int line;
        int column;
        for (Ingredient ingredient : ingredients) {
            line = ingredient.getLine();
            column = ingredient.getColumn();
            instructions.get(line).set(column, originalInstructions.get(line).get(column).toString());
            editLine(line, true);
        }
        for (Ingredient ingredient : quantities) {
            line = ingredient.getLine();
            column = ingredient.getColumn();
            instructions.get(line).set(column, originalInstructions.get(line).get(column).toString());
            editLine(line, true);
        }
    }

    public int getIngredientsSize() {
        return ingredients.size();
    }

    public int getQuantitySize() {
        return quantities.size();
    }

    public void show(int ingredientNumber, boolean allInOnce) {
        line = ingredients.get(ingredientNumber).getLine();
        column = ingredients.get(ingredientNumber).getColumn();
        instructions.get(line).set(column, originalInstructions.get(line).get(column).toString());
        editLine(line, allInOnce);
    }

    public void showQuantity(int quantityNumber, boolean allInOnce) {
        line = quantities.get(quantityNumber).getLine();
        column = quantities.get(quantityNumber).getColumn();
        instructions.get(line).set(column, originalInstructions.get(line).get(column).toString());
        editLine(line, allInOnce);
    }

    /**
     * Writes the answer instead of the original text. For example "3" becomes "<font
     * color='#990000'>3</font>" in that cell.
     */
    public void displayNumber(int positionAction, String number){
        line = quantities.get(positionAction).getLine();
        column = quantities.get(positionAction).getColumn();

        instructions.get(line).set(column, "<font color='"+quantityResponseColor+"'>"+number+"</font>");
        editLine(line, true);
    }

    /**
     * Replaces the displayed Line at that index with a new one, which needs generateInstructions
     * to have filled recipeShow first. The set call throws if the index does not exist yet.
     */
    public void editLine(int linea, boolean allInOnce) {
        Line line = new Line();
        if (allInOnce) line.setActive();
        //Show the line with modification to the view
        line.editLine(instructions.get(linea));
        recipeShow.set(linea, line);
    }

    /**
     * Debug function -> return a recipe with information
     */
    @Override
    public String toString() {
        // The counts and names are added only for lists that are already created, so this is safe
        // to call before initRecipeCreation.
        String info = name;
        if (instructions != null && originalInstructions != null) {
            info = info + "\nNumber of instructions:" + instructions.size() + "," + originalInstructions.size();
        }

        if (ingredientsIntoList != null) {
            info = info + "\nNumber of ingredients into list of ingredients:" + ingredientsIntoList.size();
        }

        if (ingredients != null && quantities != null) {

            info = info + "\nNumber of ingredients and quantities into instructions:"
                    + ingredients.size() + "," + quantities.size();

            for(Ingredient ingredient:quantities){
                info = info + "\n" + ingredient.getName();
            }
        }

        return info;
    }



    /**
     * Method that sort alphabetically a list of Ingredients
     */
    public static  List<Ingredient> order(List<Ingredient> ingredients) {
        int min;
        Ingredient tempI;

        for (int i = 0; i < ingredients.size(); i++) {
            min = i;
            for (int j = i; j < ingredients.size(); j++) {

                if (Normalizer.normalize(ingredients.get(min).getName(), Normalizer.Form.NFD)
                        .replaceAll("[^\\p{ASCII}]", "")
                        .compareTo(Normalizer.normalize(ingredients.get(j).getName(), Normalizer.Form.NFD)
                                .replaceAll("[^\\p{ASCII}]", "")) > 0) {
                    min = j;
                }
            }
            // Swaps the smallest remaining name into slot i. When min equals i, this swaps an
            // entry with itself.
            tempI = ingredients.get(i);
            ingredients.set(i, ingredients.get(min));
            ingredients.set(min, tempI);
        }

        return ingredients;
    }

    public void setCategory(String cat) {
        this.category = cat;
    }

    public String getCategory() {
        return category;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public List<Ingredient> getIngredientsList() {
        return ingredientsIntoList;
    }

    /**
     * Returns the displayed Line objects, not the raw string lists kept in instructions.
     */
    public ArrayList<Line> getInstructions() {
        return recipeShow;
    }

    public String getLang() {
        return lang;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public List<Ingredient> getQuantities() {
        return quantities;
    }

    public List<Ingredient> getVerifiedIngredients() {
        return verifiedIngredients;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName(String name) {
        this.name = name;
    }
}
