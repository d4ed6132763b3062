/*
 * Builds the GET request URLs that the app sends to its server and shop, and reads some fields
 * back from the server's JSON responses. Each builder starts from one of the mutable base strings
 * and appends query parameters by plain string concatenation. Device and app identity come from
 * the AppManager singleton. Account state comes from SharedPreferences through Account. setBaseUrl
 * can swap the bases at runtime, and each builder reads them at call time. setAccountData goes the
 * other way: it copies sync dates, a generated serial and the account mode from a response into
 * preferences and AppManager.
 */
package com.brimevel.platform.server;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the URL builders only concatenate strings and log, and perform no
 * network I/O themselves.
 */
public class ConnectionConstants {
    
    /**
     * Log tag used by urlCheckDevice and urlGetResourcesForApp; other log calls in this class pass
     * their own literal tags.
     */
    private static final String TAG = "ConnectionConstants";

    /**
     * Every PARAM_ constant starts with '&' because each base string already holds a query, so a
     * parameter is added by concatenating the key constant and its value. Most constants end in
     * '=' and take a value after them; the JSON format, device type, consume and resources-type
     * constants carry a fixed value already.
     */
    public static final String PARAM_FORMAT_OUTPUT_JSON = "&formatOutput=json";
    public static final String PARAM_DEVICE_TYPE = "&deviceType=A" ;

    /**
     * Protected keys are visible to the package and to subclasses only; PARAM_USER_ID is appended
     * by urlConsumeCode only when the user id is non-zero.
     */
    protected static final String PARAM_USER_ID = "&userId=";
    protected static final String PARAM_SUBSCRIPTION_TYPE = "&subscriptionType=";
    protected static final String PARAM_RANDOM = "&random=";
    public static final String PARAM_SERIAL_NUMBER_DEPRECATED = "&serialNumberDeprecated=";

	/**
	 * Service names placed after PARAM_SERVICE, or directly after a shop base. urlCreateAccount
	 * takes its service name as an argument, so a caller chooses between VAL_CREATE_ACCOUNT and
	 * any other name there.
	 */
	protected static final String VAL_CREATE_ACCOUNT = "createAccount";
    protected static final String VAL_EXTEND_SUBSCRIPTION = "manageExtendSubscription";
    /**
     * Values for active and inactive account status.
     */
    public static final String VAL_ACTIVE_ACCOUNT = "A";
    public static final String VAL_INACTIVE_ACCOUNT = "I";
    /**
     * Public because this service name is appended to SHOP_URL rather than after PARAM_SERVICE.
     */
    public static final String VAL_GET_INAPP_PROMO = "getInAppPromo";

    private static final String VAL_LOG_IN = "login";
    private static final String VAL_LOG_IN_APP_USER = "loginAppUser";
    private static final String VAL_CHECK_UPDATE = "checkAppUpdate";
    private static final String VAL_DOWNLOAD_UPDATE = "downloadUpdate";
    private static final String VAL_CHECK_OR_CONSUME_CODE = "checkOrConsumeCode";
    private static final String VAL_RETRIEVE_CODE = "retrieveCode";
    private static final String VAL_CHECK_OR_SET_DEVICE = "checkOrSetDevice";
    private static final String VAL_GET_USER_ID = "getUserId";
    private static final String VAL_SUBSCRIPTION = "askForPayment";
    private static final String VAL_ADD_NOTIFICATION_DEVICE = "addNotificationDevice";
    private static final String VAL_SYNCHRO_END = "synchroEnd";
    /**
     * Public like VAL_GET_INAPP_PROMO; used by urlInAppPaymentConfirmation directly after
     * SHOP_URL.
     */
    public static final String VAL_INAPP_PAYMENT_CONFIRMATION = "inAppPaymentConfirmation";
    private static final String VAL_GET_RES_FOR_APP = "getResourcesForApp";
    private static final String VAL_ATTACH_INSTITUTION = "attachToInstitution";
    private static final String VAL_ACTIVATE_SUBSCRIPTION = "activateSubscription";
    private static final String VAL_SAVE_SERIALS = "saveSerials";

    public static final String PARAM_SERVICE = "&service=";
    public static final String PARAM_APP = "&app=";
    public static final String PARAM_APP_TYPE = "&appType=";
    public static final String PARAM_APP_MODE = "&mode=";
    public static final String PARAM_LANG_EXTRA = "&langExtra=";

    public static final String PARAM_APP_LANG = "&lang=";
    public static final String PARAM_APP_LANG_TYPE = "&langType=";
    public static final String PARAM_APP_VERSION = "&appVersion=";
    public static final String PARAM_APP_VERSION_CODE = "&versionCode=";

    public static final String PARAM_SERIAL_NUMBER = "&serialNumber=";
    public static final String PARAM_PRODUCT_NAME = "&productName=";
    public static final String PARAM_FIRSTNAME = "&firstname=";
    public static final String PARAM_NAME= "&name=";
    public static final String PARAM_EMAIL = "&email=";
    public static final String PARAM_BIRTHDATE = "&birthdate=";
    public static final String PARAM_ZIP = "&zipCode=";
    public static final String PARAM_CITY = "&city=";
    public static final String PARAM_PSEUDO = "&pseudo=";
    public static final String PARAM_PASSWORD = "&password=";
    public static final String PARAM_MESSAGE = "&message=";
    public static final String PARAM_SEX = "&sex=";
    public static final String PARAM_GAME = "&game=";
    public static final String PARAM_ONLINE_GAME_ID = "&onlineGameId=";
    public static final String PARAM_DURATION = "&duration=";
    public static final String PARAM_ADDRESS = "&address="; 
    public static final String PARAM_PHONE_NUMBER = "&phone=";
    public static final String PARAM_NEWSLETTER = "&newsLetter=";
    public static final String PARAM_STATS_LETTER = "&statsLetter=";
    public static final String PARAM_END_SUBSCRIPTION_LETTER = "&endSubscriptionLetter=";
    public static final String PARAM_SERVERID = "&serverId=";
    public static final String PARAM_ICON_RESSOURCE_NAME = "&iconResourceName=";
    public static final String PARAM_DATE = "&date=";
    public static final String PARAM_CODE = "&code=";
    public static final String PARAM_EXTRA_DATA = "&extraData=";
    public static final String PARAM_TOKEN = "&token=";
	public static final String PARAM_ANDROID_ID = "&androidId=";
	public static final String PARAM_NOTIFICATION_TOKEN = "&notificationToken=";
	public static final String PARAM_ID = "&id=";
	public static final String PARAM_TARGET_VERSION = "&targetVersion=";
	public static final String PARAM_CURRENT_VERSION = "&currentVersion=";
    public static final String PARAM_DEVICE_FORMAT = "&deviceFormat=";
	public static final String PARAM_DEVICE_LANG = "&deviceLang=";
    public static final String PARAM_OS_VERSION = "&osVersion=";
    public static final String PARAM_MODEL = "&model=";
    public static final String PARAM_BRAND= "&brand=";
    public static final String PARAM_ACTIVE = "&active=";
    public static final String PARAM_EXIST_LOCAL = "&existLocal=";
    public static final String PARAM_FIRST_SERIAL = "&firstSerial=";
    public static final String PARAM_SECOND_SERIAL = "&secondSerial=";
    public static final String PARAM_ALL_SERIALS = "&allSerials=";
    public static final String PARAM_CONFLICT = "&conflictId=";
    public static final String PARAM_FORCE_TO_ROLE = "&forceToRole=";
    public static final String PARAM_MAIN_LANG = "&mainLang=";
    public static final String PARAM_CONTACT_NAME = "&contactName=";
    public static final String PARAM_INSTITUTION_NAME= "&institutionName=";
    public static final String PARAM_INSTITUTION_TYPE= "&institutionType=";
    public static final String PARAM_CONSUME_RENEW = "&consume=renew";
    public static final String PARAM_CONSUME_TRUE = "&consume=true";
    public static final String PARAM_APP_EXTENSION = "&appExtension=";
    public static final String PARAM_TYPE = "&type=";
    public static final String PARAM_TYPE_RESOURCES = "&type=resources";

    public static final String PARAM_VISIT_MODE = "&visitMode=";
    public static final String PARAM_NB_DAYS_IN_VISIT_MODE = "&nbDaysInVisitMode=";

    public static final String PARAM_RECEIPT = "&receipt=";

    /**
     * Error tags for subscription and identification failures.
     */
    public static final String SUBSCRIPTION_ERROR = "subscription_error";
    public static final String  INDENTIFICATION_ERROR = "identification_error";
    /**
     * Charset name passed to URLEncoder.encode; the checked UnsupportedEncodingException declared
     * by several builders comes from those calls.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * Single-letter codes for a deleted or an updated person.
     */
    public static final String PERSON_DELETED = "D";
    public static final String PERSON_UPDATED = "U";

    /**
     * ERROR and JSON_PARAM_ERROR share the key "error"; isDeviceValid and isDeviceInvalid read the
     * response through JSON_PARAM_ERROR.
     */
    public static final String ERROR = "error";
    public static final String JSON_PARAM_ERROR = "error";
    public static final String JSON_PARAM_PERSON_ID = "personId";
    public static final String JSON_PARAM_SOLVED = "solved";
    public static final String JSON_PARAM_CONFLICT_ID = "conflictId";
    public static final String JSON_PARAM_RESULT_ID = "resultId";
    /**
     * JSON_PARAM_ keys name fields in server JSON responses.
     */
    public static final String JSON_PARAM_UPDATE_NEEDED = "updateNeeded";
    public static final String JSON_PARAM_NEW_APP_VERSION = "versionNumber";
    public static final String JSON_PARAM_DEVICE_NOT_EXISTS = "deviceNotExists";
    public static final String JSON_PARAM_ACTIVE = "active";
    public static final String JSON_PARAM_SUBSCRIPTION_DURATION = "subscription";
    public static final String JSON_PARAM_BIRTHDATE = "birthdate";
    public static final String JSON_PARAM_SEX = "sex";
    public static final String JSON_PARAM_PERSON_ROLE = "role";
    public static final String JSON_PARAM_SERVER_ID = "serverId";
    public static final String JSON_PARAM_STATUS = "status";

    /**
     * Keys into the app's SharedPreferences. Renaming one detaches it from values already stored
     * on devices under the old name.
     */
    public static final String SHARED_PREFS_DONT_SHOW_AGAIN = "dontshowagain";
    public static final String SHARED_PREFS_LAUNCH_COUNT = "launch_count";
    public static final String SHARED_PREFS_DATE_FIRST_LAUNCH = "date_firstlaunch";
    public static final String SHARED_PREFS_NO_RESOURCES_TO_GET = "noResourcesToGet";


    /**
     * Both sync-date keys also serve as response JSON keys in setAccountData, which stores them
     * under the same names. SHARED_PREFS_SYNCHRO_RES_DATE is also sent as a query key by
     * urlCreateAccount and urlGetResourcesForApp, so renaming it changes what the server receives.
     */
    public static final String SHARED_PREFS_SYNCHRO_DATE = "synchroDate";
    public static final String SHARED_PREFS_SYNCHRO_RES_DATE = "synchroResDate";
    /**
     * setAccountData writes this key once, only when it is absent, with the current date-time.
     */
    public static final String SHARED_PREFS_FIRST_LAUNCH = "firstLaunch";
    public static final String SHARED_PREFS_FREEMIUM_NAME = "freemiumName";

    public static final String SHARED_PREFS_ANDROID_ID = "androidId";
    public static final String SHARED_PREFS_FORCE_DOWNLOAD_RESULTS = "forceDownloadResults";
    public static final String SHARED_PREFS_RESOURCES_TYPE = "resourcesType";
    public static final String SHARED_PREFS_APP_TOKEN = "app_token";

    public static final String SHARED_PREFS_APP_EXTENSION = "app_extension";
    public static final String SHARED_PREFS_UPDATE_RESOURCES_DATE = "updateResourcesDate";

    public static final String SHARED_PREFS_LANG_ALTER = "lang_alter";

    public static final String SHARED_PREFS_STATE_SUBSCRIPTION = "subscriptionState";
    /**
     * The two values stored under SHARED_PREFS_STATE_SUBSCRIPTION.
     */
    public static final String SHARED_PREFS_STATE_SUBSCRIPTION_OK = "OK";
    public static final String SHARED_PREFS_STATE_SUBSCRIPTION_KO = "KO";

    public static final String SHARED_PREFS_NB_SYNCHRO_RESOURCES_FAILED = "nbSynchroResourcesFailed";

    public static final String SHARED_PREFS_KEY_MIGRATION = "migration";

    public static final String SHARED_PREFS_MANAGER_RESOURCES_STEP = "managerResourcesStep";

    public static final int DEFAULT_SUBSCRIPTION_DURATION = 3;

    /**
     * Account category codes 0, 1 and 2; they are non-final static ints.
     */
    public static int PARTICULAR = 0;
    public static int PROFESSIONAL = 1;
    public static int INSTITUTION = 2;

    /**
     * BASE_URL, BASE_URL_RES, BASE_URL_POST, STIMART_URL and SHOP_URL can be reassigned and are
     * read at each builder call. setBaseUrl therefore changes every URL built after it and none
     * built before. The DEFAULT_ constants keep the initial values.
     */
    public static String BASE_URL = "https://www.brainapp.example/app?newPilotSession=true";
    public static String BASE_URL_RES = "https://www.brainapp.example/app?newPilotSession=true";
    public static String BASE_URL_POST = "https://www.brainapp.example/pilot?service=";
    public static String STIMART_URL = "https://www.brainapp.example/";
    public static final String DEFAULT_BASE_URL_RES = "https://www.brainapp.example/app?newPilotSession=true";
    public static final String DEFAULT_BASE_URL = "https://www.brainapp.example/app?newPilotSession=true";
    public static final String DEFAULT_BASE_URL_POST = "https://www.brainapp.example/pilot?service=";
    public static final String DEFAULT_STIMART_URL = "https://www.brainapp.example/";
    /**
     * The subscription-extension shop builder reads DEFAULT_SHOP_URL rather than SHOP_URL, so
     * setBaseUrl does not change where it points.
     */
    public static final String DEFAULT_SHOP_URL = "https://shop.appvendor.example/shop?service=";
    public static final String DEFAULT_TEST_SHOP_URL = "https://testshop.appvendor.example/shop?service=";
    public static String SHOP_URL = "https://shop.appvendor.example/shop?service=";
    /**
     * setBaseUrl does not touch TEST_SHOP_URL.
     */
    public static String TEST_SHOP_URL = "https://testshop.appvendor.example/shop?service=";


    /**
     * Assigns the five mutable bases without checks. A null argument makes later concatenation
     * produce the text "null" at the start of every URL built from that base.
     */
    public static void setBaseUrl(String baseUrl, String baseUrlRes, String baseUrlPost, String stimartUrl, String shopUrl){
        BASE_URL=baseUrl;
        BASE_URL_RES = baseUrlRes;
        BASE_URL_POST = baseUrlPost;
        STIMART_URL = stimartUrl;
        SHOP_URL = shopUrl;
    }

    /**
     * Builds the checkOrSetDevice request in three stages: device identity chosen by migration
     * state, app and device details, then an app-mode part. The mode part has three cases: a
     * freemium name, first launch, or the stored account mode. It throws
     * UnsupportedEncodingException only from the URLEncoder calls on the model and brand.
     */
    protected static String urlCheckDevice(SharedPreferences prefs) throws UnsupportedEncodingException {
        //url for check and set device
        String androidId = AppManager.getAppManager().getAndroidID();
        String serialNumber = AppManager.getAppManager().getSerialNumberOrAndroidId();
        String theUrl = BASE_URL + PARAM_SERVICE +  VAL_CHECK_OR_SET_DEVICE + PARAM_SERIAL_NUMBER;
        // Before migration, and when a real serial exists, the serial goes in serialNumber and the
        // Android ID is sent separately. After migration, or with an "undefined" serial, the
        // Android ID fills the serialNumber slot alone. Example with serial S1 and ID D9:
        // unmigrated gives "&serialNumber=S1&androidId=D9"; migrated gives "&serialNumber=D9".
        if(!AppManager.getAppManager().isMigrationDone() && !serialNumber.equals("undefined")) {
            theUrl += serialNumber + PARAM_ANDROID_ID + androidId;
        }
        else {
            theUrl += androidId;
        }

        // App abbreviated name
        theUrl +=  PARAM_APP +  AppManager.getAppManager().getAppSubName();

        // App language
        theUrl +=  PARAM_APP_LANG +  AppManager.getAppManager().getLang();

        // App version
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        // Model and manufacturer are free device text that can hold spaces, so they are
        // URL-encoded; the app values before them are appended as they are.
        theUrl += PARAM_MODEL + URLEncoder.encode(Build.MODEL, UTF8);
        theUrl += PARAM_BRAND + URLEncoder.encode(Build.MANUFACTURER, UTF8);

        // Check in which mode is the app now
        final String freemium = AppManager.getAppManager().getFreemiumName();

        // A freemium name from AppManager takes priority and skips the account lookup entirely.
        if (freemium != null) {
            theUrl +=  PARAM_APP_MODE + freemium;
        } else {
            Account account= Account.loadAccount(prefs);
            String mode = account.getMode();
            // An empty stored mode counts as first launch. The sent mode is "firstLaunch", plus
            // the visit-mode day count only when it is positive: 7 days gives
            // "&mode=firstLaunch&nbDaysInVisitMode=7", while 0 adds nothing.
            if(mode.equals("")) { //First launch : check if visit mode
                mode = "firstLaunch";
                theUrl +=  PARAM_APP_MODE +  mode;
                if (AppManager.getAppManager().getNbDaysInVisitMode() > 0) {
                    theUrl += PARAM_NB_DAYS_IN_VISIT_MODE + AppManager.getAppManager().getNbDaysInVisitMode();
                }
            }
            else { //we can retrieve the mode, i.e guest, subscriber, visitor
                theUrl +=  PARAM_APP_MODE +  mode;
                // In visit mode, the subscription begin and end values are added under the Account
                // JSON key names, unencoded, from a fresh load of the stored account.
                if(account.isModeVisit()) {
                    theUrl += "&"+ Account.JSON_BEGIN_SUBSCRIPTION  +"="+ Account.loadAccount(prefs).getBeginSubscription();
                    theUrl += "&"+ Account.JSON_END_SUBSCRIPTION  + "="+ Account.loadAccount(prefs).getEndSubscription();
                }
            }

        }
        Log.d(TAG, "urlCheckDevice ; theUrl = " + theUrl);
        return theUrl;
    }

    /**
     * Extends the urlCheckDevice result with version fields, device format, the fixed device type
     * and the OS release string. It inherits urlCheckDevice's dependency on preferences and its
     * encoding exception.
     */
    public static String urlCheckAndSetDevice(SharedPreferences prefs) throws UnsupportedEncodingException {
        String theUrl = urlCheckDevice(prefs);
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_FORMAT +  AppManager.getAppManager().getDeviceFormat();
        theUrl += PARAM_DEVICE_TYPE;
        theUrl += PARAM_OS_VERSION + android.os.Build.VERSION.RELEASE;
        return theUrl;
    }

    /**
     * Delegates with a null password, so no password parameter is added.
     */
    static String urlConsumeCode(String code, int userId) {
        return urlConsumeCode(code, null, userId);
    }

    /**
     * Builds a checkOrConsumeCode request with consume=true. The password is added only when it is
     * non-null and non-empty. userId is added only when it is non-zero, so 0 means "no user": code
     * "X1" with user 42 ends in "&consume=true&userId=42". The code and password are appended as
     * given.
     */
    static String urlConsumeCode(String code, String password, int userId) {
        String theUrl;
        //url for check and consume code
        theUrl = BASE_URL + PARAM_SERVICE + VAL_CHECK_OR_CONSUME_CODE;
        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();  // App abbreviated name
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_TYPE;

        theUrl +=  PARAM_CODE + code;
        theUrl += PARAM_FORMAT_OUTPUT_JSON;
        theUrl += PARAM_CONSUME_TRUE;
        if(password!=null && !password.equals("")) {
            theUrl +=  PARAM_PASSWORD + password;
        }
        if(userId != 0) {
            theUrl +=  PARAM_USER_ID + userId;
        }
        return theUrl;
    }

    /**
     * Same identity and app parameters as urlConsumeCode, but it sends consume=renew and never a
     * password or user id.
     */
    static String urlRenewCode(String code) throws UnsupportedEncodingException {
        // Renew code url
        String url = BASE_URL + PARAM_SERVICE + VAL_CHECK_OR_CONSUME_CODE;
        url += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        url += PARAM_APP + AppManager.getAppManager().getAppSubName(); // App abbreviated name
        url += PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        url += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        url += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        url += PARAM_DEVICE_TYPE;
        url += PARAM_CODE + code;
        url += PARAM_FORMAT_OUTPUT_JSON;
        url += PARAM_CONSUME_RENEW;

        return url;
    }

    /**
     * Builds a retrieveCode request. The email and extraData are URL-encoded, so a null value for
     * either throws NullPointerException from URLEncoder.encode.
     */
    static String urlRetrieveCode(String email, String extraData) throws UnsupportedEncodingException {
        String theUrl;
        //url for check and retrieve code
        theUrl = BASE_URL + PARAM_SERVICE + VAL_RETRIEVE_CODE;

        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        // app abbreviated name, app language, app version, device type
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_TYPE;
        theUrl +=  PARAM_EMAIL + URLEncoder.encode(email, UTF8);
        theUrl +=  PARAM_EXTRA_DATA+ URLEncoder.encode(extraData, UTF8);
        theUrl += PARAM_FORMAT_OUTPUT_JSON;
        return theUrl;
    }

    /**
     * Builds the getUserId request in one expression. It has no version or device-type parameters,
     * and appends institutionType and email as given.
     */
    public static String urlgetUserId(String email, String institutionType) {
        return BASE_URL + PARAM_SERVICE + VAL_GET_USER_ID + PARAM_SERIAL_NUMBER +
                AppManager.getAppManager().getSerialNumberOrAndroidId() +
                PARAM_APP + AppManager.getAppManager().getAppSubName() +
                PARAM_APP_LANG +  AppManager.getAppManager().getLang() + PARAM_INSTITUTION_TYPE +
                institutionType + PARAM_EMAIL + email + PARAM_FORMAT_OUTPUT_JSON;

    }

    /**
     * Builds an account request for the service name the caller passes. The account's own fields
     * come from account.toStringForUrl, followed by the optional main language and freemium mode,
     * the stored subscription dates and the last resource sync date.
     */
    static String urlCreateAccount(Account account, SharedPreferences prefs, String service) throws UnsupportedEncodingException {
        String theUrl;
        //url for checking in server
        theUrl = BASE_URL + PARAM_SERVICE + service;
        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName(); 		    // App abbreviated name
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();  // App language
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_TYPE;
        theUrl +=  account.toStringForUrl();
        theUrl += PARAM_FORMAT_OUTPUT_JSON;
        // Main language is added only when AppManager has one.
        if(AppManager.getAppManager().getMainLang()!=null) {
            theUrl += PARAM_MAIN_LANG +  AppManager.getAppManager().getMainLang();
        }

        // Check in which mode is the app now
        final String freemium = AppManager.getAppManager().getFreemiumName();

        // Unlike urlCheckDevice, no mode is added when there is no freemium name.
        if (freemium != null) {
            theUrl +=  PARAM_APP_MODE + freemium;
        }

        // Subscription dates come from a fresh Account.loadAccount(prefs), not from the account
        // argument, so they reflect what is stored in preferences.
        theUrl += "&"+ Account.JSON_BEGIN_SUBSCRIPTION  +"="+ Account.loadAccount(prefs).getBeginSubscription();
        theUrl += "&"+ Account.JSON_END_SUBSCRIPTION  + "="+ Account.loadAccount(prefs).getEndSubscription();

        // Falls back to an empty string when no resource sync has been stored, which sends
        // "&synchroResDate=". The stored value holds a space (see setAccountData), which
        // URLEncoder turns into '+'.
        String synchroResDate = prefs.getString(ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE, "");
        theUrl += "&" + SHARED_PREFS_SYNCHRO_RES_DATE + "=" + URLEncoder.encode(synchroResDate, UTF8);

        return theUrl;
    }

    /**
     * Builds the login request; the email and password are URL-encoded, so neither may be null.
     */
    static String urlLogIn(String email, String password) throws UnsupportedEncodingException {
        String theUrl;
        //url for log in
        theUrl = BASE_URL + PARAM_SERVICE + VAL_LOG_IN;
        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();  // App abbreviated name
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();  // App language
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_TYPE;
        theUrl +=  PARAM_EMAIL + URLEncoder.encode(email, UTF8);
        theUrl +=  PARAM_PASSWORD + URLEncoder.encode(password, UTF8);
        theUrl +=  PARAM_FORMAT_OUTPUT_JSON;
        return theUrl;
    }

    /**
     * Builds the app-user login request. Unlike most builders it sends no serial number or
     * version. The serverId goes into the token parameter. The pseudo and password are encoded;
     * serverId and notificationToken are appended as given.
     */
    static String urlLogInForAppUser(String pseudo, String password, String serverId, String notificationToken) throws UnsupportedEncodingException {
        String theUrl;
        //url for log in app user
        theUrl = BASE_URL + PARAM_SERVICE + VAL_LOG_IN_APP_USER;
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();  		 // App abbreviated name
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();	 	 // App language
        theUrl += PARAM_DEVICE_TYPE;
        theUrl +=  PARAM_PSEUDO + URLEncoder.encode(pseudo, UTF8);
        theUrl +=  PARAM_PASSWORD + URLEncoder.encode(password, UTF8);
        theUrl += PARAM_TOKEN + serverId;
        theUrl += PARAM_NOTIFICATION_TOKEN + notificationToken;
        theUrl +=  PARAM_FORMAT_OUTPUT_JSON;
        return theUrl;
    }

    /**
     * Builds the attachToInstitution request with encoded email, name and city; none of these
     * three may be null.
     */
    static String urlAttachToInstitution(String email, String name, String city, String message) throws UnsupportedEncodingException {
        String theUrl;
        theUrl = BASE_URL + PARAM_SERVICE + VAL_ATTACH_INSTITUTION;
        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();

        theUrl += PARAM_DEVICE_TYPE;
        theUrl += PARAM_EMAIL + URLEncoder.encode(email, UTF8);
        theUrl += PARAM_NAME + URLEncoder.encode(name, UTF8);
        theUrl += PARAM_CITY + URLEncoder.encode(city, UTF8);

        // Only the message is optional; when it is null the message parameter is left out.
        if(message!=null)
            theUrl +=  PARAM_MESSAGE + URLEncoder.encode(message, UTF8);

        return theUrl;
    }

    /**
     * Builds the askForPayment request with identity, app, language and an encoded email; no
     * version or device type.
     */
    static String urlSubscription(String email) throws UnsupportedEncodingException {
        String theUrl;
        //url for asking for payment
        theUrl = BASE_URL + PARAM_SERVICE + VAL_SUBSCRIPTION + PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        // app abbreviated name, app language
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        theUrl +=  PARAM_EMAIL + URLEncoder.encode(email, UTF8);
        return theUrl;
    }

    /**
     * Builds the checkAppUpdate request, which reports the installed version name and code with
     * the device identity.
     */
    public static String urlCheckAppUpdate() {
        //url for checking an app update
        String theUrl = BASE_URL + PARAM_SERVICE + VAL_CHECK_UPDATE + PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();  		// app abbreviated name
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();	  	// App language
        theUrl += PARAM_APP_VERSION +  AppManager.getAppManager().getVersionName();
        theUrl += PARAM_APP_VERSION_CODE +  AppManager.getAppManager().getVersionCode();
        theUrl += PARAM_DEVICE_TYPE;
        return theUrl;
    }

    /**
     * Builds the downloadUpdate request. The requested newVersion takes the appVersion slot in
     * place of the installed version name, and no version code is sent.
     */
    public static String urlDownloadAppUpdate(String newVersion) {
        //url for downloading an app update
        String theUrl = BASE_URL + PARAM_SERVICE + VAL_DOWNLOAD_UPDATE + PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName(); 
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang(); 
        theUrl += PARAM_APP_VERSION + newVersion;
        theUrl += PARAM_DEVICE_TYPE;
        return theUrl;
    }

    /**
     * Builds the getResourcesForApp request on BASE_URL_RES rather than BASE_URL, so the resource
     * host can be set apart through setBaseUrl. Device type follows the service name directly,
     * then app, language, language type and app type.
     */
    public static String urlGetResourcesForApp(boolean useCode, String code, SharedPreferences prefs) throws UnsupportedEncodingException {
        String theUrl;
        AppManager appManager = AppManager.getAppManager();

        theUrl = BASE_URL_RES + PARAM_SERVICE + VAL_GET_RES_FOR_APP + PARAM_DEVICE_TYPE;
        theUrl += PARAM_APP +  appManager.getAppSubName();
        theUrl += PARAM_APP_LANG +  appManager.getLang();
        theUrl += PARAM_APP_LANG_TYPE + appManager.getLangAlter();
        theUrl += PARAM_APP_TYPE + appManager.getAppSubTypeName();
        // Main language, app extension and extra language are each added only when AppManager
        // returns non-null for them.
        if(appManager.getMainLang() != null) {
            theUrl += PARAM_MAIN_LANG +  appManager.getMainLang();
        }
        if(appManager.getAppExtension() != null) {
            theUrl += PARAM_APP_EXTENSION + appManager.getAppExtension();
        }
        if(appManager.getLangExtra() != null) {
            theUrl += PARAM_LANG_EXTRA +  appManager.getLangExtra();
        }

        // useCode selects the identification: the code replaces the serial number, and the code is
        // appended as given.
        if(useCode) {
            theUrl += PARAM_CODE + code;
        }
        else {
            theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        }

        // The mode comes from the stored Account here, while urlSynchroEnd reads
        // AppManager.getMode instead.
        Account account= Account.loadAccount(prefs);
        theUrl += PARAM_APP_MODE + account.getMode();
        // Only in visit mode is the last resource sync date added, URL-encoded, and as an empty
        // value when none is stored.
        if(account.isModeVisit()) {
            String synchroResDate = prefs.getString(ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE, "");
            theUrl += "&" + SHARED_PREFS_SYNCHRO_RES_DATE + "=" + URLEncoder.encode(synchroResDate, UTF8);
        }
        Log.d(TAG,"urlGetResourcesForApp: " + theUrl);
        return theUrl;
    }

    /**
     * Builds the synchroEnd request. all=false adds "&type=resources"; all=true adds no type.
     * code=true sends sCode in place of the serial number. The mode comes from AppManager.getMode.
     */
    public static String urlSynchroEnd(boolean all, boolean code, String sCode) {
        String theUrl;
        AppManager appManager = AppManager.getAppManager();
        theUrl =  BASE_URL + PARAM_SERVICE + VAL_SYNCHRO_END + PARAM_APP + appManager.getAppSubName() +
                PARAM_APP_VERSION + appManager.getVersionName() + PARAM_APP_VERSION_CODE +
                appManager.getVersionCode() + PARAM_APP_LANG + appManager.getLang();

        if(!all) {
            theUrl += PARAM_TYPE_RESOURCES;
        }

        if(code) {
            theUrl +=  PARAM_CODE + sCode;
        }
        else {
            theUrl +=  PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
        }
        theUrl += PARAM_APP_MODE + AppManager.getAppManager().getMode();
        Log.d(TAG,"urlSynchroEnd: " + theUrl);
        return theUrl;
    }

    /**
     * Builds the activateSubscription request. The mode part is chosen by priority: the freemium
     * name if set, otherwise the visit-mode day count if it is zero or more.
     */
    public static String urlActivateSubscription() {
        String theUrl = BASE_URL + PARAM_SERVICE + VAL_ACTIVATE_SUBSCRIPTION +
                PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId()
                        + PARAM_APP + AppManager.getAppManager().getAppSubName()
                        + PARAM_APP_LANG + AppManager.getAppManager().getLang();

        String freemiumName = AppManager.getAppManager().getFreemiumName();
        int visitNbDays = AppManager.getAppManager().getNbDaysInVisitMode();

        // With no freemium name, the day count itself becomes the mode value: 0 days gives
        // "&mode=0" and 14 gives "&mode=14". A negative count adds no mode parameter.
        if(freemiumName != null) {
            theUrl +=  PARAM_APP_MODE + freemiumName;
        }
        else if(visitNbDays >= 0){
            theUrl += PARAM_APP_MODE + visitNbDays;
        }
        Log.d(TAG,"urlActivateSubscription: " + theUrl);
        return theUrl;
    }

	/**
	 * Builds the addNotificationDevice request that registers the notification token given as id,
	 * appended unencoded after the device language and JSON format.
	 */
	static String urlSendRegistrationToken(String id) {
        String theUrl;
        //Send URL for registration of notification token
        theUrl = BASE_URL + PARAM_SERVICE + VAL_ADD_NOTIFICATION_DEVICE;
        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();  //serial number, or ANDROID_ID if none
        theUrl +=  PARAM_APP + AppManager.getAppManager().getAppSubName();
        theUrl +=  PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        theUrl +=  PARAM_DEVICE_LANG + AppManager.getAppManager().getDeviceLang();
        theUrl +=  PARAM_DEVICE_TYPE;
        theUrl += PARAM_FORMAT_OUTPUT_JSON;
        theUrl += PARAM_NOTIFICATION_TOKEN + id;
        return theUrl;
    }

    /**
     * Builds the subscription-extension shop URL on the fixed default shop base. The random value
     * and serial are appended as given. The debug log line reads getMainLang directly, without the
     * fallback the returned URL uses.
     */
    public static String urlTeltanoShop(String random) {
        Log.d("urlTeltanoShop",DEFAULT_SHOP_URL + VAL_EXTEND_SUBSCRIPTION + PARAM_APP + AppManager.getAppManager().getAppSubName() + PARAM_APP_LANG
                + AppManager.getAppManager().getMainLang() + PARAM_RANDOM + random + PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId());
        // Uses the main language when there is one, otherwise the app language.
        String lang =  AppManager.getAppManager().getMainLang();
        if(lang==null)
            lang =  AppManager.getAppManager().getLang();
        return DEFAULT_SHOP_URL + VAL_EXTEND_SUBSCRIPTION + PARAM_APP + AppManager.getAppManager().getAppSubName() + PARAM_APP_LANG
                + lang + PARAM_RANDOM + random + PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();
    }

    /**
     * Builds the saveSerials request; the three serial strings are appended unencoded, and the
     * full URL is logged.
     */
    static String urlSaveSerials(String firstSerial, String secondSerial, String allSerials) {
        String theUrl;
        //URL for saving the device serials
        theUrl = BASE_URL + PARAM_SERVICE + VAL_SAVE_SERIALS;

        theUrl += PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId();  
        theUrl += PARAM_APP + AppManager.getAppManager().getAppSubName();
        theUrl += PARAM_APP_LANG +  AppManager.getAppManager().getLang();
        theUrl +=  PARAM_DEVICE_LANG + AppManager.getAppManager().getDeviceLang();
        theUrl +=  PARAM_FIRST_SERIAL + firstSerial;
        theUrl +=  PARAM_SECOND_SERIAL + secondSerial;
        theUrl +=  PARAM_ALL_SERIALS + allSerials;
        theUrl += PARAM_DEVICE_TYPE;
        
        Log.d("Built urlSaveSerials", "built URL : " +  theUrl);
        return theUrl;
    }

    /**
     * Treats the device as valid unless "error" is exactly "invalidDevice"; a missing key falls
     * back to "" and so counts as valid.
     */
    static boolean isDeviceValid(JSONObject jsonObj) {
        String error = jsonObj.optString(ConnectionConstants.JSON_PARAM_ERROR, "");
        return !error.equals("invalidDevice");

    }

    /**
     * Exact complement of isDeviceValid for the same response.
     */
    static boolean isDeviceInvalid(JSONObject jsonObj) {
        String error = jsonObj.optString(ConnectionConstants.JSON_PARAM_ERROR, "");
        return error.equals("invalidDevice");
    }

    /**
     * Builds the in-app payment confirmation on SHOP_URL, appending the service name directly to
     * that base. Only the first product name is sent: an empty list throws
     * IndexOutOfBoundsException, and a null list throws NullPointerException.
     */
    public static String urlInAppPaymentConfirmation(ArrayList<String> listProductNames, String receipt){

        String theUrl = SHOP_URL + ConnectionConstants.VAL_INAPP_PAYMENT_CONFIRMATION
                + ConnectionConstants.PARAM_APP + AppManager.getAppManager().getAppSubName()
                + ConnectionConstants.PARAM_APP_LANG + AppManager.getAppManager().getLang()
                + ConnectionConstants.PARAM_SERIAL_NUMBER + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + ConnectionConstants.PARAM_APP_VERSION + AppManager.getAppManager().getVersionName();

        theUrl +=  ConnectionConstants.PARAM_PRODUCT_NAME + listProductNames.get(0);

        theUrl +=  ConnectionConstants.PARAM_RECEIPT + receipt;
        theUrl += ConnectionConstants.PARAM_DEVICE_TYPE;
        Log.e("ConnectionConstants", "URL = " + theUrl);
        return theUrl;
    }

    /**
     * Builds the in-app promo request on SHOP_URL; the code is appended unencoded.
     */
    public static String urlGetInAppPromo(String code){
        String theUrl = SHOP_URL + ConnectionConstants.VAL_GET_INAPP_PROMO
                + PARAM_APP + AppManager.getAppManager().getAppSubName()
                + PARAM_APP_LANG + AppManager.getAppManager().getLang()
                + ConnectionConstants.PARAM_DEVICE_TYPE
                + PARAM_CODE + code;
        return theUrl;
    }

	/**
	 * Applies a server response to local state in a fixed order: first-launch timestamp, sync
	 * dates, generated serial, then account mode, with the account saved last. Each preference
	 * write is a separate edit committed with apply(). A JSONException can come only from the
	 * Account.updateAccount call.
	 */
	public static void setAccountData(JSONObject jsonObj, SharedPreferences prefs) throws JSONException{
        String synchroDate;
        String synchroResDate;

        String serialNumberGenerated;
        Log.d("setSubscriptionDates", "JsonObj = " + jsonObj.toString());
        // Records the first-launch time only once; later responses never overwrite it.
        if(!prefs.contains(SHARED_PREFS_FIRST_LAUNCH)) {
            prefs.edit().putString(SHARED_PREFS_FIRST_LAUNCH, Tools.dateTimeToString(new Date())).apply();
        }

        // optString with a null fallback returns null when the key is absent, so a response
        // without this date keeps the stored one.
        synchroDate = jsonObj.optString(ConnectionConstants.SHARED_PREFS_SYNCHRO_DATE, null);
        if(synchroDate!=null) {
            prefs.edit().putString(ConnectionConstants.SHARED_PREFS_SYNCHRO_DATE, synchroDate).apply();
        }

        synchroResDate = jsonObj.optString(ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE, null);
        if(synchroResDate!=null) {
            // Replaces every 'T' with a space before storing, so a "dayTtime" value is saved as
            // "day time". That stored form is what urlCreateAccount and urlGetResourcesForApp
            // later send back.
            synchroResDate = synchroResDate.replace('T', ' ');
            prefs.edit().putString(ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE, synchroResDate).apply();
            Log.d("setSubscriptionDates", "set synchro res date ---> key : " +ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE+ " -> value : " +synchroResDate );
        }

        // The one-argument optString returns "" when the key is absent. The check therefore skips
        // both a missing and an empty value; otherwise the serial is stored in preferences and
        // passed to AppManager.
        serialNumberGenerated = jsonObj.optString("serialNumberGenerated");
        if(!serialNumberGenerated.equals("")) {
            prefs.edit().putString("serialNumberGenerated", serialNumberGenerated).apply();
            AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
        }

        Account account= Account.updateAccount(jsonObj);

        AppManager appManager = AppManager.getAppManager();
        final String freemium = appManager.getFreemiumName();

        // When a freemium name is set, a visit-mode account takes that name as its mode.
        if(account.isModeVisit() && freemium!=null) { //visit mode is replaced by the freemium mode
            account.setMode(freemium);
        }

        String mode= account.getMode();

        Log.d("setSubscriptionDates", "Account user id : " + account.getUserId());
        Log.d("setSubscriptionDates", "mode : " + mode);
        // A freemium-mode account has its mode recorded through appManager.setFreemiumName.
        if(account.isModeFreemium()) {
            appManager.setFreemiumName(mode);
        }
        // Saved last, so the stored account includes the mode substitution made above.
        account.saveInSP(prefs);

    }

}
