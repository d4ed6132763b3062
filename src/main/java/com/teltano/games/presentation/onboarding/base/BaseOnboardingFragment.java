package com.teltano.games.presentation.onboarding.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;

/**
 * Base for every onboarding page: a subclass supplies its layout and says whether the Next button
 * needs an action and what label it shows.
 */
public abstract class BaseOnboardingFragment extends Fragment {

    // la 1ère action et le texte associé au bouton Next, dans le cas où l'on veut configurer une
    // pop-up, comme celle pour les permissions, par exemple
    public abstract boolean requiredAction();
    public abstract boolean requiredActionBtn();
    public abstract String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
