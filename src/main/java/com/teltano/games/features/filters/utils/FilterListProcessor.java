/*
 * Static helpers that turn raw sources into filter sections and work out which games a selection
 * matches. Sections come either from cognitive functions, with games picked by intensity, or from
 * JSON assets. A selection's games are found by intersecting the game lists of the chosen filters
 * and keeping only the available ones. The fragment uses getVisibleGame for the unfiltered count
 * and extractGamesByFilters for the filtered one, and the item adapter uses
 * filterInstanceAlreadySelected to set its checkboxes.
 */
package com.teltano.games.features.filters.utils;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.CognitiveFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterListProcessor {

    private static final String TAG = FilterListProcessor.class.getSimpleName()  ;

    public static List<String> extractGamesByFilters(Context context, List<List<String>> filterGameList) {

        List<String> extractGameList = new ArrayList<>();

        // An empty selection returns an empty list, not every game, so callers must handle that
        // case themselves.
        if (filterGameList.isEmpty()) {
            return extractGameList;
        }

        // retainAll keeps the first list's order and duplicates and drops games missing from any
        // later list; for example, [a, b, c] then [c, a] gives [a, c].
        extractGameList.addAll(filterGameList.get(0));

        for (int i = 1; i < filterGameList.size(); i++) {
            extractGameList.retainAll(filterGameList.get(i));
        }

        return getOnlyAvailableGames(context, extractGameList);
    }

    private static List<String> getOnlyAvailableGames(Context context, List<String> extractGameList) {
        List<String> onlyVisibleGames = new ArrayList<>();

        List<String> breakTimeGame = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.break_time_categories)));

        for (String psGame : extractGameList) {
            Log.e(TAG, "OnlyAvailableGames : " + psGame);
           // A game passes if it is in the break_time_categories array or in visible_game_list.
           if (breakTimeGame.contains(psGame) || isGameAvailable(context, psGame)) {
               onlyVisibleGames.add(psGame);
           }
        }

        return onlyVisibleGames;
    }

    public static List<SectionItems> combineMultiSectionItems(SectionItems... sections) {
        List<SectionItems> combinedItems = new ArrayList<>();

        for (SectionItems section : sections) {
            // Each section gets a new holder with the same title and the same filter list object,
            // so the filters are shared, not copied.
            combinedItems.add(new SectionItems(section.getTitle(), section.getFilterItemList()));
        }

        return combinedItems;
    }

    public static SectionItems transformCognitiveFunctionToFilterItem(Context context, List<CognitiveFunction> cognitiveFunctionList) {
        List<Filter> filterItemList = new ArrayList<>();

        for (CognitiveFunction cognitiveFunction : cognitiveFunctionList) {

            Log.e(TAG, "cognitiveFunction : " + cognitiveFunction.getName());

            String title = cognitiveFunction.getName();
            List<String> games = getOnlyVisibleGames(cognitiveFunction, context);

            Filter filterItem = new Filter(title, games);
            filterItemList.add(filterItem);
        }

        return new SectionItems(context.getString(R.string.cognitive_functions), filterItemList);
    }

    private static List<String> getOnlyVisibleGames(CognitiveFunction cognitiveFunction, Context context) {
        List<String> game = Arrays.asList(context.getResources().getStringArray(R.array.visible_game_list));

        List<String> gameWithIntensity = new ArrayList<>();
        for (String psGame : game) {
            Log.e(TAG, "game1 : " + psGame + " check " + psGame.equalsIgnoreCase("GEO_LOCAL"));
            // GEO_LOCAL, in any letter case, is looked up under GEO; every intensity-3 game is
            // taken, with no cap.
            if (cognitiveFunction.getIntensity(psGame.equalsIgnoreCase("GEO_LOCAL") ? "GEO" : psGame)  == 3) {
                gameWithIntensity.add(psGame);
            }
        }

        game.remove(gameWithIntensity);

        for (String psGame : game) {
            Log.e(TAG, "game2 : " + psGame);
            // Intensity-2 games are added only while the list holds five or fewer entries: with
            // four intensity-3 games, two are added and the rest skipped, and none are added once
            // there are more than five.
            if (cognitiveFunction.getIntensity(psGame) == 2 && gameWithIntensity.size() <= 5) {
                gameWithIntensity.add(psGame);
            }
        }

        return gameWithIntensity;
    }

    public static SectionItems getSectionItems(Context context,  FilterPath path) {
        SectionItems sectionItems = new SectionItems();

        sectionItems.setTitle(path.getTitle());
        // The filters come from the asset named by the path, read in the device language; an
        // unsupported language gives an empty section.
        sectionItems.setFilterItemList(JsonFilterReader.readJsonFile(context, path.getPath()));

        return sectionItems;
    }

    public static List<String> getFilterNameList(List<Filter> filterList) {
        List<String> filterNameList = new ArrayList<>();

        for (Filter filter : filterList) {
            filterNameList.add(filter.getTitle());
        }

        return filterNameList;
    }

    public static List<List<String>> getFilterGameList(List<Filter> filterList) {
        Log.e(TAG, "getFilterGameList (1): "+filterList);

        List<List<String>> filterGameList = new ArrayList<>();

        for (Filter filter : filterList) {
            filterGameList.add(filter.getGames());
        }

        Log.e(TAG, "getFilterGameList (2): "+filterGameList);

        return filterGameList;
    }

    public static boolean filterAlreadySelected(List<String> selectedFilters, String title) {
        Log.d(TAG, "filterAlreadySelected : "+ selectedFilters);
        return selectedFilters.contains(title);
    }

    /**
     * The title match ignores case and returns the first hit, or null when nothing matches.
     */
    public static Filter getFilterByName(List<Filter> filterList, String name) {
        for (Filter filter : filterList) {
            if (filter.getTitle().equalsIgnoreCase(name)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Matches by identity, not by title, so the selected list must hold the very Filter objects
     * shown in the sections.
     */
    public static boolean filterInstanceAlreadySelected(List<Filter> selectedFilters, Filter filter) {
        Log.d(TAG, "filterAlreadySelected : "+ selectedFilters);
        for (Filter f : selectedFilters) {
            if (f == filter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts distinct game identifiers across all filters of all sections; for example, filters
     * {a, b} and {b, c} give 3.
     */
    public static int getVisibleGame(List<SectionItems> sections) {

        List<String> uniqueGame = new ArrayList<>();

        for (SectionItems section : sections) {
            for (Filter item : section.getFilterItemList()) {
                for (String game : item.getGames()) {
                    if (!uniqueGame.contains(game)) {
                        uniqueGame.add(game);
                    }
                }
            }
        }

        return uniqueGame.size();
    }

    /**
     * Reads the visible_game_list array on every call, so each loop that calls this repeats the
     * lookup.
     */
    public static boolean isGameAvailable(Context context, String psGame) {
        List<String> game = Arrays.asList(context.getResources().getStringArray(R.array.visible_game_list));
        return game.contains(psGame);
    }
}
