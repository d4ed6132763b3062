/*
 * Interface for components that build their own view for a menu fragment. Both overloads return
 * null by default, so a caller gets null unless the implementer overrides the overload it calls.
 */
package com.teltano.games.legacy.common.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

public interface IComponent {
    default View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, Fragment fragment) {
        return null;
    }

    default View getView(View view, LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, Fragment fragment) {
        return null;
    }
}
