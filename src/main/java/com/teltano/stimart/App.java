/*
 * Application entry point that installs MultiDex, pins the font scale to 1.0, and creates the
 * process-wide Extractor and GlobalObserver handed out by static getters. It also keeps an
 * "appHasBeenQuit" flag in the private "AppPrefs" preferences. The process lifecycle's pause sets
 * that flag, and the first onCreate of a new process clears it when that process is already in the
 * foreground. restartApp schedules the launch activity through AlarmManager.
 */
package com.teltano.stimart;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.teltano.stimart.common.dao.Extractor;

import java.util.List;

public class App extends Application implements  DefaultLifecycleObserver {

    // Variable to avoid lauching app twice startup
    protected static String isAppOK;
    /**
     * Set true on process start and resume; only setAppLaunched clears it.
     */
    boolean appLaunched;
    // Key to know if app is launched from quit state
    protected SharedPreferences mPrefs;
    protected SharedPreferences.Editor mEditor;
    protected String appHasBeenQuitKey = "appHasBeenQuit";

    /**
     * Both are null until onCreate runs, so the static getters must not be relied on before the
     * Application is created.
     */
    private static Extractor extractor;
    private static GlobalObserver globalObserver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes from secondary dex files can be loaded before
        // onCreate touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(getClass().getSimpleName(), "ON_CREATE 1");

        // Observes ProcessLifecycleOwner, so the callbacks below follow the app as a whole rather
        // than a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Keep font size fixed when android's font size is changed
        if (Build.VERSION.SDK_INT > 16) {
            Configuration configuration = getResources().getConfiguration();
            adjustFontScale(configuration);
        }

        // Prefs
        mPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // If first launch just after quitted app and app is in foreground, clear the quit flag
        if (isAppOK == null && mPrefs.getBoolean(appHasBeenQuitKey, false)) {
            // isAppOK is static, so it is null only on the first onCreate in this process; a
            // leftover quit flag is cleared only when the process is already in the foreground.
            if (isAppOnForeground(this, getPackageName())) {
                mEditor.putBoolean(appHasBeenQuitKey, false).commit();
            }
        }

        // Mark that app has been launched
        isAppOK = "OK";

        extractor = new Extractor(this);

        globalObserver = new GlobalObserver();
    }

    /**
     * Scans running processes for one named like the package with IMPORTANCE_FOREGROUND; a null
     * process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && runningAppProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_CREATE 2");
    }
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_START");
        appLaunched = true;
    }
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_RESUME");
        appLaunched = true;
    }
    /**
     * Process-level ON_PAUSE marks the app as quit through a synchronous commit; the isAppOK guard
     * skips the write if onCreate has not run yet.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_PAUSE");
        // Declare app has been quit

        if(isAppOK != null) mEditor.putBoolean(appHasBeenQuitKey, true).commit();
    }
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_STOP");
    }
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        Log.d(getClass().getSimpleName(), "ON_DESTROY");
    }


    /**
     * Does nothing when there is no launch intent. NEW_TASK is needed to start an activity from a
     * non-activity context, and the alarm only schedules the launch; the current process is not
     * ended here.
     */
    public static void restartApp(Context context) {
        //create a new intent. This new intent will create the activity
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage( context.getPackageName() );

        if (intent != null) {

            // set the intent flags
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Create a pending intent which will be started via Alarm Service
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

            // use alarm service to make an alarm (which will start the activity)
            AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            if(mgr != null) {
                // RTC at the current time makes the alarm due at once, without waking the device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
            }
        }
    }

    /**
     * Forces fontScale to 1.0 and sets scaledDensity equal to density, so sp units render like dp
     * whatever the user's font setting.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // With density 2.0 this gives scaledDensity 2.0, so 14sp draws as 28px.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.densityDpi = getResources().getDisplayMetrics().densityDpi;
        }
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    public static Extractor getExtractor() {
        return extractor;
    }
    public static GlobalObserver getGlobalObserver() {
        return globalObserver;
    }
    public boolean getAppLaunched() {return appLaunched;}

    public void setAppLaunched(boolean value) {appLaunched = value;}
}
