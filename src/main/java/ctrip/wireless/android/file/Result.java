package ctrip.wireless.android.file;

/**
 * success() is true exactly when the package-private result is nonzero.
 */
public class Result {
    int result;
    public int code;
    public String message;

    public boolean success() {
        return result != 0;
    }
}
