/*
 * Fetches encoded image bytes over either OkHttp or Cronet and records per-request timings and
 * response headers for the image pipeline. fetch stamps the submit time and asks the network
 * callback about the URL: true sends it through cronetFetch, anything else through okhttp3Fetch,
 * which builds a request and hands it to fetchWithRequest. Both paths stamp responseTime when
 * headers arrive, copy header and protocol values into the fetch state, and pass a byte stream or
 * an error to the pipeline callback. onFetchCompletion stamps the end time, and getExtraMap turns
 * the three timestamps into durations. Cancellation requested on the producer context cancels the
 * underlying call or request.
 */
package com.facebook.imagepipeline.backends.custom;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class CustomNetworkFetcher extends BaseNetworkFetcher<CustomNetworkFetcher.CustomNetworkFetchState> {

  private static final String TAG = "CustomNetworkFetcher";

  private static final String QUEUE_TIME = "queue_time";
  private static final String FETCH_TIME = "fetch_time";
  private static final String TOTAL_TIME = "total_time";
  private static final String IMAGE_SIZE = "image_size";
  private static final String NETWORK_TYPE = "network_type";
  private static final String PROTOCOL_TYPE = "protocol_type";
  /**
   * These three names are both HTTP headers on the wire and keys in the extra map.
   */
  private static final String IMG_PROC_ID = "img-proc-id";
  private static final String IMG_VER = "img-ver";
  private static final String IMG_REQ_ID = "img-req-id";

  /**
   * Threads used only to run the Cronet request callbacks.
   */
  private static final int NUM_NETWORK_THREADS = 4;
  private CronetEngine cronetEngine = null;
  private final Call.Factory mCallFactory;
  /**
   * The OkHttp dispatcher's executor, used to run call.cancel() when cancellation is requested on
   * the main thread.
   */
  private Executor mCancellationExecutor;
  private final ExecutorService mExecutorService;
  /**
   * Returning true for a URL routes it to Cronet; when it is null, every fetch uses OkHttp.
   */
  private INetworkCallback mNetworkCallback;
  /**
   * Applied only on the OkHttp path; empty leaves OkHttp's default User-Agent in place.
   */
  private String userAgent = "";

  public enum NetworkType {
    OKHTTP3,
    CRONET
  }

  public interface INetworkCallback {
    boolean onHandle(String url);
  }

  public CustomNetworkFetcher(
      OkHttpClient okHttpClient,
      CronetEngine mcronetEngine,
      String userAgent,
      INetworkCallback networkCallback) {
    mCallFactory = okHttpClient;
    // okHttpClient must be non-null because its dispatcher is read here. A null cronetEngine only
    // matters once the callback picks Cronet: the builder call then throws inside cronetFetch's
    // try and is reported as a failure.
    mCancellationExecutor = okHttpClient.dispatcher().executorService();
    this.cronetEngine = mcronetEngine;
    mExecutorService = Executors.newFixedThreadPool(NUM_NETWORK_THREADS);
    this.mNetworkCallback = networkCallback;
    this.userAgent = userAgent;
  }

  public CustomNetworkFetcher(OkHttpClient okHttpClient, CronetEngine mcronetEngine, INetworkCallback networkCallback) {
    this(okHttpClient, mcronetEngine, "", networkCallback);
  }

  @Override
  public CustomNetworkFetchState createFetchState(
      Consumer<EncodedImage> consumer, ProducerContext context) {
    return new CustomNetworkFetchState(consumer, context);
  }

  @Override
  public void fetch(CustomNetworkFetchState fetchState, final Callback callback) {
    // elapsedRealtime is monotonic, so this start point for queue_time and total_time is not
    // affected by wall-clock changes.
    fetchState.submitTime = SystemClock.elapsedRealtime();
    String url = "";
    if (fetchState != null && fetchState.getUri() != null) {
      url = fetchState.getUri().toString();
    }

    // When the fetch state has no URI, the callback is asked about an empty string.
    if (mNetworkCallback != null && mNetworkCallback.onHandle(url)) {
      cronetFetch(fetchState, callback);
    } else {
      okhttp3Fetch(fetchState, callback);
    }
  }

  private void okhttp3Fetch(final CustomNetworkFetchState fetchState, final Callback callback) {
    // fetch a file
    fetchState.networkType = NetworkType.OKHTTP3;
    Uri uri = fetchState.getUri();
    try {

      // The same random id is sent as a header and reported in the extra map, so a request can be
      // matched across both sides.
      String uuid = UUID.randomUUID().toString();
      Request.Builder builder =
          new Request.Builder()
              .cacheControl(new CacheControl.Builder().noStore().build())
              .url(uri.toString())
              .header(IMG_REQ_ID, uuid)
              .get();
      if (!TextUtils.isEmpty(userAgent)) {
        // Removing before adding leaves exactly one User-Agent value on the request.
        builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
      }
      Request request = builder.build();
      fetchState.img_req_id = uuid;
      fetchWithRequest(fetchState, callback, request);

    } catch (Exception e) {
      // Any error while building the request, such as a null URI or a URL OkHttp rejects, is
      // reported as a failure instead of being thrown to the caller.
      callback.onFailure(e);
    }
  }

  private void cronetFetch(final CustomNetworkFetchState fetchState, final Callback callback) {
    fetchState.networkType = NetworkType.CRONET;
    Uri uri = fetchState.getUri();
    try {
      UrlRequest.Callback mCallback =
          new UrlRequest.Callback() {
            // The whole body is collected in memory and handed over as one stream when the request
            // succeeds.
            private ByteArrayOutputStream mBytesReceived = new ByteArrayOutputStream();
            private WritableByteChannel mReceiveChannel = Channels.newChannel(mBytesReceived);
            // Set once a non-2xx status has been reported, so the onCanceled that follows
            // request.cancel() does not also report a cancellation.
            private boolean mFailureReported = false;

            @Override
            public void onRedirectReceived(
                UrlRequest request, UrlResponseInfo urlResponseInfo, String newLocationUrl)
                throws Exception {
              request.followRedirect();
            }

            @Override
            public void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
              try {
                fetchState.responseTime = SystemClock.elapsedRealtime();
                if (null != info) {
                  int httpStatusCode = info.getHttpStatusCode();
                  Map<String, List<String>> headersMap = info.getAllHeaders();
                  if (headersMap != null && !headersMap.isEmpty()) {
                    // Multi-valued headers are joined by List.toString: for example, the single
                    // value x becomes "[x]". The OkHttp path stores the raw header value instead.
                    fetchState.img_proc_id = formatListToString(headersMap.get(IMG_PROC_ID));
                    fetchState.img_ver = formatListToString(headersMap.get(IMG_VER));
                  }
                  if (httpStatusCode >= 200 && httpStatusCode < 300) {
                    // Reading starts only for 2xx responses. The 100 KiB direct buffer is reused
                    // for every chunk.
                    request.read(ByteBuffer.allocateDirect(100 * 1024));
                  } else {
                    // On a non-2xx response the end time is stamped and the failure is reported
                    // before cancelling, so onCanceled sees the flag already set.
                    fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
                    mFailureReported = true;
                    callback.onFailure(new Exception("httpStatusCode:" + httpStatusCode));
                    request.cancel();
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onReadCompleted(
                UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) {
              ((Buffer) byteBuffer).flip();
              try {
                mReceiveChannel.write(byteBuffer);
              } catch (Exception e) {
                e.printStackTrace();
              }
              ((Buffer) byteBuffer).clear();
              // Each read asks for the next chunk. When the body is exhausted, Cronet calls
              // onSucceeded instead of onReadCompleted.
              request.read(byteBuffer);
            }

            @Override
            public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
              ByteArrayInputStream byteStream =
                  new ByteArrayInputStream(mBytesReceived.toByteArray());
              try {
                if (null != info) {
                  fetchState.protocol = info.getNegotiatedProtocol();
                }
                // The length is -1 because this path passes no content length. fetchCompleteTime
                // is left for onFetchCompletion to set.
                callback.onResponse(byteStream, -1);
              } catch (Exception e) {
                callback.onFailure(e);
                e.printStackTrace();
              }
            }

            @Override
            public void onFailed(
                UrlRequest request, UrlResponseInfo info, CronetException error) {
              fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
              callback.onFailure(error);
            }

            @Override
            public void onCanceled(UrlRequest request, UrlResponseInfo info) {
              super.onCanceled(request, info);
              // onCanceled arrives both from context-driven cancellation and from the non-2xx
              // branch above; only the former reports a cancellation.
              if (!mFailureReported) {
                callback.onCancellation();
              }
            }
          };

      UrlRequest.Builder builder =
          cronetEngine.newUrlRequestBuilder(uri.toString(), mCallback, mExecutorService);
      // The id is stored before the request is built, so the sent header and the reported value
      // match.
      fetchState.img_req_id = UUID.randomUUID().toString();
      builder.addHeader(IMG_REQ_ID, fetchState.img_req_id);
      builder.setHttpMethod("GET");

      final UrlRequest request = builder.build();
      request.start();
      // Registered after start, so a cancellation requested later cancels the running UrlRequest.
      fetchState
          .getContext()
          .addCallbacks(
              new BaseProducerContextCallbacks() {
                @Override
                public void onCancellationRequested() {
                  request.cancel();
                }
              });

    } catch (Exception e) {
      callback.onFailure(e);
    }
  }

  protected void fetchWithRequest(
      final CustomNetworkFetchState fetchState, final Callback callback, final Request request) {
    final Call call = mCallFactory.newCall(request);
    fetchState
        .getContext()
        .addCallbacks(
            new BaseProducerContextCallbacks() {
              @Override
              public void onCancellationRequested() {
                // Off the main thread, cancel runs directly; on the main thread it is posted to
                // the dispatcher executor, so cancel work stays off the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                  call.cancel();
                } else {
                  mCancellationExecutor.execute(
                      new Runnable() {
                        @Override
                        public void run() {
                          call.cancel();
                        }
                      });
                }
              }
            });
    call.enqueue(
        new okhttp3.Callback() {
          @Override
          public void onResponse(Call call, Response response) throws IOException {
            fetchState.responseTime = SystemClock.elapsedRealtime();
            final ResponseBody body = response.body();
            try {
              if (!response.isSuccessful()) {
                // This goes through handleException, so a call cancelled meanwhile reports
                // cancellation rather than an HTTP error. The finally block still closes the body.
                handleException(
                    call, new IOException("Unexpected HTTP code " + response), callback);
                return;
              }

              long contentLength = body.contentLength();
              // An unknown length (-1) is reported as 0. The int cast truncates lengths above
              // Integer.MAX_VALUE.
              if (contentLength < 0) {
                contentLength = 0;
              }
              fetchState.img_proc_id = response.header(IMG_PROC_ID, "");
              fetchState.img_ver = response.header(IMG_VER, "");
              fetchState.protocol = response.protocol().toString();
              // The body is closed in finally right after this returns, so the stream can be read
              // only during the onResponse call.
              callback.onResponse(body.byteStream(), (int) contentLength);
            } catch (Exception e) {
              handleException(call, e, callback);
            } finally {
              try {
                body.close();
              } catch (Exception e) {
                FLog.w(TAG, "Exception when closing response body", e);
              }
            }
          }

          @Override
          public void onFailure(Call call, IOException e) {
            fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
            handleException(call, e, callback);
          }
        });
  }

  private void handleException(final Call call, final Exception e, final Callback callback) {
    // Once the call is cancelled, any exception, including an HTTP error, is reported as a
    // cancellation instead of a failure.
    if (call.isCanceled()) {
      callback.onCancellation();
    } else {
      callback.onFailure(e);
    }
  }

  @Override
  public void onFetchCompletion(CustomNetworkFetchState fetchState, int byteSize) {
    // Successful fetches on both paths get their end time here. Failure paths stamp it themselves
    // before reporting.
    fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
  }

  /**
   * Returns an empty string for a null or empty list, otherwise List.toString's bracketed form.
   */
  private String formatListToString(List<String> listData) {
    String stringData = "";
    if (listData != null && listData.size() > 0) {
      stringData = listData.toString();
    }
    return stringData;
  }

  @Nullable
  @Override
  public Map<String, String> getExtraMap(CustomNetworkFetchState fetchState, int byteSize) {
    Map<String, String> extraMap = new HashMap<>(8);
    // All durations are in milliseconds. For example, submit 1000, response 1150 and complete 1400
    // give queue_time 150, fetch_time 250 and total_time 400.
    extraMap.put(QUEUE_TIME, Long.toString(fetchState.responseTime - fetchState.submitTime));
    extraMap.put(FETCH_TIME, Long.toString(fetchState.fetchCompleteTime - fetchState.responseTime));
    extraMap.put(TOTAL_TIME, Long.toString(fetchState.fetchCompleteTime - fetchState.submitTime));
    extraMap.put(IMAGE_SIZE, Integer.toString(byteSize));
    extraMap.put(NETWORK_TYPE, fetchState.networkType.toString());
    extraMap.put(PROTOCOL_TYPE, fetchState.protocol);
    extraMap.put(IMG_PROC_ID, fetchState.img_proc_id);
    extraMap.put(IMG_VER, fetchState.img_ver);
    extraMap.put(IMG_REQ_ID, fetchState.img_req_id);
    return extraMap;
  }

  public static class CustomNetworkFetchState extends FetchState {
    /**
     * Timestamps in SystemClock.elapsedRealtime milliseconds; each stays 0 until its stage stamps
     * it.
     */
    public long submitTime; public long responseTime; public long fetchCompleteTime;
    public NetworkType networkType;
    public String protocol = "";
    /**
     * The string fields start empty, so getExtraMap reports "" for any value a fetch path never
     * filled in.
     */
    public String img_req_id = "";
    public String img_proc_id = "";
    public String img_ver = "";

    public CustomNetworkFetchState(
        Consumer<EncodedImage> consumer, ProducerContext producerContext) {
      super(consumer, producerContext);
    }
  }
}
