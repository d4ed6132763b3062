/*
 * Single-method interface for applying a visual effect to a RecyclerView.
 */
package com.teltano.games.legacy.common.utils;

import androidx.recyclerview.widget.RecyclerView;

public interface IEffect {
    void applyEffect(RecyclerView recycler);
}
