// Stand-in for Qt for Android's QtNative (no registry serves Qt's Java side): hands out the
// running Qt activity, its context and its delegate.
package org.qtproject.qt5.android;

import android.app.Activity;
import android.content.Context;

public class QtNative
{
    static Activity m_activity;
    static QtActivityDelegate m_activityDelegate;

    public static Activity activity()
    {
        return m_activity;
    }

    /**
     * Activity only; Qt's own falls back to a service.
     */
    public static Context getContext()
    {
        return m_activity;
    }

    public static QtActivityDelegate activityDelegate()
    {
        return m_activityDelegate;
    }
}
