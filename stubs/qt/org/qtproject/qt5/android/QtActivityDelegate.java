// Stand-in for Qt for Android's QtActivityDelegate (no registry serves Qt's Java side): sets a
// QtLayout holding the splash image as the activity's content and registers the activity with
// QtNative. The splash is a plain solid colour.
package org.qtproject.qt5.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class QtActivityDelegate
{
    private QtLayout m_layout;
    private ImageView m_splashScreen;

    public QtActivityDelegate(Activity activity)
    {
        m_layout = new QtLayout(activity);
        m_splashScreen = new ImageView(activity);
        m_splashScreen.setImageDrawable(new ColorDrawable(0xff2e7d32));
        m_layout.addView(m_splashScreen);
        activity.setContentView(m_layout);
        QtNative.m_activity = activity;
        QtNative.m_activityDelegate = this;
    }
}
