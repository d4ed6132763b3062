/*
 * Builds the set of directory paths where the app keeps its downloaded resources, under a root
 * chosen from the app's storage setting and the external storage state. The constructor fixes
 * every path once, so a manager never changes location after it is built.
 * getAppResourcesManager(Context) creates the shared instance on its first call and then deletes
 * the folders of the older "res" layout, and the no-argument variant only hands back that
 * instance. deleteAllPreviousResources reads the static field, so the field must be assigned
 * before it runs.
 */
package com.teltano.stimart.common.models;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.brimevel.tools.Tools;

import java.io.File;

/**
 * Manages the path used by the application to store its internal resources, according to the environment configuration.
 * Internal resources include images, audios, xml files, maps...
 * It uses mainly one singleton instance.
 */

public class AppResourcesManager {

    private static final String TAG = "AppResourcesManager";

    /**
     * Shared instance. It is assigned only by getAppResourcesManager(Context) and is never reset,
     * so the root chosen on the first call holds for the life of the process.
     */
    private static AppResourcesManager appResourcesManager = null;

    private Context context;

    private String pathCards;
    private String pathBreakTime;
    private String pathBreakTimeImages;
    private String pathBreakTimeAudios;
    private String pathBreakTimeVideos;
    private String pathBreakTimeMusics;
    private String pathImages;
    private String pathImagesFamily;
    private String pathAudios;
    private String pathQuestionsAudios;
    private String pathAudiosCoachReactions;
    private String pathAudiosInstructions;
    private String pathAudiosProverbs;
    private String pathMaps;
    private String pathCook;
    private String pathMapsInstalled;
    private String pathResources;
    private String pathXml;


    /**
     * Paths of the older "res" layout. Four of them are emptied or removed by
     * deleteAllPreviousResources; pathResourcesPrevious itself is not passed to the delete calls
     * there.
     */
    private String pathResourcesPrevious;
    private String pathXmlPrevious;
    private String pathImagesPrevious;
    private String pathMapPrevious;
    private String pathAudiosPrevious;

    public AppResourcesManager(Context context){
        this.context = context;
        String rootPathTmp = null;
        boolean storageIsAvailable;
        // Test if external storage is available
        String storage = Environment.getExternalStorageState();
        // Only the exact state MEDIA_MOUNTED counts as available, so a read-only mount, or any
        // other state, falls back to internal storage.
        if (storage.equals(Environment.MEDIA_MOUNTED)) {
            storageIsAvailable = true;
        } else {
            storageIsAvailable = false;
        }

        // Check in settings if the external storage should be used or not
        String sourceDir = com.brimevel.tools.Tools.getAppSourceDir(context);
        // External storage is used only when the setting is "external" and the storage is mounted;
        // every other case uses the app's internal files directory.
        if ( (sourceDir.equals("external")) && (storageIsAvailable)){
            Log.d(TAG, "External storage");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] dirs = context.getExternalFilesDirs(null);
                // getExternalFilesDirs puts the primary external directory at index 0, so index 1
                // is a secondary volume when one exists. Its entry can be null when that volume is
                // not available, and then the primary external files directory is used instead.
                if(dirs.length>1) {
                    File file = dirs[1];
                    if (file != null){
                        rootPathTmp = file.getPath();
                    } else {
                        rootPathTmp = context.getExternalFilesDir(null).getPath();
                    }
                } else {
                    rootPathTmp = context.getExternalFilesDir(null).getPath();
                }
            }
        } else {
            Log.d(TAG, "Internal storage");

            // use internal storage
            rootPathTmp = context.getFilesDir().getPath();
        }
        Log.d(TAG, "source dir = " + rootPathTmp);
        // The family images sit directly under the root, not under "resources". For example, with
        // root "/x/files" this gives "/x/files/family/images" and pathImages
        // "/x/files/resources/images/". pathResources and pathImagesFamily have no trailing slash,
        // while every other path here ends with "/".
        pathImagesFamily = rootPathTmp+"/family/images";
        pathResources = rootPathTmp+"/resources";
        pathImages = pathResources+"/images/";
        pathCards = pathResources+"/cards/";
        pathBreakTime = pathResources+"/break_time/";
        pathBreakTimeImages = pathResources+"/break_time/image/";
        pathBreakTimeAudios = pathResources+"/break_time/audio/";
        pathBreakTimeMusics = pathResources+"/break_time/music/";
        pathBreakTimeVideos = pathResources+"/break_time/video/";
        pathXml = pathResources+"/xml/";
        pathMaps = pathResources+"/maps/";
        pathAudios = pathResources+"/audios/";
        pathQuestionsAudios = pathResources+"/questions_audios/";
        pathAudiosInstructions = pathResources+"/audio_instructions/";
        pathAudiosCoachReactions = pathResources+"/audio_coach_reaction/";
        pathAudiosProverbs = pathResources+"/audio_proverbs/";
        pathCook = pathResources+"/cook/";

        // paths used in previous version of the application
        pathResourcesPrevious = rootPathTmp+"/res";
        pathXmlPrevious = rootPathTmp+"/res/xml/";
        pathImagesPrevious = rootPathTmp+"/res/images/";
        pathMapPrevious = rootPathTmp+"/res/osmdroid/";
        pathAudiosPrevious = rootPathTmp+"/res/audios/";
    }

    /**
     * Build a singleton instance of this manager and delete the resources of the previous version
     * @param context
     * @return  appResourcesManager an instance of this manager
     */
    public static AppResourcesManager getAppResourcesManager(Context context) {
        // Lazy creation. Only the first call's context is kept and later contexts are ignored.
        // Deleting the old resources happens once, right after the assignment, because
        // deleteAllPreviousResources reads the static field.
        if(appResourcesManager ==null) {
            appResourcesManager = new AppResourcesManager(context);
            deleteAllPreviousResources();
        }
        return appResourcesManager;
    }

    /**
     * Precondition: the shared instance must already exist, otherwise the first getter call throws
     * NullPointerException. It passes the images, xml, maps and audios folders of the old layout
     * to deleteOrEmptyFolder one after another.
     */
    public static void deleteAllPreviousResources(){
        Log.d(TAG, "deleteAllPreviousResources");

        File imagesPreviousDir = new File(appResourcesManager.getPathImagesPrevious());
        com.teltano.stimart.utils.Tools.deleteOrEmptyFolder(imagesPreviousDir, true);

        File xmlDir = new File(appResourcesManager.getPathXmlPrevious());
        com.teltano.stimart.utils.Tools.deleteOrEmptyFolder(xmlDir, true);

        File mapsDir = new File(appResourcesManager.getPathMapsPrevious());
        com.teltano.stimart.utils.Tools.deleteOrEmptyFolder(mapsDir, true);

        File audiosDir = new File(appResourcesManager.getPathAudiosPrevious());
        com.teltano.stimart.utils.Tools.deleteOrEmptyFolder(audiosDir, true);

    }

    /**
     * get the singleton instance of this manager. It may be null if the manager
     * hasn't been instantiated with "getAppResourcesManager(context)" before
     * @return the singleton instance, null if hasn't been instantiate before
     */
    public static AppResourcesManager getAppResourcesManager(){
        return appResourcesManager;
    }

    public String getPathAudios() {
        return pathAudios;
    }

    public String getPathAudiosCoachReactions() {
        return pathAudiosCoachReactions;
    }

    public String getPathAudiosInstructions() {
        return pathAudiosInstructions;
    }

    public String getPathAudiosPrevious() {
        return pathAudiosPrevious;
    }

    public String getPathAudiosProverbs() {
        return pathAudiosProverbs;
    }

    public String getPathBreakTime() {
        return pathBreakTime;
    }

    public String getPathBreakTimeAudios() {
        return pathBreakTimeAudios;
    }

    public String getPathBreakTimeImages() {
        return pathBreakTimeImages;
    }

    public String getPathBreakTimeMusics() {
        return pathBreakTimeMusics;
    }

    public String getPathBreakTimeVideos() {
        return pathBreakTimeVideos;
    }

    public String getPathCards() {
        return pathCards;
    }

    public String getPathCook() {
        return pathCook;
    }

    public String getPathImages() {
        return pathImages;
    }

    public String getPathImagesFamily() {
        return pathImagesFamily;
    }

    public String getPathImagesPrevious() {
        return pathImagesPrevious;
    }

    public String getPathMaps() {
        return pathMaps;
    }

    public String getPathMapsPrevious() {
        return pathMapPrevious;
    }

    public String getPathQuestionsAudios() {
        return pathQuestionsAudios;
    }

    public String getPathResources() {
        return pathResources;
    }

    public String getPathResourcesPrevious() {
        return pathResourcesPrevious;
    }

    public String getPathXml() {
        return pathXml;
    }

    public String getPathXmlPrevious() {
        return pathXmlPrevious;
    }
}
