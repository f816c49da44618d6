/*
 * Qt activity that moves Qt's splash image out of the Qt layout so that hideSplash removes it, and
 * records the device model and a tablet flag in static fields. onCreate runs the Qt setup first,
 * then stealQtSplash reads the Qt activity delegate's private layout and splash fields by
 * reflection. It reparents the splash into the window's root view and keeps both in m_root and
 * m_splash, which hideSplash later uses on the UI thread.
 */
package com.quaveno;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;

public class CommonActivity extends QtActivity
{
    private ViewGroup m_root;
    private View m_splash;
    public static boolean isTablet;
    public static String deviceName;

    public void hideSplash()
    {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Both fields stay null if stealQtSplash failed or found no splash, and they are
                // cleared after removal, so repeated calls only clear the background.
                if (m_root != null && m_splash != null) {
                    m_root.removeView(m_splash);
                    m_root = null;
                    m_splash = null;
                }
                getWindow().setBackgroundDrawable(null);
            }
        });
    }

    // Moves Qt's splash image out of the Qt layout into the root view, so it can be hidden later by hideSplash()
    private void stealQtSplash()
    {
        try {
            final QtActivityDelegate ad = QtNative.activityDelegate();

            // Relies on the delegate having fields named m_layout and m_splashScreen; any lookup
            // or cast failure is caught below and leaves m_root and m_splash unset.
            Field f_layout = ad.getClass().getDeclaredField("m_layout");
            f_layout.setAccessible(true);
            final QtLayout layout = (QtLayout)f_layout.get(ad);

            Field f_splash = ad.getClass().getDeclaredField("m_splashScreen");
            f_splash.setAccessible(true);
            final ImageView splash = (ImageView)f_splash.get(ad);

            if (splash != null) {
                ViewGroup root = (ViewGroup)splash.getRootView();
                layout.removeView(splash);
                // Clears the delegate's reference so it no longer points at the view now owned by
                // the root.
                f_splash.set(ad, null);
                root.addView(splash);

                m_root = root;
                m_splash = splash;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommonActivity()
    {
        QT_ANDROID_DEFAULT_THEME = "";
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        stealQtSplash();

        deviceName = android.os.Build.MODEL;
        // Uses a 600dp smallest-width cut-off: a device reporting 720 counts as a tablet, one
        // reporting 360 does not.
        isTablet = (getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }
}
