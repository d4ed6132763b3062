/*
 * Shows the first account dialog, which offers to connect, to sign up or to visit, and forwards
 * each choice to the requester. Unlike the form fragments, it builds its own full-screen
 * translucent Dialog straight from the layout. The visit button's visibility depends on two
 * resources read in order, and the later one can show the button again.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.brimevel.utils.IConnect;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpOrConnectFragment extends DialogFragment implements IConnect {
    SignUpOrConnectInterface requester;
    Typeface buttonAppStyle;
    boolean accountIsMandatory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the empty constructor, the dialog has no requester for
        // its buttons: it closes, and the app opens it again when needed.
        if (requester == null) dismiss();
    }

    public SignUpOrConnectFragment() { }

    public SignUpOrConnectFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        this.requester = requester;
        this.buttonAppStyle = buttonAppStyle;
        this.accountIsMandatory = accountIsMandatory;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog connectDialog = new Dialog (getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        connectDialog.setContentView(R.layout.dialog_sign_up_connect);

        // A touch outside the dialog does not close it.
        connectDialog.setCanceledOnTouchOutside(false);

        BlurView blurView = connectDialog.findViewById(R.id.blurView);
        if (blurView != null) {
            Tools.blur(getActivity(), blurView);
        }

        Button buttonConnect = connectDialog.findViewById(R.id.dialog_connect);
        Button buttonSign = connectDialog.findViewById(R.id.dialog_sign);
        Button buttonVisit = connectDialog.findViewById(R.id.dialog_visit);

        // visit_mode is a string resource read through Tools.isResourceTrue. Unless it reads as
        // true, the visit button starts hidden.
        if(!Tools.isResourceTrue(getActivity().getApplicationContext(), R.string.visit_mode)){
            buttonVisit.setVisibility(View.GONE);
        }

        buttonConnect.setOnClickListener(view -> {
            requester.doConnect(0);
        });

        buttonSign.setOnClickListener(view -> {
            // A sign-up tap goes to the requester's type selection rather than opening a form
            // here.
            requester.doSelectTypeForSignUp(false);
        });

        buttonVisit.setOnClickListener(view -> {
            requester.doVisit();
        });

        // This flag is checked after visit_mode and can show the button again, so it overrides
        // visit_mode.
        if (getResources().getBoolean(R.bool.dialog_connect_show_test_app_button)){
            buttonVisit.setVisibility(View.VISIBLE);

        }

        return connectDialog;
    }
}
