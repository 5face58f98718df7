package com.lorsadex.mobile.info;

import android.provider.Settings;

import com.lorsadex.game.sdk.ChituSDK;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * ANDROID_ID stands in for the IMEI that Android no longer gives apps; empty when there is none.
     */
    public String getDeviceImei() {
        String id = Settings.Secure.getString(ChituSDK.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
