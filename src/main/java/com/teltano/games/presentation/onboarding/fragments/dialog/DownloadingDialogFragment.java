/*
 * Shows a full-screen, non-cancelable onboarding dialog telling the user that game resources are
 * downloading, with a spinning progress indicator. onCreateDialog inflates the shared generic
 * onboarding layout and looks up its blur view, description, frame container and button. It then
 * fills the frame through addViewToFrame and sets the texts. The dialog closes only through its
 * button, which calls dismiss().
 */
package com.teltano.games.presentation.onboarding.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartButton;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import eightbitlab.com.blurview.BlurView;

public class DownloadingDialogFragment extends DialogFragment {

    public static DownloadingDialogFragment newInstance() {
        return new DownloadingDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Both touch-outside and back-key cancellation are turned off, so the button's dismiss()
        // is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.onboarding_generic_dialog_fragment);

        BlurView blurView = dialog.findViewById(R.id.blurView);
        StimartTextView desc = dialog.findViewById(R.id.desc);
        final FrameLayout frame_container = dialog.findViewById(R.id.frame_container);
        StimartButton button = dialog.findViewById(R.id.btn);

        Tools.blur(getActivity(), blurView);
        addViewToFrame(frame_container);
        desc.setText(R.string.downloading_resources_game);
        button.setText(R.string.got_it);

        button.setOnClickListener(view -> {
            dismiss();
        });

        return dialog;
    }

    /**
     * Adds an indeterminate circular progress indicator that fills the frame and is centered in
     * it. It builds the view and reads its colors through getActivity(), so the fragment must be
     * attached when this runs.
     */
    public void addViewToFrame(FrameLayout frame){
        CircularProgressIndicator view = new CircularProgressIndicator(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        view.setIndeterminate(true);
        view.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.gray_extralight));
        view.setTrackColor(ContextCompat.getColor(getActivity(), R.color.menu_background));
        frame.addView(view);
    }
}
