/*
 * Shows a full-screen, non-cancelable onboarding dialog saying offline mode is on, using the
 * shared generic layout. onCreateDialog wires the views, sets the description and button text, and
 * calls addViewToFrame to place a two-layer picture in the frame container. Tapping the button is
 * the only way to dismiss it, since back and outside touches are disabled.
 */
package com.teltano.games.presentation.onboarding.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.teltano.games.R;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartButton;
import com.brimevel.utils.StimartTextView;

import eightbitlab.com.blurview.BlurView;

public class OfflineDialogFragment extends DialogFragment {

    public static OfflineDialogFragment newInstance() {
        return new OfflineDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.onboarding_generic_dialog_fragment);

        BlurView blurView = dialog.findViewById(R.id.blurView);
        StimartTextView desc = dialog.findViewById(R.id.desc);
        final FrameLayout frame_container = dialog.findViewById(R.id.frame_container);
        StimartButton button = dialog.findViewById(R.id.btn);

        Tools.blur(getActivity(), blurView);
        addViewToFrame(frame_container);
        desc.setText(R.string.offline_mode_activated);
        button.setText(R.string.got_it);

        button.setOnClickListener(view -> {
            dismiss();
        });

        return dialog;
    }

    public void addViewToFrame(FrameLayout frame){
        // A RelativeLayout holds two full-size images stacked on the same center. Children added
        // later draw on top, so the coach image added last covers the background image.
        RelativeLayout view = new RelativeLayout(getActivity());
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView view_back = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view_back.setLayoutParams(params);
        // CENTER_INSIDE keeps the drawable's aspect ratio, scales it down only when it is larger
        // than the view, then centers it. This keeps both layers lined up around the same
        // midpoint.
        view_back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view_back.setImageResource(R.drawable.offline_background);
        view.addView(view_back);

        ImageView view_coach = new ImageView(getActivity());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        view_coach.setLayoutParams(params2);
        view_coach.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view_coach.setImageResource(R.drawable.offline_coach);
        view.addView(view_coach);

        // Only the wrapping RelativeLayout goes into the frame, so both images stay together as a
        // single child.
        frame.addView(view);
    }
}
