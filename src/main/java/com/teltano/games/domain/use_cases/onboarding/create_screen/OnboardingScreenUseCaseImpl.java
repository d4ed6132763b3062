/*
 * Builds onboarding pages by reflection. It reads class simple names from a string-array resource
 * and prefixes the package chosen by the onboarding type. It skips names that
 * FragmentConditionsUtils rejects for the selected language and instantiates each remaining class
 * that extends BaseOnboardingFragment, keeping the resource's order.
 */
package com.teltano.games.domain.use_cases.onboarding.create_screen;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.models.OnboardingType;
import com.teltano.games.utils.FragmentConditionsUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardingScreenUseCaseImpl implements OnboardingScreenUseCase {
    private static final String TAG = OnboardingScreenUseCaseImpl.class.getSimpleName();

    private final Context context;

    public OnboardingScreenUseCaseImpl(Context context) {
        this.context = context;
    }

    /**
     * The onboarding type selects the package the fragments are loaded from ("fragments" or "fragments.breakTime").
     */
    @Override
    public List<BaseOnboardingFragment> createFromResource(int stringArrayResId, OnboardingType onboardingType) {
        List<BaseOnboardingFragment> pages = new ArrayList<>();
        String[] fragmentClassNames = context.getResources().getStringArray(stringArrayResId);
        String basePath = "com.teltano.games.presentation.onboarding.";
        String fragmentPath;
        // Any other enum constant throws IncompatibleClassChangeError before the try block, so it
        // reaches the caller instead of being caught.
        switch (onboardingType) {
            case DEFAULT:
                fragmentPath = basePath + "fragments";
                break;

            case BREAK_TIME_FROM_COGNITIVE_MODE:
            case BREAK_TIME_FROM_BREAK_TIME_MODE:
                fragmentPath = basePath + "fragments.breakTime";
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        // One try wraps the whole loop: a class that fails to load or instantiate stops the loop,
        // and the pages built so far are returned.
        try {
            for (String className : fragmentClassNames) {
                // Example: with DEFAULT and an entry X, this resolves to
                // com.teltano.games.presentation.onboarding.fragments.X.
                String fragmentClassPath = fragmentPath + "." + className;
                // The language comes from the default preferences key lang_alter, the key
                // SaveFlagUseCaseImpl writes, and is an empty string when unset.
                String selectedLang = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString("lang_alter", "");

                if (!FragmentConditionsUtils.shouldSkipFragment(selectedLang, className, context)) {
                    // newInstance needs a public no-argument constructor; without one it throws
                    // and ends the loop.
                    Class<?> loadedClass = Class.forName(fragmentClassPath);
                    if (BaseOnboardingFragment.class.isAssignableFrom(loadedClass)) {
                        pages.add((BaseOnboardingFragment) loadedClass.newInstance());
                    } else {
                        Log.e(TAG, "La classe " + fragmentClassPath + " n'est pas une sous-classe de BaseOnboardingFragment.");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }
}
