/*
 * Puts the account dialogs and the account server tasks behind one receiver. The dialog-opening
 * methods take the account type as int constants, and the data methods carry what a form
 * collected. Results come back through the success callbacks or as a numeric code to onError.
 */
package com.brimevel.platform;

import com.brimevel.account.Account;

import org.json.JSONObject;

/**
 * Callbacks of the connect / sign-up dialogs (com.brimevel.account) and of the account server
 * tasks (LogInTask, CreateAccountTask, AttachToInstitutionTask).
 */
public interface SignUpOrConnectInterface {

    /**
     * Kind of account being created; a professional sign-up sets PROFESSIONAL through
     * setAccountType.
     */
    enum AccountType {
        INDIVIDUAL,
        PROFESSIONAL
    }

    /**
     * Shows the connect form; typeAccount is ConnectionConstants.PARTICULAR or PROFESSIONAL.
     */
    void doConnect(int typeAccount);

    /**
     * Shows the sign-up form of the given type (ConnectionConstants.PARTICULAR, PROFESSIONAL, ...).
     */
    void doSignUp(int typeAccount);

    void doVisit();

    /**
     * Lets the user pick the type of account to create; gotoSubscribe tells whether the
     * subscription dialog follows the sign-up.
     */
    void doSelectTypeForSignUp(boolean gotoSubscribe);

    /**
     * Sign-up data travels as one Account object, whereas logIn and attachToInstitution take plain
     * strings.
     */
    void createAccount(Account account);

    void logIn(String login, String password);

    void attachToInstitution(String email, String name, String city, String message);

    /**
     * status 0: the server created the account (result holds its data); status 1: the user
     * confirmed the success message of the form (result is null).
     */
    void onCreateAccountSuccess(int status, JSONObject result);

    void onLoginSuccess(JSONObject result);

    void onReturn();

    /**
     * Form validation errors (1 to 8) and server errors (11 and up, 18 for no answer, 99 unknown).
     */
    void onError(int errorCode);

    /**
     * Uses the nested enum, unlike doConnect and doSignUp, which take int constants.
     */
    void setAccountType(AccountType accountType);
}
