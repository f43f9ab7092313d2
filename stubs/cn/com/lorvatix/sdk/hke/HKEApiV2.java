package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEApiConfiguration;
import cn.com.lorvatix.sdk.hke.data.HKESignature;
import cn.com.lorvatix.sdk.hke.params.HKECreateSessionParameters;
import cn.com.lorvatix.sdk.hke.params.HKEDownloadCertParameters;
import cn.com.lorvatix.sdk.hke.params.HKESignParameters;
import cn.com.lorvatix.sdk.hke.params.HKEUpdateCertParameters;
import cn.com.lorvatix.sdk.hke.result.HKEDownloadCertResult;
import cn.com.lorvatix.sdk.hke.result.HKESession;
import cn.com.lorvatix.sdk.hke.result.HKESignResult;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.result.HKEUpdateCertResult;

/**
 * Stand-in for the HKE SDK core and its certificate server (neither is served by a registry).
 * It does the real work on the device with java.security: a session per call with a random server
 * random, an RSA key pair per user, an X.509 certificate for it issued by a plain local CA, and
 * SHA256withRSA signatures over the trade content that verify with that certificate. A download
 * needs the org's request signature over the session's server random, checked with the org key
 * the org registered (trustOrg). Keys and
 * certificates are kept in the app's private preferences, by user identity.
 */
public class HKEApiV2 {

    /** No session is known for the token given. */
    public static final int ERROR_SESSION = 269189127;
    /** The user has no certificate on this device. */
    public static final int ERROR_NO_CERTIFICATE = 269189128;
    /** The org's request signature does not verify with the org key the server trusts. */
    public static final int ERROR_ORG_SIGNATURE = 269189132;
    /** A crypto operation failed. */
    public static final int ERROR_CRYPTO = 269189131;

    private static final long VALIDITY_MILLIS = 365L * 24 * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Context appContext;
    private static final Map<String, String> SESSIONS = new HashMap<>();
    private static PublicKey orgKey;

    private final HKEApiConfiguration configuration;
    private final StringBuilder log = new StringBuilder();

    private HKEApiV2(HKEApiConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The org registers the public key its certificate requests are signed with. */
    public static void trustOrg(PublicKey key) {
        orgKey = key;
    }

    /** The org's SHA256withRSA signature (Base64) over the session's server random. */
    private static void checkOrgSignature(HKEToken token, String signature) throws HKEException {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(orgKey);
            verifier.update(token.getServerRandom().getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.NO_WRAP))) {
                return;
            }
        } catch (Exception ignored) {
        }
        throw new HKEException(ERROR_ORG_SIGNATURE, "机构签名无效");
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HKEApiV2 newInstance(HKEApiConfiguration configuration) {
        return new HKEApiV2(configuration);
    }

    public String getHKELog(HKEToken token) {
        return log.toString();
    }

    public HKECall<HKESession> createSession(final HKECreateSessionParameters parameters) {
        return new HKECall<HKESession>() {
            @Override
            public void enqueue(Callback<HKESession> callback) {
                try {
                    parameters.checkArguments();
                    final String sessionId = UUID.randomUUID().toString();
                    synchronized (SESSIONS) {
                        SESSIONS.put(sessionId, parameters.userIdentity);
                    }
                    final HKEToken token = newToken(sessionId);
                    final List<CFCACertificate> certificates = getLocalCertificates(parameters);
                    record("createSession " + sessionId);
                    callback.onResult(new HKESession() {
                        public HKEToken getToken() {
                            return token;
                        }

                        public int getNoCertificateReasonCode() {
                            return certificates.isEmpty() ? ERROR_NO_CERTIFICATE : 0;
                        }

                        public List<CFCACertificate> getCertificates() {
                            return certificates;
                        }

                        public int getUntilExpiredDay() {
                            return certificates.isEmpty() ? 0
                                    : (int) ((certificates.get(0).notAfter.getTime() - System.currentTimeMillis()) / (24 * 3600 * 1000L));
                        }

                        public boolean isCanRenewCert() {
                            return !certificates.isEmpty() && getUntilExpiredDay() <= 30;
                        }
                    });
                } catch (HKEException e) {
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * The certificates stored on this device for the user identity; empty when there are none.
     */
    public List<CFCACertificate> getLocalCertificates(HKECreateSessionParameters parameters) {
        String der = prefs().getString("cert_" + parameters.userIdentity, null);
        if (der == null) {
            return new ArrayList<>();
        }
        try {
            return new ArrayList<>(Collections.singletonList(toCertificate(parseCertificate(Base64.decode(der, Base64.NO_WRAP)))));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public HKECall<HKEDownloadCertResult> downloadCertificate(final HKEDownloadCertParameters parameters) {
        return new HKECall<HKEDownloadCertResult>() {
            @Override
            public void enqueue(Callback<HKEDownloadCertResult> callback) {
                try {
                    parameters.checkArgumentsV2();
                    checkOrgSignature(parameters.token, parameters.orgCertRequestSignature);
                    final List<CFCACertificate> certificates = Collections.singletonList(
                            enroll(userOf(parameters.token), parameters.userInfo.name, true));
                    record("downloadCertificate " + certificates.get(0).serialNumber);
                    callback.onResult(new HKEDownloadCertResult() {
                        public List<CFCACertificate> getCertificates() {
                            return certificates;
                        }

                        public int getPinState() {
                            return parameters.token.getPinState();
                        }
                    });
                } catch (HKEException e) {
                    callback.onError(e);
                }
            }
        };
    }

    public HKECall<HKEUpdateCertResult> updateCertificate(final HKEUpdateCertParameters parameters) {
        return new HKECall<HKEUpdateCertResult>() {
            @Override
            public void enqueue(Callback<HKEUpdateCertResult> callback) {
                try {
                    parameters.checkArgumentsV2();
                    final List<CFCACertificate> certificates = Collections.singletonList(
                            enroll(userOf(parameters.token), parameters.userInfo.name, false));
                    record("updateCertificate " + certificates.get(0).serialNumber);
                    callback.onResult(new HKEUpdateCertResult() {
                        public List<CFCACertificate> getCertificates() {
                            return certificates;
                        }
                    });
                } catch (HKEException e) {
                    callback.onError(e);
                }
            }
        };
    }

    public HKECall<HKESignResult> signMessage(final HKESignParameters parameters) {
        return new HKECall<HKESignResult>() {
            @Override
            public void enqueue(Callback<HKESignResult> callback) {
                try {
                    parameters.checkArguments();
                    String user = userOf(parameters.token);
                    String key = prefs().getString("key_" + user, null);
                    List<CFCACertificate> certificates = getLocalCertificates(
                            new HKECreateSessionParameters.Builder().setUserIdentity(user).build());
                    if (key == null || certificates.isEmpty()) {
                        throw new HKEException(ERROR_NO_CERTIFICATE, "本地无证书");
                    }
                    Signature signer = Signature.getInstance("SHA256withRSA");
                    signer.initSign(decodePrivateKey(key));
                    signer.update(parameters.tradeContent.getBytes(StandardCharsets.UTF_8));
                    final HKESignature signature = new HKESignature(
                            Base64.encodeToString(signer.sign(), Base64.NO_WRAP), certificates.get(0));
                    record("signMessage " + certificates.get(0).serialNumber);
                    callback.onResult(new HKESignResult() {
                        public HKESignature getFirstSignature() {
                            return signature;
                        }

                        public List<HKESignature> getSignatures() {
                            return Collections.singletonList(signature);
                        }
                    });
                } catch (HKEException e) {
                    callback.onError(e);
                } catch (Exception e) {
                    callback.onError(new HKEException(ERROR_CRYPTO, String.valueOf(e.getMessage())));
                }
            }
        };
    }

    private static HKEToken newToken(final String sessionId) {
        final String serverRandom = randomHex();
        final String pinServerRandom = randomHex();
        return new HKEToken() {
            public String getSessionId() {
                return sessionId;
            }

            public int getPinState() {
                return 0;
            }

            public String getServerRandom() {
                return serverRandom;
            }

            public String getPinServerRandom() {
                return pinServerRandom;
            }
        };
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static String userOf(HKEToken token) throws HKEException {
        String user;
        synchronized (SESSIONS) {
            user = SESSIONS.get(token.getSessionId());
        }
        if (user == null) {
            throw new HKEException(ERROR_SESSION, "会话无效");
        }
        return user;
    }

    /**
     * Issues a certificate for the user from the local CA and stores it; a new key pair is made
     * when asked or when the user has none yet.
     */
    private CFCACertificate enroll(String user, String name, boolean newKey) throws HKEException {
        try {
            SharedPreferences prefs = prefs();
            String storedKey = prefs.getString("key_" + user, null);
            PublicKey publicKey;
            String privateKey;
            if (newKey || storedKey == null) {
                KeyPair pair = newKeyPair();
                publicKey = pair.getPublic();
                privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
            } else {
                publicKey = parseCertificate(Base64.decode(prefs.getString("cert_" + user, ""), Base64.NO_WRAP)).getPublicKey();
                privateKey = storedKey;
            }
            X509Certificate ca = caCertificate();
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name)
                    .addRDN(BCStyle.UID, user).build();
            long now = System.currentTimeMillis() / 1000 * 1000;
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(ca, new BigInteger(63, RANDOM), new Date(now),
                            new Date(now + VALIDITY_MILLIS), subject, publicKey)
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(decodePrivateKey(prefs.getString("ca_key", "")))));
            prefs.edit().putString("key_" + user, privateKey)
                    .putString("cert_" + user, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP)).apply();
            return toCertificate(certificate);
        } catch (Exception e) {
            throw new HKEException(ERROR_CRYPTO, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The local CA's self-signed certificate, made on first use.
     */
    public static synchronized X509Certificate caCertificate() throws Exception {
        SharedPreferences prefs = prefs();
        String der = prefs.getString("ca_cert", null);
        if (der != null) {
            return parseCertificate(Base64.decode(der, Base64.NO_WRAP));
        }
        KeyPair pair = newKeyPair();
        X500Name name = new X500Name("CN=HKE Local CA");
        long now = System.currentTimeMillis() / 1000 * 1000;
        X509Certificate ca = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now), new Date(now + 10 * VALIDITY_MILLIS),
                        name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        prefs.edit().putString("ca_key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .putString("ca_cert", Base64.encodeToString(ca.getEncoded(), Base64.NO_WRAP)).apply();
        return ca;
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    private static PrivateKey decodePrivateKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(base64, Base64.NO_WRAP)));
    }

    public static X509Certificate parseCertificate(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static CFCACertificate toCertificate(X509Certificate certificate) throws Exception {
        return new CFCACertificate(CFCACertificate.CertType.RSA, certificate.getSerialNumber().toString(16).toUpperCase(),
                certificate.getNotBefore(), certificate.getNotAfter(), certificate.getEncoded());
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("hke_certificates", Context.MODE_PRIVATE);
    }

    private void record(String line) {
        log.append(configuration.appId).append(' ').append(line).append('\n');
    }
}
