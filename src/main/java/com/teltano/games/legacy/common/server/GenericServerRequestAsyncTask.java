/*
 * Sends one query to a server URL on a background thread, on top of a platform async task that
 * holds the requester, URL and task type. For the two result-upload task types it then marks the
 * given local result as "sent" in the games database, which needs the extractor and result from
 * the second constructor. Any exception thrown on the way is caught and turns into a null
 * response.
 */
package com.teltano.games.legacy.common.server;

import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;

public class GenericServerRequestAsyncTask extends com.brimevel.platform.server.GenericServerRequestAsyncTask {

    /**
     * These are task type names; only the synchro and update types trigger the extra database step
     * in doInBackground.
     */
    public static final String TASK_RECENT_OPPONENT = "recentOpponent";
    public static final String TASK_PLAYED_GAMES = "playedGames";
    public static final String TASK_WAITING_GAMES = "waitingGames";
    public static final String TASK_PLAYER_SCORE = "playerScore";
    public static final String TASK_GET_PLAYER = "getPlayer";
    public static final String TASK_GET_INSTITUTIONS_IN_COMMUNITY = "getInstitutionsInCommunity";
    public static final String TASK_SYNCHRO_RESULT = "synchroResult";
    public static final String TASK_UPDATE_RESULT = "updateResult";
    private ExtractorGames extractor;
    private com.teltano.games.legacy.common.models.Result result;

    public GenericServerRequestAsyncTask (GenericServerRequestAsyncTaskInterface requester, String url, String taskType){
        super(requester, url, taskType);
    }

    public GenericServerRequestAsyncTask (GenericServerRequestAsyncTaskInterface requester, String url, String taskType, ExtractorGames extractor,
                                             com.teltano.games.legacy.common.models.Result result){
        super(requester, url, taskType);
        this.extractor = extractor;
        this.result = result;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.d("GenericSerReqAsyncT", url);
            String response = Http.queryServer(url);

            // The database is opened only for this one status write. With the short constructor
            // the extractor is null, so this path throws and the method returns null.
            if (this.taskType.equals(TASK_SYNCHRO_RESULT) || this.taskType.equals(TASK_UPDATE_RESULT)){
                this.extractor.open();
                this.extractor.setStatus(result, "sent");
                this.extractor.close();
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
