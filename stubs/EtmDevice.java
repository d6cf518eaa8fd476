// Stand-in for the network devices that jetm finds and sets up; no real device is on these
// machines. It plays two devices on UDP 127.0.0.1, port etm2.ETM_PORT, each with its own state,
// answers the search and applies IP, mask and password changes, printing a line for each.
// Start it with: java stubs/EtmDevice.java
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Loops forever on one socket, dropping any datagram shorter than four bytes or not starting with
 * the expected three-byte header, then chooses by the fourth byte and the exact length. A search
 * gets one reply per device, sent back to the sender. IP, mask and password changes find their
 * device by MAC, are kept only in memory and send no reply, and an unknown MAC is silently
 * ignored.
 */
public class EtmDevice {
    static final int ETM_PORT = 1500; // etm2.ETM_PORT

    static class Device {
        int code;
        byte[] ip, mask, mac;
        int port;
        String name, model; // null: the device answers in the 20-byte form
        String password = "";

        Device(int code, byte[] ip, byte[] mask, byte[] mac, int port, String name, String model) {
            this.code = code; this.ip = ip; this.mask = mask; this.mac = mac; this.port = port;
            this.name = name; this.model = model;
        }

        byte[] reply() {
            byte[] r = new byte[name == null ? 20 : 128];
            r[0] = 0x43; r[1] = 0x21;
            r[2] = (byte) (code >> 8); r[3] = (byte) code;
            System.arraycopy(ip, 0, r, 4, 4);
            System.arraycopy(mask, 0, r, 8, 4);
            System.arraycopy(mac, 0, r, 12, 6);
            r[18] = (byte) (port >> 8); r[19] = (byte) port;
            if (name != null) {
                System.arraycopy(name.getBytes(), 0, r, 20, name.length());
                System.arraycopy(model.getBytes(), 0, r, 40, model.length());
            }
            return r;
        }
    }

    public static void main(String[] args) throws Exception {
        Device[] devices = {
            new Device(12345, new byte[] {127, 0, 0, 11}, new byte[] {(byte) 255, 0, 0, 0},
                new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, 0x11}, 80, "Stand-in one", "Model A"),
            new Device(51580, new byte[] {127, 0, 0, 12}, new byte[] {(byte) 255, (byte) 255, 0, 0},
                new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, (byte) 0xC2}, 8080, null, null)
        };
        DatagramSocket skt = new DatagramSocket(new InetSocketAddress("127.0.0.1", ETM_PORT));
        System.out.println("Two stand-in devices on 127.0.0.1 port " + ETM_PORT);
        byte[] buf = new byte[256];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            skt.receive(p);
            int len = p.getLength();
            if (len < 4 || buf[0] != 'C' || buf[1] != '!' || buf[2] != '0') continue;
            if (buf[3] == '9' && len == 20) {
                for (Device d : devices) {
                    byte[] r = d.reply();
                    skt.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } else if (buf[3] == ':' && len == 20) {
                Device d = find(devices, buf, 12);
                if (d != null) {
                    d.ip = Arrays.copyOfRange(buf, 4, 8);
                    print(d, "IP address", InetAddress.getByAddress(d.ip).getHostAddress());
                }
            } else if (buf[3] == ';' && len == 20) {
                Device d = find(devices, buf, 12);
                if (d != null) {
                    d.mask = Arrays.copyOfRange(buf, 8, 12);
                    print(d, "subnet mask", InetAddress.getByAddress(d.mask).getHostAddress());
                }
            } else if (buf[3] == '?' && len == 104 && buf[4] == 3 && buf[5] == 6 && buf[12] == 5) {
                Device d = find(devices, buf, 6);
                if (d != null) {
                    d.password = new String(buf, 14, buf[13] & 0xff);
                    print(d, "password", d.password);
                }
            }
        }
    }

    /** The device whose MAC stands at buf[at..at+5], or null. */
    static Device find(Device[] devices, byte[] buf, int at) {
        for (Device d : devices) {
            if (Arrays.equals(d.mac, 0, 6, buf, at, at + 6)) return d;
        }
        return null;
    }

    static void print(Device d, String what, String value) {
        StringBuilder mac = new StringBuilder();
        for (byte b : d.mac) mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02X", b));
        System.out.println(mac + ": " + what + " set to " + value);
    }
}
