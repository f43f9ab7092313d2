/*
 * Callback that is handed a MapSelectedResultModel when a map is selected.
 */
package ctrip.android.map.navigation;

import ctrip.android.map.navigation.model.MapSelectedResultModel;

public interface OnMapNavigationSelectedListener {
    void onMapSelected(MapSelectedResultModel mapSelectedResultModel);
}
