/*
 * Holds the menu screen's state and events in LiveData that fragments reach through getters. The
 * constructor reads the daily game mnemonic and the app language, picks one random good habit from
 * a raw JSON resource, and posts the last stored mood result. It then registers with the shared
 * extractor and the global observer, and onCleared removes both registrations. Synchronization
 * callbacks use postValue, so they may arrive on any thread. The database, global-observer and
 * profile callbacks use setValue, so they must run on the main thread.
 */
package com.teltano.games.presentation.menu.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.utils.SynchronizationListener;
import com.teltano.games.presentation.menu.DailyGame;
import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.MenuNavigationState;
import com.teltano.stimart.App;
import com.teltano.stimart.GlobalObserver;
import com.teltano.stimart.GlobalObserverListener;
import com.teltano.stimart.GlobalObserverType;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.DatabaseObserver;
import com.teltano.stimart.utils.ObserverType;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.BottomSheetProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuViewModel<T> extends AndroidViewModel implements SynchronizationListener, DatabaseObserver, GlobalObserverListener, SynchronizationLauncher.SynchronizationRequester {
    private static final String TAG = MenuViewModel.class.getSimpleName();

    private final AppManager appManager;

    private final SharedPreferences sharedPrefs;
    private final ExtractorGames extractorGames;
    private final String langApp;
    private final GoodHabit randomGoodHabit;
    private GoodHabit currentGoodHabit;
    /**
     * Set to true on every OnChange call. It signals only that a change happened, not which one.
     */
    private final MutableLiveData<Boolean> __globalObserver = new MutableLiveData<>();

    private final MutableLiveData<Result> lastMood = new MutableLiveData<>();

    // Mnemonic of today's game
    private String dailyGame;

    private final MutableLiveData<Integer> syncResProgress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResHasError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResFinished = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResStarted = new MutableLiveData<>();
    /**
     * subscribeValidly starts at false and profileChoose at null. The other LiveData fields start
     * unset, so their observers are not called until the first value is posted.
     */
    private final MutableLiveData<Boolean> subscribeValidly = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> synchroRunning = new MutableLiveData<>();

    private final MutableLiveData<Person> personMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> eventGamesMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Person> profileChoose = new MutableLiveData<>(null);
    private final Extractor extractorVM;
    private GlobalObserver globalObserver;
    private BottomSheetProvider currentBottomSheet;
    private MenuNavigationState menuNavigationState;

    private String waitingPersonGames;

    /**
     * Both the extractor observer and the global observer registration made here are removed in
     * onCleared.
     */
    public MenuViewModel(Application application) {
        super(application);
        appManager = AppManager.getAppManager(application);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(application);
        extractorGames = new ExtractorGames(application);
        // If any exception is thrown here, dailyGame stays null. getDailyGame calls toLowerCase on
        // it and relies on it being set.
        try {
            GameSelector gameSelector = new GameSelector(application);
            this.dailyGame = gameSelector.getDailyGameMnemo();
        } catch (Exception ignored) {}

        // langApp must be assigned before the next line, because getRandomGoodHabit builds its
        // JSON keys from it.
        this.langApp = application.getResources().getString(R.string.lang);
        this.randomGoodHabit = getRandomGoodHabit(R.raw.good_habits);

        Result lastMoodtmp;
        try {
            // Looks up the current person's latest result under the same id 11 that setMood
            // writes, so a mood saved earlier shows on the next launch. Every exception, including
            // a missing current person, is swallowed, and lastMood then stays unset.
            extractorGames.open();
            lastMoodtmp = extractorGames.getLastResult(11, Person.currentPerson.getId(), true);
            extractorGames.close();
            if (lastMoodtmp != null)  lastMood.postValue(lastMoodtmp);
        } catch (Exception ignored) {}

        // This view model is registered with objects shared across the app, so it must unregister
        // in onCleared or it would be kept alive by them.
        extractorVM = App.getExtractor();
        extractorVM.addObserver(this);
        this.globalObserver = App.getGlobalObserver();
        globalObserver.addObserver(this);

    }

    /**
     * setValue requires the main thread. Observers of getProfileChoose receive the person right
     * away.
     */
    public void setProfileChoose(Person person) {
        Log.e(TAG, "person => " + person);
        profileChoose.setValue(person);
    }

    /**
     * Opens, updates and closes the shared extractor synchronously on the caller's thread.
     */
    public void updatePersonInDB(Person person) {
        Log.e(TAG, "updatePersonInDB : " + person );
        this.extractorVM.open();
        this.extractorVM.updatePerson(person);
        this.extractorVM.close();
    }

    /**
     * Picks a uniformly random element of the JSON array and reads its "category" field plus title
     * and message keys suffixed with langApp. With langApp "fr", for example, the keys are
     * "title_fr" and "message_fr". A missing key or malformed JSON becomes a RuntimeException. An
     * empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public GoodHabit getRandomGoodHabit(int raw_resource) {
        Random rand = new Random();

        try {
            // Get data from json
            InputStream is = getApplication().getResources().openRawResource(raw_resource);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Decodes the raw bytes as UTF-8 before they are parsed as JSON.
            String json = new String(buffer, "UTF-8");

            JSONArray jsonArray = new JSONArray(json);

            // Get a random good habit
            JSONObject randomGoodHabit = jsonArray.getJSONObject(rand.nextInt(jsonArray.length()));

            Log.e("TAG", "getRandomGoodHabit: " + langApp );
            // Get good habit's params to display later
            String category = randomGoodHabit.getString("category");
            String title = randomGoodHabit.getString("title_" + langApp);
            String message = randomGoodHabit.getString("message_" + langApp);

            return new GoodHabit(category, title, message);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setCurrentGoodHabit(GoodHabit currentGoodHabit) {
        Log.e("TAG", "setCurrentGHHHH: "+currentGoodHabit );
        this.currentGoodHabit = currentGoodHabit;
    }

    public void setMenuNavigationState(Fragment pinCodeFragmentRef, Fragment loginFragmentRef) {
        // The constructor takes the login fragment first and the PIN code fragment second, the
        // reverse of this method's parameter order.
        this.menuNavigationState = new MenuNavigationState(loginFragmentRef, pinCodeFragmentRef);
    }

    /**
     * Resolves the drawable named "goodhabits_cat_" plus the lowercased category, so "Sleep" gives
     * "goodhabits_cat_sleep". getIdentifier returns 0 when no such drawable exists.
     */
    public int getGoodHabitIcon(String category) {
        return getApplication().getResources().getIdentifier("goodhabits_cat_" + category.toLowerCase(), "drawable", getApplication().getPackageName());
    }

    /**
     * Looks up the drawable "icon_" plus the lowercased mnemonic and a title string found through
     * Tools.getIdentifier. getString throws Resources.NotFoundException if that id does not exist.
     */
    public DailyGame getDailyGame(Context context) {
            int dailyGameResFile = context.getResources().getIdentifier("icon_"+dailyGame.toLowerCase(), "drawable", context.getPackageName());
            int dailyGameTitleId = Tools.getIdentifier(context, "string", "title_game", dailyGame);
            String dailyGameTitle = context.getResources().getString(dailyGameTitleId);

            return new DailyGame(dailyGameResFile, dailyGameTitle, dailyGame);
    }

    /**
     * Stores moodResult as the first score with 0 as the second, marks the game finished, and
     * saves it for the current person under id 11. It then posts the same Result, so observers
     * update without reading the database again. The id must match the one the constructor reads.
     */
    public void setMood(int moodResult) {
        Result moodTemp;
        Score moodScore = new Score();
        Log.i("TAG", "onClick: " + moodResult);
        moodScore.setScores(moodResult, 0);
        moodScore.setGameFinished();
        moodTemp = new Result(Person.currentPerson.getId(), 11, moodScore);

        extractorGames.open();
        extractorGames.insertResult(moodTemp);
        extractorGames.close();
        lastMood.postValue(moodTemp);
    }

    public String tokenForServer() {
        // Returns null when no "refreshedToken" entry has been saved.
        return sharedPrefs.getString("refreshedToken", null);
    }

    public void setSubscribeValidly(boolean validity) {
        subscribeValidly.setValue(validity);
    }


    @Override
    public void onError() {
        syncResHasError.postValue(true);

    }

    @Override
    public void setProgress(int percentage) {
        syncResProgress.postValue(percentage);
    }

    @Override
    public void onProgressFinished() {
        syncResFinished.postValue(true);
    }

    @Override
    public void startSynchro() {
        syncResStarted.postValue(true);
    }

    /**
     * Unregisters from the shared extractor and global observer so they no longer hold this
     * cleared view model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        extractorVM.removeObserver(this);
        globalObserver.removeObserver(this);
    }

    @Override
    public void onDatabaseChanged(ObserverType observerType, Person object) {
        Log.e("onDatabaseChanged", observerType + " - " + object);
        if (object != null) {
            personMutableLiveData.setValue(object);
        }
        eventGamesMutableLiveData.setValue(true);

    }

    @Override
    public void synchronizationFinished(int nbServerMissingData) {
        Log.e("synchronizationFinished", String.valueOf(nbServerMissingData));
        synchroRunning.postValue(true);
    }

    @Override
    public void OnChange(GlobalObserverType value) {
        __globalObserver.setValue(true);
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public BottomSheetProvider getCurrentBottomSheet() {
        return currentBottomSheet;
    }

    public GoodHabit getCurrentGoodHabit() {
        return currentGoodHabit;
    }

    public MutableLiveData<Boolean> getEventGamesLiveData() {
        return eventGamesMutableLiveData;
    }

    public Extractor getExtractor() {
        return extractorVM;
    }

    public ExtractorGames getExtractorGames() {
        return extractorGames;
    }

    public MutableLiveData<Boolean> getGlobalObserver() {
        return __globalObserver;
    }

    public GoodHabit getGoodHabit() {
        return randomGoodHabit;
    }

    public String getLangApp() {
        return langApp;
    }

    public MutableLiveData<Result> getLastMood() {
        return lastMood;
    }

    public MenuNavigationState getMenuNavigationState() {
        return menuNavigationState;
    }


    public LiveData<Person> getPersonLiveData() {
        return personMutableLiveData;
    }

    public MutableLiveData<Person> getProfileChoose() {
        return profileChoose;
    }

    public SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public MutableLiveData<Boolean> getSubscribeValidly() {
        return subscribeValidly;
    }

    public MutableLiveData<Boolean> getSyncResFinished() {
        return syncResFinished;
    }

    public MutableLiveData<Boolean> getSyncResHasError() {
        return syncResHasError;
    }


    public MutableLiveData<Integer> getSyncResProgress() {
        return syncResProgress;
    }

    public MutableLiveData<Boolean> getSyncResStarted() {
        return syncResStarted;
    }

    public MutableLiveData<Boolean> getSynchroRunning() {
        return synchroRunning;
    }

    public String getWaitingPersonGames() {
        return waitingPersonGames;
    }

    /**
     * Stores the value that getCurrentBottomSheet returns.
     */
    public void setCurrentCoachBottomSheet(BottomSheetProvider bottomSheet) {
        this.currentBottomSheet = bottomSheet;
    }

    public void setWaitingPersonGames(String personGames) {
        this.waitingPersonGames = personGames;
    }
}
