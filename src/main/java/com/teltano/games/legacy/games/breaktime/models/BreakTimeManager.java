/*
 * Loads the break exercises for a category from a JSON resource file, and stores or reads a
 * person's list of games to hide. The file name uses the lower-cased category, but the top-level
 * object holds the array under the category exactly as given, and each entry becomes a BreakModel.
 * The hidden-games list is kept as one comma-separated string in the info slot of the person's
 * game record with id 52. The database handler is opened and closed around each access.
 */
package com.teltano.games.legacy.games.breaktime.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakTimeManager {
    private Context context;
    private static final String TAG = "BreakTimeManager";

    public BreakTimeManager(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the file is missing or unreadable, is not valid JSON, or has no
     * array under the category key; errors are printed, not thrown. A malformed entry stops the
     * loop, but the entries already added are kept.
     */
    public List<BreakModel> getExercisesFromCategory(String category){
        List<BreakModel> exoList = new ArrayList<>();
        // Example: category "Stretch" reads "/break_time/stretch.json" under the resources path,
        // then looks up the array under "Stretch".
        String fileName = "/break_time/" + category.toLowerCase() + ".json";
        fileName = AppResourcesManager.getAppResourcesManager().getPathResources() + fileName;

        if (Tools.fileExists(fileName)) {
            String tmp = null;
            try {
                tmp = com.teltano.games.legacy.common.utils.Tools.loadFileContent(fileName);

                try {
                    JSONObject jsonThemes = new JSONObject(tmp);
                    JSONArray jsonExos = jsonThemes.optJSONArray(category);
                    if (jsonExos != null) {
                        for (int j = 0; j < jsonExos.length(); j++) {
                            JSONObject jsonExo = jsonExos.getJSONObject(j);
                            BreakModel exo = new BreakModel(jsonExo, category);
                            exoList.add(exo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return exoList;
    }

    /**
     * An empty gamesToHide deletes the person's record for game 52. Any other value is written
     * into that record, passing the found record's id, or -1 when no record exists. A null
     * gamesToHide throws.
     */
    public void saveGamesToHide(Person person, String gamesToHide) {
        ExtractorGames dbHandler = new ExtractorGames(this.context);

        dbHandler.open();
        GamePersonInfo breakTimeGamePerson = dbHandler.getGamePersonInfo(person, 52);
        Log.d(TAG, "saveGamesToHide: " + breakTimeGamePerson);
        
        if (gamesToHide.equals("")) {
            dbHandler.deleteGamePersonInfo(person, 52);
            dbHandler.close();
        } else {
            int idGamePersonInfo = -1;
            if (breakTimeGamePerson != null) {
                idGamePersonInfo = breakTimeGamePerson.getId();
            }
            // Writes for the person argument, the same person used for the lookup above.
            dbHandler.setGamePersonInfo(idGamePersonInfo, person, 52, 0, gamesToHide, "");
            dbHandler.close();
        }
    }

    /**
     * Returns an empty list for a null person, when there is no record, or when the stored string
     * is null or empty. Otherwise it splits on commas, so "a,b," gives [a, b] because split drops
     * trailing empty parts. The list comes from Arrays.asList, so it is fixed-size and add or
     * remove throws.
     */
    public List<String> getGamesToHide(Person person) {

        if (person == null) {
            return new ArrayList<>();
        }
        
        ExtractorGames dbHandler = new ExtractorGames(this.context);
        dbHandler.open();
        GamePersonInfo breakTimeGamePerson = dbHandler.getGamePersonInfo(person, 52);
        dbHandler.close();
        
        if (breakTimeGamePerson == null) {
            return new ArrayList<>();
        }
        
        String gamesToHide = breakTimeGamePerson.getInfo1();
        if (gamesToHide == null) {
            return new ArrayList<>();
        }
        
        if (gamesToHide.equals("")) {
            return new ArrayList<>();
        }
        
        return Arrays.asList(gamesToHide.split(","));
    }

}
