/*
 * Receives a broadcast and starts or stops ScreenService based on the stored app_running flag, so
 * the service's running state follows that flag.
 */
package com.bradanor.hibernateapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot extends BroadcastReceiver {
    SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        // It is the same "prefs" file the activities read.
        sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A missing flag counts as false, so stopService is sent until something stores true.
        if (sp.getBoolean("app_running", false))
            context.startService(new Intent(context,  ScreenService.class).setAction("com.root.battery.saver.ScreenService").putExtra("first",true));
        else
            context.stopService(new Intent(context,  ScreenService.class).setAction("com.root.battery.saver.ScreenService").putExtra("first",true));
    }
}
