package com.teltano.games.legacy.games;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To get Online Challenges. Each class that inherits this class have to add gameMode, gamelang and
 * level if necessary.
 */
public class OnlineChallengeProvider implements ChallengeProvider {

	private final static String TAG = "OnlineChallengeProvider";

	protected String gameName;
	protected String gameMode;
	protected String gameLang;
	protected Context context;

	/**
	 * langIndex must be within the game's "<gameName>Languages" array when that array exists;
	 * otherwise the app language is used and langIndex is ignored.
	 */
	public OnlineChallengeProvider(Context context, String gameName, int langIndex) {
		this.context = context;
		this.gameName = gameName;
		gameMode = null;
		int gameLangArrayId = context.getResources().getIdentifier(this.gameName + "Languages", "array", this.context.getPackageName());
		if (gameLangArrayId != 0) {
			gameLang = this.context.getResources().getStringArray(gameLangArrayId)[langIndex];
		} else {
			gameLang = AppManager.getAppManager().getLang();
		}
	}

	/**
	 * Runs a blocking HTTP request, so it must not be called on the UI thread; callbacks are
	 * posted back to it.
	 */
	@Override
	public ChallengeQuestion[] getChallenges(int start, int nbWords, boolean allowRetryError) {
		String queryReturn = null;
		try {
			Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this.context));
			// Game.currentGame and Person.currentPerson must be set before calling, or the
			// exception is caught and the call ends with error 18.
			int userId = account.getUserId();

			String urlString = StimartConnectionConstants.urlStartOnlineGame(
					Game.currentGame,
					Person.currentPerson.getServerId(),
					userId,
					nbWords,
					gameMode,
					null
			);
			Log.d(TAG, "URL -> " + urlString);
			queryReturn = Http.queryServer(urlString);
			Log.d(TAG, queryReturn);
			Log.d(TAG, urlString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (queryReturn != null) {
			try {
				JSONObject returnObject;
				returnObject = new JSONObject(queryReturn);
				// optString returns "" when there is no error key, so only a non-empty error field
				// takes the error branch with code 99.
				if (returnObject.optString("error").equals("")) {
					JSONObject game = returnObject.getJSONObject("game");
					// A missing id defaults to -1, which is reported as error 18.
					Game.currentGame.onlineGameId = game.optInt("id",-1);


					if (Game.currentGame.onlineGameId != -1) {
						JSONArray questionsArray;
						// Subclass hook runs before onSuccess so its data is ready when the
						// activity is notified.
						getAdditionalDatasWithJson(returnObject);
						onSuccess(returnObject);
						questionsArray = returnObject.getJSONArray("questions");
						// nbWords is passed as the minimum question count, so fewer questions than
						// nbWords gives null.
						return ChallengeQuestion.randomizeAnswers(jsonToChallenges(questionsArray, nbWords));
					} else {
						int returnCode = 18; // error creating game
						onError(returnCode);
						return null;
					}
				} else {
					int returnCode = 99;
					onError(returnCode);
					Log.d(TAG, queryReturn);
					Log.d(TAG, " returnCode : " + returnCode);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; no onError is sent and null is returned.
				e.printStackTrace();
			}
		} else {
			int returnCode = 18; // error creating game
			onError(returnCode);
		}
		return null;
	}

	/**
	 * to get additional information from the server response, given to mode for example
	 */
	protected void getAdditionalDatasWithJson(JSONObject returnObject) throws JSONException {}

	/**
	 *
	 * @param jsonArrayQuestions try to make challenges by json data
	 * @param nbQuestions to verify if we get minimum nbQuestions
	 * @return array of challengesQuestion
	 */
	protected ChallengeQuestion[] jsonToChallenges(JSONArray jsonArrayQuestions, int nbQuestions) {
		int jsonSize = jsonArrayQuestions.length();
		// A question that fails to parse leaves a null slot in the array rather than shortening
		// it.
		ChallengeQuestion[] questions = new ChallengeQuestion[jsonSize];
		for (int index = 0; index < jsonSize; index++) {
			try {
				questions[index] = new ChallengeQuestion(jsonArrayQuestions.getJSONObject(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonSize < nbQuestions) {
			return null;
		}
		return questions;
	}

	/**
	 * Retour principal
	 *         get data for gameActivity
	 */
	protected void onSuccess(final JSONObject result){
		((Activity) this.context).runOnUiThread(new Runnable() {
			// context must be a GameActivity, or the cast fails on the UI thread.
			@Override
			public void run() {
				((GameActivity) OnlineChallengeProvider.this.context).onSuccess(result);
			}
		});
	}

	/**
	 *
	 * @param errorCode error associated with return code
	 */
	protected void onError(final int errorCode) {
		Log.d(TAG, "errorCode : " + errorCode);
		((Activity) this.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((GameActivity) OnlineChallengeProvider.this.context).onFailure(null, errorCode);
			}
		});
	}

}
