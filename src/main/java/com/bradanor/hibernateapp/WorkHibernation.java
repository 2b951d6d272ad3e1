/*
 * Stops the background apps the user has chosen, a few per call. setFirstTime sets
 * "<package>selector" to true for non-system apps that have a running service or hold the
 * com.google.android.c2dm.permission.RECEIVE permission, and getApps lists installed packages
 * whose own flag and selector flag are both true. stop walks that list from the saved position
 * curr, force-stopping through a root shell when root is granted and otherwise killing background
 * processes through ActivityManager, and records where the next call resumes.
 */
package com.bradanor.hibernateapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class WorkHibernation
{

    /**
     * Index in the getApps list where the next stop call begins; being static, it is shared by all
     * calls for the life of the process.
     */
    private static int curr = 0;

    private static void command(final String c)
    {
        try
        {
            RootTools.getShell(true).add(new Command(0, new String[] { c }) {

                @Override
                public void commandCompleted(int id, int exitCode) {
                    Log.e("EVENT", "sucess" + c + "\n");
                }

                @Override
                public void commandOutput(int id, String line) {
                    Log.e("EVENT", "output" + line + "\n");
                }

                @Override
                public void commandTerminated(int id, String reason) {

                    Log.e("EVENT", "terminated" + reason + "\n");
                }
            });
        }
        catch(IOException e1)
        {
            e1.printStackTrace();
        }
        catch(TimeoutException e)
        {
            e.printStackTrace();
        }
        catch(RootDeniedException e)
        {
            e.printStackTrace();
        }
    }

    public static List<String> getApps(Context c)
    {
        SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PackageManager packageManager = c.getPackageManager();
        List<String> packageNames = new ArrayList<String>();// for names
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo info : list)
        {
            // An app is listed only when both its package-name flag and its selector flag are
            // true; a missing key counts as false.
            if(prefs.getBoolean(info.packageName, false) && prefs.getBoolean(info.packageName + "selector", false))
            {
                packageNames.add(info.packageName);
            }
        }

        return(packageNames);
    }

    public static boolean hasPermission(String pkgName, PackageManager pm) {
        String permission = "com.google.android.c2dm.permission.RECEIVE";
        return pm.checkPermission(permission, pkgName)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isRunningService(String query, Context c) {
        ActivityManager manager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 500 running services and matches on the exact process name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(500)) {
            if(service.process.equals(query))
                return(true);
        }
        return(false);
    }

    public static void setFirstTime(Context c)
    {
        PackageManager pm = c.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : appList)
        {
            // Non-system apps qualify when they are not this app and run a service in their
            // process, or when they hold the permission; system apps never qualify. The flag is
            // only ever set to true here, so earlier choices stay.
            if((((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && !app.packageName.equals(c.getPackageName()) && isRunningService(app.processName, c)) || (hasPermission(app.packageName, pm) && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean(app.packageName + "selector", true);

                editor.commit();
            }

        }
    }

    /**
     * Largest number of apps one stop call handles.
     */
    private static final int MAX = 3;


    public static void stop(Context c)
    {
        List<String> apps = getApps(c);
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        // Resets a position past the end, as after the list shrank; with an empty list size-1 is
        // -1, so curr becomes 0 and the loop does not run.
        if(curr > apps.size()-1)
            curr = 0;

        int i = curr;
        int count = 0;
            while (i < apps.size())
            {
                // Without root only background processes can be ended through ActivityManager;
                // with root, am force-stop is queued on the root shell instead.
                if(!RootTools.isAccessGiven())
                    activityManager.killBackgroundProcesses(apps.get(i));
                else
                {

                    command("am force-stop " + apps.get(i));
                }

                    Log.e("EVENT", "count:" + count + ", i:, size:" + apps.size() + ", curr" + curr + "\n");
                    // Reaching the last index ends the round and sends the next call back to index
                    // 0; with five apps and curr 3, indexes 3 and 4 are stopped and curr returns
                    // to 0.
                    if(i == apps.size()-1)
                    {
                        // wrapped around to the start: stop here
                        curr = 0;
                        break;
                    }
                    // Checked after stopping, so a call stops up to MAX apps from index curr and
                    // the next call starts at the one after. For example, curr 0 with five apps
                    // stops indexes 0, 1 and 2, and the next call 3 and 4.
                    if(count == MAX-1)
                    {
                        curr = i+1;
                        break;
                    }
                i++;
                count++;
            }
    }
}
