/*
 * Callback that receives true when the user confirms and false when the user refuses.
 */
package com.teltano.games.features.confirm_flag;

public interface ConfirmationListener {
    void onListener(boolean isConfirm);
}
