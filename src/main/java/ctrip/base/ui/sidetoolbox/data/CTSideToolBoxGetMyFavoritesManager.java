/*
 * Requests up to seven favorites starting at offset 1 for user type V on the App channel. It sends
 * the app's current version name and asks the server to filter out invalid entries. ResultList is
 * converted into display items by the data source.
 */
package ctrip.base.ui.sidetoolbox.data;

import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTSideToolBoxGetMyFavoritesManager extends CTSideToolBoxBaseManager<CTSideToolBoxGetMyFavoritesManager.Response> {


    @Override
    Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("StartOffset", 1);
        params.put("ReturnCount", 7);
        params.put("Channel", "App");
        params.put("QueryUserType", "V");
        // The version name is read from the application context on every build, not cached.
        params.put("ClientVersion", AppInfoUtil.getVersionName(FoundationContextHolder.getContext()));
        params.put("FilterInvalidData", true);
        return params;
    }

    @Override
    Class<Response> getResponseClass() {
        return Response.class;
    }

    @Override
    String getPath() {
        return "10279/json/GetMyFavoritesLite";
    }

    @ProguardKeep
    public static class Response {
        /**
         * The data source does not check this code after a load; it looks only at whether
         * ResultList has items.
         */
        public int ResultCode;
        public String ResultMessage;
        public boolean HasNextPage;
        public List<CTSideToolBoxProductFavoriteModel> ResultList;

        /**
         * ResultList is left out of the string, so the debug log stays short.
         */
        @Override
        public String toString() {
            return "Response{" +
                    "ResultCode=" + ResultCode +
                    ", ResultMessage='" + ResultMessage + '\'' +
                    ", HasNextPage=" + HasNextPage +
                    '}';
        }
    }
}
