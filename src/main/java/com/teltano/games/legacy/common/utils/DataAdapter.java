/*
 * Contract for adapters fed by menu screens: each of the four setData overloads only logs by
 * default, so an implementation overrides just the ones its caller uses, while getRecyclerViewType
 * and getFragmentManager, which returns a Fragment, must be implemented.
 */
package com.teltano.games.legacy.common.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.List;

public interface DataAdapter<T> {
    default void setData(Section section, MenuViewModel viewModel, Sliding animation) {
        Log.i("DataAdapter", "default");
    }

    default void setData(List<String> images, List<String> captions, IAction action) {
        Log.i("DataAdapter", "default");
    }

    default void setData(List data, IAction action) {
        Log.i("DataAdapter", "default");
    }

    default void setData(Section section) {
        Log.i("DataAdapter", "default");
    }

    TypeOfRecycler getRecyclerViewType();

    Fragment getFragmentManager();

}
