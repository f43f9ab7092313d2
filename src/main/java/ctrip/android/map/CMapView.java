/*
 * Hosts a map inside a FrameLayout and forwards map calls to one inner map view. initMap decides
 * whether an inner map is built at all. It is skipped when the props centre is a domestic location
 * and the config says to default to Baidu, or when Google map services are unavailable. Otherwise
 * initGoogleMap builds a CGoogleMapView from the props and adds it as this layout's only child.
 * Most IMapView methods first convert coordinates to mMapType's system and then delegate to
 * mMapView. Load, zoom, centre and marker events from the inner view come back into this class and
 * are relayed to listeners set on it. Those listeners are read when the event fires, except
 * OnMapTypeChange, which must be set before initMap to hear the initial type.
 */
package ctrip.android.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.google.CGoogleMapProps;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.android.map.google.OnGMapAttributesCallback;
import ctrip.android.map.google.OnGMapCenterChangeListener;
import ctrip.android.map.google.OnGMapLoadedCallback;
import ctrip.android.map.google.OnGMapZoomChangeListener;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the inner view's callback interfaces so that it can register itself on the
 * CGoogleMapView it creates and relay each event outward.
 */
public class CMapView extends FrameLayout implements IMapView<BaseRouter>, OnGMapLoadedCallback, CMapMarkerCallback, OnGMapZoomChangeListener, OnGMapCenterChangeListener,
        CGoogleMapView.OnRouteLineCallback {

    public static final String NAVIGATION_MODE_DRIVING = "driving";
    public static final String NAVIGATION_MODE_WALKING = "walking";
    public static final String NAVIGATION_MODE_TRANSIT = "transit";
    private static final String TAG = "CMapView";
    private Context mContext;
    private CMapProps mMapProps;
    /**
     * The inner map that receives delegated calls; it stays null until initGoogleMap runs, so the
     * delegating methods assume initMap has already built it.
     */
    private IMapView mMapView;
    private Bundle mSavedInstanceState;
    private OnMapCenterChange mOnMapCenterChange;
    private OnMapZoomChange mOnMapZoomChange;
    private OnMapTypeChange mOnMapTypeChange;
    private CMapMarkerCallback mOnCMapMarkerCallback;
    /**
     * Target coordinate system used by every GeoUtils conversion before delegating; initGoogleMap
     * sets it to GOOGLE again.
     */
    private MapType mMapType = MapType.GOOGLE;
    private OnNavigationClickListener mNavigationClickListener;
    private OnMapLoadedCallBack mOnMapLoadedCallBack;
    /**
     * Built together with the Google view and installed as the toolbar's location-button handler
     * in showActionItems.
     */
    private CMapLocation mapLocation;

    public CMapView(Context context) {
        super(context);
        initView(context);
    }

    public CMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initView(Context context) {
        mContext = context;
    }

    /**
     * 初始化地图View
     *
     * @param mapProps
     * @param savedInstanceState
     */
    public void initMap(CMapProps mapProps, Bundle savedInstanceState, OnMapLoadedCallBack onMapLoadedCallBack) {
        // The props and callback are stored before either early return, so mMapProps is available
        // even when no inner map gets built.
        mMapProps = mapProps;
        mSavedInstanceState = savedInstanceState;
        mOnMapLoadedCallBack = onMapLoadedCallBack;
        // Example: a props centre inside the domestic area, with isOverseaDefaultGoogle2Baidu
        // true, returns here; mMapView stays null and no load callback ever fires.
        if (null != mapProps && null != mapProps.getMapLatLng()) {
            boolean isDemosticLocation = CTLocationUtil.isDemosticLocation(new CTCoordinate2D(mapProps.getMapLatLng().getLongitude(), mapProps.getMapLatLng().getLatitude()));
            if (isDemosticLocation && CTMapConfig.isOverseaDefaultGoogle2Baidu()) {
                return;
            }
        }
        // When Google map services are reported unavailable, nothing is built either.
        if (!CGoogleMapView.isGoogleMapServiceEnable()) {
            return;
        }
        initGoogleMap();
    }


    /**
     * 初始化谷歌地图
     */
    private void initGoogleMap() {
        // Without props there is no centre or zoom to start from, so no view is created.
        if (null == mMapProps) {
            return;
        }
        LogUtil.d(TAG, "start initGoogleMap");
        // The centre is converted to Google's coordinate system and written back into mMapProps;
        // the refresh button later recentres on this converted value.
        CtripMapLatLng latLng = GeoUtils.convertGeoType(mMapProps.getMapLatLng(), MapType.GOOGLE);
        mMapProps.setMapLatLng(latLng);
        // Config values override the props only when they are non-null; otherwise the caller's own
        // locale, country and key settings are kept.
        String localeCode = CTMapConfig.getLocaleCode();
        if (localeCode != null) {
            mMapProps.setLanguageReg(localeCode);
        }
        String contryCode = CTMapConfig.getCountryCode();
        if (contryCode != null) {
            mMapProps.setCountryCode(contryCode);
        }
        ArrayList<String> googleKeys = CTMapConfig.getGoogleKeys();
        if (googleKeys != null) {
            mMapProps.setGoogleKeys(googleKeys);
        }
        // Copies the generic props field by field into the Google-specific props that the
        // CGoogleMapView constructor consumes.
        CGoogleMapProps gMapProps = new CGoogleMapProps();
        gMapProps.setInitalLat(mMapProps.getMapLatLng().getLatitude());
        gMapProps.setInitalLng(mMapProps.getMapLatLng().getLongitude());
        gMapProps.setInitalZoomLevel(mMapProps.getInitalZoomLevel());
        gMapProps.setClearMode(mMapProps.isClearMode());
        gMapProps.setMaxZoomLevel(mMapProps.getMaxZoomLevel());
        gMapProps.setMinZoomLevel(mMapProps.getMinZoomLevel());
        gMapProps.setBizType(mMapProps.getBizType());
        gMapProps.setLanguageReg(mMapProps.getLanguageReg());
        gMapProps.setCountryCode(mMapProps.getCountryCode());
        gMapProps.setGoogleKeys(mMapProps.getGoogleKeys());

        CGoogleMapView googleMapView = new CGoogleMapView(mContext, gMapProps);
        // Both bars start hidden; showNavigation and showActionItems make them visible on demand.
        googleMapView.setNavBarVisibility(false);
        googleMapView.setToolBarVisibility(false);
        // Registering this object here is what routes onMapLoaded, onMapLoadFailed, gMapZoomChange
        // and gMapCenterChange through this class.
        googleMapView.setGMapLoadCallback(this);
        googleMapView.setZoomChangeListener(this);
        googleMapView.setCenterChangeListener(this);
        googleMapView.setOnRouteLineCallback(this);
        googleMapView.disableGooglePOIInfoWindow();
        googleMapView.checkGoogleMapEnableByPing();

        mMapView = googleMapView;
        mMapType = MapType.GOOGLE;

        // The cast holds because mMapView was assigned the CGoogleMapView two lines above.
        mapLocation = new CMapLocation((CGoogleMapView) mMapView);

        // Clearing the children first means a repeated initMap replaces the previous map instead
        // of stacking a second one on top.
        removeAllViews();
        addView(googleMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Only a listener set before initMap hears this notification.
        if (mOnMapTypeChange != null) {
            mOnMapTypeChange.onMapTypeChange(mMapType);
        }
    }


    /**
     * Static pass-throughs to CGoogleMapView's key and business-type registration; they need no
     * CMapView instance.
     */
    public static void registerGoogleKey(String googleKey) {
        CGoogleMapView.registerGoogleKey(googleKey);
    }

    public static void unregisterGoogleKey() {
        CGoogleMapView.unRegisterGoogleKey();
    }

    public static void registerBizType(String bizType) {
        CGoogleMapView.registerBizType(bizType);
    }

    public static void unregisterBizType() {
        CGoogleMapView.unRegisterBizType();
    }


    /**
     * 获取地图View
     */
    public IMapView getMapView() {
        return mMapView;
    }

    @Override
    public void moveToPosition(CtripMapLatLng mapLatLng, boolean animation) {
        // Coordinates arrive in the caller's system and are converted to the current map type's
        // system before being passed to the inner view.
        mapLatLng = GeoUtils.convertGeoType(mapLatLng, mMapType);
        mMapView.moveToPosition(mapLatLng, animation);
    }

    @Override
    public void setMapCenter(CtripMapLatLng latlng) {
        latlng = GeoUtils.convertGeoType(latlng, mMapType);
        mMapView.setMapCenter(latlng);
    }

    @Override
    public void zoomToSpan(CtripMapLatLng swLatLng, CtripMapLatLng neLatLng) {
        // Both corners are converted separately, so the span is expressed in the same system as
        // the inner map.
        CtripMapLatLng sw = GeoUtils.convertGeoType(swLatLng, mMapType);
        CtripMapLatLng ne = GeoUtils.convertGeoType(neLatLng, mMapType);
        mMapView.zoomToSpan(sw, ne);
    }

    @Override
    public void searchRoute(CtripMapRouterModel routerModel) {
        // The conversion's result is not assigned, so the same routerModel object is handed to the
        // inner view afterwards.
        GeoUtils.convertGeoTypeForRouteModel(routerModel, mMapType);
        mMapView.searchRoute(routerModel);
    }

    @Override
    public void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback callback) {
        GeoUtils.convertGeoTypeForRouteModel(routerModel, mMapType);
        mMapView.calculatePathInfo(routerModel, callback);
    }

    @Override
    public void setZoomLevel(double zoomsize) {
        // A zoom level is not a coordinate, so it is passed on unconverted.
        mMapView.setZoomLevel(zoomsize);
    }

    /**
     * Works only with a Google inner view; otherwise the callback is never invoked.
     */
    public void getMapProperty(final OnCMapPropertyCallback onCMapPropertyCallback) {
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).getMapPropterties(new OnGMapAttributesCallback() {
                @Override
                public void onMapProperties(JSONObject jsonProperty) {
                    // The property object is created before parsing, so the callback always
                    // receives one, even if parsing stops partway.
                    CMapProperty cTMapProperty = new CMapProperty();
                    try {
                        if (null != jsonProperty) {
                            // getJSONObject throws when the key is missing, and the catch below
                            // swallows it. Example: if "mapCenter" is present but "visibleRect" is
                            // absent, the centre and zoom are set and the visible bound stays
                            // unset. Missing numeric keys read through optDouble become NaN rather
                            // than throwing.
                            JSONObject jsonObject = jsonProperty.getJSONObject("mapCenter");
                            CtripMapLatLng latlng = new CtripMapLatLng();
                            latlng.setLatLng(jsonObject.optDouble("lat"), jsonObject.optDouble("lng"));
                            cTMapProperty.setCenterLatLng(latlng);
                            cTMapProperty.setZoomLevel(jsonProperty.optDouble("zoomLevel"));

                            JSONObject jsonRectObj = jsonProperty.getJSONObject("visibleRect");
                            CtripMapLatLngBounds ctripMapLatLngBounds = new CtripMapLatLngBounds();
                            CtripMapLatLng swLatLng = new CtripMapLatLng();
                            swLatLng.setLatLng(jsonRectObj.optDouble("swLat"), jsonRectObj.optDouble("swLng"));
                            ctripMapLatLngBounds.southwest = swLatLng;
                            CtripMapLatLng neLatLng = new CtripMapLatLng();
                            neLatLng.setLatLng(jsonRectObj.optDouble("neLat"), jsonRectObj.optDouble("neLng"));
                            ctripMapLatLngBounds.northeast = neLatLng;
                            cTMapProperty.setVisibleBound(ctripMapLatLngBounds);
                        }
                    } catch (Exception ex) {

                    }
                    if (null != onCMapPropertyCallback) {
                        onCMapPropertyCallback.onCMapPropertyCallback(cTMapProperty);
                    }
                }
            });
        }
    }

    @Override
    public CMapMarker addMarker(CtripMapMarkerModel mapMarker) {
        // A plain marker is a bubble marker with no bubble.
        return addMarkerWithBubble(mapMarker, null);
    }

    @Override
    public void hideAllBubbles() {
        mMapView.hideAllBubbles();
    }

    @Override
    public void removeMarker(CMapMarker marker) {
        // A null marker is ignored instead of being passed to the inner view.
        if (null == marker) {
            return;
        }
        mMapView.removeMarker(marker);
    }

    @Override
    public void clearMarker() {
        mMapView.clearMarker();
    }

    public void updateMarker(CMapMarker marker) {
        if (null == marker) {
            return;
        }
        // Only a Google marker on a Google view is updated; it re-applies the marker's own params
        // model, and any other combination does nothing.
        if (mMapView instanceof CGoogleMapView && marker instanceof CGoogleMarker) {
            ((CGoogleMarker) marker).update(marker.mParamsModel);
        }
    }

    public void setOnCMapMarkerCallback(CMapMarkerCallback marker) {
        mOnCMapMarkerCallback = marker;
    }

    public void setOnMapCenterChange(OnMapCenterChange onMapCenterChange) {
        mOnMapCenterChange = onMapCenterChange;
    }

    public void setOnMapZoomChange(OnMapZoomChange onMapZoomChange) {
        mOnMapZoomChange = onMapZoomChange;
    }

    public void setOnMapTypeChange(OnMapTypeChange onMapTypeChange) {
        mOnMapTypeChange = onMapTypeChange;
    }

    /**
     * The POI info window is disabled again after loading, in addition to the call made right
     * after construction in initGoogleMap.
     */
    @Override
    public void onMapLoaded() {
        if (null != mOnMapLoadedCallBack) {
            mOnMapLoadedCallBack.onMapLoaded(true);
        }
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).disableGooglePOIInfoWindow();
        }
    }

    @Override
    public void onMapLoadFailed() {
        // Failure is reported as onMapLoaded(false) only while the inner view is a Google map.
        if (null != mOnMapLoadedCallBack && (mMapView instanceof CGoogleMapView)) {
            mOnMapLoadedCallBack.onMapLoaded(false);
        }
    }

    /**
     * Markers built in addMarkerWithBubble use this class as their callback, so marker events
     * arrive here and go to the external callback if one is set.
     */
    @Override
    public void onMarkerClick(CMapMarker marker) {
        if (null != mOnCMapMarkerCallback) {
            mOnCMapMarkerCallback.onMarkerClick(marker);
        }
    }

    @Override
    public void onMarkerDrag(CMapMarker marker) {
        if (null != mOnCMapMarkerCallback) {
            mOnCMapMarkerCallback.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(CMapMarker marker) {
        if (null != mOnCMapMarkerCallback) {
            mOnCMapMarkerCallback.onMarkerDragEnd(marker);
        }
    }

    @Override
    public void onMarkerDragStart(CMapMarker marker) {
        if (null != mOnCMapMarkerCallback) {
            mOnCMapMarkerCallback.onMarkerDragStart(marker);
        }
    }

    /**
     * Returns null when markerModel is null or the inner view is not a Google map; otherwise it
     * returns the added marker.
     */
    public CMapMarker addMarkerWithBubble(final CtripMapMarkerModel markerModel, final CtripMapMarkerModel buddleModel) {
        if (null == markerModel) {
            return null;
        }
        // Converts the marker coordinate for the current inner view; the bubble then copies that
        // converted coordinate so it sits exactly on its marker.
        GeoUtils.convertGeoTypeForModel(mMapView, markerModel);
        if (null != buddleModel) {
            buddleModel.mCoordinate = markerModel.mCoordinate;
        }
        CGoogleMarker googleMarker = null;
        if (null != mMapView && mMapView instanceof CGoogleMapView) {
            CGoogleMarker.MarkerBuilder markBuilder = new CGoogleMarker.MarkerBuilder();
            googleMarker = markBuilder.setBindedMapView((CGoogleMapView) mMapView)
                    .setMapMarkerModel(markerModel).setMarkerCallback(this).build();

            if (null != buddleModel) {
                buddleModel.mCoordinate = markerModel.mCoordinate;
                CGoogleMarker.MarkerBuilder bubbleBuilder = new CGoogleMarker.MarkerBuilder();
                CGoogleMarker bubbleMarker = bubbleBuilder.setBindedMapView((CGoogleMapView) mMapView)
                        .setMapMarkerModel(buddleModel).setMarkerCallback(this).build();
                // The bubble is attached before add() so it belongs to the marker when the marker
                // is placed on the map.
                googleMarker.setBubble(bubbleMarker);
            }
            googleMarker.add();
        }
        return googleMarker;
    }


    /**
     * 实现生命周期保存
     */
    @Override
    public void onResume() {
        // The host must forward its lifecycle calls here; each one is skipped when no inner map
        // was built.
        if (null != mMapView) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (null != mMapView) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (null != mMapView) {
            mMapView.onDestroy();
        }
    }


    /**
     * The inner map's zoom and centre changes are relayed as-is; no coordinate conversion is
     * applied to the reported centre.
     */
    @Override
    public void gMapZoomChange(double zoom) {
        if (null != mOnMapZoomChange) {
            mOnMapZoomChange.onMapZoomChange(zoom);
        }
    }

    @Override
    public void gMapCenterChange(CtripMapLatLng latlng) {
        if (null != mOnMapCenterChange) {
            mOnMapCenterChange.onMapCenterChange(latlng);
        }
    }

    /**
     * 作用:展示操作功能
     * list:refresh 刷新
     * location 定位
     */
    public void showActionItems(List<String> list) {
        // Only a Google inner view has a toolbar. When there is none, the list is never read; when
        // there is, the list must be non-null. Example: ["refresh"] shows the refresh button only,
        // and ["refresh", "location"] shows both.
        CtripMapToolBarView toolBarView = null;
        if (mMapView instanceof CGoogleMapView) {
            toolBarView = ((CGoogleMapView) mMapView).getMapToolBarView();
        }
        if (null != toolBarView) {
            toolBarView.setVisibility(VISIBLE);
            if (list.contains("refresh")) {
                toolBarView.setRefreshVisibility(true);
                toolBarView.setRefreshButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mMapProps) {
                            // Recentres, with animation, on the props centre that initGoogleMap
                            // converted to Google coordinates, not on the current user position.
                            mMapView.moveToPosition(mMapProps.getMapLatLng(), true);
                        }
                    }
                });
            }
            if (list.contains("location")) {
                toolBarView.setLocationVisibility(true);
                // The location button's click handling is delegated to the CMapLocation built in
                // initGoogleMap.
                toolBarView.setLocationButton(mapLocation);
            }
        }
    }


    /**
     * 显示导航栏
     */
    public void showNavigation() {
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).showNavigationBar();
            ((CGoogleMapView) mMapView).setOnNavigationListener(new OnNavigationClickListener() {
                @Override
                public void onNavigate() {
                    if (null != mNavigationClickListener) {
                        mNavigationClickListener.onNavigate();
                    }
                }
            });
        }
    }


    /**
     * 设置导航到景点获取的监听
     *
     * @param onLocationClickListener
     */
    public void setNavigationClickListener(OnNavigationClickListener onLocationClickListener) {
        mNavigationClickListener = onLocationClickListener;
    }

    /**
     * 设置关闭地图页面的监听
     *
     * @param onLocationClickListener
     */
    public void setCloseMapClickListener(OnCloseMapClickListener onLocationClickListener) {
        // Unlike the navigation listener, this one is passed straight to the inner view, so it
        // takes effect only when called after initMap has built a Google map.
        if (null != mMapView && mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).showCloseMap();
            ((CGoogleMapView) mMapView).setCloseMapClickListener(onLocationClickListener);
        }
    }

    /**
     * callback
     */
    public interface OnNavigationClickListener {
        void onNavigate();

    }

    public interface OnCloseMapClickListener {
        void onCloseMap();
    }

    public interface OnMapCenterChange {
        void onMapCenterChange(CtripMapLatLng latlng);
    }

    public interface OnMapZoomChange {
        void onMapZoomChange(double zoomsize);
    }

    public interface OnMapTypeChange {
        void onMapTypeChange(MapType mapType);
    }

    public interface OnCMapPropertyCallback {
        void onCMapPropertyCallback(CMapProperty mapProperty);
    }

    /**
     * isSuccess is true when it comes from onMapLoaded and false when it comes from
     * onMapLoadFailed.
     */
    public interface OnMapLoadedCallBack {
        void onMapLoaded(boolean isSuccess);
    }

    /**
     * Unlike moveToPosition, the coordinates here go to the inner view without GeoUtils
     * conversion.
     */
    @Override
    public void drawPolyline(List<CtripMapLatLng> gpsCoordinateList, int rLineColor, int radius, boolean useDashedLine, boolean clearLastLine) {
        mMapView.drawPolyline(gpsCoordinateList, rLineColor, radius, useDashedLine, clearLastLine);
    }

    @Override
    public void drawCircle(String identify, CtripMapLatLng latlng, int radius, int color, int fillColor, int rLineColor, Map extension) {
        // The circle centre is also passed unconverted; identify is the key that clearCircle later
        // uses to remove it.
        mMapView.drawCircle(identify, latlng, radius, color, fillColor, rLineColor, extension);
    }

    @Override
    public void clearCircle(String identify) {
        mMapView.clearCircle(identify);
    }

    @Override
    public void clearAllPolyLineForProxyView() {
        mMapView.clearAllPolyLineForProxyView();
    }

    @Override
    public void clearRouter() {
        mMapView.clearRouter();
    }

    @Override
    public void drawPolylineWithIdentify(String identify, List<CtripMapLatLng> gpsCoordinateList, int rLineColor, int radius, boolean useDashedLine, boolean clearLastLine) {

    }

    @Override
    public void drawPolylineWithIdentifyAndDisplayPriority(String identify, int priority, List<CtripMapLatLng> gpsCoordinateList, int rLineColor, int radius, boolean useDashedLine, boolean clearLastLine) {

    }

    @Override
    public void drawPolygon(List<CtripMapLatLng> gpsCoordinateList, int rLineColor, int radius, int color, boolean clearLastLine) {

    }


    @Override
    public void enableMapCustomStyle(boolean enable) {
        if (null != mMapView) {
            mMapView.enableMapCustomStyle(enable);
        }
    }

    /**
     * Returns null rather than an empty list when no inner map exists.
     */
    @Override
    public List<CMapMarker> getAllAnnotations() {
        if (null != mMapView) {
            return mMapView.getAllAnnotations();
        }
        return null;
    }


    @Override
    public void convertLatLngToPoint(CtripMapLatLng ctripMapLatLng, OnMapCoordinateConvertedToPointListener listener) {
        if (null != mMapView) {
            mMapView.convertLatLngToPoint(ctripMapLatLng, listener);
        }

    }

    /**
     * Both zoomToSpanWithPadding variants pass coordinates and insets through unconverted, unlike
     * zoomToSpan.
     */
    @Override
    public void zoomToSpanWithPadding(CtripMapLatLng swLatLng, CtripMapLatLng neLatLng, Map<String, Integer> insets, boolean withAnimate) {
        mMapView.zoomToSpanWithPadding(swLatLng, neLatLng, insets, withAnimate);
    }


    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> coordinateARR, Map<String, Integer> insets, boolean withAnimate) {
        mMapView.zoomToSpanWithPadding(coordinateARR, insets, withAnimate);

    }

    @Override
    public void drawArcLine(CtripMapLatLng start, CtripMapLatLng end, int type, int color, boolean immediately, boolean dashed) {
        // The arc endpoints are likewise handed over in the caller's coordinate system.
        mMapView.drawArcLine(start, end, type, color, immediately, dashed);
    }

    @Override
    public void onRouteLineCallback(String myRouteID) {

    }

    @Override
    public void searchRoute(CtripMapRouterModel myRouterModel, CMapRouterCallback<BaseRouter> callBack) {
        // This callback variant of searchRoute skips the route-model conversion that the
        // single-argument searchRoute performs.
        mMapView.searchRoute(myRouterModel, callBack);
    }

    @Override
    public void removeRouterByIdentify(String identify) {

    }

    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng ctripMapLatLng, double v, boolean b) {
        // ctripMapLatLng, v and b are forwarded unchanged, with no coordinate conversion.
        mMapView.setMapCenterWithZoomLevel(ctripMapLatLng, v, b);
    }

    @Override
    public void setMapTouchable(boolean touchable) {
        // Delegates directly and, like most delegating methods here, assumes mMapView was built by
        // initMap.
        mMapView.setMapTouchable(touchable);
    }


}
