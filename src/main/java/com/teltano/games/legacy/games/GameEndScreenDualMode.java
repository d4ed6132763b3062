/*
 * Replaces everything under the activity's root RelativeLayout with a two-player result screen.
 * Each player's area is colored green or red and labelled win, lose or equality from the two
 * scores. The orientation flag decides whether the single inflated layout is stacked vertically,
 * with player slots swapped and one result rotated, or kept in its default arrangement.
 */
package com.teltano.games.legacy.games;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;

public class GameEndScreenDualMode {
    public static final boolean HORIZONTAL = false;
    public static final boolean VERTICAL = true;

    public static void addLayout(Activity activity, boolean orientation, int p1_score, int p2_score) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout root = (RelativeLayout) activity.findViewById(R.id.root);
        root.removeAllViews();

        // Because root is passed as parent, the inflated layout is attached to root. This works
        // only because removeAllViews just cleared root.
        View gv = inflater.inflate(R.layout.dual_mode_vertical_ending, root);
        LinearLayout ll = (LinearLayout) gv.findViewById(R.id.dual_vertical_layout);
        TextView view_p1_result, view_p2_result;
        RelativeLayout layout_player1, layout_player2;
        // In VERTICAL mode player 1 uses the resultPlayer2/background_player2 views and player 2
        // uses the player1 views. Player 2's text is rotated 180 degrees so it reads upright from
        // the opposite edge of the screen.
        if (orientation == VERTICAL) {
            ll.setOrientation(LinearLayout.VERTICAL);
            view_p1_result = ll.findViewById(R.id.resultPlayer2);
            view_p2_result = ll.findViewById(R.id.resultPlayer1);
            view_p2_result.setRotation(180);
            layout_player1 = ll.findViewById(R.id.background_player2);
            layout_player2 = ll.findViewById(R.id.background_player1);
        } else {
            view_p1_result = ll.findViewById(R.id.resultPlayer1);
            view_p2_result = ll.findViewById(R.id.resultPlayer2);
            layout_player1 = ll.findViewById(R.id.background_player1);
            layout_player2 = ll.findViewById(R.id.background_player2);
        }
        // Scores are compared only here. For example, p1 7 and p2 3 gives player 1 green/win and
        // player 2 red/lose.
        if (p1_score > p2_score) {
            layout_player1.setBackgroundColor(activity.getResources().getColor(R.color.green));
            layout_player2.setBackgroundColor(activity.getResources().getColor(R.color.red));
            view_p1_result.setText(activity.getString(R.string.win));
            view_p2_result.setText(activity.getString(R.string.lose));
        } else if (p1_score < p2_score) {
            layout_player1.setBackgroundColor(activity.getResources().getColor(R.color.red));
            layout_player2.setBackgroundColor(activity.getResources().getColor(R.color.green));
            view_p1_result.setText(activity.getString(R.string.lose));
            view_p2_result.setText(activity.getString(R.string.win));
        } else {
            layout_player1.setBackgroundColor(activity.getResources().getColor(R.color.green));
            layout_player2.setBackgroundColor(activity.getResources().getColor(R.color.green));
            view_p1_result.setText(activity.getString(R.string.equality));
            view_p2_result.setText(activity.getString(R.string.equality));
        }
    }
}
