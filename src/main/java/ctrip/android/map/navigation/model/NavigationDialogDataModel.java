package ctrip.android.map.navigation.model;

import java.util.List;

import ctrip.android.map.navigation.widget.NavigationMapItemModel;

/** The rows the map chooser shows, and whether it shows the third-party disclaimer. */
public class NavigationDialogDataModel {
    public List<NavigationMapItemModel> mapList;
    public boolean showDisclaimers;
}
