/*
 * Downloads a resources archive from the server, unpacks it and applies its contents to local
 * storage: map tiles, question lists, timeline cards and audio records, plus deletions of
 * questions and media files. doSynchro either starts the download through DownloadFile, whose
 * results come back through onDownloadProgress, onDownloadSuccess or onDownloadFailure on this
 * object, or, when resuming from a saved step, calls onDownloadSuccess directly. Each finished
 * step is reported to requesterUI so a later run can resume after the download or the unzip.
 * onError counts failures in shared preferences and starts a new synchronization task until the
 * limit is reached, while onSynchroSuccess resets the counters.
 */
package com.teltano.games.legacy.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.server.DownloadFile;
import com.teltano.stimart.common.server.DownloadFileInterface;
import com.teltano.stimart.common.server.Synchronization;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.Tools;
import com.brimevel.tools.zip.UnZipper;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynchronizationResources extends Synchronization implements DownloadFileInterface, com.teltano.stimart.common.models.SynchronizationResources {

    /**
     * Archive name inside savePath, used both when downloading and when unzipping.
     */
    private static final String FILE_NAME = "UpdateResources.zip";

    /**
     * Set only by doSynchro, so onDownloadSuccess depends on doSynchro having run first on this
     * instance.
     */
    private String savePath;

    /**
     * Step the run resumes from; 0 means nothing is done yet, and it is compared against the step
     * constants below.
     */
    private int initialStep = 0;

    /**
     * Step values passed to requesterUI.onStepFinish; their order matters, since onDownloadSuccess
     * unzips only while initialStep is below STEP_SYNCHRO_UNZIP_DONE.
     */
    public static final int STEP_SYNCHRO_DOWNLOAD_DONE = 1;
    public static final int STEP_SYNCHRO_UNZIP_DONE = 2;

    /**
     * Resolved against the external storage directory when maps are installed.
     */
    private String pathMapInstalled = "osmdroid/tiles";

    /**
     * Receives step, progress and error notifications for the whole run.
     */
    SynchroFinishInterface requesterUI;

    public SynchronizationResources(Context appContext,
                                    SharedPreferences sharedPrefs,
                                    String updateName,
                                    String endMessageCode,
                                    SynchroFinishInterface requesterUI) {
        super(appContext, sharedPrefs, updateName, endMessageCode);

        this.requesterUI = requesterUI;
    }

    public void doAddResult(){};

    @Override
    public void doSynchro(int initialStep) throws Exception {

        this.initialStep = initialStep;
        savePath = AppResourcesManager.getAppResourcesManager().getPathResources();

        Log.d("pathFolder", savePath);

        // resources already downloaded
        if (initialStep == STEP_SYNCHRO_DOWNLOAD_DONE || initialStep == STEP_SYNCHRO_UNZIP_DONE){
            Log.d("SynchroResources", "Download already done");
            onDownloadSuccess();
            Log.d("synchro", "onDownloadSuccess 2");

        } else { // download resources
            Log.d("SynchroResources", "Download resources file");
            String code = null;
            // When this resource flag is true, the account code is sent with the request;
            // otherwise code stays null.
            boolean requestResourcesWithCode = Tools.isResourceTrue(context, R.string.synchro_res_use_code);
            if (requestResourcesWithCode){
                Account account = Account.loadAccount(sharedPrefs);
                code = account.getCode();
            }

            com.teltano.stimart.utils.Tools.getFilesInFolder( AppResourcesManager.getAppResourcesManager().getPathImages());
            com.teltano.stimart.utils.Tools.getFilesInFolder( AppResourcesManager.getAppResourcesManager().getPathCards());
            com.teltano.stimart.utils.Tools.getFilesInFolder( AppResourcesManager.getAppResourcesManager().getPathMaps());
            com.teltano.stimart.utils.Tools.fileExists(3, "proverbs.xml");
            com.teltano.stimart.utils.Tools.getFilesInFolder(AppResourcesManager.getAppResourcesManager().getPathAudios());

            String urlDownload = ConnectionConstants.urlGetResourcesForApp(requestResourcesWithCode, code, sharedPrefs);
            Log.d("urlGetResourcesForApp", "url " + urlDownload);
            // Passing this as the listener is what routes progress, success and failure back to
            // the methods below.
            DownloadFile downloadFile = new DownloadFile(this, savePath);
            downloadFile.downloadFileByUrl(urlDownload, FILE_NAME);
            Log.d("synchro", "onDownloadSuccess 1");

        }

    }

    /**
     * When a string including questions is downloaded, this method will separate the strings per game mnemo
     * and save the content
     *
     * @param data : A json string from the server, separated by game mnemo
     */
    private void saveQuestionsFromString( String data) throws Exception {

        // The loop walks the mnemonics configured in questionGames rather than the JSON keys, so a
        // key not listed there is ignored and a listed key missing from the JSON gives null and is
        // skipped; for example, with data {"QUIZZLE":[...]} only QUIZZLE questions are inserted.
        ExtractorResources extractor = new ExtractorResources(context);
        String[] gameMnemoArray = context.getResources().getStringArray(R.array.questionGames);
        extractor.open();

        JSONObject mainJsonObject = new JSONObject(data);

        for (String mnemo : gameMnemoArray) {
            Log.e(TAG, "DEBUG : Looping ; game = " + mnemo);
            JSONArray jsonArrayQuestion = mainJsonObject.optJSONArray(mnemo);
            Log.e(TAG, "DEBUG : json for this game : " + mainJsonObject.optString(mnemo));

            if (jsonArrayQuestion != null) {
                Log.e(TAG, "DEBUG : jsonArrayQuestion is not null");
                extractor.insertChallengesList(jsonArrayQuestion, mnemo);
            }
        }
        extractor.close();
    }

    /**
     * Expects an object whose "questions" array holds entries with "game", "lang" and
     * "questionList" (the server list id); every entry removes the matching challenges, and a
     * missing array leaves the database untouched.
     */
    private void deleteQuestionsFromString( String data) throws Exception {

        ExtractorResources extractor = new ExtractorResources(context);
        extractor.open();
        JSONObject mainJsonObject = new JSONObject(data);
        JSONArray jsonArrayQuestion = mainJsonObject.optJSONArray("questions");

        if (jsonArrayQuestion != null) {

            for (int i = 0; i < jsonArrayQuestion.length(); i++){

                JSONObject json = jsonArrayQuestion.getJSONObject(i);

                String mnemo =  json.getString("game");
                String questionListServerId = json.getString("questionList");
                // The local list id is looked up before the deletion below so it can still be used
                // for the QUIZZLE cleanup afterwards.
                String questionListId = extractor.getChallengeIdByListServerId( mnemo, json.getString("lang"), questionListServerId);

                Log.d(TAG, json.getString("game") + "  "+ json.getString("lang") + "   " + questionListServerId);
                extractor.deleteChallengeByListId(json.getString("game"), json.getString("lang"), questionListServerId);

                // Only QUIZZLE also clears the stored per-player game information tied to the
                // deleted list.
                if (mnemo.equals("QUIZZLE")){
                    int gameNumber = Game.getGameByMnemo(mnemo).gameNumber;
                    ExtractorGames extractorGames = new ExtractorGames(context);
                    extractorGames.open();
                    extractorGames.cleanGamePersonInfo(gameNumber, questionListId);
                    extractorGames.close();
                }
            }
        }

        extractor.close();
    }

    /**
     * Reads the "CARDS" array; optJSONArray gives null when that key is missing, and the null is
     * passed to insertCardsList unchanged.
     */
    private void saveCardsFromFile(String timelinesJsonStr) throws Exception  {
        ExtractorResources extractorResources = new ExtractorResources(context);
        extractorResources.open();

        JSONObject parent = new JSONObject(timelinesJsonStr);
        JSONArray arrayData = parent.optJSONArray("CARDS");
        extractorResources.insertCardsList(arrayData);
        extractorResources.close();
    }

    /**
     * Same pattern as the card import, but the key here is the lowercase "audios".
     */
    private void saveAudiosFromFile(String audiosJsonStr) throws Exception  {
        ExtractorResources extractorResources = new ExtractorResources(context);
        extractorResources.open();
        JSONObject parent = new JSONObject(audiosJsonStr);
        JSONArray arrayData = parent.optJSONArray("audios");
        extractorResources.insertAudiosList(arrayData);
        extractorResources.close();
    }


    /**
     * Replaces the installed tiles folder with the unzipped maps folder; renameTo moves the
     * folder, so the source is gone afterwards, and both results are only logged, so a failure
     * here does not stop the synchronization.
     */
    private void installGeoGameMaps() {

        // if there are maps in the unzipped resources, move them to the installed map tiles folder
        File mapsSource = new File(AppResourcesManager.getAppResourcesManager().getPathMaps());
        Log.d("res maps", mapsSource.getPath());
        if (mapsSource.exists()) {

            File mapsTarget = new File(Environment.getExternalStorageDirectory(), this.pathMapInstalled);
            Log.d("res maps", "map exists, change path to : " + mapsTarget.getAbsolutePath());
            boolean deleteOldFolder = com.teltano.stimart.utils.Tools.deleteOrEmptyFolder(mapsTarget, true);
            boolean copyMapSource = mapsSource.renameTo(mapsTarget);

            Log.d(TAG, "deleted : " + deleteOldFolder + ", renamed : " + copyMapSource);
        }
    }


    /**
     * Expects an object whose "files" array holds entries with a "type" of audios, images or
     * cards, a "file" name and, depending on the type, "thumbnail", "serverId", "game" and extra
     * audio files; any other type is skipped.
     */
    private void deleteMediaFilesFromString( String data) throws Exception {

        ExtractorResources extractor = new ExtractorResources(context);
        JSONObject mainJsonObject = new JSONObject(data);
        JSONArray jsonArrayMedia = mainJsonObject.optJSONArray("files");

        extractor.open();

        for (int i = 0; i < jsonArrayMedia.length(); i++){

            JSONObject json = jsonArrayMedia.getJSONObject(i);
            String mediaType = json.getString("type");

            if (mediaType.equals("audios")){

                deleteMediaFile(AppResourcesManager.getAppResourcesManager().getPathAudios(), json.getString("file"));

                // An audio entry may carry extra files named file2 to file5; presence is tested by
                // searching the serialized entry for the key name.
                for (int i_list=2; i_list<=5; i_list++){
                    if (json.toString().contains("file"+i_list)){
                        deleteMediaFile(AppResourcesManager.getAppResourcesManager().getPathAudios(), json.getString("file"+i_list));
                    }
                }

                // delete records from audio table
                extractor.deleteElementMedia("audioDescription", json.getInt("serverId"));
                // Both the description and the file rows are removed by the same serverId.
                extractor.deleteElementMedia("audioFile", json.getInt("serverId"));

            }

            else if (mediaType.equals("images")){
                // Images have no database record here; only the file and its thumbnail are
                // deleted.
                deleteMediaFile(AppResourcesManager.getAppResourcesManager().getPathImages(), json.getString("file"));
                deleteMediaFile(AppResourcesManager.getAppResourcesManager().getPathImages(), json.getString("thumbnail"));
            }

            else if (mediaType.equals("cards")){
                deleteMediaFile(AppResourcesManager.getAppResourcesManager().getPathCards(), json.getString("file"));

                // delete records from timeline card table
                if (json.getString("game").equals("TIMELINE")){
                    extractor.deleteElementMedia("CARD", json.getInt("serverId"));
                }
            }
        }

        extractor.close();
    }

    /**
     * Deletes only when the canonical target lies strictly inside the canonical folder, e.g.
     * folder "/res/audios/" with "../x" gives "/res/x" and is skipped; the folder is joined by
     * plain concatenation, so it must end with a separator for any file to pass the check.
     */
    private static void deleteMediaFile(String folder, String fileName) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(folder + fileName).getCanonicalFile();
        if (target.getPath().startsWith(base.getPath() + File.separator)) {
            com.teltano.stimart.utils.Tools.deleteFile(folder + fileName);
        }
    }


    @Override
    public void onDownloadSuccess() throws Exception {
        Log.d(TAG, "onDownloadSuccess()");
        requesterUI.onStepFinish(SynchronizationResources.STEP_SYNCHRO_DOWNLOAD_DONE);

        // initialStep 0 or 1 unzips the archive; 2 means it was already unpacked, yet the unzip
        // step is still reported below.
        if (initialStep < SynchronizationResources.STEP_SYNCHRO_UNZIP_DONE){
            UnZipper.unZip(savePath, savePath, FILE_NAME);
        }

        requesterUI.onStepFinish(SynchronizationResources.STEP_SYNCHRO_UNZIP_DONE);

        // Install maps
        this.installGeoGameMaps();

        // Questions files : questions.json, questionsToDelete.json
        String questionsFileName = this.savePath + "/questions.json";
        boolean exists = com.teltano.stimart.utils.Tools.fileExists(questionsFileName);
        Log.d(TAG, questionsFileName + " exists ? " + exists);
        if (exists) {
            String allQuestions = com.teltano.games.legacy.common.utils.Tools.loadFileContent(questionsFileName);
            Log.d(TAG, "Value of allQuestions = " + allQuestions);
            if (allQuestions != null)
                saveQuestionsFromString(allQuestions);
            com.teltano.stimart.utils.Tools.deleteFile(questionsFileName);
        }

        String questionsFileName2 = this.savePath + "/questionsToDelete.json";
        if (com.teltano.stimart.utils.Tools.fileExists(questionsFileName2)) {
            String questionsJson = com.teltano.games.legacy.common.utils.Tools.loadFileContent(questionsFileName2);
            if (questionsJson != null)
                deleteQuestionsFromString(questionsJson);
            com.teltano.stimart.utils.Tools.deleteFile(questionsFileName2);
        }

        // cards for TIMELINE
        String timelineFileName = this.savePath + "/timelines.json";
        if (com.teltano.stimart.utils.Tools.fileExists(timelineFileName)) {
            String timelineStr = com.teltano.games.legacy.common.utils.Tools.loadFileContent(timelineFileName);
            if (timelineStr != null)
                saveCardsFromFile(timelineStr);
            com.teltano.stimart.utils.Tools.deleteFile(timelineFileName);
        }

        String audiosFileName = this.savePath + "/audios.json";
        if (com.teltano.stimart.utils.Tools.fileExists(audiosFileName)) {
            String audiosStr = com.teltano.games.legacy.common.utils.Tools.loadFileContent(audiosFileName);
            if (audiosStr != null)
                saveAudiosFromFile(audiosStr);
            com.teltano.stimart.utils.Tools.deleteFile(audiosFileName);
        }

        String mediasFileName2 = this.savePath + "/mediasToDelete.json";
        if (com.teltano.stimart.utils.Tools.fileExists(mediasFileName2)) {
            String mediasToDelete = com.teltano.stimart.utils.Tools.loadFileContent(mediasFileName2);
            if (mediasToDelete != null)
                deleteMediaFilesFromString(mediasToDelete);
            com.teltano.stimart.utils.Tools.deleteFile(mediasFileName2);
        }

    }


    @Override
    public void onDownloadFailure(Exception e) {
        // Failures are only logged and sent to Bugsnag; neither onError nor requesterUI is called
        // from here.
        Log.e(TAG, "onDownloadFailure - " + e.getMessage());
        e.printStackTrace();
        Bugsnag.notify(e);
    }

    @Override
    public void onDownloadProgress(long downloadedSize, int totalSize) {
        // The multiply happens in long before the integer division, so 512000 of 1024000 bytes
        // gives 51200000 / 1024000 = 50; the division already truncates, and a totalSize of 0
        // throws ArithmeticException.
        int progress = Math.round(downloadedSize * 100L / totalSize);
        requesterUI.setSynchroProgress( progress);
    }

    // store current version infos in SharedPrefs
    @Override
    public void onSynchroSuccess(int userId) {

        // Setting both counters to -1 means the next failure counts as 0 in onError.
        Log.d(TAG, "onSynchroSuccess");
        sharedPrefs.edit().putString("current_version_name", AppManager.getAppManager().getVersionName()).apply();
        sharedPrefs.edit().putInt("managerResourcesStep", -1).apply();
        sharedPrefs.edit().putInt("nbSynchroResourcesFailed", -1).apply();

    }

    /**
     * If synchronization is in error, retry twice
     *
     */
    @Override
    public void onError(int errorCode){

        // Code 32 reports the error at once, without counting or retrying.
        if (errorCode == 32){
            Log.d("onError", "Max downloads reached error");
            requesterUI.onError();
            return;
        }
        else if (errorCode == 18){
            // Codes 18 and 20 are only logged and then fall through to the retry counting like any
            // other code.
            Log.d("onError", "Download error" );
        }
        else if (errorCode == 20){
            Log.d("onError", "Unzip error" );
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored count the value starts at -1: the first failure gives 0 and retries, the
        // second gives 1 and retries, the third gives 2 and reports the error.
        int errorNb = prefs.getInt("nbSynchroResourcesFailed", -1);
        errorNb ++;
        sharedPrefs.edit().putInt("nbSynchroResourcesFailed", errorNb).apply();
        Log.d("onError", "Error synchro resources number " + errorNb);

        if (errorNb <= 1) {
            // The retry resumes from the stored step, default 0, so a run that failed after
            // download or unzip can skip those steps.
            int managerStep = prefs.getInt("managerResourcesStep", 0);
            Log.d("onError", "Retry synchro resources from step " + managerStep);
            try {
                // A new instance is built through the factory and run on the thread pool instead
                // of reusing this one; requesterUI is then told step 0.
                com.teltano.stimart.common.models.SynchronizationResources synchronisationManager = SynchronizationLauncher.getSynchronizationFactory().createSynchronizationResources( context, sharedPrefs, "resources", codeForEndOfSynchro, requesterUI);

                SynchronizationTask updateTask = new SynchronizationTask(context, synchronisationManager, requesterUI, sharedPrefs, managerStep);

                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                requesterUI.onStepFinish(0);
            }
            catch (Exception e){
                e.printStackTrace();
                // A failure to start the retry is handled as another error with code 0.
                onError(0);
            }
        }

        // Once the count passes 1, no new task is started and the UI is told the synchronization
        // failed.
        if (errorNb > 1){
            Log.d("onError", "Error synchro resources" );
            requesterUI.onError();
        }
    }


}
