/*
 * Holds one synchroniser and one listener for a single run. The start date is taken on the main
 * thread, while all server work and the callbacks into the synchroniser happen in doInBackground.
 * Only onSynchroFinish returns to the main thread. Whether the synchroniser handles resources is
 * decided once, from its class hierarchy, and that choice sets both the preference key for the
 * date and whether a failure reaches the listener. The int that doInBackground returns is the code
 * the listener receives.
 */
package com.brimevel.platform.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.SynchroInterface;
import com.brimevel.tools.Tools;

import java.util.Date;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a synchronisation (SynchroInterface) in the background: authorizeSynchro, doSynchro from the
 * initial step, then endOfSynchro, which tells the server and stores the account data it returns.
 * The end is reported on the main thread to the SynchroFinishInterface with onSynchroFinish:
 * <ul>
 * <li>0: done; the date of this synchronisation is kept in "synchroDate" (data) or "synchroResDate"
 * (resources) unless the server answer already gave it;</li>
 * <li>ERROR_NOT_AUTHORIZED: the synchronisation was not allowed and nothing was done;</li>
 * <li>ERROR_DOWNLOAD: the end of the synchronisation could not be told to the server;</li>
 * <li>ERROR_MAX_DOWNLOADS: the server refused the download (limit reached), after
 * SynchroInterface.onError(32).</li>
 * </ul>
 * When doSynchro fails, the error goes to SynchroInterface.onError(18 or 20). A resources
 * synchroniser handles it itself (it retries, then reports onError() to its requester); for any
 * other synchroniser the task then reports onSynchroFinish with the same code.
 * Progress is reported by the synchroniser itself (setSynchroProgress, onStepFinish).
 */
public class SynchronizationTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "SynchronizationTask";

    /**
     * Codes returned by doInBackground and passed to onSynchroFinish. 18, 20 and 32 are also the
     * codes given to SynchroInterface.onError, and 98 only comes from a refused authorizeSynchro.
     */
    public static final int SYNCHRO_OK = 0;
    public static final int ERROR_DOWNLOAD = 18;
    public static final int ERROR_UNZIP = 20;
    public static final int ERROR_MAX_DOWNLOADS = 32;
    public static final int ERROR_NOT_AUTHORIZED = 98;

    /**
     * "error" value of a server answer (resources download or synchroEnd) when the account has
     * reached its download limit.
     */
    public static final String SERVER_ERROR_MAX_DOWNLOADS = "maxDownloadsReached";

    /**
     * Simple name of the type every resources synchroniser implements or extends (the application's
     * SynchronizationResources); any other synchroniser is a data synchronisation.
     */
    private static final String RESOURCES_SYNCHRO_TYPE = "SynchronizationResources";

    /**
     * Run once; this task calls it only from doInBackground.
     */
    private final SynchroInterface synchro;
    private final SynchroFinishInterface requester;
    /**
     * Where the synchronisation date is written; never null after construction.
     */
    private final SharedPreferences sharedPrefs;
    private final int initialStep;
    /**
     * Fixed at construction from the synchroniser's class; see isOfType.
     */
    private final boolean isResourcesSynchro;

    /**
     * Set in onPreExecute and read by keepSynchroDate in the background.
     */
    private String startDate;
    /**
     * True only when a resources synchroniser failed in doSynchro for a reason other than the
     * download limit; it stops onSynchroFinish, because that synchroniser reports its own end.
     */
    private boolean errorLeftToSynchro;

    public SynchronizationTask(Context context, SynchroInterface synchro, SynchroFinishInterface requester, SharedPreferences sharedPrefs) {
        // Starts from step 0, a full synchronisation.
        this(context, synchro, requester, sharedPrefs, 0);
    }

    /**
     * @param initialStep step doSynchro starts from (0, or a saved step to resume a resources
     *                    download)
     */
    public SynchronizationTask(Context context, SynchroInterface synchro, SynchroFinishInterface requester, SharedPreferences sharedPrefs, int initialStep) {
        this.synchro = synchro;
        this.requester = requester;
        // A null preferences object falls back to the default preferences of context, so context
        // is needed only in that case.
        this.sharedPrefs = sharedPrefs != null ? sharedPrefs : PreferenceManager.getDefaultSharedPreferences(context);
        this.initialStep = initialStep;
        // Matches by simple name: a class that extends, or implements, a type called
        // SynchronizationResources counts as resources.
        this.isResourcesSynchro = isOfType(synchro.getClass(), RESOURCES_SYNCHRO_TYPE);
    }

    @Override
    protected void onPreExecute() {
        // Taken before the exchange, so that results changed during it are sent again next time.
        startDate = Tools.dateTimeToString(new Date());
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground, resources : " + isResourcesSynchro + ", step " + initialStep);
        // A refusal returns before any callback into the synchroniser, so neither onError nor
        // onSynchroSuccess is called.
        if (!synchro.authorizeSynchro()) {
            Log.d(TAG, "synchronization not authorized");
            return ERROR_NOT_AUTHORIZED;
        }

        try {
            synchro.doSynchro(initialStep);
        } catch (Exception e) {
            e.printStackTrace();
            int errorCode = getErrorCode(e);
            synchro.onError(errorCode);
            // For example, a resources synchroniser failing with a ZipException gets onError(20)
            // and the listener hears nothing, while a data synchroniser also gets
            // onSynchroFinish(20). A download-limit failure gives onError(32) and then
            // onSynchroFinish(32) for both kinds.
            errorLeftToSynchro = isResourcesSynchro && errorCode != ERROR_MAX_DOWNLOADS;
            return errorCode;
        }

        // Reached only when doSynchro completed without throwing.
        String response = synchro.endOfSynchro();
        if (response == null) {
            Log.d(TAG, "no answer to the end of synchronization");
            synchro.onSynchroFailure();
            return ERROR_DOWNLOAD;
        }

        // Stays null when the body is not JSON; the run then still ends as success, with userId -1
        // and the start date stored.
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "end of synchronization: answer is not JSON");
        }

        // Only the download limit is treated as a failure here; any other "error" value in the
        // answer still ends as success.
        if (jsonResponse != null && jsonResponse.optString("error").equals(SERVER_ERROR_MAX_DOWNLOADS)) {
            synchro.onError(ERROR_MAX_DOWNLOADS);
            return ERROR_MAX_DOWNLOADS;
        }

        // The synchroniser hears of success before the date is stored and before the listener is
        // told.
        synchro.onSynchroSuccess(jsonResponse != null ? jsonResponse.optInt("userId", -1) : -1);
        keepSynchroDate(jsonResponse);
        return SYNCHRO_OK;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute, result : " + result);
        // onPostExecute runs on the main thread after doInBackground has returned, so the flag it
        // reads is already final.
        if (!errorLeftToSynchro) {
            requester.onSynchroFinish(result);
        }
    }

    /**
     * Stores the start date of this synchronisation ("yyyy-MM-dd HH:mm") under synchroDate or
     * synchroResDate, unless the server answer gave that date (already stored by endOfSynchro).
     */
    private void keepSynchroDate(JSONObject jsonResponse) {
        // The resources key for a resources run and the data key otherwise; the same key is looked
        // up in the server answer.
        String key = isResourcesSynchro ? ConnectionConstants.SHARED_PREFS_SYNCHRO_RES_DATE : ConnectionConstants.SHARED_PREFS_SYNCHRO_DATE;
        if (jsonResponse == null || jsonResponse.optString(key).equals("")) {
            // apply makes the value visible in sharedPrefs at once and writes it to disk later.
            sharedPrefs.edit().putString(key, startDate).apply();
            Log.d(TAG, key + " = " + startDate);
        }
    }

    /**
     * 32 when the server answered the download limit, 20 when the archive could not be unzipped,
     * 18 otherwise.
     */
    private static int getErrorCode(Throwable e) {
        // Walks the cause chain and stops at the first link that matches, so an IOException
        // wrapping a ZipException gives 20. Each link is tested for the message first, so a link
        // matching both gives 32.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (SERVER_ERROR_MAX_DOWNLOADS.equals(t.getMessage())) {
                return ERROR_MAX_DOWNLOADS;
            }
            if (t instanceof ZipException) {
                return ERROR_UNZIP;
            }
        }
        // Anything else, such as a plain IOException with no matching cause, counts as a download
        // error.
        return ERROR_DOWNLOAD;
    }

    /**
     * Searches depth-first through the class, its interfaces and theirs, then its superclasses; a
     * null type ends a branch, as Object and interfaces have no superclass.
     */
    private static boolean isOfType(Class<?> type, String simpleName) {
        if (type == null) {
            return false;
        }
        if (type.getSimpleName().equals(simpleName)) {
            return true;
        }
        for (Class<?> implemented : type.getInterfaces()) {
            if (isOfType(implemented, simpleName)) {
                return true;
            }
        }
        return isOfType(type.getSuperclass(), simpleName);
    }
}
