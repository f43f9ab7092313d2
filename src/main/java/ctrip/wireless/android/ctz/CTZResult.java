package ctrip.wireless.android.ctz;

/** What the native zstd call returns: the bytes, or an error message. */
public class CTZResult {
    public byte[] result;
    public String msg;

    public boolean success() {
        return msg == null || msg.isEmpty();
    }
}
