/*
 * Tests SocketAdapter's UDP bridge on the loopback interface. A datagram sent to itself by unicast
 * and one sent to a multicast group both reach ShadowSocketAdapter, followed by a stop report on
 * close. A bad interface name fails without holding on to the port.
 */
package com.quaveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketAdapterTest
{
    private static final int LOOPBACK = 0x7f000001, GROUP = 0xef010203;

    @Test
    public void datagramsReachNativeSideUntilClosed() throws Exception
    {
        int port = Example.freePort();
        SocketAdapter socket = new SocketAdapter(port, "lo", GROUP);
        socket.startListening(9);
        // 200 wraps to -56 as a signed Java byte.
        byte[] small = {1, 2, (byte)200};
        // 1500 bytes are sent, but the report holds only the first 1024.
        byte[] large = new byte[1500];
        Arrays.fill(large, (byte)7);
        socket.send(small, LOOPBACK, port);
        Example.await(ShadowSocketAdapter.received, 1);
        socket.send(large, GROUP, port);
        Example.await(ShadowSocketAdapter.received, 2);
        socket.close();
        Example.await(ShadowSocketAdapter.received, 3);
        // The sender is the loopback address both times, the group send included.
        String from = " from " + LOOPBACK + ":" + port;
        assertEquals(Arrays.asList("dataReceived 9 [1, 2, -56]" + from,
                "dataReceived 9 " + Arrays.toString(Arrays.copyOf(large, 1024)) + from, "stopped 0"),
                ShadowSocketAdapter.received);
    }

    @Test
    public void unknownInterfaceThrowsAndReleasesPort() throws Exception
    {
        int port = Example.freePort();
        assertThrows(Exception.class, () -> new SocketAdapter(port, "nosuchif0", GROUP));
        // Binding the port again succeeds only if the failed constructor closed its socket.
        new DatagramSocket(port).close();
    }

    @Test
    public void ipv4RoundTripsHighBytes() throws Exception
    {
        // Octets of 128 and up check the sign handling in both directions.
        int address = 0xefff80c8;
        assertEquals("239.255.128.200", SocketAdapter.fromIpv4(address).getHostAddress());
        assertEquals(address, SocketAdapter.toIpv4(SocketAdapter.fromIpv4(address)));
    }
}
