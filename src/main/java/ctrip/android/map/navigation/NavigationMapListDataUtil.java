/*
 * Builds the list of map apps offered for navigation and remembers the user's pick to order that
 * list next time. getShowMapDialogDataList classifies the points with NavigationRegionUtil and
 * starts from every NavigationMapType. It drops maps ruled out by SDK edition, region, config or
 * installation. It reorders the rest by the key order saveCurrentSelectedMap last stored in
 * CTKVStorage as a JSON string array. The same location class decides whether GOOGLE is flagged as
 * recommended and whether disclaimers show.
 */
package ctrip.android.map.navigation;

import com.alibaba.fastjson.JSON;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;
import ctrip.android.map.navigation.model.CTMapNavigationModel;
import ctrip.android.map.navigation.model.CTMapPoiMarkerModel;
import ctrip.android.map.navigation.model.NavigationDialogDataModel;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.type.NavigationMapType;
import ctrip.android.map.navigation.util.CTMapNavigationConfigUtil;
import ctrip.android.map.navigation.util.CTMapNavigationMCDConfigUtil;
import ctrip.android.map.navigation.widget.NavigationMapItemModel;
import ctrip.foundation.storage.CTKVStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class NavigationMapListDataUtil {

    /**
     * Storage domain and key shared by saveCurrentSelectedMap, which writes the saved order, and
     * sort, which reads it.
     */
    private static final String MAPKEYS_DOMAIN = "navigation_mapkeys_domain";
    private static final String MAPKEYS_KEY = "navigation_mapkeys_key2";


    static NavigationDialogDataModel getShowMapDialogDataList(CTMapNavigationBehaviorType behaviorType, Object startAndEndPointObject) {
        List<NavigationMapItemModel> showDataList = new ArrayList<>();

        // 根据起终点判断国内/国外，得到过滤并排序后的地图列表
        LocationType locationType = getLocationType(startAndEndPointObject);
        // Order comes from sort: the stored order first, then any remaining maps in enum order.
        List<NavigationMapType> mapTypeList = getShowMapList(behaviorType, locationType);

        boolean openNavigateRecommendFlag = CTMapNavigationMCDConfigUtil.openNavigateRecommendFlag();
        // 全部在国外时推荐谷歌地图
        for (NavigationMapType mapType : mapTypeList) {
            NavigationMapItemModel model = new NavigationMapItemModel(mapType);
            // Only GOOGLE can be flagged, and only with the config flag on and the location class
            // ALL_ABROAD.
            model.showRecommend = mapType == NavigationMapType.GOOGLE
                    && openNavigateRecommendFlag
                    && locationType == LocationType.ALL_ABROAD;
            showDataList.add(model);
        }
        // A trailing item with a null map type is appended only when at least one map survived
        // filtering; saveCurrentSelectedMap skips such items.
        if (showDataList.size() > 0) {
            showDataList.add(new NavigationMapItemModel((NavigationMapType) null));
        }

        // 组装返回值
        NavigationDialogDataModel dialogDataModel = new NavigationDialogDataModel();
        dialogDataModel.mapList = showDataList;
        // Same two conditions as the GOOGLE recommendation, so the flag and the disclaimers always
        // go together.
        dialogDataModel.showDisclaimers = openNavigateRecommendFlag
                && locationType == LocationType.ALL_ABROAD;

        return dialogDataModel;
    }

    /**
     * transportationStartAndEndPointObject的介绍：
     * Object：CTMapPoiMarkerModel（将用户自己的定位看做终点），CTMapNavigationModel，两者其一
     * <p>
     * 在此处理地理位置的优先级问题
     */
    private static LocationType getLocationType(Object transportationStartAndEndPointObject) {
        // Any other object, null included, falls through to OTHER.
        if (transportationStartAndEndPointObject instanceof CTMapNavigationModel) {
            CTMapNavigationModel transportationStartAndEndPoint = (CTMapNavigationModel) transportationStartAndEndPointObject;
            // Abroad is tested before Taiwan; with region code "3" a point counts as China in
            // isChina, so Taiwan needs its own check.
            if (!transportationStartAndEndPoint.isNavigateFromUserLocation()) {// 根据起点和终点判断
                boolean isFromAbroad = NavigationRegionUtil.isAbroad(transportationStartAndEndPoint.getFromLatLng());
                boolean isToAbroad = NavigationRegionUtil.isAbroad(transportationStartAndEndPoint.getToLatLng());
                if (isFromAbroad && isToAbroad) {
                    return LocationType.ALL_ABROAD;
                }

                boolean isFromTW = NavigationRegionUtil.isTaiwan(transportationStartAndEndPoint.getFromLatLng());
                boolean isToTW = NavigationRegionUtil.isTaiwan(transportationStartAndEndPoint.getToLatLng());
                // One foreign end is enough here: a trip from a mainland point to a foreign point
                // gives INCLUDE_TAIWAN_ABROAD, not ALL_ABROAD.
                if (isFromAbroad || isToAbroad || isFromTW || isToTW) {
                    return LocationType.INCLUDE_TAIWAN_ABROAD;
                }
            } else {// 从当前定位出发，只根据目的地判断
                if (NavigationRegionUtil.isAbroad(transportationStartAndEndPoint.getToLatLng())) {
                    return LocationType.ALL_ABROAD;
                } else if (NavigationRegionUtil.isTaiwan(transportationStartAndEndPoint.getToLatLng())) {
                    return LocationType.INCLUDE_TAIWAN_ABROAD;
                }
            }
        } else if (transportationStartAndEndPointObject instanceof CTMapPoiMarkerModel) {
            CTMapPoiMarkerModel poiMarkerModel = (CTMapPoiMarkerModel) transportationStartAndEndPointObject;

            // A POI marker supplies a single point, which decides the class alone.
            if (NavigationRegionUtil.isAbroad(poiMarkerModel.getLatLng())) {
                return LocationType.ALL_ABROAD;
            } else if (NavigationRegionUtil.isTaiwan(poiMarkerModel.getLatLng())) {
                return LocationType.INCLUDE_TAIWAN_ABROAD;
            }
        }

        // Covers points found neither abroad nor in Taiwan, as well as unrecognised or null input.
        return LocationType.OTHER;
    }

    /**
     * 根据具体条件从NavigationMapType中过滤出对应的集合
     */
    private static List<NavigationMapType> getShowMapList(final CTMapNavigationBehaviorType behaviorType, LocationType locationType) {
        // Starts from every enum constant in declaration order; filtering keeps that order.
        List<NavigationMapType> allMap = new ArrayList<>(Arrays.asList(NavigationMapType.values()));

        return sort(filterMap(allMap, behaviorType, locationType));
    }

    /**
     * 从所有的地图NavigationMapType中过滤出设备上已安装的符合配置的地图
     */
    private static List<NavigationMapType> filterMap(List<NavigationMapType> baseList,
                                                     CTMapNavigationBehaviorType type, LocationType locationType) {
        if (baseList == null) {
            return new ArrayList<>();
        }
        boolean isInternationalSDK = CTNavigationExternalApiProvider.isInternationalSDK();

        List<NavigationMapType> result = new ArrayList<>();
        for (NavigationMapType mapType : baseList) {
            // The empty branches drop the map. TENCENT is dropped for the international SDK or
            // when any point is abroad or in Taiwan. BEIJING is kept only on the international
            // SDK, outside POIMARKER behaviour, with openBeijingMap on.
            if (mapType == NavigationMapType.TENCENT && (isInternationalSDK || locationType == LocationType.ALL_ABROAD
                    || locationType == LocationType.INCLUDE_TAIWAN_ABROAD)) {// 国际版或涉及国外/台湾时去除腾讯地图
            } else if (mapType == NavigationMapType.BEIJING // 北京地图不处于开关或是国内版中就不显示
                    && (!isInternationalSDK || type == CTMapNavigationBehaviorType.POIMARKER || !CTMapNavigationConfigUtil.openBeijingMap())) {
            } else if (!CTNavigationExternalApiProvider.isAppInstalled(mapType.getPackageName())) {
            } else {
                // Reached only after the TENCENT and BEIJING rules and the installation check by
                // package name all pass.
                result.add(mapType);
            }
        }
        return result;
    }


    static List<NavigationMapType> getInstalledMapListWidthSDKType(CTMapNavigationBehaviorType type) {
        // Only the BEIJING rule applies here; no installation or region check is made, so every
        // other constant is kept in enum order.
        boolean isInternationalSDK = CTNavigationExternalApiProvider.isInternationalSDK();
        List<NavigationMapType> allMapList = new ArrayList<>();
        for (NavigationMapType mapType : NavigationMapType.values()) {
            if (mapType == NavigationMapType.BEIJING // 北京地图不处于开关就不显示
                    && (!isInternationalSDK || type == CTMapNavigationBehaviorType.POIMARKER || !CTMapNavigationConfigUtil.openBeijingMap())) {
            } else {
                allMapList.add(mapType);
            }
        }

        return allMapList;
    }

    static void saveCurrentSelectedMap(List<NavigationMapItemModel> allMapList, NavigationMapType choosedMapType) {
        // Any exception is swallowed, so a failed write or a null choosedMapType (getKey then
        // throws) leaves the stored order as it was.
        try {
            List<String> mapKeyList = new ArrayList<>();
            // 优先放入选择的地图
            mapKeyList.add(choosedMapType.getKey());
            // Example: items [GAODE, BAIDU, GOOGLE, null] with BAIDU chosen store the keys of
            // BAIDU, GAODE, GOOGLE in that order; the null-type item and the repeat of the choice
            // are skipped.
            for (NavigationMapItemModel mapModel : allMapList) {
                if (mapModel.mapType == null || mapModel.mapType == choosedMapType) {
                    continue;
                }

                mapKeyList.add(mapModel.mapType.getKey());
            }

            // The whole list is rewritten each time, replacing the earlier order.
            CTKVStorage.getInstance().setString(MAPKEYS_DOMAIN, MAPKEYS_KEY, JSON.toJSONString(mapKeyList));
        } catch (Exception e) {
        }
    }

    /**
     * 对地图排序
     */
    private static List<NavigationMapType> sort(List<NavigationMapType> baseList) {
        // Null or empty input yields a new empty list.
        if (baseList != null && !baseList.isEmpty()) {
            // LinkedHashSet keeps the stored order and drops repeated keys.
            Set<String> mapKeySet = new LinkedHashSet<>();
            try {
                String maps = CTKVStorage.getInstance().getString(MAPKEYS_DOMAIN, MAPKEYS_KEY, null);
                if (maps != null) {
                    List<String> temp = JSON.parseArray(maps, String.class);
                    if (temp != null) {
                        mapKeySet.addAll(temp);
                    }
                }
            } catch (Exception e) {
            }
            // With nothing stored or unreadable JSON, the filtered list is returned as it is.
            if (mapKeySet.isEmpty()) {
                return baseList;
            }

            // 调整顺序
            List<NavigationMapType> target = new ArrayList<>();
            // Stored keys are walked in order and matched against the filtered maps; keys of maps
            // that were filtered out match nothing and are skipped.
            for (String key : mapKeySet) {
                for (NavigationMapType baseMap : baseList) {
                    if (key == null || !key.equals(baseMap.getKey())) {
                        continue;
                    }
                    target.add(baseMap);
                }
            }
            // 遗漏的数据
            for (NavigationMapType baseMap : baseList) {
                if (!contains(target, baseMap)) {
                    target.add(baseMap);
                }
            }
            return target;
        }
        return new ArrayList<>();
    }

    /**
     * Compares by reference, which is enough for enum constants.
     */
    private static boolean contains(List<NavigationMapType> list, NavigationMapType currentMap) {

        for (NavigationMapType map : list) {
            if (currentMap == map) {
                return true;
            }
        }
        return false;
    }

    /**
     * OTHER is the default class; it gives no recommendation and no disclaimers.
     */
    private enum LocationType {
        INCLUDE_TAIWAN_ABROAD,// 包含台湾在内的国外
        ALL_ABROAD,// 全部国外
        OTHER;
    }
}
