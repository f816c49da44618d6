/*
 * Android side of a native wifi helper: a broadcast receiver that forwards wifi, connectivity and
 * location broadcasts to native callbacks, plus methods to query and change wifi state. The
 * constructor stores a native handle, registers the receiver on the application context and caches
 * the WifiManager that the other methods use. Saved networks are matched by the SSID wrapped in
 * double quotes, and returned names have those quotes stripped. Services and the activity are
 * reached through QtNative, so a Qt activity must exist before construction.
 */
package com.quaveno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Collections;
import java.util.List;

import org.qtproject.qt5.android.QtNative;

public class MyWifiManager extends BroadcastReceiver
{
	WifiManager wifiManager;
	/**
	 * Native handle set by the constructor; no Java method here reads it.
	 */
	public long cppobject;
	/**
	 * These callbacks take no arguments; onReceive picks one per broadcast and the native side is
	 * expected to query state back through the getters.
	 */
	public native void notifyWifiChange();
	public native void notifyWifiList();
	public native void notifyLocationStatus();

	public void openLocationSettings()
	{
		Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		QtNative.activity().startActivity(viewIntent);
	}

	public boolean checkLocationEnabled()
	{
		// Only API 23 and later read the location mode; older versions always report enabled, and
		// a failed read reports disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Context context = QtNative.getContext();
			try {
				int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
			} catch (Exception e) {
				e.printStackTrace();
				return false; // best guess...
			}
		}
		return true;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Location actions go to notifyLocationStatus, scan results to notifyWifiList, and every
		// other registered action, including supplicant, wifi state and connectivity changes,
		// falls through to notifyWifiChange.
		if (action.equals("android.location.MODE_CHANGED") ||
			action.equals("android.location.PROVIDERS_CHANGED")) {
			notifyLocationStatus();
		} else if (action.equals("android.net.wifi.SCAN_RESULTS")) {
			notifyWifiList();
		} else {
			notifyWifiChange();
		}
	}

	public MyWifiManager(long _cppobject)
	{
		cppobject = _cppobject;

		IntentFilter i = new IntentFilter();
		i.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		i.addAction("android.net.wifi.STATE_CHANGE");
    	i.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    	i.addAction("android.net.wifi.SCAN_RESULTS");
		i.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		i.addAction("android.location.MODE_CHANGED");
		QtNative.activity().getApplicationContext().registerReceiver(this, i);

		wifiManager = (WifiManager)(QtNative.activity().getSystemService(Context.WIFI_SERVICE));
	}

	/**
	 * Builds multi-line text: one "info:STATE" line per network (API 21+), then the supplicant
	 * state, then the result of getWifiNetworkState in parentheses.
	 */
	public String getDebugState() {
		String ret = new String();
		ConnectivityManager connManager = (ConnectivityManager)QtNative.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] nets = connManager.getAllNetworks();
			for (int i = 0; i < nets.length; ++i) {
				NetworkInfo net = connManager.getNetworkInfo(nets[i]);
				if (net != null)
					ret += net.toString() + ":" + net.getDetailedState().name() + "\n";
			}
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
			ret += "supplicant: " + wifiInfo.getSupplicantState().name();

		ret += "\n(state: " + getWifiNetworkState() + ")";
		return ret;
	}

	/**
	 * With enable set, binds the whole process to the first wifi-type network found and returns
	 * false if there is none; with enable cleared, passing null unbinds. Below API 23 nothing is
	 * changed and false is returned.
	 */
	public boolean bindToWifiNetwork(boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// bind the process to the wifi network
			ConnectivityManager connManager = (ConnectivityManager)QtNative.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (enable) {
				// bind process to network - find the connected one
				Network[] nets = connManager.getAllNetworks();
				for (int i = 0; i < nets.length; ++i) {
					NetworkInfo net = connManager.getNetworkInfo(nets[i]);
					if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
						connManager.bindProcessToNetwork(nets[i]);
						return true;
					}
				}
				return false; // not found
			} else {
				connManager.bindProcessToNetwork(null);
				return true;
			}
		} else {
			return false; // not supported on Android versions < 6.0
		}
	}

	public String getWifiNetworkState() {
		ConnectivityManager connManager = (ConnectivityManager)QtNative.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The per-type lookup is the fallback; on API 21+ it is replaced by the last wifi-type
		// network in the full list, if any. An empty string is returned when no wifi network info
		// exists.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// look for a wifi network among all networks
			Network[] nets = connManager.getAllNetworks();
			for (int i = 0; i < nets.length; ++i) {
				NetworkInfo net = connManager.getNetworkInfo(nets[i]);
				if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
					mWifi = net;
				}
			}
		}
		return mWifi != null ? mWifi.getDetailedState().name() : "";
	}

	public int getWifiState()
	{
		return wifiManager.getWifiState();
	}

	public String getWifiName()
	{
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String network_name;
		if (wifiInfo != null) {
			network_name = wifiInfo.getSSID();
			// Strips surrounding quotes: "\"Home\"" becomes "Home", while an unquoted SSID or the
			// bare two-character "\"\"" is returned unchanged. A null connection info yields null.
			if(network_name.startsWith("\"") && network_name.endsWith("\"") && network_name.length() > 2) {
				network_name = network_name.substring(1, network_name.length() - 1);
			}
		} else {
			network_name = null;
		}
		return network_name;
	}

	// The configured networks can't be read while wifi is off (null); then there are none.
	private List<WifiConfiguration> configuredNetworks()
	{
		List<WifiConfiguration> l = wifiManager.getConfiguredNetworks();
		return l != null ? l : Collections.<WifiConfiguration>emptyList();
	}

	/**
	 * Replaces any saved entry for name with a new one, then disconnects and enables it
	 * exclusively. If adding gives no id, enabling fails or anything throws, it falls back to
	 * setWifiConfig(name).
	 */
	public boolean setWifiConfig(String name, String auth, String key)
	{
		// search first for the network we want to add and remove it
		List<WifiConfiguration> l = configuredNetworks();
		for (WifiConfiguration i : l) {
			if (i.SSID != null && i.SSID.equals("\"" + name + "\"")) {
				wifiManager.removeNetwork(i.networkId);
				// Only the first matching entry is removed.
				break;
			}
		}

		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + name + "\"";
		// auth is compared case-sensitively, so "wpa-psk" or any unrecognised value produces an
		// open network with no key management.
		if (auth.equals("WEP")) {
			// WEP uses key slot 0, marked as the transmit key, with the key text quoted.
			conf.wepKeys[0] = "\"" + key + "\"";
			conf.wepTxKeyIndex = 0;
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		} else if (auth.equals("WPA-PSK")) {
			conf.preSharedKey = "\"" + key + "\"";
		} else {
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		try {
			int networkId = wifiManager.addNetwork(conf);
			// addNetwork returns a negative id on failure, which skips straight to the fallback.
			if (networkId >= 0) {
				wifiManager.disconnect();
				if (wifiManager.enableNetwork(networkId, true))
					return true;
			}
		} catch (Exception e) {
			// ignore here, we'll try to use setWifiConfig(String) below
			e.printStackTrace();
		}

		return setWifiConfig(name);
	}

	public boolean setWifiConfig(String name)
	{
		List<WifiConfiguration> l = configuredNetworks();
		for (WifiConfiguration i : l) {
			if (i.SSID != null && i.SSID.equals("\"" + name + "\"")) {
				wifiManager.disconnect();
				// The result of enableNetwork is ignored; finding a matching entry is enough to
				// return true.
				wifiManager.enableNetwork(i.networkId, true);
				return true;
			}
		}

		return false;
	}

	public boolean removeWifiConfig(String name)
	{
		List<WifiConfiguration> l = configuredNetworks();
		for (WifiConfiguration i : l) {
			if (i.SSID != null && i.SSID.equals("\"" + name + "\"")) {
				// Disabling is tried only when removal returns false, because || short-circuits;
				// the result is true if either call succeeds.
				return wifiManager.removeNetwork(i.networkId) || wifiManager.disableNetwork(i.networkId);
			}
		}

		return false;
	}

	public String[] listConfiguredNetworks()
	{
		List<WifiConfiguration> l = configuredNetworks();
		// The array has one slot per configured network, and an empty list gives an empty array.
		String[] rv = new String[l.size()];
		for (int i = 0; i < l.size(); ++i) {
			String s = l.get(i).SSID;
			// Unquoted or missing SSIDs become empty strings, so the array keeps one slot per
			// configured network.
			if (s != null && s.startsWith("\"") && s.endsWith("\"") && s.length() > 2) {
				rv[i] = s.substring(1, s.length() - 1);
			} else {
				rv[i] = "";
			}
		}
		return rv;
	}

	public String[] listAvailableNetworks()
	{
		// Unlike configured networks, SSIDs that have no surrounding quotes are returned exactly
		// as scanned.
		List<ScanResult> l = wifiManager.getScanResults();
		String[] rv = new String[l.size()];
		for (int i = 0; i < l.size(); ++i) {
			String s = l.get(i).SSID;
			if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 2) {
				rv[i] = s.substring(1, s.length() - 1);
			} else {
				rv[i] = s;
			}
		}
		return rv;
	}

	public void setWifiEnabled(boolean state)
	{
		wifiManager.setWifiEnabled(state);
	}

	public boolean isWifiEnabled()
	{
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The return value only says whether the scan request was accepted; results arrive later as a
	 * SCAN_RESULTS broadcast, which onReceive forwards to notifyWifiList.
	 */
	boolean scan() {
		return wifiManager.startScan();
	}
}
