/*
 * Shows a full-screen, non-cancelable onboarding dialog that introduces two-player play, on the
 * same generic layout as the other onboarding dialogs. onCreateDialog wires the layout's views,
 * puts a two-player illustration into the frame container through addViewToFrame, and fills in the
 * title and description. The button dismisses the dialog.
 */
package com.teltano.games.presentation.onboarding.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.teltano.games.R;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartButton;
import com.brimevel.utils.StimartTextView;

import eightbitlab.com.blurview.BlurView;

public class MultiPlayerDialogFragment extends DialogFragment {

    public static MultiPlayerDialogFragment newInstance() {
        return new MultiPlayerDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.onboarding_generic_dialog_fragment);

        BlurView blurView = dialog.findViewById(R.id.blurView);
        StimartTextView title = dialog.findViewById(R.id.title);
        StimartTextView desc = dialog.findViewById(R.id.desc);
        final FrameLayout frame_container = dialog.findViewById(R.id.frame_container);
        StimartButton button = dialog.findViewById(R.id.btn);

        Tools.blur(getActivity(), blurView);
        addViewToFrame(frame_container);
        // Of the three dialogs here that use this layout, only this one touches the title, making
        // it visible before setting its text.
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.two_player_first_time_title);
        desc.setText(R.string.two_player_first_time_contenttext);
        button.setText(R.string.got_it);

        button.setOnClickListener(view -> {
            dismiss();
        });

        return dialog;
    }

    /**
     * Adds one ImageView that fills the frame and shows the two-player drawable with the
     * ImageView's default scaling. It builds the view from getActivity(), so the fragment must be
     * attached.
     */
    public void addViewToFrame(FrameLayout frame){
        ImageView view = new ImageView(getActivity());
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.setImageResource(R.drawable.onboarding_two_players);
        frame.addView(view);
    }
}
