/*
 * Builds the candidate cards from drawables named icon_0, icon_1 and so on, taking their count
 * from the nb_images_resources entry at index level-1, so level starts at 1.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;

import com.teltano.games.R;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class CardProviderFromLocal extends CardProvider {

	@Override
	protected ArrayList<Card> getListOfCards(int level, Context context) throws Exception {

		System.out.println("LEVEL " + level);
		int nb_images_resources = Tools.intResourceArray(context, R.string.nb_images_resources)[level-1];

		ArrayList<Card> cards = new ArrayList<>();

		// Each card gets its resource id from the name lookup, no image string and pair id 0.
		for (int i = 0; i < nb_images_resources; i++)
            cards.add(new Card(null, context.getResources().getIdentifier("icon_" + i, "drawable", context.getPackageName()), 0));

		return cards;
	}
}
