/*
 * Hands ViewPager2 the fragments passed in at construction, so createFragment returns an existing
 * instance rather than building a new one, and getFragment gives direct access to a page.
 */
package com.teltano.games.presentation.onboarding.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of onboarding pages built beforehand: page i is the i-th
 * fragment of the list, and the page count is the list size.
 */
public abstract class BaseFragmentStateAdapter extends FragmentStateAdapter {

    /**
     * The list is kept by reference, not copied, so changing it later changes the pages and the
     * count.
     */
    private final List<BaseOnboardingFragment> fragments;

    public BaseFragmentStateAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<BaseOnboardingFragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public BaseOnboardingFragment getFragment(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return fragments.get(position);
    }
}
