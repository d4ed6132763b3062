/*
 * Builds the sign-up form dialog for an institution account and turns its inputs into an Account
 * request. onCreateDialog inflates the layout through setDialog, binds the fields, fills the
 * institution-type spinner with a hint entry in front, and wires the confirm and cancel buttons. A
 * confirm click trims the inputs, runs the checks in a fixed order, and then either reports an
 * error code to the requester or asks it to create the account. Once onSuccess runs, the form is
 * replaced by the success views, and the isFinished flag turns the next confirm click into a
 * success report.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.SpinnerAdapter;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpInstitutionFragment extends SignUpOrConnectFormFragment {
    EditText signUpInstitution;
    EditText signUpContactName;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpAddress;
    EditText signUpCity;
    EditText signUpZip;
    EditText signUpPhoneNumber;
    CheckBox signUpCheckBoxCGU;
    TextView signUpLinkCGU;
    Spinner spinnerInstitutionType;
    EditText[] formEditTexts;
    Button cancelButton;
    /**
     * Starts false and becomes true only in onSuccess. While it is true, the confirm button skips
     * validation and reports success instead.
     */
    boolean isFinished;

    public SignUpInstitutionFragment() {}

    public SignUpInstitutionFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(requester, buttonAppStyle, accountIsMandatory);
        isFinished = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run before the lookups below, because they all read formDialog and the
        // listener code uses submitButton.
        setDialog(savedInstanceState, R.layout.dialog_sign_up_institution, R.id.button_confirm);
        BlurView blurView = formDialog.findViewById(R.id.blurView);
        // The layout may have no blur view, so the blur is applied only when one is found.
        if (blurView != null) {
            Tools.blur(getActivity(), blurView);
        }
        signUpInstitution = formDialog.findViewById(R.id.input_sign_up_institution_name);
        signUpContactName = formDialog.findViewById(R.id.input_sign_up_contact_name);
        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = formDialog.findViewById(R.id.input_sign_up_password_confirm);
        signUpAddress = formDialog.findViewById(R.id.input_sign_up_address);
        signUpCity = formDialog.findViewById(R.id.input_sign_up_city);
        signUpZip = formDialog.findViewById(R.id.input_sign_up_zip);
        signUpPhoneNumber = formDialog.findViewById(R.id.input_sign_up_phone_number);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);
        // Lets links inside the terms text respond to taps.
        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());
        spinnerInstitutionType = formDialog.findViewById(R.id.spinner_institution_type);
        String[] inst_type_text_no_hint = getActivity().getResources().getStringArray(R.array.institution_type_table);
        // On crée le spinner des types d'établissement
        String[] inst_type_text = new String[inst_type_text_no_hint.length + 1];

        // Slot 0 holds a hint and not a real type, so the array is one longer than the resource.
        // For example, 4 types give 5 entries, and the types sit at positions 1 to 4.
        inst_type_text[0] = "Type d'institution";
        for (int i = 0; i < inst_type_text_no_hint.length; i++) {
            inst_type_text[i+1] = inst_type_text_no_hint[i] ;
        }

        SpinnerAdapter spinnerAdapter_instType = new SpinnerAdapter(getActivity(), R.layout.spinner_sheet_activity, inst_type_text, spinnerInstitutionType);
        spinnerInstitutionType.setAdapter(spinnerAdapter_instType);

        formEditTexts = new EditText[] {signUpInstitution, signUpContactName, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpAddress, signUpCity, signUpZip};
        // The phone field joins the field list only when the package has an id resource named
        // input_sign_up_code.
        if (getResources().getIdentifier("input_sign_up_code","id", getActivity().getPackageName()) != 0) {
            formEditTexts = new EditText[] {signUpInstitution, signUpContactName, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpAddress, signUpCity, signUpZip, signUpPhoneNumber};
        }
        setTextFields(formEditTexts);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isFinished) {
                    // After a successful sign-up, confirm closes the flow by reporting success
                    // with 1 and null rather than creating a second account.
                    requester.onCreateAccountSuccess(1, null);

                } else {
                    // Every value is trimmed, so a field that holds only spaces counts as empty.
                    String institution = signUpInstitution.getText().toString().trim();
                    String contactName = signUpContactName.getText().toString().trim();
                    String email = signUpEmail.getText().toString().trim();
                    String password = signUpPassword.getText().toString().trim();
                    String passwordConfirm = signUpPasswordConfirm.getText().toString().trim();
                    String address = signUpAddress.getText().toString().trim();
                    String city = signUpCity.getText().toString().trim();
                    String zip = signUpZip.getText().toString().trim();
                    String phoneNumber = signUpPhoneNumber.getText().toString().trim();

                    // The checks run in this order and only the first failure is reported. The
                    // phone number is not required here and may be sent empty.
                    if (institution.equals("") || email.equals("") || password.equals("") || passwordConfirm.equals("") || address.equals("") || city.equals("") || zip.equals("") || contactName.equals("")) {
                        requester.onError(1);
                    } else if (!password.equals(passwordConfirm)) {
                        requester.onError(2);

                    } else if (password.length() < 6){
                        requester.onError(5);

                    } else if (!Tools.isEmailValid(email)) {
                        requester.onError(3);

                    }else if(!signUpCheckBoxCGU.isChecked()) {
                        requester.onError(4);

                    } else if (spinnerInstitutionType.getSelectedItemPosition() == 0){
                        requester.onError(6);

                    } else {
                        // The server table is indexed with position minus one to undo the hint
                        // shift, so it must line up entry for entry with institution_type_table.
                        // For example, spinner position 3 sends types_of_inst[2].
                        final String[] types_of_inst = getActivity().getResources().getStringArray(R.array.institution_type_server_table);
                        requester.createAccount(new Account(email, password, contactName, address, institution, types_of_inst[spinnerInstitutionType.getSelectedItemPosition() - 1], city, zip, phoneNumber));
                    }
                }


            }
        });

        cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses the dialog and tells the requester nothing.
                formDialog.dismiss();

            }
        });

        return formDialog;
    }

    @Override
    public void onSuccess() {
        RelativeLayout content = formDialog.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        LinearLayout successTvs = formDialog.findViewById(R.id.success_tvs);
        successTvs.setVisibility(View.VISIBLE);

        isFinished = true;

    }


}
