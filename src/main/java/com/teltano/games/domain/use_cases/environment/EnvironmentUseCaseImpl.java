/*
 * Configures the runtime by build mode. In development mode it points ConnectionConstants at the
 * five base URLs given. Otherwise it starts Bugsnag crash reporting and tags reports with the
 * device's serial number or Android ID, so crash reporting stays off in development mode.
 */
package com.teltano.games.domain.use_cases.environment;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;

public class EnvironmentUseCaseImpl implements EnvironmentUseCase {

    @Override
    public void setup(Context context) {
        AppManager appManager = AppManager.getAppManager(context);
        if (Tools.isDevelopmentMode(context)) {
            ConnectionConstants.setBaseUrl("https://test.games-server.example/app?newPilotSession=true",
                    "https://test.games-server.example/app?newPilotSession=true",
                    "https://test.games-server.example/pilot?service=",
                    "https://test.games-server.example/",
                    "https://testshop.games-shop.example/shop?service="
            );
        } else {
            Bugsnag.init(context);
            Bugsnag.addToTab("User", "Serial Number", appManager.getSerialNumberOrAndroidId());
        }
    }
}
