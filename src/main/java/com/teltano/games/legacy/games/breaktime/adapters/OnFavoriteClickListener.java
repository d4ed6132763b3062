/*
 * Callback receiving a game and its new favourite state after a toggle.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import com.teltano.games.legacy.common.models.Game;

public interface OnFavoriteClickListener {
    void onFavoriteClick(Game game, boolean isFavorite);
}
