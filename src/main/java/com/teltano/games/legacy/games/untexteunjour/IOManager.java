/*
 * Stores JSON documents as "<name>.json" files in the app's cache directory and reads JSON back
 * from those files or from asset streams. The saveTodayText, getLastText and isLastTextUptodate
 * methods share the "text-today_" prefix, so a text saved under one filename is read back under
 * that same filename. getCycledText moves through numbered asset files one step per calendar day.
 * It keeps its index and last day in the default shared preferences under "<filename>_index" and
 * "<filename>_day".
 */
package com.teltano.games.legacy.games.untexteunjour;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class IOManager {

    /**
     * createNewFile does nothing if the file already exists, and the output stream overwrites
     * whatever was there; an IOException is only logged.
     */
    private static void saveFile(Context mContext, String filename, JSONObject json) {
        File mFile = new File(mContext.getCacheDir(), filename + ".json");

        try {
            mFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(mFile);
            fOut.write(json.toString().getBytes());
            fOut.close();
        } catch (IOException e) {
            Log.e("UnTexteUnJour", "IOManager save exception", e);
        }
    }

    /**
     * Returns null when the file does not exist or cannot be opened or parsed; errors while
     * opening are ignored without logging.
     */
    private static JSONObject getFile(Context mContext, String filename) {
        File mFile = new File(mContext.getCacheDir(), filename + ".json");

        if (!mFile.exists())
            return null;

        JSONObject mObj = null;

        try {
            mObj = getFile(new FileInputStream(mFile));
        } catch (Exception e) {
        }

        return mObj;
    }

    /**
     * Lines are joined without their line breaks, which JSON does not need between tokens; any
     * read or parse error is logged and yields null.
     */
    private static JSONObject getFile(InputStream mIn) {
        try {
            BufferedReader mReader = new BufferedReader(new InputStreamReader(mIn), 1024);
            String sLine;
            StringBuilder mStrBuilder = new StringBuilder();

            while ((sLine = mReader.readLine()) != null) {
                mStrBuilder.append(sLine);
            }

            return new JSONObject(mStrBuilder.toString());
        } catch (Exception e) {
            Log.e("UnTexteUnJour", "IOManager save exception", e);
        }

        return null;
    }

    public static void saveTodayText(Context mContext, JSONObject mJSON, String filename) {
        saveFile(mContext, "text-today_" + filename, mJSON);
    }

    public static JSONObject getLastText(Context mContext, String filename) {
        return getFile(mContext, "text-today_" + filename);
    }

    public static boolean isLastTextUptodate(Context mContext, String filename) {
        JSONObject mFile = getFile(mContext, "text-today_" + filename);

        if (mFile == null)
            return false;

        // The "MMdd" format ignores the year, so a text whose "day" is "0315" counts as current on
        // every March 15.
        SimpleDateFormat mFormat = new SimpleDateFormat("MMdd", Locale.US);
        String sNow = mFormat.format(new Date());

        return sNow.equals(mFile.optJSONObject("text").optString("day"));
    }

    /**
     * Returns null for a null filename or when the chosen asset cannot be read or parsed.
     */
    public static JSONObject getCycledText(Context mContext, String filename, int maxIndex) {
        if (filename == null)
            return null;

        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);

        // -1 marks a filename that has never been cycled.
        int mIndex = mSettings.getInt(filename + "_index", -1);
        SimpleDateFormat mFormat = new SimpleDateFormat("MMdd", Locale.US);
        String sNow = mFormat.format(new Date());
        boolean isChanged = false;

        if (mIndex != -1) {
            // The index advances only on the first call of a new day. With maxIndex 2, a stored
            // index of 2 goes to 3, which is then wrapped to 0, so files 0 to maxIndex are used in
            // turn.
            if (!sNow.equals(mSettings.getString(filename + "_day", ""))) {
                isChanged = true;
                mIndex++;

                if (mIndex > maxIndex)
                    mIndex = 0;
            }
        } else {
            mIndex = 0;
            isChanged = true;
        }

        if (isChanged) {
            // The index and the day are written together, so later calls on the same day find both
            // and leave the index as it is.
            mSettings.edit().putInt(filename + "_index", mIndex).putString(filename + "_day", sNow).commit();
        }

        try {
            // With filename "quote" and index 3, this opens the asset "quote3.json".
            return getFile(mContext.getAssets().open(filename + mIndex + ".json"));
        } catch (Exception e) {
            return null;
        }
    }

}
