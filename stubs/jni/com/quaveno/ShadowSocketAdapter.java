// Stand-in for the app's native (C++) side of SocketAdapter, which is not rebuilt: a Robolectric
// shadow that records each native callback with its cppobject, copying the received bytes as the
// native side must.
package com.quaveno;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(SocketAdapter.class)
public class ShadowSocketAdapter
{
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    protected void dataReceived(long cppobject, byte[] data, int length, int address, int port)
    {
        received.add("dataReceived " + cppobject + " " + Arrays.toString(Arrays.copyOf(data, length))
                + " from " + address + ":" + port);
    }

    @Implementation
    protected void stopped(long cppobject)
    {
        received.add("stopped " + cppobject);
    }

    @Resetter
    public static void reset()
    {
        received.clear();
    }
}
