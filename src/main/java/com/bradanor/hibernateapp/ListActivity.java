/*
 * Shows every installed app in a list with a per-app toggle, plus a restart button and an ad
 * banner. onCreate starts CheckForApps, which builds the list off the main thread with getApps,
 * then hands it to ListActivityAdapter and hides the progress bar. getApps marks section headers
 * with entries whose text starts with "my_divider", and the adapter turns these into divider rows.
 */
package com.bradanor.hibernateapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity {
    /**
     * Static, so the last loaded list is shared across instances; it is written on the background
     * thread and read in onPostExecute.
     */
    private static ArrayList<Apps> apky;
    private SharedPreferences sp;
    private ListView listView;
    private MoPubView moPubView;
    private LinearLayout adContainer;
    private ProgressBar bar;
    public ListActivityAdapter listAdapter;

    public static ArrayList<Apps> getApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<Apps> apps = new ArrayList<>();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // Header entry: the prefix marks it as a divider and the rest is the shown section title;
        // its empty package name and null icon are never used.
        apps.add(new Apps("my_divider" + context.getResources().getString(R.string.instal_apps), "", null));

        for (ApplicationInfo packageInfo : packages) {
            // This app is left out of the user-app section only. The system loop does not
            // exclude it.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.packageName.equals(context.getPackageName()))
                apps.add(new Apps(packageInfo.loadLabel(pm) + "", packageInfo.packageName, packageInfo.loadIcon(pm)));
        }

        apps.add(new Apps("my_divider" + context.getResources().getString(R.string.system_apps), "", null));

        // A second pass over the same package list, so user apps always come before system apps.
        for (ApplicationInfo packageInfo : packages)
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                apps.add(new Apps(packageInfo.loadLabel(pm) + "", packageInfo.packageName, packageInfo.loadIcon(pm)));
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        moPubView = findViewById(R.id.moPubBanner);
        adContainer = findViewById(R.id.adContainer);
        sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        listView = findViewById(R.id.list);
        bar = findViewById(R.id.marker_progress);
        // Loading labels and icons for every package is slow, so it runs in the AsyncTask rather
        // than on the main thread.
        new CheckForApps().execute("");
        final Button restartButton = findViewById(R.id.button);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires MainActivity.mActivity to be set, since its base context builds the
                // intent and the alarm.
                Intent i = new Intent(MainActivity.mActivity.getBaseContext(), MainActivity.class);
                // FLAG_CANCEL_CURRENT with the fixed request code 123456 replaces any restart
                // intent still pending from an earlier tap.
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.mActivity.getBaseContext(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) MainActivity.mActivity.getBaseContext()
                        .getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent); //restart in 100msec
                // The alarm must be set before the process exits; System.exit ends this process,
                // and the alarm then relaunches MainActivity about 100 ms later.
                System.exit(0);
            }
        });

        // The preference key is the in-app product id; when it is true the banner view is
        // destroyed instead of loaded.
        if (!sp.getBoolean("com.bradanor.hibernateapp.full", false)) {
            addAdBanner();
        } else {
            if (moPubView != null) moPubView.destroy();
        }
    }

    private void addAdBanner() {
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        // Every callback only logs, so a failed load leaves the banner empty with no retry.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.e("MoPub", "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.e("MoPub", "void onBannerFailed " + moPubErrorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Log.e("MoPub", "onBannerClicked");
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                Log.e("MoPub", "onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                Log.e("MoPub", "onBannerCollapsed");
            }
        });
        moPubView.loadAd();
    }

    private class CheckForApps extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            apky = getApps(ListActivity.this);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            listAdapter = new ListActivityAdapter(ListActivity.this, R.layout.main_item, apky);
            listView.setAdapter(listAdapter);
            bar.setVisibility(View.GONE);
        }
    }
}
