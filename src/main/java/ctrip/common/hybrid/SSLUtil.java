/*
 * Helpers for TLS handling in the hybrid layer. One lets a WebView continue past an SSL error when
 * debug mode is on. The other builds an X509TrustManager whose server check delegates to the
 * platform's default trust manager, looked up once per getEmptyX509TrustManager call and captured
 * by the returned object.
 */
package ctrip.common.hybrid;

import android.webkit.SslErrorHandler;

import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {
    private static final String TAG = "SSLUtil";

    public static void handleWebViewSSLError(SslErrorHandler sslErrorHandler, boolean isDebugMode) {
        // SSL证书错误，使用反射执行handler.proceed()继续加载页面
        if (isDebugMode == true) {
            // proceed is invoked reflectively through the SslErrorHandler class, and any
            // reflection failure is only logged. With isDebugMode false, nothing is called on the
            // handler.
            try {
                Class<?> classSslErrorHandler = Class.forName("android.webkit.SslErrorHandler");
                Method proceed = classSslErrorHandler.getMethod("proceed");
                proceed.invoke(sslErrorHandler);
            } catch (Exception e) {
                LogUtil.d(TAG, "handleWebViewSSLError=====" + e.getMessage());
            }
        }
    }

    /**
     * Initialising the factory with a null KeyStore loads the system's default trust anchors. The
     * first X509TrustManager it yields is returned, and null comes back if none exists or setup
     * throws.
     */
    private static X509TrustManager getDefaultX509TrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getDefaultX509TrustManager=====" + e.getMessage());
        }
        return null;
    }

    public static X509TrustManager getEmptyX509TrustManager() {
        final X509TrustManager defaultTrustManager = getDefaultX509TrustManager();
        X509TrustManager trustManager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Without a default manager, every server chain is rejected. Any failure from the
                // delegate is rethrown with one fixed message, dropping the original cause.
                if (defaultTrustManager == null) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                try {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                if (defaultTrustManager != null) {
                    return defaultTrustManager.getAcceptedIssuers();
                }
                // With no default manager, an empty array is returned rather than null.
                return new X509Certificate[0];
            }
        };
        return trustManager;
    }
}
