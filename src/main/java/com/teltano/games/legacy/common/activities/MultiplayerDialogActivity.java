/*
 * Runs the online multiplayer dashboard for the current profile. On creation it works out which
 * games can be played online, shrinks its parent layout over a transparent window, and fires four
 * parallel server requests. Their JSON replies come back through onAsyncTaskSuccess and fill the
 * score, the victory count, the opponent list and three game lists (played, received, sent). The
 * screen toggles between a home panel (trophy field and buttons) and a table panel (game results
 * plus a game picker); tapping an opponent opens the table filtered for that opponent, or for
 * everyone at position 0. Picking a game fills the static Game.currentGame for a new challenge and
 * hands over to the game's online activity, while startGame does the same to answer an existing
 * challenge. The replies can arrive in any order, so badge counts are recomputed after both the
 * waiting games and the opponents arrive.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.GameResultsListAdapter;
import com.teltano.games.legacy.common.adapters.MultiGameAdapter;
import com.teltano.games.legacy.common.adapters.MultiOpponentAdapter;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.OnlineGameResult;
import com.teltano.games.legacy.common.models.Player;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: server replies, opponent taps from MultiOpponentAdapter and game
 * taps from MultiGameAdapter; initButtons hands this activity to each adapter as its listener.
 */
public class MultiplayerDialogActivity extends Activity implements GenericServerRequestAsyncTaskInterface,
        MultiOpponentAdapter.OnOpponentListener, MultiGameAdapter.OnGameMultiListener {

    public final String TAG = "MltiplayerDialog";
    TextView titleView, titleListOpponent;
    private Button returnButton;
    private LinearLayout buttonsLayout, multiGameLayout, trophyField;
    private View tableView;
    /**
     * Once filled, index 0 holds a null entry that stands for all opponents, added after
     * deduplication in getOpponentListFromJson.
     */
    ArrayList<Player> opponentList;
    /**
     * Lower-case mnemonics of games whose online resource is true, in the order of
     * GameParameters.allGames.values(); it is the list given to MultiGameAdapter, so a tapped
     * position indexes into it.
     */
    ArrayList<String> onlineGamesMnemos;
    Account account;
    private RecyclerView opponentListView, gameListView;
    private MultiOpponentAdapter multiOpponentAdapter;
    private MultiGameAdapter multiGameAdapter;
    private RecyclerView.LayoutManager RecyclerViewLayoutManager, RecyclerViewLayoutManagerGame;
    private LinearLayoutManager HorizontalLayout, HorizontalLayoutGame;
    /**
     * Received challenges carry type 2, sent ones type 1 and finished games type 0;
     * gamesListByOpponent is one reused list holding whatever the results table currently shows.
     */
    ArrayList<OnlineGameResult> receivedGamesList, sentGamesList, playedGamesList, gamesListByOpponent;
    /**
     * Holds the notifType intent extra, set only when the activity was started with extras.
     */
    String challengeState;
    /**
     * Opponent selected in the list, or null for the all-opponents entry; it becomes the opponent
     * of a new challenge in onGameMultiClick.
     */
    Player currentOpp;

    private TextView scoreTextView, victoryTextView, rankTextView;
    private GameResultsListAdapter gameResultsListAdapter;
    private Context context;

    @Override
    public void onOpponentClick(int position) {
        // Position 0 is the null all-opponents entry, so any other position filters the games to
        // one opponent and shows the date column instead of the player column.
        if (position != 0) {
            Player opponent = opponentList.get(position);
            currentOpp = opponent;
            getOpponentGameFromOtherGameList(opponent);
            gameResultsListAdapter.setIsAllOpponent(false);
            titleView.setText(getString(R.string.against_opponent_games, opponent.getPseudo()));
            findViewById(R.id.date_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.player_tv).setVisibility(View.GONE);
        } else {
            // The merged list is rebuilt in the same instance; without the clear, games from the
            // previous selection would remain.
            currentOpp = null;
            if (gamesListByOpponent == null) {
                gamesListByOpponent = new ArrayList<>();
            } else {
                gamesListByOpponent.clear();
            }
            gamesListByOpponent.addAll(receivedGamesList);
            gamesListByOpponent.addAll(sentGamesList);
            gamesListByOpponent.addAll(playedGamesList);

            gameResultsListAdapter.setIsAllOpponent(true);
            titleView.setText(getString(R.string.all_opponent_games));
            findViewById(R.id.date_tv).setVisibility(View.GONE);
            findViewById(R.id.player_tv).setVisibility(View.VISIBLE);
        }
        // Both branches end here: the chosen games are sorted by date, pushed to the results
        // adapter, and the table panel replaces the trophy field and buttons, the same switch the
        // return button makes.
        Collections.sort(gamesListByOpponent, OnlineGameResult.OnlineGameDateSort);
        gameResultsListAdapter.updateData(gamesListByOpponent);
        tableView.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        multiGameLayout.setVisibility(View.VISIBLE);
        trophyField.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onGameMultiClick(int position) throws ClassNotFoundException {
        Log.d(TAG, onlineGamesMnemos.get(position));
        if (!Http.isOnline(this))
            Tools.showToastBackgroundWhite(this, getString(R.string.connect_to_internet));
        else {
            // Mnemonics were stored lower-case in onCreate, so they are upper-cased again for the
            // lookup; resetParameters runs before the online flags are set, and the selected
            // opponent (null for all opponents) is attached.
            Game.currentGame = Game.getGameByMnemo(onlineGamesMnemos.get(position).toUpperCase());
            Game.currentGame.resetParameters();
            Game.currentGame.onlineMode = true;
            Game.currentGame.isNewGame = true;
            Game.currentGame.opponentPlayer = currentOpp;
            Log.d(TAG, "startGame : new online challenge\n" +
                    "Game : " + Game.currentGame.mnemonic + "\nOpponent : " + Game.currentGame.opponentPlayer);
            // Finishing after the launch removes this dashboard from the back stack, so leaving
            // the game does not return here.
            Intent activityIntent = new Intent(this, Game.currentGame.getNextActivityOnline());
            startActivity(activityIntent);
            overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.multiplayer_dialog_layout);

        // The account is loaded first because setTitle and getPlayerDatas both read it.
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this));

        // Force landscape orientation below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Replaces the default window background so only the shrunken parent layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.d(TAG, "communityName : " + account.getCommunityName());
        // context must be set before initButtons passes it to both adapters, and onlineGamesMnemos
        // must be filled before then too, since MultiGameAdapter receives that list.
        context = this;
        onlineGamesMnemos = new ArrayList<>();
        for (String gameMnemo : GameParameters.allGames.values()) {
            // For mnemonic ABC this looks up a string named abc_online; getIdentifier returns 0
            // when none exists, so such games are skipped, and the others are kept only when the
            // resource reads true.
            int onlineResId = this.getResources().getIdentifier(gameMnemo.toLowerCase() + "_online", "string", this.getPackageName());
            if (onlineResId != 0) {
                if (Tools.isResourceTrue(this, onlineResId))
                    onlineGamesMnemos.add(gameMnemo.toLowerCase());
            }
        }
        // Without a selected profile that has a name the dashboard closes; the toast uses the
        // application context, which stays usable after finish.
        if (Person.currentPerson == null || Person.currentPerson.getNameAndFirstname(this) == null) {
            finish();
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.please_select_profile));
        } else {
            //declare contents
            RelativeLayout rlParent = findViewById(R.id.parent_view);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams lpParent = rlParent.getLayoutParams();

            // Sizes are raw pixels reduced by 125 and 75, e.g. a 1920x1080 display gives a
            // 1795x1005 panel with a margin around it.
            lpParent.width = dm.widthPixels - 125;
            lpParent.height = dm.heightPixels - 75;
            rlParent.requestLayout();

            tableView = findViewById(R.id.table_view);
            multiGameLayout = findViewById(R.id.multi_game_layout);
            initButtons();
            TextView nameFirstname = findViewById(R.id.name_firstname_textview);
            scoreTextView = findViewById(R.id.score_textview);
            victoryTextView = findViewById(R.id.victory_textview);
            rankTextView = findViewById(R.id.rank_textview);
            titleView = findViewById(R.id.title_tv);
            titleListOpponent = findViewById(R.id.opponentListTitle);
            // setTitle reads titleView and account, so it runs only after both are set.
            setTitle();
            ListView listView = findViewById(R.id.games_recap_listview);

            //set content
            nameFirstname.setText(Person.currentPerson.getNameAndFirstname(MultiplayerDialogActivity.this));
            // Falls back to the default avatar unless the profile has an icon, which is then
            // looked up by its drawable name.
            int iconResId = R.drawable.avatar_default;
            if (Person.currentPerson.hasIcon())
                iconResId = getResources().getIdentifier(
                        Person.currentPerson.getIconResourceName(), "drawable", getPackageName());
            ((ImageView) findViewById(R.id.profile_icon)).setImageResource(iconResId);

            gameResultsListAdapter = new GameResultsListAdapter(context, this);
            listView.setAdapter(gameResultsListAdapter);

            // Empty lists exist before any reply, so the merge in onOpponentClick, the badge count
            // and the size checks never meet null even if a reply is late or fails.
            receivedGamesList = new ArrayList<>();
            playedGamesList = new ArrayList<>();
            sentGamesList = new ArrayList<>();

            // Offline, the lists stay empty and only a toast appears; the refresh button can retry
            // later.
            if (Http.isOnline(this))
                getPlayerDatas();
            else
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.connect_to_internet));

            if (getIntent().getExtras() != null)
                challengeState = getIntent().getStringExtra("notifType");
        }
    }

    /**
     * Badge counts per opponent: the null all-opponents entry gets the total number of received
     * challenges under key ALL, and each player gets the number of received games whose opponent
     * label equals his pseudo. Nothing happens until the opponent list exists.
     */
    private void highlightWaitingGames() {
        HashMap<String, Integer> badgesValues = new HashMap<>();
        if (opponentList != null) {
            for (Player player : opponentList) {
                if (player == null) badgesValues.put("ALL", receivedGamesList.size());
                else {
                    int badges = 0;
                    for (OnlineGameResult game : receivedGamesList) {
                        // The label is firstname plus name only when both are non-empty and the
                        // player is intern, otherwise the game's pseudo; e.g. an intern player
                        // with pseudo "A B" matches a game with firstname "A" and name "B".
                        String pseudo = game.getFirstnameOpponent().equals("") || game.getNameOpponent().equals("")
                                || !player.isIntern()
                                ? game.getPseudoOpponent() : game.getFirstnameOpponent() + " " + game.getNameOpponent();
                        if (pseudo.equals(player.getPseudo())) badges++;
                    }
                    badgesValues.put(player.getPseudo(), badges);
                }
            }
            multiOpponentAdapter.updateBadge(badgesValues);
            multiOpponentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts four independent requests on the thread pool, so their replies reach
     * onAsyncTaskSuccess in no fixed order; each tag here must match a case there. The refresh
     * button calls this too, and each reply replaces its list.
     */
    private void getPlayerDatas() {
        String personServerId = Person.currentPerson.getServerId();
        int userId = account.getUserId();

        new GenericServerRequestAsyncTask(this,
                "playedGames", StimartConnectionConstants.urlPlayedGames(personServerId, userId)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new GenericServerRequestAsyncTask(this,
                "waitingGames", StimartConnectionConstants.urlWaitingGames(personServerId, userId)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new GenericServerRequestAsyncTask(this,
                "playerScore", StimartConnectionConstants.urlPlayerScore(personServerId)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new GenericServerRequestAsyncTask(this,
                "recentOpponent", StimartConnectionConstants.urlGetRecentOpponents(Person.currentPerson.getServerId(), userId)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Runs before any reply has arrived, so it only redraws badges from the lists already
        // held; on the first call opponentList is still null and nothing happens.
        highlightWaitingGames();
    }

    /**
     * Binds the views of the home and table panels, gives both horizontal lists their adapters
     * with this activity as click listener, and wires the refresh, quit and return buttons.
     */
    private void initButtons() {
        trophyField = findViewById(R.id.trophy_field);
        buttonsLayout = findViewById(R.id.buttons_layout);
        opponentListView = findViewById(R.id.opponent_list);
        RecyclerViewLayoutManager = new LinearLayoutManager(getApplicationContext());
        opponentListView.setLayoutManager(RecyclerViewLayoutManager);
        // No opponent data exists yet; the list arrives through updateData in
        // getOpponentListFromJson.
        multiOpponentAdapter = new MultiOpponentAdapter(context, opponentList, this);
        HorizontalLayout = new LinearLayoutManager(MultiplayerDialogActivity.this, LinearLayoutManager.HORIZONTAL, false);
        opponentListView.setLayoutManager(HorizontalLayout);
        opponentListView.setAdapter(multiOpponentAdapter);

        gameListView = findViewById(R.id.multi_game_list);
        RecyclerViewLayoutManagerGame = new LinearLayoutManager(getApplicationContext());
        gameListView.setLayoutManager(RecyclerViewLayoutManagerGame);
        multiGameAdapter = new MultiGameAdapter(context, onlineGamesMnemos, this);
        HorizontalLayoutGame = new LinearLayoutManager(MultiplayerDialogActivity.this, LinearLayoutManager.HORIZONTAL, false);
        gameListView.setLayoutManager(HorizontalLayoutGame);
        gameListView.setAdapter(multiGameAdapter);

        ColorizableButton refreshButton = findViewById(R.id.refresh_button);
        ColorizableButton quitButton = findViewById(R.id.quit_button);
        returnButton = findViewById(R.id.button_return);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerDatas();
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiplayerDialogActivity.this.finish();
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the home panel this opens the table panel; from the table panel it goes
                // back home and restores the plain title that onOpponentClick replaced.
                if (!(tableView.getVisibility() == View.VISIBLE)) {
                    tableView.setVisibility(View.VISIBLE);
                    returnButton.setVisibility(View.VISIBLE);
                    multiGameLayout.setVisibility(View.VISIBLE);
                    trophyField.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                } else {
                    tableView.setVisibility(View.GONE);
                    returnButton.setVisibility(View.GONE);
                    multiGameLayout.setVisibility(View.GONE);
                    trophyField.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    setTitle();
                }
            }
        });
    }

    private void setTitle() {
        String title = getString(R.string.multiplayer_title);
        // The community name is appended only when the app runs inside a community.
        if (AppManager.getAppManager(this).isInACommunity()) {
            title += " - " + account.getCommunityName();
        }
        titleView.setText(title);
    }

    public void getPlayerScoreFromJson(JSONObject playerScoreObject) {
        // optInt yields 0 for a missing key, so an incomplete reply shows score and rank 0 instead
        // of failing.
        int score = playerScoreObject.optInt("score");
        int rank = playerScoreObject.optInt("rank");
        String scoreTex = getString(R.string.score_text, score);
        String rankTex = getString(R.string.rank) + " " + rank;
        scoreTextView.setText(scoreTex);
        rankTextView.setText(rankTex);
    }

    public void getPlayedGamesFromJson(JSONObject playedGameObject) throws JSONException {
        // getJSONArray throws when games is missing; onAsyncTaskSuccess catches that before
        // playedGamesList is replaced.
        JSONArray playedGames = playedGameObject.getJSONArray("games");
        playedGamesList = OnlineGameResult.jsonToResults(playedGames);
        getString(R.string.games_played);
        int nbGames = playedGamesList.size();
        int nbVictory = 0;
        for (OnlineGameResult p : playedGamesList) {
            // Type 0 marks a finished game; the opponent pseudo is cut at the first "(" and
            // trimmed, e.g. "Bob (x)" becomes "Bob", so only that part is used for matching.
            p.setType(0);
            p.setPseudoOpponent(p.getPseudoOpponent().split("\\(")[0].trim());
            // Only a strictly higher score counts as a victory; ties do not.
            if (p.getScore() > p.getScoreOpponent())
                nbVictory++;
        }
        String victoryTex = getString(R.string.victory_text, nbVictory);
        victoryTextView.setText(victoryTex);
    }

    public void getWaitingGamesFromJson(JSONObject waitingGameObject) throws JSONException {
        // Both arrays are read before either list is replaced, so a reply missing one of them
        // leaves both previous lists untouched.
        JSONArray waitingGames = waitingGameObject.getJSONArray("games");
        JSONArray sentGamesJson = waitingGameObject.getJSONArray("gamesByMe");
        receivedGamesList = OnlineGameResult.jsonToResults(waitingGames);
        for (OnlineGameResult game : receivedGamesList) {
            game.setPseudoOpponent(game.getPseudoOpponent().split("\\(")[0].trim());
            // Received challenges get type 2 and sent ones type 1, with the same pseudo trimming
            // as played games.
            game.setType(2);
        }
        sentGamesList = OnlineGameResult.jsonToResults(sentGamesJson);
        for (OnlineGameResult game : sentGamesList) {
            game.setPseudoOpponent(game.getPseudoOpponent().split("\\(")[0].trim());
            game.setType(1);
        }
        // Received counts may have changed, so the badges are redrawn.
        highlightWaitingGames();
    }

    /**
     * Keeps the first player for each pseudo, drops empty pseudos, then prepends the null
     * all-opponents entry and refreshes the adapter and badges.
     */
    public void getOpponentListFromJson(JSONObject opponentsObject) throws JSONException {
        JSONArray opponents = opponentsObject.getJSONArray("opponents");
        Player[] opponentInOtherList = Player.jsonToPlayers(opponents);
        opponentList = new ArrayList<>();
        List<Player> listTemp = new ArrayList<>(Arrays.asList(opponentInOtherList));
        // Keep one entry per pseudo and skip players without pseudo
        for (Player p : listTemp) {
            boolean isOpponent = false;
            for (Player o : opponentList) {
                if (o.getPseudo().equals(p.getPseudo()))
                    isOpponent = true;
            }
            if (!isOpponent && !p.getPseudo().equals(""))
                opponentList.add(p);
        }
        // The no-opponent title appears only when there are no opponents and no received or sent
        // games at this moment; since the requests run concurrently, those lists may still be the
        // empty ones from onCreate. The null entry is added in both branches, so position 0 leads
        // to all games.
        if (opponentList.size() == 0 && receivedGamesList.size() == 0 && sentGamesList.size() == 0) {
            opponentListView.setVisibility(View.VISIBLE);
            opponentList.add(0, null);
            this.titleListOpponent.setText(getResources().getString(R.string.no_opponent_list));
        } else {
            opponentList.add(0, null);
            opponentListView.setVisibility(View.VISIBLE);
            this.titleListOpponent.setText(getResources().getString(R.string.opponent_list));
        }
        multiOpponentAdapter.updateData(opponentList);
        multiOpponentAdapter.notifyDataSetChanged();
        highlightWaitingGames();
    }

    /**
     * Refills gamesListByOpponent in place with every received, sent and played game whose
     * opponent label matches the player's pseudo, using the same label rule as
     * highlightWaitingGames so the received games listed here are the ones counted in his badge.
     */
    public void getOpponentGameFromOtherGameList(Player pers) {
        if (gamesListByOpponent == null) {
            gamesListByOpponent = new ArrayList<>();
        } else {
            gamesListByOpponent.clear();
        }
        List<OnlineGameResult> allGames = new ArrayList<>();
        allGames.addAll(receivedGamesList);
        allGames.addAll(sentGamesList);
        allGames.addAll(playedGamesList);
        for (OnlineGameResult o : allGames) {
            String pseudo = o.getFirstnameOpponent().equals("") || o.getNameOpponent().equals("") || !pers.isIntern() ?
                    o.getPseudoOpponent() : o.getFirstnameOpponent() + " " + o.getNameOpponent();
            if (pseudo.equals(pers.getPseudo())) {
                gamesListByOpponent.add(o);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Answers an existing challenge: unlike onGameMultiClick it takes game, online id, mode and
     * level from the result, leaves the opponent null and starts at the game's first activity.
     * Offline it only shows a toast.
     */
    public void startGame(OnlineGameResult ogr) throws ClassNotFoundException {
        if (!Http.isOnline(this))
            Tools.showToastBackgroundWhite(this, getString(R.string.connect_to_internet));
        else {
            Game.currentGame = Game.getGameByMnemo(ogr.getGame());
            Game.currentGame.onlineGameId = ogr.getGameId();
            Game.currentGame.onlineMode = true;
            Game.currentGame.isNewGame = true;
            Game.currentGame.opponentPlayer = null;
            Game.currentGame.mode = ogr.getGameMode().toLowerCase();
            Game.currentGame.level = ogr.getLevel();
            Log.d(TAG, "startGame : answer to online challenge\n" +
                    "Game : " + Game.currentGame.mnemonic + "\nOnline game id : " + Game.currentGame.onlineGameId
                    + "\nGame mode : " + Game.currentGame.mode + "\nLevel : " + Game.currentGame.level);
            Intent activityIntent = new Intent(this, Game.currentGame.getFirstActivity());
            startActivity(activityIntent);
            overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
            this.finish();
        }
    }

    @Override
    public void onAsyncTaskSuccess(String taskType, JSONObject result) {
        try {
            int taskTypeInt;
            switch (taskType) {
                case "playedGames":
                    taskTypeInt = 0;
                    break;
                case "waitingGames":
                    taskTypeInt = 1;
                    break;
                case "recentOpponent":
                    taskTypeInt = 2;
                    break;
                case "playerScore":
                    taskTypeInt = 3;
                    break;
                default:
                    taskTypeInt = -1;
            }
            switch (taskTypeInt) {
                case 0:
                    getPlayedGamesFromJson(result);
                    break;
                case 1:
                    getWaitingGamesFromJson(result);
                    break;
                case 2:
                    getOpponentListFromJson(result);
                    break;
                case 3:
                    getPlayerScoreFromJson(result);
                    break;
                default:
                    Log.d(TAG, "taskType: " + taskType + " not handled here");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onError(String taskType) {

    }

    @Override
    public void onError(int returnCode) {

    }
}
