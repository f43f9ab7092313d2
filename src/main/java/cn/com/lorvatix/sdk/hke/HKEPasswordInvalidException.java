package cn.com.lorvatix.sdk.hke;

/**
 * A wrong certificate password; carries how many tries are left.
 */
public class HKEPasswordInvalidException extends HKEException {

    private int leftPasswordRetryTime;

    public HKEPasswordInvalidException(String message) {
        super(8000, message);
    }

    public void setLeftPasswordRetryTime(int leftPasswordRetryTime) {
        this.leftPasswordRetryTime = leftPasswordRetryTime;
    }

    public int getLeftPasswordRetryTime() {
        return leftPasswordRetryTime;
    }
}
