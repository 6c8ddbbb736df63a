/*
 * Robolectric tests that drive GraphScreen's UDP bridge against two local datagram sockets that
 * act as the receiving peer. Each test starts the bridge at the first socket's port with one or
 * two sensor addresses and feeds it simulated notifications. It then reads the text lines that
 * arrive, and the second sensor's lines are expected one port higher. Commands go back from the
 * first socket to whatever address the last line came from, and written polls until they reach a
 * sensor characteristic.
 */
package com.priririx.wifilink.ui.graph;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UdpTest {

    private DatagramSocket peer;
    /**
     * Bound to peer's port plus one, where lines for the second sensor address are expected.
     */
    private DatagramSocket peerNext;
    /**
     * Set by receive and used by command, so a test must receive at least once before it sends a
     * command.
     */
    private SocketAddress lastSender;

    @Before
    public void openPeer() throws Exception {
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port for peer, but the next port up may be taken; on
        // BindException peer is closed and the pair is tried again until both bind.
        while (peerNext == null) {
            peer = new DatagramSocket(0, localhost);
            try {
                peerNext = new DatagramSocket(peer.getLocalPort() + 1, localhost);
            } catch (java.net.BindException e) {
                peer.close();
            }
        }
        // With a five-second timeout, receive throws instead of hanging when no line arrives.
        peer.setSoTimeout(5000);
        peerNext.setSoTimeout(5000);
    }

    @After
    public void closePeer() {
        GraphScreen.closeAll();
        peer.close();
        peerNext.close();
    }

    private String receive(DatagramSocket socket) throws Exception {
        // DatagramSocket.receive cuts a longer datagram down to this 1000-byte buffer.
        DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
        socket.receive(packet);
        lastSender = packet.getSocketAddress();
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private void command(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(bytes, bytes.length, lastSender));
    }

    /** Waits for the app's UDP threads to write the characteristic. */
    private static byte[] written(String code) throws InterruptedException {
        // Polls up to 200 times at 10 ms each, about two seconds, and runs GraphScreen.idle(0)
        // every round. A value still null is returned anyway, so the assertion fails rather than
        // hanging.
        for (int i = 0; i < 200 && GraphScreen.characteristic(ADDRESS_A, code).getValue() == null; i++) {
            Thread.sleep(10);
            GraphScreen.idle(0);
        }
        return GraphScreen.characteristic(ADDRESS_A, code).getValue();
    }

    @Test
    public void samplesAndAcknowledgementsArriveAsLines() throws Exception {
        GraphScreen.start("127.0.0.1", peer.getLocalPort(), ADDRESS_A, ADDRESS_B);

        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        // The expected line for sample16(100) holds 16 values of raw/10, from 10.0 to 11.5, then
        // ten 0.0 fields, then (1 << 16) + 2 = 65538, then CRLF.
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            expected.append((100 + i) / 10f).append(',');
        }
        expected.append("0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,").append((1 << 16) + 2).append("\r\n");
        assertEquals(expected.toString(), receive(peer));

        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(200));
        // Only the first field is checked: 200 / 10 gives 20.0, and it arrives on the second
        // socket.
        assertEquals("20.0,", receive(peerNext).substring(0, 5));

        // These two bytes from sensor A are expected to come out as a '#'-prefixed status line,
        // not a sample line.
        GraphScreen.notifyBytes(ADDRESS_A, (byte) 2, (byte) 16);
        assertEquals("#SD-Card Started Recording Successfully. \r\n", receive(peer));
    }

    @Test
    public void commandsSentBackAreWrittenToTheSensor() throws Exception {
        GraphScreen.start("127.0.0.1", peer.getLocalPort(), ADDRESS_A);
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        receive(peer);

        command("TAG=run1");
        assertArrayEquals("run1".getBytes(StandardCharsets.UTF_8), written("1925"));

        // The test expects only the bytes {1, 2} in characteristic 1926 after the malformed SDCxy
        // and the valid SDC12.
        command("SDCxy");
        command("SDC12");
        assertArrayEquals(new byte[]{1, 2}, written("1926"));

        // Checks that sample lines still arrive after commands have been handled.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(300));
        assertEquals("30.0,", receive(peer).substring(0, 5));
    }
}
