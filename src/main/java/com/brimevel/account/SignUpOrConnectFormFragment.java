package com.brimevel.account;

import android.graphics.Typeface;

import com.brimevel.platform.SignUpOrConnectInterface;

/**
 * Shared base for the sign-up and connect forms; keeps the requester that receives their results
 * and errors.
 */
public abstract class SignUpOrConnectFormFragment extends GenericFormFragment {
    protected SignUpOrConnectInterface requester;

    public SignUpOrConnectFormFragment() {}

    public SignUpOrConnectFormFragment(SignUpOrConnectInterface requester, Typeface buttonAppStyle, boolean accountIsMandatory) {
        super(buttonAppStyle, accountIsMandatory);
        this.requester = requester;

    }
}
