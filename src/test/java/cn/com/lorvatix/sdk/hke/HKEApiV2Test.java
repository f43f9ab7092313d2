/*
 * Robolectric tests that drive HKEApiV2 with the TEST service type. One test runs the whole path:
 * it creates a session, downloads a certificate using an org signature, and signs a trade text. It
 * then checks that signature with the certificate's key. The other test checks the error code that
 * each kind of bad input gets. Helpers turn a call's callbacks into a value or an exception, and
 * setUp builds a fresh api before each test.
 */
package cn.com.lorvatix.sdk.hke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEApiConfiguration;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.params.HKECreateSessionParameters;
import cn.com.lorvatix.sdk.hke.params.HKEDownloadCertParameters;
import cn.com.lorvatix.sdk.hke.params.HKESignParameters;
import cn.com.lorvatix.sdk.hke.result.HKEDownloadCertResult;
import cn.com.lorvatix.sdk.hke.result.HKESession;
import cn.com.lorvatix.sdk.hke.result.HKESignResult;

/**
 * Robolectric supplies the Android classes used here, such as android.util.Base64, and the plain
 * Application passed to initialize.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HKEApiV2Test {

    private HKEApiV2 api;

    @Before
    public void setUp() {
        HKEApiV2.initialize(RuntimeEnvironment.getApplication());
        api = HKEApiV2.newInstance(new HKEApiConfiguration.Builder().setAppId("CFT").setOrgId("CFT")
                .setServiceType(HKEServiceType.TEST).build());
    }

    /**
     * Reads both references right after enqueue, so it only sees a result if the callback ran
     * before enqueue returned. A reported error becomes an AssertionError carrying its code, and
     * no callback at all gives null.
     */
    private static <T> T result(HKECall<T> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<HKEException> error = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            public void onResult(T r) {
                result.set(r);
            }

            public void onError(HKEException e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw new AssertionError("HKE error " + error.get().getErrorCode(), error.get());
        }
        return result.get();
    }

    /**
     * Returns the reported exception, or null when the call succeeded or has not called back yet;
     * any result is ignored.
     */
    private static <T> HKEException error(HKECall<T> call) {
        final AtomicReference<HKEException> error = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            public void onResult(T r) {
            }

            public void onError(HKEException e) {
                error.set(e);
            }
        });
        return error.get();
    }

    /**
     * Session parameters for one user identity with empty org device info; the tests reuse "u1" to
     * reach the same user's certificates again.
     */
    private HKECreateSessionParameters session(String uid) {
        return new HKECreateSessionParameters.Builder().setUserIdentity(uid).setOrgDeviceInfo("").build();
    }

    @Test
    public void downloadThenSignGivesSignatureThatVerifiesWithTheCertificate() throws Exception {
        HKESession session = result(api.createSession(session("u1")));
        // A user's first session carries a non-empty server random and no certificates yet.
        assertFalse(session.getToken().getServerRandom().isEmpty());
        assertTrue(session.getCertificates().isEmpty());

        HKEUserInfo user = new HKEUserInfo.Builder().setBaseInfo("张三", null, "110101199001011234")
                .setEncrypted("key", "u1").build();
        // the certificate server takes only the org's signature over the session's random
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair org = generator.generateKeyPair();
        // A new 2048-bit RSA key is made each run and its public half registered, so the literal
        // "orgSig" must be refused with ERROR_ORG_SIGNATURE.
        HKEApiV2.trustOrg(org.getPublic());
        assertEquals(HKEApiV2.ERROR_ORG_SIGNATURE, error(api.downloadCertificate(new HKEDownloadCertParameters.Builder()
                .setToken(session.getToken()).setUserInfo(user).setOrgCertRequestSignature("orgSig").build())).getErrorCode());
        Signature orgSigner = Signature.getInstance("SHA256withRSA");
        orgSigner.initSign(org.getPrivate());
        // The signed bytes are the server random as UTF-8 text, and the signature is sent as
        // unwrapped Base64.
        orgSigner.update(session.getToken().getServerRandom().getBytes(StandardCharsets.UTF_8));
        String orgSignature = Base64.encodeToString(orgSigner.sign(), Base64.NO_WRAP);
        HKEDownloadCertResult download = result(api.downloadCertificate(new HKEDownloadCertParameters.Builder()
                .setToken(session.getToken()).setUserInfo(user).setOrgCertRequestSignature(orgSignature).build()));
        // The first downloaded certificate must also come first from getLocalCertificates for the
        // same uid, compared by serial number.
        CFCACertificate certificate = download.getCertificates().get(0);
        List<CFCACertificate> local = api.getLocalCertificates(session("u1"));
        assertEquals(certificate.serialNumber, local.get(0).serialNumber);
        assertTrue(certificate.notAfter.after(certificate.notBefore));

        // Signing opens a second session instead of reusing the download session's token.
        HKESession signSession = result(api.createSession(session("u1")));
        // Signing succeeds here with the literal "orgSig", so in this run only the certificate
        // download demanded a verifiable org signature.
        HKESignResult sign = result(api.signMessage(new HKESignParameters.Builder().setToken(signSession.getToken())
                .setTradeContent("pay 100").setOrgTradeContentSign("orgSig").build()));
        X509Certificate x509 = HKEApiV2.parseCertificate(certificate.encoded);
        // Checks that the certificate verifies under the CA key. It then checks that the returned
        // signature is SHA256withRSA over the exact trade text under the certificate's key; any
        // mismatch throws or fails.
        x509.verify(HKEApiV2.caCertificate().getPublicKey());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(x509.getPublicKey());
        verifier.update("pay 100".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign.getFirstSignature().signature, Base64.NO_WRAP)));
    }

    @Test
    public void callsRefuseBadArgumentsUnknownSessionsAndMissingCertificates() {
        // An empty user identity is refused when the session is created; each number is the code
        // the api reports for that case.
        assertEquals(269189126, error(api.createSession(session(""))).getErrorCode());
        HKESession session = result(api.createSession(session("nobody")));
        // A blank name with the other base fields filled gives one code, and an encryption key
        // without its user gives another.
        HKEUserInfo noName = new HKEUserInfo.Builder().setBaseInfo("", "0", "1").build();
        assertEquals(269156353, error(api.downloadCertificate(new HKEDownloadCertParameters.Builder()
                .setToken(session.getToken()).setUserInfo(noName).setOrgCertRequestSignature("s").build())).getErrorCode());
        HKEUserInfo keyWithoutUser = new HKEUserInfo.Builder().setBaseInfo("a", "0", "1").setEncrypted("k", null).build();
        assertEquals(269156355, error(api.downloadCertificate(new HKEDownloadCertParameters.Builder()
                .setToken(session.getToken()).setUserInfo(keyWithoutUser).setOrgCertRequestSignature("s").build())).getErrorCode());
        // The V1 builder with only a signature, no token and no user info, is refused with its own
        // code.
        assertEquals(269156386, error(api.downloadCertificate(new HKEDownloadCertParameters.BuilderV1()
                .setOrgCertRequestSignature("s").build())).getErrorCode());
        // Signing for a user with no downloaded certificate gives ERROR_NO_CERTIFICATE even though
        // no org signature is set.
        assertEquals(HKEApiV2.ERROR_NO_CERTIFICATE, error(api.signMessage(new HKESignParameters.Builder()
                .setToken(session.getToken()).setTradeContent("x").build())).getErrorCode());
        // Leaving out the trade content gives a different code for the same certificate-less
        // session, so the content is checked before the certificate.
        assertEquals(269189130, error(api.signMessage(new HKESignParameters.Builder().setToken(session.getToken()).build())).getErrorCode());
    }
}
