package com.teltano.games.legacy.games.cook.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageAdapter;
import com.teltano.games.legacy.games.cook.models.Recipe;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.List;

public class ChooseRecipeActivity extends Activity {

    private static final String TAG = "ChooseRecipeActivity";

    List<Recipe> recipes = null;

    // pour l'affichage des images en tâche de fond.
    ImageLoader imageLoader;
    GameImageAdapter adapter;

    // l'affichage de l'écran
    int contentView;

    // pour les ressources et l'intent
    Context context;

    // sert à démarrer l'activité que quand le chargement est fini.
    boolean fullyLoaded;

    // vue dans laquelle grille d'images est affichée.
    GridView gridView;

    /**
     * The category screen is shown first; contentView records which layout is active so the back
     * button can return to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView = R.layout.game_cook_choose_category_recipe);

        context = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_category_recipe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*********************************************************
     * Affiche les recettes de la catégorie indiquée par le tag de la vue.
     * @param view vue dont le tag porte le nom de la catégorie
     */
    public void showRecipes(View view) {

        setContentView(contentView = R.layout.game_choose_game_image);

        // initialisation de l'Image Loader
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());


        // on récupère le nom de la catégorie.
        String category = view.getTag().toString();


        // on récupère son nom traduit
        String nomCategoryLocalise = "";
        // getIdentifier returns 0 when the category has no string resource, leaving the localised
        // name empty.
        int idResource = context.getResources().getIdentifier(category, "string", context.getPackageName());
        if (idResource != 0) {
            nomCategoryLocalise = getString(idResource);
        }


        // nom de l'activité affichée
        TextView title = (TextView) findViewById(R.id.title);

        String plural = "";

        // The main language takes precedence; the general language is only consulted when no main
        // language is set. French titles get a plural "s".
        if (AppManager.getAppManager().getMainLang() != null) {
            if (AppManager.getAppManager().getMainLang().equals("fr")) {
                plural = "s";
            }
        } else {
            if (AppManager.getAppManager().getLang().equals("fr")) {
                plural = "s";
            }
        }

        title.setText(getResources().getString(R.string.chooseRecipe) + " " + nomCategoryLocalise.toLowerCase() + plural);

        // changement du fond d'écran
        int colorId = context.getResources().getColor(R.color.cook_background_alternative);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_choose_game_image);
        layout.setBackgroundColor(colorId);

        recipes = Recipe.getRecipesFromXml(context, category);
        if (recipes == null) {
            Tools.showToastBackgroundWhite(this, getString(R.string.passynchro_res));
            return;
        }

        // One grid image per recipe, in the same order as recipes, so a clicked position indexes
        // straight into the list.
        GameImage[] gameImages = new GameImage[recipes.size()];
        int i = 0;
        for (Recipe recipe: recipes) {
            gameImages[i] = new GameImage(0, null, recipe.getResource(), recipe.getName(), null);
            i++;
        }

        gridView = (GridView) findViewById(R.id.recipes);
        adapter = new GameImageAdapter(gameImages, this, imageLoader, R.color.cook_background_inverse, false);

        // les clics sont ignorés pendant la première seconde.
        new Thread() {
            @Override
            public void run() {
                try {
                    fullyLoaded = false;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    fullyLoaded = true;
                }
            }
        }.start();


        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Clicks arriving before the one-second delay ends are dropped.
                if (fullyLoaded) {
                    Recipe recipe = recipes.get(position);
                    Intent intent = new Intent(context, CookActivity.class);
                    // CookActivity receives the recipe mnemonic under the "resource" key; this
                    // activity then closes so back does not return to the grid.
                    intent.putExtra("resource", recipe.getMnemonic());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // pour choisir un autre type de recette.
        if (contentView == R.layout.game_choose_game_image) {
            setContentView(contentView = R.layout.game_cook_choose_category_recipe);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image loader exists only after a category was chosen, hence the null check before
        // releasing its images.
        if(imageLoader != null) {
            imageLoader.recycleAllImages();
        }
        adapter = null;
    }
}
