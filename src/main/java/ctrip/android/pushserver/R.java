package ctrip.android.pushserver;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        // aapt resource value: 0x7f1104ee
        public static final int serverpush_lib_name = 2131821806;
    }
}
