/*
 * Drives the app's account and subscription dialogs. It creates and reuses DialogFragments for
 * connecting, signing up, consuming or retrieving a code and subscribing, and starts the matching
 * server AsyncTasks on the thread pool with this object as their callback target. The results come
 * back through the implemented interface methods. Success paths store the server JSON into the
 * default SharedPreferences through ConnectionConstants.setAccountData, then set a step on
 * MainActivity and call manageDialogs. All instances share a static Context that must be an
 * Activity, and in most paths a MainActivity. currentFragment records the dialog most recently
 * shown, and onError writes its form messages there.
 */
package com.teltano.stimart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.common.activities.MainActivity;
import com.brimevel.account.Account;
import com.brimevel.account.ConnectFragment;
import com.brimevel.account.ConsumeCodeFragment;
import com.brimevel.account.RetrieveCodeFragment;
import com.brimevel.account.SignUpIndividualFragment;
import com.brimevel.account.SignUpModeFragment;
import com.brimevel.account.SignUpOrConnectFragment;
import com.brimevel.account.SignUpProfessionalFragment;
import com.brimevel.account.SubscriptionFragment;
import com.brimevel.billing.InAppPurchaseFragment;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.ErrorCodeInterface;
import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.AttachToInstitutionTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.platform.server.CreateAccountTask;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.LogInTask;
import com.brimevel.platform.server.RenewCodeTask;
import com.brimevel.platform.server.RetrieveCodeTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.IConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe SubscribeAndAddAccount liste les méthodes de création d'un compte et de souscription à STIMART
 * Les méthodes permettant d'afficher un DialogFragment de création/connexion chargement de code de consommation
 * ou de souscription à STIMART
 */
public class SubscribeAndAddAccount
        implements SubscriptionInterface, SignUpOrConnectInterface, ErrorCodeInterface, ConsumeCodeInterface {
    private static final String TAG = "Subscribe&AddAcc";
    /**
     * Singleton returned by getInstance and created on its first call; the two-argument
     * constructor builds separate instances that are never stored here.
     */
    private static SubscribeAndAddAccount subscribeAndAddAccount;

    /**
     * Static, so every instance shares it, and each constructor and each getInstance call
     * overwrites it; all fragment showing casts it to Activity.
     */
    protected static Context mContext;
    /**
     * Starts true in both constructors and is overwritten by each showDialogSubscribe call.
     */
    protected boolean closeAppOnSubscribe;
    /**
     * Set by doSelectTypeForSignUp. onCreateAccountSuccess clears it when the new account already
     * has a valid subscription, and on a nonzero status it uses it to choose between the
     * subscription path and returning to the menu.
     */
    protected boolean gotoSubscribe;
    public IConnect iConnect;
    public SharedPreferences sp;
    public ConsumeCodeInterface dialogSubscribe;
    /**
     * Created eagerly, so launchInAppFragment always reuses this one instance and guards with
     * isAdded.
     */
    public InAppPurchaseFragment dialogInAppPurchase = new InAppPurchaseFragment();
    /**
     * Defaults to INDIVIDUAL and changes only through setAccountType; onCreateAccountSuccess uses
     * it to pick which sign-up dialog to notify or dismiss.
     */
    protected SignUpOrConnectInterface.AccountType accountType = SignUpOrConnectInterface.AccountType.INDIVIDUAL;
    public Typeface theAppStyle = null;
    /**
     * These slots stay null until a getter or show method creates a fragment, unless the
     * two-argument constructor has preset them to one shared IConnect.
     */
    public IConnect dialogConnect;
    public IConnect dialogSignUpMode;
    public IConnect dialogSignUpIndividual;
    public IConnect dialogSignUpProfessional;
    /**
     * Target of onError messages, reassigned each time a connect, sign-up, consume-code or
     * retrieve-code dialog is shown.
     */
    public IConnect currentFragment;
    public SignUpOrConnectFragment dialogConnectOrSignUp;
    /**
     * Assigned only in the constructors. Step 3 of onSubscriptionAccepted therefore loads a fresh
     * Account from sp to read the new end date.
     */
    protected Account account;
    ConsumeCodeFragment consumeCodeFragment;
    RetrieveCodeFragment retrieveCodeFragment;

    /**
     * Used by getInstance; every dialog slot stays null, so the lazy getters build real fragments
     * on demand.
     */
    public SubscribeAndAddAccount(Context context) {
        mContext = context;
        this.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.account = Account.loadAccount(sp);
        this.closeAppOnSubscribe = true;
    }

    /**
     * Points iConnect, currentFragment and the connect, mode and both sign-up slots at the same
     * object. The null checks in doConnect, doSignUp and the getters then skip creation and show
     * that object instead. dialogConnectOrSignUp and the code fragments are still created lazily.
     */
    public SubscribeAndAddAccount(Context context, IConnect iConnect) {
        this.iConnect = iConnect;
        this.currentFragment = iConnect;
        this.dialogConnect = iConnect;
        this.dialogSignUpMode = iConnect;
        this.dialogSignUpIndividual = iConnect;
        this.dialogSignUpProfessional = iConnect;
        mContext = context;
        this.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.account = Account.loadAccount(sp);
        this.closeAppOnSubscribe = true;
    }

    /**
     * account is loaded only when the instance is first built; later calls leave it as it was.
     */
    public static SubscribeAndAddAccount getInstance(Context context) {
        // Later calls replace the stored Context with the argument and refresh the preferences
        // from it.
        Log.e(TAG, "INSTANCE SUBSCRIBE : " + subscribeAndAddAccount);
        if (subscribeAndAddAccount == null) {
            subscribeAndAddAccount = new SubscribeAndAddAccount(context);
        } else {
            // mContext now points at the Activity of the latest caller.
            mContext = context;
            subscribeAndAddAccount.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return subscribeAndAddAccount;
    }

    /**
     * The gotoSubscribe flag only matters when the fragment is first created; later calls return
     * the cached fragment with its original flag.
     */
    public IConnect getDialogConnectOrSignUp(boolean gotoSubscribe) {
        Log.d(TAG, "is dialogConnectOrSignup not null ? " + dialogConnectOrSignUp);
        if (dialogConnectOrSignUp == null) {
            this.dialogConnectOrSignUp = new SignUpOrConnectFragment(this, theAppStyle, gotoSubscribe);
        }
        return dialogConnectOrSignUp;
    }

    /**
     * Same caching as getDialogConnectOrSignUp: a preset or earlier fragment is returned and the
     * flag is ignored.
     */
    public IConnect getDialogSignUpIndividual(boolean gotoSubscribe) {
        if (dialogSignUpIndividual == null) {
            this.dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, gotoSubscribe);
        }
        return dialogSignUpIndividual;
    }

    /**
     * Also called by onCreateAccountSuccess with true, which creates the professional fragment
     * there if it was never shown.
     */
    public IConnect getDialogSignUpProfessional(boolean gotoSubscribe) {
        Log.e("TRACK", "1" + dialogSignUpProfessional);
        if (dialogSignUpProfessional == null) {
            this.dialogSignUpProfessional = new SignUpProfessionalFragment(this, theAppStyle, gotoSubscribe);
        }
        Log.e("TRACK", "2" + dialogSignUpProfessional);
        return dialogSignUpProfessional;
    }


    /**
     * closeAppOnSubscribe is stored even when the dialog is already visible. The texts are applied
     * only on the call that actually shows it, so a second call while it is on screen leaves the
     * old texts.
     */
    public void showDialogSubscribe(String text, String linkImage, String priceInstruction,
                                    String priceText, boolean closeAppOnSubscribe) {
        this.closeAppOnSubscribe = closeAppOnSubscribe;
        if (dialogSubscribe == null) {
            dialogSubscribe = new SubscriptionFragment(this);
        }
        if (!dialogSubscribe.isAdded()) {
            dialogSubscribe.show(((Activity) mContext).getFragmentManager(), "subscribe");
            dialogSubscribe.setTexts(text, linkImage, priceInstruction, priceText);
        }
    }

    /**
     * Unlike doSignUp, there is no isAdded check before show, and the fragment is always created
     * with gotoSubscribe true.
     */
    public void showDialogSignUpIndividual() {
        if (dialogSignUpIndividual == null) {
            dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, true);
        }
        currentFragment = dialogSignUpIndividual;
        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");
    }

    /**
     * currentFragment is switched before the isAdded early return, so errors go to the
     * consume-code dialog even when it was already on screen.
     */
    @Override
    public void showConsumeCodeFragment() {
        if (consumeCodeFragment == null) {
            consumeCodeFragment = new ConsumeCodeFragment(this, theAppStyle, true);
        }

        currentFragment = consumeCodeFragment;

        if (currentFragment.isAdded()) {
            return;
        }

        currentFragment.show(((Activity) mContext).getFragmentManager(), "ConsumeCode");
    }

    /**
     * typeAccount is not used; the same connect dialog is shown for every account type.
     */
    @Override
    public void doConnect(int typeAccount) {
        if (dialogConnect == null) {
            dialogConnect = new ConnectFragment(this, theAppStyle, true);
        }
        currentFragment = dialogConnect;

        if (currentFragment.isAdded()) {
            return;
        }

        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");
    }

    /**
     * Affiche la boîte de dialogue adéquate à la création du compte
     *
     * @param typeAccount entier définissant le type de compte
     */
    @Override
    public void doSignUp(int typeAccount) {
        Log.d("SubscribeAndAddAccount", "STIMART doSignUp");
        // PARTICULAR selects the individual dialog and PROFESSIONAL the professional one. Any
        // other value leaves currentFragment on whatever dialog was set before, and that dialog is
        // the one checked and shown.
        if (typeAccount == ConnectionConstants.PARTICULAR) {

            if (dialogSignUpIndividual == null) {
                dialogSignUpIndividual = new SignUpIndividualFragment(this, theAppStyle, true);
            }
            currentFragment = dialogSignUpIndividual;
        } else if (typeAccount == ConnectionConstants.PROFESSIONAL) {
            if (dialogSignUpProfessional == null) {
                dialogSignUpProfessional = new SignUpProfessionalFragment(this, theAppStyle, true);
            }
            currentFragment = dialogSignUpProfessional;
        }
        // The FragmentManager rejects adding the same fragment twice, so an already visible dialog
        // is left as it is.
        if (currentFragment.isAdded()) return;
        currentFragment.show(((Activity) mContext).getFragmentManager(), "Connexion");
    }

    @Override
    public void doVisit() {
        Log.d("Visit Mode", "Visit Mode");
        // If mContext is not a MainActivity, the cast throws and the step change is skipped. The
        // dismiss below still runs and requires dialogConnectOrSignUp to have been created by
        // getDialogConnectOrSignUp.
        try {
            ((MainActivity) mContext).currentStep = MainActivity.STEP_VISIT;
            ((MainActivity) mContext).manageDialogs();
        } catch (Exception e) {
        }
        dialogConnectOrSignUp.dismiss();
    }

    /**
     * Mémorise l'information d'abonnement, puis lance directement l'inscription si le type de compte
     * est restreint (ressources only_individual et only_institution)
     * Sinon initialise et affiche une boîte de dialogue SignUpModeFragment permettant de choisir
     * le type de compte
     *
     * @param gotoSubscribe  booléen indiquant si la prochaine boîte de dialogue affichée doit être une boîte de souscription
     */
    @Override
    public void doSelectTypeForSignUp(boolean gotoSubscribe) {
        // Kept for onCreateAccountSuccess, which reads it once the server answers.
        this.gotoSubscribe = gotoSubscribe;
        // only_individual is tested first, so when both resources are true the individual sign-up
        // is used.
        if (Tools.isResourceTrue(mContext, R.string.only_individual)) {
            doSignUp(ConnectionConstants.PARTICULAR);
        } else if (Tools.isResourceTrue(mContext, R.string.only_institution)) {
            // Institution accounts are created through the professional sign-up dialog.
            doSignUp(ConnectionConstants.PROFESSIONAL);
        } else {
            // The mode dialog is not stored in currentFragment, so errors raised while it is shown
            // go to the previously current dialog.
            if (dialogSignUpMode == null) {
                dialogSignUpMode = new SignUpModeFragment(this, theAppStyle, true);
            }
            if (!dialogSignUpMode.isAdded()) {
                dialogSignUpMode.show(((Activity) mContext).getFragmentManager(), "connexion");
            }
        }
    }


    /**
     * Initalise la clase CreateAccountTask permettant de créer un compte a partir des informations contenues
     * dans l'objet Account
     * Cette tache est executée sur un thread du pool asynchrone
     *
     * @param account objet contenant les informations nécessaires à la création de compte
     */
    @Override
    public void createAccount(Account account) {
        Log.d(TAG, "Account :" + account + " - " + this);
        // Receives sp along with the account and this as callback target; the request runs off the
        // main thread.
        new CreateAccountTask(this, account, sp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Initalise la classe LogInTask permettant à un utilisateur de se connecter à son compte existant
     * Cette tache est executée sur un thread du pool asynchrone
     *
     * @param login        Login du compte
     * @param password     Mot de passe du compte
     */
    @Override
    public void logIn(String login, String password) {
        // Runs on the shared pool, so several log-in tasks can run at the same time if this is
        // called repeatedly.
        new LogInTask(this, login, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Initalise la classe AttachToInsitutionTask permettant de rattacher un utilisateur à une institution
     * Cette tache est executée sur un thread du pool asynchrone
     */
    @Override
    public void attachToInstitution(String firstName, String lastName, String login, String password) {
        // Same pattern as logIn, with this as the callback target.
        new AttachToInstitutionTask(this, firstName, lastName, login, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callback appelée si la requête de création de compte se termine correctement
     *
     * @param status Réponse du serveur
     */
    @Override
    public void onCreateAccountSuccess(int status, JSONObject result) {
        Log.e("TRACK", "3 " + accountType.equals(SignUpOrConnectInterface.AccountType.PROFESSIONAL) + " step 0");


        // Status 0 is the success branch. A JSONException from setAccountData is only printed, so
        // the dialog is still notified with whatever was stored.
        if (status == 0) {
            try {
                ConnectionConstants.setAccountData(result, sp);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // The getter creates the fragment if it is missing, so onSuccess always has a target.
            if (accountType == SignUpOrConnectInterface.AccountType.PROFESSIONAL) {

                getDialogSignUpProfessional(true).onSuccess(mContext);
            } else {
                getDialogSignUpIndividual(true).onSuccess(mContext);
            }

            // Checked after the new data is stored. An account that is already subscribed cancels
            // the pending subscription step and closes its dialog.
            if (AppManager.getAppManager(mContext).isSubscriptionValid()) {
                gotoSubscribe = false;
                if (dialogSubscribe != null) {
                    dialogSubscribe.dismiss();
                }
            }
        } else {
            // A nonzero status closes every sign-up related dialog that exists before choosing the
            // next step.
            if (accountType == SignUpOrConnectInterface.AccountType.PROFESSIONAL) {
                getDialogSignUpProfessional(true).dismiss();
            } else {
                getDialogSignUpIndividual(true).dismiss();
            }

            if (dialogSignUpMode != null) dialogSignUpMode.dismiss();
            if (dialogConnectOrSignUp != null) dialogConnectOrSignUp.dismiss();

            // With gotoSubscribe set, the guest data is cleared and step 1 is called with a null
            // response. That step's status test fails on null, so it only logs.
            if (gotoSubscribe) {
                ((MainActivity) mContext).deleteGuestPersonAndResults(mContext.getString(R.string.app_name), mContext.getString(R.string.guest));
                ((MainActivity) mContext).clearPerson();
                onSubscriptionAccepted(1, null);
            } else {
                // This is the only place that tests the type. goBackToMenuAppliActivity and
                // doVisit instead absorb a failed cast in a catch block.
                if (mContext instanceof MainActivity ) {
                    goBackToMenuAppliActivity(MainActivity.STEP_CREATE_ACCOUNT_SUCCESS);
                }
            }
        }

    }

    /**
     * Callback appelée si la requête de connexion se termine correctement
     *
     * @param result réponse du servuer
     */
    @Override
    public void onLoginSuccess(JSONObject result) {
        // dialogConnect is used here before the null checks below, so doConnect or the
        // two-argument constructor must have set it. Every open dialog is closed before the
        // account data is stored.
        dialogConnect.onSuccess(mContext);
        if (dialogSignUpMode!=null) dialogSignUpMode.dismiss();
        if (dialogConnectOrSignUp!=null) dialogConnectOrSignUp.dismiss();
        if (dialogConnect!=null) dialogConnect.dismiss();
        Log.d("onLoginSuccess", "onLoginSuccess" + result.toString());
        try {
            ConnectionConstants.setAccountData(result, sp);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        goBackToMenuAppliActivity(MainActivity.STEP_LOGIN_SUCCESS);
    }

    /**
     * The calls run in order: guest data is deleted, the person is cleared, the step is set and
     * manageDialogs runs. Any exception, including a failed cast when mContext is not a
     * MainActivity, silently skips the rest.
     */
    private void goBackToMenuAppliActivity(final int currentStep) {
        try {
            ((MainActivity) mContext).deleteGuestPersonAndResults(mContext.getString(R.string.app_name), mContext.getString(R.string.guest));
            ((MainActivity) mContext).clearPerson();
            ((MainActivity) mContext).currentStep = currentStep;
            ((MainActivity) mContext).manageDialogs();
        } catch (Exception e) {
        }
    }

    @Override
    public void onReturn() {
        // currentStep is static on MainActivity, so this resets the same field that the
        // instance-style writes elsewhere in this class set.
        MainActivity.currentStep = 0;
    }

    /**
     * Au retour d'un achat in App ou d'une demande de mot de passe par mail
     *
     * @param step     indique si la méthode est appelée après une souscription via payement mobile ou une demande de mot de passe par mail
     * @param response réponse du serveur, peut être null
     */
    @Override
    public void onSubscriptionAccepted(int step, JSONObject response) {
        Log.d("onSubscriptionAccepted", "step " + step +"\nemail : "+account.getEmail());
        Log.i("onSubscriptionAccepted",account.toString());
        // Step 0 without an account opens connect-or-sign-up with gotoSubscribe true, or shows a
        // network toast when offline. With an account, it opens the in-app purchase when
        // enable_various_payment_methods is true, and otherwise the email subscription input.
        if (step == 0) {

            if (account.hasNoAccount(mContext)) {
                // This getter creates dialogConnectOrSignUp, which the show call two lines below
                // relies on.
                if (!getDialogConnectOrSignUp(true).isAdded()) {
                    if (!Http.isOnline(mContext)) {
                        Tools.showToastBackgroundWhite(mContext, mContext.getString(R.string.network_error));
                    } else {
                        dialogConnectOrSignUp.show(((Activity) mContext).getFragmentManager(), "Connexion");
                    }
                }
            }  // If payment active
            else if (Tools.isResourceTrue(mContext, R.string.enable_various_payment_methods)) {
                launchInAppFragment(mContext);
            } else onSubscriptionByShop();
        } else if (step == 1) {
            // optString returns an empty string for a missing key. A response without status "OK"
            // therefore shows nothing.
            if (response != null && response.optString("status").equals("OK")) {
                if (dialogSubscribe.isAdded()) {
                    dialogSubscribe.onSuccessOrFailure(mContext.getString(R.string.subscription_success_no_parameter));
                }
            }
        } else if (step == 2) {
            // Step 2 asks the server to renew the code held by the account loaded at construction.
            new RenewCodeTask(this, account.getCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (step == 3) {
            try {
                ConnectionConstants.setAccountData(response, sp);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (dialogSubscribe.isAdded()) {
                // The end date is read from the account that setAccountData has just stored.
                String endDate = Account.loadAccount(sp).getEndSubscription();
                dialogSubscribe.onSuccessOrFailure(String.format(mContext.getString(R.string.subscription_success),
                        Tools.formattedAsDate(endDate)));
            }
        } else if (step == 4) {
            // Step 4 passes the literal 3 as the MainActivity step.
            goBackToMenuAppliActivity(3);
        }
    }



    /**
     * Affiche le champ de saisie pour une souscription par mail
     */
    @Override
    public void onSubscriptionByShop() {
        // executePendingTransactions commits the show at once instead of on a later main-loop
        // pass, before displayInputEmail runs on the dialog.
        if (dialogSubscribe == null) {
            dialogSubscribe = new SubscriptionFragment(this);
        }
        if (!dialogSubscribe.isAdded()) {
            dialogSubscribe.show(((Activity) mContext).getFragmentManager(), "subscribe");
            ((Activity) mContext).getFragmentManager().executePendingTransactions();
        }
        dialogSubscribe.displayInputEmail(this, mContext.getString(R.string.subscription_instruction), account.getEmail());
    }

    /**
     * Effectue un dismiss de la boîte de dialogue de souscription
     */
    @Override
    public void onSubscriptionIgnored() {
        // Safe to call when the dialog was never created; launchInAppFragment calls it 300 ms
        // after showing the purchase dialog.
        if (dialogSubscribe != null) dialogSubscribe.dismiss();
        Log.e(TAG, "FINISH");
    }

    /**
     * Initalise la clase ConsumeCodeTaks permettant de charger le code de consommation d'un
     * droit d'accès à STIMART
     * Cette tache est executée sur un thread du pool asynchrone
     *
     * @param code un code de consommation d'accès à STIMART
     * @param login login associé, vide s'il n'y en a pas
     */
    @Override
    public void consumeCode(String code, String login) {
        // The user id comes from the account loaded at construction, not from data stored by later
        // setAccountData calls.
        int accountId = account.getUserId();
        ConsumeCodeTask consumeCodeTask;
        // An empty login selects the constructor without login; login itself must not be null,
        // because equals is called on it.
        if (!login.equals("")) {
            consumeCodeTask = new ConsumeCodeTask(this, code, login, accountId);
        } else {
            consumeCodeTask = new ConsumeCodeTask(this, code, accountId);
        }

        consumeCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConsumeCodeSuccess(JSONObject result) {
        Log.d("onConsumeCodeSuccess", "Good Code Northwind");

        // The code dialog is closed first, then the account data is stored and MainActivity moves
        // to the same step as after a log-in.
        if (consumeCodeFragment != null) consumeCodeFragment.dismiss();

        try {
            ConnectionConstants.setAccountData(result, sp);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        goBackToMenuAppliActivity(MainActivity.STEP_LOGIN_SUCCESS);
    }

    @Override
    public void doRetrieveCode() {
        if (retrieveCodeFragment == null) {
            retrieveCodeFragment = new RetrieveCodeFragment(this, theAppStyle, true);
        }

        // Errors now go to the retrieve-code dialog until retrieveCode moves them back to the
        // consume-code dialog.
        currentFragment = retrieveCodeFragment;

        if (currentFragment.isAdded()) {
            return;
        }

        currentFragment.show(((Activity) mContext).getFragmentManager(), "RetrieveCode");
    }

    @Override
    public void retrieveCode(String email, String token) {
        RetrieveCodeTask retrieveCodeTask = new RetrieveCodeTask(this, email, token);
        retrieveCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The toast appears right after the task starts, before any server answer.
        Tools.showToastBackgroundWhite(mContext, mContext.getString(R.string.request_recorded));

        // Later errors are written to the consume-code dialog, if one was created, even while the
        // retrieve-code dialog is still shown.
        if (consumeCodeFragment != null) {
            currentFragment = consumeCodeFragment;
        }
    }

    @Override
    public void onError(int errorCode) {
        // Nothing is shown when no dialog has been made current yet; the error is only logged.
        if (currentFragment == null) {
            Log.e(TAG, "currentFragment is null");
        } else {
            // Each listed code shows one string resource; for example, 22 writes
            // error_wrong_password into currentFragment. Code 16 goes to the subscription dialog's
            // terminal message instead, and unlisted codes such as 9 are ignored.
            switch (errorCode) {

                case 1:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_field_required));
                    break;

                case 2:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_not_identical_password));
                    break;

                case 3:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_email_format));
                    break;

                case 4:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_accept_cgu));
                    break;

                case 5:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_password_week));
                    break;

                case 6:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_institution_type));
                    break;

                case 7:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_accept_save_data));
                    break;

                case 8:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_pseudo_format));
                    break;

                case 11:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_email));
                    break;

                case 12:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_pseudo));
                    break;

                case 13:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_invalid_code));
                    break;

                case 14:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_already_used_code));
                    break;

                case 15:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_already_used_code_by_me));
                    break;

                case 16:
                    dialogSubscribe.onTerminal(mContext.getString(R.string.subcription_terminal));
                    break;

                case 17:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_account_creation_failed));
                    break;

                case 18:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_server_down));
                    break;

                case 21:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_user_not_found));
                    break;

                case 22:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_wrong_password));
                    break;

                case 23:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_not_stimart_account));
                    break;

                case 24:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_serial));
                    break;

                case 34:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_duplicate_institution_name));
                    break;

                case 98:
                    currentFragment.showFormErrorMsg(mContext.getString(R.string.error_invalid_user));
                    break;

                case 99:
                    // This only checks that the subscription dialog was ever created, not that it
                    // is on screen. When it exists, the undefined error plus the support contact
                    // goes there rather than to currentFragment.
                    if (dialogSubscribe != null) {
                        dialogSubscribe.onSuccessOrFailure(mContext.getString(R.string.error_undefined) + "\n\n" + mContext.getString(R.string.support_mail_teltano));

                    } else {
                        currentFragment.showFormErrorMsg(mContext.getString(R.string.error_undefined));
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Affiche la boîte d'achat in app puis ferme la boîte de souscription
     * @param context activité utilisée pour afficher le fragment
     */
    public void launchInAppFragment(Context context) {
        // Resources come from mContext, but the FragmentManager comes from the argument cast to
        // MainActivity. Parameters are set only when the dialog is not already added.
        if (!dialogInAppPurchase.isAdded()) {
            dialogInAppPurchase.setParams(this, mContext.getString(R.string.subscribe_for),
                    mContext.getResources().getColor(R.color.menu_background),
                    mContext.getResources().getColor(R.color.menu_background),
                    mContext.getResources().getDrawable(R.drawable.background_button_subscripted_at)
            );

            dialogInAppPurchase.show(((MainActivity) context).getFragmentManager(), "inAppPurchase");
        }
        // The Handler is bound to the calling thread's Looper. After 300 ms the subscription
        // dialog is dismissed, whether or not the purchase dialog was shown by this call.
        new Handler().postDelayed(() -> {
            onSubscriptionIgnored();
            Log.d(TAG, "DISMISS");
        }, 300);
    }


    @Override
    public void setAccountType(AccountType accountType) {
        // Must be called before the create-account result arrives, because onCreateAccountSuccess
        // reads the value at that point.
        this.accountType = accountType;
    }
}
