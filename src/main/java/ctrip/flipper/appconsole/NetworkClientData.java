package ctrip.flipper.appconsole;

import org.json.JSONArray;

import ctrip.flipper.format.CTNetworkReporter;

/**
 * One request shown in the app console, with its response once it arrives.
 */
public class NetworkClientData {
    public String requestID;
    public CTNetworkReporter.RequestInfo requestClientData;
    public CTNetworkReporter.ResponseInfo responseClientData;
    public JSONArray requestHeaders;
    public JSONArray responseHeaders;
    public String requestBody;
    public String responseBody;
}
