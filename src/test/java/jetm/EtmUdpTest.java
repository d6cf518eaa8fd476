/*
 * Checks EtmUdp's packets byte by byte. search() runs GetList on the test thread while
 * answerSearch, on a second thread, records the request and answers with a mix of rejected and
 * accepted replies. The settings test then reads the packets from SetIP, SetMask and SetPwd off
 * the same socket, in the order they were sent. GetList writes etm2's static arrays, so each test
 * searches first rather than relying on rows left by another test.
 */
package jetm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs EtmUdp against a device played by a loopback socket on etm2.ETM_PORT. */
public class EtmUdpTest {
    private DatagramSocket dev;
    private EtmUdp udp;
    private byte[] request;

    @Before
    public void open() throws Exception {
        dev = new DatagramSocket(new InetSocketAddress("127.0.0.1", etm2.ETM_PORT));
        // Two seconds lets receive throw when EtmUdp sends nothing, so the test fails instead of
        // hanging.
        dev.setSoTimeout(2000);
        udp = new EtmUdp();
    }

    @After
    public void close() {
        dev.close();
    }

    private DatagramPacket receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[256], 256);
        dev.receive(p);
        return p;
    }

    /** The next packet the device gets, cut to its length. */
    private byte[] next() throws Exception {
        DatagramPacket p = receive();
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    private static byte[] reply(int len, int code, int last) {
        byte[] r = new byte[len];
        r[0] = 0x43; r[1] = 0x21; r[2] = (byte) (code >> 8); r[3] = (byte) code;
        byte[] rest = {10, 0, 0, (byte) last, (byte) 255, (byte) 255, (byte) 255, 0,
            0x00, 0x1A, 0x2B, 0x3C, 0x4D, (byte) last, 0x1F, (byte) 0x90};
        System.arraycopy(rest, 0, r, 4, rest.length);
        return r;
    }

    /** Answers the search request the device gets with rejected and accepted replies. */
    private void answerSearch() throws Exception {
        DatagramPacket req = receive();
        request = Arrays.copyOf(req.getData(), req.getLength());
        byte[] good128 = reply(128, 12345, 2);
        System.arraycopy("Lab".getBytes(), 0, good128, 20, 3);
        System.arraycopy("Box-9".getBytes(), 0, good128, 40, 5);
        byte[] badHeader = reply(20, 51580, 7);
        badHeader[1] = 0x22;
        SocketAddress to = req.getSocketAddress();
        // A wrong header byte, code 4660 at length 20 and code 51580 at length 21 are each
        // dropped. That leaves the 20-byte 51580 reply and the 128-byte 12345 reply as rows 0 and
        // 1, in arrival order.
        for (byte[] r : new byte[][] {badHeader, reply(20, 4660, 8), reply(21, 51580, 9),
                                      reply(20, 51580, 1), good128}) {
            dev.send(new DatagramPacket(r, r.length, to));
        }
    }

    private void search() throws Exception {
        // An exception here is dropped, so a failed answer shows up only in the assertions.
        Thread t = new Thread(() -> { try { answerSearch(); } catch (Exception e) { } });
        t.start();
        udp.GetList();
        // Joining ensures the request field has been written before the assertions read it.
        t.join();
    }

    @Test
    public void searchListsEveryAcceptedReply() throws Exception {
        search();

        byte[] want = new byte[20];
        System.arraycopy("C!09".getBytes(), 0, want, 0, 4);
        assertArrayEquals(want, request);
        assertEquals(2, etm2.m_Rows);
        // A 20-byte reply gives empty name and model strings, not null.
        assertArrayEquals(new String[] {"10.0.0.1", "255.255.255.0", "00-1A-2B-3C-4D-01", "8080", "", ""},
            etm2.m_Txt[0]);
        assertArrayEquals(new String[] {"10.0.0.2", "255.255.255.0", "00-1A-2B-3C-4D-02", "8080", "Lab", "Box-9"},
            etm2.m_Txt[1]);
        // Only the first 20 bytes are kept, so the name and model at offsets 20 and 40 are not in
        // m_Data.
        assertArrayEquals(reply(20, 12345, 2), etm2.m_Data[1]);
    }

    @Test
    public void settingsSendTheRowsMacAndNewValues() throws Exception {
        search();
        udp.SetPwd(1, ""); // sends nothing, so the next packet is SetIP's
        udp.SetIP(1, new byte[] {10, 0, 0, 42});
        udp.SetMask(1, new byte[] {(byte) 255, (byte) 255, 0, 0});
        udp.SetPwd(1, "secret");

        byte[] ip = reply(20, 12345, 2);
        System.arraycopy(new byte[] {'C', '!', '0', ':', 10, 0, 0, 42}, 0, ip, 0, 8);
        assertArrayEquals(ip, next());
        byte[] mask = reply(20, 12345, 2);
        System.arraycopy(new byte[] {'C', '!', '0', ';'}, 0, mask, 0, 4);
        System.arraycopy(new byte[] {(byte) 255, (byte) 255, 0, 0}, 0, mask, 8, 4);
        assertArrayEquals(mask, next());
        // The packet is 104 bytes: command, the values 3 and 6, the MAC at 6-11, the value 5, the
        // password length at 13 and the password from 14, with the rest zero.
        byte[] pwd = new byte[104];
        System.arraycopy(new byte[] {'C', '!', '0', '?', 3, 6, 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 2, 5, 6}, 0, pwd, 0, 14);
        System.arraycopy("secret".getBytes(), 0, pwd, 14, 6);
        assertArrayEquals(pwd, next());
    }
}
