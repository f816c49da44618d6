/*
 * Tests MyWifiManager against Robolectric's wifi, connectivity and settings shadows. Each test
 * starts from a launched CommonActivity with connectWifi's state: connected to Home, Office and
 * Garage in range, and one wifi network. Broadcasts are checked through ShadowMyWifiManager's
 * received list, and configuration changes through WifiManager's configured networks, looked up by
 * quoted SSID. A shadow declared in the test makes the configured list unreadable while wifi is
 * off, so the null path is covered.
 */
package com.quaveno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class MyWifiManagerTest
{
    private CommonActivity activity;
    private WifiManager wm;
    private MyWifiManager wifi;

    @Before
    public void launch()
    {
        activity = Example.launch();
        wm = Example.connectWifi(activity);
        // 5 is echoed in every recorded notification, as in notifyWifiList 5.
        wifi = new MyWifiManager(5);
    }

    private WifiConfiguration configured(String name)
    {
        // WifiConfiguration keeps the SSID in quotes, so the bare name is wrapped before
        // comparing; a null result means there is no such network.
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + name + "\""))
                return c;
        }
        return null;
    }

    @Test
    public void broadcastsReachTheirCallbacks()
    {
        for (String action : new String[] {WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
                LocationManager.MODE_CHANGED_ACTION, ConnectivityManager.CONNECTIVITY_ACTION}) {
            activity.sendBroadcast(new Intent(action));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Each action maps to one callback, in the order sent: scan results to notifyWifiList,
        // location mode to notifyLocationStatus, and connectivity to notifyWifiChange.
        assertEquals(Arrays.asList("notifyWifiList 5", "notifyLocationStatus 5", "notifyWifiChange 5"),
                ShadowMyWifiManager.received);
    }

    @Test
    public void locationFollowsLocationMode()
    {
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(wifi.checkLocationEnabled());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        // Sensors-only, without network location, still counts as enabled.
        assertTrue(wifi.checkLocationEnabled());
        wifi.openLocationSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void setWifiConfigPerAuthAndReplacesSameSsid()
    {
        assertTrue(wifi.setWifiConfig("Lab", "WEP", "abcde"));
        WifiConfiguration wep = configured("Lab");
        // The WEP key is stored quoted in slot 0, which is also the transmit index; the
        // five-character key pairs with the 40-bit group cipher.
        assertEquals("\"abcde\"", wep.wepKeys[0]);
        assertEquals(0, wep.wepTxKeyIndex);
        assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(wep.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));

        assertTrue(wifi.setWifiConfig("Office", "WPA-PSK", "old"));
        // Configuring the same SSID again replaces the entry, so the key is the newer one and the
        // count below stays at three.
        assertTrue(wifi.setWifiConfig("Office", "WPA-PSK", "new"));
        assertEquals("\"new\"", configured("Office").preSharedKey);

        assertTrue(wifi.setWifiConfig("Cafe", "", ""));
        // An empty auth type gives an open network: no pre-shared key and key management NONE.
        assertNull(configured("Cafe").preSharedKey);
        assertTrue(configured("Cafe").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(3, wm.getConfiguredNetworks().size());

        assertTrue(wifi.removeWifiConfig("Lab"));
        assertFalse(wifi.removeWifiConfig("Nowhere"));
        // Names come back without quotes in the order they were added, with Lab gone; removing an
        // unknown name gives false.
        assertArrayEquals(new String[] {"Office", "Cafe"}, wifi.listConfiguredNetworks());
    }

    @Test
    public void listsKeepOrDropUnquotedNames()
    {
        WifiConfiguration plain = new WifiConfiguration();
        plain.SSID = "Plain";
        wm.addNetwork(plain);
        // An SSID stored without quotes is listed as an empty string, while scan results are
        // listed bare whether or not they were quoted.
        assertArrayEquals(new String[] {""}, wifi.listConfiguredNetworks());
        assertArrayEquals(new String[] {"Office", "Garage"}, wifi.listAvailableNetworks());
    }

    @Implements(WifiManager.class)
    public static class ShadowWifiManagerOff extends ShadowWifiManager
    {
        // As on a device, the configured networks can't be read while wifi is off.
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks()
        {
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    @Test
    @Config(shadows = ShadowWifiManagerOff.class)
    public void configuredNetworksWhileWifiIsOff()
    {
        wifi.setWifiEnabled(false);
        // With the configured list null, listing gives an empty array and removal reports false; a
        // failing addNetwork makes setWifiConfig return false.
        assertArrayEquals(new String[0], wifi.listConfiguredNetworks());
        assertFalse(wifi.removeWifiConfig("Office"));
        shadowOf(wm).setAddNetworkFailure();
        assertFalse(wifi.setWifiConfig("Office", "WPA-PSK", "key"));
    }

    @Test
    public void wifiStateAndName()
    {
        assertEquals("Home", wifi.getWifiName());
        // CONNECTED matches the state that connectWifi gave the network.
        assertEquals("CONNECTED", wifi.getWifiNetworkState());
        wifi.setWifiEnabled(false);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
    }

    @Test
    public void bindToWifiNetworkOnlyWhenThereIsOne()
    {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        assertTrue(wifi.bindToWifiNetwork(true));
        // true binds the whole process to the one wifi network and false clears the binding; once
        // no networks are left, true fails.
        assertEquals(cm.getAllNetworks()[0], cm.getBoundNetworkForProcess());
        assertTrue(wifi.bindToWifiNetwork(false));
        assertNull(cm.getBoundNetworkForProcess());
        shadowOf(cm).clearAllNetworks();
        assertFalse(wifi.bindToWifiNetwork(true));
    }
}
