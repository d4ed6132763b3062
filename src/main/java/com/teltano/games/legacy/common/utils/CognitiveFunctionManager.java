/*
 * Builds a process-wide list of cognitive functions, each with its intensity per game, from a JSON
 * configuration file. initCognitiveFunctionWithJson must run before getCognitiveFunction, which
 * sorts the static list in place by rank and returns that list itself rather than a copy. The file
 * read is SIMPLIFIED.json for home or visit-mode users and GENERAL.json for everyone else,
 * including a null user.
 */
package com.teltano.games.legacy.common.utils;

import android.util.Log;

import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.account.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CognitiveFunctionManager {

    public static final String TAG = "CognitiveFunctionManager";

    /**
     * Null until initCognitiveFunctionWithJson runs; calling getCognitiveFunction earlier fails
     * when it sorts a null list.
     */
    private static List<CognitiveFunction> cognitiveFunctionList;


    public static List<CognitiveFunction> getCognitiveFunction() {
        Collections.sort(cognitiveFunctionList, CognitiveFunction.cognitiveFunctionRankSort);
        return cognitiveFunctionList;
    }

    public static void initCognitiveFunctionWithJson(String configurationsFolder, Account user) {
        // A new list replaces the old one at the start, so a missing file leaves it empty and a
        // parse error leaves whatever was read before the error.
        cognitiveFunctionList = new ArrayList<>();

        String cognitiveFunctionPath;
        String path = AppResourcesManager.getAppResourcesManager().getPathResources();
        if (user != null && (user.isHome() || user.isModeVisit())) {
            // For a folder named cfg the path becomes the resource path followed by
            // /cfg/SIMPLIFIED.json.
            String cognitiveFunctionFile = "/%s/SIMPLIFIED.json";
            cognitiveFunctionPath = path + String.format(cognitiveFunctionFile, configurationsFolder);

        } else {
            String cognitiveFunctionFile = "/%s/GENERAL.json";
            cognitiveFunctionPath = path + String.format(cognitiveFunctionFile, configurationsFolder);

        }

        Log.d(TAG, "cognitiveFunctionPath : " + cognitiveFunctionPath);

        if (!Tools.fileExists(cognitiveFunctionPath)) {
            return;
        }

        try {
            String cognitiveFunctionString = Tools.loadFileContent(cognitiveFunctionPath);
            Log.d(TAG, cognitiveFunctionString);

            JSONObject cognitiveFunctionJson = new JSONObject(cognitiveFunctionString);

            JSONArray cognitiveFunctionArray = cognitiveFunctionJson.optJSONArray("cognitive_functions");

            if (cognitiveFunctionArray != null) {
                for (int i = 0; i < cognitiveFunctionArray.length(); i++) {
                    JSONObject cognitiveFunctionJSONObj = cognitiveFunctionArray.getJSONObject(i);
                    String mnemonic = cognitiveFunctionJSONObj.getString("mnemonic");
                    String name = cognitiveFunctionJSONObj.getString("name");
                    String description = cognitiveFunctionJSONObj.optString("description");

                    // mnemonic, name and rank are required, and a missing one throws a
                    // JSONException that ends all parsing through the catch below; description
                    // falls back to an empty string.
                    int rank = cognitiveFunctionJSONObj.getInt("rank");


                    Log.d(TAG, "mnemonic " + mnemonic + " name " + name + " rank " + rank + " description "+description);

                    CognitiveFunction cognitiveFunction = new CognitiveFunction(mnemonic,name,rank,description);

                    // Entries that CognitiveFunction.equals judges duplicates are skipped, keeping
                    // the first.
                    if (!cognitiveFunctionList.contains(cognitiveFunction)) {
                        cognitiveFunctionList.add(cognitiveFunction);
                    }
                }

                // The games object is required once cognitive_functions is present; without it the
                // functions stay loaded with no intensities.
                JSONObject gamesJson = cognitiveFunctionJson.getJSONObject("games");

                // Only games in the visible list are read, and GEO_LOCAL has no entry of its own:
                // both the lookup and the stored key use GEO.
                for (String game : GameParameters.visibleGamesList) {
                    Log.d(TAG, game);

                    JSONArray gameArray = gamesJson.optJSONArray(game.equalsIgnoreCase("GEO_LOCAL") ? "GEO" : game);

                    if (gameArray != null) {
                        Log.d(TAG, "CognitiveFunctionByGame " + game + " -> " + gameArray);

                        for (int i = 0; i < gameArray.length(); i++) {
                            JSONObject gameJSONObj = gameArray.getJSONObject(i);
                            String cFMnemo = gameJSONObj.getString("mnemonic");
                            Log.d(TAG, "CFMnemo " + cFMnemo);
                            // Every function with the entry's mnemonic receives the intensity;
                            // unknown mnemonics are ignored, and intensity is read only on a
                            // match, so an unmatched entry may omit it.
                            for (CognitiveFunction cognitiveFunction : cognitiveFunctionList) {
                                if (cognitiveFunction.getMnemonic().equals(cFMnemo)){
                                    int intensity = gameJSONObj.getInt("intensity");
                                    Log.d(TAG, "Intensity " + intensity + " Game " + game);
                                    cognitiveFunction.setIntensityForCognitiveFun((game.equalsIgnoreCase("GEO_LOCAL") ? "GEO" : game), intensity);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any parsing failure is printed and swallowed, so callers cannot tell a broken file
            // from a complete one.
            ex.printStackTrace();

        }
    }
}
