package ctrip.android.basebusiness.db;

/** Where the app keeps its database files on systems without Context.getDatabasePath. */
public class DBToolsUtil {
    public static final String DB_PATH = "/data/data/com.ctrip.b.welfare/databases";
}
