/*
 * Lets RecyclerView's DiffUtil compare an old and a new list of strings. Both item identity and
 * content are decided by String.equals on the entries at the given positions.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class BreakDiffUtil extends DiffUtil.Callback {
    private final List<String> oldArray;
    private final List<String> newArray;

    /**
     * Both lists are kept by reference, so they should stay unchanged while a diff runs over them.
     */
    public BreakDiffUtil(List<String> oldArray, List<String> newArray) {
        this.oldArray = oldArray;
        this.newArray = newArray;
    }

    @Override
    public int getOldListSize() {
        return oldArray.size();
    }

    @Override
    public int getNewListSize() {
        return newArray.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldArray.get(oldItemPosition).equals(newArray.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldArray.get(oldItemPosition).equals(newArray.get(newItemPosition));

    }
}
