package cn.com.lorvatix.sdk.hke.data;

/**
 * A certificate password as the SDK carries it: the encrypted password and the encrypted client
 * random it was encrypted with.
 */
public class HKEPassword {

    private final String encryptedPassword;

    private final String encryptedClientRandom;

    public HKEPassword(String encryptedPassword, String encryptedClientRandom) {
        this.encryptedPassword = encryptedPassword;
        this.encryptedClientRandom = encryptedClientRandom;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public String getEncryptedClientRandom() {
        return encryptedClientRandom;
    }
}
