/*
 * Shows a dialog that asks whether the new account is for an institution or for an individual, and
 * passes the choice to the requester's doSignUp as PROFESSIONAL or PARTICULAR. It keeps no state
 * of its own.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpModeFragment extends SignUpOrConnectFormFragment {
    public SignUpModeFragment() {}

    public SignUpModeFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_institution_or_individual, R.id.button_institution);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        // The blur is applied only when the layout contains a blur view.
        if (blurView != null) {
            Tools.blur(getActivity(), blurView);
        }

        Button institution = formDialog.findViewById(R.id.button_institution);
        Button individual = formDialog.findViewById(R.id.button_individual);

        institution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses this dialog; what comes next is left to the requester.
                requester.doSignUp(ConnectionConstants.PROFESSIONAL);

            }
        });


        individual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requester.doSignUp(ConnectionConstants.PARTICULAR);

            }
        });

        return formDialog;

    }
}
