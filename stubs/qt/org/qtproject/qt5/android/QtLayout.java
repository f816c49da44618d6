// Stand-in for Qt for Android's QtLayout (no registry serves Qt's Java side): the view group that
// holds Qt's views.
package org.qtproject.qt5.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout; Qt's own positions children absolutely.
 */
public class QtLayout extends FrameLayout
{
    public QtLayout(Context context)
    {
        super(context);
    }
}
