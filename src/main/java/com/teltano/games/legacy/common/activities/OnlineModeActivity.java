/*
 * Lets the user choose an opponent for an online game and then opens the game's next screen. On
 * creation it builds a local list of the device's other persons, unless the account is in a
 * family. It then sends server requests: recent opponents always, and linked institutions when the
 * account is in a family or a community. Each reply reaches onAsyncTaskSuccess, which merges the
 * new players into the shared players array and redraws the list through initPlayerList. The list
 * adapter holds the current selection, and the play button reads it to set
 * Game.currentGame.opponentPlayer, using null when no opponent is picked.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.SearchOpponentListAdapter;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Player;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineModeActivity extends Activity implements GenericServerRequestAsyncTaskInterface {
	protected static final String TAG = OnlineModeActivity.class.getSimpleName();
	private final Context context = OnlineModeActivity.this;
	private SharedPreferences preferences;
	private ListView searchList;
	private ColorizableButton searchBt;
	protected TextView title;
	private TextView titleSearchTv;
	private TextView gameOpponentTv;
	private TextView opponentTv;
	protected LinearLayout searchResultLayout;
	private SearchOpponentListAdapter searchListAdapter;
	private ImageTextButton playBt;
	private EditText searchEt;
	private Button searchErased;
	protected RelativeLayout searchLayout;
	protected ImageView opponentIconIv;
	private int screenHeight;
	private int layoutMaxHeight;
	private String research, randomOpponent;
	protected ImageLoader imageLoader;
	private Account account;
	private boolean isInACommunity, isInAFamily;
	/**
	 * Maps each local person id to its server id. It is filled only when the account is not in a
	 * family, and only during initializeUIComponents.
	 */
	Hashtable<Integer, Integer> playersServerId;
	/**
	 * Starts empty so that searches and merges work before any data arrives. addPlayers replaces
	 * it with a new array instead of editing it in place.
	 */
	private Player[] players = new Player[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_mode_activity_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		account = Account.loadAccount(preferences);
		// A user id of 0 means the account has no synchronised user. A message is shown and the
		// activity is finished.
		if (account.getUserId() == 0) {
			Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.synchro_user_id));
			finish();
		}
		randomOpponent = getString(R.string.no_opponent_selected) + ": <b>" + getString(R.string.opponent_random) + "</b>";
		initializeUIComponents();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void initializeUIComponents() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		// A quarter of the screen height, rounded. For example, 1080 pixels gives 270.
		layoutMaxHeight = Math.round(((float) screenHeight / 4));

		title = (TextView) findViewById(R.id.two_choice_title);
		opponentIconIv = (ImageView) findViewById(R.id.opponent_icon_iv);
		searchBt = (ColorizableButton) findViewById(R.id.search_bt);
		playBt = (ImageTextButton) findViewById(R.id.play_bt);
		gameOpponentTv = (TextView) findViewById(R.id.game_opponent_tv);
		opponentTv = (TextView) findViewById(R.id.opponent_tv);
		searchErased = (Button) findViewById(R.id.search_erase_bt);

		titleSearchTv = (TextView) findViewById(R.id.search_result_list_tv);
		searchResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
		searchList = (ListView) findViewById(R.id.search_result_list);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchEt = (EditText) findViewById(R.id.search_et);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.parent);
		ImageView screenshotIv = (ImageView) findViewById(R.id.two_choice_image);
        
        mainLayout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundId));
        
		// getIdentifier returns 0 when no drawable is named icon_ plus the lowercased mnemonic.
		// For example, "ABC" looks up icon_abc. The image is loaded only when the lookup finds
		// one.
		int resID = context.getResources().getIdentifier(
				"icon_" + Game.currentGame.mnemonic.toLowerCase(), "drawable", context.getPackageName());

		if (resID != 0) {
			Glide.with(context)
			.load(resID)
			.into(screenshotIv);

		}

		if (!account.isHome()) {
			searchEt.setHint(R.string.opponent_institution_name);
		}
		
		isInAFamily = account.isInAFamily();
		if (!isInAFamily) {
			// The extractor is opened before these reads and closed right after them, so every
			// lookup has to sit between the two calls.
			MainActivity.extractor.open();
			String[] pseudos = MainActivity.extractor.getPseudos();
			int[] ids = MainActivity.extractor.getIds();
			playersServerId = MainActivity.extractor.getServerIdByLocalId(null);
			MainActivity.extractor.close();
			// GET ALL PLAYERS FROM THE HOME
			players = new Player[pseudos.length > 1 ? pseudos.length : 0]; // the current person is left out
			if (pseudos.length > 1) {
				int count = 0;
				int myId = account.getUserId();
				String myName = Person.currentPerson.getNameAndFirstname(this);
				for (int i = 0; i < pseudos.length; i++) {
					String pseudo = pseudos[i];
					// Matching is by display name, so another local person with the same name as
					// the current person is also left out.
					if (!pseudo.equals(myName)) {
						players[count] = new Player(myId, playersServerId.get(ids[i]),
								pseudo, true);
						++count;
					}
				}
				// Trims the array to the number of entries actually filled. For example, with 4
				// pseudos and one matching the current name, count ends at 3 and so does the
				// array.
				players = Arrays.copyOf(players, count);
			}
		}

		isInACommunity = account.isInACommunity();
		// A family account and a community account send the same request. Only an account that is
		// in neither skips the server and shows the random-opponent text straight away.
		if (isInAFamily) {
			// GET PLAYERS FROM INSTITUTIONS LINKED TO THE HOME
			new GenericServerRequestAsyncTask(this, "getInstitutionsInCommunity",
					StimartConnectionConstants.urlGetInstitutionsInCommunity())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (isInACommunity) {
				// GET PLAYERS FROM INSTITUTIONS LINKED TO THE INSTIT
				new GenericServerRequestAsyncTask(this, "getInstitutionsInCommunity",
						StimartConnectionConstants.urlGetInstitutionsInCommunity())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				gameOpponentTv.setText(Html.fromHtml(randomOpponent));
			}
			
		}

		title.setText(getResources().getString(R.string.opponent_uppercase));
		
		// COLORIZE BUTTONS ACCORDING TO CURRENT GAME
		searchBt.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));
		playBt.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));
		
		// Runs after the local list is built, so the recent opponents are merged into it rather
		// than replacing it.
		getFavourites();
		
		//GAME SELECTOR, ANIMATED OPPONENT SELECTION
		playBt.setOnClickListener(v -> {
			if (!Http.isOnline(OnlineModeActivity.this)) {
				Tools.showToastBackgroundWhite(OnlineModeActivity.this, getString(R.string.error_network));
			} else {
				// click play button with search Result presence
				if (searchListAdapter != null && searchListAdapter.getOpponentSelected() != null) {
                                    Game.currentGame.opponentPlayer = searchListAdapter.getOpponentSelected();
                                    Log.d(TAG, "play among search result against : " + Game.currentGame.opponentPlayer.getPseudo());
                                    Game.goToNextActivity(OnlineModeActivity.this);                               
                                } else if (isInACommunity){
                                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.choose_opponent));
                                }
				// click play button without apparent search result
				else {
                                    Log.d(TAG, "play against random opponent");
                                    Game.currentGame.opponentPlayer = null;
                                    Game.goToNextActivity(OnlineModeActivity.this);
				}
			}
		});

		// A blank query, after trimming, shows the whole players array with no server call. Any
		// other text is saved in research before the request, because searchPlayer and filter read
		// it when the reply arrives.
		searchBt.setOnClickListener(v -> {
			// get the search
			hideKeyboard();
			research = searchEt.getText().toString().trim();
			if (research.length() > 0) {
				searchUser(research);
			} else {
				// Display users
				displayResultsList(players);
			}
		});

		// Clearing the text puts the full players array back in the list.
		searchErased.setOnClickListener(v -> {
			searchEt.setText("");
			initPlayerList(players);
		});

		// Tapping the icon clears the selection by setting it to -1. The String overload given ""
		// then resets the labels and hides the icon.
		opponentIconIv.setOnClickListener(v -> {
			if (null != searchListAdapter) {
				searchListAdapter.setSelection(-1);
				searchListAdapter.notifyDataSetChanged();
			}
			displayOpponentSelected("");
		});

		searchList.setOnItemClickListener((parent, view, position, id) -> {
			// The selection is stored in the adapter first, because getOpponentSelected reads it
			// back from there.
			searchListAdapter.setSelection(position);
			searchListAdapter.notifyDataSetChanged();
			Player player = searchListAdapter.getOpponentSelected();
			displayOpponentSelected(player);
		});
	}

	/**
	 * Creates the adapter only once and reuses it after that. An empty or null input still gives
	 * the list an empty adapter, so later updateData and getOpponentSelected calls always have one
	 * to work on.
	 */
	private void initPlayerList(Player[] players) {
		// Search list initialization

		if (players == null || players.length == 0) {
			titleSearchTv.setText(getResources().getText(R.string.no_users_found));
			if (null == searchListAdapter) {
				searchListAdapter = new SearchOpponentListAdapter(this, new Player[0]);
				searchList.setAdapter(searchListAdapter);
			} else {
				searchListAdapter.updateData(new Player[0]);
				searchListAdapter.notifyDataSetChanged();
			}
			return;
		}
		if (searchListAdapter == null) {
			searchListAdapter = new SearchOpponentListAdapter(this, players);
			searchList.setAdapter(searchListAdapter);
		} else {
			searchListAdapter.updateData(players);
			searchListAdapter.notifyDataSetChanged();
		}
		titleSearchTv.setText(getResources().getText(R.string.users_found));
	}

	/**
	 * The reply comes back as "getPlayer" in onAsyncTaskSuccess, and a failure with
	 * "invalidMailOrPseudo" comes back through onError. The query is sent together with the user's
	 * own id.
	 */
	private void searchUser(String query) {
		if (!Http.isOnline(this)) {
			Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
		} else {
			int myId = account.getUserId();
			new GenericServerRequestAsyncTask(this, "getPlayer",
					StimartConnectionConstants.urlSearchOnlinePlayer(query, myId))
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Keeps every intern player, but only the first non-intern player for each server id, and
	 * resets that player's personId to 0. For example, two non-intern entries with server id 7
	 * become one entry. The order of first appearance is kept.
	 */
	private Player[] filterUniqueInstitution(Player[] players) {
		ArrayList<Player> result = new ArrayList<>();
		ArrayList<Integer> serverIds = new ArrayList<>();
		for (Player player : players) {
			int serverId = player.getServerId();
			if (player.isIntern()) {
				result.add(player);
			} else if (!serverIds.contains(serverId)) {
				serverIds.add(serverId);
				player.setPersonId(0);
				result.add(player);
			}
		}
		Player[] onlineUsers = new Player[result.size()];
		result.toArray(onlineUsers);
		return onlineUsers;
	}

	private void getFavourites() {
		//get people that I do play with often, each time I lunch the game
		if (!Http.isOnline(this)) {
			Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
		} else {
			int myId = account.getUserId();
			// Asks for up to 10 recent opponents of the current person, identified by server id,
			// together with the account's user id. The reply arrives as "recentOpponent".
			new GenericServerRequestAsyncTask(
					this,
					"recentOpponent",
					StimartConnectionConstants
							.urlGetRecentOpponents(Person.currentPerson
									.getServerId(), myId, 10, true))
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void displayResultsList(Player[] players) {
		initPlayerList(players);
	}

	/**
	 * Player null clears the label and shows the default prompt, which depends on isInACommunity.
	 * Otherwise the pseudo is cut to 30 characters, or 12 when device_format is "S". For example,
	 * a 15-character pseudo on "S" shows its first 12 characters followed by "...". The icon size
	 * and margin are set only when a name is cut.
	 */
	private void displayOpponentSelected(Player player) {
		if (player == null) {
			opponentTv.setText(null);
			if (isInACommunity) {
				gameOpponentTv.setText(getString(R.string.no_opponent_selected));
			} else {
				gameOpponentTv.setText(Html.fromHtml(randomOpponent));
			}
			opponentIconIv.setVisibility(View.GONE);
		} else {
			String str = player.getPseudo();
			String format = getString(com.example.brimevel.R.string.device_format);
			int maxLength = 30;
			if (format.equals("S")) {
				maxLength = 12;
			}
			if (str.length() > maxLength) {
				str = str.substring(0, maxLength);
				str = str + "...";
				int multiPlayerSelectedOpponentIconSize = (int) getResources()
						.getDimension(R.dimen.multiplayer_selected_opponent_icon_size);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(multiPlayerSelectedOpponentIconSize,
						multiPlayerSelectedOpponentIconSize);
				layoutParams.setMargins(5, 0, 0, 0);
				opponentIconIv.setLayoutParams(layoutParams);
			}
			opponentTv.setText(str);
			gameOpponentTv.setText(getString(R.string.opponent_is));
			opponentIconIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does the same as the Player overload, but takes a pseudo, where "" means no opponent. The
	 * value must not be null, because equals is called on it.
	 */
	private void displayOpponentSelected(String opponentPseudo) {
		if (opponentPseudo.equals("")) {
			opponentTv.setText(null);
			if (isInACommunity) {
				gameOpponentTv.setText(getString(R.string.no_opponent_selected));
			} else {
				gameOpponentTv.setText(Html.fromHtml(randomOpponent));
			}
			opponentIconIv.setVisibility(View.GONE);
		} else {
			String str = opponentPseudo;
			String format = getString(com.example.brimevel.R.string.device_format);
			int maxLength = 30;
			if (format.equals("S")) {
				maxLength = 12;
			}
			if (str.length() > maxLength) {
				str = str.substring(0, maxLength);
				str = str + "...";
				int multiPlayerSelectedOpponentIconSize = (int) getResources()
						.getDimension(R.dimen.multiplayer_selected_opponent_icon_size);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(multiPlayerSelectedOpponentIconSize,
						multiPlayerSelectedOpponentIconSize);
				layoutParams.setMargins(5, 0, 0, 0);
				opponentIconIv.setLayoutParams(layoutParams);
			}
			opponentTv.setText(str);
			gameOpponentTv.setText(getString(R.string.opponent_is));
			opponentIconIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != imageLoader) {
			imageLoader.recycleAllImages();
		}
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onError(String errorType) {
		// When the server rejects the query, the list falls back to the local players that contain
		// the query text.
		if (errorType.equals("invalidMailOrPseudo")) {
			displayResultsList(filter());
		}
	}
	
	@Override
	public void onError(int code) {
		if (code == 18) {
			Log.d(TAG,String.valueOf(code));
		}
	}

	/**
	 * Picks the branch from the request name. Unknown names are ignored. If the JSON fails to
	 * parse, the stack trace is printed and the list stays as it was.
	 */
	@Override
	public void onAsyncTaskSuccess(String requestName, JSONObject jsonObject) {
		Log.e("JSONObject", " => " + jsonObject + " => " + requestName);
		try {
			Player[] opponents;
			switch (requestName) {
			case "recentOpponent":
				JSONArray opponentsArray = jsonObject.getJSONArray("opponents");
				opponents = Player.jsonToPlayers(opponentsArray);
				addPlayers(opponents);
				displayResultsList(players);
				break;
			case "getPlayer":
				JSONArray playersArray = jsonObject.getJSONArray("players");
				Player[] onlineUsers = Player.jsonToPlayers(playersArray);
				displayResultsList(searchPlayer(onlineUsers));
				break;
			case "getInstitutionsInCommunity":
				JSONArray institutionArray = jsonObject.getJSONArray("institutions");
				Player[] institutions = Player.jsonToPlayers(institutionArray);
                                addPlayers(institutions);
                                displayResultsList(players);
				break;	
		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the merged list in two passes. New players go in first, matched by pseudo, with empty
	 * pseudos dropped. Existing players follow, and a match copies the existing player's intern
	 * flag onto the kept new object. Every pseudo in the result is unique. For example, existing
	 * [A (intern), B] and new [A, C, A] give [A (intern), C, B].
	 */
	private void addPlayers(Player[] newPlayers) {
		ArrayList<Player> playersList = new ArrayList<>(Arrays.asList(newPlayers));
		ArrayList<Player> lastPlayersList = new ArrayList<>(Arrays.asList(players));
		ArrayList<Player> lastPlayers = new ArrayList<>();
		for (Player np : playersList) {
			boolean found = false;
			for (Player p : lastPlayers) {
				if (p.getPseudo().equals(np.getPseudo())) {
					found = true;
				}
			}
			if (!found && !np.getPseudo().equals("")) {
				lastPlayers.add(np);
			}
		}
		for (Player np : lastPlayersList) {
			boolean found = false;
			for (Player p : lastPlayers) {
				if (p.getPseudo().equals(np.getPseudo())) {
					p.setIntern(np.isIntern());
					found = true;
				}
			}
			Log.e("OnlineModel", " p "+np);

			if (!found && !np.getPseudo().equals("")) {
				lastPlayers.add(np);
			}
		}
		players = lastPlayers.toArray(new Player[0]);

	}
	
	/**
	 * Matches the query as a case-insensitive substring of the pseudo. For example, "abc" matches
	 * "xABCy". The original order is kept.
	 */
	private Player[] filter() {
		ArrayList<Player> lastPlayersList = new ArrayList<>(Arrays.asList(players));
		ArrayList<Player> lastPlayers = new ArrayList<>();
		for (Player p : lastPlayersList) {
			if (p.getPseudo().toLowerCase().contains(research.toLowerCase())) {
				lastPlayers.add(p);
			}
		}
		return lastPlayers.toArray(new Player[0]);
		
	}

	/**
	 * Local matches come first. Each server result with the same pseudo as one already kept copies
	 * its intern flag onto that player instead of being added. The remaining results with a
	 * non-empty pseudo are appended, so pseudos stay unique.
	 */
	private Player[] searchPlayer(Player[] newPlayers) {
				ArrayList<Player> playersList = new ArrayList<>(Arrays.asList(players));
		ArrayList<Player> newPlayersList = new ArrayList<>(Arrays.asList(newPlayers));
		ArrayList<Player> lastPlayers = new ArrayList<>();
		for (Player p : playersList) {
			if (p.getPseudo().toLowerCase().contains(research.toLowerCase())) {
				lastPlayers.add(p);
			}
		}
		for (Player np : newPlayersList) {
			boolean found = false;
			for (Player p : lastPlayers) {
				if (p.getPseudo().equals(np.getPseudo())) {
					p.setIntern(np.isIntern());
					found = true;
				}
			}
			if (!found && !np.getPseudo().equals("")) {
				lastPlayers.add(np);
			}
		}
		
		return lastPlayers.toArray(new Player[0]);
	}
}
