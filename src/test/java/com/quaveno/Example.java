/*
 * Drives the app the way Android and its native side would: launch builds CommonActivity from the
 * package's launcher intent, and run then calls the activity's and MyWifiManager's Java methods
 * and prints each result. The helpers are shared with the other tests. connectWifi feeds the
 * device's wifi and connectivity state through Robolectric shadows, freePort picks a UDP port, and
 * await polls the received lists that the shadow native callbacks append to. Nothing is asserted;
 * the output is for reading.
 */
package com.quaveno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the program: launches CommonActivity as Android launches the app, then does what the
 * native (C++) side does with it. Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    static CommonActivity launch()
    {
        // Resolves the launcher activity of package com.quaveno from the manifest, so the activity
        // starts with the intent Android would give it; setup then takes it through create, start,
        // resume and visible.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quaveno");
        return Robolectric.buildActivity(CommonActivity.class, main).setup().get();
    }

    static ScanResult scanResult(String ssid)
    {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    /** The device's wifi, as input: connected to "Home", and two networks in range. */
    static WifiManager connectWifi(Context context)
    {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        // One scan name keeps its surrounding quotes and the other has none; listAvailableNetworks
        // is expected to give both bare, as Office and Garage.
        shadowOf(wm).setScanResults(Arrays.asList(scanResult("\"Office\""), scanResult("Garage")));
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow's default networks with a single connected wifi network, so
        // bindToWifiNetwork has exactly one network to find.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return wm;
    }

    /** Waits, at most five seconds, until the native side has received count reports. */
    static void await(List<String> received, int count) throws InterruptedException
    {
        // 500 tries of 10 ms give the five seconds; on timeout it simply returns, so callers see
        // the shortfall only in what they print or assert next.
        for (int i = 0; i < 500 && received.size() < count; ++i) {
            Thread.sleep(10);
        }
    }

    static int freePort() throws Exception
    {
        // Port 0 lets the system pick a free UDP port, and the socket closes before returning so
        // SocketAdapter can bind that port; another socket could still take it in between.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void run() throws Exception
    {
        CommonActivity activity = launch();
        ViewGroup root = (ViewGroup)activity.getWindow().getDecorView();
        ViewGroup qtLayout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("launched " + activity.getComponentName().flattenToShortString());
        System.out.println("splash in root view: " + root.getChildAt(root.getChildCount() - 1)
                + ", views left in Qt layout: " + qtLayout.getChildCount());
        System.out.println("deviceName: " + CommonActivity.deviceName + ", isTablet: " + CommonActivity.isTablet);
        int before = root.getChildCount();
        activity.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("hideSplash: root views " + before + " -> " + root.getChildCount());

        // What the native side does: create the wifi bridge with its own address, then call it.
        MyWifiManager wifi = new MyWifiManager(42);
        for (String action : new String[] {WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
                LocationManager.MODE_CHANGED_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION}) {
            activity.sendBroadcast(new Intent(action));
        }
        // Broadcast receivers run on the main looper, so nothing is recorded until it idles; each
        // record carries the 42 given to the constructor, as in notifyWifiList 42.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native side received: " + ShadowMyWifiManager.received);

        // Device state is set after the broadcasts and before the queries, so the getters read
        // Home, one connected network and high-accuracy location.
        connectWifi(activity);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        System.out.println("getWifiState: " + wifi.getWifiState() + ", isWifiEnabled: " + wifi.isWifiEnabled()
                + ", getWifiName: " + wifi.getWifiName() + ", getWifiNetworkState: " + wifi.getWifiNetworkState());
        System.out.println("getDebugState: " + wifi.getDebugState());
        System.out.println("checkLocationEnabled: " + wifi.checkLocationEnabled());
        System.out.println("setWifiConfig WPA-PSK: " + wifi.setWifiConfig("Office", "WPA-PSK", "secret")
                + ", WEP: " + wifi.setWifiConfig("Lab", "WEP", "abcde") + ", open: " + wifi.setWifiConfig("Cafe", "", ""));
        System.out.println("listConfiguredNetworks: " + Arrays.toString(wifi.listConfiguredNetworks()));
        System.out.println("removeWifiConfig Lab: " + wifi.removeWifiConfig("Lab")
                + ", then: " + Arrays.toString(wifi.listConfiguredNetworks()));
        System.out.println("listAvailableNetworks: " + Arrays.toString(wifi.listAvailableNetworks()) + ", scan: " + wifi.scan());
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // String concatenation evaluates left to right, so the binding made by true is read before
        // false clears it.
        System.out.println("bindToWifiNetwork true: " + wifi.bindToWifiNetwork(true) + " (bound to " + cm.getBoundNetworkForProcess()
                + "), false: " + wifi.bindToWifiNetwork(false) + " (bound to " + cm.getBoundNetworkForProcess() + ")");
        wifi.setWifiEnabled(false);
        System.out.println("setWifiEnabled false, isWifiEnabled: " + wifi.isWifiEnabled());
        wifi.openLocationSettings();
        System.out.println("openLocationSettings started: " + shadowOf(activity).getNextStartedActivity());

        // The multicast bridge on the loopback interface, group 239.1.2.3.
        int port = freePort(), loopback = 0x7f000001, group = 0xef010203;
        SocketAdapter socket = new SocketAdapter(port, "lo", group);
        // 77 comes back to the native side in every dataReceived report.
        socket.startListening(77);
        socket.send("to loopback".getBytes("US-ASCII"), loopback, port);
        // Waiting after each step keeps the reports in order: the loopback datagram, then the
        // group datagram, then the report from close.
        await(ShadowSocketAdapter.received, 1);
        socket.send("to group".getBytes("US-ASCII"), group, port);
        await(ShadowSocketAdapter.received, 2);
        socket.close();
        await(ShadowSocketAdapter.received, 3);
        System.out.println("SocketAdapter on lo:" + port + ", group " + SocketAdapter.fromIpv4(group).getHostAddress()
                + "; native side received:");
        for (String r : ShadowSocketAdapter.received) {
            System.out.println("  " + r);
        }
    }
}
