// Stand-in for the network devices that jetm finds and sets up; no real device is on these
// machines. It plays two devices on UDP 127.0.0.1, port etm2.ETM_PORT, each with its own state.
// Start it with: java stubs/EtmDevice.java
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class EtmDevice {
    static final int ETM_PORT = 1500; // etm2.ETM_PORT

    static class Device {
        int code;
        byte[] ip, mask, mac;
        int port;
        String name, model; // null: the device answers in the 20-byte form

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
            }
        }
    }
}
