/*
 * Decides whether an onboarding fragment, identified by its simple class name, is skipped; any
 * name other than the two checked returns false.
 */
package com.teltano.games.utils;

import android.content.Context;

import com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment;
import com.teltano.games.presentation.onboarding.fragments.DownloadResFragment;

import java.util.Objects;

public class FragmentConditionsUtils {

    public static boolean shouldSkipFragment(String chosenCountry,
                                             String name,
                                             Context context){
        if (Objects.equals(name, ChooseCountryFragment.class.getSimpleName())){
            // chosenCountry must be non-null here; any non-empty value skips the country picker.
            return !chosenCountry.isEmpty();
        } else if (Objects.equals(name, DownloadResFragment.class.getSimpleName())) {
            return PermissionUtils.storagePermissionGranted(context);
        } else
            return false;
    }
}
