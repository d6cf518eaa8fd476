/*
 * Finds devices by UDP broadcast and sends them address and password changes. All instances share
 * one static socket and broadcast address, opened by the first constructor that succeeds. GetList
 * broadcasts a query and stores each valid reply in shared tables: display strings in etm2.m_Txt,
 * the raw 20-byte header in etm2.m_Data, and the reply count in etm2.m_Rows. SetIP, SetMask and
 * SetPwd take a row index into those tables and build their request from the stored header, so
 * GetList must have filled that row first.
 */
package jetm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

class EtmUdp 
{
    /**
     * Shared by every instance and set up once, guarded by m_bInit.
     */
    static DatagramSocket m_Skt = null;
    static InetAddress m_Addr = null;
    static boolean m_bInit = false;
    private static final String errMsg = "Error opening the UDP socket";

    //--- Data section ------------------------------------------------
    
    byte tdata[]   = new byte[128];
    /**
     * Replies of either 20 or 128 bytes fit in this buffer; longer datagrams are cut to 128 bytes.
     */
    byte rdata[]   = new byte[128];
    /**
     * Only 18 bytes are ever copied into sName and sModel, so their last two bytes stay zero and
     * Lib.strlen always stops inside the array.
     */
    byte sName[]   = new byte[20];
    byte sModel[]  = new byte[20];

    //--- Code section ------------------------------------------------
    
    public EtmUdp() {
        // If opening fails, the error is shown, m_bInit stays false so GetList sends nothing, and
        // the next instance tries again.
        if(m_bInit==true) return;
        try {
            // The target can be changed with the jetm.broadcast system property and defaults to
            // the limited broadcast address.
            m_Addr = InetAddress.getByName(System.getProperty("jetm.broadcast", "255.255.255.255"));
            // Port 0 lets the system pick any free local port.
            m_Skt = new DatagramSocket(0);
            m_Skt.setBroadcast(true);
            // A 100 ms timeout is what ends the reply loop in GetList: it stops after 100 ms with
            // no datagram.
            m_Skt.setSoTimeout(100); // set the receive wait out time 
            m_bInit = true;
        } 
        catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(null, errMsg + ":\n" + ex.getLocalizedMessage());
        } 
        catch (IOException ex) {
            JOptionPane.showMessageDialog(null, errMsg + ":\n" + ex.getLocalizedMessage());
        }
    }
    
 
    public void GetList() 
    {
        if(m_bInit==false) return;
        // Broadcast the request
        try {
            // The query is the tag 'C','!','0','9' followed by 16 zero bytes, sent as 20 bytes.
            tdata[0] = (byte)'C';
            tdata[1] = (byte)'!';
            tdata[2] = (byte)'0';
            tdata[3] = (byte)'9';
            for(int i=4; i<20; i++) {
                tdata[i] = (byte)0;
            }
            DatagramPacket dp = new DatagramPacket(tdata, 20, m_Addr,etm2.ETM_PORT);
            m_Skt.send(dp);
        } 
        catch (IOException ex) {
        }
        
        // Read responses until a timeout occurs; only accepted replies advance the row
        int ir;
        etm2.m_Rows = 0;
        // At most 255 rows. ir grows only for accepted replies, so rejected datagrams loop without
        // using up a row. The loop ends on the receive timeout, whose exception is an IOException.
        for(ir=0; ir<255; ) {
            try {
                DatagramPacket dpr = new DatagramPacket(rdata, 128, m_Addr, etm2.ETM_PORT);
                m_Skt.receive(dpr);
                int len = dpr.getLength();
                if((len == 20) || (len == 128)) {
                    // The first two bytes must equal the 'C','!' tag used in requests.
                    if( ((rdata[0]&0xff)<<8|(rdata[1]&0xff)) != 0x4321) { continue; }
                    int m = (rdata[2]&0xff)<<8|(rdata[3]&0xff);
                    // Only these two values in bytes 2-3 are accepted.
                    if( (m!=12345)&&(m!=51580)) { continue; }
                    etm2.m_Txt[ir][0] = String.format("%d.%d.%d.%d", rdata[4]&0xff,rdata[5]&0xff,rdata[6]&0xff,rdata[7]&0xff);
                    etm2.m_Txt[ir][1] = String.format("%d.%d.%d.%d", rdata[8]&0xff,rdata[9]&0xff,rdata[10]&0xff,rdata[11]&0xff);
                    etm2.m_Txt[ir][2] = String.format("%02X-%02X-%02X-%02X-%02X-%02X",
                                                rdata[12],rdata[13],rdata[14],rdata[15],rdata[16],rdata[17]);
                    // Bytes 18-19 form a big-endian number; for example 0x13 0x88 gives 5000.
                    int p = (rdata[18]&0xff)<<8|(rdata[19]&0xff);
                    etm2.m_Txt[ir][3] = String.format("%d", p);
                    etm2.m_Txt[ir][4] = "";
                    etm2.m_Txt[ir][5] = "";
                    if(len == 128) {
                        System.arraycopy(rdata, 20, sName, 0, 18);
                        System.arraycopy(rdata, 40, sModel, 0, 18);
                        etm2.m_Txt[ir][4] = new String(sName, 0, Lib.strlen(sName));
                        etm2.m_Txt[ir][5] = new String(sModel, 0, Lib.strlen(sModel));
                    }
                    // Only the 20-byte header is kept; the Set methods resend it with fields
                    // changed.
                    System.arraycopy(rdata, 0, etm2.m_Data[ir], 0, 20); // ignore name & model
                    ir++;
                }
            } 
            catch (IOException ex) {
                break;
            }
        }
        etm2.m_Rows = ir;
    }
    
    
    /**
     * Copies the stored header first and writes the new tag afterwards, because bytes 0-3 of the
     * header still hold the reply tag. ip must hold at least 4 bytes, which replace bytes 4-7.
     */
    public void SetIP(int row, byte ip[])
    {
        System.arraycopy(etm2.m_Data[row], 0, tdata, 0, 20);
        System.arraycopy(ip, 0, tdata, 4, 4);

        try {
            tdata[0] = (byte)'C';
            tdata[1] = (byte)'!';
            tdata[2] = (byte)'0';
            tdata[3] = (byte)':';
            DatagramPacket dp = new DatagramPacket(tdata, 20, m_Addr,etm2.ETM_PORT);
            m_Skt.send(dp);
        } 
        catch (IOException ex) {
        }
    }

    /**
     * Same as SetIP, but the 4 mask bytes replace bytes 8-11 and the tag ends in ';'.
     */
    public void SetMask(int row, byte mask[])
    {
        System.arraycopy(etm2.m_Data[row], 0, tdata, 0, 20);
        System.arraycopy(mask, 0, tdata, 8, 4);

        try {
            tdata[0] = (byte)'C';
            tdata[1] = (byte)'!';
            tdata[2] = (byte)'0';
            tdata[3] = (byte)';';
            DatagramPacket dp = new DatagramPacket(tdata, 20, m_Addr,etm2.ETM_PORT);
            m_Skt.send(dp);
        } 
        catch (IOException ex) {
        }
    }

    /**
     * An empty password sends nothing. The buffer is zeroed so bytes from earlier requests do not
     * appear after the password. Bytes 6-11 are the six address bytes from header positions 12-17,
     * byte 13 is the password length, and the password starts at byte 14. Only 104 bytes are sent,
     * so at most 90 password bytes fit.
     */
    public void SetPwd(int row, String pwd)
    {
        if( pwd.length()<=0 ) return;
        // Encoded with the platform default charset.
        byte pwdb[] = pwd.getBytes();
        for(int i=0; i<128; i++) {
            tdata[i] = 0;
        }
        tdata[0] = (byte)'C';
        tdata[1] = (byte)'!';
        tdata[2] = (byte)'0';
        tdata[3] = (byte)'?';
        tdata[4] = (byte)0x03;
        tdata[5] = (byte)0x06;
        System.arraycopy(etm2.m_Data[row], 12, tdata, 6, 6);
        tdata[12] = (byte)0x05;
        tdata[13] = (byte)pwdb.length;
        System.arraycopy(pwdb, 0, tdata, 14, pwdb.length);

        try {
            DatagramPacket dp = new DatagramPacket(tdata, 104, m_Addr,etm2.ETM_PORT);
                m_Skt.send(dp);
        } 
        catch (IOException ex) {
        }
    }
}
