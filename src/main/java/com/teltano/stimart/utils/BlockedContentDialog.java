/*
 * Builds and fills the dialog in its constructor, so it is ready to show once created; a tap
 * outside or on the close button dismisses it. The title is a string resource looked up by name
 * from the game's mnemonic, with a generic title when there is no mnemonic or no such string.
 */
package com.teltano.stimart.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.stimart.R;

/**
 * Tells the player that a game is blocked (no valid subscription, or a content limit reached).
 * The title names the game when its "title_game_<mnemonic>" string exists.
 */
public class BlockedContentDialog extends Dialog {

    private final Activity activity;
    private final String gameMnemo;

    public BlockedContentDialog(Activity activity, String gameMnemo) {
        super(activity);
        this.activity = activity;
        this.gameMnemo = gameMnemo;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_blocked_content);
        setCanceledOnTouchOutside(true);

        TextView title = findViewById(R.id.blocked_content_title);
        title.setText(getGameTitle());
        ((TextView) findViewById(R.id.blocked_content_text)).setText(R.string.blocked_content_text);
        Button closeButton = findViewById(R.id.blocked_content_close);
        closeButton.setText(R.string.blocked_content_close);
        closeButton.setOnClickListener(v -> dismiss());
    }

    private String getGameTitle() {
        if (gameMnemo != null) {
            // Lowercased, so mnemonic ABC looks up title_game_abc; getIdentifier returns 0 when no
            // string has that name.
            int titleId = activity.getResources().getIdentifier("title_game_" + gameMnemo.toLowerCase(), "string", activity.getPackageName());
            if (titleId != 0) {
                return activity.getString(titleId);
            }
        }
        return activity.getString(R.string.blocked_content_title);
    }
}
