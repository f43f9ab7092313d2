package ctrip.android.http;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

/** Supplies the pinned TLS set-up of the HTTP client when pinning is on. */
public interface SSLPinningFactory {
    SSLSocketFactory provideSSLSocketFactory();

    X509TrustManager provideTrustManager();

    Interceptor provideInterceptor();
}
