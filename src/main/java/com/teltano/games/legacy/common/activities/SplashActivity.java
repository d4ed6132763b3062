/*
 * Shows a timed splash screen for the current game, then moves on to the next activity. onCreate
 * takes the title and background from Game.currentGame and schedules a STOPSPLASH message. The
 * image is chosen in three steps: by mnemonic, then by MUSIC's splashImageId or by mode, then by a
 * language-specific override. When SplashHandler receives the message after SPLASHTIME, it sets
 * Game.nbPlayer to 1 and calls goToNext.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private static final long SPLASHTIME = 3000; // State the duration
    /**
     * Value of msg.what that onCreate sends and handleMessage matches to end the splash.
     */
    private static final int STOPSPLASH = 0;
    Bundle bundle;
    // handler for splash screen
    private final SplashHandler splashHandler = new SplashHandler(this);
    private ImageLoader imageLoader;


    /**
     * Helps managing the splash screen
     */
    private static class SplashHandler extends Handler {
        /**
         * Weak reference, so a pending delayed message does not keep the activity reachable. If
         * get() returns null, the message is only logged and no navigation happens.
         */
        private final WeakReference<SplashActivity> mActivity;

        public SplashHandler(SplashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    // Kill splash screen
                    Game.nbPlayer = 1;
                    SplashActivity activity = mActivity.get();
                    Log.d(TAG, "theActivity : " + (activity == null ? "0" : activity.toString()));
                    if (activity != null) {
                        activity.goToNext();
                    }
            }
            super.handleMessage(msg);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.splash_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());
        // Register Splashscreen message
        Message msg = new Message();

        // Find the background image on which we change depending on the current mnemonic
        ImageView imgBack = (ImageView) findViewById(R.id.splash_background_image);

        // Find the title and modify title
        // font size
        TextView tvTitle = (TextView) findViewById(R.id.splash_title);

        Tools.isResourceTrue(this, R.string.game_title_with_special_effect);
        tvTitle.setText(Game.currentGame.levelTitleTextId);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension((R.dimen.textsize_splash)));
        // A title of 16 or more characters passes the > 15 test and switches to the reduced size.
        // A 15-character title keeps textsize_splash.
        if (getString(Game.currentGame.levelTitleTextId).length() > 15) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_splash_reduced));
        }
        // Load the correct image, depending on current mnemonic
        String mnemonic = Game.currentGame.mnemonic;
        // GEO_LOCAL reuses the GEO splash image instead of looking one up by its own mnemonic.
        if (Game.currentGame == Game.GEO_LOCAL){
            mnemonic = "GEO";
        }
        // A result of 0 means no matching drawable exists, which triggers the fallbacks below.
        int imageId = Tools.getIdentifier(this, "drawable", mnemonic, "splashscreen");
        // if no splash screen by mnemonic, get the one by mode
        if (imageId == 0) {
            if (Game.currentGame == Game.MUSIC) {
                imageId = Game.currentGame.splashImageId;
            } else {
                imageId = Tools.getIdentifier(this, "drawable", Game.currentGame.mode, "splashscreen");
            }
        }

        // overide si besoin l'image de commande
        String imageName = Game.currentGame.splashImageName;
        // Appends "_" and getLangAlter() to splashImageName. That drawable replaces the chosen
        // image only when it exists (non-zero id); otherwise the earlier choice stays.
        if (imageName != null) {
            imageName += "_" + AppManager.getAppManager().getLangAlter();
            int idDerivation = getResources().getIdentifier(imageName, "drawable", getPackageName());
            if (idDerivation != 0) {
                imageId = idDerivation;
            }
        }

        // The resource flag selects the loader's default scaling; otherwise the image is scaled
        // with FIT_CENTER.
        if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy)) {
            imageLoader.loadNinePatchBackground(imageId, imgBack);
        } else {
            imageLoader.loadNinePatchBackground(imageId, imgBack, ImageView.ScaleType.FIT_CENTER);
        }
        msg.what = STOPSPLASH;
        // The transition runs 3000 ms later through the handler. Because onBackPressed is empty,
        // back presses cannot leave the splash before then.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }


    public void goToNext() {
        Game.goToNextActivityWithZoomAnimation(this, Tools.isResourceTrue(this, R.string.splash_animation));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        imageLoader.recycleAllImages();
    }

    @Override
    public void onBackPressed() {
    }


}
