/*
 * Shows a full-screen sign-up form for an individual account: pseudo, email, a password with
 * confirmation, an optional code and several checkboxes, some of which are looked up only when the
 * app defines their IDs. The submit handler validates in a fixed order and, on the first failure,
 * scrolls to the top and reports an error code. When every check passes it builds an Account and
 * hands it to the requester's createAccount. onSuccess(Context) replaces the form with the success
 * views and sets isFinished, after which submit reports success to the requester instead of
 * validating again.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Fragment for creating an individual account
 * An error message may be displayed with incorrect fields
 */
public class SignUpIndividualFragment extends SignUpOrConnectFormFragment {

    /**
     * Compared with the trimmed password, so "  abc12  " counts as length 5 and is rejected with
     * code 5.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /* Dialog fields */
    EditText signUpPseudo;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpCode;
    TextView signUpLinkCGU;

    /* CheckBoxes */
    CheckBox signUpCheckBoxCGU;
    CheckBox signUpCheckBoxEndSubscriptionLetter;
    CheckBox signUpCheckBoxNewsletter;
    CheckBox signUpCheckBoxData;
    CheckBox signUpCheckBoxStatsLetter;

    /* Buttons */
    Button cancelButton;
    /**
     * Holds the fields whose edits hide the error message; it gains the code field when that field
     * exists.
     */
    EditText[] formEditTexts;

    ScrollView scrollView; //links to dialog scroll bar
    /**
     * Flips to true in onSuccess and changes what the submit button does.
     */
    boolean isFinished;


    /**
     * Empty constructor to allow reflections
     */
    public SignUpIndividualFragment() {
    }

    public SignUpIndividualFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
        isFinished = false;
        // Back press and outside taps cannot cancel this fragment.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_sign_up_individual, R.id.button_confirm);
        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);
        formDialog.setCanceledOnTouchOutside(false); //can not close by touching outside

        signUpPseudo = formDialog.findViewById(R.id.input_sign_up_pseudo);
        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = formDialog.findViewById(R.id.input_sign_up_password_confirm);
        scrollView = formDialog.findViewById(R.id.scroll_view);

        // Both password fields start masked, and showHidePassword compares against this exact
        // singleton to detect the masked state.
        signUpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPassword.setTypeface(Typeface.DEFAULT);
        signUpPasswordConfirm.setTypeface(Typeface.DEFAULT);

        // getIdentifier returns 0 when no ID of that name exists in the app's package, so the
        // optional checkbox is looked up only when the ID exists; otherwise the field stays null
        // and counts as unchecked on submit.
        if (getResources().getIdentifier("input_end_subscription_letter", "id", getActivity().getPackageName()) != 0) {
            signUpCheckBoxEndSubscriptionLetter = formDialog.findViewById(R.id.input_end_subscription_letter);
        }
        // Looked up without such a check; findViewById gives null when the layout lacks the view,
        // and the submit handler treats null as unchecked.
        signUpCheckBoxNewsletter = formDialog.findViewById(R.id.input_newsletter);

        if (getResources().getIdentifier("input_stats_letter", "id", getActivity().getPackageName()) != 0) {
            signUpCheckBoxStatsLetter = formDialog.findViewById(R.id.input_stats_letter);
        }

        signUpCheckBoxData = formDialog.findViewById(R.id.input_save_data);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);

        formErrorTv = formDialog.findViewById(R.id.form_error_msg);

        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the terms text opens the URL from the cgu_link string with whatever app handles
        // ACTION_VIEW.
        signUpLinkCGU.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)))));

        formEditTexts = new EditText[]{signUpPseudo, signUpEmail, signUpPassword, signUpPasswordConfirm};

        if (getResources().getIdentifier("input_sign_up_code", "id", getActivity().getPackageName()) != 0) {
            signUpCode = formDialog.findViewById(R.id.input_sign_up_code);
            // The array is rebuilt rather than extended, so edits to the code field also hide the
            // error message.
            formEditTexts = new EditText[]{signUpPseudo, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpCode};
        }

        setTextFields(formEditTexts);
        submitButton.setOnClickListener(v -> {
            // After success the confirm button no longer validates; it reports success to the
            // requester with the arguments 1 and null.
            if (isFinished) {
                requester.onCreateAccountSuccess(1, null);
            } else {
                String pseudo = signUpPseudo.getText().toString().trim();
                String email = signUpEmail.getText().toString().trim();
                String password = signUpPassword.getText().toString().trim();
                String confirmPassword = signUpPasswordConfirm.getText().toString().trim();
                String code = null;
                // Stays null when the layout has no code field, and is then passed to Account as
                // null.
                if (signUpCode != null) code = signUpCode.getText().toString().trim();

                // Checks run in this order and stop at the first failure: any empty field (code
                // 1), mismatched passwords (2), a password shorter than PASSWORD_MIN_LENGTH (5),
                // an invalid email (3), an unticked data box (7), an unticked terms box (4) and an
                // invalid pseudo (8). For example, matching passwords "abc" give code 5 even if
                // the email is also malformed. Each failure scrolls to the top before the code is
                // reported.
                if (pseudo.equals("") || email.equals("") || password.equals("") || confirmPassword.equals("")) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(1);
                } else if (!password.equals(confirmPassword)) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(2);
                } else if (password.length() < PASSWORD_MIN_LENGTH) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(5);
                } else if (!Tools.isEmailValid(email)) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(3);
                } else if (!signUpCheckBoxData.isChecked()) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(7);
                } else if (!signUpCheckBoxCGU.isChecked()) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(4);
                } else if (!Tools.isPseudoValid(pseudo)) {
                    scrollView.fullScroll(View.FOCUS_UP);
                    requester.onError(8);
                } else {
                    // Optional boxes that are absent from the layout are sent as false.
                    boolean isCheckedEndSubscriptionLetter = false;
                    if (signUpCheckBoxEndSubscriptionLetter != null)
                        isCheckedEndSubscriptionLetter = signUpCheckBoxEndSubscriptionLetter.isChecked();

                    boolean isCheckedNewsletter = false;
                    if (signUpCheckBoxNewsletter != null)
                        isCheckedNewsletter = signUpCheckBoxNewsletter.isChecked();

                    boolean isCheckedStatsLetter = false;
                    if (signUpCheckBoxStatsLetter != null)
                        isCheckedStatsLetter = signUpCheckBoxStatsLetter.isChecked();

                    // Values reach Account already trimmed; the data and terms boxes are only
                    // checked and are not passed on.
                    requester.createAccount(new Account(email, password, pseudo, code, isCheckedEndSubscriptionLetter, isCheckedNewsletter, isCheckedStatsLetter));
                }
            }
        });
        cancelButton = formDialog.findViewById(R.id.button_cancel);
        // Cancel dismisses the dialog even though the fragment is non-cancelable, because that
        // flag blocks only back press and outside taps.
        cancelButton.setOnClickListener(v -> formDialog.dismiss());


        ImageButton buttonShowHidePassword = formDialog.findViewById(R.id.SHPImg);
        buttonShowHidePassword.setOnClickListener(v -> showHidePassword(signUpPassword));

        ImageButton buttonShowHideCfrmPassword = formDialog.findViewById(R.id.SHCPImg);
        buttonShowHideCfrmPassword.setOnClickListener(v -> showHidePassword(signUpPasswordConfirm));

        return formDialog;
    }

    /**
     * Toggles one field between masked and plain text; any transformation other than the password
     * one, including HideReturns, switches the field back to masked.
     */
    public void showHidePassword(EditText password) {
        if (password.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) { //show password
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else { //hide password
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onSuccess(Context context) {
        // formDialog is null when the dialog was never created; in that case only the base
        // onSuccess runs.
        if (formDialog != null) {
            formDialog.findViewById(R.id.content).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            LinearLayout successMsg = formDialog.findViewById(R.id.success_tvs);
            successMsg.setVisibility(View.VISIBLE);
            isFinished = true;
        }
        // Called after the views change, in both branches.
        super.onSuccess(context);
    }
}
