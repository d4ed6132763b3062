/*
 * Shows a fullscreen subscription popup and turns the user's choice into calls on a
 * SubscriptionInterface requester. onCreateDialog builds the view through setDialog from the
 * values stored earlier by setTexts, setInfoButton and setOnClickSubmitButton, so those setters
 * only take effect if called before the dialog is created. The submit button runs either the
 * custom listener or goToPayment. Cancel releases the media player, dismisses the dialog and
 * reports the offer as ignored. For a stored account with a non-empty, non-freemium email, a code
 * field sends its text through consumeCode to a ConsumeCodeTask, whose callbacks
 * onConsumeCodeSuccess and onError save account data or show toasts.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.platform.server.SubscriptionTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.MediaPlayerManager;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;

import org.json.JSONException;
import org.json.JSONObject;

/*
    SubscriptionFragment displays a popup with a back and a submit button.
    The submit button action is determine by setOnClickSubmitButton
    The info button action and background are set with setInfoButton
    The topic of this popup can be customised with setTexts
*/
public class SubscriptionFragment extends DialogFragment implements ConsumeCodeInterface {

    /**
     * Callback with no arguments, used for both the submit and the info button.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * When left null, onCreateDialog wires the submit button to goToPayment instead.
     */
    OnClickListener onClickSubmitButton = null;
    OnClickListener onClickInfoButton = null;
    Button infoButton;
    /**
     * Drawable resource applied as the info button background in setDialog; stays 0 unless
     * setInfoButton ran first.
     */
    int drawableButton;

    /**
     * Loaded lazily from the default shared preferences, both in setDialog and in consumeCode,
     * whenever it is still null.
     */
    Account account;
    Dialog dialog;
    String theTitle;
    String theMessage;
    String submitButtonText;
    String cancelButtonText;
    Button submitButton;
    Button cancelButton;
    View codeLayout;
    EditText codeEditText;
    ImageButton codeButton;
    SharedPreferences sp;

    SubscriptionInterface requester;
    /**
     * Both constructors point this at the fragment itself, so the code button's click ends in this
     * class's consumeCode.
     */
    ConsumeCodeInterface consumeCodeInterface;

    /**
     * Leaves requester null, so the cancel and close clicks skip their notification.
     */
    public SubscriptionFragment(){
        this.consumeCodeInterface = this;
    }

    /**
     * Both constructors set consumeCodeInterface to this fragment.
     */
    public SubscriptionFragment(SubscriptionInterface requester){
        this.requester = requester;
        this.consumeCodeInterface = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before any method that touches dialog, submitButton, cancelButton or sp. The layout
     * needs the cancel and info buttons, plus the title and message views when those texts are
     * set, while the code views are optional and null-checked.
     */
    protected void setDialog(Bundle savedInstanceState,  int fragmentLayout, int submitButtonID) {

        // Build dialog
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Keeps the soft keyboard closed when the popup first opens, even though the layout may
        // contain text fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(fragmentLayout);
        // Outside touches do nothing, so the popup closes only through cancel, close or a
        // successful code.
        dialog.setCanceledOnTouchOutside(false);

        submitButton = (Button) dialog.findViewById(submitButtonID);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        codeLayout = dialog.findViewById(R.id.codeLayout);
        codeEditText = (EditText) dialog.findViewById(R.id.edittext_code);
        codeButton = (ImageButton) dialog.findViewById(R.id.button_code);

        // A null text keeps whatever the layout defines.
        if (theTitle != null) {
            TextView title = (TextView) dialog.findViewById(R.id.title_subscription);
            title.setText(theTitle);
        }

        if (theMessage != null) {
            TextView errorMsg = (TextView) dialog.findViewById(R.id.form_error_msg);
            errorMsg.setText(theMessage);
        }

        if (submitButtonText != null) {
            submitButton.setText(submitButtonText);
        }

        if (cancelButtonText != null) {
            cancelButton.setText(cancelButtonText);
        }

        // Stored in a field because consumeCode and onConsumeCodeSuccess reuse it later.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Load the stored account if none was set
        if (account == null)
            account = Account.loadAccount(sp);

        String email = account.getEmail();

        // An empty email or the freemium email leaves the code input in its layout-defined state
        // with no listeners attached.
        if (!email.equals("")) {
            // The code input is only offered to accounts that are not the freemium one
            if (!email.equals(getActivity().getResources().getString(R.string.freemium_email))) {
                if (codeLayout != null && codeEditText != null) {
                    codeLayout.setVisibility(View.VISIBLE);
                    codeEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Every change shows the button; afterTextChanged then corrects it, so
                            // deleting the last character shows it here and hides it there because
                            // the text is "".
                            Log.d("SubscriptionFragment", "onTextChanged");
                            codeButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            Log.d("SubscriptionFragment", "afterTextChanged");
                            if (editable != null) {
                                if (!editable.toString().equals("")) {
                                    codeButton.setVisibility(View.VISIBLE);
                                } else {
                                    codeButton.setVisibility(View.GONE);
                                }
                            } else {
                                codeButton.setVisibility(View.GONE);
                            }

                        }
                    });

                    codeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The empty second argument makes consumeCode use the ConsumeCodeTask
                            // constructor without a scanned user.
                            String codeString = codeEditText.getText().toString().trim();
                            consumeCodeInterface.consumeCode(codeString, "");
                        }
                    });
                }
            }
        }

        // The background is applied whether or not an info listener was given.
        infoButton = (Button) dialog.findViewById(R.id.info_button);
        infoButton.setBackgroundResource(drawableButton);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes the subscribe layout and names its confirm button as the submit button.
        setDialog(savedInstanceState,R.layout.dialog_subscribe, R.id.button_confirm );

        BlurView blurView = (BlurView) dialog.findViewById(R.id.blurView);
        // Blur is applied only when the layout contains a BlurView.
        if(blurView != null)
            Tools.blur(getActivity(), blurView);

        if(infoButton != null){
            // Without a listener the info button is still shown but has no click handler.
            if(onClickInfoButton != null)
                infoButton.setOnClickListener(view -> {
                    onClickInfoButton.onClick();
                });
        }

        if(onClickSubmitButton == null)
            submitButton.setOnClickListener(view -> {
                 goToPayment();
            });
        else
            submitButton.setOnClickListener(view -> {
                onClickSubmitButton.onClick();
            });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Release MP.

                MediaPlayerManager.getInstance().releaseMediaPlayer();

                if(dialog != null)
                    dialog.dismiss();
                if(requester != null)
                    requester.onSubscriptionIgnored();
            }
        });

        return dialog;

    }

    /**
     * Reports acceptance with 2 when the needsCode resource reads true and 0 otherwise, always
     * with null as the second argument.
     */
    public void goToPayment() {
        if(Tools.isResourceTrue(getActivity().getApplicationContext(), R.string.needsCode))
            requester.onSubscriptionAccepted(2, null);
        else
            requester.onSubscriptionAccepted(0, null);
    }

    public void setOnClickSubmitButton(OnClickListener onClickSubmitButton){
        this.onClickSubmitButton = onClickSubmitButton;
    }

    /**
     * Must be called before onCreateDialog, since setDialog reads drawableButton only once.
     */
    public void setInfoButton(OnClickListener onClickInfoButton, int drawableButton){
        this.drawableButton = drawableButton;
        this.onClickInfoButton = onClickInfoButton;
    }

    /**
     * Null values keep the layout's own texts.
     */
    public void setTexts(String theTitle, String theMessage, String submitButtonText, String cancelButtonText){
        this.theTitle = theTitle;
        this.theMessage = theMessage;
        this.submitButtonText = submitButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    /**
     * Reworks the open dialog into a final state: it shows the message, hides cancel and the code
     * input, and turns submit into a close button that only notifies the requester and does not
     * dismiss anything itself. The isAdded check guards getString, which needs an attached
     * fragment.
     */
    public void onSuccessOrFailure(String message){
        TextView errorMsg = (TextView) dialog.findViewById(R.id.form_error_msg);
        errorMsg.setText(message);
        cancelButton.setVisibility(View.GONE);

        if(codeLayout != null)
            codeLayout.setVisibility(View.GONE);

        if(isAdded()) {
            submitButton.setText(getString(R.string.close));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(requester != null)
                        requester.onSubscriptionIgnored();
                }
            });
        }
    }

    /**
     * The message is rendered as HTML. The submit button then hides the field and starts a
     * SubscriptionTask with the typed email, which reports to the given subscriptionInterface
     * rather than to requester.
     */
    public void displayInputEmail(SubscriptionInterface subscriptionInterface, String message, String savedEmail){
        if(codeLayout != null)
            codeLayout.setVisibility(View.GONE);
        TextView errorMsg = (TextView) dialog.findViewById(R.id.form_error_msg);
        errorMsg.setText(Html.fromHtml(message));

        EditText emailInput = (EditText) dialog.findViewById(R.id.input_email);
        emailInput.setVisibility(View.VISIBLE);
        emailInput.setText(savedEmail);

        submitButton.setText(getString(R.string.validate));
        submitButton.setOnClickListener(view -> {
            emailInput.setVisibility(View.GONE);
            (new SubscriptionTask(subscriptionInterface, emailInput.getText().toString()))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }


    @Override
    public void consumeCode(String code, String userQRScanned) {

        // Get stored account
        if (account == null)
            account = Account.loadAccount(sp);

        int userID = account.getUserId();
        // Consume the entered code to activate the subscription
        ConsumeCodeTask consumeCodeTask;
        if(!userQRScanned.equals(""))
            consumeCodeTask = new ConsumeCodeTask(this, code, userQRScanned, userID);
        else
            consumeCodeTask = new ConsumeCodeTask(this, code, userID);

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them.
        consumeCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A JSONException while saving is only printed, and the dialog is dismissed anyway.
     */
    public void onConsumeCodeSuccess(JSONObject jsonObject){
        Log.d("onConsumeCodeSuccess", "Good Code BPCE");
        try {
            ConnectionConstants.setAccountData(jsonObject, sp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.dismiss();
        // Runs after dismiss; the toast is only shown while the fragment is still attached.
        if (isAdded())
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.subscription_activated));
    }

    /**
     * Does nothing once the fragment is detached; each listed errorType shows its string resource
     * as a toast, and any other value shows nothing.
     */
    public void onError(int errorType){
        if (!isAdded()) return;
        switch (errorType) {
            case 18:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_server_down));
                break;
            case 99:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_undefined));
                break;
            case 13:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_invalid_code));
                break;
            case 14:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code));
                break;
            case 15:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code_by_me));
                break;
        }
    }

    public void showConsumeCodeFragment(){
    }

    public void retrieveCode(String courseName, String courseType){
    }

    public void doRetrieveCode(){
    }
}
