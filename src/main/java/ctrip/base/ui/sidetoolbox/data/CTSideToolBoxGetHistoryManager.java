/*
 * Requests the first page of browse history for this device's client id on the App channel, with
 * at most seven entries and removed entries excluded. The response's historyInfos are converted
 * into display items by the data source. The toString methods exist for debug logging.
 */
package ctrip.base.ui.sidetoolbox.data;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTSideToolBoxGetHistoryManager extends CTSideToolBoxBaseManager<CTSideToolBoxGetHistoryManager.Response> {


    @Override
    Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", ClientID.getClientID());
        params.put("channel", "App");
        // pageIndex 1 with pageSize 7 is the only page ever asked for. The data source does not
        // read hasNextPage.
        params.put("pageIndex", 1);
        params.put("pageSize", 7);
        params.put("containsRemoved", false);
        return params;
    }

    @Override
    Class<Response> getResponseClass() {
        return Response.class;
    }

    @Override
    String getPath() {
        return "11298/json/getBrowseHistorySimple";
    }

    @ProguardKeep
    public static class Response {
        public Result result;
        public boolean hasNextPage;
        public List<CTSideToolBoxProductHistoryModel> historyInfos;

        /**
         * Leaves historyInfos out of the string, so the debug log shows only the status and the
         * paging flag.
         */
        @Override
        public String toString() {
            return "Response{" +
                    ", result=" + result +
                    ", hasNextPage=" + hasNextPage +
                    '}';
        }
    }

    @ProguardKeep
    public static class Result {
        public int resultCode;
        public String resultMsg;

        @Override
        public String toString() {
            return "Result{" +
                    "resultCode=" + resultCode +
                    ", resultMsg='" + resultMsg + '\'' +
                    '}';
        }
    }
}
