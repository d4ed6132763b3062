/*
 * Shows a two-button dialog that lets the user choose how to connect, sending either the
 * professional or the particular mode constant to the requester's doConnect. No validation is done
 * and no state is kept here.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.example.brimevel.R;

/**
 * Fragment to allow connection as 'professional' or in particular mode
 */
public class ConnectModeFragment extends SignUpOrConnectFormFragment {

    /**
     * Empty constructor to allow reflections
     */
    public ConnectModeFragment() {
    }

    public ConnectModeFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The institution button is passed as the submit ID, so it becomes submitButton and
        // receives the custom typeface; the individual button keeps its layout font.
        setDialog(savedInstanceState, R.layout.dialog_institution_or_individual, R.id.button_institution);

        Button institutionButton = formDialog.findViewById(R.id.button_institution);
        Button individualButton = formDialog.findViewById(R.id.button_individual);

        institutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requester.doConnect(ConnectionConstants.PROFESSIONAL);
            }
        });

        individualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses this dialog itself; what happens next is up to
                // doConnect.
                requester.doConnect(ConnectionConstants.PARTICULAR);
            }
        });

        return formDialog;
    }
}
