/*
 * Builds the professional sign-up form dialog, checks its inputs and hands a filled Account to the
 * requester. onCreateDialog binds the fields, masks both password inputs, fills the type spinner
 * behind a hint entry, and wires the confirm, cancel, terms-link and show/hide-password buttons. A
 * confirm click first sets the requester's account type. It then reports success if onSuccess has
 * already run; otherwise it validates the trimmed inputs in a fixed order, scrolling to the top
 * and sending an error code on the first failure. onSuccess hides the form, cancel button and
 * title, shows the success views, and then defers to the parent class.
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.SpinnerAdapter;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpProfessionalFragment extends SignUpOrConnectFormFragment {
    EditText signUpEstablishment;
    EditText signUpCity;
    EditText signUpZip;
    EditText signUpPhoneNumber;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpPartnerCode;
    CheckBox signUpCheckBoxEndSubscriptionLetter;
    CheckBox newsletter;
    CheckBox statLetter;
    CheckBox saveData;
    CheckBox signUpCheckBoxCGU;
    TextView signUpLinkCGU;
    Spinner spinnerInstitutionType;
    EditText[] formEditTexts;
    Button cancelButton;
    /**
     * Set to true only in onSuccess, once the view swap has happened. After that, confirm reports
     * success instead of validating again.
     */
    boolean isFinished;
    TextView title;
    ScrollView scrollView;

    public SignUpProfessionalFragment() {}

    public SignUpProfessionalFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
        isFinished = false;
        // The back key and outside touches cannot dismiss this dialog, so the cancel and confirm
        // buttons are the ways out.
        setCancelable(false);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run first, because every lookup below reads formDialog and the confirm
        // listener uses submitButton.
        setDialog(savedInstanceState, R.layout.dialog_sign_up_professional, R.id.button_confirm);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) {
            Tools.blur(getActivity(), blurView);
        }

        signUpEstablishment = formDialog.findViewById(R.id.input_institution_name);
        spinnerInstitutionType = formDialog.findViewById(R.id.spinner_institution_type);
        signUpCity = formDialog.findViewById(R.id.input_sign_up_city);
        signUpZip = formDialog.findViewById(R.id.input_sign_up_zip);
        signUpPhoneNumber = formDialog.findViewById(R.id.input_sign_up_phone_number);
        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = formDialog.findViewById(R.id.input_sign_up_password_confirm);
        signUpPartnerCode = formDialog.findViewById(R.id.input_partner_code);
        signUpCheckBoxEndSubscriptionLetter = formDialog.findViewById(R.id.input_end_subscription_letter);
        newsletter = formDialog.findViewById(R.id.input_newsletter);
        statLetter = formDialog.findViewById(R.id.input_stats_letter);
        saveData = formDialog.findViewById(R.id.input_save_data);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);
        scrollView = formDialog.findViewById(R.id.content);

        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());
        title = formDialog.findViewById(R.id.title);
        // Besides the link movement method, a tap on the terms text opens the cgu_link string in a
        // browser through an ACTION_VIEW intent.
        signUpLinkCGU.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)));
            startActivity(browserIntent);
        });


        // Both fields start masked with the shared singleton instance, which showHidePassword
        // compares against. The typeface is set afterwards so that both fields show the default
        // typeface.
        signUpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPassword.setTypeface(Typeface.DEFAULT);
        signUpPasswordConfirm.setTypeface(Typeface.DEFAULT);

        String[] inst_type_text_no_hint = getActivity().getResources().getStringArray(R.array.institution_type_pro_table);
        // On crée le spinner des types d'établissement
        String[] inst_type_text = new String[inst_type_text_no_hint.length + 1];

        // Slot 0 holds the hint text from a string resource, so the real types shift to positions
        // 1 onward.
        inst_type_text[0] = getActivity().getResources().getString(R.string.institution_type);
        for (int i = 0; i < inst_type_text_no_hint.length; i++) {
            inst_type_text[i+1] = inst_type_text_no_hint[i] ;
        }

        SpinnerAdapter spinnerAdapter_instType = new SpinnerAdapter(getActivity(), R.layout.spinner_sheet_activity, inst_type_text, spinnerInstitutionType);
        spinnerInstitutionType.setAdapter(spinnerAdapter_instType);

        formEditTexts = new EditText[] {signUpEstablishment, signUpCity, signUpZip, signUpPhoneNumber, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpPartnerCode};
        if (getResources().getIdentifier("input_sign_up_code","id", getActivity().getPackageName()) != 0) {
            formEditTexts = new EditText[] {signUpEstablishment, signUpCity, signUpZip, signUpPhoneNumber, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpPartnerCode};
        }
        setTextFields(formEditTexts);

        submitButton.setOnClickListener(view -> {
                // The account type is set on every click, before the finished check and before
                // validation, so it is set even when the input is rejected.
                requester.setAccountType(SignUpOrConnectInterface.AccountType.PROFESSIONAL);
                if (isFinished) {
                    requester.onCreateAccountSuccess(1, null);

                } else {
                    String institution = signUpEstablishment.getText().toString().trim();
                    String city = signUpCity.getText().toString().trim();
                    String zip = signUpZip.getText().toString().trim();
                    String phoneNumber = signUpPhoneNumber.getText().toString().trim();
                    String email = signUpEmail.getText().toString().trim();
                    String password = signUpPassword.getText().toString().trim();
                    String passwordConfirm = signUpPasswordConfirm.getText().toString().trim();
                    String partnerCode = signUpPartnerCode.getText().toString().trim();

                    // The phone number and partner code are optional; every other text field must
                    // be non-empty after trimming.
                    if (institution.equals("") || city.equals("") || zip.equals("") || email.equals("") || password.equals("") || passwordConfirm.equals("")) {
                        // Each failure scrolls the form back to its top before the error code goes
                        // to the requester.
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(1);
                    } else if (!password.equals(passwordConfirm)) {
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(2);

                    } else if (password.length() < 6){
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(5);

                    } else if (!Tools.isEmailValid(email)) {
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(3);

                    }else if(!signUpCheckBoxCGU.isChecked()) {
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(4);

                    }else if(!saveData.isChecked()) {
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(7);

                    } else if (spinnerInstitutionType.getSelectedItemPosition() == 0){
                        scrollView.fullScroll(View.FOCUS_UP);
                        requester.onError(6);

                    } else {
                        // The server table is indexed with position minus one to undo the hint
                        // slot, so it must match institution_type_pro_table entry for entry. For
                        // example, spinner position 1 sends types_of_inst[0].
                        final String[] types_of_inst = getActivity().getResources().getStringArray(R.array.institution_type_pro_server_table);
                        requester.createAccount(new Account(institution, types_of_inst[spinnerInstitutionType.getSelectedItemPosition() - 1], city, zip, phoneNumber, email, password, partnerCode,
                                signUpCheckBoxEndSubscriptionLetter.isChecked(), newsletter.isChecked(), statLetter.isChecked()));
                    }
                }


        });

        cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(view -> {
            formDialog.dismiss();
        });

        ImageButton ic_SHCP = formDialog.findViewById(R.id.SHCPImg);
        ic_SHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword(signUpPasswordConfirm);

            }
        });
        ImageButton ic_SHP = formDialog.findViewById(R.id.SHPImg);
        ic_SHP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword(signUpPassword);

            }
        });

        return formDialog;
    }

    /**
     * Masks or reveals a field by comparing its method with the password singleton. The first tap
     * reveals the text, because the field starts masked. Any method other than the singleton
     * counts as revealed, so the next tap masks the field again.
     */
    public void showHidePassword(EditText inputField){
        if(inputField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onSuccess(Context context) {
        // With no dialog, the view swap is skipped and isFinished stays false, but the parent's
        // onSuccess still runs.
        if (formDialog != null) {
            ScrollView content = formDialog.findViewById(R.id.content);
            content.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ConstraintLayout successTvs = formDialog.findViewById(R.id.success_tvs);
            title.setVisibility(View.GONE);
            successTvs.setVisibility(View.VISIBLE);

            isFinished = true;

        }
        super.onSuccess(context);

    }


}
