/*
 * Shows one location on a map screen and lets the user start navigation to it. onCreate reads
 * coordinates, zoom, business type, name and address from the launching Intent, then builds the
 * map view inside a container and sets up the toolbar from the layout. When the map finishes
 * loading, the load listener places a pin with a title and address card at that point. It then
 * forwards the load result to a callback held in a static field, which every instance shares. The
 * map view is told of each resume, pause and destroy so it follows the activity's lifecycle.
 */
package ctrip.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapProps;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.CtripUnitedMapView;
import ctrip.android.map.OnMapLoadedCallback;
import ctrip.android.map.R;
import ctrip.android.map.model.MapNavigationModel;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.MapNavigationUtilV2;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.List;

public class CtripUnitedMapActivity extends CtripBaseActivity{

    /**
     * Intent extra keys read in initParams; callers launching this screen put their values under
     * these names, with the zoom level under the key scale.
     */
    public static final String LatitudeKey = "latitude";

    public static final String LongitudeKey = "longitude";

    public static final String ZoomKey = "scale";

    public static final String BizTypeKey = "bizType";

    public static final String LocationNameKey = "name";

    public static final String LocationAddressKey = "address";

    private FrameLayout mapContainer;

    private CtripUnitedMapView mMapview;
    private double latitude;
    private double longitude;
    private int zoomLevel;
    private String bizType;
    private CtripMapLatLng destLatLng;
    private String locationName;
    private String locationAddress;
    private CtripMapToolBarView mMapToolBarView;
    /**
     * Static, so one external listener serves every instance and stays set after this activity is
     * destroyed, until setOnMapLoadedCallback replaces it or passes null.
     */
    private static OnMapLoadedCallback onMapLoadedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctrip_united_map);
        mapContainer = findViewById(R.id.ctrip_unit_map_view);
        mMapToolBarView = findViewById(R.id.mapToolBarView);
        // Parameters must be read before initMap, because the map props, destination and marker
        // are built from the latitude, longitude and zoom fields.
        initParams(getIntent());
        initMap();
    }

    private void initParams(Intent intent){
        // A null Intent leaves the fields at their Java defaults: latitude, longitude and zoom 0,
        // and null strings.
        if(intent == null){
            return;
        }
        // Missing extras fall back to fixed defaults: these coordinates and a zoom level of 8.
        latitude = intent.getDoubleExtra(LatitudeKey, 31.2303904);
        longitude = intent.getDoubleExtra(LongitudeKey, 121.4737021);
        zoomLevel = intent.getIntExtra(ZoomKey, 8);
        bizType = intent.getStringExtra(BizTypeKey);
        locationName = intent.getStringExtra(LocationNameKey);
        locationAddress = intent.getStringExtra(LocationAddressKey);
    }

    private void initMap(){
        MapType mapType = MapType.BAIDU;
        CMapProps cMapProps = new CMapProps();
        // The Intent values are taken as GCJ02 coordinates; the same object is reused as the
        // navigation destination in the toolbar listener.
        destLatLng = new CtripMapLatLng(GeoType.GCJ02,latitude,longitude);
        cMapProps.setMapLatLng(destLatLng);
        cMapProps.setInitalZoomLevel(zoomLevel);
        // Zoom bounds of 3 to 20 are passed to the map together with the initial level from the
        // Intent.
        cMapProps.setMaxZoomLevel(20);
        cMapProps.setMinZoomLevel(3);
        cMapProps.setBizType(bizType);
        mMapview = new CtripUnitedMapView(CtripUnitedMapActivity.this, mapType, cMapProps);
        mapContainer.addView(mMapview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMapview.setMapLoadedCallbackListener(mapLoadedCallback);

        // The map view's built-in navigation bar and toolbar are hidden. The toolbar from this
        // activity's layout is used instead, set up by initToolBarView, which needs mMapview to
        // exist first.
        CtripMapNavBarView mapNavBarView = mMapview.getMapNavBarView();
        if(mapNavBarView != null){
            mapNavBarView.setVisibility(View.GONE);
        }
        CtripMapToolBarView mapToolBarView = mMapview.getMapToolBarView();
        if(mapToolBarView != null) {
            mapToolBarView.setVisibility(View.GONE);
        }
        initToolBarView();
    }

    /**
     * As a field initializer this listener exists before onCreate runs. It reads latitude,
     * longitude, name and address only when the map reports loading, by which time initParams has
     * filled them.
     */
    private OnMapLoadedCallback mapLoadedCallback = new OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            CtripMapMarkerModel markerModel = new CtripMapMarkerModel();
            markerModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            markerModel.mIconType = CtripMapMarkerModel.MarkerIconType.DEFAULT;
            // The marker point is built apart from destLatLng but from the same latitude and
            // longitude, so pin and navigation target match.
            CtripMapLatLng markerCoordinates = new CtripMapLatLng();
            markerCoordinates.setLatitude(latitude);
            markerCoordinates.setLongitude(longitude);
            markerCoordinates.setCoordinateType(GeoType.GCJ02);
            markerModel.mCoordinate = markerCoordinates;
            CtripMapMarkerModel bubbleModel = new CtripMapMarkerModel();
            bubbleModel.mType = CtripMapMarkerModel.MarkerType.CARD;
            bubbleModel.mCardType = CtripMapMarkerModel.MarkerCardType.DEFAULT;
            // Name and address become the card's title and subtitle; either is null if the Intent
            // lacked it.
            bubbleModel.mTitle = locationName;
            bubbleModel.mSubTitle = locationAddress;
            CMapMarker bubbleMarker = mMapview.addMarkerWithBubble(markerModel, bubbleModel, new CMapMarkerCallback<CMapMarker>() {
                @Override
                public void onMarkerClick(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDragStart(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDrag(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDragEnd(CMapMarker cMapMarker) {

                }
            }, new CMapMarkerCallback<CMapMarker>() {
                @Override
                public void onMarkerClick(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDragStart(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDrag(CMapMarker cMapMarker) {

                }

                @Override
                public void onMarkerDragEnd(CMapMarker cMapMarker) {

                }
            });
            // The bubble card is opened at once, so name and address show without a tap; only then
            // is the external listener told the map loaded.
            bubbleMarker.showBubble();
            if(onMapLoadedCallback != null){
                onMapLoadedCallback.onMapLoaded();
            }
        }

        @Override
        public void onMapLoadFailed() {
            if(onMapLoadedCallback != null){
                onMapLoadedCallback.onMapLoadFailed();
            }
        }
    };

    public static OnMapLoadedCallback getOnMapLoadedCallback() {
        return onMapLoadedCallback;
    }

    public static void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) {
        CtripUnitedMapActivity.onMapLoadedCallback = onMapLoadedCallback;
    }

    /**
     * Runs only when the layout contains the toolbar view. Without a map location the item list and
     * its select listener are still set, but the location and refresh buttons are not installed.
     */
    private void initToolBarView(){
        if(mMapToolBarView != null){
            mMapview.setToolBarVisibility(true);
            mMapToolBarView.setToolBarDateList(getToolbarData());
            if(mMapview.getMapLocation() != null){
                mMapToolBarView.setLocationVisibility(true);
                mMapToolBarView.setLocationButton(mMapview.getMapLocation());
                mMapToolBarView.setRefreshVisibility(true);
                mMapToolBarView.setRefreshButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            mMapToolBarView.setToolBarSelectListener(new CtripMapToolBarView.OnToolbarSelectListener() {
                @Override
                public void toolBarItemSelect(CtripMapToolBarView.ToolBarItemParams mToolBarItemParams) {
                    if(null ==mToolBarItemParams || null ==mToolBarItemParams.mItemType) {
                        return;
                    }
                    // Only the navigation item reacts. It opens the MapNavigationUtilV2 dialog
                    // with a null start point, a fixed start label, destLatLng as destination, the
                    // location name and driving mode.
                    if(mToolBarItemParams.mItemType== CtripMapToolBarView.ToolBarItemType.NAVIGATION){
                        MapNavigationModel mapNavigationModel = new MapNavigationModel(null,"当前位置",destLatLng,locationName,"driving", true);
                        MapNavigationUtilV2.getInstance(CtripUnitedMapActivity.this).popMapNavigationDialog(
                                mapNavigationModel, new MapNavigationUtilV2.OnMapSelectedCallback() {
                                    @Override
                                    public void selectedMapCallback(String type) {

                                    }
                                });
                    }
                }
            });
        }
    }

    private List<CtripMapToolBarView.ToolBarItemParams> getToolbarData() {
        // Builds a single navigation item with id 1; the select listener matches it by mItemType,
        // not by id.
        List<CtripMapToolBarView.ToolBarItemParams> toolbarList = new ArrayList<CtripMapToolBarView.ToolBarItemParams>();
        CtripMapToolBarView.ToolBarItemParams toolNavigationItem = new CtripMapToolBarView.ToolBarItemParams();
        toolNavigationItem.mItemId = 1;
        toolNavigationItem.mItemType = CtripMapToolBarView.ToolBarItemType.NAVIGATION;
        toolbarList.add(toolNavigationItem);
        return toolbarList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets each lifecycle event after the activity's own; the null check covers
        // an onCreate that did not get as far as creating it.
        if(mMapview != null){
            mMapview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMapview != null){
            mMapview.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMapview != null){
            mMapview.onDestroy();
        }
    }
}
