package com.teltano.games.presentation.onboarding.managers;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.teltano.games.R;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.util.Locale;

/**
 * Static setup run once per onboarding activity creation.
 */
public class SetupEnvManager {

    /**
     * Sets up the environment for the application by initializing necessary components
     * and configurations.
     *
     * This method:
     * - Initializes the AppManager instance for managing app-specific configurations.
     * - Sets up the TextToSpeechManager with the application's locale.
     * - Determines the environment mode (development vs. production) and sets the
     *   appropriate configurations:
     *   - For development mode, it configures the connection URLs.
     *   - For production mode, it initializes the crash reporting tool (Bugsnag)
     *     and adds user-specific information (like device serial number).
     *
     * @param context The Context from which the environment is set up.
     */
    public static void setupEnvironment(Context context) {
        // Initialize the application manager instance
        AppManager appManager = AppManager.getAppManager(context);

        // Get the locale for text-to-speech from the context
        Locale textToSpeechLocale = Tools.mapStringToLocale(context.getString(R.string.lang));

        // Setup the TextToSpeech manager with the retrieved locale
        TextToSpeechManager.setup(context, textToSpeechLocale);

        // Check if the application is in development mode
        if (Tools.isDevelopmentMode(context)) {
            // Set the appropriate URLs for development environments
            String usualUrl = "https://test.app-host.example/app?newPilotSession=true";
            // In development mode the cancel-subscription URL is the same as the usual URL.
            String cancelSubscriptionUrl = "https://test.app-host.example/app?newPilotSession=true";
            String pilotUrl = "https://test.app-host.example/pilot?service=";
            String caretakerUrl = "https://test.app-host.example/";
            String shopUrl = "https://testshop.store-host.example/shop?service=";

            // Set up the base connection URLs
            ConnectionConstants.setBaseUrl(usualUrl, cancelSubscriptionUrl, pilotUrl, caretakerUrl, shopUrl);

        } else {
            // In production mode, initialize crash reporting with Bugsnag
            Bugsnag.init(context);

            // Add user-specific information to Bugsnag
            Bugsnag.addToTab("User", "Serial Number", appManager.getSerialNumberOrAndroidId());
        }

    }
}
