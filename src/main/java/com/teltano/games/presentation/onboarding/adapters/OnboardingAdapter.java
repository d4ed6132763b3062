/*
 * Pages through a fixed list of onboarding fragments by handing the fragment manager, lifecycle
 * and list to BaseFragmentStateAdapter. The getFragment override only delegates to the base class
 * and keeps BaseOnboardingFragment as its return type.
 */
package com.teltano.games.presentation.onboarding.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.teltano.games.presentation.onboarding.base.BaseFragmentStateAdapter;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;

import java.util.List;

public class OnboardingAdapter extends BaseFragmentStateAdapter {

    public OnboardingAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<BaseOnboardingFragment> fragments) {
        super(fragmentManager, lifecycle, fragments);
    }

    @Override
    public BaseOnboardingFragment getFragment(int position) {
        return super.getFragment(position);
    }

}
