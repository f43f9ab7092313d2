package cn.com.lorvatix.sdk.hke.data;

/**
 * Authentication for a private-key operation; holds the optional password.
 */
public class HKEAuthContext {

    private final HKEPassword hkePassword;

    public HKEAuthContext(HKEPassword hkePassword) {
        this.hkePassword = hkePassword;
    }

    public HKEPassword getHkePassword() {
        return hkePassword;
    }
}
