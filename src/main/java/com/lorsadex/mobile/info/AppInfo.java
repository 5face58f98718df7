/*
 * Reads the game's label from the application given to ChituSDK.init.
 */
package com.lorsadex.mobile.info;

import android.app.Application;

import com.lorsadex.game.sdk.ChituSDK;

public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * The game's application label.
     */
    public String getAppName() {
        // Before init this application is null, so init must run first.
        Application app = ChituSDK.getInstance().getApplication();
        return app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    }
}
