/*
 * Finds a download's total size by sending a range request for the first byte only and reading the
 * total from the response headers. It builds the request from the call's own request, and then
 * decodeResponse parses the length and closes the body.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;
import ctrip.business.filedownloader.utils.HttpHeader;
import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Reads the total length from the 'Content-Range' header of a 0-0 range GET.
 * The length is -1 when the response has a 'Transfer-Encoding' header or no 'Content-Range' header.
 */
final class GetSizeByGetTask extends BaseHttpTask {
  private long mLength;

  GetSizeByGetTask(DefaultDownloadCall call) {
    super(call);
  }

  @Override
  String name() {
    return "GetSizeByGetTask";
  }

  @Override
  void decodeResponse(HttpResponse response) throws HttpException {
    Map<String, List<String>> headers = response.getHeaders();
    if (Utils.isEmpty(headers.get("Transfer-Encoding"))) {
      List<String> rangeList = headers.get("Content-Range");
      if (Utils.isEmpty(rangeList)) {
        mLength = -1;
      } else {
        try {
          String range = rangeList.get(0);
          if (range != null) {
            // Splitting "bytes 0-0/1024" on "/" gives "1024", which is the length; a value with no
            // "/" or no number raises an exception that becomes the HttpException below.
            mLength = Long.parseLong(range.split("/")[1]);
          }
        } catch (Exception e) {
          throw new HttpException(9, "http header range format error");
        }
      }
    } else {
      mLength = -1;
    }
    // The body is closed without being read, because only the headers carry the needed data.
    response.getResponseBody().close();
    LogUtil.d(name(), "length: " + mLength);
  }

  @Override
  HttpRequest generateRequest() {
    return new HttpRequest.Builder(mDownloadCall.getRequest()).setMethod(0)
            .addHeader("Range", HttpHeader.createRange(0, 0)).build();
  }

  long getLength() {
    return mLength;
  }
}
