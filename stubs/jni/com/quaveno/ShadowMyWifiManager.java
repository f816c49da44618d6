// Stand-in for the app's native (C++) side of MyWifiManager, which is not rebuilt: a Robolectric
// shadow that records each native callback with the receiver's cppobject.
package com.quaveno;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(MyWifiManager.class)
public class ShadowMyWifiManager extends ShadowBroadcastReceiver
{
    public static final List<String> received = new ArrayList<>();

    @RealObject
    private MyWifiManager realObject;

    @Implementation
    protected void notifyWifiChange()
    {
        received.add("notifyWifiChange " + realObject.cppobject);
    }

    @Implementation
    protected void notifyWifiList()
    {
        received.add("notifyWifiList " + realObject.cppobject);
    }

    @Implementation
    protected void notifyLocationStatus()
    {
        received.add("notifyLocationStatus " + realObject.cppobject);
    }

    @Resetter
    public static void reset()
    {
        received.clear();
    }
}
