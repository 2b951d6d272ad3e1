/*
 * Turns screen on and off broadcasts into a start of ScreenService, passing in the "screen_state"
 * extra whether the screen is off.
 */
package com.bradanor.hibernateapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Keeps its last value for any other action, so such a broadcast passes on the previous state,
     * false at first.
     */
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }
        Intent i = new Intent(context, ScreenService.class);
        i.putExtra("screen_state", screenOff);
        context.startService(i);
    }

}
