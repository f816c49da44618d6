/*
 * Multicast UDP socket bridge for native code: the constructor opens a socket on a port, binds it
 * to a named interface and joins an IPv4 group given as an int. startListening stores a native
 * handle and starts a thread that passes each received packet to dataReceived. When receive
 * throws, for example once close has run, the thread calls stopped. IPv4 addresses cross the
 * native boundary as ints in big-endian byte order.
 */
package com.quaveno;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class SocketAdapter {

    static InetAddress fromIpv4(int x) throws Exception {
        byte[] b = new byte[4];
        // Most significant byte first: 0xC0A80001 gives bytes 192, 168, 0, 1.
        b[0] = (byte) ((x >> 24) & 0xff);
        b[1] = (byte) ((x >> 16) & 0xff);
        b[2] = (byte) ((x >> 8) & 0xff);
        b[3] = (byte) ((x >> 0) & 0xff);
        return InetAddress.getByAddress(b);
    }

    static int toIpv4(InetAddress ip) {
        byte[] b = ip.getAddress();
        // Masking with 0xff undoes Java's signed bytes, so 192 stays 192 instead of becoming -64
        // before shifting.
        return (((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) |
                ((b[2] & 0xff) << 8) | ((b[3] & 0xff) << 0));
    }

    private InetSocketAddress group;
    private NetworkInterface netif;
    private MulticastSocket socket;
    SocketAdapter(int port, String ifname, int mcast_addr) throws Exception {
        try {
            socket = new MulticastSocket(port);
            netif = NetworkInterface.getByName(ifname);
            socket.setNetworkInterface(netif);

            group = new InetSocketAddress(fromIpv4(mcast_addr), port);
            socket.joinGroup(group, netif);
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                socket.close();
            }
            throw e;
        }
    }

    void send(byte[] b, int ip, int port) throws Exception {
        InetAddress addr = fromIpv4(ip);
        DatagramPacket pkt = new DatagramPacket(b, b.length, addr, port);
        socket.send(pkt);
    }

    /**
     * Synchronized with close, so a callback never runs while the handle is being zeroed; after
     * close it reports handle 0. The data array is the reused receive buffer, valid only up to the
     * given length.
     */
    synchronized void reportDataReceived(DatagramPacket out) {
        dataReceived(
                cppobject,
                out.getData(),
                out.getLength(),
                toIpv4(out.getAddress()),
                out.getPort());
    }

    synchronized void reportStopped() {
        stopped(cppobject);
    }

    synchronized void close() throws Exception {
        cppobject = 0;
        if (socket != null) {
            try {
                socket.leaveGroup(group, netif);
            } catch (Exception e) {
            }
            socket.close();
            socket = null;
        }
    }

    private long cppobject;
    synchronized void startListening(long _cppobject) {
        cppobject = _cppobject;

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // One 1024-byte buffer serves every packet; longer datagrams are truncated to
                    // fit.
                    byte[] b = new byte[1024];
                    DatagramPacket out = new DatagramPacket(b, b.length);
                    while (true) {
                        socket.receive(out);
                        reportDataReceived(out);
                    }
                } catch (Exception e) {
                    // probably socket closed
                    reportStopped();
                }
            } };

        t.start();
    }

    public native void dataReceived(long cppobject, byte[] data, int length, int address, int port);

    public native void stopped(long cppobject);

}
