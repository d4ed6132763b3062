/*
 * Shows a full-screen login form that takes an email or pseudo plus a password. The submit handler
 * replaces the default click behaviour and checks that neither trimmed value is empty. If both are
 * filled it hands them to the requester's logIn; otherwise it reports error code 1 and the dialog
 * stays open.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Fragment to allow users to log in with
 * their email or pseudo and password
 */
public class ConnectFragment extends SignUpOrConnectFormFragment {

    /* Dialog fields */
    EditText connectPseudo;
    EditText connectPassword;

    /**
     * Empty constructor to allow reflections
     */
    public ConnectFragment() {
    }

    public ConnectFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setDialog(savedInstanceState, R.layout.dialog_connect, R.id.button_confirm);
        BlurView blurView = formDialog.findViewById(R.id.blurView);
        // The blur is applied only when the inflated layout contains a BlurView, so layouts
        // without one still work.
        if (blurView != null) Tools.blur(getActivity(), blurView);

        connectPseudo = formDialog.findViewById(R.id.input_connect_email_or_pseudo);
        connectPassword = formDialog.findViewById(R.id.input_connect_password);


        // Editing either field hides any error message shown by the base class.
        setTextFields(new EditText[]{connectPseudo, connectPassword});

        submitButton.setOnClickListener(new View.OnClickListener() { //to override click listener to avoid closing on errors
            @Override
            public void onClick(View v) {
                String pseudo = connectPseudo.getText().toString().trim();
                String password = connectPassword.getText().toString().trim();

                // Both values are trimmed first, so a password of only spaces counts as empty, and
                // leading or trailing spaces never reach logIn.
                if (pseudo.equals("") || password.equals("")) {
                    requester.onError(1);
                } else {
                    requester.logIn(pseudo, password);
                }
            }
        });

        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        // Cancel only dismisses the dialog; it sends nothing to the requester.
        cancelButton.setOnClickListener(v -> formDialog.dismiss());

        return formDialog;
    }
}
