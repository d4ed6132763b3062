/*
 * Base for the account dialogs: it builds a full-screen translucent Dialog from a layout, keeps
 * references to the dialog's submit button and error text view, and manages that error view.
 * Subclasses must call setDialog first in onCreateDialog, because setTextFields and
 * showFormErrorMsg read the formErrorTv and submitButton that it stores. Errors appear through
 * showFormErrorMsg and disappear as soon as the user edits any registered field.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevel.utils.IConnect;
import com.example.brimevel.R;

/**
 * Abstract generic form
 */
public abstract class GenericFormFragment extends DialogFragment implements IConnect {

    protected Button submitButton;
    protected Dialog formDialog;
    protected TextView formErrorTv;

    /* Customisation */
    Typeface buttonAppStyle;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    boolean accountIsMandatory;

    /**
     * Constructor on which customisation is done
     *
     * @param buttonAppStyle to update
     */
    public GenericFormFragment(Typeface buttonAppStyle, boolean accountIsMandatory) {
        this.buttonAppStyle = buttonAppStyle;
        this.accountIsMandatory = accountIsMandatory;
    }

    /**
     * Leaves buttonAppStyle null, in which case setDialog keeps the layout's button font.
     */
    public GenericFormFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * To initialise form appearance
     *
     * @param savedInstanceState to initialise Dialog
     * @param xmlLayoutID        to inflate Dialog
     */
    protected void setDialog(Bundle savedInstanceState, int xmlLayoutID, int submitButtonID) {
        formDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        formDialog.setContentView(xmlLayoutID);
        // This only disables closing by a touch outside the dialog.
        formDialog.setCanceledOnTouchOutside(false);

        submitButton = formDialog.findViewById(submitButtonID);

        /* Overwrite default fonts */
        if (buttonAppStyle != null) submitButton.setTypeface(buttonAppStyle);

        // Layouts used with this class are expected to contain a view with this ID, because the
        // error methods use formErrorTv without null checks.
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);
    }

    /**
     * To remove error message in fields
     *
     * @param textFields fields whose edition hides the error message
     */
    protected void setTextFields(EditText[] textFields) {

        for (int i = 0; i < textFields.length; i++) {
            EditText field = textFields[i];
            // Null entries are skipped, so callers may pass fields that are missing from their
            // layout.
            if (field != null) {
                field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every change, including programmatic setText, and hides the
                        // error only while it is visible.
                        if (formErrorTv.getVisibility() == View.VISIBLE) {
                            formErrorTv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }
        }
    }

    /**
     * Shows the error message displayed by the form
     *
     * @param msg error message
     */
    @Override
    public void showFormErrorMsg(String msg) {
        if (formErrorTv.getVisibility() == View.GONE) {
            formErrorTv.setVisibility(View.VISIBLE);
        }
        // The message is parsed as HTML, so tags and links in it are rendered, and the movement
        // method makes those links tappable.
        formErrorTv.setText(Html.fromHtml(msg));
        formErrorTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Makes the text blink: with reverse mode and two repeats the alpha runs three 50 ms
        // passes, from 0 to 1, back to 0, then to 1 again, so the text ends fully opaque.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(2);
        formErrorTv.startAnimation(anim);
    }

    /* Other */

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
