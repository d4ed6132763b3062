/*
 * Builds the request URLs for the game server's services as plain strings. Each method starts from
 * BASE_URL, which comes from the extended StimartConnectionConstants, then appends "&service="
 * with a service name and a run of "&name=value" pairs. Device and app values (serial number or
 * Android ID, app name, language, device format) are read from the AppManager singleton on every
 * call. An optional value is left out when it holds a sentinel: -1 for numbers, 0 for ids, null
 * for strings and objects. Only the date, extraData, gameContent and search text are URL-encoded;
 * every other value goes into the query as it is.
 */
package com.teltano.games.legacy.common.utils;

import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.brimevel.platform.AppManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StimartConnectionConstants extends com.teltano.stimart.utils.StimartConnectionConstants {


    public static final String SHARED_PREFS_LAST_PBCONNEXION_DATE = "lastPbConnectionDate";
    public static final String SHARED_PREFS_SERVER_ID_CONSTRAINT = "serverIdUnique";
    /**
     * Parameter prefixes carry their leading '&' and trailing '=', so a builder appends prefix
     * plus value with no separator of its own.
     */
    public static final String PARAM_LEVEL = "&level=";

    public static final String PARAM_RESULT_SERVER_ID = "&resultServerId=";
    public static final String PARAM_MESSAGE_ID = "&messageId=";
    public static final String PARAM_GAME_INTERRUPTED = "&interrupted=";
    public static final String PARAM_SCORE_VERSION = "&scoreVersion=";
    public static final String PARAM_SCORE1 = "&score1=";
    public static final String PARAM_SCORE2 = "&score2=";
    public static final String PARAM_SCORE3 = "&score3=";
    public static final String PARAM_SCORE4 = "&score4=";
    public static final String PARAM_SCORE5 = "&score5=";
    public static final String PARAM_SCORE6 = "&score6=";
    private static final String PARAM_GAME_ID = "&gameId=";
    private static final String PARAM_OPPONENT_USER_ID = "&opponentUserId=";
    private static final String PARAM_OPPONENT_PERSON_ID = "&opponentPersonId=";
    private static final String PARAM_GAME_CONTENT = "&gameContent=";
    private static final String PARAM_GAME_MODE = "&gameMode=";
    private static final String PARAM_LIMIT = "&limit=";
    /**
     * Holds its value 'true' inside the constant, so urlGetRecentOpponents appends it whole as an
     * on/off flag.
     */
    private static final String PARAM_ACTIVE_OPPONENTS = "&activeOpponents=true";
    private static final String PARAM_PERSON_ID = "&personId=";
    /**
     * VAL_ constants are service names placed right after "&service=".
     */
    private static final String VAL_SEARCH_ONLINE_PLAYER = "searchOnlinePlayer";
    private static final String PARAM_MAIL_OR_PSEUDO = "&mailOrPseudo=";
    private static final String VAL_GET_RECENT_OPPONENTS = "getRecentOpponents";
    private static final String VAL_CHAMPIONS_TROPHIES = "getPersonChampionsTrophies";
    private static final String VAl_GET_INSTITUTIONS_IN_COMMUNITY = "getInstitutionsInCommunity";
    private static final String VAL_PLAYED_GAMES = "playedGames";
    private static final String VAL_WAITING_GAMES = "waitingGames";
    private static final String VAL_PLAYER_SCORE = "userScore";
    private static final String VAL_ADD_PERSON = "addPerson";

    public static final String VAL_TYPE_CHECKED = "checked";
    private static final String VAL_SYNCHRO_RESULTS = "synchroResults";
    private static final String VAL_SYNCHRO_PERSONS = "synchroPersons";
    public static final String VAL_SYNCHRO_MESSAGES_AND_USERS = "synchroMessagesAndUsers";
    private static final String VAL_START_GAME = "startGame";

    private static final String VAL_ADD_SCORE = "createResult";
    public static final String PARAM_EXTRADATA = "&extraData=";
    public static final String PARAM_SUCCESS_RATE = "&successRate=";
    public static final String PARAM_CONTEXT = "&context=";
    public static final String PARAM_STATUS = "&status=";
    public static final String PARAM_POINTS = "&points=";
    public static final String PARAM_APP_SPEC = "&appSpecific=";
    public static final String VAL_UPDATE_MESSAGE = "updateMessageState";
    public static final String VAL_ADD_MESSAGE = "sendMessage";
    /**
     * Charset name passed to URLEncoder.encode; UTF-8 support is required of every Java platform,
     * so the declared UnsupportedEncodingException does not arise with it.
     */
    public static final String UTF8 = "UTF-8";
    private static final String PARAM_FORCE_DOWNLOAD_RESULTS = "&forceDownloadResults=true";
    /**
     * Field names for multipart form parts rather than query prefixes, so they carry no '&' or
     * '='.
     */
    public static final String MULTI_PART_PARAM_PHOTO = "photo";
    public static final String MULTI_PART_PARAM_PERSON_ID = "personId";
    public static final String ADD_PERSON_TRUE = "true";
    public static final String ADD_PERSON_FALSE = "false";
    public static final String NO = "NO";
    public static final String JSON_PARAM_RESULT_ID = "resultId";
    private static final String VAL_UPDATE_RESOURCES = "updateResources";

    public static final String ONBOARDING_NAME_SHARED_PREFS = "shared_prefs_onboarding";
    public static final String KEY_OFFLINE_ONBOARDING = "key_offline_onboarding";
    public static final String KEY_MULTI_PLAYER_ONBOARDING = "key_multiplayer_onboarding";
    public static final String KEY_MAIN_ONBOARDING = "key_main_onboarding";

    public static final String VAL_DOWNLOAD_IMAGE = "downloadImage";

    /**
     * Builds the createResult request for one game. The required pairs (serial, person server id,
     * game, date, duration, app, lang, device format, device type A) always appear, and each
     * optional pair is skipped on its sentinel. For example level 3 with score1 120 and every
     * other score -1 yields '...&level=3&score1=120' with no score2 to score6 pairs.
     */
    public static String urlAddResult(Result result) throws UnsupportedEncodingException {
        Score score = result.getScore();

        // A missing Score is replaced with a fresh one so the getters below can be called; which
        // optional pairs then appear depends on that object's default field values.
        if (score == null) {
            score = new Score();
        }
        Log.d("StimartConnectionConst", "urlAddResult: " + result.getScore());
        // Only date and extraData are URL-encoded; gameMode is upper-cased, and context, status
        // and the other values are inserted as they are.
        String args = BASE_URL + "&service=" + VAL_ADD_SCORE
                + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&serverId=" + result.getPersonServerId()
                + "&game=" + result.getGameName()
                + "&date=" + URLEncoder.encode(result.getDate(), UTF8)
                + "&duration=" + score.getDuration()
                + (result.getLevel() == -1 ? "" : PARAM_LEVEL + result.getLevel())
                + (score.getScore1() == -1 ? "" : PARAM_SCORE1 + score.getScore1())
                + (score.getScore2() == -1 ? "" : PARAM_SCORE2 + score.getScore2())
                + (score.getScore3() == -1 ? "" : PARAM_SCORE3 + score.getScore3())
                + (score.getScore4() == -1 ? "" : PARAM_SCORE4 + score.getScore4())
                + (score.getScore5() == -1 ? "" : PARAM_SCORE5 + score.getScore5())
                + (score.getScore6() == -1 ? "" : PARAM_SCORE6 + score.getScore6())
                + (score.getGameMode() == null ? "" : PARAM_GAME_MODE + score.getGameMode().toUpperCase())
                + (score.getNbPoints() == -1 ? "" : PARAM_POINTS + score.getNbPoints())
                + (score.getExtraData() == null ? "" : PARAM_EXTRADATA + URLEncoder.encode(score.getExtraData(), UTF8))
                + (score.getSuccessRate() == -1 ? "" : PARAM_SUCCESS_RATE + score.getSuccessRate())
                + (score.getScoreVersion() == -1 ? "" : PARAM_SCORE_VERSION + score.getScoreVersion())
                + (result.getContext() == null ? "" : PARAM_CONTEXT + result.getContext())
                + (result.getStatus() == null ? "" : PARAM_STATUS + result.getStatus())
                + "&app=" + AppManager.getAppManager().getAppToPlay()
                + "&lang=" + AppManager.getAppManager().getLang()
                + (score.getVersionName() == null ? "" : "&appVersion=" + score.getVersionName())
                + (score.getVersionCode() == -1 ? "" : "&versionCode=" + score.getVersionCode())
                + "&deviceFormat=" + AppManager.getAppManager().getDeviceFormat()
                + "&deviceType=A";
        // The interrupted pair, carrying the game status, is sent only for a game that was not
        // completed.
        if (!score.isGameCompleted()) {
            args += PARAM_GAME_INTERRUPTED + score.getGameStatus();
        }
        // An online game id of 0 is treated as unset, so the pair is omitted.
        if (result.getOnlineGameId() != 0) {
            args += "&onlineGameId=" + result.getOnlineGameId();
        }
        // A result server id of 0 is treated as unset; any other value is sent.
        if (result.getServerId() != 0) {
            args += PARAM_RESULT_SERVER_ID + result.getServerId();
        }

        // Appended last; a null app-specific name leaves the pair out entirely.
        String appSpecificName = AppManager.getAppManager().getAppSpecificName();
        if (appSpecificName != null) {
            args += PARAM_APP_SPEC + appSpecificName;
        }

        Log.e("urlAddResult", args);
        return args;
    }

    /**
     * Builds the synchroResults request. The app value comes from getAppSubName, whereas
     * urlAddResult sends getAppToPlay. Passing true appends forceDownloadResults=true; false adds
     * nothing.
     */
    public static String urlSynchroResults(boolean forceDownloadResults) {
        String args = BASE_URL + "&service=" + VAL_SYNCHRO_RESULTS + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&app=" + AppManager.getAppManager().getAppSubName()
                + "&lang=" + AppManager.getAppManager().getLang();
        if (forceDownloadResults) {
            args += PARAM_FORCE_DOWNLOAD_RESULTS;
        }
        return args;
    }

    /**
     * Builds the startGame request with JSON output. The level is read from the static
     * Game.currentGame, not from the game argument, so Game.currentGame must be set before the
     * call or a NullPointerException follows. personId is inserted unencoded.
     */
    public static String urlStartOnlineGame(Game game, String personId, int userId, int limit, String gameMode, String gameContent) throws UnsupportedEncodingException {
        String args = BASE_URL + "&service=" + VAL_START_GAME + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&game=" + game.mnemonic
                + "&app=" + AppManager.getAppManager().getAppToPlay()
                + "&lang=" + AppManager.getAppManager().getLang()
                + "&langType=" + AppManager.getAppManager().getLangAlter()
                + PARAM_LEVEL + Game.currentGame.level
                + PARAM_PERSON_ID + personId + "&userId=" + userId
                + PARAM_LIMIT + limit
                + "&formatOutput=json";

        // An opponent's server id goes out as opponentUserId; its person id is added only when
        // positive, so 0 or a negative value is left out.
        if (game.opponentPlayer != null) {
            args += PARAM_OPPONENT_USER_ID + game.opponentPlayer.getServerId();
            if (game.opponentPlayer.getPersonId() > 0) {
                args += PARAM_OPPONENT_PERSON_ID + game.opponentPlayer.getPersonId();
            }
        }

        // 0 means no online game id; any other value is sent.
        if (game.onlineGameId != 0) {
            args += "&onlineGameId=" + game.onlineGameId;
        }

        if (gameMode != null) {
            args += PARAM_GAME_MODE + gameMode;
        }

        // Game content is URL-encoded as UTF-8 because it may hold characters such as '&' or '='
        // that would otherwise split the query; gameMode above is sent raw.
        if (gameContent != null) {
            args += PARAM_GAME_CONTENT + URLEncoder.encode(gameContent, UTF8);
        }

        return args;
    }

    public static String urlSearchOnlinePlayer(String mailOrPseudo, int userId) {
        return BASE_URL + "&service=" + VAL_SEARCH_ONLINE_PLAYER
                + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + PARAM_MAIL_OR_PSEUDO + URLEncoder.encode(mailOrPseudo) + "&userId=" + userId
                + "&app=" + AppManager.getAppManager().getAppSubName()
                + "&lang=" + AppManager.getAppManager().getLang()
                + "&formatOutput=json";
    }

    /**
     * Shorthand with limit 0 and activeOpponents false, which the full overload treats as no limit
     * pair and no active flag.
     */
    public static String urlGetRecentOpponents(String personId, int userId) {
        return urlGetRecentOpponents(personId, userId, 0, false);
    }

    public static String urlGetRecentOpponents(String personId, int userId, int limit,
                                               boolean activeOpponents) {
        String args = BASE_URL + "&service=" + VAL_GET_RECENT_OPPONENTS
                + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + PARAM_PERSON_ID + personId + "&userId=" + userId
                + "&app=" + AppManager.getAppManager().getAppSubName()
                + "&lang=" + AppManager.getAppManager().getLang()
                + "&langType=" + AppManager.getAppManager().getLangAlter()
                + "&formatOutput=json";
        // Limit 0 is the unset value. For example, limit 5 with activeOpponents true ends the URL
        // with '&limit=5&activeOpponents=true'.
        if (limit != 0) {
            args += PARAM_LIMIT + limit;
        }
        if (activeOpponents) {
            args += PARAM_ACTIVE_OPPONENTS;
        }
        return args;
    }

    /**
     * Built the same way as urlWaitingGames and differs only in the service name. Both send the
     * app from getAppToPlay, with person id and user id unencoded.
     */
    public static String urlPlayedGames(String personId, int userId) {
        return BASE_URL + "&service=" + VAL_PLAYED_GAMES +
                "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId() +
                PARAM_PERSON_ID + personId + "&userId=" + userId + "&formatOutput=json" +
                "&app=" + AppManager.getAppManager().getAppToPlay() +
                "&lang=" + AppManager.getAppManager().getLang() +
                "&langType=" + AppManager.getAppManager().getLangAlter();
    }

    public static String urlWaitingGames(String personId, int userId) {
        return BASE_URL + "&service=" + VAL_WAITING_GAMES +
                "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId() +
                PARAM_PERSON_ID + personId + "&userId=" + userId + "&formatOutput=json" +
                "&app=" + AppManager.getAppManager().getAppToPlay() +
                "&lang=" + AppManager.getAppManager().getLang() +
                "&langType=" + AppManager.getAppManager().getLangAlter();
    }

    /**
     * Takes no person; the request carries only the app sub name, the language and the serial
     * number.
     */
    public static String urlChampionTrophies() {
        return BASE_URL + "&service=" + VAL_CHAMPIONS_TROPHIES +
                "&app=" + AppManager.getAppManager().getAppSubName() +
                "&lang=" + AppManager.getAppManager().getLang() +
                "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId();
    }

    /**
     * Unlike the game lists, this request sends only the person id, with no user id.
     */
    public static String urlPlayerScore(String personId) {
        return BASE_URL + "&service=" + VAL_PLAYER_SCORE +
                "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId() +
                PARAM_PERSON_ID + personId + "&formatOutput=json" +
                "&app=" + AppManager.getAppManager().getAppSubName() +
                "&lang=" + AppManager.getAppManager().getLang() +
                "&langType=" + AppManager.getAppManager().getLangAlter();
    }

    /**
     * The shortest request: serial number and app sub name only, with no language and no output
     * format.
     */
    public static String urlGetInstitutionsInCommunity() {
        return BASE_URL + "&service=" + VAl_GET_INSTITUTIONS_IN_COMMUNITY
                + "&serialNumber=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&app=" + AppManager.getAppManager().getAppSubName();
    }


}
