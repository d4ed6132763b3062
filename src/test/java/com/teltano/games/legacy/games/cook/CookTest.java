/*
 * Plays Cook under Robolectric with recipes, ingredients and pictures from the resources download,
 * served through the standIn rule, with FileUriImageViewShadow so that downloaded pictures decode.
 * start walks the menus, then picks a kind of dish by tag and a recipe by its shown name.
 * Ingredients are identified by the centre pixel of their pictures: pictures reads them from a
 * list, and pick taps one wrong ingredient, then all the right ones. end passes the two end
 * dialogs and reads the stored result.
 */
package com.teltano.games.legacy.games.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.cook.activities.CookActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The recipes, ingredients and pictures come from the resources download (stand-in server). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileUriImageViewShadow.class)
public class CookTest {

    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** Menu → splash → mode → level → instructions → a kind of dish → a recipe → the game. */
    private static PlayGame start(int mode, String category, String recipe) {
        // Without a level, the easy level is used.
        return start(mode, R.id.easy, category, recipe);
    }

    private static PlayGame start(int mode, int level, String category, String recipe) {
        PlayGame run = PlayGame.fromMenuAfterDownload("COOK", "12");
        run.next();                                  // splash → recipe or ingredient
        run.clickThenNext(mode);
        run.clickThenNext(level);
        run.clickThenNext(R.id.start);               // → choose a recipe
        // The kind of dish is found by tag anywhere in the window, not by id.
        run.current.getWindow().getDecorView().findViewWithTag(category).performClick();
        // Thread.sleep lets real time pass, unlike idle; 1100 ms leaves a margin over the grid's
        // first second.
        sleep(1100);                                 // the grid ignores taps for its first second
        AdapterView<?> recipes = run.current.findViewById(R.id.recipes);
        for (int i = 0; i < recipes.getAdapter().getCount(); i++) {
            View item = recipes.getAdapter().getView(i, null, (ViewGroup) recipes);
            // The recipe is matched by its exact shown name; if none matches, the loop ends and an
            // AssertionError names the recipe.
            if (recipe.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                recipes.performItemClick(item, i, 0);
                run.next();
                assertTrue(run.current instanceof CookActivity);
                return run;
            }
        }
        throw new AssertionError("No recipe " + recipe);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int picture(View row) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ingredient_image)).getDrawable()).getBitmap();
        // The centre pixel identifies an ingredient, so two pictures with the same centre colour
        // would be taken for the same ingredient.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The pictures of the ingredients the recipe screen shows before the game. */
    private static List<Integer> pictures(AdapterView<?> list) {
        List<Integer> pictures = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            pictures.add(picture(list.getAdapter().getView(i, null, (ViewGroup) list)));
        }
        return pictures;
    }

    private static View withText(View root, String text) {
        // Depth-first search returning the first TextView whose text equals the given string;
        // contentEquals compares any CharSequence, styled or not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void press(Activity activity, int text) {
        // If no view shows the text, withText returns null and the click throws a
        // NullPointerException.
        withText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    }

    /** Taps one ingredient that is not in the recipe, then every one that is. */
    private static void pick(Activity activity, List<Integer> recipe) {
        AdapterView<?> grid = activity.findViewById(R.id.ingredients);
        // The pass with wrong 1 taps the first ingredient not in the recipe and breaks; the pass
        // with wrong 0 taps every recipe ingredient. Both passes stop as soon as the continue
        // button is shown.
        for (int wrong = 1; wrong >= 0; wrong--) {
            for (int i = 0; i < grid.getAdapter().getCount() && !activity.findViewById(R.id.buttonContinue).isShown(); i++) {
                View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
                // The comparison picks recipe ingredients when wrong is 0 and all others when
                // wrong is 1.
                if (recipe.contains(picture(cell)) == (wrong == 0)) {
                    grid.performItemClick(cell, i, 0);
                    if (wrong == 1) break;
                }
            }
        }
    }

    /** The end: the recipe is shown, "continue", the custom end dialog, its "continue", the score. */
    private static Result end(PlayGame run) {
        run.current.findViewById(R.id.buttonContinue).performClick();
        Dialog end = PlayGame.waitForDialog(run.current);
        // After the custom end dialog's right button, 500 ms of idle lets the next dialog appear.
        end.findViewById(R.id.right_button).performClick();
        PlayGame.idle(500);
        // A second dialog, other than the end one, must be showing before the result is read.
        assertTrue(MenuPath.latestDialog() != end && MenuPath.latestDialog().isShowing());
        return run.lastResult(Game.COOK);
    }

    @Test
    public void recipeModeTheBlanksAreFilledWithTheRecipesIngredients() {
        PlayGame run = start(R.id.first_choice, "starter", "Tomato salad");
        Activity game = run.current;
        assertEquals("Tomato salad", ((TextView) game.findViewById(R.id.r_name)).getText().toString());
        // In recipe mode the recipe's pictures come from R.id.Ingredients, while pick taps in the
        // R.id.ingredients grid.
        List<Integer> recipe = pictures(game.findViewById(R.id.Ingredients));
        assertEquals(5, recipe.size());
        press(game, R.string.cook_play);
        // A hint: the family of an ingredient still to find.
        press(game, R.string.cook_hint);
        Dialog hint = MenuPath.latestDialog();
        // The hint dialog names the family of an ingredient still to find, here vegetables.
        assertEquals(game.getString(R.string.vegetables), ((TextView) hint.findViewById(R.id.category_name)).getText().toString());
        hint.findViewById(R.id.back).performClick();
        pick(game, recipe);
        Result result = end(run);
        assertEquals(5, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
        assertEquals("recipe", result.getScore().getGameMode());
    }

    @Test
    public void ingredientModeTheRecipesIngredientsAreFoundAmongOthers() {
        PlayGame run = start(R.id.second_choice, "dessert", "Chocolate cake");
        Activity game = run.current;
        List<Integer> recipe = pictures(game.findViewById(R.id.ingredients));
        assertEquals(5, recipe.size());
        press(game, R.string.cook_play);
        pick(game, recipe);
        Result result = end(run);
        assertEquals(5, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals("ingredient", result.getScore().getGameMode());
    }

    /**
     * At level 3 the recipe's ingredients are hidden among 40: the game draws others from the
     * downloaded ingredients until it has 40 different ones, so the download must hold 40.
     */
    @Test
    public void levelThreeHidesTheIngredientsAmongForty() {
        PlayGame run = start(R.id.second_choice, R.id.hard, "main_course", "Pasta with ham");
        press(run.current, R.string.cook_play);
        AdapterView<?> grid = run.current.findViewById(R.id.ingredients);
        // The level 3 grid must hold 40 ingredients.
        assertEquals(40, grid.getAdapter().getCount());
    }
}
