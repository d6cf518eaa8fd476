/*
 * Static helpers shared by the other classes. strlen measures zero-terminated byte buffers,
 * openURL starts a browser in a way chosen by operating system, and Str2IP and Str2Addr turn host
 * text into address bytes. Both converters return four zero bytes instead of throwing when the
 * input is rejected.
 */
package jetm;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

class Lib 
{
    private static final String errMsg = "Error attempting to launch web browser";

    /**
     * Counts bytes before the first zero, capped at 99; for example {'a','b',0} gives 2. The array
     * needs a zero before its end or at least 99 entries.
     */
    public static int strlen(byte[] arr) {
        int r = 0;
        while(r<99 && arr[r]!=0) {
            r++;
        }
        return r;
    }
    
    /**
     * Failures in any branch, including no browser found, end in an error dialog rather than an
     * exception.
     */
    public static void openURL(String url) {
        String osName = System.getProperty("os.name");
        try {
            if (osName.startsWith("Mac OS")) {
            Class fileMgr = Class.forName("com.apple.eio.FileManager");
            Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] {String.class});
            openURL.invoke(null, new Object[] {url});
            }
            else if (osName.startsWith("Windows"))
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            else { //assume Unix or Linux
                String[] browsers = {
                    "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;
                // Each which call is waited for in turn, and the loop stops at the first browser
                // that exits with status 0.
                for (int count = 0; count < browsers.length && browser == null; count++)
                if (Runtime.getRuntime().exec(
                    new String[] {"which", browsers[count]}).waitFor() == 0)
                    browser = browsers[count];
                if (browser == null)
                    throw new Exception("Could not find web browser");
                else
                Runtime.getRuntime().exec(new String[] {browser, url});
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, errMsg + ":\n" + e.getLocalizedMessage());
        }
    }
    
    
    /**
     * A name that does not resolve gives four zero bytes. A name or literal that resolves to IPv6
     * returns 16 bytes.
     */
    public static byte[] Str2IP(String host) {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
        }
        if(addr != null) {
            return addr.getAddress();
        }
        return new byte[4];
    }
    
    public static byte[] Str2Addr(String host) {
        byte ip[] = host.getBytes();
        byte ipb[] = new byte[4];
        
        int d = 0;
        for(int i=0; i<ip.length; i++) {
            if(ip[i] == (byte)'.') {
                d++;
            }
        }
        if(d != 3) {
            return new byte[4];
        }
        
        int lastDot = 0;
        int ipi = 0;
        // The loop runs one step past the end so the part after the last dot is parsed; the
        // i==ip.length test comes first to avoid indexing out of range.
        for(int i=0; i<=ip.length; i++) {
            if( (i==ip.length)||(ip[i] == (byte)'.') ) {
                String seg = new String(ip, lastDot, i-lastDot);
                try {
                    int s = Integer.valueOf(seg);
                    if((s < 0) || (s > 255)) {
                        return new byte[4];
                    }
                    ipb[ipi++] = (byte)s;
                    lastDot = i+1;
                } catch (NumberFormatException e) {
                    return new byte[4];
                }
            }
        }
        return ipb;
    }
}
