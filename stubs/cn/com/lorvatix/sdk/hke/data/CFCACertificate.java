package cn.com.lorvatix.sdk.hke.data;

import java.util.Date;

/**
 * Stand-in for the HKE SDK core: a user certificate held on the device. encoded is the X.509
 * certificate (DER); the other fields are read from it.
 */
public class CFCACertificate {

    /** Key algorithm of the certificate. */
    public enum CertType {
        RSA,
        SM2
    }

    public final CertType cert;

    public final String serialNumber;

    public final Date notBefore;

    public final Date notAfter;

    public final byte[] encoded;

    public CFCACertificate(CertType cert, String serialNumber, Date notBefore, Date notAfter, byte[] encoded) {
        this.cert = cert;
        this.serialNumber = serialNumber;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.encoded = encoded;
    }
}
