/*
 * Activity that shows the current person's play history: a vertical list of tabs (general
 * statistics first, then game mnemonics and break-time categories, depending on the game filter)
 * beside a content area that switches between a general statistics view, a per-game score list and
 * a cognitive-function view. onCreate reads an optional mnemonic from the intent, loads the
 * account and the current person, builds the tab list and then calls initializeView, which picks
 * the first tab and wires the tab, filter and toggle listeners. Every listener ends in
 * reloadContentView, which reads tabsGame.get(currentPosition), so the tab list must be built
 * before any reload and currentPosition must stay inside it. The filters only change shared fields
 * (filterGames, lastDate) that the reload methods pass on to the views and to the extractor.
 */
package com.teltano.games.legacy.common.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.ScoreGameListAdapter;
import com.teltano.games.legacy.common.adapters.ScoreListAdapter;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.ResultElement;
import com.teltano.games.legacy.common.utils.CognitiveFunctionsForGameView;
import com.teltano.games.legacy.common.utils.GeneralStatsView;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.RoundImageTextView;
import com.brimevel.account.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class ScoreFragmentTabs extends FragmentActivity
{

  private static final String TAG = ScoreFragmentTabs.class.getSimpleName();

  private View gameScoresLayout;
  private RoundImageTextView cognitiveFunctionButton;
  private TextView noDataGamesButton;
  private View noDataGamesLayout;
  private ImageView noDataGamesImage;

  private ScoreListAdapter adapter;
  private List<ResultElement> resultElements;
  private RecyclerView recyclerViewScore;

  private GeneralStatsView generalStatsView;
  private CognitiveFunctionsForGameView cognitiveFunctionsForGameView;

  private ExtractorGames extractor;
  private int currentPosition = 0;

  private TextView titleScore;
  private ImageView pseudo;
  private RecyclerView listGameScore;
  private ImageView quitButton;
  private ScoreGameListAdapter gameAdapter;
  private boolean showCognitiveFunction = false;
  String gameMnemoIntent;
  Game selectGame;
  private boolean onlyCompletedGames;

  public static final String GENERAL_STATS = "general_stats";

  /**
   * Static, so it is shared by every instance of this activity. initializeGamesList clears and
   * refills it, and after each rebuild index 0 is always GENERAL_STATS, which makes 0 a valid
   * fallback position under every filter.
   */
  private static ArrayList<String> tabsGame = new ArrayList<>();


  /**
   * Chooses which groups of tabs initializeGamesList adds: THINKS adds the visible games, MOVES
   * adds the break-time categories, ALL adds both. It is also passed to the general-stats and
   * cognitive-function views.
   */
  public enum FilterGames {
    ALL("all"), THINKS("thinks"), MOVES("moves");

    private final String value;

    FilterGames(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  /**
   * The value is the number of days to look back. 0 means no limit, which the day filter turns
   * into a null lastDate.
   */
  public enum FilterDays {
    ALL(0), LAST_30(30), LAST_7(7);

    private final int value;

    FilterDays(int value) {
      this.value = value;
    }

    public int getValue() {
      return this.value;
    }
  }

  FilterGames filterGames = FilterGames.ALL;
  FilterDays filterDays = FilterDays.ALL;
  /**
   * Lower date bound as "yyyy-MM-dd", or null when no day filter applies. It is passed unchanged
   * to every data query.
   */
  String lastDate;
  int personId;
  Account account;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, otherwise Android throws an
    // AndroidRuntimeException, so this order matters.
    this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_fragment_score_tabs);

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String gameMnemo = extras.getString("game_mnemo");
      if (gameMnemo != null) {
        // Lowercased so that it can match the tab names, which initializeGamesList also
        // lowercases.
        gameMnemoIntent = gameMnemo.toLowerCase();
      }
    }

    titleScore = findViewById(R.id.title);
    pseudo = findViewById(R.id.pseudo);
    listGameScore = findViewById(R.id.game_list);
    quitButton = findViewById(R.id.quitButton);
    gameScoresLayout = findViewById(R.id.game_scores_layout);
    noDataGamesButton = findViewById(R.id.no_data_games_button);
    noDataGamesLayout = findViewById(R.id.no_data_games_layout);
    noDataGamesImage = findViewById(R.id.no_games_image);
    generalStatsView = findViewById(R.id.general_stats);
    cognitiveFunctionButton = findViewById(R.id.cognitive_function_button);
    cognitiveFunctionsForGameView = findViewById(R.id.cognitive_function_for_game);
    extractor = new ExtractorGames(this);

    account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this));

    Log.e("ScoreFragmentTabsZZ", "onCreate: " + account.getUserId() + " " + Person.currentPerson.isAnimator());
    Log.e("ScoreFragmentTabsZZ", "onCreate: " + account.getFirstName() + " " + Person.currentPerson.isAnimator());
    // Captured once, so every query in this screen uses the person who was current when the
    // activity was created.
    personId = Person.currentPerson.getId();
    Log.e("ScoreFragmentTabsZZ", "onCreate: " + personId + " " + Person.currentPerson.isAnimator());

    // The tab list is filled before initializeView because that method indexes tabsGame straight
    // away.
    initializeGamesList();
    initializeView();
  }

  @Override
  public void onBackPressed()
  {
    finish();
  }

  /**
   * Configure the list of the games for the games / category tabs
   */
  protected void initializeGamesList()
  {
    // Clearing first stops entries from an earlier filter, or from an earlier instance sharing
    // this static list, from piling up. For example, with MOVES the list becomes general_stats
    // followed only by the break-time categories.
    tabsGame.clear();

    final ArrayList<String> listGames = new ArrayList<>();

    listGames.add(GENERAL_STATS);

    if ((filterGames == FilterGames.ALL) || (filterGames == FilterGames.THINKS)) {
      Collections.addAll(listGames, getResources().getStringArray(R.array.visible_game_list));
    }

    if ((filterGames == FilterGames.ALL) || (filterGames == FilterGames.MOVES)) {
      Collections.addAll(listGames, getResources().getStringArray(R.array.break_time_categories));
    }

    for (String item : listGames) {
      tabsGame.add(item.toLowerCase());
    }
  }

  /**
   * Return the position of the game in the tabs, or 0 if it is not found
   */
  private int getCurrentPositionGame(String gameMnemo)
  {

    // Linear search by equality. A null or unknown mnemonic matches no entry and falls back to 0,
    // the general statistics tab.
    for (int i = 0; i < tabsGame.size(); i++) {
      if (Objects.equals(gameMnemo, tabsGame.get(i))) {
        return i;
      }
    }

    return 0;
  }

  /**
   * Creates the tab adapter, selects the starting tab and registers the listeners for tab clicks,
   * both filter groups, the cognitive-function toggle and quit, then shows the first content.
   */
  public void initializeView()
  {
    gameAdapter = new ScoreGameListAdapter(this, tabsGame);

    String stringGameMnemo;

    // Order of preference: the mnemonic from the intent, then the game currently loaded, else
    // none, which leaves currentPosition at 0.
    if (gameMnemoIntent != null) {
      stringGameMnemo = gameMnemoIntent;
    } else if (Game.currentGame != null) {
      stringGameMnemo = Game.currentGame.mnemonic;
    } else {
      stringGameMnemo = null;
    }

    currentPosition = getCurrentPositionGame(stringGameMnemo);

    // The tab highlight and selectGame are set here whenever a game mnemonic is known, whether it
    // comes from the intent or from Game.currentGame.
    if (stringGameMnemo != null) {
      gameAdapter.selectItem(currentPosition);
      // Break-time category tabs have no Game of their own, so when the lookup yields null they
      // all share the BREAK_TIME game. reloadListView tells them apart by the tab name.
      selectGame = Game.getGameByMnemo(tabsGame.get(currentPosition));
      if (selectGame == null) {
        selectGame = Game.getGameByMnemo("BREAK_TIME");
      }
    }

    // Repeats the same selection steps as above for the clicked position, then reloads the content
    // and scrolls the tab into view.
    gameAdapter.setOnItemClickListener((position) -> {
      currentPosition = position;
      gameAdapter.selectItem(currentPosition);
      selectGame = Game.getGameByMnemo((String) tabsGame.get(currentPosition));
      if (selectGame == null) {
        selectGame = Game.getGameByMnemo("BREAK_TIME");
      }
      reloadContentView();
      listGameScore.smoothScrollToPosition(position);
    });

    listGameScore.setAdapter(gameAdapter);
    listGameScore.setLayoutManager(new LinearLayoutManager(this));

    // Always true here, so the score queries below ask only for completed games.
    onlyCompletedGames = true;

    // Load score scores frame view.
    recyclerViewScore = findViewById(R.id.scores_list);
    // recyclerViewScore must be assigned before this first reload, because reloadListView uses it
    // when a game tab is selected.
    reloadContentView();

    RadioGroup radioGroup = findViewById(R.id.filter_games_radio_group);
    // Each branch first jumps back to general statistics (index 0), because the rebuilt list can
    // be shorter than the old one. For example, position 12 under ALL may not exist under MOVES,
    // and index 0 exists under every filter.
    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.filter_games_all) {
        selectGeneralStatistics();
        filterGames = FilterGames.ALL;
      } else if (checkedId == R.id.filter_games_thinks) {
        selectGeneralStatistics();
        filterGames = FilterGames.THINKS;
      } else if (checkedId == R.id.filter_games_moves) {
        selectGeneralStatistics();
        filterGames = FilterGames.MOVES;
      }

      // Rebuilds the shared list, hands it to the tab adapter and redraws for the new filter.
      initializeGamesList();
      gameAdapter.setData(tabsGame);
      reloadContentView();
    });

    // Without break time, the filter bar is hidden and THINKS is forced. Checking the radio button
    // can fire the listener above, which resets the tab to 0 and rebuilds the list, so the
    // requested mnemonic is saved first and then found again by name in the new list.
    if (!getResources().getBoolean(R.bool.has_break_time)) {
      findViewById(R.id.game_filter_layout).setVisibility(View.GONE);
      String requestedMnemo = tabsGame.get(currentPosition);
      radioGroup.check(R.id.filter_games_thinks);
      currentPosition = getCurrentPositionGame(requestedMnemo);
      gameAdapter.selectItem(currentPosition);
      selectGame = Game.getGameByMnemo(tabsGame.get(currentPosition));
      if (selectGame == null) {
        selectGame = Game.getGameByMnemo("BREAK_TIME");
      }
      reloadContentView();
    }

    RadioGroup radioGroupFilterDays = findViewById(R.id.filter_days_radio_group);
    radioGroupFilterDays.setOnCheckedChangeListener((group, checkedId) -> {

      if (checkedId == R.id.filter_days_all) {
        filterDays = FilterDays.ALL;
      } else if (checkedId == R.id.filter_days_30) {
        filterDays = FilterDays.LAST_30;
      } else if (checkedId == R.id.filter_days_7) {
        filterDays = FilterDays.LAST_7;
      }

      // Works out the cutoff date: adding a negative amount to a day field moves the calendar back
      // that many days. LAST_7 gives the date seven days ago as yyyy-MM-dd, and ALL (0) gives a
      // null lastDate.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_WEEK, -filterDays.getValue());
      lastDate = (filterDays.getValue() > 0) ? dateFormat.format(calendar.getTime()) : null;

      reloadContentView();
    });

    // The toggle flips showCognitiveFunction. Because reloadContentView checks that flag first,
    // the cognitive view replaces both other views on any tab until the toggle is pressed again.
    if (getResources().getBoolean(R.bool.app_has_cognitive_functions)) {
      cognitiveFunctionButton.setVisibility(View.VISIBLE);
      cognitiveFunctionButton.configure(R.drawable.brain_workout, getString(R.string.cognitive_functions), getResources().getColor(R.color.menu_background_dark));
      cognitiveFunctionButton.setOnClickListener(v -> {
        showCognitiveFunction = !showCognitiveFunction;
        reloadContentView();
      });
      cognitiveFunctionButton.getTextView().setTextColor(getResources().getColor(R.color.black));
    }

    quitButton.setOnClickListener(v -> onBackPressed());
  }

  /**
   * Index 0 holds GENERAL_STATS after every rebuild, so this always selects the statistics tab and
   * looks its name up as the selected game.
   */
  private void selectGeneralStatistics()
  {
    currentPosition = 0;
    gameAdapter.selectItem(0);
    selectGame = Game.getGameByMnemo(tabsGame.get(0));
  }

  /**
   * Shows exactly one of the three content views. The cognitive toggle takes priority, then the
   * general statistics tab, and any other tab shows the score list.
   */
  public void reloadContentView()
  {
    final String gameMnemo = tabsGame.get(currentPosition);

    if (showCognitiveFunction) {
      Log.e(TAG, "showCognitiveFunction");
      cognitiveFunctionsForGameView.setVisibility(View.VISIBLE);
      generalStatsView.setVisibility(View.GONE);
      gameScoresLayout.setVisibility(View.GONE);
      reloadCognitiveFunction();
    } else if (gameMnemo.equals(GENERAL_STATS)) {
      reloadGeneralStats();
      generalStatsView.setVisibility(View.VISIBLE);
      gameScoresLayout.setVisibility(View.GONE);
      cognitiveFunctionsForGameView.setVisibility(View.GONE);
    } else {
      Log.e(TAG, "TRACK BUG 1");
      reloadListView();
      generalStatsView.setVisibility(View.GONE);
      gameScoresLayout.setVisibility(View.VISIBLE);
      cognitiveFunctionsForGameView.setVisibility(View.GONE);
    }
  }

  public void reloadListView()
  {
    Log.e(TAG, "TRACK BUG 2");
    // Reached only for a non-statistics tab, and selectGame is set on every path that selects such
    // a tab. Its gameNumber is the only id queried.
    final int[] gameIds = {selectGame.gameNumber};
    // The extractor stays open for both the person and the result queries and is closed right
    // after them.
    extractor.open();


    // If home
    Hashtable<Integer, Person> persons = null;
    // For a home account or an animator, results can belong to several people, so a map from id to
    // person is built to name each row. Otherwise the title names the current person and the map
    // stays null, so rows carry no name or icon.
    if (account.isHome() || Person.currentPerson.isAnimator()) {
      // Set title
      pseudo.setVisibility(View.VISIBLE);
      // The game title comes from a string resource named "title_game_" plus the tab name.
      // getIdentifier returns 0 when no such resource exists, and getString then throws, so every
      // tab needs a matching resource.
      titleScore.setText(
              getResources().getString(R.string.your_scores, getResources().getString(getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName())))
      );

      // Build list of people indexed by person's id
      Person[] listPersons = extractor.getPersons(null);
      // The map is created only when persons exist. With none, the loop below does not run and
      // persons stays null.
      if (listPersons.length > 0) {
        persons = new Hashtable<>();
      }

      for (Person p : listPersons) {
        persons.put(p.getId(), p);
      }
    }
    // If we are in a professional app display the name of connected person.
    else {
      Log.e(TAG, "TRACK BUG 3");
      pseudo.setVisibility(View.GONE);
      titleScore.setText(
              getResources().getString(R.string.your_scores_of, Person.currentPerson.getFirstName(), getResources().getString(getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName())))
      );
    }

    // Get game results
    Result[] results;

    // Compared by reference with the BREAK_TIME game. Break-time categories share that game id, so
    // the category name is passed to narrow the query, and the difficulty and score columns are
    // hidden.
    if (selectGame == Game.BREAK_TIME) {
      results = extractor.getResults(gameIds, tabsGame.get(currentPosition), personId, onlyCompletedGames, lastDate);
      findViewById(R.id.difficulty).setVisibility(View.GONE);
      findViewById(R.id.score).setVisibility(View.GONE);
    } else {
      Log.e(TAG, "TRACK BUG 4");
      results = extractor.getResults(gameIds, personId, onlyCompletedGames, lastDate);
      findViewById(R.id.difficulty).setVisibility(View.VISIBLE);
      findViewById(R.id.score).setVisibility(View.VISIBLE);
    }
    extractor.close();

    // If no results
    if (results == null || results.length == 0) {
      Log.e(TAG, "TRACK BUG 5");
      recyclerViewScore.setVisibility(View.GONE);
      findViewById(R.id.header).setVisibility(View.GONE);
      noDataGamesLayout.setVisibility(View.VISIBLE);
      noDataGamesButton.setText(
              getString(R.string.play_at, getString(getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName())))
      );
      noDataGamesButton.setOnClickListener(v -> {
        if (Game.currentGame != null) {
          // Clears any parameters left on the loaded game before launching the chosen one.
          Game.currentGame.resetParameters();
        }
        Tools.launchGame(this, tabsGame.get(currentPosition));
      });
      if (selectGame == Game.BREAK_TIME) {
        noDataGamesImage.setImageResource(R.drawable.break_coach);
      } else {
        noDataGamesImage.setImageResource(R.drawable.coach);
      }
    }
    // If there are results
    else {
      Log.e(TAG, "TRACK BUG 6");
      recyclerViewScore.setVisibility(View.VISIBLE);
      findViewById(R.id.header).setVisibility(View.VISIBLE);
      noDataGamesLayout.setVisibility(View.GONE);

      // The element list is reused and refilled in the order the extractor returned the results.
      if (resultElements == null) {
        resultElements = new ArrayList<>();
      } else {
        resultElements.clear();
      }

      for (Result result : results) {
        Log.e(TAG, "TRACK BUG 7 : " + result.getScore());
        addResultInList(result, persons);
      }

      // The score adapter and its layout manager are created only on the first load. Later loads
      // pass the new list and game to the existing adapter.
      if (adapter == null) {
        Log.e(TAG, "TRACK BUG 8 : " + resultElements + " " + selectGame);
        adapter = new ScoreListAdapter(this, resultElements, selectGame);
        recyclerViewScore.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerViewScore.setAdapter(adapter);
      } else {
        Log.e(TAG, "TRACK BUG 9");
        adapter.refreshListResults(resultElements, selectGame);
      }
    }
  }

  /**
   * The pseudo visibility here is the inverse of reloadListView's for the same account type.
   */
  private void reloadGeneralStats()
  {
    generalStatsView.loadData(personId, filterGames, lastDate);

    if (account.isHome() || Person.currentPerson.isAnimator()) {
      pseudo.setVisibility(View.GONE);
      titleScore.setText(getResources().getString(R.string.general_stats_title));
    } else {
      pseudo.setVisibility(View.VISIBLE);
      titleScore.setText(getResources().getString(R.string.general_stats_of_title, Person.currentPerson.getFirstName()));
    }
  }

  private void reloadCognitiveFunction()
  {
    // On the statistics tab the title names either no one or the current person. On a game tab it
    // names the game through the same "title_game_" resource lookup.
    if (tabsGame.get(currentPosition).equals(GENERAL_STATS)) {
      titleScore.setText(
              (account.isHome() || Person.currentPerson.isAnimator()) ?
                      getString(R.string.cognitive_work) :
                      getString(R.string.cognitive_work_by, Person.currentPerson.getFirstName())
      );
    } else {
      titleScore.setText(
              getResources()
                      .getString(R.string.cognitive_work_for, getResources()
                      .getString(getResources()
                              .getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName())))
      );

    }
    // Receives the raw tab name, so on the first tab it gets general_stats rather than a game
    // mnemonic.
    cognitiveFunctionsForGameView.configure(personId, lastDate, filterGames, tabsGame.get(currentPosition));
  }

  /**
   * Converts one Result into a display row and appends it to resultElements, which the caller must
   * have created first.
   */
  public void addResultInList(Result result, Hashtable<Integer, Person> personNames)
  {
    String who = null;
    String icon = null;

    if (personNames != null) {
      // When a map is given, each result's person id must be in it, because theUser is used
      // without a null check.
      Person theUser = personNames.get(result.getPersonId());
      who = theUser.getNameAndFirstname(getApplicationContext());
      if (theUser.hasIcon()) {
        icon = theUser.getIconResourceName();
      }
    }

    Date date = result.getCreationDate();
    // "d MMM" gives the day and abbreviated month in the default locale, with no year.
    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
    String dateString = dateFormat.format(date);

    // The duration is cast to int, which drops any fractional part.
    resultElements.add(
            new ResultElement(dateString, who, icon, result.getScore().getNbPoints(), (int) result.getScore().getDuration(), result.getLevel())
    );

  }

}
