/*
 * Holds a certificate and the raw data to encrypt as byte arrays, taken by reference from a
 * Builder; nothing is validated here.
 */
package cn.com.lorvatix.sdk.hke.params;

public class HKEEncryptParameters {

    public final byte[] certificate;
    public final byte[] rawData;

    public HKEEncryptParameters(Builder builder) {
        this.certificate = builder.certificate;
        this.rawData = builder.rawData;
    }

    /**
     * Setters return this for chaining; either array may be left null.
     */
    public static class Builder {
        public byte[] certificate;
        public byte[] rawData;

        public Builder setCertificate(byte[] certificate) {
            this.certificate = certificate;
            return this;
        }

        public Builder setRawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        public HKEEncryptParameters build() {
            return new HKEEncryptParameters(this);
        }
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
