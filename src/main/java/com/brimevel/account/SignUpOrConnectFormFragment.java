package com.brimevel.account;

import android.graphics.Typeface;
import android.os.Bundle;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the empty constructor, the form has no requester for its
        // buttons: it closes, and the app opens it again when needed.
        if (requester == null) dismiss();
    }
}
