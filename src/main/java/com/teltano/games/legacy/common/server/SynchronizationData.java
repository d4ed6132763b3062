/*
 * Synchronizes the local games database with the server on top of the shared Synchronization base.
 * doSynchro sends new persons and fetches persons, and then nextStepSynchro downloads results
 * (only when results are kept locally), uploads local results, refreshes champion trophies, and
 * exchanges messages when mail services are on. All database work goes through one ExtractorGames,
 * which each method opens and closes around its own use, so methods that use it without opening it
 * need it already open. Each server query also sets the inherited internet flag from whether a
 * reply came back.
 */
package com.teltano.games.legacy.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.family.utils.HTTPRequest;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.models.TrophyWithServer;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.server.Synchronization;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationData extends Synchronization implements com.teltano.stimart.common.models.SynchronizationData{

    /**
     * Shared database accessor, created once per instance and opened and closed by each method
     * that uses it.
     */
    ExtractorGames extractor;

    public SynchronizationData(Context context, SharedPreferences sharedPrefs, String deviceId){
        super(context, sharedPrefs, deviceId);
        this.extractor = new ExtractorGames(context);
    }

    /**
     * Persons are synchronized first so that they have server ids before results move: uploads
     * pick results with a person server id, and downloaded results are matched to local persons by
     * that id.
     */
    public void doSynchro(int synchroLevel) throws Exception{
        sendNewPersons(context);
        getPersons();
        nextStepSynchro();
    }

    /**
     * The download and trophy update run only when results are kept locally and the session is not
     * a visit; the upload always runs.
     */
    public void doAddResult(){
        boolean keepResultsLocally = Tools.isResourceTrue(context, R.string.keep_results_locally);
        Log.d("keep results locally", ""+keepResultsLocally);
        // addResults will not delete result after saving it if keepResultsLocally == true
        if(keepResultsLocally && ! AppManager.getAppManager().isVisit()){

            Hashtable<Integer, HashSet<Integer>> gameIdsByPerson = new Hashtable<>();
            // getResults fills gameIdsByPerson with the same person keys as the returned dates, so
            // the lookup in the trophy loop finds a set for every date.
            Hashtable<Integer, String> lastSynchroDates = getResults(gameIdsByPerson);
            Log.d("getResults()","finished");
            if (Tools.isResourceTrue(context, R.string.app_has_trophies)) {
                if (lastSynchroDates != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    for (Integer personId : lastSynchroDates.keySet()) {
                        Log.d("begin", "updateTrophiesAfterSynchronization");
                        // The pattern covers only the date part, so parsing from position 0 reads
                        // "yyyy-MM-dd" and ignores the time that follows; an unparseable string
                        // gives null.
                        Trophy.updateTrophiesAfterSynchronization(format.parse(lastSynchroDates.get(personId), new ParsePosition(0)),context, gameIdsByPerson.get(personId), personId);
                        Log.d("end", "updateTrophiesAfterSynchronization");
                    }
                }
            }
        }
        addResults(keepResultsLocally);
        Log.d("addResults()","finished");

    }

    /**
     * The steps run in this order: results, then champion trophies, then messages, each gated by
     * its own boolean resource.
     */
    public void nextStepSynchro() throws Exception{

        doAddResult();

        if(Tools.isResourceTrue(context,R.string.app_has_trophies)){
            // Acquiring and then releasing keeps no permit. It only blocks until a permit is free,
            // so champion trophies are not fetched while another holder of the semaphore still has
            // it.
            MenuAppliActivity.initTrophySemaphore.acquireUninterruptibly();
            MenuAppliActivity.initTrophySemaphore.release();
            getAllChampionTrophies();
        }
        if (Tools.isResourceTrue(context, com.teltano.stimart.R.string.mail_services)) {
            HTTPRequest.sendMessages(context);
            HTTPRequest.sendUpdatedMessages(context);
            HTTPRequest.getMessagesAndUsers(context);
            new HTTPRequest().downloadPics();
        }
    }

    /**
     * Uploads each local result that has a person server id, with one query per result, keeping
     * the database open for the whole loop.
     */
    public void addResults(boolean keepResultsLocally) {
        Log.i("TAG","addResults()");
        this.extractor.open();

        Result[] results = this.extractor.getResultsWithPersonServerId();
        Log.d("results.length", ""+results.length);
        for (Result result : results) {

            try {
                String path = StimartConnectionConstants.urlAddResult(result);
                Log.d("path", String.valueOf(path));
                // A null path skips the result without changing it.
                if (path != null) {

                    String serverResponse = Http.queryServer(path);
                    // With no reply the result keeps its status, so the next synchronization sends
                    // it again.
                    if (serverResponse == null) {
                        continue;
                    }
                    // The result is marked sent before the reply is parsed, so a reply that is not
                    // valid JSON leaves it sent but without a server id.
                    this.extractor.setStatus(result, "sent");
                    Log.d("serverResponse", serverResponse);
                    try {
                        SynchronizationData.manageServerResponseResult(new JSONObject(serverResponse), result, this.extractor, keepResultsLocally);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        this.extractor.close();
    }

    /**
     * If keepResultsLocally is set or the game is saved, the local row is kept and gets the server
     * id; otherwise the row is deleted. For example, with keepResultsLocally false and an unsaved
     * game, a reply with a resultId removes the result.
     */
    public static void manageServerResponseResult(JSONObject json, Result result, ExtractorGames e, boolean keepResultsLocally){
        String resultServerId = json.optString("resultId");
        Log.d("manageServerResponseRes", "set server id to " + resultServerId);
        // optString gives "" when "resultId" is absent (an error reply): the result is then left
        // as it is, to be sent again.
        if ( !resultServerId.isEmpty() ){
            if (keepResultsLocally || result.getScore().isGameSaved()) {
                e.setServerId(result, resultServerId);
            }else{
                e.removeResult(result);
                System.out.println("result deleted");
            }
        }
    }


    /**
     * Get results with eventually games added on the server
     * @param toucherOfNewResults filled with the new games (key : the local user id, values : the ids of the new Games (as HashSet)
     * @return the last synchro date for each player, which is the earliest received result date
     */
    public Hashtable<Integer, String> getResults(Hashtable<Integer, HashSet<Integer>> toucherOfNewResults) {
        Log.d(TAG, "getResults()");

        // While this preference is absent, true is passed to the URL builder. After the first
        // reply that parses, "false" is stored and later calls pass false, and a reply that is not
        // valid JSON stores nothing.
        String forceDownloadResults = sharedPrefs.getString("forceDownloadResults",null);

        String path = StimartConnectionConstants.urlSynchroResults(forceDownloadResults==null);

        Log.e(TAG, "getPathgetResults - " + path);
        String serverResponse = Http.queryServer(path);
        Log.e(TAG, "server response results - " + serverResponse);

        Hashtable<Integer, String> synchroDatesByPlayer = new Hashtable<>();

        if (serverResponse != null) {
            Log.i(TAG, "INTERNET OK");
            internet = true;

            try {

                this.extractor.open();

                Hashtable<Integer,Integer> persons = this.extractor.getPersonsServerId(null);
                // persons maps a person's server id to its local id, and results of persons
                // missing from it are dropped.
                JSONArray json = new JSONArray(serverResponse);
                Log.e(TAG, "JSON array: " + json.toString());
                int nb = json.length();
                Log.e(TAG, "JSON array length = " + String.valueOf(nb));
                Integer personLocalId;
                for (int i = 0; i < nb; i++) {
                    Log.d("From for loop", "TOTO");
                    JSONObject jtmp = json.getJSONObject(i);
                    String date = jtmp.optString("date", null);
                    // Replacing 'T' with a space gives a space-separated date and time before the
                    // Result is built from the object.
                    if (date!=null) {
                        jtmp.putOpt("date", date.replace('T', ' '));
                    }
                    Log.e(TAG, "getResults: json" + jtmp);

                    String mnemoGame = jtmp.getString("game");
                    Game g = Game.getGameByMnemo(mnemoGame);
                    // Results whose game mnemonic is unknown to Game are skipped.
                    if (g != null) {

                        Result resultToAdd = new Result(jtmp);

                        // results from un-installed games are not added
                        if (! existResultWithServerId(resultToAdd)) {
                            personLocalId = persons.get(resultToAdd.getPersonServerId());
                            Log.d("playerLocalId", ""+personLocalId);
                            if(personLocalId!=null) {
                                resultToAdd.setPersonId(personLocalId);
                                Log.d("Result to add", resultToAdd.toString());
                                this.extractor.insertResult(resultToAdd, "sent");
                                if (synchroDatesByPlayer.containsKey(personLocalId))
                                    Log.d("lastSynchroDate", synchroDatesByPlayer.get(personLocalId));
                                else
                                    Log.d("lastSynchroDate", "first loop");
                                Log.d("resultToAdd.getDate", resultToAdd.getDate());

                                // keep the earliest result date for each player
                                if (!synchroDatesByPlayer.containsKey(personLocalId) || synchroDatesByPlayer.get(personLocalId).compareTo(resultToAdd.getDate()) > 0) {
                                    Log.d("synchroDate", "changed");
                                    // compareTo is lexicographic, so this keeps the earliest date
                                    // only while all dates share the same zero-padded layout.
                                    synchroDatesByPlayer.put(personLocalId, resultToAdd.getDate());
                                }
                                // Collects the game ids that received new results for each local
                                // person, for the trophy update in doAddResult.
                                if (! toucherOfNewResults.containsKey(personLocalId)){
                                    toucherOfNewResults.put(personLocalId,new HashSet<>());
                                }
                                toucherOfNewResults.get(personLocalId).add(resultToAdd.getGameId());
                            }
                        }
                    }
                }

                sharedPrefs.edit().putString("forceDownloadResults", "false").apply();

            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                // Closing in finally keeps a JSON error from leaving the database open.
                this.extractor.close();
            }

        } else {
            Log.i(TAG, "NO INTERNET");
            internet = false;
        }
        return synchroDatesByPlayer;
    }

    /**
     * The extractor must already be open; getResults calls this inside its open block.
     */
    public boolean existResultWithServerId(Result resultToAdd) {
        Log.i(TAG,"existResultWithServerId() : "+resultToAdd.getServerId());
        return extractor.existResultWithServerId(resultToAdd.getServerId());
    }

    /**
     * Opens the database around getChampionTrophies, which passes the extractor to the trophy
     * award code.
     */
    public void getAllChampionTrophies() {
        this.extractor.open();

        getChampionTrophies();

        this.extractor.close();
    }

    public void getChampionTrophies() {
        String path = StimartConnectionConstants.urlChampionTrophies();
        // The deprecated Date(year, month, day) constructor takes the year offset from 1900 and a
        // 0-based month, which getYear and getMonth already return, so this is midnight on the
        // first day of the current month in local time.
        Date championUntil = new Date(new Date().getYear(),new Date().getMonth(),1);

        String serverResponse = Http.queryServer(path);
        Log.d(TAG, path + "   " + serverResponse);
        if (serverResponse != null) {
            Log.d(TAG, "CHAMPION");
            Log.i(TAG, "INTERNET OK");
            internet = true;

            try {
                JSONObject json = new JSONObject(serverResponse);

                // A reply without a "trophies" array throws JSONException and awards nothing.
                TrophyWithServer.awardChampionTrophies(json.getJSONArray("trophies"),extractor,championUntil);


            } catch (JSONException e) {
                Log.d(TAG,"json exception");
                e.printStackTrace();
            }

        } else {
            Log.i(TAG, "NO INTERNET");
            internet = false;
        }
    }

}
