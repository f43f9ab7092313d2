/*
 * Result of a certificate download: the certificates plus an integer PIN state.
 */
package cn.com.lorvatix.sdk.hke.result;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import java.util.List;

public interface HKEDownloadCertResult {

    List<CFCACertificate> getCertificates();

    int getPinState();

}
