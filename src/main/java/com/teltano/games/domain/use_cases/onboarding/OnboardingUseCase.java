/*
 * Holder that hands out the OnboardingScreenUseCase it was built with, so callers reach the
 * screen-building use case through one object.
 */
package com.teltano.games.domain.use_cases.onboarding;

import com.teltano.games.domain.use_cases.onboarding.create_screen.OnboardingScreenUseCase;

public class OnboardingUseCase {

    private final OnboardingScreenUseCase onboardingScreenUseCase;

    public OnboardingUseCase(OnboardingScreenUseCase onboardingScreenUseCase) {
        this.onboardingScreenUseCase = onboardingScreenUseCase;
    }

    public OnboardingScreenUseCase getOnboardingScreenUseCase() {
        return onboardingScreenUseCase;
    }
}
