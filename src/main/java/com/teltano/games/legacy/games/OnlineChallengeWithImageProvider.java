/*
 * Extends the online challenge provider so that a successful server response also yields the game
 * image and the other titles. The parent's getChallenges fills these in through
 * getAdditionalDatasWithJson just before onSuccess, and until then both getters return null.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineChallengeWithImageProvider extends OnlineChallengeProvider {

    private final static String TAG = "QuizOnChallengeProvider";


    private GameImage currentImage;
    private String[] titlesList;

    public OnlineChallengeWithImageProvider(Context context, String gameName, int langIndex, String gameMode) {
        super(context, gameName, langIndex);
        // Uppercased before the parent puts it into the start-game URL; a null mode throws here.
        this.gameMode = gameMode.toUpperCase();
        currentImage = null;
    }

    @Override
    protected void getAdditionalDatasWithJson(JSONObject returnObject) throws JSONException {
        // A missing gameImage or otherTitles key throws JSONException, which the parent catches.
        // In that case no challenges are returned and onSuccess is not called.
        JSONObject gameImageJson = returnObject.getJSONObject("gameImage");
        currentImage = new GameImage(gameImageJson);
        JSONArray otherImages = returnObject.getJSONArray("otherTitles");
        titlesList = new String[otherImages.length()];
        for(int index = 0 ; index < otherImages.length(); index++){
            JSONObject jsonObject = otherImages.getJSONObject(index);
            titlesList[index] = jsonObject.getString("title");
            Log.d(TAG, "other Title : " + titlesList[index]);
        }
    }

    public GameImage getCurrentImage() {
        return currentImage;
    }

    public String[] getTitlesList() {
        return titlesList;
    }
}
