/*
 * Runs one game screen. On creation it checks the play limits; when play is allowed it sets up
 * score state, end sounds and a game behaviour named by a string resource, and otherwise it flags
 * the block on MainActivity and finishes. While the game runs, resumeGame starts a handler that
 * adds 1000 ms to time each second and pauseGame cancels it, alongside an optional pausable
 * countdown and a round counter built by startGame. Every end path goes through
 * showDialogsAndSendResult, which calls gameOver to compute the score once, store it through
 * ExtractorGames and send it to the server, then shows the quit, save or result dialog. Server
 * callbacks set the online match title, and a static list of awarded trophies, read under a static
 * lock, is shown one second after the result dialog.
 */
package com.teltano.games.legacy.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.dao.SaveCurrentGameTask;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.ScoreManager;
import com.teltano.games.legacy.common.models.ScoreManagerFactory;
import com.teltano.games.legacy.common.models.ScoreParams;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.legacy.common.utils.CognitiveFunctionsForGameView;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.common.utils.GamePlayHistoryView;
import com.teltano.games.legacy.common.utils.ScoreView;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.App;
import com.teltano.stimart.GlobalObserverType;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.AutoResizeTextView;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.account.Account;
import com.brimevel.account.SubscriptionFragment;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.ErrorCodeInterface;
import com.brimevel.platform.GenericServerResponseInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.VisitModeInterface;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SubscriptionTask;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.QuitButton;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;
import com.github.jinatonic.confetti.CommonConfetti;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the game screens; it implements the subscription, visit-mode, synchronization
 * and server-request callback interfaces so that it can pass itself as the listener to
 * SubscriptionTask, SynchronizationTask and GenericServerRequestAsyncTask.
 */
public abstract class GameActivity extends Activity implements SubscriptionInterface, ErrorCodeInterface, VisitModeInterface, SynchroFinishInterface, GenericServerRequestAsyncTaskInterface, GenericServerResponseInterface {

	private static final String TAG = "GameActivity";

    /**
     * Texts for the score dialog, built by gameScoreInformation and passed to ScoreView;
     * gradeInformation and moreInformation hold (title, value) pairs added by
     * fillScoreInformationListComplement.
     */
    public static class ScoreInformation {
        public String scoreTitle;
        public String scoreMessage;
        public String scoreString;
        public String bestPerformanceString;
        public String currentPerformanceString;
        public boolean isTimeBased;
        public boolean bestPerf;

        public ArrayList<Pair<String, String>> gradeInformation;
        public ArrayList<Pair<String, String>> moreInformation;

        /**
         * Both lists are created before any field is assigned, so addGradeInformation and
         * addOptionalInformation can be called on any new instance.
         */
        public ScoreInformation(String scoreTitle, String scoreMessage, String scoreString, String bestPerformanceString, String currentPerformanceString, boolean isTimeBased, boolean bestPerf) {
            this.gradeInformation = new ArrayList<>();
            this.moreInformation = new ArrayList<>();
            this.scoreTitle = scoreTitle;
            this.scoreMessage = scoreMessage;
            this.scoreString = scoreString;
            this.bestPerformanceString = bestPerformanceString;
            this.currentPerformanceString = currentPerformanceString;
            this.isTimeBased = isTimeBased;
            this.bestPerf = bestPerf;
        }

        public void addGradeInformation(String firstLine, String secondLine) {
            this.gradeInformation.add(new Pair<>(firstLine, secondLine));
        }

        public void addOptionalInformation(String firstLine, String secondLine) {
            this.moreInformation.add(new Pair<>(firstLine, secondLine));
        }

        @Override
        public String toString() {
            // Used only for logging; the two pair lists are left out of the string.
            return this.scoreTitle + " | " + this.scoreMessage + " | " + this.scoreString + " | " +
                    this.bestPerformanceString + " | " + this.currentPerformanceString + " | "
                    + this.isTimeBased + " | " + this.bestPerf;
        }
    }

	/**
	 * Codes that pick a branch of the switch in showDialogsAndSendResult; a code with no case
	 * there still pauses the game and builds a DialogManager but shows nothing.
	 */
	public static final int DIALOG_PLAY_AGAIN = 0;
	public static final int DIALOG_QUIT = 1;
    public static final int DIALOG_CUSTOM_END = 2;
	public static final int DIALOG_SAVE = 3;
	public static final int DIALOG_TROPHIES = 4;

	/**
	 * When non-null, stopped by both buttons of the custom end dialog before or after the result
	 * dialog opens.
	 */
	protected MediaPlayer mp;

	/**
	 * Set true by the custom end and play-again branches; once true, resumeGame does nothing, so
	 * the time ticker and countdown are not restarted behind the result dialog.
	 */
	protected boolean isGameOver;

    /**
     * Local database access, created lazily by initScoreGamesSaver in onCreate and onResume; each
     * use opens it, does its calls and closes it, and onDestroy closes it once more.
     */
    protected ExtractorGames extractor;

    protected SharedPreferences sharedPrefs;

	public ImageLoader imageLoader;

	/**
	 * Becomes true only on the refused path of onCreate, right after finish() has been called; it
	 * stays false for an authorized game.
	 */
	protected boolean doFinish;

	/**
	 * When false, onPause leaves the timers running and the next onResume skips resumeGame;
	 * onResume then sets it back to true, so the exemption covers a single pause and resume.
	 */
	public boolean stopChronoOnPause = true;

    // Freemium
    public static int NB_TRIES_FREEMIUM_DAILY = 3;
    /**
     * Freemium limits compared with >= in isAuthorized: once three plays are recorded today the
     * daily flag is set, and at 70 plays in total or 20 on this game the matching flags are set.
     */
    public static int NB_TRIES_FREEMIUM_PER_GAME = 20;
    public static int NB_TRIES_FREEMIUM_TOTAL = 70;
    /**
     * Limit for visit mode, multiplied by ten for the break-time game, which gives 100 plays.
     */
    protected static int NB_TRIES_IN_VISIT_MODE =  10;

    /**
     * Set in onCreate from the play_with_history resource, a single player and a mnemonic other
     * than the text, poem and break-time games.
     */
    protected boolean gameHasHistory;

	/**
	 * The latest delayed-dialog handler and thread; each delayed call replaces both, so onDestroy
	 * can cancel only the most recent one.
	 */
	protected Handler handlerDelayedDialog;
	protected Thread threadDelayedDialog;
	/**
	 * Must be set by the subclass before DIALOG_CUSTOM_END is used: the review-picture button
	 * shows it and wires it to open the result dialog.
	 */
	protected Button continueButton;

    /**
     * Chosen in onCreate by GameBehaviorFactory; when null, gameScoreInformation builds a default
     * points-based score text and gameOverAnimation plays nothing.
     */
    protected GameBehaviorInterface gameBehavior;

    /**
     * Created in startGame only in challenge mode or when useTimer is set; pauseGame pauses it and
     * resumeGame restarts it only if it is both paused and active.
     */
    public CountDownTimerPausable countDownTimer;
    protected boolean useTimer;
    protected boolean showTimer;
    protected TextView timerTV;
    /**
     * Countdown tick period in milliseconds; with 1000 doOnTick runs about once per second and
     * shows whole seconds.
     */
    protected int countDownInterval = 1000;

    protected AutoResizeTextView counterTV;
    /**
     * Rounds are counted from 1; nextRoundGame increments the round and rewrites the counter, for
     * example to "… 3 / 5" on the third of five challenges.
     */
    protected int currentChallengeRound = 1;
    protected int nbChallenges;

    /**
     * Receives result messages from onSubscriptionAccepted and onError; onError shows nothing
     * while it is null.
     */
    SubscriptionFragment dialogSubscribe;

    protected ColorizableButton audioDescriptionButton;

    /**
     * Score of the current play; created in onCreate with the game's score type, filled by
     * calculScore, then possibly replaced by the ScoreManager result in gameOver.
     */
    protected Score gameScore;
    protected ScoreParams gameParams;
    ScoreInformation scoreInfo;
    protected boolean gameWithPerformance;
    /**
     * Sentinel returned by the default calcPerformance; any other value makes gameScoreInformation
     * look up the previous best performance.
     */
    public static int NO_PERFORMANCE_SET = -1;
    protected String gameMode;
    /**
     * Zero until the first local insert; sendGameResult inserts when it is 0 and updates that row
     * afterwards, so repeated sends for one play keep one result row.
     */
    protected int gameResultId;
    private Result gameResult;
    /**
     * Elapsed play time in milliseconds, raised in 1000 ms steps by the ticker in resumeGame;
     * timeRemaining keeps the last countdown value in milliseconds.
     */
    protected long time = 0;
    protected long timeRemaining = 0;
    /**
     * Created in resumeGame and not attached to any layout; in this class it is read only for
     * logging and as the condition in saveCurrentGame.
     */
    protected Chronometer chronometer;
    /**
     * Runs the one-second time ticker; resumeGame replaces it and pauseGame removes all its
     * pending callbacks.
     */
    private Handler handler;
    protected int nbRightAnswers;
    protected int nbWrongAnswers;
    /**
     * Title, title size and points text set from the server reply in onAsyncTaskSuccess for online
     * and synchronized results.
     */
    private String scoreTitleToShow = null;
    private float scoreTitleSize;
    protected boolean isTimeBased = false;
    protected boolean bestPerf = false;
    private String scorePointToShow = "";
    /**
     * Confetti palette passed to every CommonConfetti call in this class.
     */
    private int[] colors = new int[] {
            Color.parseColor("#E35D42"), // Red
            Color.parseColor("#DCD121"), // Yellow
            Color.parseColor("#82B3FF"), // Blue
            Color.parseColor("#8D5DA9"), // Purple
            Color.parseColor("#81DF87")  // Green
    };
    /**
     * Manager of the current game-end dialog; showDialogsAndSendResult creates a new one on every
     * call and its listeners close it through this field.
     */
    private DialogManager dialogManager;
    protected boolean gameHasTrophy;
    protected boolean appHasTrophy;
    /**
     * Screen size in pixels, rewritten by getScreenDimensions at each onCreate and shared by every
     * game activity.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Read in onCreate from a per-level boolean array resource; when true, startGame runs the
     * countdown even if useTimer is false.
     */
    protected boolean isChallengeMode = false;

    /*
     * Notification Queue for trophy
     */
    public static ArrayList<Trophy> awardedTrophiesToNotify = new ArrayList<>();
    /**
     * Static queues shared by all game activities; manageTrophyDialog shows the awarded list after
     * the result dialog and then clears it.
     */
    public static ArrayList<Trophy> removedTrophiesToNotify = new ArrayList<>();
	public static Dialog notificationTrophyDialog;
	/**
	 * Held while sortAwardedListAndShow sorts and reads the awarded list.
	 */
	public static ReentrantLock notificationListLock = new ReentrantLock();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
        // Screen sizes and font scale are set before anything else, so views built later by
        // subclasses can use SCREEN_WIDTH and ScreenSize.
        getScreenDimensions();
        Tools.adjustFontScale(this, getResources().getConfiguration());


        this.doFinish = false;

        // The extractor has to exist before isAuthorized runs, because the play counters it reads
        // return 0 when extractor is null.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // EXTRACTOR FOR SCORES AND GAMES SAVER
        initScoreGamesSaver();

        AppManager.BlockingOrigin isAuthorizedResult = isAuthorized();

        // Play is allowed both when fully authorized and when the freemium total is exceeded but
        // the daily game is still allowed; every other origin blocks the game.
        if (isAuthorizedResult.equals(AppManager.BlockingOrigin.AUTHORIZED) || isAuthorizedResult.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED)) {
            Log.d(TAG, "onCreate: authorized");
            // Choose which game method should be used
            gameBehavior = GameBehaviorFactory.getGameBehavior(this.getResources().getString(R.string.game_behavior_class));
            Log.e(TAG, "gameBehavior=> : "+getResources().getString(R.string.game_behavior_class)+" -- "+gameBehavior);
            // Only keep history if enabled, for a single player and for games other than text, poem and break time

            gameHasHistory = Tools.isResourceTrue(this, R.string.play_with_history) && !Game.currentGame.mnemonic.equals("TEXTE") && !Game.currentGame.mnemonic.equals("POEME") && !Game.currentGame.mnemonic.equals(Game.BREAK_TIME.mnemonic) && Game.nbPlayer == 1;

            // Images are loaded from the path given by AppResourcesManager and recycled in
            // onDestroy.
            imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager(this).getPathImages());

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			initSoundEndGame();

            // The resource name is built from the lowercase mnemonic and the challenge_mode
            // suffix; when it exists, the boolean array is indexed by level - 1, so level 2 reads
            // entry 1. With no such resource, challenge mode stays false.
            int challengeMode = Tools.getIdentifier(this, "string", Game.currentGame.mnemonic.toLowerCase(), "challenge_mode");
            if (challengeMode > 0) {
                isChallengeMode = Tools.booleanResourceArray(this, challengeMode)[Game.currentGame.level-1];
            }
            Log.d(TAG, "isChallengeMode : " + isChallengeMode);

            // Answer counters and the score start fresh for each activity instance; gameScore gets
            // the game's score type so that the score manager knows whether to score on points or
            // time.
            this.nbRightAnswers = 0;
            this.nbWrongAnswers = 0;
            this.gameScore = new Score();

            // set the score type (points or time) in order to know how to compute the score
            this.gameScore.setType(Game.currentGame.scoreType);
            this.gameParams = new ScoreParams();

            this.isGameOver = false;

            // Lets gameOver record the result once, however many dialog paths call it.
            this.scoreHasBeenRecorded = false;

            // Forbid the device to sleep
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            // NOT AUTHORIZED
            Log.e(TAG, "isAuthorizedResult : "+isAuthorizedResult);
            // The blocking origin is left on MainActivity.authorized for the menu side to act on;
            // on this path gameScore, gameParams, sharedPrefs and imageLoader stay null.
            MainActivity.authorized.setBlockingOrigin(isAuthorizedResult);
            MainActivity.authorized.setHasToBlockGame(true);
            finish();
            doFinish = true;
        }
	}

    /**
     * Creates the extractor only once, so the onCreate and onResume calls share the same instance.
     */
    protected void initScoreGamesSaver() {
        if (extractor == null) {
            extractor = new ExtractorGames(this);
        }
    }

    /**
     * Puts the quit button in buttonQuit; clicking it calls onBackPressed, which opens the quit
     * dialog rather than finishing.
     */
    protected void addQuitButton() {
        // A button to come back to the menu (top left)
        buttonQuit = QuitButton.add(this, Game.currentGame.colorGameBackgroundDarkId, android.R.id.content, 1, v -> onBackPressed());
    }

    /**
     * Same as addQuitButton with the other position code; a subclass that prefers it can override
     * onStart to call it instead.
     */
    protected void addQuitButtonOnRight() {
        // A button to come back to the menu (top right)
        buttonQuit = QuitButton.add(this, Game.currentGame.colorGameBackgroundDarkId, android.R.id.content, 2, v -> onBackPressed());
    }

    protected QuitButton buttonQuit;

	@Override
	protected void onStart(){
        super.onStart();
        // Runs on every start of the activity, so QuitButton.add is called again each time and
        // buttonQuit refers to the latest button.
        addQuitButton();
    }


    /**
     * Creates an object Score from the variables passed from the activity
     * (number of right and wrong answers, time played...)
     * to tell the server what the user achieved
     */
	public void calculScore() {

        // Copies the app and score versions, elapsed time, mode and answer counts into gameScore,
        // and time and counts into gameParams; gameOver calls it before ScoreManager.computeScore
        // reads both. The number of challenges handed to gameParams is the count of right answers.
        gameScore.setVersionName( AppManager.getAppManager().getVersionName() );
        gameScore.setVersionCode( AppManager.getAppManager().getVersionCode() );
        gameScore.setScoreVersion( ScoreManagerFactory.getScoreVersion() );
        gameScore.setTime(time);
        gameScore.setGameMode(gameMode);
        gameScore.setScores(nbRightAnswers, nbWrongAnswers);

        Log.d(TAG, "calculScore : " + gameScore.toString());

        gameParams.setTime(time);
        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
        gameParams.setNbChallenges(nbRightAnswers);

    }

    /**
     * Tells what game has been played and at what level. Helps ExtractorGames
     * to save the outcome in the database
     * @return The current game
     */
	public Game getCurrentGame() {
		// Returns the shared static current game, whose number, level and online id identify each
		// stored result.
		return Game.currentGame;
	}

	/**
	 * Saves the user's achievement and sends it to the server
	 */
    public void sendGameResult(Score gameScore) {

		// Without an extractor nothing is stored or sent. A score with duration 0 takes the
		// elapsed time, the Result is built from the current person and game, and its context
		// comes from the break-time information stored for this person and game.
		if (extractor != null) {
            // In case the duration was not recorded
            if (gameScore.getDuration() == 0) {
                gameScore.setTime(time);
            }

            gameResult = new Result(Person.currentPerson.getId(), Game.currentGame.gameNumber,
					Game.currentGame.level, gameScore, Game.currentGame.onlineGameId);
			extractor.open();
			gameResult.setContext(extractor.getConTextBreakTime(Person.currentPerson.getId(), Game.currentGame.gameNumber));
			extractor.close();

            Log.d(TAG, "DURATION RECORDED : " + gameScore.getDuration());

            // First send inserts and keeps the new id; later sends for the same play update that
            // row. insertResult returns a long, which safeLongToInt narrows to int.
            extractor.open();
			if (this.gameResultId == 0){
				Log.d(TAG, "sendGameResult insertResult");
				gameResultId = com.teltano.games.legacy.common.utils.Tools.safeLongToInt(extractor.insertResult(gameResult));
				gameResult.setId(gameResultId);
			}
			else {
				Log.d(TAG, "sendGameResult updateResult");
				extractor.updateResult(gameResultId, gameResult);
			}
            extractor.close();
			// Offline, the result stays only in the local database. Online, an online-mode game
			// posts this result directly, and any other game starts a full synchronization using
			// the "data" key.
			if (Http.isOnline(getApplicationContext())) {

				if (Game.currentGame.onlineMode) {
					try {
						// Integer.parseInt needs the person's server id to be a decimal integer
						// string; any other value raises a NumberFormatException that leaves this
						// method.
						gameResult.setPersonServerId(Integer.parseInt(Person.currentPerson.getServerId()));

						String url = StimartConnectionConstants.urlAddResult(gameResult);
						// The "synchroResult" tag is the id that onAsyncTaskSuccess matches to
						// handle the reply for this result.
						new GenericServerRequestAsyncTask(this, "synchroResult", url, extractor, gameResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					SynchronizationData synchronizationData = new SynchronizationData(this, sharedPrefs, "data");
					new SynchronizationTask(this, synchronizationData, this, sharedPrefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			}
		}
	}

	/**
	 * Shows the message as a toast and then finishes the activity.
	 */
	protected void quitCurrentActivity(String message){
		Tools.showToastBackgroundWhite(this, message);
		this.finish();
	}


    /**
     * Guard for gameOver: set false in onCreate and true once the score has been computed and
     * recorded.
     */
    protected boolean scoreHasBeenRecorded;

    /**
	 * Must be called when the player finishes the game
	 */
	public void gameOver() {

		// Recording runs at most once per activity and only with fewer than two players. scoreInfo
		// is still built for two players, and both branches of the end dialog can call this
		// method; the second call reuses the first scoreInfo.
		if (!this.scoreHasBeenRecorded) {
            if (Game.nbPlayer < 2) {

                this.calculScore();


                Log.d(TAG, "gameOver: "+gameScore.getGameMode() );
                // With no score manager for this mode, the score stays as calculScore filled it.
                ScoreManager scoreManager = Game.currentGame.buildScoreManager(getApplicationContext(), gameScore.getGameMode());
                if (scoreManager != null) {
                	Log.d(TAG, "gameOver: computeScore" );
                    this.gameScore = scoreManager.computeScore(this.gameScore, Game.currentGame.level, gameParams);
                }

                sendGameResult(this.gameScore);
                // Trophies are awarded only after the result has been stored, and only when the
                // app_has_trophies resource is true.
                if (Tools.isResourceTrue(this, R.string.app_has_trophies)) Trophy.awardTrophies(this, Person.currentPerson.getId());
                this.scoreHasBeenRecorded = true;
            }
        }
        if (scoreInfo == null) {
            scoreInfo = gameScoreInformation();
        }
	}

	public void showDialogsAndSendResult(final int dialogType){

        // Stops speech and pauses the time ticker and countdown before any dialog; the quit
        // dialog's stay button undoes the pause through resumeGame.
        Log.d(TAG , "showDialogsAndSendResult with dialogType = " + dialogType);

        TextToSpeechManager.stop();

		pauseGame();

        // REPLAY
        View.OnClickListener restartGameTimeline = v -> {
            // Replay: the subclass reset hook runs first; in online mode the online game id is set
            // back to 0, the game's first navigation class is resolved to the activity to open,
            // and nextActivity finishes this one. A ClassNotFoundException is only printed and the
            // dialog stays on screen.
            MediaPlayerManager.getInstance().stopCurrentAudio();
            restartGame();
            // Start a fresh new game (without notifying any other activity)
        	Log.d("restartGameTimeline", "restartGameGameActivity");
            try {
                if (Game.currentGame.onlineMode) {
                    Game.currentGame.onlineGameId = 0;
                }

                Class<?> gameClass = Game.currentGame.navClasses[0].getActivityClass();
                Intent intent = new Intent(this, Game.currentGame.getNextActivity(gameClass));
                nextActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        };

        View.OnClickListener backToMenu = v -> {
            // Closes the current dialog, if one exists, before leaving, so no window stays
            // attached to the finishing activity.
            MediaPlayerManager.getInstance().stopCurrentAudio();
            if (dialogManager != null && dialogManager.getDialog() != null) {
                dialogManager.endDialog();
            }
            backToMenu();
        };

        int gameColor = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
        dialogManager = new DialogManager(this, gameColor);
        switch(dialogType){
            case DIALOG_QUIT:

                // Quit: confirming marks the score as interrupted, records it through quitGame and
                // leaves; staying closes the dialog and restarts the time ticker and countdown.
                System.out.println("CASE DIALOG QUIT");
                // Create the quit dialog
                View.OnClickListener confirmQuit = v -> {
                    dialogManager.endDialog();
                    quitGame();
                };
                View.OnClickListener dontQuit = v -> {
                    dialogManager.endDialog();
                    resumeGame();
                };

                dialogManager.buildDialog(getString(R.string.dialog_quit_message), getString(R.string.stay), dontQuit
                        , getString(R.string.quit), confirmQuit);
                dialogManager.showDialog();
                break;
            case DIALOG_SAVE: {

                // Refusing to save records an interrupted result and leaves. Accepting first tells
                // global observers to resume, marks the score as saved, records it, then saves the
                // game state; the activity leaves only when the save task calls back, and only if
                // the chronometer exists.
                View.OnClickListener quitGame = v -> {
                    gameScore.setGameInterrupted();
                    gameOver();
                    backToMenu();
                };
                View.OnClickListener confirmSave = v -> {
                    // Resume the game before saving
                    App.getGlobalObserver().notifyObservers(GlobalObserverType.RESUME_GAME);
                    gameScore.setGameSaved();
                    gameOver();
                    saveCurrentGame();
                };

                dialogManager.buildLoadingActionDialog(getString(R.string.dialog_custom_save_title), getString(R.string.dialog_custom_save_message),
                        getString(R.string.yes), confirmSave, getString(R.string.no), quitGame);
                dialogManager.showDialog();
            } break;
            // Custom end: the play is recorded as finished first, so scoreInfo exists for the
            // title. Review-picture hides the dialog and turns continueButton into the way to the
            // result dialog, while continue opens it at once; both stop mp.
            case DIALOG_CUSTOM_END: {
                // Custom end of game dialog
                this.isGameOver = true;
                gameScore.setGameFinished();
                gameOver();

                View.OnClickListener showResult = v -> {
                    showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
                    if(mp != null) {
                        mp.stop();
                    }
                };

                View.OnClickListener replay = v -> {
                    dialogManager.endDialog();
                    continueButton.setVisibility(View.VISIBLE);
                    continueButton.setOnClickListener(showResult);
                };

                View.OnClickListener continueToNextDialog = v -> {
                    showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
                    if(mp != null) {
                        mp.stop();
                    }
                };

                dialogManager.buildDialog(scoreInfo.scoreTitle, getString(R.string.dialog_custom_quit_message),
                        getString(R.string.review_picture), replay, getString(R.string.continuer), continueToNextDialog);

                // The COOK game shows its choice at once, and every other game waits
                // duration_show_dialog milliseconds; only the delayed call shows this dialog.
                int buttonChoiceDelay = (Game.currentGame.mnemonic.equals("COOK"))? 0: getResources().getInteger(R.integer.duration_show_dialog);

                showDelayedDialog(dialogManager, buttonChoiceDelay);

            } break;
            case DIALOG_PLAY_AGAIN:
                // Game is over
                this.isGameOver = true;

                // Play again: marks the score finished and records it, then builds the result view
                // from scoreInfo that gameOver has just prepared.
                gameScore.setGameFinished();

                gameOver();

                // We set the score view
                ScoreView scoreView = new ScoreView(this, scoreInfo);

                if (Tools.isResourceTrue(this, R.string.score_display)) {

                    // With score display on, the dialog gets side tabs: the result view always,
                    // the history when play_with_history is true, and cognitive functions only
                    // when the app has them and the list is not empty.
                    ArrayList<DialogManager.SideButtonParameters> sideButtonsList = new ArrayList<>();

                    /* MY RESULT */
                    sideButtonsList.add(new DialogManager.SideButtonParameters(R.drawable.icon_13, getString(R.string.myresult), scoreView));


                    /* HISTORY */
                    if ((Tools.isResourceTrue(this, R.string.play_with_history))) {
                        GamePlayHistoryView gamePlayHistoryView = new GamePlayHistoryView(this);
                        gamePlayHistoryView.configure(Game.currentGame);

                        sideButtonsList.add(new DialogManager.SideButtonParameters(R.drawable.icon_general_stats, getString(R.string.myscores), gamePlayHistoryView));

                    }


                    /* COGNITIVE FUNCTIONS */
                    if (Tools.isResourceTrue(this, R.bool.app_has_cognitive_functions) && !CognitiveFunctionManager.getCognitiveFunction().isEmpty()) {
                        CognitiveFunctionsForGameView cognitiveFunctionsForGameView = new CognitiveFunctionsForGameView(this);
                        cognitiveFunctionsForGameView.configure(Game.currentGame.mnemonic);

                        sideButtonsList.add(new DialogManager.SideButtonParameters(R.drawable.brain_workout, getString(R.string.cognitive_functions), cognitiveFunctionsForGameView));
                    }

                    dialogManager.buildDialog(getResources().getBoolean(R.bool.need_favorite_feature), scoreInfo.scoreTitle, sideButtonsList,
                            getString(R.string.replay), restartGameTimeline, getString(R.string.quit), backToMenu);
                } else {

                    // Without score display, the score view alone fills the dialog, with the same
                    // replay and quit buttons.
                    dialogManager.buildDialog(getResources().getBoolean(R.bool.need_favorite_feature), scoreInfo.scoreTitle, scoreView,
                            getString(R.string.replay), restartGameTimeline, getString(R.string.quit), backToMenu);
                }

                dialogManager.showDialog();
                int playAgainDelay = getResources().getInteger(R.integer.duration_show_dialog);
                showDelayedDialog(dialogManager, playAgainDelay);

                // Special effects if win
                gameOverAnimation(dialogManager);
                // Trophies awarded by gameOver are shown by manageTrophyDialog one second later,
                // on top of the result dialog.
                if (!awardedTrophiesToNotify.isEmpty()) manageTrophyDialog();
                break;
        }
    }

    /**
     * Subclasses may override this to replace the win effect; by default it is delegated to the
     * game behaviour with the game mnemonic, and nothing happens without a behaviour.
     */
    protected void gameOverAnimation(DialogManager dialogManager) {
        // Special effects if win
        if (this.gameBehavior != null) {
            this.gameBehavior.gameOverAnimation(this, dialogManager, Game.currentGame.mnemonic);
        }
    }

	public void showDialogsAndSendResult(final int dialogType, int delay) {
        Log.d(TAG, "showDelayedDialog");
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread; the worker thread only sleeps and then posts the dialog
        // call back there. If interrupted while sleeping, for example by onDestroy, it returns
        // without posting.
        final Handler handler = handlerDelayedDialog = new Handler();
        Runnable runnable = () -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            handler.post(() -> showDialogsAndSendResult(dialogType));
        };
        threadDelayedDialog = new Thread(runnable);
        threadDelayedDialog.start();
    }


    public void showDelayedDialog(DialogManager manager, int delay) {
        Log.d(TAG, "showDelayedDialog");
        // Same sleep-then-post pattern as the delayed showDialogsAndSendResult: with a delay of 0
        // the dialog still appears on a later UI message, and a null manager is ignored.
        final Handler handler = handlerDelayedDialog = new Handler();
        Runnable runnable = () -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            handler.post(() -> {
                if (manager != null) {
                    manager.showDialog();
                }
            });
        };
        threadDelayedDialog = new Thread(runnable);
        threadDelayedDialog.start();
    }

	protected void nextActivity(Intent intent){
        // Starts the next screen, picks the push or fade transition from the game_animation
        // resource, then finishes this activity so it is not left in the back stack.
        startActivity(intent);
        if (Tools.isResourceTrue(this, R.string.game_animation)) {
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        finish();
	}
	
	/** Checks for a saved game stored in ExtractorGames
	 * @return true if a complete saved game exists for the current game
	 */
	public static boolean existsSavedGameForAnyLevel(Context context){
        // Uses its own extractor so it can be called without an activity; it returns true only
        // when a saved record exists for the person and game and both of its info fields are
        // non-null.
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();

		GamePersonInfo gamePersonInfo = extractor.getGamePersonInfo(Person.currentPerson,
				Game.currentGame.gameNumber);

		Log.d(TAG, gamePersonInfo+"");
		extractor.close();
        //If player has saved game
		if (gamePersonInfo != null) {
            //If game is really not done yet
            return gamePersonInfo.getInfo1() != null && gamePersonInfo.getInfo2() != null;
        }
        return false;
	}

	public static GamePersonInfo getSavedDataForGame(Person person, int level, Context context) {
		// Returns the saved record for one level, or null when there is none or when either info
		// field is null, meaning that save is not usable.
		ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        GamePersonInfo gamePersonInfo = extractor.getGamePersonInfo(person, Game.currentGame.gameNumber, level);
		Log.d(TAG, gamePersonInfo+"");
		extractor.close();
        //If player has saved game
		if(gamePersonInfo != null) {
            //If game is really not done yet
            if (gamePersonInfo.getInfo1() == null || gamePersonInfo.getInfo2() == null) {
                return null;
            }
        }
        return gamePersonInfo;
	}

	public static GamePersonInfo[] getSavedDataForEachLevel(Person person, Context context) {

		// Slot i-1 holds level i for levels 1 to 3; unusable saves stay null, so if only level 2
		// has a full save the result is [null, info, null].
		GamePersonInfo[] gamePersonInfoLevel = new GamePersonInfo[3];
		ExtractorGames extractor = new ExtractorGames(context);
		extractor.open();
		for (int i = 1; i < 4; i++) {
			GamePersonInfo gamePersonInfo = extractor.getGamePersonInfo(person, Game.currentGame.gameNumber, i);
			Log.d(TAG, gamePersonInfo+"");
			//If player has saved game
			if(gamePersonInfo != null) {
				//If game is really not done yet
				if (gamePersonInfo.getInfo1() == null || gamePersonInfo.getInfo2() == null) {
					continue;
				}
			}
			gamePersonInfoLevel[i-1] = gamePersonInfo;
		}
		extractor.close();

		return gamePersonInfoLevel;
	}

	protected String addIdsToDescription(String description) {

		// Appends the local result id and, for an online game, the description again followed by
		// the online id: with "#" as description, id 12 and online id 5 the result is "#12#5", and
		// "#12" when the online id is 0.
		String describedIds = description + this.gameResultId;
		if (Game.currentGame.onlineGameId != 0) {
			describedIds = describedIds + description + Game.currentGame.onlineGameId;
		}

		return describedIds;
	}

	public void saveCurrentGame(){
		// Nothing is saved until resumeGame has created the chronometer. The subclass description
		// and the time in milliseconds as text go to the background task, whose completion
		// callback marks the score finished and leaves the game.
		if (chronometer != null) {
			String time = Long.toString(this.time);
			SaveCurrentGameTask task = new SaveCurrentGameTask(this, gameDescriptionToSave(), time, () -> {
				gameScore.setGameFinished();
				backToMenu();
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Removes data from database (e.g. when the player loses)
	 */
	public void removeSavedGame() {

		// Clears the saved data for this person, game, level and mode, then flags the game as new
		// so its next launch starts from scratch.
		ExtractorGames extractor = new ExtractorGames(this);
		extractor.open();
        extractor.emptyGamePersonInfos(Person.currentPerson, Game.currentGame.gameNumber,
                Game.currentGame.level, gameMode);

		extractor.close();
		Game.currentGame.isNewGame = true;
	}

    public void backToMenu(){
        // Go back to games menu
        if (Tools.isResourceTrue(this, R.string.game_animation)){
            // Chooses the same push or fade transition as nextActivity and finishes, returning to
            // the screen below this one.
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        finish();
    }

    /**
     *
     * @param id resource name
     * @param type resource type to call
     * @return The integer id of the resource, 0 if not found
     */
	public int getResourceId(String id, String type) {
        // getTimerDuration passes this id straight to getInteger, which throws
        // Resources.NotFoundException when the id is 0.
        return getResources().getIdentifier(id, type, getPackageName());
    }

    /**
     * See if the game has to be blocked or not, depending on the freemium status
     *
     * @return The blocking origin, AUTHORIZED if the game can be played
     */
    public AppManager.BlockingOrigin isAuthorized() {
        // Decision order: an app specializer, if present, decides alone; visit mode adds a play
        // limit; freemium adds total, per-game, daily-game and daily-count checks; AppManager
        // combines the flags into the blocking origin.
        String gameMnemo = Game.currentGame.mnemonic;
        boolean isLimitOfGamesExceeded = false;

        // General restrictions
        AppManager appManager = AppManager.getAppManager(this);

        if (appManager.getAppManagerSpecializer() != null) {
            return appManager.getAppManagerSpecializer().authorizePlayGame(gameMnemo);
        }

        if (appManager.isVisit()) {

            int nbLimitOfGames = NB_TRIES_IN_VISIT_MODE;

            // Special limit for break time
            if (Game.currentGame == Game.BREAK_TIME) {
                // Break time allows ten times the visit limit.
                nbLimitOfGames *= 10;
            }

            isLimitOfGamesExceeded = appManager.isLimitOfGamesExceeded(getNbTriesCurrentGame(), nbLimitOfGames);
        }

        // Specific restrictions for the freemium version

        boolean isFreemiumTotalLimitExceeded = false;
        boolean isFreemiumGameLimitExceeded = false;
        boolean isDailyGame = false;
        boolean isDailyFreemiumLimitExceeded = false;

        // The sound, instrument, musical quiz and animal games are grouped as MUSIC only for the
        // daily-game comparison below: if the daily game is MUSIC, any of them counts as the daily
        // game.
        if (gameMnemo.equals("SON") || gameMnemo.equals("INSTRUMENT") || gameMnemo.equals("QUIZZ_MUSICAL") || gameMnemo.equals("ANIMAL")) {
            gameMnemo = "MUSIC";
        }

        if (appManager.isRestrictedFreemium()) {

            String dailyName = new GameSelector(this).getDailyGameMnemo();
            Log.d(TAG, "DailyGame = " + dailyName);
            Log.d(TAG, "FreemiumName = " + appManager.getFreemiumName());
            // Each count reopens the extractor, and each check uses >=, so reaching a limit
            // already blocks: the 70th recorded play sets the total flag.
            isFreemiumTotalLimitExceeded = getNbTriesTotal() >= NB_TRIES_FREEMIUM_TOTAL;
            isFreemiumGameLimitExceeded = getNbTriesCurrentGame() >= NB_TRIES_FREEMIUM_PER_GAME;
            isDailyGame = gameMnemo.equals(dailyName);
            isDailyFreemiumLimitExceeded = getNbDailyTriesToday() >= NB_TRIES_FREEMIUM_DAILY;
        }

        return appManager.authorizePlayGame(isLimitOfGamesExceeded, isFreemiumTotalLimitExceeded, isFreemiumGameLimitExceeded, isDailyGame, isDailyFreemiumLimitExceeded);
    }

    /**
     * @return The number of times the player has played the current game
     */
    private int getNbTriesCurrentGame() {
        // Returns 0 when the extractor has not been created; onCreate creates it before
        // isAuthorized, so real counts are read there.
        if (extractor != null) {
            extractor.open();
            int nbTries = extractor.getGameNbTries(Game.currentGame.gameNumber);
            extractor.close();
            return nbTries;
        }
        return 0;
    }

    /**
     * @return The total (all games and levels combined) number of times the player has played for the current application
     *         (e.g. free version, proto, visit...)
     */
    private int getNbTriesTotal() {
        // Counts plays over all games and levels, read from the same extractor.
        if (extractor != null) {
            extractor.open();
            int nbTries = extractor.getTotalGamesNbTries();
            extractor.close();
            return nbTries;
        }
        return 0;
    }

    /**
     * @return The daily number of times the player has played for the current freemium version
     */
    private int getNbDailyTriesToday() {
        // Counts today's plays for the freemium check against NB_TRIES_FREEMIUM_DAILY.
        if (extractor != null) {
            extractor.open();
            int nbTries = extractor.getDailyNbTries();
            extractor.close();
            return nbTries;
        }
        return 0;
    }

	/**
	 * Called by GameActivity and children when another activity is called (score,option) or if the application is going to background,
     * to stop the game (the chronometer, the timers)
	 */
	protected void pauseGame() {
		// Stop the chronometer
		handler.removeCallbacksAndMessages(null);

		// Stop the timer in timed games
		if (countDownTimer != null) {
			// Pausing keeps the remaining time, so resumeGame can continue the countdown where it
			// stopped.
			countDownTimer.pause();
		}
	}

    /**
     * Called by the quit dialog
     */
    public void quitGame() {
        // Marks the play as interrupted before gameOver records it, then leaves the game.
        gameScore.setGameInterrupted();
        gameOver();
        backToMenu();
    }

	/**
	 * Called by GameActivity and children to resume the game when the popup dialog returns to the game
	 */
	public void resumeGame() {
		// A fresh handler is made on each resume and the ticker's first run happens right away, so
		// each resume adds 1000 ms at once: three quick pause and resume cycles add 3000 ms.
		if (!isGameOver) {
            if (chronometer == null ) {
                chronometer = new Chronometer(this);
            }

            handler = new Handler();
            // restart the chronometer and the timer if needed
            Runnable timeTicker = new Runnable() {
                // Re-posts itself every 1000 ms until pauseGame removes the handler's callbacks.
                @Override
                public void run() {
                    time += 1000;
                    handler.postDelayed(this, 1000);
                }
            };
            handler.post(timeTicker);
            Log.d(TAG, "resumeGame :" + chronometer);
            // The countdown restarts only if it was paused and is still active, so a finished
            // countdown does not run again.
            if (countDownTimer !=null && countDownTimer.isPaused() && countDownTimer.isActive()) {
                countDownTimer.start();
            }
        }
	}

	/**
	 * Hook for subclasses to reset the game before replaying
	 */
	protected void restartGame() {}

	/**
	 * Called by subclasses once their layout exists, since the timer and counter views are added
	 * to getGameLayout.
	 */
	protected void startGame() {

        Log.e("", "isChallengeMode = " + isChallengeMode + " useTimer = " + useTimer);

		// The countdown runs in challenge mode or when the subclass sets useTimer; showTimer also
		// adds a text view, sized from the quit button dimensions and aligned right, whose
		// background is the "<mnemonic>_lock" drawable.
		if (isChallengeMode || useTimer) {
            Log.e("OK", "In if");



            if (showTimer) {
                Log.d(TAG, "ShowTimer is true");
                int lockMeasure = (int) getResources().getDimension(R.dimen.quit_button_width);
                int margin = (int) getResources().getDimension(R.dimen.quit_button_height);
                int election = (int) getResources().getDimension(R.dimen.quit_button_margin);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lockMeasure, margin);
                layoutParams.setMargins(0, election, election, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timerTV = new TextView(this);
                timerTV.setLayoutParams(layoutParams);
                timerTV.setBackgroundResource(getResourceId(Game.currentGame.mnemonic.toLowerCase() + "_lock", "drawable"));
                timerTV.setGravity(Gravity.CENTER);
                timerTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                Log.e("gameLayout", "gameLayout = " + getGameLayout());
                getGameLayout().addView(timerTV);
                Log.d(TAG, "GameLayout should now have timerTv");

            }


            // Both values come from the "<mnemonic>_chrono_time" integer resource in milliseconds;
            // each tick keeps the remaining time and calls doOnTick, and at the end the text shows
            // 0 and endOfTimer runs, which by default opens the result dialog.
            timeRemaining = getTimerDuration();
            countDownTimer = new CountDownTimerPausable(getTimerDuration(), countDownInterval) {

                public void onTick(long millisUntilFinished) {
                    timeRemaining = millisUntilFinished;
                    doOnTick(millisUntilFinished);
                }

                public void onFinish() {
                    if (showTimer) {
                        timerTV.setText("0");
                    }
                    endOfTimer();
                }
            }.start();

        }

        // The round counter is built only when a "<mnemonic>_background_counter" drawable exists;
        // without it counterTV stays null and nextRoundGame only counts.
        int idBackgroundCounter = getResourceId(Game.currentGame.mnemonic.toLowerCase() + "_background_counter", "drawable");
        Log.d(TAG, "idBackgroundCounter: "+idBackgroundCounter);
        Log.d(TAG, "tv: "+Game.currentGame.mnemonic.toLowerCase() + "_background_counter");
        //Only games with background_counter have a counter on screen
        if(idBackgroundCounter > 0) {
            Log.d(TAG, "idBackgroundCounter:IF "+idBackgroundCounter);
            progression = getResources().getString(R.string.games);
            counterTV = new AutoResizeTextView(this);

            // The counter is square, 1.4 times the quit button width on each side (a 100 px button
            // gives 140 x 140 px), with 25 px margins; its text auto-sizes between the sp5 and
            // sp20 dimensions in sp1 steps.
            int lockMeasure = (int) (getResources().getDimension(R.dimen.quit_button_width) * 1.4f);
            int margin = (int) (getResources().getDimension(R.dimen.quit_button_width) * 1.4f);
            int election = (int) getResources().getDimension(R.dimen.quit_button_margin);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lockMeasure, margin);

            params.setMargins(25, 25, 25, 25);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            counterTV.setLayoutParams(params);
            int dp10 = (int) getResources().getDimension(R.dimen.dp10);
            counterTV.setPadding(dp10, dp10, dp10, dp10);
            counterTV.setBackgroundResource(idBackgroundCounter);
            int minTexttSizeMinimum = getResources().getDimensionPixelSize(R.dimen.sp5);
            int maxTexttSizeMinimum = getResources().getDimensionPixelSize(R.dimen.sp20);
            int granularityTexttSizeMinimum = getResources().getDimensionPixelSize(R.dimen.sp1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(counterTV, minTexttSizeMinimum, maxTexttSizeMinimum, granularityTexttSizeMinimum, TypedValue.COMPLEX_UNIT_DIP);
            counterTV.setGravity(Gravity.CENTER);
            counterTV.setTypeface(Typeface.DEFAULT_BOLD);
            // Shows the games label followed by the round and total, for example the label then "1
            // / 10" when there are ten challenges.
            String p = progression + currentChallengeRound + " / " + nbChallenges;
            counterTV.setText(p);
            counterTV.setTextColor(getResources().getColor(R.color.white));
            getGameLayout().addView(counterTV);

        }
	}

	/**
	 * Integer division shows whole seconds, so 4500 ms left is shown as "4"; subclasses can
	 * override this to react on every tick.
	 */
	protected void doOnTick(long millisUntilFinished) {
		if (showTimer) {
            String msg = millisUntilFinished / 1000 + "";
            timerTV.setText(msg);
        }
	}

	/**
	 * Label for the round counter, set in startGame only when the counter is built.
	 */
	protected String progression;
	/**
	 * Subclasses call this when a challenge round ends; the counter text changes only when the
	 * counter view exists.
	 */
	protected void nextRoundGame() {
		currentChallengeRound++;
		if (counterTV != null) {
		    String p = progression + currentChallengeRound + " / " + nbChallenges;
			counterTV.setText(p);
		}
	}

	/**
	 * Default end of a game: opens the result dialog, which records the score.
	 */
	protected void endGame() {
		Log.d(TAG, "endGame");
		showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
	}

	/**
	 * Called when the countdown reaches zero; subclasses can override it to end differently.
	 */
	protected void endOfTimer() {
		Log.d(TAG, "endOfTimer");
		endGame();
	}

	/**
	 * Resource lookup by name: the game's lowercase mnemonic plus "_chrono_time".
	 */
	protected int getTimerDuration() {
		Log.d(TAG, "Trying to get resource " + Game.currentGame.mnemonic.toLowerCase() + "_chrono_time");
		int resourceId = getResourceId(Game.currentGame.mnemonic.toLowerCase() + "_chrono_time", "integer");
		return getResources().getInteger(resourceId);
	}

	protected abstract void initialize();

	/**
	 * Builds the dialog texts. A performance other than -1 reads the previous best for this
	 * person, game, level and mode; the behaviour or the default points text sets the title and
	 * performance strings, then the grade and detail lists are added.
	 */
	protected ScoreInformation gameScoreInformation() {
        Log.d(TAG, "gameScoreInformation : "+gameBehavior);
        int performance = calcPerformance();
        Log.d(TAG, "calcPerformance : "+performance);

        // Stays -1 when the game has no performance, and the default text then shows -1 as the
        // previous best.
        int previousBestPerformance = NO_PERFORMANCE_SET;

        if (performance != NO_PERFORMANCE_SET){
            gameWithPerformance = true;
            extractor.open();
            previousBestPerformance = extractor.getBestPerformance(Person.currentPerson, Game.currentGame.gameNumber,
                    Game.currentGame.level, gameMode, performance, Game.currentGame.ascendantPerformance);
            extractor.close();

            Log.d(TAG, "BEST PERFORMANCE : " + previousBestPerformance);

        }

        ScoreInformation scoreInfo = null;

        // The behaviour gets the activity, the current performance and the previous best, and
        // builds its own texts.
        if (gameBehavior != null) {
            scoreInfo = gameBehavior.buildScoreInformation(this, performance, previousBestPerformance);

            Log.d(TAG, "ScoreInfo (1) : " + performance + " - " + previousBestPerformance);

        }
        else {
        	// Default text: the title holds the player's first name, scoreString stays null, and
        	// both performances are shown as points with the plural form for the number.
        	scoreInfo = new ScoreInformation(getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName()),
						getString(R.string.dialog_playagain_message), null, previousBestPerformance + " " + getResources().getQuantityString(R.plurals.performance_type_points, previousBestPerformance), performance + " " +
                        getResources().getQuantityString(R.plurals.performance_type_points, performance), isTimeBased, bestPerf);

            Log.d(TAG, "ScoreInfo (2) : " + performance + " - " + previousBestPerformance);

        }

        // We add the grade if applicable
        if (Tools.isResourceTrue(this, R.string.score_display) && gameScore != null) {

            Log.d(TAG , "showDialogsAndSendResult : display score");

            // Two players

            if (Game.nbPlayer == 2) {
                // Two players get their message from twoPlayersScore and keep the scoreString
                // built above.
                scoreInfo.scoreMessage = twoPlayersScore();
            } else {
                // Grade out of ten: the success rate is rounded to a multiple of ten and divided
                // by ten, so if rounding gives 70 the grade is "7/10".
                scoreInfo.scoreString = (int) (com.teltano.games.legacy.common.utils.Tools.roundToMultipleOfTen(gameScore.getSuccessRate()) / 10.0f) + "/10";
            }
        }

        // Details are added only when a grade string exists. Both resources are comma-separated
        // lists of column keys looked up for this mnemonic, mode and level; keys already in the
        // grade list are removed from the extra list, so "time,errors" and "time,hints" give grade
        // rows time and errors and one extra row, hints.
        if (scoreInfo.scoreString != null) {

            String scoreDetails = getString(Tools.getIdentifier(this, "string","scoreVisualisation_gradeDetail", Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level)));
            ArrayList<String> scoreDetailList = new ArrayList<>(Arrays.asList(scoreDetails.split(",")));

            String scoreMoreInfo = getString(Tools.getIdentifier(this, "string","scoreVisualisation_moreInfo", Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level)));
            ArrayList<String> scoreMoreInfoList = new ArrayList<>(Arrays.asList(scoreMoreInfo.split(",")));


            // Remove the common data from MoreInfo
            Log.d(TAG, "showDialogsAndSendResult : GRADE DETAIL : "+ scoreDetailList +" /nMORE INFO : " + scoreMoreInfoList);

            fillScoreInformationListComplement(scoreInfo, scoreDetailList, true);

            scoreMoreInfoList.removeAll(scoreDetailList);

            fillScoreInformationListComplement(scoreInfo, scoreMoreInfoList, false);
        }

        Log.d(TAG, "gameScoreInformation return : "+scoreInfo);

        return scoreInfo;
    }

    /**
     * For each key, a "scoreColumn_" resource names the score field and a "scoreTitle_" resource
     * gives the label; keys without a column resource, or whose value from gameScore is null, add
     * no row.
     */
    private void fillScoreInformationListComplement(ScoreInformation scoreInfo, ArrayList<String> list,boolean isGrade) {
        for (String scoreColumnString : list) {

            Log.e("TAGZZZ", "s : "+scoreColumnString);

            int scoreColumnStringId = Tools.getIdentifier(this, "string","scoreColumn_" + scoreColumnString, Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level));
            if (scoreColumnStringId > 0) {
                int scoreTitleId = Tools.getIdentifier(this, "string", "scoreTitle_" + scoreColumnString, Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level));
                Log.e("GameActivity", "scoreColumnIdz : " + "scoreTitle_" + Game.currentGame.mnemonic + " " + gameMode + " / scoreTitleId : " + scoreTitleId);

                String scoreTagStr = getString(scoreColumnStringId);
                String titleStr = getString(scoreTitleId);

                String value = com.teltano.games.legacy.common.utils.Tools.getValueForScoreColumnString(scoreTagStr, gameScore);
                if (value != null) {
                    if (isGrade) {
                        scoreInfo.addGradeInformation(titleStr, value);
                    } else {
                        scoreInfo.addOptionalInformation(titleStr, value);
                    }
                }
            }
        }
    }


    /**
     * Subclasses return their performance figure; the default -1 means no performance is tracked.
     */
    protected int calcPerformance() {
        return NO_PERFORMANCE_SET;
    }

	@Override
	public void onBackPressed() {
        // Back never finishes directly; it opens the quit dialog, which pauses the game until the
        // player chooses.
        Log.d(TAG, "onBackPressed()");

        // DIALOG QUIT
        showDialogsAndSendResult(DIALOG_QUIT);
	}

	/**
	 * Subclasses return the serialized state that saveCurrentGame stores; the default null is
	 * passed to the task as is.
	 */
	protected String gameDescriptionToSave(){
		return null;
	}

	/**
	 * Loads the suspense, win and applause sounds into the shared sound pool; createInstance must
	 * run before getInstance, and the completion callback does nothing.
	 */
	private void initSoundEndGame() {
		ArrayList<Integer> idSounds = new ArrayList<>();
		idSounds.add(R.raw.end_game_suspens_win);
		idSounds.add(R.raw.end_game_win);
		idSounds.add(R.raw.applause_sound);

		SoundsManager.createInstance();
		SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, idSounds, () -> {
		});
	}

	//********************* callbacks *******************************

	@Override
	public void onSynchroFinish(int id) {
		// Synchronization end needs no action here; results are already stored locally before the
		// sync starts.
		Log.d(TAG, "onSynchroFinish()");
    }

    @Override
    public void onSubscriptionAccepted(int loadingBarID, JSONObject result) {
        // An id of 0 starts the subscription request with the stored account email; any other id
        // reports success on the subscription dialog.
        if(loadingBarID == 0) {
            String email = Account.loadAccount(sharedPrefs).getEmail();
            new SubscriptionTask(GameActivity.this, email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            dialogSubscribe.onSuccessOrFailure(getString(R.string.subscription_success));
        }
    }

    @Override
    public void onSubscriptionByShop() { // not used
    }

    @Override
    public void onSubscriptionIgnored() {
        // Declining the subscription closes the game.
        finish();
    }

    @Override
    public void onError(int errorId) {
        // Errors are shown only while the subscription dialog exists, and codes other than the two
        // handled here show nothing.
        if (dialogSubscribe != null) {
            switch (errorId) {
                case 18: // server down
                    dialogSubscribe.onSuccessOrFailure(getString(R.string.error_server_down));
                    break;
                case 99: // undefined error
                    dialogSubscribe.onSuccessOrFailure(getString(R.string.error_undefined) + "\n\n" + getString(R.string.support_mail_teltano));
                    break;
            }
        }
    }

    @Override
    public void onError() {
    }


    @Override
	public void onVisitModeQuitApp(){
        finish();
        // Go back to home screen
        Tools.quitAppCompletely(this);
	}

	@Override
	public void onVisitModeBackToMenu(){
		finish();
	}

	@Override
	protected void onPause() {
		// Timers stop on every pause unless stopChronoOnPause was cleared beforehand.
		super.onPause();
		if (stopChronoOnPause) {
			pauseGame();
		}
	}

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
    	
        // Cleanup: the extractor is closed, the countdown reference is dropped, the delayed-dialog
        // thread is interrupted so its sleep ends without posting, pending delayed posts are
        // removed, and loaded images are recycled.
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        if (extractor != null) {
            extractor.close();
        }

        if (countDownTimer != null) {
            countDownTimer = null;
        }
        if(threadDelayedDialog!=null) {
	        threadDelayedDialog.interrupt();
        }

        if(handlerDelayedDialog!=null) {
        	handlerDelayedDialog.removeCallbacksAndMessages(null);
        }
        if (imageLoader != null) {
            imageLoader.recycleAllImages();
        }
    }


    @Override
    protected void onResume() {

        // The extractor is recreated if needed before resuming; resumeGame is skipped once after a
        // pause that kept the timers running, then the flag returns to true.
        super.onResume();
        initScoreGamesSaver();
        if (stopChronoOnPause) {
            resumeGame();
        }
        stopChronoOnPause = true;
    }

	@Override
	public void onAsyncTaskSuccess(String id, JSONObject object) {

		// Handles only the "synchroResult" reply from sendGameResult: the reply is stored against
		// the local result and the default title is set, replaced by the waiting message for
		// online games.
		if (id.equals("synchroResult")) {

			Log.d(TAG, id + ": " + object);

			scoreTitleToShow = getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName());

			boolean keepResultsForOfflineUser = Tools.isResourceTrue(this, R.string.keep_results_locally);

            extractor.open();
			SynchronizationData.manageServerResponseResult(object, gameResult, extractor, keepResultsForOfflineUser);
            extractor.close();

            if (Game.currentGame.onlineMode) {
            	scoreTitleToShow = getResources().getString(R.string.waiting_opponent);
			}

            scoreTitleSize = 50f;

            // This local JSON object hides the gameResult field; the field was already used above
            // to store the server reply.
            JSONObject gameResult = null;
            try {
                gameResult = object.getJSONObject("gameResult");
                if (object.has("gameOpponent")) {
                    // Only a non-empty "gameOpponent" entry changes the title: a value of 1 means
                    // a win with endless confetti, 2 means waiting, and duration or score fields
                    // decide the outcome; with none of these the player is still waiting.
                    if (!object.optString("gameOpponent").isEmpty()) {
                        JSONObject gameOpponent = object.getJSONObject("gameOpponent");
                        String pseudoOpponent = gameOpponent.optString("pseudoOpponent");
                        int interruptedOpponent = gameOpponent.optInt("interruptedOpponent");
                        ViewGroup viewGroup = getGameLayout();

                        if (interruptedOpponent == 1) { // Won
                            Log.d(TAG, "Won game !!!");
                            scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
                            CommonConfetti.rainingConfetti(viewGroup, colors).infinite();
                        } else if (interruptedOpponent == 2){
                            Log.d(TAG, "Wait for opponent (he saved his game)");
                        } else if(gameOpponent.has("gameDurationOpponent") || gameOpponent.has("scoreOpponent")){
                            // Time games: the lower duration wins, so 40 against 55 is a win and
                            // the points text is cleared. Points games: the higher score wins and
                            // the points text is kept. Equal values give the equality title.
                            if (gameScore.getTypeOfScore() == 1) { // time
                                int duration = gameResult.optInt("duration");
                                scorePointToShow = "";
                                int durationOpponent = gameOpponent.optInt("gameDurationOpponent");
                                Log.d(TAG, "Durations : " + duration + " vs " + durationOpponent);
                                if (duration > durationOpponent) { // Lost
                                    Log.d(TAG, "Lost game...");
                                    scoreTitleToShow = getString(R.string.lost_against) + "\n" + pseudoOpponent;
                                } else if (duration < durationOpponent) { // Won
                                    Log.d(TAG, "Won game !!!");
                                    scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
                                    CommonConfetti.rainingConfetti(viewGroup, colors).infinite();
                                } else {
                                    Log.d(TAG, "Equality !"); // Equality
                                    scoreTitleToShow = getString(R.string.equality_against) + "\n" + pseudoOpponent;
                                }
                            } else { // points
                                int points = gameResult.optInt("score");
                                scorePointToShow = "\n\n" + points + " " + getString(R.string.points);
                                int pointsOpponent = gameOpponent.optInt("scoreOpponent");
                                Log.d(TAG, "Scores : " + points + " vs " + pointsOpponent);
                                if (points > pointsOpponent) { // Won
                                    Log.d(TAG, "Won game !!!");
                                    scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
                                    CommonConfetti.rainingConfetti(viewGroup, colors).infinite();
                                } else if (points < pointsOpponent) { // Lost
                                    Log.d(TAG, "Lost game...");
                                    scoreTitleToShow = getString(R.string.lost_against) + "\n" + pseudoOpponent;
                                } else { // Equality
                                    Log.d(TAG, "Equality !");
                                    scoreTitleToShow = getString(R.string.equality_against) + "\n" + pseudoOpponent;
                                }
                            }
                        } else {
                            Log.d(TAG, "Wait for opponent (he is still playing)");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	public void onError(String id) {
		// Server request failures are only logged; the local result stays stored.
		Log.e(TAG, "error: " + id);

	}

	@Override
	public void onStepFinish(int nbDone) {
		// Synchronization progress is only logged.
		Log.d(TAG, "step number: " + nbDone);

	}

	@Override
	public void onSuccess(JSONObject result) {
		// Reads the "game" object of the reply; a missing object throws JSONException, which is
		// only printed.
		Log.d(TAG, "onSuccess");
		try {

			JSONObject object = result.getJSONObject("game");
			String opponentFirstname = object.optString("firstnameOpponent", "");
			// An empty opponent first name means it is the player's turn; otherwise the opponent's
			// turn message is followed by the name and a closing quote.
			String text = opponentFirstname.equals("") ? getString(R.string.online_game_your_turn) : getString(R.string.online_game_opponent_turn) + opponentFirstname + "\"";
			Tools.showToastBackgroundWhite(this, text);

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onFailure(JSONObject result, int nbDone) {
		// Server failure is only logged; the local result stays stored for a later
		// synchronization.
		Log.d(TAG, "onFailure: "+getString(R.string.error_server_down));
	}


    /**
     * Subclasses override this when their root view has another id; it returns null when no view
     * has the id root.
     */
    protected ViewGroup getGameLayout() {
        return (ViewGroup) findViewById(R.id.root);
    }

    /**
     * Logs the awarded trophy names, plays the win sound and sorts the list with the trophy
     * comparator, then shows one row per trophy in a scrolling dialog.
     */
    protected void sortAwardedListAndShow() {

        StringBuilder toDisplay = new StringBuilder();
        for (Trophy trophy: awardedTrophiesToNotify) {
            toDisplay.append(getResources().getString(trophy.getTrophyNameId())).append(", ");
        }
        Log.d(TAG, "Awarded trophies to notify\n" + toDisplay);

        // Play sound
        final MediaPlayer playSoundEndGameSuspens = MediaPlayer.create(getApplicationContext(), R.raw.sound_win_final);
        playSoundEndGameSuspens.start();

        // Order list
        Collections.sort(awardedTrophiesToNotify, Trophy.trophyComparator);



        // Building the dialog
        int gameColor = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
        // A separate dialog manager keeps the result dialog open underneath; its single button
        // closes only this dialog.
        final DialogManager dialogManager = new DialogManager(this, gameColor);

        // Continue Callback
        View.OnClickListener callbackContinue = v -> dialogManager.endDialog();

        // Main Content //
        ScrollView scrollView = new ScrollView(this);

        // Creating Linear Layout
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Prepare view to inflates
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        /* ADD VIEW - for each trophies in Awarded*/
        for (int i = 0; i < awardedTrophiesToNotify.size(); i++) {
            // The list starts empty and each inflation with attachToRoot appends the inflated row,
            // so child i is the row for trophy i, as long as the row layout has a single root
            // view.
            Trophy trophy = awardedTrophiesToNotify.get(i);

            //Inflating the View
            inflater.inflate(R.layout.include_trophy_dialog,linearLayout, true);

            // Get Layout
            View view = linearLayout.getChildAt(i);

            // Getting text view and image view
            AppCompatTextView titleTV = view.findViewById(R.id.title);
            AppCompatTextView explanationTV = view.findViewById(R.id.explanation);
            AppCompatImageView trophyIV = view.findViewById(R.id.icon);
            ImageView trophyCircle = view.findViewById(R.id.trophy_circle);
            ImageView trophyRing = view.findViewById(R.id.trophy_ring);

            // Affectation
            titleTV.setText(trophy.getTrophyNameId());
            trophyIV.setImageResource(trophy.getTrophyDrawableId());
            trophy.colorTrophy(this, trophyCircle, trophyRing);
            explanationTV.setText(trophy.getTrophyExplanationId());
        }

        scrollView.addView(linearLayout);

        // The title uses the plural form for the number of trophies.
        dialogManager.buildDialog(getResources().getQuantityString(R.plurals.trophy_awarded_notif_title, awardedTrophiesToNotify.size()), scrollView, getString(R.string.next), callbackContinue);

        // Show
        dialogManager.showDialog();
        // One burst of confetti falls on the game layout when it exists, and an endless rain
        // starts in the dialog once it has been laid out.
        ViewGroup viewGroup = getGameLayout();
        if (viewGroup != null) {
            CommonConfetti.rainingConfetti(viewGroup, colors).oneShot();
        }
        ViewGroup dialogViewGroup = dialogManager.getDialog().findViewById(R.id.dialog_layout);
        makeConfettiRain(dialogViewGroup);

    }

    /**
     * Method allowing rain of confetti to be display in a viewGroup when this one is shown and present on the screen
     */
    protected void makeConfettiRain(ViewGroup viewGroup ) {
        // Confetti needs a measured view, so the rain starts on the first global layout and the
        // listener removes itself so it runs only once.
        if (viewGroup != null) {
            viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            CommonConfetti.rainingConfetti(viewGroup, colors).infinite();
                        }
                    }
            );
        }
    }

    /**
     * Shows the awarded trophies dialog after a one second delay,
     * so that it does not conflict with the end of game dialog.
     */
    private void manageTrophyDialog() {
        // The handler runs on the calling thread's looper, so the dialog is built on the UI thread
        // after one second.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show Dialog Trophies if there is
                notificationListLock.lock();
                sortAwardedListAndShow();
                notificationListLock.unlock();
                // The list is cleared after showing, so the same trophies are not shown again
                // after the next game.
                awardedTrophiesToNotify.clear();
            }
        }, 1000);
    }

	/**
	 * Marks a stored result as interrupted and, for a person with a server id, sends the updated
	 * result under the "updateResult" tag; onAsyncTaskSuccess acts only on "synchroResult", so the
	 * reply for this tag is not processed there.
	 */
	protected void setResultInterrupted(int resultId) {
		Log.d(TAG, "setResultInterrupted with id = " + resultId);

		extractor.open();

		extractor.setResultInterrupted(resultId);
        Result result = extractor.getResult(resultId);
		if (result != null) {
			// Send interruption to server if necessary
			if (Person.currentPerson.getServerId() != null) {

				try {
					// Integer.valueOf needs the server id to be a decimal integer string and
					// otherwise raises NumberFormatException.
					result.setPersonServerId(Integer.valueOf(Person.currentPerson.getServerId()));
					String url = StimartConnectionConstants.urlAddResult(result);
					new GenericServerRequestAsyncTask(this, "updateResult", url, extractor, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

		}
		extractor.close();
	}

    /**
     * Sets the static pixel sizes on every call, and recomputes the shared ScreenSize values only
     * when they are unset or the height changed.
     */
    protected void getScreenDimensions() {
        // Get size of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_WIDTH = displaymetrics.widthPixels;
        SCREEN_HEIGHT = displaymetrics.heightPixels;

        if (ScreenSize.screenHeight == 0 || (ScreenSize.screenHeight != displaymetrics.heightPixels)) {

            ScreenSize.screenWidth = displaymetrics.widthPixels;
            ScreenSize.screenHeight = displaymetrics.heightPixels;
            // Scale factors relative to a 1280 x 800 reference screen: a 1920 x 1200 screen gives
            // 1.5 for both.
            ScreenSize.screenSizeW = (float)ScreenSize.screenWidth/1280f;
            ScreenSize.screenSizeH = (float)ScreenSize.screenHeight/800f;

            // debug
            float density=getResources().getDisplayMetrics().density;

            // Convert pixels to dp : pixels/density = dp

            float heightDP = displaymetrics.heightPixels / density;
            float widthDP = displaymetrics.widthPixels / density;

            Log.i("ScreenSize","density = " + density);
            Log.i("ScreenSize","screen width dp =" + widthDP);
            Log.i("ScreenSize","screen heigth dp =" + heightDP);

        }

        Log.i("ScreenSize","screen width =" + ScreenSize.screenWidth);
        Log.i("ScreenSize","screen heigth =" + ScreenSize.screenHeight);


    }

    /**
     * Gives the current score, which gameOver may have replaced with the score manager's result.
     */
    public Score getGameScore() {
        return gameScore;
    }

    @Override
    public void setSynchroProgress(int progress) {
    }

    /**
     * Subclasses for two-player games return the message shown in the result dialog; the default
     * is empty.
     */
    protected String twoPlayersScore() {
        return "";
    }
}
