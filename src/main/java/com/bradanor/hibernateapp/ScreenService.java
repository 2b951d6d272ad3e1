/*
 * Keeps one screen off/on receiver registered for as long as the service lives, and turns each
 * screen state the receiver reports back into settings work. A "first" start registers the
 * receiver. Later starts that carry "screen_state" run WorkSettings; on screen off they also run
 * WorkHibernation.stop. onDestroy unregisters the receiver, and START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package com.bradanor.hibernateapp;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while hibernation is on. Started with "first" it listens for the screen going off and on;
 * started by ScreenReceiver with "screen_state" it does the screen off or screen on work.
 */
public class ScreenService extends Service {
    private ScreenReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("first", false)) {
            // A repeated "first" start finds the receiver already set and registers nothing, so
            // each screen broadcast reaches a single receiver.
            if (receiver == null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                receiver = new ScreenReceiver();
                registerReceiver(receiver, filter);
            }
        } else if (intent != null && intent.hasExtra("screen_state")) {
            // true stands for screen off, so the off work and the hibernation pass run only then;
            // false runs the screen on work alone.
            if (intent.getBooleanExtra("screen_state", false)) {
                WorkSettings.screenOff(this);
                WorkHibernation.stop(this);
            } else {
                WorkSettings.screenOn(this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stays null when no "first" start ever came, and unregistering it then would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
