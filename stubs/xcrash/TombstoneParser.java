// Stand-in for the vendor fork of iQIYI xCrash (xcrash.TombstoneParser); see ICrashCallback2.
// Reads an xCrash-format tombstone: "Key: 'value'" header lines, the
// "pid: 1, tid: 2, name: t  >>> process <<<" line, and "label:" sections up to a blank line.
package xcrash;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a tombstone file into a string map: header lines give key/value pairs, the pid line fills
 * pid, tid, tname and pname, each label section runs to a blank line, and emergency only fills a
 * missing java stacktrace.
 */
public final class TombstoneParser {
    static final String SEPARATOR = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***";
    private static final Pattern HEAD = Pattern.compile("^([A-Za-z][A-Za-z ]*): '(.*)'$");
    private static final Pattern PROCESS = Pattern.compile("^pid: (\\d+), tid: (\\d+), name: (.*)  >>> (.*) <<<$");
    private static final Pattern SECTION = Pattern.compile("^([A-Za-z][A-Za-z ]*):$");

    private TombstoneParser() {
    }

    public static Map<String, String> parse(String logPath, String emergency) throws Exception {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logPath), StandardCharsets.UTF_8))) {
            String line;
            String section = null;
            StringBuilder value = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (section != null) {
                    if (line.isEmpty()) {
                        map.put(section, value.toString());
                        section = null;
                        value.setLength(0);
                    } else {
                        value.append(line).append('\n');
                    }
                    continue;
                }
                Matcher m;
                if ((m = HEAD.matcher(line)).matches()) {
                    map.put(m.group(1), m.group(2));
                } else if ((m = PROCESS.matcher(line)).matches()) {
                    map.put("pid", m.group(1));
                    map.put("tid", m.group(2));
                    map.put("tname", m.group(3));
                    map.put("pname", m.group(4));
                } else if ((m = SECTION.matcher(line)).matches()) {
                    section = m.group(1);
                }
            }
            if (section != null) {
                map.put(section, value.toString());
            }
        }
        if (emergency != null && !map.containsKey("java stacktrace")) {
            map.put("java stacktrace", emergency);
        }
        return map;
    }
}
