// Stand-in for Qt for Android's QtActivity (no registry serves Qt's Java side): onCreate starts
// Qt's delegate, which shows the splash; the native Qt program is not loaded.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtActivityDelegate;

public class QtActivity extends Activity
{
    protected String QT_ANDROID_DEFAULT_THEME = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new QtActivityDelegate(this);
    }
}
