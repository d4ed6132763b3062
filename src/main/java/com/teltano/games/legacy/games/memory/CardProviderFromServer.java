/*
 * Reads memories.json from the resources path and keeps each CARDS entry whose level text holds
 * the requested level, giving each card its filename and imageId 0. A missing file yields an empty
 * list.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardProviderFromServer extends CardProvider {

	@Override
	protected ArrayList<Card> getListOfCards(int level, Context context) throws Exception {

		ArrayList<Card> cards = new ArrayList<>();

		String cardString = Tools.loadFileContent(AppResourcesManager.getAppResourcesManager().getPathResources() + "/memories.json");

        if (cardString == null)
			return cards;

		Log.d("CardProviderFromServer", "getCards" + cardString);

        JSONObject json = new JSONObject(cardString);
		JSONArray jsonArray;

		jsonArray = json.optJSONArray("CARDS");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			// Substring test: with level 1, a level value of "12" or "10" also matches.
			if (jsonObject.optString("level", null).indexOf(String.valueOf(level)) != -1) {
                // With imageId 0, ImgAdapter and MemoryActivity load this card by its filename.
                Card card = new Card(jsonObject.optString("filename", null), 0, 0);
				cards.add(card);
			}
		}

		return cards;
	}
}
