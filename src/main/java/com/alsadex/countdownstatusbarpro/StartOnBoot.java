package com.alsadex.countdownstatusbarpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * After boot, restarts every countdown saved to run.
 */
public class StartOnBoot extends BroadcastReceiver {
    public StartOnBoot() {
    }

    @Override
    // here we handle a system alarm that is notifying app that boot has been completed
    public void onReceive(Context context, Intent intent) {
        // request that all countdowns saved to run are started
        final SharedPreferences settings = context.getSharedPreferences(CountdownList.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        // The service reads its command from preferences, so it is saved before the start; -1
        // names no single model.
        CountdownHelper.saveModelStartStop(settings, CountdownList.START_ALL, -1);
        System.out.println("start on boot");
        context.startService(new Intent(context, CountdownStatusBarService.class));
    }
}
