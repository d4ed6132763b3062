package com.teltano.games.legacy.games.whackamole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.brimevel.account.Account;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.stimart.common.models.Person;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WHACKAMOLE: tap the moles that come out of their holes, not the peaceful ones. */
@RunWith(RobolectricTestRunner.class)
public class WhackAMoleActivityTest {

    /** The number of players is a static of the app: the next test starts with one. */
    @After
    public void onePlayerAgain() {
        Game.nbPlayer = 1;
    }

    /** Level 1, one player: one mole tapped, the others let go, until the end of the minute. */
    @Test
    public void oneMoleTappedTheOthersMissedEndInTheScoreDialog() {
        Activity game = game(R.id.first_choice, R.id.easy);
        assertEquals(WhackAMoleActivity.class, game.getClass());

        ImageView mole = waitForMole(game, 0, R.drawable.moleclassic);
        mole.performClick();
        PlayGame.idle(60_000);

        assertNotNull(PlayGame.shownDialog());
        afterTheSecondShow();
        Score score = PlayGame.results()[0].getScore();
        assertEquals(1, score.getScore1());
        assertEquals(1, score.getScore3());
        // Only classic moles at level 1: the others were missed, each a wrong answer.
        assertTrue(score.getScore6() > 0);
        assertEquals(score.getScore6(), score.getScore2());
        assertEquals(-1, score.getScore4());
        assertEquals(-1, score.getScore5());
    }

    /**
     * Level 3, two players: player 1 (bottom row) taps a mole, player 2 (top row) a peaceful one;
     * player 1 wins.
     */
    @Test
    public void twoPlayersEndInTheScoreDialogWithTheWinner() {
        Activity game = game(R.id.second_choice, R.id.hard);
        assertEquals(WhackAMoleTwoPlayersActivity.class, game.getClass());

        waitForMole(game, 1, R.drawable.moleclassic).performClick();
        waitForMole(game, 2, R.drawable.molepeaceful).performClick();
        PlayGame.idle(60_000);

        assertNotNull(PlayGame.shownDialog());
        assertTrue(PlayGame.allTexts(PlayGame.shownDialog().getWindow().getDecorView())
                .contains(game.getString(R.string.player1_win)));
        assertTrue(PlayGame.allTexts(game.findViewById(R.id.root)).contains(game.getString(R.string.win)));
        afterTheSecondShow();
        // The results of a game for two are not stored.
        assertEquals(0, PlayGame.results().length);
    }

    /**
     * A level without a timer (whackamole_use_timer false for it): no countdown ticks, the moles
     * must still come. The player leaves with Back; the tapped mole is in the stored result.
     */
    @Test
    public void aLevelWithoutTimerStillBringsMoles() {
        Activity instructions = MenuPath.click(MenuPath.click(PlayGame.afterSplash("WHACKAMOLE"), R.id.first_choice), R.id.easy);
        assertNotNull(instructions);
        Activity game = Robolectric.buildActivity(LevelWithoutTimer.class).setup().get();

        waitForMole(game, 0, R.drawable.moleclassic).performClick();
        PlayGame.idle(100);
        game.onBackPressed();
        MenuPath.clickInDialog(R.id.right_button);

        Score score = PlayGame.results()[0].getScore();
        assertEquals(1, score.getScore1());
        assertEquals(1, score.getScore3());
    }

    /** A visit that has used its ten tries of the game: the game for two closes as it opens. */
    @Test
    public void aVisitWithItsTriesUsedUpClosesTheGameForTwo() {
        Activity instructions = MenuPath.click(MenuPath.click(PlayGame.afterSplash("WHACKAMOLE"), R.id.second_choice), R.id.hard);
        Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(PlayGame.app()));
        String mode = account.getMode();
        account.setMode(Account.MODE_VISIT);
        ExtractorGames extractor = new ExtractorGames(PlayGame.app());
        extractor.open();
        for (int i = 0; i < 10; i++) extractor.insertResult(new Result(Person.currentPerson.getId(), Game.WHACKAMOLE.gameNumber, new Score()));
        extractor.close();
        try {
            Activity game = MenuPath.click(instructions, R.id.start);
            assertEquals(WhackAMoleTwoPlayersActivity.class, game.getClass());
            assertTrue(game.isFinishing());
        } finally {
            account.setMode(mode);
        }
    }

    /** WhackAMoleActivity on a level whose settings turn the timer off. */
    public static class LevelWithoutTimer extends WhackAMoleActivity {
        @Override
        protected void initialize() {
            super.initialize();
            useTimer = false;
        }
    }

    /** Menu → number of players → level → instructions → the game. */
    private static Activity game(int players, int level) {
        Activity count = PlayGame.afterSplash("WHACKAMOLE");
        Activity levels = MenuPath.click(count, players);
        Activity instructions = MenuPath.click(levels, level);
        return MenuPath.click(instructions, R.id.start);
    }

    /**
     * Lets the game run until a mole of the given look is up in the holes of a player (0: any hole,
     * 1: the bottom row, player 1's, 2: the top row, player 2's).
     */
    private static ImageView waitForMole(Activity game, int player, int look) {
        GridLayout grid = game.findViewById(R.id.whackamole_grid);
        int holes = grid.getChildCount();
        for (int t = 0; t < 30_000; t += 20) {
            PlayGame.idle(20);
            for (int i = 0; i < holes; i++) {
                ImageView hole = (ImageView) grid.getChildAt(i);
                boolean ofPlayer = player == 0 || (player == 1) == (i >= holes / 2);
                if (ofPlayer && hole.hasOnClickListeners() && shadowOf(hole.getDrawable()).getCreatedFromResId() == look) {
                    return hole;
                }
            }
        }
        throw new AssertionError("no mole came up");
    }

    /** The score dialog shows a second time a second later, from a thread of the game: waited for. */
    private static void afterTheSecondShow() {
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        PlayGame.idle(100);
    }
}
