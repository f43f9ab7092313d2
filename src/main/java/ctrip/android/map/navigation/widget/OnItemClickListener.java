/*
 * Callback that is handed the NavigationMapItemModel of a clicked item.
 */
package ctrip.android.map.navigation.widget;

public interface OnItemClickListener {
    void onItemClick(NavigationMapItemModel navigationMapItemModel);
}
