package ctrip.android.sephone.apiutils.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One system property area file (/dev/__properties__/u:object_r:NAME:s0). A property that has
 * been rewritten in place (resetprop) can leave several values in the area; findPossibleValues
 * lists every value stored beside the property's name.
 */
public class PropArea {
    static final String PROPERTIES_DIR = "/dev/__properties__";
    /**
     * In a prop_info record the value (92 bytes) sits right before the name.
     */
    static final int PROP_VALUE_MAX = 92;

    private final byte[] data;

    PropArea(byte[] data) {
        this.data = data;
    }

    /**
     * The first of the named areas that can be read, or null.
     */
    public static PropArea any(String... names) {
        return any(new File(PROPERTIES_DIR), names);
    }

    static PropArea any(File dir, String... names) {
        for (String name : names) {
            File file = new File(dir, "u:object_r:" + name + ":s0");
            if (file.canRead()) {
                try {
                    return new PropArea(read(file));
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    private static byte[] read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public List<String> findPossibleValues(String name) {
        List<String> values = new ArrayList<>();
        byte[] key = (name + "\0").getBytes(StandardCharsets.US_ASCII);
        for (int i = PROP_VALUE_MAX; i + key.length <= data.length; i++) {
            if (!matches(i, key)) {
                continue;
            }
            int start = i - PROP_VALUE_MAX;
            int end = start;
            while (end < i && data[end] != 0) {
                end++;
            }
            String value = new String(data, start, end - start, StandardCharsets.US_ASCII);
            if (!value.isEmpty() && !values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    private boolean matches(int offset, byte[] key) {
        for (int j = 0; j < key.length; j++) {
            if (data[offset + j] != key[j]) {
                return false;
            }
        }
        return true;
    }
}
