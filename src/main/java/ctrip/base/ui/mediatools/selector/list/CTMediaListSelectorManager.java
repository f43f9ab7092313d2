/*
 * Keeps selector params in a static map under a random UUID, so only the string id travels in the
 * fragment's argument Bundle. The fragment reads its params back by that id and removes them when
 * its activity finishes. The map is a plain HashMap, so its calls are not synchronized.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.os.Bundle;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CTMediaListSelectorManager {

    static final String SELECTOR_PARAMS_ID = "selector_params_id";
    /**
     * Entries stay here until removeStaticParams is called with their id.
     */
    private static final Map<String, CTMediaSelectorParams> paramsMap = new HashMap<>();


    public static CTMediaListSelectorFragment createFragment(CTMediaSelectorParams params) {
        CTMediaListSelectorFragment fragment = new CTMediaListSelectorFragment();
        String mediaParamsId = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(SELECTOR_PARAMS_ID, mediaParamsId);
        fragment.setArguments(bundle);
        // The same id is put in both the Bundle and the map, which links the fragment to its
        // params.
        saveParamsWithId(mediaParamsId, params);
        return fragment;
    }

    static CTMediaSelectorParams getParamsById(String id) {
        // A null id returns null without a map lookup.
        if (id == null) {
            return null;
        }
        return paramsMap.get(id);
    }

    static void removeStaticParams(String paramsId) {
        if (paramsId != null) {
            paramsMap.remove(paramsId);
        }
    }

    private static void saveParamsWithId(String id, CTMediaSelectorParams params) {
        paramsMap.put(id, params);
    }
}
