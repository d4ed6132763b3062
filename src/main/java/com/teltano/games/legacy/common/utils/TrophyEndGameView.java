/*
 * End-of-game panel that inflates its layout into itself and shows the general trophies, the
 * trophies of the game just played and a button that opens the trophy screen. Every constructor
 * runs init to inflate and bind the children. configure must then be called before animateView,
 * because it sets up both trophy panels that animateView forwards to. When the game has no
 * trophies, its panel is hidden and a message shown instead.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TrophyActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.stimart.utils.AnimatedView;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.StimartTextView;

public class TrophyEndGameView extends ConstraintLayout implements AnimatedView {

    View root;
    Context context;

    StimartTextView noTrophyTextView;
    TrophyForGameView trophyForGameView, trophyGeneralView;
    ImageTextButton moreDetailButton;

    public TrophyEndGameView(Context context) {
        super(context);
        init(context);
    }

    public TrophyEndGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public TrophyEndGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        // attachToRoot is true, so the layout's children are added to this view and root is this
        // view itself.
        this.root = LayoutInflater.from(context).inflate(R.layout.trophy_end_game_view, this, true);
        this.context = context;
        trophyForGameView = root.findViewById(R.id.trophy_view);
        trophyGeneralView = root.findViewById(R.id.general_trophy_view);
        noTrophyTextView = root.findViewById(R.id.no_trophy_text_view);
        moreDetailButton = root.findViewById(R.id.see_more_button);
    }

    public void configure(Game game){
        trophyGeneralView.configure("GENERAL_TROPHIES", R.color.transparent);

        // Besides the game, the check takes the app_has_trophies string resource read as a
        // boolean.
        if (Trophy.existsTrophyForGame(game, com.brimevel.tools.Tools.isResourceTrue(context, R.string.app_has_trophies))){
            trophyForGameView.configure(game.mnemonic,R.color.transparent);
        } else {
            trophyForGameView.setVisibility(View.GONE);
            noTrophyTextView.setVisibility(View.VISIBLE);
        }

        // Uses the view's own context to start TrophyActivity.
        moreDetailButton.setOnClickListener((v) -> {
            Intent trophyActivityIntent = new Intent(context, TrophyActivity.class);
            context.startActivity(trophyActivityIntent);
        });
    }

    @Override
    public void animateView() {
        // Both panels are animated even when the game panel was hidden by configure.
        trophyGeneralView.animateView();
        trophyForGameView.animateView();
    }
}
