/*
 * Switches the cpu0 frequency governor between a power-saving choice and the one that was in use
 * before. work reads the "cpuState" flag, saves the current governor as the default on its first
 * run, then calls battery for true or stock for false. Writes echo into the sysfs file through a
 * root shell and only log the outcome; reads run cat in a plain process.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;

public class WorkCPU
{

    /**
     * Preference key for the governor saved on the first run of work; "crash" as the default value
     * marks that none is stored yet.
     */
    private final static String defaultGovernorKey = "defaultGovernor";

    /**
     * Writes the first name, in the fixed order conservative first and powersave last, that occurs
     * in the available list; if none occurs, or the list read back empty, nothing is written.
     * Matching uses contains on the whole list, so "ondemand interactive powersave" selects
     * powersave.
     */
    public static void battery()
    {
        String gov = getGovs();
        if(gov.contains("conservative"))
        {
            command("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        }
        else
        {
            if(gov.contains("wheatley"))
            {
                command("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("ondemandx"))
            {
                command("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("smoothass"))
            {
                command("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("lagfree"))
            {
                command("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("scary"))
            {
                command("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("smartassV2"))
            {
                command("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
            else if(gov.contains("powersave"))
            {
                command("echo \"powersave\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            }
        }
    }

    private static void command(final String c)
    {
        try
        {
            // getShell(true) asks for a root shell and the command is queued on it, so the method
            // returns before the write happens. A shell failure, timeout or denied root is printed
            // and otherwise ignored, so callers cannot tell whether the governor changed.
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

    // runs the command (reading these files needs no root) and returns what it prints
    private static String readOutput(String c)
    {
        try
        {
            // The \\A delimiter makes next return all output as one token, trimmed; no output
            // makes next throw, which, like any failure to run, yields an empty string.
            return new Scanner(Runtime.getRuntime().exec(c).getInputStream()).useDelimiter("\\A").next().trim();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public static String currGov()
    {
        return readOutput("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
    }

    public static String getGovs()
    {
        return readOutput("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
    }

    public static void stock(Context c)
    {
        SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Writes back the governor that work saved before calling here.
        String defaultGov = prefs.getString(defaultGovernorKey, "crash");
        command("echo \"" + defaultGov + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
    }

    public static void work(Context c)
    {
        SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        Boolean state = prefs.getBoolean("cpuState", false);

        // Only the first call records a default, and it does so before any write, so the saved
        // value is the governor in use before this class changed it. If that read fails, an empty
        // name is saved and, not being "crash", is kept.
        if(prefs.getString(defaultGovernorKey, "crash").equals("crash"))
        {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(defaultGovernorKey, currGov());

            editor.commit();
        }

        if(state)
        {
            battery();
            Log.e("EVENT","MODIFIED\n");
        }
        else
        {
            Log.e("EVENT","STOCK\n");
            stock(c);
        }

        // The write is queued on the root shell, so this log may still show the governor from
        // before the change.
        Log.e("EVENT","YOURGOV" + currGov() + "\n");

    }

}
