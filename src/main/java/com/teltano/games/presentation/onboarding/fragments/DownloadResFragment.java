/*
 * Shows the storage permission request message and declares that this page needs an action, with a
 * button label that follows whether write access to external storage has been granted.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

// Demande les droits d'écriture pour l'application

public class DownloadResFragment extends BaseOnboardingFragment {

    public static final Object CLASS_NAME = DownloadResFragment.class.getCanonicalName();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);

        // The description reuses the permission dialog's message string rather than a string of
        // its own.
        textView.setText(getString(R.string.dialog_request_permission_message));

    }


    /**
     * Both flags are true, marking this page as one with its own action and its own button label.
     */
    @Override
    public boolean requiredAction() {
        return true;
    }

    @Override
    public boolean requiredActionBtn() {
        return true;
    }

    /**
     * The label depends on the context passed in and on the permission state at call time, so it
     * can change between calls without the page being recreated.
     */
    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // une fois le permission activé, change le nom du bouton next
        if(!Tools.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return context.getString(R.string.dialog_request_permission_title_onboarding);
        } else {
            return context.getString(R.string.onboarding_btn_next);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_res_fragment;
    }

}
