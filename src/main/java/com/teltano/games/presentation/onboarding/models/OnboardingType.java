/*
 * Three onboarding variants that travel between components as an int intent extra holding the
 * constant's ordinal.
 */
package com.teltano.games.presentation.onboarding.models;

import android.content.Intent;

public enum OnboardingType {
    DEFAULT, BREAK_TIME_FROM_COGNITIVE_MODE, BREAK_TIME_FROM_BREAK_TIME_MODE;

    private static final String ONBOARDING_TYPE_KEY = "ONBOARDING_TYPE_KEY";

    public void attachTo(Intent intent) {
        // Stores the position in declaration order, so reordering the constants changes what
        // existing intents decode to.
        intent.putExtra(ONBOARDING_TYPE_KEY, ordinal());
    }

    public static OnboardingType detachFrom(Intent intent) {
        // A missing extra yields DEFAULT; an int outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return OnboardingType.values()[
                intent.getIntExtra(
                        ONBOARDING_TYPE_KEY, DEFAULT.ordinal()
                )
                ];
    }

}
