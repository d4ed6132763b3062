/*
 * Reads a JSON array of filters from an asset, taking each entry's title in the device language
 * and its list of game identifiers. Only French and English are served, with English read from the
 * title_us key; any other language yields an empty list.
 */
package com.teltano.games.features.filters.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFilterReader {

    private static final String TAG = JsonFilterReader.class.getSimpleName();

    public static List<Filter> readJsonFile(Context context, String fileName) {
        List<Filter> filterList = new ArrayList<>();
        String lang = Locale.getDefault().getLanguage();


        if (lang.contains("en")) {
            lang = lang.replace("en", "us");
        }

        // Any language other than fr or en returns before the asset is opened.
        if (!Arrays.asList("fr", "us").contains(lang)) {
            return new ArrayList<>();
        }

        try {
            InputStream is = context.getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder jsonStringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonStringBuilder.append(line);
            }
            String jsonString = jsonStringBuilder.toString();

            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                try {
                    // An entry missing this language's title key or the games array is logged and
                    // skipped, so one bad entry does not drop the rest.
                    String title = jsonObject.getString(String.format("title_%s", lang));
                    JSONArray gamesArray = jsonObject.getJSONArray("games");

                    List<String> games = new ArrayList<>();

                    for (int j = 0; j < gamesArray.length(); j++) {
                        String gameName = gamesArray.getString(j);
                        games.add(gameName);
                    }

                    filterList.add(new Filter(title, games));

                } catch (Exception e) {
                    Log.e(TAG, "Category missing: " + e.getMessage());
                }
            }
        } catch (IOException | JSONException e) {
            // An unreadable asset or malformed JSON is logged, and whatever filters were parsed
            // before the failure are returned, possibly none.
            Log.e(TAG, "Error reading JSON file: " + e.getMessage());
        }

        return filterList;
    }
}
