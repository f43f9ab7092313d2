/*
 * Wires the network stack once per process. init applies the optional SOTP settings, hands the
 * HTTP options to HttpConfig, and sets up the shared CTHTTPClient with the two senders and the
 * cache policy defined here; only then does it start the quality estimator and the server-IP
 * request. Each sender reports through checkSupported which requests it takes and returns a
 * request tag that its cancel accepts.
 */
package ctrip.android.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.ITripNetworkSender;
import ctrip.android.httpv2.InnerHttpCallback;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.converter.DefaultCTHTTPConvertProvider;
import ctrip.android.httpv2.nqe.NqeManger;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.business.comm.CommConfig;
import ctrip.business.ipstrategyv2.IPListManager;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * Sets up the network stack at start: SOTP settings (test server, client id provider, server-IP
 * location), the HTTP client with its OkHttp sender and memory cache, custom headers, and the
 * network quality estimator.
 */
public class NetworkConfigManager {
    private static final NetworkConfigManager instance = new NetworkConfigManager();
    /**
     * Volatile so that the flag written under the init lock is seen by any thread; it is read only
     * inside init.
     */
    private volatile boolean initialized;

    public static NetworkConfigManager getInstance() {
        return instance;
    }

    /** SOTP settings given at start */
    public static class SOTPConfigOption {
        private CommConfig.DefaultSOTPTestConfig devTestConfig;
        private CommConfig.SOTPClientIDProvider clientIDProvider;
        private ServerIPProviderImpl serverIPProvider;

        public SOTPConfigOption setDevTestConfig(CommConfig.DefaultSOTPTestConfig config) {
            this.devTestConfig = config;
            return this;
        }

        public SOTPConfigOption setClientIDProvider(CommConfig.SOTPClientIDProvider provider) {
            this.clientIDProvider = provider;
            return this;
        }

        public SOTPConfigOption setServerIPProvider(ServerIPProviderImpl provider) {
            this.serverIPProvider = provider;
            return this;
        }
    }

    /** where the device is (for the server-IP list) and which services get encrypted bodies */
    public abstract static class ServerIPProviderImpl implements ServerIPConfigManager.ServerIpDataProvider {
        public abstract boolean needEnc(String businessCode);
    }

    /**
     * Only the first call does anything; later calls return at once and their options are ignored,
     * even if they differ. HttpConfig.applyOptions runs before client.init reads
     * HttpConfig.getHttpParamsPolicy().
     */
    public synchronized void init(SOTPConfigOption sotpOption, HttpConfig.HttpConfigOptions httpOptions) {
        if (initialized) return;
        // The flag is set before the work, so if a later step throws, a second call will not run
        // init again.
        initialized = true;
        if (sotpOption != null) {
            if (sotpOption.devTestConfig != null) CommConfig.getInstance().setSotpTestConfig(sotpOption.devTestConfig);
            if (sotpOption.clientIDProvider != null) CommConfig.getInstance().setClientIDProvider(sotpOption.clientIDProvider);
            if (sotpOption.serverIPProvider != null) ServerIPConfigManager.setServerIpDataProvider(sotpOption.serverIPProvider);
        }
        HttpConfig.applyOptions(httpOptions);
        CTHTTPClient client = CTHTTPClient.getInstance();
        client.init(HttpConfig.getHttpParamsPolicy(), DefaultCTHTTPConvertProvider.getInstance());
        client.setDefaultHttpSender(new OkHttpSender());
        client.setDefaultSOTPSender(new SotpSender());
        client.setDefaultCachePolicy(new MemoryCachePolicy());
        // requests that name no cache config are neither cached nor read from the cache
        client.setDefaultCacheConfig(new CTHTTPClient.CacheConfig(false));
        if (httpOptions != null && httpOptions.httpEventListener != null) {
            client.addEventListener(httpOptions.httpEventListener);
        }
        NqeManger.getInstance().init();
        ServerIPConfigManager.getInstance().requestServerIpInAppLaunch();
    }

    public boolean isNetworkOversea() {
        return IPListManager.getInstance().isNetworkOversea();
    }

    /** sends HTTP requests of the SOA client through the OkHttp client */
    static class OkHttpSender implements ITripNetworkSender {
        @Override
        public String send(final CTHTTPClient.RequestDetail detail, final InnerHttpCallback callback) {
            CtripHTTPCallbackV2 okCallback = new CtripHTTPCallbackV2() {
                @Override
                public void onFailure(CtripHttpFailure failure) {
                    // When there is no failure object, or it holds no exception, a generic
                    // IOException stands in so a code and a message can still be derived.
                    Exception e = failure == null || failure.getException() == null ? new IOException("request failed") : failure.getException();
                    CTHTTPException ex = new CTHTTPException(CTHTTPException.parseHTTPExceptionToCode(e), e.getMessage(), e);
                    ex.setResponseRawBodyData(failure == null ? null : failure.getResponseRawBodyData());
                    callback.onError(ex, failure == null ? null : failure.getExtInfo());
                }

                @Override
                public void onResponse(CtripHttpResponse httpResponse) throws IOException {
                    Response response = httpResponse.getResponse();
                    if (response == null) {
                        callback.onError(new IOException("Empty Response"), httpResponse.getExtInfo());
                        return;
                    }
                    byte[] data = SOAHTTPUtil.decryptResponseIfNeed(response);
                    Map<String, String> headers = new HashMap<>();
                    Headers h = response.headers();
                    // OkHttp's Headers.get returns the last value of a repeated header, so a name
                    // sent several times keeps only one value in this map.
                    for (String name : h.names()) headers.put(name, h.get(name));
                    // Non-2xx answers also arrive here as responses; isSuccessful and the status
                    // code let the caller decide what they mean.
                    callback.onResponse(headers, response.isSuccessful(), response.code(), response.message(), data, httpResponse.getExtInfo());
                }
            };
            // Only GET takes the GET path, with no extra query map, so its URL must already hold
            // its parameters; every other method goes through asyncPostWithTimeout with the
            // request's body bytes, media type and encryption flag.
            if (detail.method == ctrip.android.httpv2.CTHTTPRequest.HTTPMethod.GET) {
                CtripHTTPClientV2.getInstance().asyncGetWithTimeout(detail.url, (Map<String, String>) null, okCallback, (int) detail.remainTimeout, detail.httpHeaders,
                        detail.requestTag, true, false);
            } else {
                CtripHTTPClientV2.getInstance().asyncPostWithTimeout(detail.url, detail.bodyBytes, detail.mediaType, okCallback,
                        (int) detail.remainTimeout, detail.httpHeaders, detail.requestTag, false, detail.enableEncrypt, false, detail.skipAutoSetCookie);
            }
            return detail.requestTag;
        }

        @Override
        public boolean checkSupported(CTHTTPClient.RequestDetail detail) {
            return true;
        }

        @Override
        public void cancel(String requestTag) {
            CtripHTTPClientV2.getInstance().cancelRequest(requestTag);
        }
    }

    /**
     * The SOTP channel of the SOA client: it takes only the HTTP requests HttpConfig moves onto SOTP
     * (none here, HTTP stays HTTP); a request tag is cancelled as CtripAppHttpSotpManager does.
     */
    static class SotpSender implements ITripNetworkSender {
        @Override
        public String send(CTHTTPClient.RequestDetail detail, InnerHttpCallback callback) {
            // Any request that reaches this sender fails at once through onError with no extra
            // info, and no network call is made; the tag is still returned.
            callback.onError(new IOException("HTTP over SOTP is off"), null);
            return detail.requestTag;
        }

        @Override
        public boolean checkSupported(CTHTTPClient.RequestDetail detail) {
            return CtripAppHttpSotpManager.needHttpToTcpForSoa(detail.url);
        }

        @Override
        public void cancel(String requestTag) {
            CtripAppHttpSotpManager.cancelRequest(requestTag);
        }
    }

    /** answers kept in memory for their expire time, the newest 100 */
    static class MemoryCachePolicy implements ICTHTTPCachePolicy {
        /**
         * The third constructor argument true orders entries by access, so each get or put moves
         * an entry to the end; removeEldestEntry then drops the least recently used entry once a
         * put brings the size to 101. Because reads change that order, every method, reads
         * included, takes the object lock.
         */
        private final Map<String, CTHTTPClient.CacheResponse> cache = new LinkedHashMap<String, CTHTTPClient.CacheResponse>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CTHTTPClient.CacheResponse> eldest) {
                return size() > 100;
            }
        };

        @Override
        public synchronized CTHTTPClient.CacheResponse getCacheResponse(String key, CTHTTPClient.CacheConfig config) {
            CTHTTPClient.CacheResponse r = key == null ? null : cache.get(key);
            if (r == null) return null;
            long age = System.currentTimeMillis() - r.saveCacheTime;
            long expire = config != null ? config.expireTime : r.expireTime;
            if (expire > 0 && age > expire) {
                cache.remove(key);
                return null;
            }
            r.cachedTime = age;
            if (config != null && config.removeCacheWhenUsedOnce) cache.remove(key);
            return r;
        }

        @Override
        public synchronized CTHTTPClient.CacheResponse getCacheResponse(String key) {
            return key == null ? null : cache.get(key);
        }

        @Override
        public synchronized void cacheResponse(String key, CTHTTPClient.CacheConfig config, CTHTTPClient.CacheResponse response) {
            // A null key or null response is ignored; putting an existing key replaces its entry.
            if (key == null || response == null) return;
            response.cacheKey = key;
            response.expireTime = config == null ? 0 : config.expireTime;
            cache.put(key, response);
        }

        @Override
        public synchronized void removeCache(String key) {
            if (key != null) cache.remove(key);
        }
    }
}
