/*
 * Read-only view of a session: its token, certificates, a no-certificate reason code, an
 * until-expired day count and a can-renew flag.
 */
package cn.com.lorvatix.sdk.hke.result;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import java.util.List;

public interface HKESession {

    HKEToken getToken();

    int getNoCertificateReasonCode();

    List<CFCACertificate> getCertificates();

    int getUntilExpiredDay();

    boolean isCanRenewCert();

}
