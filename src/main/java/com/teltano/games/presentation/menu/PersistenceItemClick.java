/*
 * Immutable record of a list item view with its position and the item count of its list, all set
 * once in the constructor.
 */
package com.teltano.games.presentation.menu;

import android.view.View;

public class PersistenceItemClick {
    private final View item;
    private final int position;
    private final int ItemCount;

    public PersistenceItemClick(View item, int position, int itemCount) {
        this.item = item;
        this.position = position;
        // The field is spelled ItemCount with a capital, so this plain assignment reaches it
        // without a this prefix.
        ItemCount = itemCount;
    }

    public View getItem() {
        return item;
    }

    public int getItemCount() {
        return ItemCount;
    }

    public int getPosition() {
        return position;
    }
}
