/*
 * Fetches cards through ExtractorResources on behalf of a stored context, opening a fresh
 * extractor for each request and closing it once the result is in hand. The overloads without an
 * origin pass null for it.
 */
package com.teltano.games.legacy.games.timeline.utils;

import android.content.Context;

import com.teltano.games.legacy.common.dao.ExtractorResources;

import java.util.ArrayList;

public class CardDatabase {
    /**
     * Passed as the card count to ask the extractor for every matching card.
     */
    public static final int NO_LIMIT = -1;
    private Context context;

    public CardDatabase(Context context) {
        this.context = context;
    }

    public ArrayList<Card> getCards() {
        return getCards(null);
    }

    /**
     * Opens, reads and closes within one call, so callers never manage the extractor's lifetime.
     */
    public ArrayList<Card> getCards(String origin) {
        ArrayList<Card> cards;
        ExtractorResources extractor = new ExtractorResources(this.context);
        extractor.open();
        cards = extractor.getCards(NO_LIMIT, origin);
        extractor.close();
        return cards;
    }

    public Card[][] getPairsOfCards(int numberOfCards, boolean allowFeminisation) {
        return getPairsOfCards(numberOfCards, null, allowFeminisation);
    }

    /**
     * The numberOfCards, origin and allowFeminisation arguments go to the extractor unchanged.
     */
    public Card[][] getPairsOfCards(int numberOfCards, String origin, boolean allowFeminisation) {
        ExtractorResources extractor = new ExtractorResources(this.context);
        Card[][] cards = null;
        extractor.open();
        cards = extractor.getPairsOfCards(numberOfCards, origin, allowFeminisation);
        extractor.close();
        return cards;
    }
}
