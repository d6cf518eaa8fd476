/*
 * Checks three helpers in Lib. Str2Addr gives four zero bytes for anything but four dot-separated
 * numbers from 0 to 255, and strlen stops at the first zero byte or at 99. openURL is observed
 * through the file that JETM_BROWSER_LOG names.
 */
package jetm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class LibTest {
    @Test
    public void str2AddrParsesFourPartsAndRejectsTheRest() {
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, (byte) 200}, Lib.Str2Addr("192.168.1.200"));
        byte[] zero = new byte[4];
        assertArrayEquals(zero, Lib.Str2Addr("10.0.0"));
        assertArrayEquals(zero, Lib.Str2Addr("10.0.0.1.2"));
        assertArrayEquals(zero, Lib.Str2Addr("10.0.256.1"));
        assertArrayEquals(zero, Lib.Str2Addr("10.0.x.1"));
        assertArrayEquals(zero, Lib.Str2Addr("10..0.1"));
    }

    @Test
    public void strlenStopsAtZeroOrAt99() {
        assertEquals(3, Lib.strlen(new byte[] {'a', 'b', 'c', 0, 'd'}));
        assertEquals(0, Lib.strlen(new byte[] {0}));
        byte[] full = new byte[120];
        Arrays.fill(full, (byte) 'x');
        assertEquals(99, Lib.strlen(full));
    }

    @Test
    public void openURLStartsTheBrowserWithTheUrl() throws Exception {
        // With the variable unset, getenv gives null and Paths.get throws, so the test cannot run
        // without it.
        Path log = Paths.get(System.getenv("JETM_BROWSER_LOG"));
        Files.deleteIfExists(log);
        Lib.openURL("http://127.0.0.11");
        // The URL may reach the log after openURL returns, so this polls up to 50 times at 100 ms,
        // five seconds in all, until the file exists and is not empty.
        for (int i = 0; i < 50 && (!Files.exists(log) || Files.size(log) == 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("http://127.0.0.11"), Files.readAllLines(log));
    }
}
