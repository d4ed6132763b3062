/*
 * Receives taps and long presses on a game item, with the touched view and that item's mnemonic.
 */
package com.teltano.games.legacy.games.breaktime.models;

import android.view.View;

public interface OnGameClickListener {
    void onClick(View view, String mnemonic);
    void onLongClick(View view, String mnemonic);
}
