/*
 * Checks, under Robolectric, what launching CommonActivity leaves behind. The splash image ends up
 * as the last child of the window's decor view and the Qt layout is left empty. deviceName is
 * taken from Build.MODEL, and isTablet is set only when the smallest width is 600dp. The last test
 * calls hideSplash from a worker thread and drains the main looper before checking, then calls it
 * again to show that a second call changes nothing.
 */
package com.quaveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest
{
    @Test
    public void launchMovesSplashToRootAndReadsDevice()
    {
        CommonActivity activity = Example.launch();
        ViewGroup root = (ViewGroup)activity.getWindow().getDecorView();
        ViewGroup qtLayout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        // The last child is the topmost one, drawn over the content.
        View splash = root.getChildAt(root.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(0, qtLayout.getChildCount());
        assertEquals(Build.MODEL, CommonActivity.deviceName);
        assertFalse(CommonActivity.isTablet);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreenIsTablet()
    {
        Example.launch();
        assertTrue(CommonActivity.isTablet);
    }

    @Test
    public void hideSplashFromAnotherThreadThenAgain() throws Exception
    {
        CommonActivity activity = Example.launch();
        ViewGroup root = (ViewGroup)activity.getWindow().getDecorView();
        View splash = root.getChildAt(root.getChildCount() - 1);
        Thread t = new Thread(activity::hideSplash);
        t.start();
        t.join();
        // Runs whatever hideSplash left queued on the main thread, so the checks below see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getParent());
        assertNull(root.getBackground());
        // Saved to prove that the repeat call below removes no further view and leaves the same
        // first child in place.
        int left = root.getChildCount();
        View content = root.getChildAt(0);

        activity.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, root.getChildCount());
        assertSame(content, root.getChildAt(0));
    }
}
