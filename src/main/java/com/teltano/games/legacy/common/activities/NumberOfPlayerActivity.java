/*
 * Lets the player choose how the current game is played: one player, two players (labelled
 * turn-based when the game allows it), two players with buzzer, or online, hiding the choices the
 * game does not allow. A tap stores the choice in the static Game fields through setChoice and
 * then moves on with Game.goToNextActivity, unless the online choice was refused. The multiplayer
 * onboarding dialog is shown the first time a game with any local multiplayer mode opens this
 * screen.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.presentation.onboarding.fragments.dialog.MultiPlayerDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

public class NumberOfPlayerActivity extends FourChoicesActivity {

    public static final String TAG = "NumberOfPlayerActivity";
    private boolean goToNextActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marked completed right after showing, so the dialog appears only once.
        if (Game.currentGame.authorizeDualPlayerMode || Game.currentGame.authorizeTurnBasedDualMode || Game.currentGame.authorizeBuzzerMode) {
            OnboardingViewModel onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
            if (!onboardingViewModel.multiPlayerOnboardingIsCompleted()) {
                DialogHandler.getInstance(getFragmentManager()).show(MultiPlayerDialogFragment.class);
                onboardingViewModel.updateMultiPlayerOnboardingState(true);
            }
        }

        String s = getString(R.string.two_players);
        if (Game.currentGame.authorizeTurnBasedDualMode)
            s = getString(R.string.two_players_turn_based);

        setButtonsText(getString(R.string.one_player),
                s,
                getString(R.string.two_players_buzzer),
                getString(R.string.online));
        // The flag resource decides whether the title is the game's own levelTitleTextId or the
        // generic prompt.
        if (Tools.isResourceTrue(this, R.string.choose_num_players_title_with_game_name)) {
            title.setText(Game.currentGame.levelTitleTextId);
        } else {
            title.setText(getResources().getString(R.string.choose_number_players_of_the_game));
        }

        // The second button serves both dual and turn-based modes, so it is hidden only when
        // neither is allowed.
        if (!Game.currentGame.authorizeDualPlayerMode && !Game.currentGame.authorizeTurnBasedDualMode) {
            two.setVisibility(View.GONE);
        }
        if (!Game.currentGame.authorizeBuzzerMode) {
            three.setVisibility(View.GONE);
        }
        if (!Game.currentGame.authorizeOnlineMode) {
            four.setVisibility(View.GONE);
        } else {
            // The extra info about online play is set only for games that allow it.
            setAdditionalInfo(R.string.more_about_online,
                    R.string.online_description,
                    R.string.multiplayer_dialog_description,
                    R.drawable.multiplayer);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the DialogHandler instance obtained with this activity's fragment manager.
        DialogHandler.destroyInstance();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        setChoice(v.getId());
        // goToNextActivity is false only after a refused online choice, so the screen stays for
        // another pick.
        if (goToNextActivity)
            Game.goToNextActivity(this);
    }

    @Override
    protected void setChoice(int mId) {
        // Reset on every call so an earlier refusal does not block later choices; an unknown id
        // changes nothing and navigation still proceeds.
        goToNextActivity = true;
        if (mId == R.id.first_choice) {
            Game.nbPlayer = 1;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        } else if (mId == R.id.second_choice) {
            Game.nbPlayer = 2;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        } else if (mId == R.id.third_choice) {
            // The buzzer choice is two players with dualSpeed set.
            Game.nbPlayer = 2;
            Game.dualSpeed = true;
            Game.currentGame.onlineMode = false;
        } else if (mId == R.id.four_choice) {
            // Online is refused for visit and restricted freemium sessions and when offline; the
            // Game fields then keep their previous values.
            if (AppManager.getAppManager().isVisit() || AppManager.getAppManager().isRestrictedFreemium()) {
                Tools.showToastBackgroundWhite(this, getString(R.string.multiplayer_visit_blocked));
                goToNextActivity = false;
            } else if (!Http.isOnline(this)) {
                goToNextActivity = false;
                Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
            } else {
                // Online play counts as one local player.
                Game.nbPlayer = 1;
                Game.dualSpeed = false;
                Game.currentGame.onlineMode = true;
            }
        }
    }
}
