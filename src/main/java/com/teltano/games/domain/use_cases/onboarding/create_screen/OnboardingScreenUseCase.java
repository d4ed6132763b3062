/*
 * Contract for turning a string-array resource of fragment class names into onboarding pages for a
 * given onboarding type.
 */
package com.teltano.games.domain.use_cases.onboarding.create_screen;

import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.models.OnboardingType;

import java.util.List;

public interface OnboardingScreenUseCase {
    List<BaseOnboardingFragment> createFromResource(int stringArrayResId, OnboardingType onboardingType);
}
