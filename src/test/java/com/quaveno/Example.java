package com.quaveno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: launches CommonActivity as Android launches the app, then does what the
 * native (C++) side does with it. Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    static CommonActivity launch()
    {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quaveno");
        return Robolectric.buildActivity(CommonActivity.class, main).setup().get();
    }

    @Test
    public void run()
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
    }
}
