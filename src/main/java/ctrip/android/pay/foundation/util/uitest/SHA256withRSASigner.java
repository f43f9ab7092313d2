/*
 * Produces SHA256withRSA signatures from a private key given as Base64 text of a PKCS#8 encoded
 * key. sign decodes the key through getPrivateKey with Base64Codec, then doSign runs a new
 * Signature instance over the input. Checked security exceptions are rethrown as
 * IllegalArgumentException or RuntimeException, so callers only see unchecked ones.
 */
package ctrip.android.pay.foundation.util.uitest;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class SHA256withRSASigner {

    private static final String JCA_NAME = "SHA256withRSA";
    /**
     * pemKey must hold only the Base64 body, because apart from trimming the outer whitespace no
     * text is stripped before decoding.
     */
    public byte[] sign(final byte[] inData, final String pemKey) {
        return doSign(inData, getPrivateKey(pemKey));
    }

    private byte[] doSign(final byte[] inData, final Key key) {
        final PrivateKey pk = (PrivateKey) key;
        final byte[] ret;
        // A new Signature per call means no signing state is shared between calls.
        final Signature signature = createSignatureInstance();
        try {
            signature.initSign(pk);
            signature.update(inData);
            ret = signature.sign();
        } catch (final InvalidKeyException e) {
            throw new IllegalArgumentException("invalid key");
        } catch (final SignatureException e) {
            throw new RuntimeException("sign error");
        }
        return ret;
    }

    private Signature createSignatureInstance() {
        final Signature signature;
        try {
            signature = Signature.getInstance(JCA_NAME);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA256withRSA init fail", e);
        }
        return signature;
    }

    private PrivateKey getPrivateKey(final String unwrappedKey) {
        // A null or empty key fails before any decoding is attempted.
        if (unwrappedKey==null || unwrappedKey.length()==0) {
            throw new IllegalArgumentException("invalid key");
        }
        final String trimmedPrivateKey = unwrappedKey.trim();
        final Base64Codec codec = new Base64Codec();
        final byte[] decoding = codec.decode(trimmedPrivateKey);

        final PrivateKey privateKey;
        final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decoding);

        final KeyFactory factory;
        try {
            factory = KeyFactory.getInstance("RSA");
            // The RSA key factory parses the PKCS#8 bytes, and a malformed key surfaces as
            // InvalidKeySpecException, which is rethrown as invalid key.
            privateKey = factory.generatePrivate(spec);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("invalid algorithm", e);
        } catch (final InvalidKeySpecException e) {
            throw new IllegalArgumentException("invalid key", e);
        }
        return privateKey;
    }
}
