/*
 * Deletes browse-history entries by sending the ids under "indexkeys", together with
 * operateBizType BASE and the client id as vid. The response nests its code inside result.
 */
package ctrip.base.ui.sidetoolbox.data;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.base.ui.sidetoolbox.CTSideToolBoxUtils;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTSideToolBoxDeleteHistoryManager extends CTSideToolBoxBaseManager<CTSideToolBoxDeleteHistoryManager.Response> {

    @Override
    Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<>();
        // When the ids are null or empty, indexkeys is left out, but operateBizType and vid are
        // always sent.
        if (CTSideToolBoxUtils.isNotEmpty(mHistoryIds)) {
            JSONArray array = new JSONArray();
            array.addAll(mHistoryIds);
            params.put("indexkeys", array);
        }
        params.put("operateBizType", "BASE");
        params.put("vid", ClientID.getClientID());
        return params;
    }

    @Override
    Class<Response> getResponseClass() {
        return Response.class;
    }

    @Override
    String getPath() {
        return "11298/json/delBrowseHistory";
    }

    /**
     * Read by buildRequest during sendRequest, so setParams has to come first.
     */
    private List<String> mHistoryIds;

    public void setParams(List<String> ids) {
        mHistoryIds = ids;
    }

    @ProguardKeep
    public static class Response {
        /**
         * May be null. The data source treats a null result as a failed delete.
         */
        public Result result;
    }

    @ProguardKeep
    public static class Result {
        public int resultCode;
        public String resultMsg;
    }
}
