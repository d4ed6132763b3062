/*
 * Model for one illustrated quiz item. It holds the picture and icon names, the title and
 * description, and optional alternate-language title, description and flag drawable names. It
 * converts to and from JSON and builds shuffled multiple-choice title arrays. getImage and getIcon
 * decide which picture name is shown, depending on inFreemium and whether an icon is set.
 */
package com.teltano.games.legacy.games;

import android.util.Log;

import com.teltano.stimart.utils.MathRandom;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the random quizz illustrated by images
 */
public class GameImage {
    private static final String TAG = "GameImage";
    /**
     * Defaults to true. When false, getImage returns the icon instead of the full image, and
     * GameImageAdapter may gray the picture.
     */
    public boolean inFreemium = true;
    /**
     * Set only by the level-taking constructors. The JSON constructor leaves it 0, and toJson does
     * not write it.
     */
    int level;
    public String icon;
    public String image;
    public String title;
    public String description;
    public String path;
    public String alternateTitle;
    public String alternateDescription;
    public String flagName;
    public String alternateFlagName;

    public GameImage(int level, String icon, String image, String title, String description) {
        this.level = level;
        this.icon = icon;
        this.image = image;
        this.title = title;
        this.description = description;
        alternateTitle = null;
        alternateDescription = null;
    }
    public GameImage(int level, String icon, String image, String title, String description, boolean inFreemium) {
        this(level, icon, image, title, description);
        this.inFreemium = inFreemium;
        Log.d(TAG, "GameImage: " + this);
    }


    /**
     * optString without a default gives "" for missing keys. Because of that, alternateTitle and
     * alternateDescription become "" rather than null, and toJson writes them back. The two flag
     * names use a null default, so their absence stays null, which GameImageActivity checks before
     * offering a language switch. inFreemium is not read and stays true.
     */
    public GameImage(JSONObject obj) {
        image = obj.optString("image");
        icon = obj.optString("icon");
        description = obj.optString("description");
        title = obj.optString("title");
        path = obj.optString("file");
        flagName = obj.optString("flagName", null);
        alternateFlagName = obj.optString("alternateFlagName", null);
        alternateTitle = obj.optString("alternateTitle");
        alternateDescription = obj.optString("alternateDescription");
    }

    /**
     * The four optional fields are written only when non-null, which keeps missing flag names
     * absent after a round trip.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("image", image);
            obj.put("icon", icon);
            obj.put("description", description);
            obj.put("title", title);
            obj.put("file", path);
            if(flagName != null)
                obj.put("flagName", flagName);
            if(alternateTitle != null)
                obj.put("alternateTitle", alternateTitle);
            if(alternateDescription != null)
                obj.put("alternateDescription", alternateDescription);
            if(alternateFlagName != null)
                obj.put("alternateFlagName", alternateFlagName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Falls back to image when icon is null or empty.
     */
    public String getIcon() {
        if (icon != null && !icon.equals("")) return icon;
        return image;
    }
    public String getImage() {
        if(inFreemium)
            return image;
        return icon;
    }
    @Override
    public String toString() {
        return "GameImage{" +
                "level=" + level +
                ", icon='" + icon + '\'' +
                ", image='" + image + '\'' +
                ", path='" + path + '\'' +
                "\n, title='" + title + '\'' +
                "\n, alternateTitle='" + alternateTitle + '\'' +
                "\n, description='" + description + '\'' +
                "\n, alternateDescription='" + alternateDescription + '\'' +
                "\n, inFreemium=" + inFreemium +
                '}';
    }
    public String toStringFull()
    {
        return toString()+"\n|"+description;
    }

    /**
     * Method to generate a random array of titles.
     *
     * @param nb Number of titles to generate
     *  @param tab Array of GameImage from which we obtain a random list of titles
     *  @param index index of the target GameImage in tab
     *
     */
    public static String[] generateRandomTitles(int nb, GameImage[] tab, int index) {

        // randomIntArray supplies the nb-1 distractor indices into tab. index is passed to
        // MathRandom as the value to drop.
        int[] randomIntArray = MathRandom.randomArrayWithDrop(0, tab.length - 1, nb - 1, index);

        // The slot for the correct title is uniform in [0, nb).
        int target_index_in_array = new Random().nextInt(nb);

        String[] titles = new String[nb];

        // A null result is only logged, together with the inputs and every candidate image.
        if(randomIntArray == null) {
            Log.d(TAG, "nb " + nb + " index " + index);
            for (GameImage image : tab)
                Log.d(TAG, image.toString());
        }

        // Slots before the target slot take randomIntArray[i], and slots after it take
        // randomIntArray[i-1], so all nb-1 distractors are used once. With nb 4 and target slot 2,
        // the result is r[0], r[1], tab[index], r[2].
        for (int i = 0; i < nb; i++) {
            if(i < target_index_in_array )
                titles[i] = tab[randomIntArray[i]].title;
            else if(i == target_index_in_array)
                titles[i] = tab[index].title;
            else
                titles[i] = tab[randomIntArray[i-1]].title;
        }

        return titles;
    }

    /**
     * Method to generate a random array of titles.
     *
     * @param titles     Array of titles
     * @param targetTitle target title for this exercise
     */
    public static String[] generateRandomTitles(String[] titles, String targetTitle) {

        // The result is one longer than titles, with targetTitle inserted at a random slot and the
        // other titles kept in order. For example, {A,B} with target T at slot 1 gives {A,T,B},
        // and an empty titles array gives {T}.
        int nb = titles.length + 1;
        String[] displayedTitles = new String[nb];
        int target_index_in_array = new Random().nextInt(nb);
        int is = 0;
        for (int js = 0; js < nb; js++) {
            if (js == target_index_in_array)
                displayedTitles[js] = targetTitle;
            else {
                displayedTitles[js] = titles[is];
                is++;
            }
        }

        return displayedTitles;
    }
}
