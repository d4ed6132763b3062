/*
 * Runs the cook game for one recipe, read from the XML path passed in the "resource" intent extra.
 * onCreate loads the recipe and an ingredient database for the current language, then initialize
 * shows a preview screen and sets ordering and pool size from the level. play then swaps to one of
 * three play screens: pick the recipe's ingredients from a pool, fill the ingredient blanks in the
 * instructions, or (recipe mode, level 3) type each quantity on a keypad. All screens share
 * missingWordIndex, enabledLine, clickedImageCheck and the right/wrong counters. Every path ends
 * in finishGame, which uses views that play looks up after the play layout is set.
 */
package com.teltano.games.legacy.games.cook.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.cook.adapters.IngredientPlayListAdapter;
import com.teltano.games.legacy.games.cook.adapters.IngredientShowListAdapter;
import com.teltano.games.legacy.games.cook.adapters.RecipeShowAdapter;
import com.teltano.games.legacy.games.cook.dao.CookDataManager;
import com.teltano.games.legacy.games.cook.models.Ingredient;
import com.teltano.games.legacy.games.cook.models.Line;
import com.teltano.games.legacy.games.cook.models.Recipe;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.utils.TextToSpeechManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The class represents the Cook game
 */
public class CookActivity extends GameActivity {
    private static final String TAG = "CookActivity";

    /**
     * missingWordIndex is the slot to find next and grows by one per correct answer; enabledLine
     * is the highest instruction line made active so far; progress starts at 100 and becomes the
     * per-ingredient progress step; hintCount counts hint dialogs actually shown.
     */
    int missingWordIndex = 0, enabledLine = 0, progress = 100, hintCount = 0;
    LinearLayout numberGrid, cookParentLinear;
    /**
     * Slot currently expected and the one after it, taken from the recipe's ingredient or quantity
     * lists depending on the screen.
     */
    Ingredient currentRecipeIngredient, nextRecipeIngredient;
    /**
     * Feedback icon of the last clicked grid cell; wrongAnswer and correctAnswer draw into it, so
     * it must be set before either is called.
     */
    ImageView clickedImageCheck;
    List<Ingredient> gameIngredients;
    CookDataManager database;
    GridView ingredientList, gridRecipe;
    /**
     * True when ingredient slots must be found in sequence; set from the level in initialize.
     */
    boolean order;
    /**
     * Size of the ingredient pool requested from the database: 20, 30 or 40 depending on the
     * level.
     */
    private int NB_INGREDIENTS;
    TextView response;
    Recipe currentRecipe;
    /**
     * This declaration hides the parent's gameMode field; it holds "recipe" or "ingredient" and is
     * what calculScore reports.
     */
    String gameMode;
    /**
     * Instruction line the recipe grid scrolls back to after its adapter is rebuilt.
     */
    int scrollPosition;
    GridView recipeResult;
    TextView recipeResultName;
    RelativeLayout recipeResultRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) { return; }
        // Writes the parent's gameMode field, not the one declared in this class.
        super.gameMode = Game.currentGame.mode;
        String recipePath = getIntent().getExtras().getString("resource");
        currentRecipe = Recipe.getRecipeFromXml(this, recipePath);

        // Prefers the bilingual manager's resource prefix when one exists, otherwise the app
        // language; the database reads ingredients for this value.
        String egameLanguage = Game.getBilingualManager() != null ? Game.getBilingualManager().getBilingualResourceFilePrefix(this) : AppManager.getAppManager().getLang();

        // The database must exist before initialize, because dataBaseVerification reads all its
        // ingredients.
        database = new CookDataManager(this, egameLanguage);
        initialize();
        TextView recipeName = findViewById(R.id.r_name);
        Log.d("Ingredients", "" + currentRecipe.getIngredients().size());
        Log.d("Quantities", "" + currentRecipe.getQuantities().size());
        recipeName.setText(currentRecipe.getName());
        ImageView recipeImage = findViewById(R.id.recipe_image);
        // The recipe image is a file path, so the view keeps its layout default when the file is
        // absent.
        File imageFile = new File(currentRecipe.getResource());
        if (imageFile.exists()) {
            recipeImage.setImageURI(Uri.fromFile(imageFile));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextToSpeechManager.stop();
    }


    /**
     * Returns a copy of src enlarged by border pixels on every side and filled with the light cook
     * background colour; a 100x80 bitmap with border 5 becomes 110x90, with src drawn at (5, 5).
     */
    private Bitmap addWhiteBorder(Bitmap src, int border) {
        Bitmap output = Bitmap.createBitmap(src.getWidth() + border * 2, src.getHeight() + border * 2, src.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawColor(getResources().getColor(R.color.cook_background_light));
        canvas.drawBitmap(src, border, border, null);
        return output;
    }

    @Override
    public void initialize() {
        boolean orderOk;
        // Both branches set gameMode before dataBaseVerification, which only shows its
        // missing-ingredient dialog when gameMode is "recipe".
        if (Game.currentGame.mode.equals("recipe")) {
            // only ingredients
            this.setContentView(R.layout.game_cook_recipe_view);
            ListView list = findViewById(R.id.Ingredients);
            gameMode = "recipe";
            dataBaseVerification(currentRecipe.getIngredientsList());
            list.setAdapter(new IngredientShowListAdapter(currentRecipe.getVerifiedIngredients(), imageLoader, this));
        } else {
            this.setContentView(R.layout.game_cook_ingredients_recipe_view);
            GridView grid = findViewById(R.id.ingredients);
            gameMode = "ingredient";
            dataBaseVerification(currentRecipe.getIngredientsList());
            grid.setAdapter(new IngredientPlayListAdapter(currentRecipe.getVerifiedIngredients(), imageLoader, this));
        }
        // Level 1 lets slots be found in any order with 20 pool ingredients; level 2 enforces
        // order with 30; any other level enforces order with 40.
        switch (Game.currentGame.level) {
            case 1:
                orderOk = false;
                NB_INGREDIENTS = 20;
                break;
            case 2:
                orderOk = true;
                NB_INGREDIENTS = 30;
                break;
            default:
                orderOk = true;
                NB_INGREDIENTS = 40;
                break;
        }
        order = orderOk;
    }

    /**
     * Chooses the play screen from the mode and level; each load method calls setContentView, so
     * the view lookups below must come after it or they would find nothing.
     */
    public void play(View view) {
        if (gameMode == "ingredient") {
            loadIngredientGame();
        } else {
            if (Game.currentGame.level == 3) {
                loadRecipeQuantity();
            } else {
                loadRecipeGame();
            }
        }
        cookParentLinear = findViewById(R.id.cook_parent_linear);
        recipeResult = findViewById(R.id.recipe_result);
        recipeResultRl = findViewById(R.id.recipe_result_rl);

        // continueButton and audioDescriptionButton are fields of the parent activity, filled here
        // from the play layout for finishGame.
        continueButton = findViewById(R.id.buttonContinue);
        audioDescriptionButton = findViewById(R.id.button_audio_description);
        recipeResultName = findViewById(R.id.recipe_result_name);

    }

    /**
     * Everything needed to load the ingredient when the user wants to remember an ingredient
     */
    public void loadIngredientGame() {
        // Replaces the preview layout with the ingredient-picking screen.
        this.setContentView(R.layout.game_cook_ingredients_play);
        addQuitButton();
        currentRecipe.generateInstructions();
        currentRecipe.forceEndOfGame();

        TextView rName = findViewById(R.id.recipeName);
        rName.setText(currentRecipe.getName());
        TextView number = findViewById(R.id.recipeNumber);
        final GridView gridView = findViewById(R.id.ingredients);
        final ProgressBar recipeProgress = findViewById(R.id.recipe_progress);
        // The pool is drawn from the database using the verified ingredients and NB_INGREDIENTS,
        // then passed through Recipe.order before it fills the grid.
        gameIngredients = database.getRandomIngredients(currentRecipe.getVerifiedIngredients(), NB_INGREDIENTS);
        gameIngredients = Recipe.order(gameIngredients);
        number.setText("0" + " / " + currentRecipe.getVerifiedIngredients().size());
        // Turns progress into a per-ingredient step by integer division: with 4 ingredients it
        // becomes 25, with 3 it becomes 33, so three correct picks show 99 until
        // finishGameIngredient sets 100.
        progress /= currentRecipe.getVerifiedIngredients().size();
        gridView.setAdapter(new IngredientPlayListAdapter(gameIngredients, imageLoader, this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Ingredient ingredientClicked = (Ingredient) gridView.getItemAtPosition(position);
                clickedImageCheck = v.findViewById(R.id.image_check);
                // A recipe ingredient scores once; later clicks on it do nothing because it is
                // then marked checked. A pool ingredient outside the recipe costs one wrong
                // answer, then is marked wrong and ignored.
                if (ingredientClicked.isInRecipe()) {
                    if (!ingredientClicked.getIsChecked()) {
                        // correctAnswer has already raised missingWordIndex when the progress bar
                        // and counter below read it, so with 4 ingredients the second find shows
                        // 50 and "2 / 4".
                        if(correctAnswer(currentRecipe.getVerifiedIngredients().size())){
                            finishGameIngredient(recipeProgress);
                        };
                        recipeProgress.setProgress(progress * missingWordIndex);
                        number.setText(missingWordIndex + " / " + currentRecipe.getVerifiedIngredients().size());
                        ingredientClicked.checked();
                    }
                } else {
                    if (!ingredientClicked.getIsWrong()) {
                        wrongAnswer();
                        ingredientClicked.wrong();
                    }
                }
            }
        });
    }

    /**
     * Recipe-filling game: the player picks ingredients from the pool to fill the blanks in the
     * instruction grid, either in sequence (order) or in any order.
     */
    public void loadRecipeGame() {
        loadDisplay();

        ingredientList.setOnItemClickListener((parent, v, position, id) -> {
            Ingredient ingredient_clicked = (Ingredient) ingredientList.getItemAtPosition(position);
            if (order) {
                // Cells already marked checked or wrong ignore further clicks in ordered mode.
                if (ingredient_clicked.getIsChecked() || ingredient_clicked.getIsWrong()) {
                } else {
                    clickedImageCheck = v.findViewById(R.id.image_check);
                    currentRecipeIngredient = currentRecipe.getIngredientToFind(missingWordIndex);
                    // Only the ingredient of the slot at missingWordIndex counts; any other
                    // ingredient, even one used later in the recipe, is a wrong answer.
                    if (ingredient_clicked.isInRecipe() && Ingredient.compare(currentRecipeIngredient, ingredient_clicked)) {
                        currentRecipe.show(missingWordIndex, true);
                        if(correctAnswer(currentRecipe.getIngredientsSize())){
                            finishGameRecipe();
                        }else{
                            // The grid scrolls to the line of the slot just found, while lines up
                            // to the next slot's line are activated.
                            scrollPosition = currentRecipeIngredient.getLine();
                            nextRecipeIngredient = currentRecipe.getIngredientToFind(missingWordIndex);
                            // When the next ingredient to find sits on a later line, every
                            // instruction line up to that line is activated.
                            while (enabledLine < nextRecipeIngredient.getLine()) {
                                enabledLine++;
                                currentRecipe.getInstructions().get(enabledLine).setActive();
                            }
                            currentRecipe.nextStringToFind(missingWordIndex, currentRecipe.getIngredients());
                            gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));
                            gridRecipe.setSelection(scrollPosition);
                        }
                    } else {
                        wrongAnswer();
                    }
                    // Searches the remaining slots, from the already advanced missingWordIndex,
                    // for another use of the clicked ingredient. For slots [egg, flour, egg], a
                    // correct egg at index 0 moves the index to 1; the search hits egg at index 2,
                    // so egg stays clickable and its icon is cleared after a second.
                    boolean check = false;
                    int ingredientIndex = missingWordIndex;
                    if (ingredient_clicked.isInRecipe()) {
                        while (ingredientIndex < currentRecipe.getIngredientsSize() && !check) {
                            check = Ingredient.compare(currentRecipe.getIngredientToFind(ingredientIndex), ingredient_clicked);
                            ingredientIndex++;
                        }
                        // When no later slot needs the ingredient it is marked checked, which
                        // blocks further clicks on it.
                        if (!check) {
                            ingredient_clicked.checked();
                        }
                        if (check) {
                            editCheck(clickedImageCheck);
                        }
                    } else {
                        ingredient_clicked.wrong();
                    }

                }
            } else {
                clickedImageCheck = v.findViewById(R.id.image_check);
                if (ingredient_clicked.isInRecipe()) {
                    // Default scroll target keeps the current view when no slot matches.
                    scrollPosition = gridRecipe.getFirstVisiblePosition();
                    boolean ingredientFind = false;
                    boolean check = false;
                    // Every slot matching the clicked ingredient is filled in one click, each
                    // scoring one right answer, so an ingredient used twice earns two.
                    for (int ingredientIndex = 0; ingredientIndex < currentRecipe.getIngredientsSize(); ingredientIndex++) {
                        currentRecipeIngredient = currentRecipe.getIngredientToFind(ingredientIndex);
                        if (Ingredient.compare(currentRecipeIngredient, ingredient_clicked) && !ingredient_clicked.getIsChecked()) {
                            if(correctAnswer(currentRecipe.getIngredientsSize())){
                                finishGameRecipe();
                            };
                            currentRecipe.show(ingredientIndex, true);
                            if (!check) {
                                check = true;
                                ingredientFind = true;
                                // Only the first matching slot's line becomes the scroll target.
                                scrollPosition = currentRecipeIngredient.getLine();
                            } else {
                                ingredientFind = true;
                            }
                        }
                        currentRecipeIngredient = currentRecipe.getIngredientToFind(ingredientIndex);
                    }
                    // A recipe ingredient that matched nothing and is not yet checked counts as
                    // wrong; an already checked one falls to the else branch and gets no feedback.
                    if (!ingredientFind && !ingredient_clicked.getIsChecked()) {
                        wrongAnswer();
                        ingredient_clicked.wrong();
                    } else {
                        ingredient_clicked.checked();
                    }
                    // A new adapter is built so the grid redraws the slots changed by show.
                    gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));
                    gridRecipe.setSelection(scrollPosition);
                } else {
                    if (!ingredient_clicked.getIsWrong()) {
                        wrongAnswer();
                        ingredient_clicked.wrong();
                    }
                }
            }
        });
    }

    /**
     * Display the list of ingredients to find, the elements selected after
     */
    public void loadDisplay() {
        this.setContentView(R.layout.game_cook_recipe_play);
        addQuitButton();
        TextView rName = findViewById(R.id.recipeName);
        rName.setText(currentRecipe.getName());
        gameIngredients = database.getRandomIngredients(currentRecipe.getVerifiedIngredients(), NB_INGREDIENTS);

        gridRecipe = findViewById(R.id.myRecipe);
        currentRecipe.generateInstructions();

        // Every quantity slot gets showQuantity with false, the flag that nextNumber sets to true
        // once a quantity is found.
        for (int i = 0; i < currentRecipe.getQuantitySize(); i++) {
            currentRecipe.showQuantity(i, false);
        }
        // Marks slot 0 of the ingredient list as the string to find.
        currentRecipe.nextStringToFind(0, currentRecipe.getIngredients());
        currentRecipe.getInstructions().get(0).setActive();
        gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));

        gameIngredients = Recipe.order(gameIngredients);
        // On first load missingWordIndex is 0, so both fields point to the first ingredient slot.
        currentRecipeIngredient = currentRecipe.getIngredientToFind(missingWordIndex);
        nextRecipeIngredient = currentRecipe.getIngredientToFind(missingWordIndex);
        ingredientList = findViewById(R.id.ingredients);
        ingredientList.setAdapter(new IngredientPlayListAdapter(gameIngredients, imageLoader, this));
        if (!order) {
            for (int i = 0; i < currentRecipe.getIngredientsSize(); i++) {
                currentRecipe.nextStringToFind(i, currentRecipe.getIngredients());
                if (i < currentRecipe.getInstructions().size()) {
                    currentRecipe.getInstructions().get(i).setActive();
                }
            }
        }
    }

    /**
     * Quantity-typing game: the player types each quantity of the recipe in turn on an on-screen
     * keypad, while the ingredient slots are set with show(i, false).
     */
    public void loadRecipeQuantity() {
        this.setContentView(R.layout.game_cook_quantity_play);
        addQuitButton();
        ((ColorizableButton) findViewById(R.id.next)).configureNextButton();
        // The next button calls nextNumber directly, moving past the current quantity without
        // adding a right answer.
        findViewById(R.id.next).setOnClickListener(this::nextNumber);
        TextView rName = findViewById(R.id.recipeName);
        rName.setText(currentRecipe.getName());
        gameIngredients = database.getRandomIngredients(currentRecipe.getVerifiedIngredients(), NB_INGREDIENTS);
        gameIngredients = Recipe.order(gameIngredients);
        currentRecipe.generateInstructions();

        for (int i = 0; i < currentRecipe.getIngredientsSize(); i++) {
            currentRecipe.show(i, false);
        }

        currentRecipe.nextStringToFind(0, currentRecipe.getQuantities());
        currentRecipe.getInstructions().get(0).setActive();
        gridRecipe = findViewById(R.id.myRecipe);
        gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));
        // The typed answer is checked against this quantity slot's name, and the grid scrolls to
        // its line.
        currentRecipeIngredient = currentRecipe.getQuantityToFind(missingWordIndex);
        gridRecipe.setSelection(currentRecipeIngredient.getLine());
        // Read from the ingredient list here; nextNumber replaces it with a quantity slot before
        // it is used.
        nextRecipeIngredient = currentRecipe.getIngredientToFind(missingWordIndex);
        numberGrid = findViewById(R.id.number_grid);
        response = numberGrid.findViewById(R.id.response);
        TextView number = findViewById(R.id.ok);

        // listener on ok
        number.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty answer plays the wrong sound and re-marks the slot, but nbWrongAnswers
                // is left unchanged.
                if (response.getText().toString().isEmpty()) {
                    Tools.showToastBackgroundWhite(CookActivity.this, getResources().getString(R.string.no_response));
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                    currentRecipe.nextStringToFind(missingWordIndex, currentRecipe.getQuantities());
                    // we display the error on the number and the quantity
                } else {
                    // We delete spaces and we compare with the response
                    String quantity = currentRecipeIngredient.getName().replaceAll("\\s+", "");
                    // Whitespace is removed from the expected quantity before an exact string
                    // match, so a stored "1 000" is matched by typing 1000.
                    if (response.getText().toString().equals(quantity)) {
                        nextRecipeIngredient = currentRecipe.getQuantityToFind(missingWordIndex);
                        SoundsManager.getInstance().playSoundForCorrectAnswer();
                        nbRightAnswers++;
                        nextNumber(null);
                    } else {
                        // A mismatch plays the wrong sound and resets the slot and the answer
                        // field; nbWrongAnswers is not incremented here.
                        SoundsManager.getInstance().playSoundForWrongAnswer();
                        currentRecipe.nextStringToFind(missingWordIndex, currentRecipe.getQuantities());
                        gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), CookActivity.this));
                        gridRecipe.setSelection(currentRecipeIngredient.getLine());
                        response.setText("");
                    }
                }
            }
        });

        // listener on delete key
        TextView backSpace = findViewById(R.id.erase);
        backSpace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String currentRes = response.getText().toString();
                // An empty answer makes backspace do nothing.
                if (currentRes.isEmpty()) {
                } else {
                    // Removing the only digit restores the slot's to-find marker instead of
                    // showing an empty number.
                    if (currentRes.length() == 1) {
                        currentRecipe.nextStringToFind(missingWordIndex, currentRecipe.getQuantities());
                        response.setText("");
                    } else {
                        // Drops the last digit and shows the shorter number in the slot, so "125"
                        // becomes "12".
                        String newResponse = currentRes.substring(0, currentRes.length() - 1);
                        response.setText(newResponse);
                        currentRecipe.displayNumber(missingWordIndex, newResponse);
                    }
                    gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), CookActivity.this));
                    gridRecipe.setSelection(currentRecipeIngredient.getLine());
                }
            }
        });

        // Listen for other keys
        final int[] numButtons = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero};
        // Buttons are stored in numButtons order, so index 9 is the zero key.
        TextView[] buttons = new TextView[10];
        for (int i = 0; i < 10; i++) {
            buttons[i] = (TextView) findViewById(numButtons[i]);
            final TextView num = buttons[i];
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keys do nothing once every quantity has been passed, because
                    // missingWordIndex then equals the quantity count.
                    if (missingWordIndex < currentRecipe.getQuantitySize()) {
                        // The answer is capped at 9 characters; at the cap the key adds nothing,
                        // but the slot is still redrawn.
                        if (response.getText().length() < 9) {
                            response.setText(response.getText().toString() + num.getText());
                        }
                        currentRecipe.displayNumber(missingWordIndex, response.getText().toString());
                        gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), CookActivity.this));
                        gridRecipe.setSelection(currentRecipeIngredient.getLine());
                    }
                }
            });
        }
    }

    /**
     * Moves to the next quantity, after a correct answer or a next-button press, and reveals the
     * one just left; after the last quantity it finishes the game.
     */
    public void nextNumber(View view) {
        missingWordIndex++;
        if (missingWordIndex < currentRecipe.getQuantitySize()) {
            // Reveals the quantity just left, at the index before the increment.
            currentRecipe.showQuantity(missingWordIndex - 1, true);
            nextRecipeIngredient = currentRecipe.getQuantityToFind(missingWordIndex);
            // Every instruction line up to the line of the next quantity is activated.
            while (enabledLine < nextRecipeIngredient.getLine()) {
                enabledLine++;
                currentRecipe.getInstructions().get(enabledLine).setActive();
            }
            currentRecipe.nextStringToFind(missingWordIndex, currentRecipe.getQuantities());

            scrollPosition = nextRecipeIngredient.getLine();
            // Redraws the existing grid views instead of building a new adapter as other steps do.
            gridRecipe.invalidateViews();
            gridRecipe.setSelection(nextRecipeIngredient.getLine());
            gridRecipe.setSelection(scrollPosition);
            currentRecipeIngredient = nextRecipeIngredient;
            response.setText("");
        } else {
            currentRecipe.showQuantity(missingWordIndex - 1, true);
            // The last visible position is kept so the rebuilt grid stays where the player was.
            int scroll = gridRecipe.getLastVisiblePosition();
            gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));
            gridRecipe.setSelection(scroll);
            finishGame();
        }
    }

    /**
     * Precondition: clickedImageCheck is the clicked cell's icon; it gets the wrong-answer image.
     */
    public void wrongAnswer() {
        SoundsManager.getInstance().playSoundForWrongAnswer();
        clickedImageCheck.setImageResource(R.drawable.wrong_answer);
        nbWrongAnswers++;
    }

    /**
     * Also advances missingWordIndex. Returns true only when right answers exactly equal
     * setFinalSize: with 5 slots the fifth correct answer returns true, and any further one
     * returns false.
     */
    public boolean correctAnswer(int setFinalSize) {
        SoundsManager.getInstance().playSoundForCorrectAnswer();
        clickedImageCheck.setImageResource(R.drawable.right_answer);
        nbRightAnswers++;
        missingWordIndex++;
        return nbRightAnswers == setFinalSize;
    }


    /**
     * Display all ingredients and end the game
     */
    private void finishGameRecipe() {
        Log.d(TAG, "finishGameRecipe");
        // Rebuilding the adapter resets the scroll, so the last visible position is restored
        // afterwards.
        int scroll = gridRecipe.getLastVisiblePosition();

        gridRecipe.setAdapter(new RecipeShowAdapter(currentRecipe.getInstructions(), this));
        gridRecipe.setSelection(scroll);
        finishGame();
    }

    private void finishGameIngredient(ProgressBar progressBar) {
        // Forces 100 because the per-ingredient step may not add up to it.
        progressBar.setProgress(100);
        finishGame();
    }

    /**
     * Hides the play area and shows the result panel with every instruction line active. Relies on
     * the views found in play, so it must not run before play.
     */
    private void finishGame() {
        Log.d(TAG, "finishGame");
        cookParentLinear.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        recipeResultRl.setVisibility(View.VISIBLE);
        recipeResultName.setVisibility(View.VISIBLE);
        // The audio description button is only shown when the text-to-speech engine is on.
        if (!TextToSpeechManager.engineIsOn()) {
            audioDescriptionButton.setVisibility(View.GONE);
        } else {
            audioDescriptionButton.setVisibility(View.VISIBLE);
            audioDescriptionButton.setNormalColor(this.getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
            audioDescriptionButton.refreshPressedColor();
            audioDescriptionButton.configureAudioDescriptionButton();
            // The button toggles: it stops speech in progress, otherwise it reads every
            // instruction line.
            audioDescriptionButton.setOnClickListener(v -> {
                if (TextToSpeechManager.isSpeaking()) {
                    TextToSpeechManager.stop();
                } else {
                    if (currentRecipe != null) {
                        ArrayList<Line> instructions = currentRecipe.getInstructions();
                        StringBuilder instructionsToSpeak = new StringBuilder();
                        for (Line l : instructions) {
                            // Html.fromHtml strips the markup, and the regex removes a space after
                            // an apostrophe that follows a letter, so "l' eau" is read as "l'eau".
                            // Each line then gets ". " appended and the final trim drops the
                            // trailing space.
                            String text = Html.fromHtml(l.getName()).toString().replaceAll("([a-zA-Z])'\\s", "$1'");
                            instructionsToSpeak.append(text).append(". ");
                        }
                        TextToSpeechManager.speak(instructionsToSpeak.toString().trim());
                    }
                }
            });
        }
        Colorize.colorizeBackground(continueButton, this.getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        ArrayList<Line> i = currentRecipe.getInstructions();
        // Lines never reached during play are activated so the full recipe shows in the result
        // grid.
        for (Line line : i) {
            line.setActive();
        }
        recipeResult.setAdapter(new RecipeShowAdapter(i, this));
        recipeResultName.setText(currentRecipe.getName());

        // Continue hands the result over through the parent's showDialogsAndSendResult with 2.
        continueButton.setOnClickListener(v -> showDialogsAndSendResult(2));
    }


    /**
     * Show a card with instructions to find the next ingredient
     * @param view : The current view
     */
    public void getHint(View view) {
        // On regarde ce qui a été trouvé
        int i = 0;
        // Si dans la recette les ingrédients trouvés correspondent à celui qu'on cherche
        if (gameMode != "ingredient" && Game.currentGame.level != 1) {
            // In ordered recipe play, the hint targets the verified ingredient matching the slot
            // at missingWordIndex; i ends at the list size when none matches.
            while (i < currentRecipe.getVerifiedIngredients().size()) {
                if (!Ingredient.compare(currentRecipe.getIngredientToFind(missingWordIndex), currentRecipe.getVerifiedIngredients().get(i)))
                    i++;
                else
                    break;
            }
        }
        // Sinon dans la liste, on regarde si on n'a pas déjà vu l'ingrédient
        else {
            // In the ingredient game or at level 1, the hint targets the first verified ingredient
            // not yet checked.
            while (i < currentRecipe.getVerifiedIngredients().size()) {
                if (!currentRecipe.getVerifiedIngredients().get(i).getIsChecked()) {
                    break;
                } else
                    i++;
            }
        }
        // hintCount only grows when a dialog is actually shown; with no target, only a log line is
        // written.
        if (i < currentRecipe.getVerifiedIngredients().size()) {
            String hint = currentRecipe.getVerifiedIngredients().get(i).getCategory();
            final Dialog dialog = new Dialog(this, R.style.DialogFullscreen);
            dialog.setContentView(R.layout.dialog_cook_clues);
            // The dialog only closes through its back button.
            dialog.setCanceledOnTouchOutside(false);
            Button bQuit = dialog.findViewById(R.id.back);
            bQuit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View dialogView) {
                    dialog.dismiss();
                }
            });
            RelativeLayout dialogLayout = dialog.findViewById(R.id.dialogprincipal);
            if(Tools.isResourceTrue(this, R.string.colorize_game_dialogs_backgrounds)){
                com.teltano.games.legacy.common.utils.Tools.setLayoutBackgroundColor(this, dialogLayout, Game.currentGame.colorGameBackgroundId);
            }
            TextView title = dialog.findViewById(R.id.title_dialog_cook_game);
            TextView name = dialog.findViewById(R.id.category_name);
            ImageView category = dialog.findViewById(R.id.category);
            title.setText(getResources().getString(R.string.missingIngredient));
            // The category text names both a string resource and a drawable "ingredient_cat_" plus
            // the category: a category "fruit" looks up string "fruit" and drawable
            // "ingredient_cat_fruit". The name stays empty when the string is absent.
            int nameResId = getResources().getIdentifier(hint, "string", getPackageName());
            name.setText(nameResId != 0 ? (String) getResources().getText(nameResId) : "");
            int id = getResources().getIdentifier("ingredient_cat_" + hint, "drawable", getPackageName());
            category.setImageResource(id);
            dialog.show();
            hintCount++;
        } else {
            // There is no more hint available
            Log.e(TAG, "" + getResources().getString(R.string.missingIngredient));
        }

    }

    /**
     * Method to remove the feedback icons after a while
     * @param imageCheck the feedback icon to clear
     */
    private void editCheck(final ImageView imageCheck) {
        // The Handler is created on the calling thread, the UI thread for click listeners, so the
        // posted clear runs there.
        final android.os.Handler h = new android.os.Handler();

        Runnable r = new Runnable() {
            public void run() {
                // Make the thread sleep for a while before clearing the icon
                try {
                    // The wait happens on a separate thread to keep the UI responsive; if
                    // interrupted, the stack trace is printed and the icon is still cleared.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Post the UI updating code on our main thread.
                h.post(new Runnable() {
                    public void run() {
                        // Resource 0 clears the image.
                        imageCheck.setImageResource(0);
                    }
                });
            }
        };
        new Thread(r).start();
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Right answers, wrong answers and hint count fill the first three score slots; the other
        // three get -1.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, hintCount, -1, -1, -1);
        gameScore.setGameMode(gameMode);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        gameParams.setClues(hintCount);
    }


    /**
     * This method compares the ingredients of the recipe found in the xml with the database.
     * It is called only during the initialisation.
     * It can bring up a message if there is a recipe which have an ingredient which is not in the database (anymore).
     * @param verifiedIngredients : List of ingredient that will be compared.
     *                            If there is an ingredient which belongs to both list, it will go into the list.
     *                            Otherwise, it will be apparent that this ingredient is not available.
     */
    public void dataBaseVerification(List<Ingredient> verifiedIngredients) {
        // Each recipe ingredient is matched against the database by a linear scan, and the first
        // database match is paired with it through buildVerifiedIngredients.
        List<Ingredient> db = database.getIngredients();
        for (Ingredient i1 : verifiedIngredients) {
            boolean find = false;
            for (Ingredient i2 : db) {
                if (Ingredient.compare(i2, i1)) {
                    currentRecipe.buildVerifiedIngredients(i2, i1);
                    find = true;
                    break;
                }
            }
            // The ingredient doesnt exists
            if (!find) {
                // Only in recipe mode is a missing ingredient reported, with one dialog per
                // missing ingredient whose button leaves through onBackPressed; in ingredient mode
                // it is skipped without notice.
                if (gameMode == "recipe") {
                    new AlertDialog.Builder(CookActivity.this)
                            .setTitle(getResources().getString(R.string.ingredient) + " : " + i1.getName() + " " + getResources().getString(R.string.doesntExist))
                            .setMessage(R.string.backToMenu)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CookActivity.this.onBackPressed();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    @Override
    protected ViewGroup getGameLayout() {
        // Root view of the cook layouts, handed to the parent activity.
        return findViewById(R.id.root_cook);
    }
}
