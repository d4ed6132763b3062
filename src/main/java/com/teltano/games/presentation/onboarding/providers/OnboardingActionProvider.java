/*
 * Two parameterless callbacks that signal onboarding completion and request a resource download.
 */
package com.teltano.games.presentation.onboarding.providers;

public interface OnboardingActionProvider {

    void onboardingCompleted();

    void downloadRes();

}
