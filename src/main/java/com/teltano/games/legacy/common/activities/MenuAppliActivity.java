/*
 * Main menu screen of the games app: it shows the game grid for the selected profile and runs the
 * start-up flow that checks the device, the subscription, data synchronization and downloaded
 * resources. onCreate sets up the view models, the grid adapter, the filter and favorite buttons
 * and the profile dialog, and onResume then calls manageDialogs. manageDialogs reads currentStep
 * and the stored Account, raises do* flags, and runs the first raised flag in a fixed priority
 * order. Device checks, synchronization, billing and permission callbacks update the stored
 * account or currentStep and call manageDialogs again, so the flow advances one step per callback.
 * Person.currentPerson and Game.currentGame are static and shared with the game screens, and the
 * database extractor is opened and closed around each batch of queries. Separately, a mood prompt
 * appears at most once a day after enough play, and filters and the favorites toggle both rebuild
 * the grid through refreshRecyclerView.
 */
package com.teltano.games.legacy.common.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.teltano.family.dao.ExtractorFamily;
import com.teltano.games.R;
import com.teltano.games.features.dialog_profile.DialogProfileFragment;
import com.teltano.games.features.dialog_profile.ProfileDialogCallback;
import com.teltano.games.features.filters.presentation.FiltersFragment;
import com.teltano.games.features.filters.utils.Filter;
import com.teltano.games.features.filters.utils.FilterListProcessor;
import com.teltano.games.features.filters.utils.FiltersUtil;
import com.teltano.games.features.filters.view_model.FiltersViewModel;
import com.teltano.games.legacy.common.adapters.SpeedLinearSmoothScroller;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameHelper;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.models.TrophyWithServer;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.MoodDialog;
import com.teltano.games.legacy.common.utils.NotificationInterpretor;
import com.teltano.games.legacy.common.utils.TipsManager;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.legacy.games.breaktime.adapters.OnFavoriteClickListener;
import com.teltano.games.legacy.games.breaktime.layout_manager.SpeedyGridLayoutManager;
import com.teltano.games.presentation.onboarding.fragments.dialog.OfflineDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.games.presentation.onboarding.managers.SetupEnvManager;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.stimart.App;
import com.teltano.stimart.common.activities.InformationActivity;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.activities.SettingsActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.ProfileIcon;
import com.teltano.stimart.utils.SubscribeAndAddAccount;
import com.brimevel.account.Account;
import com.brimevel.billing.BillingManager;
import com.brimevel.billing.BillingUpdateListener;
import com.brimevel.notification.BadgeView;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.GenericServerResponseInterface;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.ActivateSubscriptionTask;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SendRegistrationTokenTask;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.AppRater;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;
import com.brimevel.utils.SubscriptionBottomSheet;
import com.brimevel.utils.TextToSpeechManager;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the menu screen, the activity is the listener for synchronization results, generic
 * server replies, device verification, billing updates and favorite-star taps. Most of those
 * callbacks end by calling manageDialogs, which is why that method must be safe to call
 * repeatedly.
 */
public class MenuAppliActivity extends MainActivity implements SynchroFinishInterface, GenericServerResponseInterface, CheckOrSetDeviceInterface, GenericServerRequestAsyncTaskInterface, BillingUpdateListener, ComponentCallbacks2, com.teltano.stimart.common.activities.SynchronizationLauncher.SynchronizationRequester, OnFavoriteClickListener {
    protected static final String TAG = "MenuAppliActivity";
    /**
     * Play-time threshold in milliseconds for the mood prompt: 1,200,000 / 60,000 = 20 minutes.
     * getMoodDelay compares it with today's playing duration read from the database.
     */
    public static final int MOOD_DELAY = 1200000;
    /**
     * Static semaphore created with zero permits, so any acquire on it blocks until some code
     * releases a permit.
     */
    public static Semaphore initTrophySemaphore = new Semaphore(0);
    /**
     * Public so that other classes can reach and dismiss the mobile-data dialog.
     */
    public Dialog mobileDataDialog;
    /**
     * One of the action flags cleared at the start of each manageDialogs call. It requests a data
     * synchronization and ranks second, after device verification.
     */
    protected boolean doSynchroData = false;
    /**
     * Mirrors whether Person.currentPerson was set the last time showPerson ran. onClick and
     * onBackPressed read it to decide between the profile menu, identification, clearing the
     * profile, or quitting.
     */
    protected boolean connected = false;
    /**
     * Holds the quit confirmation dialog so that onDestroy can close it if it is still open.
     */
    protected DialogManager currentDialog;
    protected View.OnClickListener quitButtonListener;
    /**
     * The subscribe label and its container. manageDialogs fills the label with the visit or
     * subscription text and hides the container once the subscription is secured.
     */
    View subscribe, subscribeLayout;
    protected StimartTextView buttonCreateOrShowProfile;
    protected RecyclerView gamesRecyclerView;
    protected GamesAdapter gamesAdapter;
    protected SubscribeAndAddAccount subscribeAndAddAccount;
    /**
     * Set before the user leaves for a game, settings or a profile dialog. On the next
     * manageDialogs call an authorized account returns early and clears it, so coming back from a
     * game does not rerun verification or synchronization.
     */
    protected boolean skipOnResume = false;
    /**
     * Result of the subscription checks in manageDialogs. It also decides whether the daily-game
     * dialog may launch a game.
     */
    protected boolean authorized;
    protected boolean mailServices;
    /**
     * Kept only in memory, so remindToSynchronize can show its reminder once per calendar day for
     * each activity instance.
     */
    protected Date lastSynchroReminder;
    /**
     * Mnemonic of today's game from GameSelector. showDailyGameDialog and
     * dialogDailyGameContinueClickListener need it set first, either by onAppLaunched or by
     * showFreemiumDialog.
     */
    protected String dailyGameMnemo;
    /**
     * Field is declared here; no code in this class reads or writes it.
     */
    protected long lastPlayingDurationAtBreakTime;
    /**
     * Field starts at zero; no code in this class reads or writes it.
     */
    protected long lastWaitingGamesTime = 0;
    protected Account account;
    BillingManager billingManager = null;
    /**
     * The do* flags hold one manageDialogs decision. Only the first raised one in verification,
     * data sync, ended-subscription info, code entry, resources order is acted on.
     */
    boolean doVerification = true;
    boolean doResources = false;
    boolean doSubscription = false;
    boolean doSubscriptionForVisit = false;
    boolean doSubscriptionInfoEnded = false;
    boolean doCode = false;
    /**
     * Milliseconds left before the mood prompt, computed in onPause from moodDelay and the pause
     * time.
     */
    private long moodDelayRemainingTime = 0;
    /**
     * Point in time 20 minutes after the activity was created or an existing profile connected.
     */
    private Calendar moodDelay;
    /**
     * Last selection received from the filters view model. The favorite toggle, favorite taps and
     * profile connection reuse it to rebuild the grid with the same filters.
     */
    private List<Filter> _selectedFilters;
    private ImageView imageViewFilterButton;
    private StimartTextView menuButtonFavorite;
    /**
     * Tips dialog shown on app launch. onPause dismisses it so it does not stay attached when the
     * activity leaves the foreground.
     */
    private DialogFragment tipsDialog;
    private FiltersFragment filtersFragment;
    private DialogProfileFragment dialogProfileFragment;
    private FiltersViewModel filtersViewModel;
    /**
     * Full-screen translucent dialog created once and passed to the storage permission request
     * each time it is needed.
     */
    private Dialog requestPermissionDialog;
    private OnboardingViewModel onboardingViewModel;
    /**
     * When true, the grid shows only the current person's favorite games. connectToProfile resets
     * it to false when the profile changes.
     */
    private boolean showOnlyFavorite = false;

    /**
     * Sets up the whole screen in a strict order. The content view must be set before any
     * findViewById, and the synchronization factory, game parameters and adapter must exist before
     * onResume calls manageDialogs. The profile is chosen automatically when exactly one exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Vector drawable support is switched on before super.onCreate and the layout inflation
        // below, so vector resources used by the layout can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        Tools.adjustFontScale(this, getResources().getConfiguration());
        setContentView(getLayoutId());

        this.filtersViewModel = new ViewModelProvider(this).get(FiltersViewModel.class);

        this.onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        // Marks the main onboarding as done as soon as the menu opens.
        this.onboardingViewModel.updateMainOnboardingState(true);


        // The mood timer starts 20 minutes from now. connectToProfile restarts it when an existing
        // profile connects.
        moodDelay = Calendar.getInstance();
        moodDelay.add(Calendar.MINUTE, 20);


        // The factory must be set before any SynchronizationLauncher starts, and manageDialogs can
        // start one as soon as onResume runs.
        SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
        if (Tools.isResourceTrue(this, R.string.app_has_trophies)) {
            TrophyWithServer.init();
        }

        appManager = AppManager.getAppManager(this);

        // Set up initial environment
        SetupEnvManager.setupEnvironment(this);

        // check notification data
        final Bundle bundle = this.getIntent().getExtras();
        // Extras mean the activity was opened from a notification. The interpreter may return a
        // dialog to show right away, or null when there is nothing to show.
        if (bundle != null) {
            Log.d(TAG, "There are some extras !");
            Dialog dialog = new NotificationInterpretor().interpretNotification(this, bundle);
            if (dialog != null) {
                dialog.show();
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        account = Account.loadAccount(preferences);

        // A token still stored as non-empty has not been delivered yet. onSuccess overwrites it
        // with an empty string, so a token is sent once per successful delivery and retried on
        // later launches until then.
        String refreshedToken = preferences.getString("refreshedToken", null);
        if (refreshedToken != null && !refreshedToken.equals("")) {
            sendRegistrationToServer(refreshedToken);
        }


        // Starting in STEP_START makes the first manageDialogs call take the start branch of its
        // state machine.
        currentStep = STEP_START; // initially set to STEP_START
        personAlwaysIdentified = Tools.isResourceTrue(this, R.string.person_always_identified);
        mailServices = Tools.isResourceTrue(this, R.string.mail_services);

        AppResourcesManager.getAppResourcesManager(this);
        Trophy.initTrophies(this);

        // Create the database if it does not exist
        extractor = new ExtractorGames(this);
        extractor.open();
        extractor.close();

        initializeScreen();

        setQuitButtonListener();

        // buttonConnectionMain and existCreateButton are inherited fields. Some layouts do not
        // contain these buttons, so later code checks them for null or uses the existCreateButton
        // flag.
        buttonConnectionMain = (StimartTextView) findViewById(R.id.menu_button_connexion);
        subscribe = findViewById(R.id.menu_button_subscribe);
        subscribeLayout = findViewById(R.id.menu_button_subscribe_layout);

        if (appManager.getFreemiumName() != null) {
            // A single freemium variant hides the settings button. The null check on the view
            // allows layouts that do not have it.
            if(appManager.getFreemiumName().equals("freemium_tooty")){
                if (findViewById(R.id.menu_button_settings) != null) {
                    findViewById(R.id.menu_button_settings).setVisibility(View.GONE);
                }
            }
        }

        buttonCreateOrShowProfile = (StimartTextView) findViewById(R.id.menu_button_create);
        existCreateButton = buttonCreateOrShowProfile != null;

        initializeDialogProfileConnection();

        Log.d("app_has_trophies", getString(R.string.app_has_trophies));
        String institutionType = account.getInstitutionType();
        Log.d(TAG, "Institution type: " + institutionType);

        // With exactly one profile in the database, the first id from the extractor becomes the
        // current person without asking the user.
        int nbPersons = getNbCreatedProfile();
        if (nbPersons == 1) {
            extractor.open();
            final int id = extractor.getIds()[0];
            Person.currentPerson = extractor.getResidentWithId(id);
            extractor.close();
        }

        // App rating and trophy housekeeping run only for home accounts with a valid subscription.
        // The trophy part also needs the profile chosen automatically above, because it reads
        // Person.currentPerson.
        if (account.isHome() && account.isSubscriptionValid()) {
            AppRater.app_launched(this);
            // traitement trophées
            if (nbPersons == 1) {
                if (Tools.isResourceTrue(this, R.string.app_has_trophies)) {
                    Trophy.initializeAwardedTrophies(this, Person.currentPerson.getId());
                    Trophy.removeObsoleteTrophies(this, Person.currentPerson.getId());
                    remindToSynchronize();
                }
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showPerson();

        // Game flags must be ready before the grid is filled and before any game is launched.
        // initGameParamsForApp then installs the sequence helper on Game.
        initGameParams();
        initGameParamsForApp();

        gamesRecyclerView = findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);

        // Set up the layout manager and the adapter for games, then set the data
        SpeedyGridLayoutManager mLayoutManager = new SpeedyGridLayoutManager(this, getResources().getInteger(R.integer.nb_rows_menu));
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gamesRecyclerView.setLayoutManager(mLayoutManager);
        gamesAdapter = new GamesAdapter(this, getFragmentManager(), this);
        gamesRecyclerView.setAdapter(gamesAdapter);
        // The adapter is also registered as the synchronization launcher's listener, so
        // synchronizations started from this screen can update the grid.
        SynchronizationLauncher.setLauncherListener(gamesAdapter);
        // set the recycler view with default list (only the games with mnemos in string array) until the person is selected
        setGamesRecyclerView(getCognitiveGames());

        if (Tools.isResourceTrue(this, R.string.enable_scroll_on_launch)) {
            // slowly scroll to the end of the recycler view
            int lastPosition = gamesRecyclerView.getAdapter().getItemCount() - 1;
            // Launch animation: a slow scroll to the last game, then after 3000 ms a fast scroll
            // back to the first. The handler posts the second scroll on the main thread.
            SpeedLinearSmoothScroller.smoothScrollToPosition(gamesRecyclerView, lastPosition, SpeedLinearSmoothScroller.Speed.SLOW);

            // after 3 seconds, quickly scroll back to the start of the recycler view
            new Handler().postDelayed(() -> SpeedLinearSmoothScroller.smoothScrollToPosition(gamesRecyclerView, 0, SpeedLinearSmoothScroller.Speed.FAST), 3000);
        }

        requestPermissionDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        filtersFragment = new FiltersFragment(this, filtersViewModel);
        imageViewFilterButton = findViewById(R.id.filter_image_view);
        menuButtonFavorite = findViewById(R.id.menu_button_favorite);
        Log.e(TAG, "imageViewFilterButton : " + imageViewFilterButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout. Home and visit
        // accounts never see the filter.
        if (imageViewFilterButton != null) {
            imageViewFilterButton.setVisibility(this.account.isHome() || this.account.isModeVisit() ? View.INVISIBLE : View.VISIBLE);
        }
        // The global observer re-applies the same visibility rule after any event whose name
        // contains SYNC, because a synchronization can change the stored account.
        App.getGlobalObserver().addObserver(globalObserverType -> {
            if(globalObserverType.toString().contains("SYNC")) {
                if (imageViewFilterButton != null) {
                    imageViewFilterButton.setVisibility(this.account.isHome() || this.account.isModeVisit() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        // Filters and the favorite button are wired only when the layout has a filter button. The
        // favorite button is assumed to exist in those layouts.
        if (imageViewFilterButton != null) {
            this.filtersViewModel.setSectionsItems(FiltersUtil.getInitialGames(this));
            // Every new filter selection first reloads the current person from the database so
            // favorites are up to date, then rebuilds the grid with the new selection.
            this.filtersViewModel.getSelectedFilters().observe(this, new Observer<List<Filter>>() {
                @Override
                public void onChanged(List<Filter> selectedItems) {
                    _selectedFilters = selectedItems;
                    refreshPerson();
                    refreshRecyclerView(selectedItems);
                }
            });

            // Each opening of the filter sheet resets the sections from the initial game list
            // before the sheet is shown.
            imageViewFilterButton.setOnClickListener(view -> {
                this.filtersViewModel.setSectionsItems(FiltersUtil.getInitialGames(this));
                filtersFragment.show(getSupportFragmentManager(), "FiltersFragment");
            });

            // Tapping with no profile or no saved favorites only explains favorites and leaves the
            // mode unchanged. Otherwise the mode flips, and the label shows what the next tap will
            // do: "all games" while favorites are shown, and "favorites" otherwise.
            menuButtonFavorite.setOnClickListener(view -> {
                if (Person.currentPerson == null || Person.currentPerson.getFavoriteGamesList().isEmpty()){
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.favorites_explanation));
                    return;
                }
                showOnlyFavorite = !showOnlyFavorite;
                menuButtonFavorite.setText(showOnlyFavorite ? R.string.select_all_games : R.string.select_favorites);
                refreshRecyclerView(_selectedFilters);
            });
        }
        // The profile dialog reaches back into this activity through its callback for
        // identification, the daily game and the multiplayer badge.
        dialogProfileFragment = new DialogProfileFragment(this.account, new ProfileDialogCallback(this) {
            @Override
            public void onIdentification() {
                Log.e(TAG, "onIdentification");
                showDialogProfileIdentification(null);
            }

            @Override
            public void onDailyGame() {
                Log.e(TAG, "onDailyGame");
                showDailyGameDialog();
            }

            @Override
            public void onMultiplayerBadge() {
                Log.e(TAG, "onMultiplayerBadge");
                showMultiplayerBadge();
            }
        });
    }

    /**
     * Reloads the current person by id so in-memory data such as the favorites list matches the
     * database. Does nothing when no profile is selected.
     */
    private void refreshPerson() {
        if (Person.currentPerson != null) {
            extractor.open();
            Person.currentPerson = extractor.getResidentWithId(Person.currentPerson.getId());
            extractor.close();
        }
    }

    /**
     * Turns the selected filters into a list of game mnemonics, updates the filter icon, and hands
     * the result to setGamesRecyclerView, which may narrow it further to favorites.
     */
    private void refreshRecyclerView(List<Filter> selectedItems) {
        List<String> gameList = FilterListProcessor.extractGamesByFilters(this, FilterListProcessor.getFilterGameList(selectedItems));
        updateFilterImageView(selectedItems, imageViewFilterButton);
        setGamesRecyclerView(getGamesForEmptyFilter(selectedItems, gameList));
    }

    private List<String> getGamesForEmptyFilter(List<Filter> selectedItems, List<String> gameList) {
        // An empty selection means "no filter", so the full visible list is shown instead of the
        // empty result of the extraction.
        return selectedItems.isEmpty() ? getCognitiveGames() : gameList;
    }

    public void updateFilterImageView(List<Filter> selectedItems, ImageView view) {
        // The icon shows whether any filter is active: the empty icon for no selection and the
        // full icon otherwise. A null view, from a layout without the button, is ignored.
        if (view != null) {
            if (selectedItems.isEmpty()) {
                view.setImageResource(R.drawable.icon_filter_empty);
            } else {
                view.setImageResource(R.drawable.icon_filter_full);
            }
        }
    }

    /**
     * @return The games with mnemos in string array
     */
    protected List<String> getCognitiveGames() {
        // A new mutable list is built on each call, so callers may filter it without changing the
        // resource array.
        List<String> games = new ArrayList<>();
        Collections.addAll(games, getResources().getStringArray(R.array.visible_game_list));
        return games;
    }

    /**
     * Applies the favorites filter, then gives the adapter the list and one click action shared by
     * all tiles.
     */
    protected void setGamesRecyclerView(List<String> games) {
        Log.d(TAG, "call : setGamesRecyclerView ");
        games = isShowOnlyFavoriteRequested(games);
        gamesAdapter.setData(games, new IAction<String>() { @Override public void action(IAction.TouchType touchType, String item, View view) {
            Log.d(MenuAppliActivity.TAG, "onClick: GAME " + item);
            // Set before any branch so that returning from a game or the identification dialog
            // skips the full manageDialogs flow.
            skipOnResume = true;
            if (Person.currentPerson == null) {
                // With no profile, the tapped view is passed to identification. connectToProfile
                // later clicks originView when it is set, so the chosen game opens after a profile
                // is picked.
                showDialogProfileIdentification(view);
            } else {
                // Game.currentGame is static and read by the game screens. It is set even when
                // launching later fails, and getGameByMnemo returning null for an unknown mnemonic
                // makes the tap do nothing.
                Game.currentGame = Game.getGameByMnemo(item);
                if (Game.currentGame != null) {
                    Log.e(MenuAppliActivity.TAG, "BREAK_TIME_ : " + Game.currentGame.mnemonic);
                    // Games flagged as needing a connection are refused offline with a toast, and
                    // no activity starts.
                    if (Game.currentGame.needsConnection && !Http.isOnline(getApplicationContext())) {
                        Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
                    } else {

                        try {
                            // Parameters are reset before every launch. The break-time game goes
                            // through the shared launch helper and returns before the regular
                            // intent is built.
                            Game.currentGame.resetParameters();
                            if (Game.currentGame == Game.BREAK_TIME) { com.teltano.games.legacy.common.utils.Tools.launchGame(MenuAppliActivity.this, item); return; }
                            // The first screen is resolved from the game at run time, which is why
                            // ClassNotFoundException is caught. In that case the error is only
                            // logged and the menu stays open.
                            Intent gameIntent = new Intent(MenuAppliActivity.this, Game.currentGame.getFirstActivity());
                            startActivity(gameIntent);
                            overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
                        } catch (ClassNotFoundException e) {
                            Log.i(TAG, "Class not found");
                            e.printStackTrace();
                        }

                    }
                }
            }
        }});

    }

    public void showDialogProfileMenu() {
        Log.e(TAG, "ShowDialogProfileMenu");
        // The fragment is shown through the support fragment manager, while tips and
        // synchronization dialogs use the platform fragment manager.
        dialogProfileFragment.show(getSupportFragmentManager(), "DialogProfileFragment");
    }

    /**
     * Connexion to profile
     * Is overridden in order to show the selected profile's available games
     */
    @Override
    public boolean connectToProfile() {
        // The superclass does the connection and reports whether the profile is new. For an
        // existing profile the mood timer restarts, the favorite button appears, favorites mode
        // resets and the grid is rebuilt with the current filters.
        boolean isNewUser = super.connectToProfile();
        if (!isNewUser) {
            moodDelay = Calendar.getInstance();
            moodDelay.add(Calendar.MINUTE, 20);
            menuButtonFavorite.setVisibility(View.VISIBLE);
            showOnlyFavorite = false;
            refreshRecyclerView(_selectedFilters);
        }

        // traitement trophées
        if (Tools.isResourceTrue(this, R.string.app_has_trophies)) {
            Trophy.initializeAwardedTrophies(this, Person.currentPerson.getId());
            Trophy.removeObsoleteTrophies(this, Person.currentPerson.getId());
            remindToSynchronize();
        }
        Log.d(TAG, "origin view " + originView);
        // originView is the tile tapped before identification. Clicking it again resumes the
        // user's action, and clearing it stops a second replay. Without such a view a confirmation
        // toast is shown.
        if (originView != null) {
            Log.d(TAG, "redirect after profile connexion: " + originView.getClass().getName());
            originView.performClick();
            originView = null;
        }else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.person_selected));
        }

        return isNewUser;
    }

    private int getNbTriesTotal() {
        // Returns 0 when the extractor has been released, so freemium checks then count nothing as
        // played.
        if (extractor != null) {
            extractor.open();
            int nbTriesTotal = ((ExtractorGames) extractor).getTotalGamesNbTries();
            extractor.close();
            return nbTriesTotal;
        }
        return 0;
    }

    protected int getLayoutId() {
        return R.layout.menu_appli_activity_layout;
    }

    protected void setQuitButtonListener() {
        // finishAffinity closes this activity and the ones below it in the same task.
        quitButtonListener = view -> finishAffinity(); // finish all activities and quit app
    }

    /**
     * Populate the dialogs with the app's current state
     */
    @Override
    public void manageDialogs() {
        // nothing to do while a purchase is pending
        Log.d(TAG, "currentRound =" + currentStep);
        // Central state machine, called from onResume and from almost every callback. It
        // recomputes authorization, fills the subscribe banner, maps currentStep and account mode
        // to do* flags, then runs the highest-priority action. Several paths return early and rely
        // on a later callback to call it again: billing queries, permission requests, code entry
        // and missing resources.
        if (account.isPendingPurchase()) {
            return;
        }
        // onDestroy releases the extractor when finishing, so it is rebuilt here if a callback
        // arrives afterwards.
        if (extractor == null) {
            extractor = new ExtractorGames(this);
        }
        // All flags are cleared so each call decides only from the current step and account state,
        // never from an earlier call.
        doVerification = false;
        doSynchroData = false;
        doResources = false;
        doSubscription = false;
        doSubscriptionForVisit = false;
        doSubscriptionInfoEnded = false;
        doCode = false;

        // Once any account exists, the connect button is hidden for good on this screen.
        if (!account.hasNoAccount(this)) {
            findViewById(R.id.menu_button_connect).setVisibility(View.GONE);
        }

        // synchronize resources again from the last step reached
        int nbSynchroResourcesFailed = preferences.getInt("nbSynchroResourcesFailed", -1);
        Log.d("SynchroResources", "nbSynchroResourcesFailed = " + nbSynchroResourcesFailed);
        if (nbSynchroResourcesFailed <= 1) {
            int synchroStep = preferences.getInt("managerResourcesStep", -1);
            Log.d("SynchroResources", "initialStep = " + synchroStep);
            if (synchroStep > 0) {
                Log.d("SynchroResources", "Go back to step " + synchroStep);
                new SynchronizationLauncher(this, true, synchroStep, "resources", null, null, this).start();
            }
        }

        authorized = appManager.isSubscriptionValid();

        Log.d(TAG, "authorized " + authorized + ", skipOnResume " + skipOnResume);

        // The banner is shown by default and hidden further down when the subscription is secure.
        subscribeLayout.setVisibility(View.VISIBLE);

        // Unauthorized path. A freemium app counts as authorized. When a purchase token is stored,
        // Play billing is queried and the method returns, and onQueryPurchasesSuccess calls it
        // again. Without a token, the server is asked synchronously and authorization is then
        // taken from the subscription date, replacing the freemium value.
        if (!authorized) {
            Log.e("UNAUTHORIZED", "Handle freemium here");
            if (appManager.getFreemiumName() != null) {
                authorized = true;
            }

            Log.d("PURCHASE", "isAppHasPurchasingToken?:" + account.hasPurchaseToken());
            if (account.hasPurchaseToken()) {
                Log.d("TESTSUBS", "Create billingManager");
                billingManager = BillingManager.getBillingManager(this, this);
                billingManager.queryPurchases();
                return;
            } else {
                Log.d("TESTSUBS", "checkSubscriptionFromServer");
                checkSubscriptionFromServer();
                authorized = account.isDateValid();
            }
        }
        if (authorized) {

            Log.d("TESTSUBS", "is date valid ? -> " + account.isDateValid());
            // An expired date keeps freemium apps usable but marks the subscription KO, clears its
            // dates and asks for a data synchronization. Other apps lose authorization and are
            // marked KO.
            if (!account.isDateValid()) {
                Log.d("PURCHASE", "DateIsNotValid");
                if (appManager.getFreemiumName() != null) {
                    authorized = true;
                    account.setSubscriptionState("KO");
                    account.setBeginSubscription(null);
                    account.setEndSubscription(null);
                    appManager.setIsSubscriptionValid("KO");
                    doSynchroData = true;
                } else {
                    authorized = false;
                    account.setSubscriptionState("KO");

                }
            }
            // The banner is hidden for subscription accounts when isDateValid(30) holds or a Play
            // purchase token is stored.
            if(account.isModeSubscription() && (account.isDateValid(30) || account.hasPurchaseToken())){
                subscribeLayout.setVisibility(View.GONE);
            }

            // skipOnResume is consumed once here, and only on the authorized path. An unauthorized
            // account still goes through the flow after returning from a game.
            if (skipOnResume) {
                skipOnResume = false;
                return;
            }
        }

        // The end date is parsed as yyyy-MM-dd in the US locale, and today is truncated to
        // midnight. A visit ending today still counts (>=), while a subscription ending today is
        // shown as expired (>). For example, with an end date equal to today, visit mode shows the
        // remaining-days text but subscription mode shows the expired text.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ParsePosition pp = new ParsePosition(0);
        Date date = format.parse(account.getEndSubscription(), pp);

        Date dateNow = new Date();
        dateNow = DateUtils.truncate(dateNow, Calendar.DATE);
        Log.d(TAG, "DATE START " + dateNow + ", DATE END " + date);
        if (account.isModeVisit() && (date.getTime() >= dateNow.getTime())) {

            ((TextView) subscribe).setText(String.format(getString(R.string.title_visit_mode), com.teltano.stimart.utils.Tools.getDateDifference(dateNow, date, this)));
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.ic_premium);
        } else if (account.isModeSubscription() && (date.getTime() > dateNow.getTime())) {
            ((TextView) subscribe).setText(String.format(getString(R.string.title_subscription_expired_soon), com.teltano.stimart.utils.Tools.getDateDifference(dateNow, date, this)));
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.subscribe);
        } else {
            ((TextView) subscribe).setText(R.string.title_subscription_expired_mode);
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.subscribe);
        }

        boolean needsCode = appManager.needsCode();
        boolean skipAccountConnection = appManager.skipAccountConnection();
        String institutionType = account.getInstitutionType();
        Log.d("mode et institutionType", account.getMode() + " | " + institutionType);
        // Start branch. Without migration the device is verified first. Freemium apps with an
        // empty mode delete the APK file and verify, and otherwise go to resources. Other apps
        // decide by mode: empty verifies, visit either asks to subscribe or verifies when online,
        // and subscription either asks to subscribe or goes to resources.
        if (currentStep == STEP_START) {

                Log.d(TAG, "manageDialogs STEP_START");
                if (!appManager.isMigrationDone()) {
                    doVerification = true;
                } else if (appManager.getFreemiumName() != null) {
                    if (account.isModeEmpty()) {
                        deleteAPK();
                        doVerification = true;
                    } else {
                        doResources = true;
                    }
                } else {
                    if (account.isModeEmpty()) {
                        deleteAPK();
                        doVerification = true;
                    } else if (account.isModeVisit()) {
                        if (!authorized) {
                            doSubscriptionForVisit = true;
                        } else {

                            Log.d(TAG, "testIdentification() : test Internet : authorized=" + Http.isOnline(getApplicationContext()));
                            // An authorized visit account verifies the device only when online.
                            // Offline it goes straight to resources.
                            if (Http.isOnline(getApplicationContext())) {
                                doVerification = true;
                            } else {
                                doResources = true;
                            }
                        }
                    } else if (account.isModeSubscription()) {
                        if (!authorized) {
                            doSubscription = true;
                        } else {
                            doResources = true;
                        }
                    }
                }

        } else if (currentStep == STEP_VERIFICATION_FAILURE) {
                // Attempt to redirect to ConsumeCodeFragment
                Log.d(TAG, "manageDialogs STEP_VERIFICATION_FAILURE");
                // Verification failed. Apps that skip account connection go to code entry, and the
                // others show the connect-or-sign-up dialog unless it is already added. The method
                // returns before the action dispatch, so no other step runs in this call.
                subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
                if (skipAccountConnection) {
                    subscribeAndAddAccount.showConsumeCodeFragment();
                } else if (!this.subscribeAndAddAccount.getDialogConnectOrSignUp(true).isAdded()) {
                    this.subscribeAndAddAccount.getDialogConnectOrSignUp(true).show(getFragmentManager(), "Connexion");
                }
                return;
        } else if (currentStep == STEP_VERIFICATION_SUCCESS) {
                Log.d(TAG, "manageDialogs STEP_VERIFICATION_SUCCESS");
                // delete generic users
                deleteGuestPersonAndResults(getString(R.string.app_name), getString(R.string.guest));

                // Both branches below share one rule. A stored code leads to subscribing when
                // unauthorized, to resources for visit mode, or to a data synchronization
                // otherwise. A missing code leads to code entry: directly for apps that skip
                // account connection, or through doCode for apps that need a code. Apps that need
                // no code go to resources when restricted freemium or without an account, and to
                // data synchronization otherwise.
                if (skipAccountConnection) {
                    if (!account.getCode().equals("")) {
                        if (!authorized) { //mode subscription
                            doSubscription = true;
                        } else {
                            if (account.isModeVisit()) {
                                doResources = true;
                            } else {
                                doSynchroData = true;
                            }
                        }
                    } else {
                        subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
                        subscribeAndAddAccount.showConsumeCodeFragment();
                        Log.d(TAG, "wanted behavior");
                    }
                } else {

                    if (needsCode) {
                        if (!account.getCode().equals("")) {
                            if (!authorized) { //mode subscription
                                doSubscription = true;
                            } else {
                                if (account.isModeVisit()) {
                                    doResources = true;
                                } else {
                                    doSynchroData = true;
                                }
                            }
                        } else {
                            doCode = true;
                        }
                    } else {
                        if (appManager.isRestrictedFreemium()) {
                            doResources = true;
                        } else {
                            if (account.hasNoAccount(this)) {
                                doResources = true;
                            } else {
                                doSynchroData = true;
                            }
                        }
                    }
                }
        } else if (currentStep == STEP_VISIT) {
                Log.d(TAG, "manageDialogs STEP_VISIT");
                // Visit step: a guest profile is built from string resources and stored only when
                // checkPerson returns the ok message. It becomes the current person either way,
                // and resources are fetched only when authorized.
                Person guest = new Person(getString(R.string.guest), getString(R.string.app_name), null, Person.sexm);

                Log.d(TAG, "Guest : " + guest.toString());
                String errorMsg = checkPerson(guest);
                if (errorMsg.equals(getString(R.string.ok))) {
                    insertPersonLocally(guest, true, false);
                }
                Person.currentPerson = guest;
                showPerson();
                doResources = authorized;
        } else if (currentStep == STEP_LOGIN_SUCCESS) {
                Log.d(TAG, "manageDialogs STEP_LOGIN_SUCCESS");
                // After a login, a data synchronization starts at once and multiplayer parameters
                // are refreshed before the code check below.
                new SynchronizationLauncher(this, true, 0, "data", null, null, this).start();
                updateMultiplayerParameters(true);
                if (needsCode) {
                    // The account is reloaded from preferences into a local variable that hides
                    // the field, so the code check uses what the login just stored.
                    Account account = Account.loadAccount(preferences);
                    if (!account.getCode().equals("")) {
                        if (appManager.isSubscriptionValid() && !account.isModeVisit()) {
                            doSynchroData = true;
                        }
                        else{
                            Log.d(TAG, "manageDialogs needs code doResources");
                        }
                    } else {
                        doCode = true;
                    }
                } else {
                    if (appManager.isSubscriptionValid() && !this.account.isModeVisit()) {
                        doSynchroData = true;
                    } else {
                        Log.d(TAG, "manageDialogs else doResources");
                    }
                }
        } else if (currentStep == STEP_SYNCHRO_DATA) {
                Log.d(TAG, "manageDialogs STEP_SYNCHRO");
                // A finished data synchronization moves the flow on to resources.
                doResources = true;
        } else if (currentStep == STEP_CREATE_ACCOUNT_SUCCESS) {
                Log.d(TAG, "manageDialogs STEP_CREATE_ACCOUNT_SUCCESS");
                // A new account gets its multiplayer parameters refreshed and a first data
                // synchronization, and the connect button is hidden.
                updateMultiplayerParameters(true);
                doSynchroData = true;
                findViewById(R.id.menu_button_connect).setVisibility(View.GONE);
        } else if (currentStep == STEP_SUBSCRIPTION_SUCCESS) {
                Log.d(TAG, "manageDialogs STEP_SUBSCRIPTION_SUCCESS");
                doResources = true;
        }

        Log.d("onResume", "mode :" + account.getMode() + " doSubscription :" +
                doSubscription + ", " + doSubscriptionForVisit + ", " + doSubscriptionInfoEnded);

        Log.d(TAG, "doSubscription: " + doSubscription);

        // priority order for actions
        if (doVerification) {
            // Only one action runs per call. If both doVerification and doResources are set, only
            // the device check starts, and its callback calls this method again.
            currentStep = STEP_VERIFICATION;
            launchCheckOrSetDevice();
        } else if (doSynchroData) {
            currentStep = STEP_SYNCHRO_DATA;
            Log.d("synchro step", "synchro");
            new SynchronizationLauncher(this, true, 0, "data", null, null, this).start();
        } else if (doSubscriptionInfoEnded) {
            // An ended subscription leaves for the information screen, which receives true as
            // nextActivity's second argument.
            nextActivity(InformationActivity.class, true);
        } else if (doCode) {
            subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
            subscribeAndAddAccount.showConsumeCodeFragment();
        } else {
            if (doResources) {
                // The storage permission is requested only up to Android 10 (Q). While it is
                // missing the method returns, and the permission result handler calls it again.
                if (!Tools.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    // permission not granted yet: ask for it and call the method again when granted
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestPermissionDialog);
                    return;
                }
                if (!testResources()) {
                    // will call this method again only when synchronization has succeeded
                    return;
                }
            }
            // Resources are present and current (or not needed), so the flow is complete. Later
            // calls without a step change land here again.
            currentStep = STEP_ALL_DONE;

            boolean needSynchro = false;
            //RE SYNC AUTO
            if (account.getUserId() <= 0 && !account.isModeVisit()) {
                needSynchro = true;
            }
            Log.e(TAG, "Need synchro : " + needSynchro);

            autoSynchro(needSynchro);

            // With no profile selected, the ids and pseudos are reloaded, and exactly one profile
            // is selected automatically, as in onCreate.
            if (!connected) {
                extractor.open();
                ids = extractor.getIds();
                pseudos = extractor.getPseudos();
                extractor.close();
                if (pseudos.length == 1) {
                    extractor.open();
                    Person.currentPerson = extractor.getResidentWithId(ids[0]);
                    Log.d(TAG, "Person id : " + Person.currentPerson.getId());
                    Log.d(TAG, "Person server id : " + Person.currentPerson.getServerId());
                    extractor.close();
                    showPerson();
                }
            }
        }
    }

    protected void launchCheckOrSetDevice() {
        // currentStep is already STEP_VERIFICATION when this runs. Online, the check runs on the
        // thread pool and its result comes back through the three onDeviceVerification callbacks.
        // Offline, only a toast is shown and the step stays unchanged.
        Log.d("Stimart DeviceVerif", "launchCheckOrSetDevice");
        if (Http.isOnline(this)) {
            try {
                CheckOrSetDeviceTask taskCheckOrSet = new CheckOrSetDeviceTask(this, ConnectionConstants.urlCheckAndSetDevice(preferences));
                taskCheckOrSet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 handles the storage permission. When granted, manageDialogs runs again to
        // resume resource download. When denied, the request dialog is shown again, with false if
        // the platform still allows showing a rationale and with true otherwise.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission granted");
                manageDialogs();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Log.d(TAG, "Permission denied");
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Log.d(TAG, "Permission never asked");
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                com.teltano.stimart.utils.Tools.stopAlert(this);
                com.teltano.stimart.utils.Tools.startAlert(this);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Tools.showToastBackgroundWhite(this, getString(R.string.toast_permission_denied));
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);
        try {
            // The account is saved on every activity result, whatever the request, before the
            // codes are checked.
            account.saveInSP(preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestCode == 0) {
            // Result code 5 for request 0 closes the menu.
            if (resultCode == 5) {
                Log.d(TAG, "onActivityResult : finish app");
                finish();
            }
        }
    }

    @Override
    public void synchronizationFinished(int result) {
        // The account is saved first, because synchronization may have changed it. Every result
        // ends in manageDialogs, so the state machine continues from the updated step.
        Log.d("onActivityResult", " resultCode " + result);
        try {
            account.saveInSP(preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Result 6 (logged as resources finished): a freemium app with a valid subscription now
        // records that it has all resources. The offline onboarding dialog is shown once, and its
        // state is then stored as completed.
        if (result == 6) {
            Log.d(TAG, "onActivityResult : synchro res finished");
            String freemiumName = appManager.getFreemiumName();
            if (freemiumName != null) {
                if (appManager.isSubscriptionValid()) {
                    Log.d(TAG, "All resources have been downloaded");
                    appManager.setResourcesType(getString(R.string.all_resources));
                }
            }
            OnboardingViewModel onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);

            if (!onboardingViewModel.offlineOnboardingIsCompleted()) {
                // Show dialog about offline
                DialogHandler.getInstance(getFragmentManager()).show(OfflineDialogFragment.class);
                onboardingViewModel.updateOfflineOnboardingState(true);
            }
        } else if (result == 32) {
            Log.d(TAG, "onActivityResult : synchro res finished but max downloads limit was reached");

            // Result 32, logged as reaching the download limit, sets hasToBlockGame.
            hasToBlockGame = true;

        } else if (result == 8) {
            Log.d(TAG, "onActivityResult : synchro ko");
        } else if (result == 5) {
            Log.d(TAG, "onActivityResult : finish app");
            // Result 5 finishes the activity, and manageDialogs is still called afterwards.
            finish();
        }
        manageDialogs();
    }

    @Override
    public void onDeviceVerificationFailure(JSONObject response) {
        Log.d(TAG, "onDeviceVerificationFailure");
        try {
            // Whatever the failure, the account data returned by the server is stored. Only a
            // pending verification moves to the visit step.
            ConnectionConstants.setAccountData(response, preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentStep == STEP_VERIFICATION) {
            Log.d("current Step", "verification failure");
            currentStep = STEP_VISIT;
        }
        manageDialogs();
    }

    @Override
    public void onDeviceVerificationSuccess(JSONObject response, boolean isDeviceKnown) {
        Log.d(TAG, "onDeviceVerificationSuccess");

        try {
            ConnectionConstants.setAccountData(response, preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString returns an empty string when the key is missing, so the serial number is
        // stored in preferences and the app manager only when the server sent one.
        String generatedSerialNumber = response.optString("serialNumberGenerated");
        Log.d(TAG, "serialNumberGenerated : " + generatedSerialNumber);
        if (!generatedSerialNumber.equals("")) {
            preferences.edit().putString("serialNumberGenerated", generatedSerialNumber).apply();
            AppManager.getAppManager().setSerialNumberGenerated(generatedSerialNumber);
        }

        // For a known device, the toast names the institution when one is stored.
        if (isDeviceKnown) {
            String institutionName = account.getInstitution();
            Log.d(TAG, "institutionName : " + institutionName);
            if (institutionName.equals("")) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getApplicationContext().getString(R.string.identificationreussie));
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getApplicationContext().getString(R.string.identificationreussie_institution) + " " + institutionName);
            }
        } else {
            Log.d(TAG, "onDeviceInvalid");
            try {
                ConnectionConstants.setAccountData(response, preferences);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (currentStep == STEP_VERIFICATION) {
                Log.d("current Step", "verification failure");
                currentStep = STEP_VISIT;
            }
        }
        // A known device moves from STEP_VERIFICATION to STEP_VERIFICATION_SUCCESS. For example,
        // known device, step verification, success branch, then manageDialogs deletes guests and
        // chooses between code, subscription, resources or data sync.
        if (currentStep == STEP_VERIFICATION) {
            Log.d("current Step", "verification success");
            currentStep = STEP_VERIFICATION_SUCCESS;
        }

        manageDialogs();
    }

    @Override
    public void onDeviceVerificationWarning(JSONObject response) {
        Log.d(TAG, "onDeviceVerificationWarning");
        // The step is left at STEP_VERIFICATION, which no branch of manageDialogs handles. When no
        // earlier check returns and no flag is set, the dispatch falls to its final branch and the
        // step becomes STEP_ALL_DONE.
        manageDialogs();
    }

    /**
     * Synchronize app data with server
     *
     * @param forced To know if synchronization will be done independently of its periodicity
     */
    public void autoSynchro(boolean forced) {
        // Starts a background data synchronization when online and subscribed, and not in empty or
        // visit mode. It needs at least 6 hours, a day or a week in the Period fields since the
        // stored synchroDate, or the forced flag. For example, 30 hours gives 1 day and 6 hours,
        // which passes, while 5 hours gives hours 5 and days 0, which fails unless forced.
        Log.d(TAG, "autoSynchro");
        if (Http.isOnline(this)) {
            if (!appManager.isSubscriptionValid() || account.isModeEmpty() || account.isModeVisit()) {
                return;
            }
            String lastSynchroDate = preferences.getString("synchroDate", null);
            if (lastSynchroDate != null) {
                try {
                    // The stored date uses a space between date and time. Replacing it with T
                    // gives the ISO form that Joda's DateTime constructor parses.
                    lastSynchroDate = lastSynchroDate.replace(" ", "T");
                    DateTime lastSynchroDateTime = new DateTime(lastSynchroDate);
                    DateTime nowDateTime = Instant.now().toDateTime();
                    Period period = new Period(lastSynchroDateTime, nowDateTime);
                    Log.d("period", "lastSynchroDate = " + lastSynchroDateTime + " | now = " + nowDateTime + " | period = " + period.getHours());
                    if (period.getHours() >= 6 || period.getDays() >= 1 || period.getWeeks() >= 1 || forced) {
                        Log.e(TAG, "Autosynchro : " + forced);
                        Log.d("autoSynchro", "autoSynchro YEEEESSSSS");
                        SynchronizationData synchronizationData = new SynchronizationData(this, preferences, "data");
                        SynchronizationTask synchronizationTask = new SynchronizationTask(this, synchronizationData, this, preferences);
                        synchronizationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Log.d("autoSynchro", "autoSynchro NOOOOOO, delay = " + period.getHours());
                    }
                } catch (Exception e) {
                    // An unparsable date is erased so that the next call takes the
                    // first-synchronization path. The bad value is reported to Bugsnag as
                    // metadata.
                    preferences.edit().putString("synchroDate", null).apply();
                    MetaData metaData = new MetaData();
                    metaData.addToTab("User", "synchroDate", lastSynchroDate);
                    Bugsnag.notify(new Exception("autoSynchro"), metaData);
                }
            } else {
                // No stored date means no synchronization has run yet, so one starts immediately
                // without a time check.
                Log.d("autoSynchro", "first autosynchro because synchroDate is null");
                SynchronizationData synchronizationData = new SynchronizationData(this, preferences, "data");
                SynchronizationTask synchronizationTask = new SynchronizationTask(this, synchronizationData, this, preferences);
                synchronizationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            Log.d("NoInternet", "noInternet");
        }
    }

    public void initGameParamsForApp() {
        // A GameHelper bound to this activity is installed as the static sequence manager used by
        // Game.
        Game.setSequenceManager(new GameHelper(this));
    }

    /**
     * Information about games (triesAllowed and parameters list) either from Json or code.
     */
    public void initGameParams() {

        // Copies per-game dual-player, buzzer and choose-mode switches from string resources onto
        // the static Game constants, adapts game parameters, then rebuilds the static visible-game
        // list and count.
        Log.d(TAG, "intrus dual player mode : " + getString(R.string.intrus_2_players_buzzer));
        Log.d(TAG, "intrus buzzer mode : " + getString(R.string.intrus_dual_player_mode));

        Game.BALL.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.ball_2_players));
        Game.INTRUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.intrus_dual_player_mode));
        Game.CALCULUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.calculus_dual_player_mode));
        Game.PONG.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.pong_dual_player_mode));
        Game.COLORFORM.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.colorform_dual_player_mode));
        Game.SHAPEBOX.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.shapebox_dual_player_mode));
        Game.MEMORY.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.memory_dual_player_mode));
        Game.WHACKAMOLE.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.whackamole_dual_player_mode));
        Game.CHESSBOARD.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.chessboard_dual_player_mode));
        Game.BLOCK_PUZZLE.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.block_puzzle_dual_player_mode));

        Game.INTRUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.intrus_2_players_buzzer));


        Game.CALCULUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.calculus_2_players_buzzer));
        Game.COLORFORM.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.colorform_buzzer_mode));
        Game.CALCULUS.setAuthorizeChooseMode(Tools.isResourceTrue(this, R.string.choose_mode));

        // Called with true here. updateMultiplayerParameters is an empty hook in this class.
        updateMultiplayerParameters(true);

        GameParameters.adaptGameParameters(this);

        Log.d(TAG, "trophies conditions");
        Log.d(TAG, "all Games = " + Collections.list(GameParameters.allGames.elements()));
        // The static count and list are reset before refilling, since static fields keep their
        // values across activity instances.
        GameParameters.visibleGames = 0;
        GameParameters.visibleGamesList = new ArrayList<>();
        GameParameters.visibleGamesList.addAll(Arrays.asList(getResources().getStringArray(R.array.visible_game_list)));

        GameParameters.visibleGames = GameParameters.visibleGamesList.size();
        // The music entry adds its extra dual modes to the count. For example, 10 visible games
        // including MUSIC give 13 when quizz_musical is true and 12 otherwise.
        if (GameParameters.visibleGamesList.contains("MUSIC")) {
            // add the number of dual mode games (buzzer, 2 players, quizz)
            GameParameters.visibleGames += Tools.isResourceTrue(this, R.string.quizz_musical) ? 3 : 2;
        }
        Log.d(TAG, "all Games visible = " + GameParameters.visibleGamesList);

    }

    /**
     * Updates multiplayer mode parameters according to app type
     *
     * @param updateAR Update flag
     */
    protected void updateMultiplayerParameters(boolean updateAR) {
    }

    /**
     * Show the mailbox button with the number of unread messages
     */
    public void initializeMailbox() {
        // Counts unread messages with SQL-style clauses, which requires the extractor to be an
        // ExtractorFamily. Animators count every unread message sent to a person, and other
        // profiles only those for their server id. The label gains a count only when it is above
        // zero, and showPerson restores the plain label on logout.
        extractor.open();
        Button mailButton = (Button) findViewById(R.id.menu_button_messages);
        mailButton.setVisibility(View.VISIBLE);
        int countOfUnreadMessages;
        if (Person.currentPerson.isAnimator()) {
            final String clause = "checked LIKE \"F\" AND fromUser2Person LIKE \"T\" ";
            countOfUnreadMessages = ((ExtractorFamily) extractor).getCountOfMessages(clause);
        } else {
            final String clause = "personId LIKE \"" + Person.currentPerson.getServerId() + "\" AND checked LIKE \"F\" AND fromUser2Person LIKE \"T\" ";
            countOfUnreadMessages = ((ExtractorFamily) extractor).getCountOfMessages(clause);
        }
        extractor.close();
        if (countOfUnreadMessages > 0) {
            mailButton.setText(getString(R.string.messages) + " (" + countOfUnreadMessages + ")");
        }
    }

    /**
     * Show an explanation dialog
     */
    @Override
    public void initializeDialogInformation() {
        // The dialog is rebuilt on every call and stored in dialogAboutUs, so onDestroy can
        // dismiss the latest one.
        Log.d(TAG, "initializeDialogInformation");

        dialogAboutUs = com.teltano.stimart.utils.Tools.showDialogInformation(this,preferences);

        dialogAboutUs.show();
    }

    public void initializeDialogSyncUpdate() {
        // Built lazily the first time the synchronization button is tapped, then reused.
        dialogSyncUpdate = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogSyncUpdate.setContentView(R.layout.dialog_synchro_update_layout);

        BlurView blurView = dialogSyncUpdate.findViewById(R.id.blurView);
        if (blurView != null) {
            Tools.blur(this, blurView);
        }

        Button buttonSynchro = (Button) dialogSyncUpdate.findViewById(R.id.buttonSynchro);
        Button buttonUpdateResources = (Button) dialogSyncUpdate.findViewById(R.id.buttonUpdateResources);
        Button buttonUpdateApp = (Button) dialogSyncUpdate.findViewById(R.id.buttonUpdateApp);

        buttonSynchro.setText(Html.fromHtml(getString(R.string.synchro) + getString(R.string.synchro_explanation)));
        buttonSynchro.setOnClickListener(view -> {
            // A user id of -1 blocks data synchronization and shows a toast saying synchronization
            // is not available in visit mode.
            if (account.getUserId() != -1) {
                dialogSyncUpdate.dismiss();
                new SynchronizationLauncher(this, false, 0, "data", null, null, this).start();
            } else {
                Tools.showToastBackgroundWhite(this, getString(R.string.no_synchro_in_visit_mode));
            }
        });
        buttonUpdateApp.setOnClickListener(view -> {
            dialogSyncUpdate.dismiss();
            // The store link is opened first with the store app's package. If that app is missing,
            // ActivityNotFoundException falls back to any app that can view the link.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.playstore_link, getPackageName())));
            try {
                startActivity(new Intent(intent)
                        .setPackage("com.android.vending"));
            } catch (ActivityNotFoundException e) {
                startActivity(intent);
            }
        });
        buttonUpdateResources.setText(Html.fromHtml(getString(R.string.update_resources) + getString(R.string.update_resources_explanation)));
        buttonUpdateResources.setOnClickListener(view -> {
            // Resource updates need the storage permission only up to Android 10. Without it, the
            // dialog stays open and the permission request is shown.
            if (!Tools.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestPermissionDialog);
            } else {
                dialogSyncUpdate.dismiss();
                new SynchronizationLauncher(this, false, 0, "resources", null, null, this).start();
            }
        });

    }

    /**
     * Needs dailyGameMnemo set. Resource names are built from its lower-case form; for example,
     * MEMORY gives title_game_memory and icon_memory, or icon_dailygame_memory when specific icons
     * are enabled. The game's colour tints the dialog, and the background is also coloured only
     * when the colorize flag is on and the id is positive.
     */
    protected void showDailyGameDialog() {
        String gameTitle = "title_game_" + dailyGameMnemo.toLowerCase();

        gameTitle = getString(getResources().getIdentifier(gameTitle, "string", getPackageName()));

        // Titles may span two lines in the grid, so line breaks become spaces for the dialog.
        gameTitle = gameTitle.replace("\n", " ");


        Game.currentGame = Game.getGameByMnemo(dailyGameMnemo);
        DialogManager dialogManager = new DialogManager(this, getResources().getColor(Game.currentGame.colorGameBackgroundId));

        View dialogGameView = LayoutInflater.from(this).inflate(R.layout.text_imageview_vertical_view, null, false);

        int dailyGameBackgroundColorId = 0;
        if (Tools.isResourceTrue(this, R.string.colorize_game_dialogs_backgrounds)) {
            dailyGameBackgroundColorId = Game.currentGame.colorGameBackgroundId;
        }
        if (dailyGameBackgroundColorId > 0)
            com.teltano.games.legacy.common.utils.Tools.setLayoutBackgroundColor(this, dialogGameView.findViewById(R.id.dialogprincipal), dailyGameBackgroundColorId);

        TextView textDailyGameView = dialogGameView.findViewById(R.id.title_game);
        textDailyGameView.setText(Tools.capitalize(gameTitle.toLowerCase()));
        textDailyGameView.setTypeface(Typeface.DEFAULT_BOLD);

        ImageView iconDailyGameView = dialogGameView.findViewById(R.id.image_game);
        iconDailyGameView.setImageResource(Boolean.parseBoolean(getResources().getString(R.string.daily_game_specific_icon)) ?
                getResources().getIdentifier("icon_dailygame_" + dailyGameMnemo.toLowerCase(), "drawable", getPackageName()) :
                getResources().getIdentifier("icon_" + dailyGameMnemo.toLowerCase(), "drawable", getPackageName()));

        dialogManager.buildDialog(getResources().getString(R.string.daily_game_title),
                dialogGameView,
                getResources().getString(R.string.daily_game_continue),
                (view) -> {
                    // Continue launches the game through the shared handler and then closes the
                    // dialog. Return only closes it.
                    dialogDailyGameContinueClickListener(this, view);
                    dialogManager.endDialog();
                },
                getResources().getString(R.string.daily_game_return),
                (view) -> dialogManager.endDialog());

        dialogManager.showDialog();
    }

    /**
     * Chooses the daily game, then builds a dialog whose text and buttons depend on
     * blockingOrigin, the reason play was stopped. blockingOrigin is cleared after use, so each
     * reason is shown once. When no daily game is available, nothing is shown.
     */
    @Override
    public void showFreemiumDialog() {
        GameSelector gameSelector = new GameSelector(this);
        dailyGameMnemo = gameSelector.getDailyGameMnemo();
        if (dailyGameMnemo != null) {


            String gameTitle = "title_game_" + dailyGameMnemo.toLowerCase();

            gameTitle = getString(getResources().getIdentifier(gameTitle, "string", getPackageName()));

            gameTitle = gameTitle.replace("\n", " ");

            View dialogGameView = LayoutInflater.from(this).inflate(R.layout.text_imageview_vertical_view, null, false);
            TextView textDailyGameView = dialogGameView.findViewById(R.id.title_game);
            ImageView iconDailyGameView = dialogGameView.findViewById(R.id.image_game);

            String iconName = "icon_" + dailyGameMnemo.toLowerCase();
            iconName = Boolean.parseBoolean(getResources().getString(R.string.daily_game_specific_icon)) ? "icon_dailygame_" + dailyGameMnemo.toLowerCase() : iconName;

            // prefer the icon localized for the current language
            int iconID;
            // An icon localized for the current language is preferred, for example icon_memory
            // plus an underscore and the language suffix. getIdentifier returns 0 when it is
            // missing, and the plain name is used then.
            if ((iconID = getResources().getIdentifier(iconName + "_" + AppManager.getAppManager(this).getLangAlter(), "drawable", getPackageName())) != 0) {
                iconDailyGameView.setImageResource(iconID);
            } else {
                iconDailyGameView.setImageResource(getResources().getIdentifier(iconName, "drawable", getPackageName()));
            }
            Game.currentGame = Game.getGameByMnemo(dailyGameMnemo);
            DialogManager dialogManager = new DialogManager(this, getResources().getColor(Game.currentGame.colorGameBackgroundId));

            // Shared action for every Subscribe button: it closes this dialog, then opens the
            // subscription sheet.
            View.OnClickListener subscriptionClickListener = view -> {
                dialogManager.endDialog();
                SubscriptionBottomSheet subscriptionBottomSheet = new SubscriptionBottomSheet(
                        this,
                        SubscribeAndAddAccount.getInstance(this),
                        getResources().getIdentifier("coach_advantage", "drawable", getPackageName())
                );
                subscriptionBottomSheet.show();
            };

            int nbTriesDailyGame = getNbTriesDailyGame();
            String title = getString(R.string.daily_game_title);
            String buttonPositive = getString(R.string.daily_game_continue);
            String buttonNegative = getString(R.string.daily_game_return);
            // Defaults are Continue to play the daily game and Return to close. The branches below
            // replace them.
            View.OnClickListener negativePart = view -> dialogManager.endDialog();
            View.OnClickListener positivePart = view -> {
                dialogDailyGameContinueClickListener(this, view);
                dialogManager.endDialog();
            };

            if (blockingOrigin != null) {
                Log.d(TAG, "blocking origin = " + blockingOrigin);
                iconDailyGameView.setVisibility(View.GONE);
                if (blockingOrigin.equals(AppManager.BlockingOrigin.MUSIC_END_GAME)) {
                    textDailyGameView.setText(Html.fromHtml(getString(R.string.subscription_text_for_freemium_music)));
                    buttonPositive = getResources().getString(R.string.subscribe);
                    positivePart = subscriptionClickListener;
                } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_LIMITED_CONTENT)) {
                    textDailyGameView.setText(Html.fromHtml(getString(R.string.subscription_text_for_limit_freemium)));
                    buttonPositive = getResources().getString(R.string.subscribe);
                    positivePart = subscriptionClickListener;
                } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED)) {
                    title = getResources().getString(R.string.daily_game_expired_title);
                    textDailyGameView.setText(Html.fromHtml(getString(R.string.subscription_text_for_limit_game_freemium)));
                    buttonPositive = getResources().getString(R.string.subscribe);
                    buttonNegative = getResources().getString(R.string.other_games);
                    positivePart = subscriptionClickListener;
                } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED)
                        || blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED)) {
                    // Total freemium limit reached but the daily game still allowed. The plural
                    // text receives the game title, the daily allowance and the tries left, and
                    // Subscribe moves to the negative button. For example, with an allowance of 3
                    // and 1 try played, it shows 2 remaining.
                    textDailyGameView.setText(getResources().getQuantityString(R.plurals.daily_game_available,
                            GameActivity.NB_TRIES_FREEMIUM_DAILY,
                            gameTitle,
                            GameActivity.NB_TRIES_FREEMIUM_DAILY,
                            GameActivity.NB_TRIES_FREEMIUM_DAILY - nbTriesDailyGame
                    ));
                    iconDailyGameView.setVisibility(View.VISIBLE);
                    buttonNegative = getResources().getString(R.string.subscribe);
                    negativePart = subscriptionClickListener;
                } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED)) {
                    title = getResources().getString(R.string.daily_game_expired_title);
                    textDailyGameView.setText(Html.fromHtml(
                            getString(R.string.daily_game_expired, GameActivity.NB_TRIES_FREEMIUM_DAILY)
                    ));
                    iconDailyGameView.setVisibility(View.VISIBLE);
                    buttonPositive = getResources().getString(R.string.subscribe);
                    positivePart = subscriptionClickListener;
                }
                blockingOrigin = null;
            } else {
                Log.e(TAG, "showFreemiumDialog: unexpected state, blockingOrigin null");
            }

            dialogManager.buildDialog(
                    title,
                    dialogGameView,
                    buttonPositive,
                    positivePart,
                    buttonNegative,
                    negativePart
            );

            dialogManager.showDialog();
        }
    }

    private void dialogDailyGameContinueClickListener(Context context, View v) {
        // Plays only when authorized or on restricted freemium. Otherwise the flow restarts from
        // STEP_START, so manageDialogs shows the required verification or subscription step.
        if (authorized || AppManager.getAppManager().isRestrictedFreemium()) {
            skipOnResume = true;
            if (Person.currentPerson == null) {
                showDialogProfileIdentification(v);
            } else if (Game.currentGame != null) {
                if (Game.currentGame.needsConnection && !Http.isOnline(getApplicationContext())) {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
                } else {
                    Intent activityToStart = null;
                    try {
                        Game.currentGame.resetParameters();
                        // Break time goes through the shared launch helper and returns. Other
                        // games start their first screen with the same transition as the grid.
                        if (Game.currentGame == Game.BREAK_TIME) { com.teltano.games.legacy.common.utils.Tools.launchGame(MenuAppliActivity.this, dailyGameMnemo); return; }
                        activityToStart = new Intent(context, Game.currentGame.getFirstActivity());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    startActivity(activityToStart);
                    overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);

                }
            }
        } else {
            currentStep = STEP_START;
            manageDialogs();
        }
    }

    private int getNbTriesDailyGame() {
        // Returns 0 when the extractor has been released, which leaves the daily badge logic with
        // no tries counted.
        if (extractor != null) {
            extractor.open();
            int nbTriesDailyGame = ((ExtractorGames) extractor).getDailyNbTries();
            extractor.close();
            return nbTriesDailyGame;
        }
        return 0;
    }

    /**
     * Show a connection problem dialog, at most once every 14 days
     */
    protected void showDialogPbConnexion() {
        // The date is stored before the dialog appears, so the 14-day quiet period starts at
        // display and not at dismissal.
        if (account.isLastPbConnectionDateOlderThan(14)) {
            Dialog dialogPbConnexion = new Dialog(this, R.style.DialogFullscreen);
            dialogPbConnexion.setContentView(R.layout.simple_dialog_layout);
            View buttonOk = dialogPbConnexion.findViewById(R.id.button_ok);
            TextView content_tv = (TextView) dialogPbConnexion.findViewById(R.id.content_tv);
            content_tv.setText(R.string.pbconnection);
            buttonOk.setOnClickListener(view -> {
                dialogPbConnexion.dismiss();
            });
            account.setLastPbConnectionDate();
            dialogPbConnexion.show();
        }
    }

    /**
     * Subscribe to the app
     */
    @Override
    public void activateSubscription() {
        // Ignored while quitting because the subscription expired. In that step onDestroy opens
        // the subscription sheet itself.
        if (currentStep == STEP_QUIT_ON_SUBSCRIPTION_EXPIRED) {
            return;
        }
        super.activateSubscription();
    }

    protected void checkSubscriptionFromServer() {

        // get() waits on the calling thread for the task's response before parsing it.
        ActivateSubscriptionTask activateSubscriptionTask = new ActivateSubscriptionTask();
        try {
            String response = activateSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            Log.d("activateSubscription", "response = " + response);
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String subscriptionState = jsonObject.optString("subscriptionState", null);
                    // Account data is stored whenever the reply carries a subscription state. On
                    // OK, a freemium app that only holds the freemium resource set starts
                    // downloading the full set.
                    if (subscriptionState != null) {
                        ConnectionConstants.setAccountData(jsonObject, preferences);
                        if (subscriptionState.equals("OK")) {
                            updateMultiplayerParameters(false);
                            if (appManager.getFreemiumName() != null) {
                                String resourcesType = appManager.getResourcesType();
                                if (resourcesType != null && resourcesType.equals(getString(R.string.freemium_resources))) {
                                    new SynchronizationLauncher(this, true, 0, "resources", null, null, this).start();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronize resources with server when the device is online and
     * resources are missing or the application has been updated
     *
     * @return False whenever the method needs to be called again
     */
    public boolean testResources() {
        // Returns true only when online, resource folders exist and the stored version name
        // matches the app's. Otherwise, when online, it starts a resource synchronization whose
        // finish calls manageDialogs again. Offline it returns false even if resources exist,
        // optionally after the connection-problem dialog, so manageDialogs stops before
        // STEP_ALL_DONE.
        Log.d(TAG, "testResources()");

        if (Http.isOnline(getApplicationContext())) {
            if (hasResources()) { // Test resources files
                String versionName = preferences.getString("current_version_name", "");
                Log.d(TAG, "testResources() : currentVersionName=" + versionName + ", " + appManager.getVersionName());
                if (versionName.equals(appManager.getVersionName())) { // Test version name
                    Log.d(TAG, "resources are uptodate");
                    return true; // OK we have resources AND app is up to date
                } else {
                    // Resources are here but not version name: application has been updated and maybe resources with it
                    Log.i(TAG, "application updated, need to check resources updates");
                }
            } else {
                Log.d(TAG, "have not Resources()");
            }
            new SynchronizationLauncher(this, true, 0, "resources", null, null, this).start();
        } else {
            // No Internet connection
            if (Tools.isResourceTrue(this, R.string.need_internet_connexion))
                showDialogPbConnexion();
        }
        return false;
    }

    /**
     * Test if we have all resources files
     *
     * @return True or false
     */
    public boolean hasResources() {
        // Reports missing resources for a subscribed freemium app that still holds only freemium
        // resources, which forces a full download. Otherwise resources count as present when the
        // audio, image and card paths all exist.
        Log.d(TAG, "hasResources()");
        if (appManager.getFreemiumName() != null && appManager.isSubscriptionValid()) {
            String resourcesType = appManager.getResourcesType();
            if (resourcesType != null && resourcesType.equals(getString(R.string.freemium_resources))) {
                //If we're here, we need to download all resources
                Log.e(TAG, "restricted freemium resources -> need to download resources");
                return false;
            }
        }
        File filesAudios = new File(AppResourcesManager.getAppResourcesManager().getPathAudios());
        File filesImages = new File(AppResourcesManager.getAppResourcesManager().getPathImages());
        File filesCards = new File(AppResourcesManager.getAppResourcesManager().getPathCards());
        if (filesAudios.exists() && filesImages.exists() && filesCards.exists()) {
            return true;
        }
        Log.e(TAG, "resources files not complete " + filesAudios.exists() + " " + filesImages.exists() + " " + filesCards.exists());
        return false;
    }

    /**
     * General onClick for buttons on the resume activity called in the activity layout
     *
     * @param v View clicked
     */
    public void onClick(View v) throws JSONException, ClassNotFoundException {
        // Layout click dispatcher. skipOnResume is cleared, then set again for actions that open a
        // dialog or another screen. Messages react only when mail services are on, and the create
        // button only when the layout has it.
        Log.i(TAG, "onClick() - Games : choose game");
        int vId = v.getId();
        skipOnResume = false;

        if (vId == R.id.menu_button_info) {
            skipOnResume = true;
            initializeDialogInformation();
        } else if (vId == R.id.menu_button_multiplayer) {
            Log.e(TAG, "Multiplayer");
            if (Person.currentPerson == null) {
                showDialogProfileIdentification(v);
            } else {
                // Multiplayer needs a server user id; -1 only shows a toast.
                if (account.getUserId() == -1) {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.synchro_user_id));
                    return;
                }
                nextActivity(MultiplayerDialogActivity.class, false);
            }
        } else if (vId == R.id.menu_button_subscribe) {
            SubscriptionBottomSheet subscriptionBottomSheet = new SubscriptionBottomSheet(
                    this,
                    SubscribeAndAddAccount.getInstance(this),
                    getResources().getIdentifier("coach_advantage", "drawable", getPackageName())
            );
            subscriptionBottomSheet.show();
        } else if (vId == R.id.menu_button_synchro) {
            if (dialogSyncUpdate == null) {
                initializeDialogSyncUpdate();
            }
            dialogSyncUpdate.show();
        } else if (vId == R.id.menu_button_settings) {
            skipOnResume = true;
            Log.e(TAG, "Settings");
            nextActivity(SettingsActivity.class, false);
        } else if (vId == R.id.menu_button_connect) {
            if (Http.isOnline(this)) {
                this.subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
                if (!this.subscribeAndAddAccount.getDialogConnectOrSignUp(true).isAdded()) {
                    this.subscribeAndAddAccount.getDialogConnectOrSignUp(true).show(getFragmentManager(), "Connexion");
                }

            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
            }
        } else if (this.mailServices && vId == R.id.menu_button_messages) {
            skipOnResume = true;
            nextActivity(com.teltano.family.MessagesActivity.class, false);
        } else if (vId == R.id.menu_button_connexion) {
            skipOnResume = true;
            // When a profile is connected and identification is not mandatory, this button clears
            // the profile. Otherwise it opens identification.
            if (connected && !personAlwaysIdentified) {
                clearPerson();
            } else {
                showDialogProfileIdentification(null);
            }
        } else if (vId == R.id.menu_title_welcome) {
            skipOnResume = true;
            if (connected && !personAlwaysIdentified) {
                clearPerson();
            } else if (Person.currentPerson != null) {
                showDialogProfileMenu();
            } else {
                showDialogProfileIdentification(null);
            }
        } else if (vId == R.id.menu_button_profile) {
            skipOnResume = true;
            if (connected) {
                showDialogProfileMenu();
            } else {
                Log.d(TAG, "pass2");
                showDialogProfileIdentification(null);
            }
        } else if (this.existCreateButton && vId == R.id.menu_button_create) {
            skipOnResume = true;
            if (connected) {
                showDialogProfileMenu();
            } else {
                showDialogCreatePerson();
            }
        }
    }

    /**
     * Print user's data on the main screen
     */
    @Override
    public void showPerson() {
        // Syncs the connected flag and header with Person.currentPerson. Home accounts show the
        // first name, optionally followed by the account pseudo. Institution accounts show the
        // full name, with the institution on a second line for non-animators.
        Log.d(TAG, "showPerson()");
        TextView title = (TextView) findViewById(R.id.menu_title_welcome);
        View profileIcon = findViewById(R.id.menu_profile_icon);
        if (Person.currentPerson != null) {
            connected = true;
            String type = account.getInstitutionType();

            String pseudo;
            if (account.isHome()) {
                pseudo = Person.currentPerson.getFirstName();
                if (Tools.isResourceTrue(this, R.string.show_pseudo)) {
                    pseudo += " - " + account.getPseudo();
                }
            } else {
                pseudo = Person.currentPerson.getNameAndFirstname(this);
                if (!Person.currentPerson.isAnimator()) {
                    // show institution name
                    if (!account.getInstitution().isEmpty()) {
                        pseudo += "\n" + account.getInstitution();
                    }
                }
            }
            title.setText(pseudo);
            if (buttonCreateOrShowProfile != null) {
                buttonCreateOrShowProfile.setText(R.string.profil);
            }
            if (buttonConnectionMain != null) {
                // Only buttons that already show text are relabeled, so an icon-only button keeps
                // no text.
                if (buttonConnectionMain.getText() != null && buttonConnectionMain.getText().length() > 0) {
                    buttonConnectionMain.setText(R.string.change_profile);
                }
            }

            if (profileIcon != null) {
                profileIcon.setVisibility(View.VISIBLE);
                ((ProfileIcon) profileIcon).setProfileIconForPerson(getPackageName());
            }
            // The mailbox count is refreshed for each shown profile, and logout hides the button
            // and resets its label.
            if (this.mailServices)
                initializeMailbox();
        } else {
            connected = false;
            title.setText(getResources().getString(R.string.not_connected_profil));
            if (profileIcon != null)
                profileIcon.setVisibility(View.GONE);
            if (this.mailServices) {
                Button mailButton = (Button) findViewById(R.id.menu_button_messages);
                mailButton.setVisibility(View.GONE);
                mailButton.setText(getString(R.string.messages));
            }
            if (buttonCreateOrShowProfile != null) {
                buttonCreateOrShowProfile.setText(R.string.create_profil);
            }
            if (buttonConnectionMain != null) {
                if (buttonConnectionMain.getText() != null && buttonConnectionMain.getText().length() > 0) {
                    buttonConnectionMain.setText(R.string.select_profile);
                }
            }

        }
    }

    @Override
    public void onProfileIconPicked(String icon) {
        // When editing, the superclass applies the icon, the profile fragment closes and the
        // header refreshes. When creating, the icon view in the creation dialog is updated
        // instead. An open profile menu dialog also gets the new image.
        Log.i(TAG, "onProfileIconPicked: isCreationMode:" + isCreationMode);
        ProfileIcon profileIcon = null;
        if (!isCreationMode) {
            super.onProfileIconPicked(icon);
            dialogProfileFragment.dismiss();
            showPerson();
        } else {
            profileIcon = dialogCreateProfile.findViewById(R.id.profile_icon_layout);
        }
        iconRessourceSelected = icon;
        int resId = getResources().getIdentifier(icon, "drawable", getPackageName());
        if (profileIcon != null) {
            setProfileIconWithRoundBackground(profileIcon, resId);
        }
        if (dialogProfileMenu != null && dialogProfileMenu.isShowing()) {
            ImageView image = (ImageView) dialogProfileMenu.findViewById(R.id.profile_icon);
            if (image != null) {
                image.setImageResource(resId);
            }
        }

    }

    /**
     * Match a round background with ProfileIcon image
     *
     * @param layout The view
     * @param speakerId Image resource id
     */
    public void setProfileIconWithRoundBackground(ProfileIcon layout,int speakerId) {
        // Delegates to the ProfileIcon view, which draws the image resource on its round
        // background.
        layout.setProfileIconWithRoundBackground(speakerId);
    }

    private boolean isExhaustedFreemium() {
        // Exhausted means restricted freemium with total tries at or above the freemium total.
        // Other apps never count as exhausted.
        if (appManager.isRestrictedFreemium()) {
            int nbTries = getNbTriesTotal();
            return nbTries >= GameActivity.NB_TRIES_FREEMIUM_TOTAL;
        }
        return false;
    }

    public void showDailyGameBadge() {
        GameSelector gameSelector = new GameSelector(this);
        // The tile's view id is looked up by name, for example game_memory. The badge is added
        // only when such an id exists in the resources.
        String dailyGameMnemo = gameSelector.getDailyGameMnemo().toLowerCase();
        String idValue = "game_" + dailyGameMnemo;
        int gameResId = getResources().getIdentifier(idValue, "id", getPackageName());
        if (gameResId != 0) {
            View gameView = findViewById(gameResId);
            RelativeLayout gameLayout = (RelativeLayout) gameView;
            BadgeView badgeView = new BadgeView(this, gameLayout);
            badgeView.createBadge(R.drawable.right_answer, true);
        }
    }

    public void showMultiplayerBadge() {
    }

    @Override
    public void onBackPressed() {
        // Back resets the flow to STEP_START. With a profile it asks before quitting the app, and
        // without one it sends the task to the background instead.
        currentStep = STEP_START;
        Log.d(TAG, "onBackPressed()");
        if (connected) {
            Game.currentGame = null;
            currentDialog = new DialogManager(this, getResources().getColor(R.color.menu_background_light));
            currentDialog.buildDialog(getString(R.string.dialog_quit_main_message), getString(R.string.yes), quitButtonListener, getString(R.string.no), view -> currentDialog.endDialog());
            currentDialog.setButtonTextColor(getResources().getColor(R.color.button_text_color));
            currentDialog.showDialog();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Save the account and dismiss the open dialogs
     */
    @Override
    protected void onDestroy() {
        // The account is saved on every destruction. The extractor is released only when
        // finishing, and Game.currentGame is cleared only then. The subscription sheet is shown
        // when quitting because the subscription ended, and open dialogs are dismissed.
        super.onDestroy();

        TextToSpeechManager.shutdown();

        boolean isFinishing = isFinishing();
        Log.d(TAG, String.format("onDestroy()%s", isFinishing ? " (finishing)" : " (destroyed by system)"));
        try {
            Log.d(TAG, "Saving account in shared preferences");
            account.saveInSP(preferences);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isFinishing && extractor != null) {
            extractor.close();
            extractor = null;
        }
        if (currentStep == STEP_QUIT_ON_SUBSCRIPTION_EXPIRED) {
            SubscriptionBottomSheet subscriptionBottomSheet = new SubscriptionBottomSheet(
                    this,
                    SubscribeAndAddAccount.getInstance(this),
                    getResources().getIdentifier("coach_advantage", "drawable", getPackageName())
            );
            subscriptionBottomSheet.show();

            currentStep = STEP_START;
            Log.d("onDestroy", " after " + "activateSubscription");
        }


        if (currentDialog != null) {
            currentDialog.endDialog();
        }
        if (dialogProfileConnection != null) {
            if (dialogProfileConnection.isShowing()) {
                dialogProfileConnection.dismiss();
            }
        }
        if (dialogCreateProfile != null) {
            if (dialogCreateProfile.isShowing()) {
                dialogCreateProfile.dismiss();
            }
        }
        if (dialogAboutUs != null) {
            if (dialogAboutUs.isShowing()) {
                dialogAboutUs.dismiss();
            }
        }
        if (dialogSyncUpdate != null) {
            if (dialogSyncUpdate.isShowing()) {
                dialogSyncUpdate.dismiss();
            }
        }

        if (isFinishing) {
            Game.currentGame = null;
        }
        skipOnResume = false;

    }

    protected void remindToSynchronize() {
        // Reminds once per calendar day, and only when Wi-Fi is off. The day is marked done only
        // after the toast, so a day with Wi-Fi on can still remind later.
        boolean remind = false;
        Date date = new Date();
        if (lastSynchroReminder != null) {
            // Year, month and day of month are compared separately. For example, 23:59 and 00:01
            // on the next day differ and trigger a reminder.
            if (date.getYear() != lastSynchroReminder.getYear() || date.getMonth() != lastSynchroReminder.getMonth() || date.getDate() != lastSynchroReminder.getDate()) {
                remind = true;
            }
        } else {
            remind = true;
        }

        if (remind) {
            // check if wifi allowed
            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {//case it isn't
                Tools.showToastBackgroundWhite(this, this.getResources().getString(R.string.synchro_reminder));
                lastSynchroReminder = date;
            }
        }
    }

    @Override
    protected void onPause() {
        // If the mood has not been asked today, the time left before the 20-minute mark is kept.
        // For example, pausing 5 minutes after connecting leaves 900,000 ms.
        if (Person.currentPerson != null) {
            Date date = new Date();
            if (!moodAskedToday(date, getMoodPersonInfo())) {
                moodDelayRemainingTime = moodDelay.getTimeInMillis() - date.getTime();
            }
        }

        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The billing manager may outlive a pause, so it is pointed back at this activity.
        if (billingManager != null) {
            Log.d("TESTSUBS", "RESET");
            billingManager.setBillingManagerListener(this);
        }

        if (Person.currentPerson != null) {
            // Restricted freemium users who used up their total tries but still have daily tries
            // get a badge on the daily game.
            if (isExhaustedFreemium()) {
                int nbDaily = getNbTriesDailyGame();
                if (nbDaily < GameActivity.NB_TRIES_FREEMIUM_DAILY) {
                    showDailyGameBadge();
                }

            }
        }
        manageDialogs();

        App app = (App) getApplication();
        boolean appLaunched = app.getAppLaunched();
        Log.d(TAG, "appLaunched :" + appLaunched);

        // The app-level launch flag is cleared on first use, so the launch actions run once per
        // app start and not on every resume.
        if (appLaunched) {
            app.setAppLaunched(false);
            Log.d(TAG, "app just launched!");
            onAppLaunched();
        }

        // The mood check runs after manageDialogs and only with a profile.
        if (Person.currentPerson != null) {
            getMoodDelay();
        }
    }

    protected void onAppLaunched() {

        // The daily game is chosen in any case. Tips take priority, and the daily game popup is
        // shown only when the tips manager allows it and the app is not restricted freemium.
        TipsManager tipsManager = new TipsManager();
        tipsDialog = tipsManager.getDialog(preferences, this);
        GameSelector gameSelector = new GameSelector(this);
        dailyGameMnemo = gameSelector.getDailyGameMnemo();

        if (tipsDialog != null) {
            Log.d(TAG, "Tips : startDialogFragment");
            startDialogFragment(tipsDialog);

        } else if (tipsManager.shouldShowPopUpDialog(preferences, this)) {
            Log.d(TAG, "Daily Game to display");
            if (!appManager.isRestrictedFreemium()) {
                showDailyGameDialog();
            }


        }
    }

    private void sendRegistrationToServer(String token) {
        // Sent on the thread pool. onSuccess and onFailure receive the reply.
        SendRegistrationTokenTask sendRegistrationTokenTask = new SendRegistrationTokenTask(this, token, false);
        sendRegistrationTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d(TAG, "it works !");
        // Clearing the token stops onCreate from sending it again on the next launch.
        preferences.edit().putString("refreshedToken", "").apply();
    }

    @Override
    public void onFailure(JSONObject response, int errorCode) {
        Log.d(TAG, "onFailure : error code = " + errorCode);
        // Failures are only logged, and the token stays stored so the next launch retries.
        Log.d(TAG, "onFailure: " + (errorCode == 18 ? getString(R.string.error_server_down) : getString(R.string.error_undefined)));
    }

    private void startDialogFragment(DialogFragment dialogFragment) {
        // Any dialog already shown under the "dialog" tag is removed before the new one is added,
        // and the transaction is put on the back stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialogFragment.show(ft, "dialog");
    }

    @Override
    public void onSynchroFinish(int finishState) {

    }

    @Override
    public void setSynchroProgress(int progress) {

    }

    @Override
    public void onStepFinish(int step) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onError(String errorStack) {
    }

    @Override
    public void onAsyncTaskSuccess(String taskName, JSONObject response) {
        Log.d("TESTSUBS", "onAsyncTaskSuccess GAMES");
        // Only the in-app payment confirmation is handled. Its reply updates the stored account,
        // and a now-valid subscription hides the subscribe banner.
        switch (taskName) {
            case "inAppPaymentConfirmation":
                try {
                    // Save JSON response in preferences and update activity according to its content
                    Log.d("TESTSUBS", "Subscription has been prolongated");
                    ConnectionConstants.setAccountData(response, preferences);
                    authorized = appManager.isSubscriptionValid();
                    if (authorized) {
                        subscribeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    //billingManager
    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished");
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Item consumed !");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
    }

    /**
     * Runs after the billing query started by manageDialogs. An auto-renewing purchase with an
     * expired date is confirmed with the server when online. No purchase while online is only
     * logged. In the remaining cases the stored token is cleared and manageDialogs runs again, now
     * without a token, so it asks the server instead.
     */
    @Override
    public void onQueryPurchasesSuccess() {
        Log.d(TAG, "onBillingClientSetupFinished");

        Purchase purchase = billingManager.getSubscription(account.getSubsPurchaseToken());
        if (purchase != null && purchase.isAutoRenewing() && !account.isDateValid()) {
            if (Http.isOnline(getApplicationContext())) {
                Log.d(TAG, "onBillingClientSetupFinished");
                launchSubscriptionExtension(purchase);
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.turn_on_wifi));
            }
        } else if (purchase == null && Http.isOnline(getApplicationContext())) {
            Log.d(TAG, "PurchaseIsNull");
        } else {
            account.setSubsPurchaseToken("");
            manageDialogs();
        }
    }

    public void launchSubscriptionExtension(Purchase purchase) {
        // The purchase's SKUs and token go into the confirmation URL. The reply reaches
        // onAsyncTaskSuccess under the task name inAppPaymentConfirmation.
        GenericServerRequestAsyncTask taskConfirmation = new GenericServerRequestAsyncTask(this,
                "inAppPaymentConfirmation",
                ConnectionConstants.urlInAppPaymentConfirmation(purchase.getSkus(), purchase.getPurchaseToken())
        );
        taskConfirmation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mood delay
     */

    private void getMoodDelay() {
        // Asks for the mood when it was not asked in the last 24 hours and today's playing
        // duration exceeds MOOD_DELAY. The stored record's id is passed, or -1 when none exists
        // yet.
        if (Person.currentPerson == null) {
            return;
        }
        GamePersonInfo info = getMoodPersonInfo();
        Date dateTimeNow = new Date();
        extractor.open();
        long playingDuration = ((ExtractorGames) extractor).getPlayingDurationToday(Person.currentPerson.getId());
        extractor.close();

        // ask for the mood once a day, after 20 minutes of play
        if (!moodAskedToday(dateTimeNow, info)) {
            if (playingDuration > MOOD_DELAY) {
                askForMood(info == null ? -1 : info.getId());
            }
        }
    }

    private GamePersonInfo getMoodPersonInfo() {
        // Reads the mood record of the current person through a temporary extractor, leaving the
        // shared extractor untouched.
        if (Person.currentPerson == null) {
            return null;
        }
        ExtractorGames extractorTmp = new ExtractorGames(this);
        extractorTmp.open();
        GamePersonInfo gamePersonInfo = extractorTmp.getGamePersonInfo(Person.currentPerson, Game.MOOD.gameNumber);
        extractorTmp.close();
        return gamePersonInfo;
    }

    private boolean moodAskedToday(Date today, GamePersonInfo gamePersonInfo) {
        // No record means the mood was never asked. Otherwise, whole days since the last ask are
        // diff / 86,400,000. For example, 23 hours ago gives 0 and so true, while 25 hours ago
        // gives 1 and so false.
        if (gamePersonInfo == null) {
            return false;
        }
        Date lastAskTime = Tools.parseDateComplete(gamePersonInfo.getInfo1());
        long diff = today.getTime() - lastAskTime.getTime();
        long days = diff / (1000 * 60 * 60 * 24);

        Log.d(TAG, "Days = " + days + " | Diff = " + diff);
        Log.d(TAG, "Today = " + Tools.dateTimeToString(today) + " | lastTime = " + Tools.dateTimeToString(lastAskTime));
        return days < 1;
    }

    private void askForMood(int id) {
        // The dialog is shown and the current time is stored as the last ask, so moodAskedToday
        // returns true for the next 24 hours.
        new MoodDialog(this).show();
        ExtractorGames extractorTmp = new ExtractorGames(this);
        extractorTmp.open();
        extractorTmp.setGamePersonInfo(id, Person.currentPerson, Game.MOOD.gameNumber, 0, Tools.dateTimeToString(Calendar.getInstance().getTime()), null);
        extractorTmp.close();
    }

    private List<String> isShowOnlyFavoriteRequested(List<String> menuGames) {
        List<String> favoriteList = new ArrayList<>();

        // The favorite button also appears here whenever a profile exists.
        if (Person.currentPerson != null && menuButtonFavorite != null) {
            menuButtonFavorite.setVisibility(View.VISIBLE);
        }
        // Favorites mode keeps the menu's order and drops games the person has not starred.
        // Otherwise the input list is copied unchanged.
        if (Person.currentPerson != null && showOnlyFavorite) {
            List<String> personFavoriteGames = Person.currentPerson.getFavoriteGamesList();

            for (String menuMnemonic : menuGames) {
                if (personFavoriteGames.contains(menuMnemonic)) {
                    favoriteList.add(menuMnemonic);
                }
            }
        } else {
            favoriteList.addAll(menuGames);
        }
        return favoriteList;
    }

    @Override
    public void onFavoriteClick(Game game, boolean isActivated) {

        // The person is reloaded first so that the database copy is the one changed and saved.
        // Adding always works, but removing is refused in favorites-only mode. The grid is rebuilt
        // after every tap, even without a profile.
        if (Person.currentPerson != null) {

            refreshPerson();
            if (isActivated) {
                //if star activated -> add to favorite list (only possible when we are in display all mode)
                Log.e(TAG, "Add " + game.mnemonic);
                Person.currentPerson.addFavoriteGame(game.mnemonic);
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.add_in_favorite));
            } else {
                //if star desactivated -> remove from favorite list (only possible when we are in normal mode)
                if (!showOnlyFavorite) {
                    Person.currentPerson.removeFavoriteGame(game.mnemonic);
                    Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.remove_game_in_favorite));
                } else {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.cant_edit_favorite));
                }
            }
            // Update person
            extractor.open();
            extractor.updatePerson(Person.currentPerson);
            extractor.close();

        } else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(com.teltano.stimart.R.string.please_select_profile));
        }
        refreshRecyclerView(_selectedFilters);
    }
}
