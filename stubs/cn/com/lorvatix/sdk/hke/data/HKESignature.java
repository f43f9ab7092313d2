package cn.com.lorvatix.sdk.hke.data;

/**
 * Stand-in for the HKE SDK core: one signature (Base64) and the certificate that verifies it.
 */
public class HKESignature {

    public final String signature;

    public final CFCACertificate certificate;

    public HKESignature(String signature, CFCACertificate certificate) {
        this.signature = signature;
        this.certificate = certificate;
    }
}
