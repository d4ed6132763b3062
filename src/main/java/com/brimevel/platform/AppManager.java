package com.brimevel.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import java.util.Locale;

/** Class informing about mode of the app, user type, user preferences language, ... */
public class AppManager implements SaveSerialInterface {

    //keys
    public static final String KEY_CURRENT_VERSION_NAME = "current_version_name" ;

    private static final String TAG = "AppManager";

    private static AppManager appManager;

    private Context context;
    private SharedPreferences sp;

    private static int SP_VERSION = 2 ;

    public enum BlockingOrigin {
        AUTHORIZED("authorized"),
        MUSIC_END_GAME("musicEndGame"),
        VISIT_LIMIT_EXCEEDED("visitLimitExceeded"),
        VISIT_TIME_OUT("visitTimeOut"),
        FREEMIUM_LIMITED_CONTENT("freemiumLimitedContent"),
        FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED("freemiumLimitExceeded"),
        FREEMIUM_TOTAL_LIMIT_EXCEEDED("freemiumTotalLimitExceeded"),
        FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED("freemiumTotalLimitExceededButDailyAuthorized"),
        FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED("freemiumTotalAndDailyLimitExceeded"),
        DEFAULT_BLOCKING("defaultBlocking") ;

        private String name ;

        private BlockingOrigin(String name) {
            this.name = name ;
        }

        @Override
        public String toString() {
            return name ;
        }
    }

    private int versionCode;
    private String versionName;
    private boolean isSubscriptionValid = false;
    private String serialNumber = "undefined";
    private String serialNumberGenerated;
    private String androidId;
    private String dateFormat ;
    private String dateTimeFormat ;
    private String dateTimeFormatWithoutYear ;
    private String timeFormat;
    private String freemiumName;
    private String langExtra;
    private String resourcesType ;
    private String appSubDisplayName ;
    private AppManagerSpecializationInterface appManagerSpecializer;
    private Class rootClass;

    private String appExtension;
    private String langAlter;

    private Account account;
    private int nbTriesInVisitMode;
    private int nbDaysInVisitMode;

    private String appName;
    private String appSubName;
    private String deviceFormat;
    private String appUserRole;
    private String appToPlay;
    private String appSubTypeName;

    private String lang;
    private String mainLang;
    private String packageName;
    private boolean skipAccountConnection ;
    private boolean needsCode ;


    /** singleton, creates and gets the instance */
    public static AppManager getAppManager(Context context) {
        if (appManager == null) {
            appManager = new AppManager(context);
        }
        return appManager;
    }

    /**
     * singleton constructor
     * @param context as usual
     */
    private AppManager(Context context) {
        // The preferences upgrade has to run before the account is loaded, so that the account is
        // read from already migrated preferences.
        sp = upgradedSharedPreferences(context) ;
        this.account = Account.loadAccount(sp);

        // A version code of -1 stays in place when the package info cannot be read.
        versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // On failure the version name becomes "", never null, so the version comparisons later
            // on do not meet a null name.
            versionName = "";
            Log.e(TAG, e.getMessage());

        }

        appName = context.getResources().getText(R.string.app_name).toString();
        appSubName = context.getResources().getText(R.string.app_sub_name).toString();
        appUserRole = context.getResources().getText(R.string.app_user_role).toString();
        deviceFormat = context.getResources().getText(R.string.device_format).toString();
        // getIdentifier returns 0 when the resource does not exist in the app, so each optional
        // string or integer is read only when its id is non-zero and otherwise stays at its
        // default.
        int appSubTypeNameID = context.getResources().getIdentifier("app_sub_type_name", "string", context.getPackageName());
        appSubTypeName = null ;
        if (appSubTypeNameID != 0) {
            appSubTypeName = context.getResources().getText(appSubTypeNameID).toString();
        }

        appToPlay = null ;
        int appToPlayID = context.getResources().getIdentifier("app_for_multiplayer", "string", context.getPackageName());
        if(appToPlayID!=0) {
            appToPlay = context.getResources().getText(appToPlayID).toString();
        }
        appExtension = sp.getString("app_extension", null);

        lang = context.getResources().getText(R.string.lang).toString();
        langAlter = sp.getString("lang_alter", null);

        langExtra = context.getResources().getString(R.string.langExtra);
        // An empty langExtra resource is treated as absent and stored as null.
        if (langExtra.equals("")) {langExtra = null;}

        mainLang = null;
        int mainLangID = context.getResources().getIdentifier("mainLang", "string", context.getPackageName());
        if(mainLangID!=0){
            mainLang = context.getResources().getText(mainLangID).toString();
        }

        packageName = context.getPackageName();

        freemiumName = null ;
        String freemiumNameStored = sp.getString("freemiumName", null);
        if(freemiumNameStored !=null){
            freemiumName = freemiumNameStored;
        }

        // A value of -1 means no day limit was configured for visit mode.
        nbDaysInVisitMode = -1;
        int nbDaysInVisitModeID = context.getResources().getIdentifier("nb_days_in_visit_mode", "integer", context.getPackageName());
        if(nbDaysInVisitModeID !=0){
            nbDaysInVisitMode = context.getResources().getInteger(nbDaysInVisitModeID);
        }

        // A value of 0 means no tries limit was configured, and isLimitOfGamesExceeded then falls
        // back to its own limit argument.
        nbTriesInVisitMode = 0;
        int nbTriesInVisitModeID = context.getResources().getIdentifier("nb_tries_in_visit_mode", "integer", context.getPackageName());
        if(nbTriesInVisitModeID !=0){
            nbTriesInVisitMode = context.getResources().getInteger(nbTriesInVisitModeID);
        }
        // isRestrictedFreemium reads both account and freemiumName, so this default is only
        // correct because both are already set above. A stored resourcesType always takes
        // precedence over the computed default.
        resourcesType = sp.getString("resourcesType", context.getString(isRestrictedFreemium() ? R.string.freemium_resources : R.string.all_resources));
        Log.e("APPMANAGER", "resourcesType : " + resourcesType);

        appSubDisplayName = null;
        int appSubDisplayNameID = context.getResources().getIdentifier("app_sub_display_name", "string", context.getPackageName());
        if(appSubDisplayNameID !=0){
            appSubDisplayName = context.getResources().getText(appSubDisplayNameID).toString();
        }
        Log.e("APPMANAGER", "appSubDisplayName : " + appSubDisplayName);

        timeFormat = context.getResources().getText(R.string.time_format).toString();
        dateTimeFormatWithoutYear = context.getResources().getText(R.string.date_time_format_without_year).toString();
        dateTimeFormat = context.getResources().getText(R.string.date_time_format).toString();
        dateFormat = context.getResources().getText(R.string.date_format).toString();

        androidId = sp.getString("androidId", "");
        // A generated serial number takes priority, and the entered serial number is only loaded
        // when no generated one is stored; otherwise serialNumber keeps "undefined".
        if(sp.contains("serialNumberGenerated")){
            serialNumberGenerated = sp.getString("serialNumberGenerated", null);
        }else if(sp.contains("serialNumber")){
            serialNumber = sp.getString("serialNumber", null);
        }

        // This flag is only set here and in setIsSubscriptionValid; isSubscriptionValid() reads
        // the account instead.
        setIsSubscriptionValid(account.getSubscriptionState());

        needsCode = Tools.isResourceTrue(context, R.string.needsCode) ;
        skipAccountConnection = Tools.isResourceTrue(context, R.string.skip_account_connection);

        // The context is assigned last, so the methods called earlier in the constructor must not
        // use this.context.
        this.context = context.getApplicationContext();
        // rootClass records the class of the Context used to create the singleton, for example the
        // launching Activity.
        this.rootClass = context.getClass();
        Log.d(TAG, "root class : "+rootClass.getName());
    }

    /**
     * Upgrades sharedPreferences to SP_VERSION, moving the stored subsPurchaseToken into the account
     * @return the already updated to latest version SharedPreferences
     */
    protected SharedPreferences upgradedSharedPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            int lastVersion = sp.getInt("spVersion", -1);
            // The version is written first, so a failure later in the block is swallowed and the
            // migration is not attempted again. The token is set on a freshly loaded account
            // object that is not kept here, and the old key is removed afterwards.
            if (lastVersion < SP_VERSION) {
                // main code of the method for this specific version
                sp.edit().putInt("spVersion", SP_VERSION).apply();
                Account accountLoading = Account.loadAccount(sp);
                accountLoading.setSubsPurchaseToken(sp.getString("subsPurchaseToken", ""));
                sp.edit().remove("subsPurchaseToken").apply();
            }
        } catch (Exception ignored) {
            //eat it
        }
        return sp;
    }

    /**
     * Tells if migration has been done
     */
    public boolean isMigrationDone(){
        String migration = sp.getString("migration", "KO");
        return migration.equals("OK");
    }

    /**
     * Saves migration as done and the androidID
     */
    public void setMigrationDone(){
        sp.edit().putString("migration", "OK").apply();
        // The ANDROID_ID is read and persisted at this point, which makes isAndroidIdEmpty false
        // on later launches.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sp.edit().putString("androidId", androidId).apply();
    }

    /**
     * @param context so that we can retrieve version name from manifest on demand
     * @return the version name as it was most recently saved in preferences,
     * or null if version name hasn't changed since then
     */
    public String getSavedVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedVersion =  sp.getString(KEY_CURRENT_VERSION_NAME, "");
        // A saved version that equals the current one yields null, and a first run yields ""
        // because that is the default.
        return savedVersion.equals(versionName) ? null : savedVersion ;
    }

    /**
     * Tells if the version name is different than the one saved in preferences
     */
    public boolean isNewVersion(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedVersion =  sp.getString(KEY_CURRENT_VERSION_NAME, "");
        return !savedVersion.equals(versionName);
    }

    /**
     * Tells if you can launch the synchro or not
     * @param synchro type of synchro, e.g. "resources" or "data"
     * @return true if you can
     */
    public boolean authorizeSynchro(String synchro) {
        // Resource synchro is always allowed, and the specializer, when set, decides every other
        // type.
        if (synchro.equals("resources")) {
            return true;
        }
        if (appManagerSpecializer != null) {
            return appManagerSpecializer.authorizeSynchro(synchro);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (synchro.equals("data")) {
            //data synchro needs a known user
            int userID = account.getUserId();
            // A user id of -1 marks an unknown user.
            return userID != -1;
        }
        //other synchros need a valid subscription and no visit mode
        return isSubscriptionValid() && !account.isModeVisit();
    }

    /**
     * Tells you if you can play a new game or not, consuming a new playzone
     */
    public BlockingOrigin authorizePlayGame(boolean visitLimitExceeded, boolean freemiumDailyGameLimitReached, boolean freemiumLimitedContent, boolean freemiumTotalLimitExceededButDailyAuthorized, boolean freemiumTotalAndDailyLimitExceeded) {
        // Without a freemium name the decision depends on visit mode and subscription. With one,
        // the daily and total freemium flags decide; the total-and-daily case is checked before
        // the daily-authorized case.
        if (getFreemiumName() == null) {
            if (account.isModeVisit()) {
                if (visitLimitExceeded) {
                    return BlockingOrigin.VISIT_LIMIT_EXCEEDED;
                } else {
                    //in visit mode, the account tells if the subscription is valid
                    if(!account.isSubscriptionValid()){
                        Log.d(TAG, "Subscription valid");
                        return BlockingOrigin.VISIT_TIME_OUT;
                    }
                }
            } else {
                if (!isSubscriptionValid()) {
                    Log.d(TAG, "Subscription valid");
                    return BlockingOrigin.VISIT_TIME_OUT;
                }
            }
        } else {
            // Inside the valid date window, only limited content blocks the game.
            if (account.isDateValid() && !freemiumDailyGameLimitReached) {
                if (freemiumLimitedContent) {
                    Log.d(TAG, "Freemium current game limit exceeded");
                    return BlockingOrigin.FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED;
                }
            } else {
                if (freemiumTotalAndDailyLimitExceeded) {
                    Log.d(TAG, "Freemium total limit and daily game limit exceeded, cannot play");
                    return BlockingOrigin.FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED;
                }
                if (freemiumTotalLimitExceededButDailyAuthorized) {
                    Log.d(TAG, "Freemium authorize daily game");
                    return BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED;
                }
                Log.d(TAG, "Freemium unauthorized, limit exceeded, can only play daily game");
                return BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED;
            }
        }
        return BlockingOrigin.AUTHORIZED;
    }

    /**
     * sets isSubscriptionValid depending on state given in parameter that you retrieve from server response
     */
    public void setIsSubscriptionValid(String state) {
        // Only the exact state "OK" counts as valid, and null is treated as invalid.
        isSubscriptionValid = state != null && state.equals("OK");
    }

    /**
     * @return if the subscription of the account is valid
     */
    public boolean isSubscriptionValid() {
        return account.isSubscriptionValid();
    }

    /**
     * @return version name + version code
     */
    public String getVersionNameAndCode() {
        return versionName + " (" + versionCode + ")";
    }

    /**
     * @return app name + app sub name
     */
    public String getAppFullName() {
        return appName + " - " + appSubName;
    }

    /**
     * @return app name + app sub display name (<string name="app_sub_display_name"></string> in strings.xml,
     * or "" if you want no specific subname), or the full name if there is no sub display name
     */
    public String getAppFullDisplayName() {
        if (appSubDisplayName != null) {
            // An empty sub display name means the app name is shown alone.
            if (appSubDisplayName.equals("")) {
                return appName;
            } else {
                return appName + " - " + appSubDisplayName;
            }
        } else {
            return getAppFullName();
        }
    }

    /**
     * @return the language extension of the app
     */
    public String getLangAlter(){
        // A null or empty override falls back to the lang resource.
        if(langAlter == null|| langAlter.equals("")){
            return lang;
        } else{
            return langAlter;
        }
    }

    /**
     * @return the main language extension of the app
     */
    public String getMainLang() {
        Log.d(TAG, "getMainLang returns "+mainLang);
        return mainLang;
    }

    /**
     * @param freemiumName as usual
     */
    public void setFreemiumName(String freemiumName) {
        this.freemiumName = freemiumName;
        saveFreemiumNameToSp();
    }

    /**
     * @return the mode of the account
     */
    public String getMode(){
        return account.getMode();
    }

    /**
     * @return if mode is "visit"
     */
    public boolean isVisit(){
        return account.isModeVisit();
    }

    /**
     * @return if the account is in a community
     */
    public boolean isInACommunity(){
        return account.isInACommunity();
    }

    /**
     * @return if the account mode is freemium, or a freemium name is set without a valid subscription
     */
    public boolean isRestrictedFreemium() {
        if (account.isModeFreemium()) {
            return true;
        }
        // A freemium name makes the app restricted only while the account subscription is invalid.
        return(freemiumName!=null && !isSubscriptionValid());
    }

    /**
     * @return androidId, or generated serial number, or user entered serial number
     */
    public String getSerialNumberOrAndroidId(){
        if(!isAndroidIdEmpty()){
            return androidId;
        }
        if(serialNumberGenerated!=null) return serialNumberGenerated;
        return serialNumber;
    }

    /**
     * @return subscription type stored in SharedPreferences
     */
    public String getSubscriptionType(){
        return sp.getString("type", "");
    }

    /**
     * @param resourcesType saved in this instance and in sp
     */
    public void setResourcesType(String resourcesType) {
        this.resourcesType = resourcesType;
        this.sp.edit().putString("resourcesType", this.resourcesType).apply();
    }

    /**
     * saves in sp:
     * <ul>
     *     <li>freemiumName</li>
     * </ul>
     */
    public void saveFreemiumNameToSp() {
        this.sp.edit().putString("freemiumName", freemiumName).apply();
    }

    /**
     * @return androidId or, if it is empty, current android id retrieved directly
     */
    public String getAndroidID(){
        return(androidId != null && !androidId.equals("")) ?
                androidId :
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return if androidId is empty
     */
    public boolean isAndroidIdEmpty(){
        // androidId comes from preferences with a "" default, so it is not null unless it is set
        // from Settings.Secure.
        return androidId.equals("");
    }

    /**
     * @return the device preferred language (differs from app language)
     */
    public String getDeviceLang(){
        return java.util.Locale.getDefault().getLanguage();
    }

    @Override
    public void onSuccess(String serialNumber) {
        sp.edit().putString("serialNumber", serialNumber).apply();
    }

    @Override
    public void onError() {
        Log.d(TAG, "error saving serialNumber");
    }

    private void buildSerialNumber(){
    }

    /** @return static instance set at creation of AppManager */
    public static AppManager getAppManager() {
        return appManager;
    }
    /** @return appExtension */
    public String getAppExtension() {
        return appExtension;
    }

    /** @return manager for specific uses */
    public AppManagerSpecializationInterface getAppManagerSpecializer() {
        return appManagerSpecializer;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSpecificName() {
        // This returns appSubName, not the type name, and only when a sub type name exists.
        return appSubTypeName == null ? null : appSubName;
    }

    public String getAppSubName() {
        return appSubName;
    }

    public String getAppSubTypeName() {
        return appSubTypeName == null ? appSubName : appSubTypeName;
    }

    public String getAppToPlay() {
        return appToPlay != null ? appToPlay : appSubName;
    }

    public String getAppUserRole() {
        return appUserRole;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public String getDateTimeWithoutYearFormat() {
        return dateTimeFormatWithoutYear;
    }

    public String getDeviceFormat() {
        return deviceFormat;
    }

    public String getFreemiumName() {
        return freemiumName;
    }

    public String getLang() {
        return lang;
    }

    public String getLangExtra() {
        return langExtra;
    }

    public int getNbDaysInVisitMode() {
        return nbDaysInVisitMode;
    }

    public int getNbTriesInVisitMode() {
        return nbTriesInVisitMode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getResourcesType() {
        return resourcesType;
    }

    public Class getRootClass() {
        return rootClass;
    }

    public String getSerialNumber() {
        if(serialNumberGenerated!=null) return serialNumberGenerated;
        return serialNumber;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /** @return if the number of games is authorized, if we are playing in visit mode for example */
    public boolean isLimitOfGamesExceeded(int nbGamePlayed, int limitNbGames) {
        // nbTriesInVisitMode overrides the limit argument when it is non-zero. For example, with
        // tries 0 and limit 5, the fifth game played exceeds the limit; a limit of -1 means
        // unlimited.
        int nbGamePlayableInMode = nbTriesInVisitMode != 0 ? nbTriesInVisitMode : limitNbGames;  //0 if not specified
        return nbGamePlayed >= nbGamePlayableInMode && nbGamePlayableInMode != -1; //-1 means no limit
    }

    /** @return needsCode */
    public boolean needsCode() {
        return needsCode;
    }

    /** @param appExtension appExtension */
    public void setAppExtension(String appExtension) {
        this.appExtension = appExtension;
    }

    /** @param appManagerSpecializer appManagerSpecializer */
    public void setAppManagerSpecializer(AppManagerSpecializationInterface appManagerSpecializer) {
        this.appManagerSpecializer = appManagerSpecializer;
    }

    /** @param langAlter langAlter */
    public void setLangAlter(String langAlter) {
        this.langAlter = langAlter;
    }

    /** @param serialNumber serialNumber */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** @param serialNumberGenerated serialNumberGenerated */
    public void setSerialNumberGenerated(String serialNumberGenerated) {
        this.serialNumberGenerated = serialNumberGenerated;
    }

    /** @return skipAccountConnection */
    public boolean skipAccountConnection(){
        return skipAccountConnection;
    }

}
