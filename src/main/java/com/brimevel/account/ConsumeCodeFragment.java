/*
 * Builds the access-code dialog and turns each button into one call on the requester: confirm
 * checks the code field and passes code and login on, the link asks for the lost-code form, and
 * cancel only closes the dialog. setDialog must run first, because every later step reads
 * formDialog and submitButton. Apart from the requester, the only state kept here is the two input
 * views.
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
 * Form to enter an access code, with an optional login attached to it, handed to the requester's
 * consumeCode. A link opens the form to get the code back by email (doRetrieveCode). Errors are
 * shown through the requester's onError (1 for an empty code).
 */
public class ConsumeCodeFragment extends GenericFormFragment {

    /**
     * Receives every action of this form; only the three-argument constructor sets it, so it stays
     * null after the no-argument one.
     */
    protected ConsumeCodeInterface requester;

    /**
     * Looked up in onCreateDialog; the submit handler allows the login view to be missing from the
     * layout.
     */
    EditText codeInput;
    EditText loginInput;

    /**
     * Empty constructor to allow reflections
     */
    public ConsumeCodeFragment() {
    }

    /**
     * The typeface and the account flag go to the parent form unchanged; only the requester is
     * kept here.
     */
    public ConsumeCodeFragment(ConsumeCodeInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(buttonAppStyle, accountIsMandatory);
        this.requester = requester;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_consume_code, R.id.button_confirm);
        BlurView blurView = formDialog.findViewById(R.id.blurView);
        // A layout without a blur view still works; the dialog is just shown without blur.
        if (blurView != null) Tools.blur(getActivity(), blurView);

        codeInput = formDialog.findViewById(R.id.input_consume_code);
        loginInput = formDialog.findViewById(R.id.input_consume_code_login);

        // Passes both inputs to the parent form, code first.
        setTextFields(new EditText[]{codeInput, loginInput});

        submitButton.setOnClickListener(v -> {
            // Makes this form the requester's current one again, so its errors show here even
            // after the lost-code form was cancelled.
            requester.showConsumeCodeFragment();
            // Trimming makes a code of only spaces count as empty: "   " becomes "" and gives
            // error 1 instead of a request.
            String code = codeInput.getText().toString().trim();
            // When the layout has no login field the login is sent as an empty string, never null.
            String login = loginInput != null ? loginInput.getText().toString().trim() : "";
            if (code.equals("")) {
                requester.onError(1);
            } else {
                // The dialog stays open here; closing it is left to the requester.
                requester.consumeCode(code, login);
            }
        });

        Button retrieveCodeButton = formDialog.findViewById(R.id.button_retrieve_code);
        // Only tells the requester, and this dialog stays open, which is why submit makes it the
        // current form again.
        retrieveCodeButton.setOnClickListener(v -> requester.doRetrieveCode());

        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        // Closes the dialog without telling the requester.
        cancelButton.setOnClickListener(v -> formDialog.dismiss());

        return formDialog;
    }
}
