/*
 * Overrides the four server-bound methods so that each only appends one entry to requests: the
 * method name and its arguments, joined by single spaces. Tests compare the list's toString.
 * createAccount also keeps the Account, so tests can read fields the entry leaves out.
 */
package com.brimevel.account;

import android.content.Context;

import com.teltano.stimart.utils.SubscribeAndAddAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SubscribeAndAddAccount, except that the requests it would send to the server
 * (log in, create an account, consume or retrieve a code) are only recorded here.
 */
public class RecordingRequester extends SubscribeAndAddAccount {

    public final List<String> requests = new ArrayList<>();
    public Account createdAccount;

    public RecordingRequester(Context context) {
        super(context);
    }

    @Override
    public void logIn(String login, String password) {
        // Example: logIn("a", "b") records "logIn a b".
        requests.add("logIn " + login + " " + password);
    }

    @Override
    public void createAccount(Account account) {
        createdAccount = account;
        requests.add("createAccount " + account.getEmail());
    }

    @Override
    public void consumeCode(String code, String login) {
        requests.add("consumeCode " + code + " " + login);
    }

    @Override
    public void retrieveCode(String email, String token) {
        requests.add("retrieveCode " + email + " " + token);
    }
}
