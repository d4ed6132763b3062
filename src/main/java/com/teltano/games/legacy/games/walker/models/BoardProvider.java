/*
 * Supplies walker levels: getPlacingLevel first takes a matching board from a static cache,
 * otherwise generates one by a random self-avoiding walk across the grid. In online mode it then
 * sends the board to the server and may replace it with the server's game content. Boards whose
 * path length falls outside the requested range are kept in the cache, up to numberStored, for
 * later calls. Server outcomes reach the GameActivity on its UI thread through onSuccess and
 * onError, and the cache and random generator are static, created on the first call.
 */
package com.teltano.games.legacy.games.walker.models;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.server.Http;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardProvider {

    /**
     * Cache limit: generateLevel stores a non-matching board only while the cache holds fewer than
     * this many.
     */
    private static int numberStored = 50;
    private static ArrayList<Board> generatedLevels;

    private static Random random;
    private static final String TAG = "BoardProvider";
    
    /**
     * Spacing is the number of decoy tiles, that is, the pool size minus the path length.
     */
    public static Board getPlacingLevel(final Context context, int dimension, int minSize, int maxSize, int minSpacing, int maxSpacing){
        if (random == null) {
            generatedLevels = new ArrayList<>();
            random = new Random();
        }

         // Each removal is followed at once by return, so the loop's iterator is never advanced
         // after the list changes.
         for (Board level : generatedLevels) {
            int spacing = level.getPropositions().length-level.getLength();
            if (level.getLength() >= minSize &&
                level.getLength()<= maxSize &&
                spacing >= minSpacing &&
                spacing <= maxSpacing ) {
                generatedLevels.remove(level);
                // A cached board is returned before the online branch, so it is never sent to the
                // server.
                return level;
            }
        }
        // The board is generated before the online check so its text form can go to the server;
        // the network query runs on the calling thread.
        Board generated = generateLevel(dimension, minSize, maxSize, minSpacing, maxSpacing);

        //Get game content from the server (in case of online multiplayer game)
        if (Game.currentGame.onlineMode) {
            Log.d(TAG, "Walker multiplayer");

            String result = null;
            try {
                Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(context));
                int userId = account.getUserId();
                String personId = Person.currentPerson.getServerId();
                String startGameUrl = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, personId, userId,0,null,generated.toString().trim());
                Log.d(TAG, "URL -> "+startGameUrl);
                result = Http.queryServer(startGameUrl);
                Log.d(TAG, result);
                Log.d(TAG, startGameUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int returnCode = 0;
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    // optString returns "" when the "error" key is absent, so any non-empty
                    // message counts as a server failure; this path reports code 99 but still
                    // returns the locally generated board.
                    if (!response.optString("error").equals("")) {
                        returnCode = 99; //server error return code
                        onError(returnCode, context);
                    } else {
                        JSONObject game = response.getJSONObject("game");
                        Game.currentGame.onlineGameId = game.optInt("id", -1);
                        // A missing game id is the only failure that makes this method return
                        // null.
                        if (Game.currentGame.onlineGameId == -1) {
                            returnCode = 18;
                            onError(returnCode, context);
                            return null;

                        }
                        // Non-empty game content from the server replaces the local board and is
                        // parsed with the caller's dimension.
                        String gameContent = response.optString("gameContent", "");
                        onSuccess(response, context);
                        if (!gameContent.isEmpty()) {
                            generated = new Board(gameContent, dimension);
                        }
                    }
                    Log.d(TAG, result);
                    Log.d(TAG," returnCode : "+returnCode);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            } else {
                // Reached when the query threw or produced no result; the local board is still
                // returned.
                returnCode = 18; //no connection to the server
                onError(returnCode, context);
            }
        }
        return generated;

    }

    /**
     * context must be an Activity that is also a GameActivity; the callback is posted to its UI
     * thread because this method runs on whatever thread called getPlacingLevel.
     */
    protected static void onSuccess(final JSONObject jsonResult, final Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((GameActivity) context).onSuccess(jsonResult);
            }
        });
    }

    protected static void onError(final int errorCode, final Context context) {
        Log.d(TAG, "errorCode : "+errorCode);
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((GameActivity)context).onFailure(null, errorCode);
            }
        });
    }

    /**
     * Puts card in a free slot by probing forward from a random index and wrapping at the end;
     * placement must contain a free slot, or the loop never ends.
     */
    private static void placeCard(Tile card, Tile[] placement) {
        int index = random.nextInt(placement.length);
        boolean placed = false;
        while (!placed) {
            if (placement[index] == null) {
                placement[index] = card;
                placed = true;
                continue;
            }
            index = (index+1)%placement.length;
        }
    }

    private static boolean isFull(Tile[] placement) {
        for (int a = 0; a < placement.length; a++) {
            if (placement[a] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each outer pass starts a walk at (0, start); the start row is chosen once per call, so walks
     * that hit a dead end retry from the same row.
     */
    private static Board generateLevel(int dimension, int imposedLength, int maxSize, int minSpacing, int maxSpacing) {
        int start = random.nextInt(dimension);

        ArrayList<Cell> levelGenerator;

        while(true) {
            levelGenerator = new ArrayList<>();
            levelGenerator.add(new Cell(0, start));

            while (true) {
                ArrayList<Integer> possibleAxis = new ArrayList<>();

                Cell current = levelGenerator.get(levelGenerator.size()-1);
                // EAST is offered even from the last column, because stepping east there is how
                // the path leaves the grid.
                if (!levelGenerator.contains(new Cell(current.x+1,current.y)))
                    possibleAxis.add(Direction.EAST);
                if (!levelGenerator.contains(new Cell(current.x,current.y+1)) && current.y != dimension-1)
                    possibleAxis.add(Direction.SOUTH);
                if (!levelGenerator.contains(new Cell(current.x-1,current.y)) && current.x != 0)
                    possibleAxis.add(Direction.WEST);
                if (!levelGenerator.contains(new Cell(current.x,current.y-1)) && current.y != 0)
                    possibleAxis.add(Direction.NORTH);

                // Dead end: start a new path
                if (possibleAxis.isEmpty())
                    break;

                int next = possibleAxis.get(random.nextInt(possibleAxis.size()));

                // The path leaves the grid through its east side
                if (current.x == dimension-1 && next == Direction.EAST) {
                    // A walk that exits is kept if its length is in range, or, while the cache
                    // still has room, as a cache entry; otherwise it is dropped and a new walk
                    // begins.
                    if ((levelGenerator.size() >= imposedLength && levelGenerator.size() <= maxSize) || generatedLevels.size() < numberStored) {
                        // Pool size is path length plus minSpacing plus nextInt(spacingRange), so
                        // maxSpacing itself is never reached; length 6, minSpacing 2 and
                        // maxSpacing 5 give 8 to 10 slots. A zero or negative range skips nextInt,
                        // which rejects bounds below 1.
                        int spacingRange = maxSpacing - minSpacing;
                        Tile[] placement = new Tile[
                                ((spacingRange > 0) ?
                                        (levelGenerator.size() + (minSpacing+random.nextInt(spacingRange))) :
                                        levelGenerator.size() + minSpacing
                                )
                        ];

                        for (int a = 0; a < levelGenerator.size(); a++) {
                            // Virtual neighbours (-1, start) and (dimension, last row) make the
                            // first and last tiles open onto the west and east edges.
                            Cell aCell = (a == 0) ? new Cell(-1,start) : levelGenerator.get(a-1),
                                 currentCell = levelGenerator.get(a),
                                 bCell = (a == levelGenerator.size()-1) ? new Cell(dimension,levelGenerator.get(levelGenerator.size()-1).y) : levelGenerator.get(a+1);

                            Tile t;

                            if (aCell.x == bCell.x) {
                                t = new Tile(Direction.NORTH,Direction.SOUTH,false);
                            } else if (aCell.y == bCell.y) {
                                t = new Tile(Direction.EAST,Direction.WEST,false);
                            } else if ((currentCell.y - aCell.y == 1) && (bCell.x - currentCell.x == 1) ||
                                    (aCell.x - currentCell.x == 1) && (currentCell.y - bCell.y == 1)) {
                                t = new Tile(Direction.NORTH,Direction.EAST,false);
                            } else if ((currentCell.x - aCell.x == 1) && (currentCell.y - bCell.y == 1) ||
                                (currentCell.y - aCell.y == 1) && (currentCell.x - bCell.x == 1)) {
                                t = new Tile(Direction.NORTH,Direction.WEST,false);
                            } else if ((aCell.x - currentCell.x == 1) && (bCell.y - currentCell.y == 1) ||
                                    (aCell.y - currentCell.y == 1) && (bCell.x - currentCell.x == 1)) {
                                t = new Tile(Direction.EAST,Direction.SOUTH,false);
                            } else {
                                t = new Tile(Direction.SOUTH,Direction.WEST,false);
                            }

                            placeCard(t,placement);

                        }
                        // Decoys fill the remaining slots with d2 = (d1 + 1 + r) % 4 and r in
                        // 0..2, so a decoy's two sides always differ; d1 = 3 and r = 2 give d2 =
                        // 2.
                        while (!isFull(placement)){
                            int d1 = random.nextInt(4),
                                d2 = ((((random.nextInt(3)+d1)+1))%4);
                            Tile s = new Tile(d1,d2,false);
                            placeCard(s, placement);
                        }

                        Board generated = new Board(dimension, levelGenerator.size(), start, levelGenerator.get(levelGenerator.size()-1).y, placement, levelGenerator);
                        if (generated.getLength() >= imposedLength && generated.getLength() <= maxSize)
                            return generated;
                        // Reaching this point means the cache had room, and each recursion first
                        // adds a board, so the depth is bounded by the remaining cache space; each
                        // recursive call also picks a fresh start row.
                        generatedLevels.add(generated);
                        return generateLevel(dimension, imposedLength, maxSize, minSpacing, maxSpacing);
                    }
                    break;
                }

                // Unlike in Board.isSolved, next is the direction of travel here, so NORTH (0)
                // means y - 1.
                switch(next) {
                    case 0: levelGenerator.add(new Cell(current.x, current.y-1)); break;
                    case 1: levelGenerator.add(new Cell(current.x+1, current.y)); break;
                    case 2: levelGenerator.add(new Cell(current.x, current.y+1)); break;
                    case 3: levelGenerator.add(new Cell(current.x-1, current.y)); break;
                }

            }
        }
    }
}
