/*
 * Wraps the call, the OkHttp response and extra info of one successful request in settable fields,
 * and adds a helper that reads the body as text.
 */
package ctrip.android.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A successful answer of CtripHTTPClientV2; the body can be read once. */
public class CtripHttpResponse {
    private Call call;
    private Response response;
    private Map<String, String> extInfo;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Map<String, String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(Map<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    /** the body as text, "" when there is none */
    public String getResponseString() throws IOException {
        // A missing response and a response without a body are both treated as empty.
        ResponseBody body = response == null ? null : response.body();
        // string() reads and closes the body, so a second call on the same response fails.
        return body == null ? "" : body.string();
    }
}
