/*
 * Builds a property area file holding two records for one property name, then checks that PropArea
 * finds the file by its context name and returns every value stored under that name.
 */
package ctrip.android.sephone.apiutils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PropAreaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void propertyRewrittenInPlaceShowsAllItsValues() throws Exception {
        // The array starts zeroed, so each value is followed by zero bytes up to its name and
        // needs no explicit terminator.
        byte[] area = new byte[1024];
        put(area, 100, "green", "ro.boot.verifiedbootstate");
        // Records at 100 and 400 put the names at 192 and 492, so the first name ends well before
        // the second record begins.
        put(area, 400, "orange", "ro.boot.verifiedbootstate");
        // The file is named as a context, and the lookup below matches it through the
        // bootloader_prop part.
        File file = new File(folder.getRoot(), "u:object_r:bootloader_prop:s0");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(area);
        }

        // A list that matches no file in the folder gives null.
        assertNull(PropArea.any(folder.getRoot(), "missing_prop"));
        // Both values come back in the order they sit in the file, green at the lower offset
        // first.
        assertEquals(Arrays.asList("green", "orange"),
                PropArea.any(folder.getRoot(), "missing_prop", "bootloader_prop").findPossibleValues("ro.boot.verifiedbootstate"));
    }

    /** one prop_info record: the value (92 bytes) right before the name */
    private static void put(byte[] area, int at, String value, String name) {
        byte[] v = value.getBytes(StandardCharsets.US_ASCII);
        byte[] n = (name + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, area, at, v.length);
        // The name starts 92 bytes after the value, so put at 100 writes the value at 100 and the
        // name at 192.
        System.arraycopy(n, 0, area, at + 92, n.length);
    }
}
