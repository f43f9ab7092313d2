/*
 * Adapts OkHttp to the downloader's HttpAdapter interface. The adapter builds a client from a
 * config's timeouts or derives one from a given client. Each request's URL, headers and method are
 * converted into an OkHttp request, run synchronously, and the response is wrapped as a
 * StatusLine, a header multimap and a ResponseBody stream.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;
import ctrip.business.filedownloader.http.ResponseBody;
import ctrip.business.filedownloader.http.StatusLine;
import ctrip.business.filedownloader.utils.Precondition;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class OkHttpAdapter implements HttpAdapter {
  private final OkHttpClient mOkHttpClient;

  OkHttpAdapter(final DefaultDownloadConfig config) {
    // All three timeouts are read from the config in milliseconds.
    mOkHttpClient = new OkHttpClient.Builder()
            .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
            .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
            .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
            .build();
  }

  public OkHttpAdapter(OkHttpClient okHttpClient) {
    Precondition.checkNotNull(okHttpClient);

    // newBuilder().build() makes a separate client with the given client's settings, so this
    // adapter does not keep the caller's client object itself.
    mOkHttpClient = okHttpClient.newBuilder().build();
  }

  @Override
  public HttpResponse performRequest(HttpRequest request) throws HttpException {
    Precondition.checkNotNull(request);

    try {
      Request okRequest = convertRequest(request);
      Response okResponse = mOkHttpClient.newCall(okRequest).execute();
      return convertResponse(okResponse);
    } catch (IOException e) {
      throw new HttpException(e);
    } catch (Exception e) {
      throw new HttpException(-1, e.getMessage());
    }
  }

  private static Request convertRequest(HttpRequest request) {
    Headers headers = Headers.of(request.getHeaders());
    // The request is sent with a null body, so only the method, URL and headers reach OkHttp.
    return new Request.Builder().url(request.getUrl()).headers(headers)
            .method(request.getMethod(), null).build();
  }

  private static HttpResponse convertResponse(Response okResponse) throws IOException {
    //status line
    int statusCode = okResponse.code();
    String statusMessage = okResponse.message();
    String protocol = okResponse.protocol().toString();
    StatusLine statusLine = new StatusLine(statusCode, statusMessage, protocol);
    //headers
    Map<String, List<String>> headers = okResponse.headers().toMultimap();
    //response body
    okhttp3.ResponseBody okResponseBody = okResponse.body();
    if (okResponseBody == null) {
      throw new IOException("okhttp response body is null");
    }
    // The body is wrapped as an open byte stream, so whoever gets the HttpResponse must read and
    // close it.
    ResponseBody responseBody = new ResponseBody(okResponseBody.byteStream());
    return new HttpResponse(statusLine, headers, responseBody);
  }
}
