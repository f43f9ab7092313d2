package ctrip.android.map.navigation.widget;

import ctrip.android.map.navigation.type.NavigationMapType;

/** One row of the map chooser: a map app, or the cancel row when mapType is null. */
public class NavigationMapItemModel {
    public NavigationMapType mapType;
    public boolean showRecommend;

    public NavigationMapItemModel(NavigationMapType mapType) {
        this.mapType = mapType;
    }
}
