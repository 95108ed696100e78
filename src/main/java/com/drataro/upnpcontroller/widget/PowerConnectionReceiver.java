/*
 * A broadcast receiver that turns the battery status extra into a charging flag and posts it to
 * isChargingLive on the app config.
 */
package com.drataro.upnpcontroller.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.ConfigManager;

public class PowerConnectionReceiver extends BroadcastReceiver {
    public boolean charging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches neither status, so charging becomes false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging too.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        ConfigManager.getInstance().getAppConfig()
                .isChargingLive.postValue(charging);
    }
}
