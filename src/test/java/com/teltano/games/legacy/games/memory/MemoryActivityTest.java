/*
 * Plays the memory game, with the downloaded resources, on a landscape 1280x800 screen, reading
 * and driving the activity's cards list directly. start() walks the menu, keeps the PlayGame in
 * play for the stored result, and returns the game activity. findAllPairs pairs each face-down
 * card with the first later card that has the same id. tap() clicks grid children by position and
 * waits a second for the card to turn. The one-player test makes exactly one mismatch first; the
 * two-player test lets the starting player take every pair.
 */
package com.teltano.games.legacy.games.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card faces come from memories.json and cards/ of the resources downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MemoryActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * One player, level 3 (no countdown there): the cards turn over when the bar has run out, then
     * two cards that differ and all the pairs; the score dialog ends it and the result is stored.
     */
    @Test
    public void onePlayerFindsAllThePairs() {
        MemoryActivity game = start(R.id.first_choice, 3);
        // An 8 s idle lets the bar run out so the cards are face down, which the recto check then
        // asserts.
        PlayGame.idle(8000);
        assertTrue(!game.cards.get(0).isOnRecto());

        // Card 0 and the first card with a different id make the single mismatch that score2 later
        // counts.
        tap(game, 0);
        for (int i = 1; i < game.cards.size(); i++) {
            if (game.cards.get(i).getCardId() != game.cards.get(0).getCardId()) {
                tap(game, i);
                break;
            }
        }
        findAllPairs(game);

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.MEMORY);
        // score1 is checked against 8 and score2 against the one mismatch made above.
        assertEquals(8, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
    }

    /** Two players, level 1: the player who starts finds every pair and wins. */
    @Test
    public void twoPlayersTheOneWithMorePairsWins() {
        MemoryActivityTwoPlayers game = (MemoryActivityTwoPlayers) start(R.id.second_choice, 1);
        PlayGame.idle(7000);
        // The starter is read before any tap. Only matching pairs are tapped after it, so the win
        // message must name that player: index 1 gives player1_win, anything else player2_win.
        int starter = game.currentIndexPlayer;
        findAllPairs(game);
        PlayGame.idle(3000);
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(
                game.getString(starter == 1 ? R.string.player1_win : R.string.player2_win)));
    }

    /**
     * Set by start(); the one-player test reads the stored result through it.
     */
    private PlayGame play;

    private MemoryActivity start(int players, int level) {
        play = PlayGame.fromMenuWithResources("MEMORY");
        play.next();
        // players is the id of the menu choice: first_choice for one player, second_choice for
        // two.
        play.clickThenNext(players);
        play.level(level);
        MemoryActivity game = (MemoryActivity) play.start();
        PlayGame.idle(100);
        return game;
    }

    private static void findAllPairs(MemoryActivity game) {
        for (int i = 0; i < game.cards.size(); i++) {
            // Only face-down cards start a pair, and j starts after i, so each pair is tapped
            // once. With ids [A, B, A, B] the taps are 0, 2, then 1, 3; cards 2 and 3 are face up
            // by then and skipped.
            if (game.cards.get(i).isOnVerso()) {
                for (int j = i + 1; j < game.cards.size(); j++) {
                    if (game.cards.get(j).getCardId() == game.cards.get(i).getCardId()) {
                        tap(game, i);
                        tap(game, j);
                        break;
                    }
                }
            }
        }
    }

    /** A tap on a card of the grid, then the time its turning takes. */
    private static void tap(MemoryActivity game, int position) {
        GridView grid = game.findViewById(R.id.gridView1);
        // The position is used directly as a child index, so every card must be a laid-out child
        // of the grid; the id passed is 0.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        PlayGame.idle(1000);
    }
}
