/*
 * Shared singleton helpers for the HTTP client that clean and rewrite request URLs, build query
 * strings, and stamp OkHttp request builders with headers, timing tags and request identifiers.
 * Both filterUrl and generateUrl pass the URL through updateOverSeaUrl. addCustomerHeaderInBuilder
 * passes every common header value through filterInvalidChar. The only mutable state is
 * serialNumber, which getRequestTagByURL advances on every call.
 */
package ctrip.android.httpv2;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.params.ISOAGatewayConfig;
import ctrip.business.OverSeaSupportManager;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CtripHTTPUtils {
  private final static String TAG = "CtripHTTPUtils";
  private final static CtripHTTPUtils INSTANCE = new CtripHTTPUtils();
  /**
   * Suffix counter for request tags; starts at 1 and only getRequestTagByURL advances it.
   */
  private volatile long serialNumber = 1;

  private CtripHTTPUtils() {}

  public static CtripHTTPUtils getInstance() {
    return INSTANCE;
  }

  /**
   * Keeps only the prefix before the first control character other than tab, or before DEL or any
   * non-ASCII character; e.g. "ab\ncd" gives "ab" and "café" gives "caf". Null or empty input
   * comes back unchanged.
   */
  public String filterInvalidChar(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    try {
      int length = s.length();
      for (int i = 0;i<length;i++){
        char c = s.charAt(i);
        if (((c <= 0x1F && c != '\t') || c >= 0x7F)) {
          return s.substring(0,i);
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG,"filterInvalidChar exception.",e);
    }

    return s;
  }

  public boolean requestUrlIsInvalid(String s) {
    try {
      if (TextUtils.isEmpty(s)) {
        return true;
      } else if (s.toLowerCase()!=null&&!s.toLowerCase().startsWith("http")) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public String filterUrl(String urlStr) {
    if (TextUtils.isEmpty(urlStr)) {   return "";  }

    urlStr = CtripHTTPUtils.getInstance().updateOverSeaUrl(urlStr);
    if (urlStr.contains("restapi/soa2") && urlStr.trim().startsWith("http://") && !urlStr.contains("disable_redirect_https=1")) {
      urlStr = urlStr.replace("http://", "https://");
    }
    return urlStr;
  }

  /**
   * A GET with a parameter map gets each non-null value appended as an encoded query parameter via
   * toString, and it skips the subEnv step. Every other case goes to the else branch, including a
   * GET with a null map.
   */
  public String generateUrl(String basicUrl, Map<String, Object> parameters, CTHTTPRequest.HTTPMethod method, boolean needToken) {
    String ret = SOAHTTPUtil.generateUrl(basicUrl, true, needToken);
    ret = CtripHTTPUtils.getInstance().updateOverSeaUrl(ret);

    if (method == CTHTTPRequest.HTTPMethod.GET && parameters != null) {
      Uri uri = Uri.parse(ret);
      Uri.Builder builder = uri.buildUpon();

      Iterator<Map.Entry<String, Object>> it = parameters.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Object> entry = it.next();
        if (entry.getValue() != null) {
          builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }
      }

      String urlReg = builder.toString();
      return urlReg;
    } else {
      // In a FAT environment with a non-empty subEnv, a subEnv parameter is added. The presence
      // test is a substring check on the whole URL, so any existing "subEnv" text suppresses it.
      ISOAGatewayConfig ssGatewayConfig = CTHTTPClient.getInstance().getSoaGatewayConfig();
      if(ssGatewayConfig != null && Env.isFAT() && !TextUtils.isEmpty(ssGatewayConfig.getSubEnv())){
        Uri uri = Uri.parse(ret);
        Uri.Builder builder = uri.buildUpon();
        String query = ret;
        if(!query.contains("subEnv")){
          builder.appendQueryParameter("subEnv", ssGatewayConfig.getSubEnv());
        }
        return builder.toString();
      }

      return ret;
    }

  }

  /**
   * Acts only when overseas URLs are enabled. The host checks run in order, the first match wins
   * and only its first occurrence is rewritten. URLs matching none of the four come back
   * untouched, and on an exception the URL is returned as rewritten so far.
   */
  public String updateOverSeaUrl(String urlReq) {
    try {
      if (!OverSeaSupportManager.getInstance().isUsingOverSeaUrl()) {
        return urlReq;
      }
      if (TextUtils.isEmpty(urlReq)) {
        return urlReq;
      }
      if (urlReq.contains("://m.ctrip.com")){
        urlReq = urlReq.replaceFirst("://m.ctrip.com", "://m.trip.com");
      } else if (urlReq.contains("://sec-m.ctrip.com")){
        urlReq = urlReq.replaceFirst("://sec-m.ctrip.com", "://m.trip.com");
      } else if (urlReq.contains("://sec-m.trip.com")){
        urlReq = urlReq.replaceFirst("://sec-m.trip.com", "://m.trip.com");
      } else if(urlReq.contains("://gateway.secure.ctrip.com")){
        urlReq = urlReq.replaceFirst("://gateway.secure.ctrip.com", "://secure.trip.com");
      }else{
        return urlReq;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return urlReq;
  }


  /**
   * First applies the app-wide custom headers merged with the page-tracking headers, and header()
   * replaces any earlier value of the same name. It then adds the tracing headers. The map
   * argument is only checked for header names the caller already sets; its entries are not written
   * here. Separate catch blocks let the second stage run even if the first fails.
   */
  public Request.Builder addCustomerHeaderInBuilder(Request.Builder builder, Map<String, String> map, String urlToRemoveIllegalChar) {
    Map<String, String> mapCustomerCommonHeader = HttpConfig.getCustomerHttpHeader();


    if(mapCustomerCommonHeader == null){
      mapCustomerCommonHeader = new HashMap<>();
    }
    try {
      mapCustomerCommonHeader.putAll(addHeaderUBTInfo());
      if(!mapCustomerCommonHeader.isEmpty()&&builder!=null){
        for (String key : mapCustomerCommonHeader.keySet()){
          if(!TextUtils.isEmpty(key) && mapCustomerCommonHeader.get(key) != null){
            builder.header(key, CtripHTTPUtils.getInstance().filterInvalidChar(mapCustomerCommonHeader.get(key)));
          }
        }
      }
    } catch (Throwable throwable) {
      LogUtil.e("CtripHTTPClientV2","addCustomerHeaderInBuilder exception.");
      throwable.printStackTrace();
    }

    try {
      // add traceID
      if (!(mapCustomerCommonHeader.containsKey("x-traceID") || (map != null && map.containsKey("x-traceID")))) {
        if (StringUtil.isCtripURL(urlToRemoveIllegalChar)) {
          builder.header("x-traceID", LogUtil.generateTraceID());
        }
      }

      // add transaction info
      if((map ==null || !map.containsKey("x-ctx-transactionId")) && UBTLogUtil.getRelationTransactionId() != null){
        builder.header("x-ctx-transactionId", UBTLogUtil.getRelationTransactionId());
      }

      if((map ==null || !map.containsKey("x-ctx-clientVersion")) && AppInfoConfig.getAppInnerVersionCode() != null){
        builder.header("x-ctx-clientVersion", AppInfoConfig.getAppInnerVersionCode());
      }
    } catch (Exception e) {
      LogUtil.e("CtripHTTPClientV2","add x-traceID exception.",e);
    }
    return builder;
  }

  /**
   * A value missing from the page info is stored as null, and the null check in
   * addCustomerHeaderInBuilder later skips that header.
   */
  private Map<String, String> addHeaderUBTInfo() {
    Map<String, String> headerUBTInfo = new HashMap<>();
    Map<String, String> ubtMap = UBTLogPrivateUtil.getCurrentPageInfo();
    if (ubtMap != null && ubtMap.size() > 0) {
      headerUBTInfo.put("x-ctx-ubt-vid", ubtMap.get("vid"));
      headerUBTInfo.put("x-ctx-ubt-pageid", ubtMap.get("page"));
      headerUBTInfo.put("x-ctx-ubt-sid", ubtMap.get("sid"));
      headerUBTInfo.put("x-ctx-ubt-pvid", ubtMap.get("pvid"));
    }
    return headerUBTInfo;
  }

  public String getRequestTagByURL(String urlStr) {
    //获取请求路径
    String pathName = "--";
    if (!TextUtils.isEmpty(urlStr)) {
      Uri uri = Uri.parse(urlStr);
      Uri ssUri = uri.buildUpon().build();
      pathName = ssUri.getPath();
    }

    String usTag = "RequestTag:" + pathName + ":" + System.currentTimeMillis() + "_" + serialNumber++;
    return usTag;
  }

  /**
   * Stored under JSONObject.class, so the built request returns it via tag(JSONObject.class). JSON
   * errors leave the builder untagged.
   */
  public void addPerfData(boolean needCustomerTag, Request.Builder reqBuilder) {
    try {
      JSONObject tag = new JSONObject();
      tag.put("requestAPIStart", System.currentTimeMillis());
      tag.put("needCustomerTag", needCustomerTag);
      reqBuilder.tag(JSONObject.class, tag);
    } catch (Exception e) {
    }
  }

  public Map<String,String> combineFlipperParams(String requestId, String urlStr) {
    Map<String, String> flipperParams = new HashMap<>();
    flipperParams.put("requestId", requestId);
    flipperParams.put("serverCode", getServerCodeFromUrl(urlStr));
    return flipperParams;
  }

  private String getServerCodeFromUrl(String urlStr) {
    String serverCode = null;
    try{
      if(!TextUtils.isEmpty(urlStr)){
        String baseUrl = HttpConfig.getUrlPolicy().getBaseUrl(this.isHttpsUrl(urlStr));
        if(!TextUtils.isEmpty(baseUrl) && urlStr.startsWith(baseUrl)){
          String subUrl = urlStr.substring(baseUrl.length());
          if(!TextUtils.isEmpty(subUrl)){
            serverCode = subUrl.split("\\?")[0];
          }
        }else{
          Uri uri = Uri.parse(urlStr);
          if(uri!=null){
            serverCode = uri.getPath();
          }
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return serverCode;
  }

  private boolean isHttpsUrl(String urlAddr) {
    return !TextUtils.isEmpty(urlAddr) && urlAddr.startsWith("https");
  }


  //http response 都会执行反爬
  public void httpHandleAnitBot(String URL, Response response) {
    // The body is read only when the V2 anti-bot switch is on. Otherwise, or if reading or UTF-8
    // decoding fails, the policy still runs with an empty string.
    String html = "";
    try{
      if (CtripHTTPClientV2.getAntiBotV2Enable() && response != null && response.body() != null) {
        byte[] bytes = SOAHTTPUtil.getByteArrayFormHttpResponseBody(response);
        if (bytes != null) {
          html = new String(bytes,"utf-8");
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }

    if (CtripHTTPClientV2.getCtripHttpAntiBotPolicy() != null) {
      CtripHTTPClientV2.getCtripHttpAntiBotPolicy().antiBot(URL, html);
    }
  }

  // 网络库只实现上报功能
  public static void logHttpException(String type, String methodName, String log, Map<String, String> extraInfo) {
    try {
      Map<String, String> exceptionMap = new HashMap<>();
      exceptionMap.put("type", type);
      exceptionMap.put("method", methodName);
      exceptionMap.put("info", log);
      exceptionMap.put("log_from", "native");
      // extraInfo is merged last, so on a key clash its entries overwrite type, method, info or
      // log_from.
      if (extraInfo != null && !extraInfo.isEmpty()) {
        exceptionMap.putAll(extraInfo);
      }
      UBTLogUtil.logDevTrace("o_http_exception_log", exceptionMap);
    } catch (Exception e){
      e.printStackTrace();
    }
  }
}
