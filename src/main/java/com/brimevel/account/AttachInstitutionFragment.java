/*
 * Shows a full-screen form where a professional enters an email, an institution name, an
 * institution city and an optional message, and must tick the terms box before asking to be
 * attached to an institution. onCreateDialog builds the dialog through the inherited setDialog and
 * wires the buttons. The submit handler validates locally, then sends either an error code or the
 * trimmed values to the requester. onSuccess swaps the form for a success text and sets
 * isFinished, after which submit taps do nothing.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

/**
 * Fragment for professionals wanting to attach their account to an institution
 */
public class AttachInstitutionFragment extends SignUpOrConnectFormFragment {

    /* Dialog fields */
    EditText signUpEmail;
    EditText signUpInstitutionName;
    EditText signUpInstitutionCity;
    EditText signUpMessage;
    CheckBox signUpCheckBoxCGU;
    TextView signUpLinkCGU;

    /* Buttons */
    Button cancelButton;

    /**
     * Set only by onSuccess; once true, the submit handler ignores every tap, so a second attach
     * request cannot be sent from the success screen.
     */
    boolean isFinished;

    /**
     * Empty constructor to allow reflections
     */
    public AttachInstitutionFragment() {
    }

    /**
     * Keeps the requester and styling for this form; the empty constructor leaves them unset, so a
     * recreated fragment has no requester and closes.
     */
    public AttachInstitutionFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_attach_institution, R.id.button_confirm);

        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpInstitutionName = formDialog.findViewById(R.id.input_sign_up_institution_name);
        signUpInstitutionCity = formDialog.findViewById(R.id.input_sign_up_institution_city);
        signUpMessage =  formDialog.findViewById(R.id.input_sign_up_message);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);
        // Lets links inside the terms text respond to taps.
        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());

        EditText[] texts = new EditText[]{signUpEmail, signUpInstitutionName, signUpInstitutionCity, signUpMessage};
        // Only these four fields hide the error message when edited; toggling the checkbox does
        // not.
        setTextFields(texts);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinished) {
                    String email = signUpEmail.getText().toString().trim();
                    String institutionName = signUpInstitutionName.getText().toString().trim();
                    String institutionCity = signUpInstitutionCity.getText().toString().trim();
                    String message = signUpMessage.getText().toString().trim();

                    // Checks run in this order and only the first failure is reported: an empty
                    // email, name or city gives code 1, a malformed email gives code 3 and an
                    // unticked terms box gives code 4. The message may be empty. Every value is
                    // trimmed first, so an email typed as "  a@b  " is checked and sent as "a@b".
                    if (email.equals("") || institutionName.equals("") || institutionCity.equals("")) {
                        requester.onError(1);
                    } else if (!Tools.isEmailValid(email)) {
                        requester.onError(3);
                    } else if (!signUpCheckBoxCGU.isChecked()) {
                        requester.onError(4);
                    } else {
                        requester.attachToInstitution(email, institutionName, institutionCity, message);
                    }
                }
            }
        });

        cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formDialog.dismiss();
            }
        });

        return formDialog;
    }

    @Override
    public void onSuccess() {
        // Relies on onCreateDialog having run, since it uses formDialog and cancelButton, which
        // are set there.
        RelativeLayout content = formDialog.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        TextView successMsg = formDialog.findViewById(R.id.success_tv);
        successMsg.setVisibility(View.VISIBLE);
        isFinished = true;
    }
}
