/*
 * Deletes favorites by sending the ids given to setParams as a JSON array under FavoriteIdList.
 * The response carries a result code, a message and a list of deleted entries.
 */
package ctrip.base.ui.sidetoolbox.data;

import com.alibaba.fastjson.JSONArray;

import ctrip.base.ui.sidetoolbox.CTSideToolBoxUtils;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTSideToolBoxDeleteFavoritesManager extends CTSideToolBoxBaseManager<CTSideToolBoxDeleteFavoritesManager.Response> {

    @Override
    Map<String, Object> buildRequest() {
        Map<String, Object> params = new HashMap<>();
        // When the ids are null or empty, the key is left out and an empty map is sent.
        if (CTSideToolBoxUtils.isNotEmpty(mFavoriteIds)) {
            JSONArray array = new JSONArray();
            array.addAll(mFavoriteIds);
            params.put("FavoriteIdList", array);
        }
        return params;
    }

    @Override
    Class<Response> getResponseClass() {
        return Response.class;
    }

    @Override
    String getPath() {
        return "10108/json/MyFavoritesDelete";
    }

    /**
     * This must be set before sendRequest, because buildRequest reads it during that call.
     */
    private List<String> mFavoriteIds;

    public void setParams(List<String> ids) {
        mFavoriteIds = ids;
    }

    @ProguardKeep
    public static class Response {
        public int ResultCode;
        public String ResultMessage;
        public int[] DeletedList;
    }
}
