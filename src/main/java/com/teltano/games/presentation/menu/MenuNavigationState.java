/*
 * Immutable pair of fragments, a current one and a last one, fixed at construction and read back
 * through getters.
 */
package com.teltano.games.presentation.menu;

import androidx.fragment.app.Fragment;

public class MenuNavigationState {
    private final Fragment currentFragment;
    private final Fragment lastFragment;

    public MenuNavigationState(Fragment currentFragment, Fragment lastFragment) {
        this.currentFragment = currentFragment;
        this.lastFragment = lastFragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment getLastFragment() {
        return lastFragment;
    }
}
