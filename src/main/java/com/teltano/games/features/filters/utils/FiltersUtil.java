/*
 * Builds the initial filter sections: one from cognitive functions and one with a filter for each
 * game category. Category names come from the game_category array. Each name is turned into
 * resource names to find its title string and its game array. Multiplayer is handled separately,
 * by asking each visible game whether it allows dual-player mode. Each category's games are
 * limited to those in visible_game_list.
 */
package com.teltano.games.features.filters.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.brimevel.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FiltersUtil {

    private static final String TAG = FiltersUtil.class.getSimpleName();

    public static List<SectionItems> getInitialGames(Context context) {
        // CognitiveFunctionManager is loaded from the named JSON with the saved account before its
        // list is read on the next line, so this order must be kept; the cognitive section comes
        // first in the result.
        CognitiveFunctionManager.initCognitiveFunctionWithJson("cognitiveFunctions", Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(context)));
        SectionItems cognitiveFunction = FilterListProcessor.transformCognitiveFunctionToFilterItem(context, CognitiveFunctionManager.getCognitiveFunction());
        SectionItems gamesByCategories = getSectionGamesCategory(context);
        return FilterListProcessor.combineMultiSectionItems(cognitiveFunction, gamesByCategories);
    }

    private static SectionItems getSectionGamesCategory(Context context) {
        SectionItems sectionItems = new SectionItems();

        sectionItems.setTitle(context.getString(R.string.game_by_categories));
        sectionItems.setFilterItemList(getGamesCategory(context));

        return sectionItems;
    }

    private static List<Filter> getGamesCategory(Context context) {
        List<Filter> filterList = new ArrayList<>();

        for (String psCategory : getAllCategory(context)) {
            filterList.add(new Filter(getTitleCategory(context, psCategory), getGamesOfCategory(context, psCategory)));
        }

        return filterList;
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, and callers test for 0.
     */
    public static int getResIdByName(Context context, String resName, String resType) {
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static List<String> getGamesOfCategory(Context context, String gameCategory) {
        List<String> gameList = getGamesFind(context, gameCategory);
        List<String> availableGameList = new ArrayList<>();

        for (String game : gameList) {
            if (FilterListProcessor.isGameAvailable(context, game)) {
                availableGameList.add(game);
            }
        }

        return availableGameList;
    }

    private static List<String> getGamesFind(Context context, String gameCategory) {
        List<String> gameList = new ArrayList<>();

        // Multiplayer, in any letter case, has no array resource; its games are those that allow
        // dual play.
        if (gameCategory.equalsIgnoreCase("Multiplayer")) {
            gameList = getTwoPlayers(context);
        } else {
            // A category named Sample maps to the array games_of_category_sample; if there is no
            // such array the list stays empty and the filter matches nothing.
            int idByName = getResIdByName(context, "games_of_category_" + gameCategory.toLowerCase(), "array");
            if (idByName != 0) {
                gameList = Arrays.asList(context.getResources().getStringArray(idByName));
            }
        }

        return gameList;
    }

    private static String getTitleCategory(Context context, String gameCategory) {

        if (gameCategory.equalsIgnoreCase("Multiplayer")) {
            return context.getString(R.string.two_players_filter);
        }

        Log.e(TAG, "gameCategory : " + gameCategory);
        // The title follows the same naming rule, for example menu_categorie_sample_title; a
        // missing string gives an empty title instead of an error.
        int idByName = context.getResources().getIdentifier("menu_categorie_" + gameCategory.toLowerCase() + "_title", "string", context.getPackageName());
        return (idByName == 0) ? "" : context.getString(idByName);
    }

    public static List<String> getAllCategory(Context context){
        List<String> psCategories=new ArrayList<>();
        // Copied into an ArrayList so the caller gets a list it can change.
        Collections.addAll(psCategories, context.getResources().getStringArray(R.array.game_category));
        return psCategories;
    }

    public static List<String> getTwoPlayers(Context context) {
        List<String> game = Arrays.asList(context.getResources().getStringArray(R.array.visible_game_list));
        List<String> twoPlayers = new ArrayList<>();
        for (String psGame : game) {
            if (Game.getGameByMnemo(psGame).authorizeDualPlayerMode) {
                twoPlayers.add(psGame);
            }
        }
        Log.e(TAG, "getTwoPlayers : " + twoPlayers);
        return twoPlayers;
    }

}
