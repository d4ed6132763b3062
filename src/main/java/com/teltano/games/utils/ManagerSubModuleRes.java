/*
 * Keeps a context and, in a private method that ignores its argument, logs the package name at
 * error level.
 */
package com.teltano.games.utils;

import android.content.Context;
import android.util.Log;

public class ManagerSubModuleRes {

    private static final String TAG = ManagerSubModuleRes.class.getSimpleName();
    private Context context;

    public ManagerSubModuleRes(Context context) {
        this.context = context;
    }

    private void getRes (String res) throws Exception
    {
        Log.e(TAG, context.getPackageName());
    }
}
