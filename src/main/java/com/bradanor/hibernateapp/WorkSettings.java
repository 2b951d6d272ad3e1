/*
 * Turns selected features off when the screen goes off and back on when it comes on again,
 * covering Wi‑Fi, Bluetooth, mobile data and master auto-sync. Each feature uses two keys in the
 * "prefs" preferences file: an S-prefixed key holds the user's choice, and a plain key records
 * whether the feature was on at screen-off. screenOn depends on those plain keys, so it only
 * restores what screenOff switched off. Mobile data is read and set through reflection on
 * ConnectivityManager, and reading falls back to a second lookup if the first fails.
 */
package com.bradanor.hibernateapp;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WorkSettings
{

	/*SCREEN OFF AND ON*/

	public static void screenOff(Context context)
	{

		SharedPreferences prefs = context.getSharedPreferences(
			"prefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor localEditor = prefs.edit();

		// Each plain key records the state at screen-off, and the S key of the same name says
		// whether the feature is managed at all.
		String wifi = "wifi";
		String SWifi = "Swifi";
		String bt = "bt";
		String SBt = "Sbt";
		String data = "data";
		String SData = "Sdata";
		String sync = "sync";
		String SSync = "Ssync";

		// Storing false when the feature is already off stops screenOn from turning it on: Wi‑Fi
		// off at screen-off gives "wifi"=false, so screenOn skips it.
		if (prefs.getBoolean(SWifi, false))
		{
			if (wifiEnabled(context))
			{
				localEditor.putBoolean(wifi, true);
				enableWifi(context, false);
			}
			else
				localEditor.putBoolean(wifi, false);
		}
		if (prefs.getBoolean(SBt, false))
		{
			if (btEnabled())
			{
				localEditor.putBoolean(bt, true);
				enableBt(false);
			}
			else
				localEditor.putBoolean(bt, false);
		}
		if (prefs.getBoolean(SData, false))
		{
			if (dataEnabled(context))
			{
				localEditor.putBoolean(data, true);
				enableData(context, false);
			}
			else
				localEditor.putBoolean(data, false);
		}
		if (prefs.getBoolean(SSync, false))
		{
			if (syncEnabled(context))
			{
				localEditor.putBoolean(sync, true);
				enableSync(false);
			}
			else
				localEditor.putBoolean(sync, false);
		}
		// commit writes synchronously, so the recorded states are stored before this method
		// returns and screenOn can read them.
		localEditor.commit();
	}

	public static void screenOn(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
			"prefs", Context.MODE_PRIVATE);

		String wifi = "wifi";
		String SWifi = "Swifi";
		String bt = "bt";
		String SBt = "Sbt";
		String data = "data";
		String SData = "Sdata";
		String sync = "sync";
		String SSync = "Ssync";

		// Both keys must be true, so a feature deselected after screen-off stays off even though
		// it was recorded as on.
		if (prefs.getBoolean(wifi, false) && prefs
			.getBoolean(SWifi, false))
			enableWifi(context, true);

		if (prefs.getBoolean(bt, false) && prefs.getBoolean(SBt, false))
			enableBt(true);

		if (prefs.getBoolean(data, false) && prefs.getBoolean(SData, false))
			enableData(context, true);

		if (prefs.getBoolean(sync, false) && prefs.getBoolean(SSync, false))
			enableSync(true);
	}

	/*CHECK IF OPTIONS ARE ENABLED*/

	public static boolean wifiEnabled(Context ctx)
	{
		final WifiManager wifi = (WifiManager) ctx
			.getSystemService(Context.WIFI_SERVICE);
		
		return wifi.isWifiEnabled();
	}

	public static boolean btEnabled()
	{
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

		// Gives false when the device has no adapter, and also while the adapter is turning on or
		// off, since only STATE_ON counts.
		return (bt != null) && (bt.getState() == BluetoothAdapter.STATE_ON);
	}

	public static boolean syncEnabled(Context context)
	{
		// The context is not used, because master auto-sync is a single global setting.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static boolean dataEnabled(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			// getDeclaredMethod finds only methods declared on the runtime class itself; any
			// exception here falls through to alternativeDataEnabled.
			final Class<?> conmanClass = Class.forName(cm.getClass().getName());
			final Method iConnectivityManagerMethod = conmanClass
				.getDeclaredMethod("getMobileDataEnabled");
			iConnectivityManagerMethod.setAccessible(true);
			return (Boolean) iConnectivityManagerMethod.invoke(cm);
		}
		catch (Exception e)
		{
			return alternativeDataEnabled(context);
		}
	}

	private static boolean alternativeDataEnabled(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

		Class<?> cmClass = cm.getClass();
		
		boolean mEnabled = false;
		
		Method method;

		try
		{
			// getMethod also finds inherited public methods; any of the four caught failures
			// leaves the result false.
			method = cmClass.getMethod("getMobileDataEnabled");
			
			mEnabled = (Boolean) method.invoke(cm);
		}
		catch (NoSuchMethodException nsme)
		{
			nsme.printStackTrace();
		}
		catch (IllegalAccessException pe)
		{
			pe.printStackTrace();
		}
		catch (IllegalArgumentException pe)
		{
			pe.printStackTrace();
		}
		catch (InvocationTargetException pe)
		{
			pe.printStackTrace();
		}

		return mEnabled;
	}

	/*ENABLE OPTIONS*/

	public static void enableWifi(Context ctx, boolean enabled)
	{
		Log.e("EVENT", "wifi:" + enabled + "\n");

		final WifiManager wifi = (WifiManager) ctx
			.getSystemService(Context.WIFI_SERVICE);

		if (enabled)
			wifi.setWifiEnabled(true);
		else
			wifi.setWifiEnabled(false);
	}

	public static void enableBt(boolean enabled)
	{
		Log.e("EVENT", "bt:" + enabled + "\n");

		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

		// With no Bluetooth adapter the call does nothing.
		if (bt != null)
		{
			if (enabled)
				bt.enable();
			else
				bt.disable();
		}
	}

	public static void enableSync(boolean enabled)
	{
		Log.e("EVENT", "sync:" + enabled + "\n");

		ContentResolver
			.setMasterSyncAutomatically(enabled);
	}

	public static void enableData(final Context context, boolean enabled)
	{
		Log.e("EVENT", "data:" + enabled + "\n");

		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

		final Class<?> conmanClass;
		try
		{
			conmanClass = Class.forName(cm.getClass().getName());
			// Reads the private mService field of the manager, then calls
			// setMobileDataEnabled(boolean) on that object; a failure of any caught kind is
			// printed and the data state is left unchanged.
			final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
				.get(cm);
			final Class<?> iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchFieldException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchMethodException e1)
		{
			e1.printStackTrace();
		}
		catch (InvocationTargetException e1)
		{
			e1.printStackTrace();
		}
	}

}
