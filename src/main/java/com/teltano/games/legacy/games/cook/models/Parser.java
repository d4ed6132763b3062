/*
 * Reads a recipes XML file with a pull parser and builds Recipe objects from it. The constructor
 * opens the file once. Both query methods walk the same parser forward from its current event, so
 * each call consumes the stream: after getRecipes reaches the document end, a later call on that
 * instance has nothing left to read. getRecipes collects summary recipes for one category and
 * language. getRecipe rebuilds one named recipe, feeding its ingredients, quantities and
 * instruction text into the Recipe through mode flags.
 */
package com.teltano.games.legacy.games.cook.models;

import android.content.Context;

import com.brimevel.platform.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Parser {

    private XmlPullParser parser;

    /**
     * Errors are printed and then thrown as IllegalStateException, so no instance is made without
     * input.
     */
    public Parser(Context context, String recipesPath) {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            File file = new File(recipesPath);
            InputStream stream = new FileInputStream(file);
            // A null encoding lets the parser detect the encoding from the input.
            parser.setInput(stream, null);
            // With namespace processing off, tag names are compared exactly as written, prefixes
            // included.
            parser.setFeature(parser.FEATURE_PROCESS_NAMESPACES, false);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /*
    Returns the recipes categorised by "categoryName" which are available in the current language.
     */
    public List<Recipe> getRecipes(String categoryName) throws XmlPullParserException,
            IOException {

        List<Recipe> recipes = new ArrayList<>();
        // Starts from whatever event the shared parser is on, not necessarily the document start.
        int event = parser.getEventType();
        String text = null;
        String key = null;
        String recipeName = null;
        String category = null;
        String lang = null;

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    // Each recipe tag resets the per-recipe values, so a missing child doesn't
                    // inherit the previous recipe's value.
                    if (name.equals("recipe")) {
                        key = parser.getAttributeValue(null, "name");
                        lang = (parser.getAttributeValue(null, "lang"));
                        recipeName = null;
                        category = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Holds the latest text run and is cleared at every end tag, so name and
                    // category only get the text directly inside their own element.
                    text = parser.getText();
                    break;
                case XmlPullParser.END_TAG:

                    if (name.equals("recipe")) {
                        // A recipe is kept only when its category text equals categoryName and its
                        // lang attribute passes hasLang.
                        if (category.equals(categoryName) && hasLang(lang)) {
                            recipes.add(new Recipe(recipeName, category, key, lang));
                        }
                    } else if (name.equals("name")) {
                        recipeName = text;
                    } else if (name.equals("category")) {
                        category = text;
                    }
                    text = null;
                    break;
            }
            event = parser.next();
        }

        return recipes;
    }

    /**
     * A missing lang attribute means the recipe is available everywhere. Otherwise the attribute
     * must contain, as a substring, the app's alternate language or, when set, the app extension;
     * e.g. if the alternate language were "en", a lang of "fr,en" would match.
     */
    private boolean hasLang(String lang) {
        return (lang == null) || lang.contains(AppManager.getAppManager().getLangAlter()) ||
                (
                        AppManager.getAppManager().getAppExtension() != null &&
                                lang.contains(AppManager.getAppManager().getAppExtension())
                );
    }

    /*
    Returns the recipe having the same name (name raw) as recipeName otherwise null.
    Sets up the recipe : instructions, ingredients, quatities.
     */
    public Recipe getRecipe(String recipeName) throws XmlPullParserException, IOException {
        // recipe turns on at the matching recipe tag, while ingredientList and instructions say
        // which section the following tags belong to; entering one section turns the other off.
        boolean ingredientList = false, instructions = false, recipe = false;
        int event = parser.getEventType();
        Recipe r = null;
        String text = null;
        // The ingredient being filled. The first quantity tag replaces it, and firstQuantity keeps
        // this initial placeholder out of the flush that later quantity tags do.
        Ingredient ing = new Ingredient();
        boolean firstQuantity = false;

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    // Matches on the recipe tag's first attribute by index, not by name; the
                    // Recipe's other fields are filled from child elements.
                    if ((name.equals("recipe")) && (parser.getAttributeValue(0).equals(recipeName))) {

                        r = new Recipe(null, null, recipeName, null);
                        // Called right after creation, before anything is added to the recipe.
                        r.initRecipeCreation();
                        recipe = true;
                    } else if ((recipe) && (!name.equals("recipe_line"))) {

                        if (name.equalsIgnoreCase("name")) {
                            // nextText consumes everything through the closing tag, so the loop
                            // never sees that end tag; the same holds for every nextText call
                            // below.
                            r.setName(parser.nextText());
                        } else if (name.equalsIgnoreCase("category")) {
                            // The category is not used here.
                        } else if (name.equals("ingredients_list")) {
                            instructions = false;
                            ingredientList = true;
                        } else if (name.equals("instructions")) {
                            instructions = true;
                            ingredientList = false;
                        } else if (ingredientList) {

                            // Any other tag inside the ingredient list also has its text consumed
                            // here, and that text is then ignored.
                            String mnemo = parser.getAttributeValue(null, "mnemonic");
                            String txt = parser.nextText();

                            if (name.equals("quantity")) {

                                // Each quantity starts a new ingredient, so the previous one is
                                // complete and is flushed first.
                                if (firstQuantity) {
                                    r.addIngredientToTheList(ing);
                                }

                                ing = new Ingredient();
                                // The intro accumulates in document order: the styled quantity, a
                                // space, then the styled name from the following ingredient tag,
                                // e.g. "200 g" then "flour".
                                ing.setQuantity(txt);
                                ing.addQuantity(txt);
                                ing.setIntro(" ");
                                firstQuantity = true;
                            } else if (name.equals("ingredient")) {

                                ing.setName(txt);
                                ing.addIng(txt);
                                ing.setMnemo(mnemo);
                            }
                        } else if (instructions) {

                            if (name.equals("ingredient")) {

                                String mnemo = parser.getAttributeValue(null, "mnemonic");
                                text = parser.nextText();
                                // Passes the mnemonic, the shown text and the recipe's ingredient
                                // collection; text keeps this string for the duplicate check in
                                // the TEXT case.
                                r.addStringToFind(mnemo, text, r.getIngredients());

                            } else if (name.equals("quantity")) {

                                String quant = parser.nextText();
                                // Quantities use their own text as both key and shown text,
                                // followed by a space in the instruction text.
                                r.addStringToFind(quant, quant, r.getQuantities());
                                r.addText(" ");
                            }
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                    if (recipe) {
                        String content = parser.getText();
                        // Whitespace-only runs, such as indentation between tags, are ignored.
                        boolean lineEmpty = (content.matches("^\\s*$"));

                        if (instructions && !lineEmpty) {

                            // A text run equal to the last ingredient text read in the
                            // instructions is not appended again.
                            if (!content.equals(text)) {
                                r.addText(content);
                            }

                        } else if (ingredientList && !lineEmpty) {

                            // Text before the first quantity is dropped; later text joins the
                            // current ingredient's intro.
                            if (firstQuantity) {
                                ing.setIntro(content);
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (recipe) {
                        if (name.equals("recipe_line")) {
                            // Closing a recipe_line moves the recipe on to its next instruction.
                            r.nextInstruction();
                        } else if (name.equals("ingredients_list")) {
                            // Flushes the last ingredient, since no following quantity tag will do
                            // it.
                            r.addIngredientToTheList(ing);
                            ingredientList = false;
                        } else if (name.equals("instructions")) {
                            instructions = false;
                        } else if (name.equals("recipe")) {
                            // Returns as soon as the matching recipe closes, leaving the parser
                            // just past it.
                            return r;
                        }
                    }
                    break;
            }
            event = parser.next();
        }
        // Reached when the document ends without a matching recipe having closed.
        return null;
    }
}
