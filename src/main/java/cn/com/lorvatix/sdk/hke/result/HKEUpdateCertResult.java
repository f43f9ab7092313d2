/*
 * Exposes the certificates returned by a certificate update.
 */
package cn.com.lorvatix.sdk.hke.result;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import java.util.List;

public interface HKEUpdateCertResult {

    List<CFCACertificate> getCertificates();

}
