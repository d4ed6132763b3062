/*
 * Lists the Timeline categories, hides those without enough cards for the chosen mode, and opens
 * the matching game when a category is tapped. onCreate finishes at once when the card folder
 * listing is null. Otherwise it walks every row of the container and treats each child's tag as a
 * category name. It counts that category's cards through CardDatabase, then either hides the entry
 * or styles it and attaches OnCardClickListener. The listener gates access by subscription and
 * reads Game.currentGame.allPurposeParameter, set in ChooseModeActivity, to pick the battle or
 * chronological activity. onDestroy frees the bitmaps of the imageLoader that onCreate creates.
 */
package com.teltano.games.legacy.games.timeline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.games.timeline.utils.CardDatabase;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.Tools;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;

/**
 * The Activity providing the choice of category.
 */
public class SelectCategoryActivity extends Activity {

    private static final String TAG = SelectCategoryActivity.class.getSimpleName();

    Context mContext;
    ImageLoader imageLoader;

    /**
     * Set the welcome view and the clickable titles which have the same tag as the category they
     * display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.game_timeline_select_category_layout);

        final RelativeLayout rootLayout = findViewById(R.id.root);

        //Check if there are cards
        Log.e(TAG, "TRACK 0" );
        // A null listing is taken to mean the card resources were never synchronised. The toast is
        // shown and the activity finished, and imageLoader is left null.
        if(Tools.getFilesInFolder(AppResourcesManager.getAppResourcesManager().getPathCards())==null){
            Log.e(TAG, "TRACK 01" );
            com.brimevel.tools.Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
            finish();
        } else {
            Log.e(TAG, "TRACK 02" );
            imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathCards());
            imageLoader.loadImageBackground(R.drawable.timeline_background, rootLayout);


            // The font is loaded once and shared by every category label and the header text.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/century_gothic_regular.ttf");

            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.container);
            CardDatabase dbHandler = new CardDatabase(this);

            for (int i = 0; i < mainContainer.getChildCount(); i++) {
                View container = mainContainer.getChildAt(i);
                if (container instanceof LinearLayout) {
                    for (int j = 0; j < ((LinearLayout) container).getChildCount(); j++) {
                        Log.e(TAG, "instance " + ((LinearLayout) container).getChildAt(j));
                        // This cast assumes every child of a row is a RelativeLayout. Its tag must
                        // be non-null, because the next line calls toString on it.
                        RelativeLayout categoriesRL = (RelativeLayout) ((LinearLayout) container).getChildAt(j);

                        String category = categoriesRL.getTag().toString();
                        // The count is the size of the full card list that the database returns
                        // for this category.
                        int nbCards = dbHandler.getCards(category).size();

                        //hide categories without enough cards for the chosen mode
                        if (!category.equals("no_category") && ((Game.currentGame.allPurposeParameter == ChooseModeActivity.TIMELINE_CHRONO_MODE && nbCards < getResources().getInteger(R.integer.timeline_nb_challenges_chrono))
                                || nbCards < getResources().getInteger(R.integer.timeline_nb_challenges_battle) / 2)) {
                            // "no_category" is never hidden. Any other category is hidden when its
                            // count is below half the battle threshold, in either mode, because of
                            // integer division. In chronological mode it is also hidden when the
                            // count is below the chrono threshold. For example, with a battle
                            // value of 9 the cutoff is 9/2 = 4, so a category with 3 cards is
                            // hidden in both modes.
                            Log.d(TAG, "HIDE THIS CATEGORY : " + category);
                            categoriesRL.setVisibility(View.GONE);
                        } else {
                            // For the "us" language variant, art is hidden and presidents forced
                            // visible. This runs only after the card count check has passed, so
                            // presidents can still be hidden above.
                            if (AppManager.getAppManager(this).getLangAlter().equals("us")) {
                                if(category.equals("art"))
                                    categoriesRL.setVisibility(View.GONE);
                                else if(category.equals("presidents"))
                                    categoriesRL.setVisibility(View.VISIBLE);
                            }
                            categoriesRL.setOnClickListener(new OnCardClickListener());
                            Log.e(TAG, "TRACK 1 : "+ category);
                            // getIdentifier returns 0 when no drawable named "timeline_" plus the
                            // category exists. In that case the category image keeps whatever the
                            // layout gives it.
                            int resId = getResources().getIdentifier("timeline_" + category, "drawable", getPackageName());
                            if (resId != 0) {
                                Log.e(TAG, "TRACK 2 : id " + resId + " - Tag " + categoriesRL.findViewWithTag("background_image"));
                                imageLoader.loadImageSource(resId, (ImageView) categoriesRL.findViewWithTag("category_image"));
                            }
                            Log.e(TAG, "TRACK 3 : " + categoriesRL.findViewWithTag("background_image"));
                            imageLoader.loadImageSource(R.drawable.timeline_frame, (ImageView) categoriesRL.findViewWithTag("background_image"));
                            final TextView catText = (TextView) categoriesRL.findViewWithTag("category_text");
                            catText.setTextColor(getResources().getColor(R.color.timeline_description_color));
                            catText.setTypeface(typeface, Typeface.BOLD);
                        }
                        Log.e(TAG, "categoriesRL " + categoriesRL.getTag().toString());
                    }
                }
            }
            final TextView textSelectCategory = (TextView) findViewById(R.id.selectCategoryTV);
            textSelectCategory.setTypeface(typeface, Typeface.BOLD);
        }
    }

    /**
     * Display a dialog to the user, let him choose whether to quit or not
     */
    public void onBackPressed() {
        // The dialog background takes the current game's dark colour, which is resolved from its
        // resource id.
        int backgroundColorId = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
        final DialogManager dialogManager = new DialogManager(this, backgroundColorId);

        // Quitting finishes this screen. Staying only closes the dialog and keeps the category
        // list as it is.
        View.OnClickListener quitGame = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        View.OnClickListener stayGame = new View.OnClickListener() {
            public void onClick(View v) {
                dialogManager.endDialog();
            }
        };

        // The argument order is message, stay label, stay action, quit label, quit action.
        dialogManager.buildDialog(getString(R.string.dialog_quit_message), getString(R.string.stay), stayGame, getString(R.string.quit), quitGame);
        dialogManager.showDialog();
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");

        // Free the bitmaps
        if (imageLoader != null) {
            // imageLoader is null when onCreate took the early finish path for missing cards.
            imageLoader.recycleAllImages();
        }
    }

    /**
     * Sets the category chosen by the user.
     */
    private final class OnCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the category name from the layout. The String cast requires the tag to be
            // stored as a String.
            String category = (String) v.getTag();
            Log.i(TAG, "category = " + category);
            Intent intent;

            // Play is allowed when the subscription is valid, when the category is sport or
            // personality, or when no freemium name is configured.
            if (AppManager.getAppManager().isSubscriptionValid() || category.equals(getString(R.string.timeline_sport_category))
                    || category.equals(getString(R.string.timeline_personality_category))
                    || AppManager.getAppManager().getFreemiumName()==null) {
                Log.d(TAG, "chosenmode :" + Game.currentGame.allPurposeParameter);
                // Only the battle constant opens the battle activity. Chronological mode, or any
                // other value, falls through to TimeLineActivity.
                if (Game.currentGame.allPurposeParameter == ChooseModeActivity.TIMELINE_BATTLE_MODE) {
                    intent = new Intent(SelectCategoryActivity.this, TimeLineBattleActivity.class);
                } else {
                    intent = new Intent(SelectCategoryActivity.this, TimeLineActivity.class);
                }
                intent.putExtra("category", category);
                // Start the next activity
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so leaving the game does
                // not return to the category list.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                // A locked category flags MainActivity.authorized to block the game with the
                // freemium-limited-content origin, then closes this screen instead of starting a
                // game.
                MainActivity.authorized.setHasToBlockGame(true);
                MainActivity.authorized.setBlockingOrigin(AppManager.BlockingOrigin.FREEMIUM_LIMITED_CONTENT);
                finish();
            }
        }
    }
}
