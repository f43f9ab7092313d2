// Stand-in for "okio.zz", an obfuscated class of the vendor's device-security SDK (not Square's
// okio). It holds the SDK's working folder; the app only reads filedir, null until a host sets it.
package okio;

import java.io.File;

public final class zz {
    public static volatile File filedir;

    private zz() {
    }
}
