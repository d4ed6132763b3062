/*
 * Builds the lost-code dialog and checks its input before anything leaves the form. The email is
 * trimmed and tested for emptiness before its format, so an empty field reports 1 and never 3. On
 * a validation error the dialog stays open. A valid request is passed to the requester and the
 * dialog then closes.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Form asking for the email address of an account, plus an optional free message, to get its code
 * back by email through the requester's retrieveCode. Errors: 1 empty email, 3 malformed email.
 * The form closes once the request is handed over; server errors then show in the code form.
 */
public class RetrieveCodeFragment extends GenericFormFragment {

    /**
     * Receives the request and the validation errors; set only by the three-argument constructor.
     */
    protected ConsumeCodeInterface requester;

    EditText emailInput;
    /**
     * The message view may be missing from the layout; the handler then sends an empty message.
     */
    EditText extraDataInput;

    /**
     * Empty constructor to allow reflections
     */
    public RetrieveCodeFragment() {
    }

    public RetrieveCodeFragment(ConsumeCodeInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(buttonAppStyle, accountIsMandatory);
        this.requester = requester;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_retrieve_code, R.id.button_confirm);
        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        emailInput = formDialog.findViewById(R.id.input_retrieve_code_email);
        extraDataInput = formDialog.findViewById(R.id.input_retrieve_code_message);

        setTextFields(new EditText[]{emailInput, extraDataInput});

        submitButton.setOnClickListener(v -> {
            String email = emailInput.getText().toString().trim();
            // A layout without the message field gives extraData "", never null.
            String extraData = extraDataInput != null ? extraDataInput.getText().toString().trim() : "";
            if (email.equals("")) {
                requester.onError(1);
            } else if (!Tools.isEmailValid(email)) {
                requester.onError(3);
            } else {
                requester.retrieveCode(email, extraData);
                // Dismissed only after retrieveCode has returned, so the request is handed over
                // before the form closes.
                formDialog.dismiss();
            }
        });

        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        // Closes without any call to the requester.
        cancelButton.setOnClickListener(v -> formDialog.dismiss());

        return formDialog;
    }
}
