/*
 * onUpdate paints every widget instance with an on or off icon from the "app_running" flag in the
 * "prefs" store and wires its click to a self-broadcast. onReceive passes that action to
 * MainActivity.toggleFunction and reads "app_running" again only afterwards, so the icon shows the
 * state the toggle left behind.
 */
package com.bradanor.hibernateapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home screen toggle. A tap broadcasts TOGGLE_ACTION back to this provider, which flips the
 * state and redraws the icon from "app_running".
 */
public class Widget extends AppWidgetProvider {

        /**
         * Action that tells this provider's own click broadcasts apart from the widget system's
         * broadcasts, which super.onReceive handles.
         */
        public static String TOGGLE_ACTION = "YourAwesomeAction";

        protected PendingIntent getPendingSelfIntent(Context context, String action) {
                Intent intent = new Intent(context, getClass());
                intent.setAction(action);
                // Request code 0 and the same action for every instance yield one shared
                // PendingIntent, which is enough since all instances toggle the same state.
                return PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                // super runs first so the framework's update, delete and other widget broadcasts
                // still reach onUpdate and the other callbacks.
                super.onReceive(context, intent);

                if(intent.getAction().equals(TOGGLE_ACTION)) {
                        MainActivity.toggleFunction(context.getSharedPreferences("prefs", Context.MODE_PRIVATE), context);
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                        // Updating by component name repaints every instance of the widget at
                        // once, not only the tapped one.
                        ComponentName thisWidget = new ComponentName(context, Widget.class);

                        if(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("app_running", false))
                                remoteViews.setImageViewResource(R.id.button1, R.drawable.w_on);
                        else
                                remoteViews.setImageViewResource(R.id.button1, R.drawable.w_off);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                }
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

                // Each instance gets the same icon and click; an empty id array leaves nothing to
                // update.
                final int N = appWidgetIds.length;
                for (int i=0; i<N; i++)
                {
                        int appWidgetId = appWidgetIds[i];

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

                        if(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("app_running", false))
                                remoteViews.setImageViewResource(R.id.button1, R.drawable.w_on);
                        else
                                remoteViews.setImageViewResource(R.id.button1, R.drawable.w_off);

                        remoteViews.setOnClickPendingIntent(R.id.button1, getPendingSelfIntent(context, TOGGLE_ACTION));
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                }

        }
}
