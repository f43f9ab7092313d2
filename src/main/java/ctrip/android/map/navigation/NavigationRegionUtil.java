/*
 * Answers whether a navigation point lies in China, abroad, the mainland, Gangao or Taiwan. When
 * the useParamRegionType config is on, each check first reads the point's own region code. The
 * branches treat "1" as mainland, "2" as Gangao, "3" as Taiwan and "4" as outside China. With no
 * code or an unmatched one, the check builds a CTCoordinate2D through GeoConvertCoreFroNavigation
 * and asks CTLocationUtil.
 */
package ctrip.android.map.navigation;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.util.CTMapNavigationConfigUtil;

class NavigationRegionUtil {

    /*
     * 是否是中国区域
     */
    static boolean isChina(CTMapNavigationLatLng originalLatLng) {
        String mapRegionType = getRegionTypeIfUse(originalLatLng);
        // Codes 1, 2 and 3 all count as China, so mainland, Gangao and Taiwan points are all
        // domestic here.
        if ("1".equals(mapRegionType) || "2".equals(mapRegionType) || "3".equals(mapRegionType)) {
            return true;
        } else if ("4".equals(mapRegionType)) {
            return false;
        }

        // Any other value, including what getRegionTypeIfUse returns with the config off, falls
        // back to the location check.
        CTCoordinate2D convertLatLng = GeoConvertCoreFroNavigation.createCTCoordinate2DFroMapLatLng(originalLatLng);
        return CTLocationUtil.isDemosticLocation(convertLatLng);
    }

    /**
     * 判断是否是国外
     */
    static boolean isAbroad(CTMapNavigationLatLng originalLatLng) {
        // Exact negation of isChina, so a point that is not placed in China counts as abroad.
        return !isChina(originalLatLng);
    }

    /**
     * 是否是大陆
     */
    static boolean isMainland(CTMapNavigationLatLng originalLatLng) {
        String mapRegionType = getRegionTypeIfUse(originalLatLng);
        if ("1".equals(mapRegionType)) {
            return true;
        } else if ("4".equals(mapRegionType) || "2".equals(mapRegionType) || "3".equals(mapRegionType)) {
            return false;
        }

        CTCoordinate2D convertLatLng = GeoConvertCoreFroNavigation.createCTCoordinate2DFroMapLatLng(originalLatLng);
        return CTLocationUtil.isMainlandLocation(convertLatLng);
    }

    /**
     * 是否是港澳
     */
    static boolean isGangao(CTMapNavigationLatLng originalLatLng) {
        String mapRegionType = getRegionTypeIfUse(originalLatLng);
        if ("2".equals(mapRegionType)) {
            return true;
        } else if ("4".equals(mapRegionType) || "1".equals(mapRegionType) || "3".equals(mapRegionType)) {
            return false;
        }

        CTCoordinate2D convertLatLng = GeoConvertCoreFroNavigation.createCTCoordinate2DFroMapLatLng(originalLatLng);
        // Without a code, Gangao means either the Hongkong or the Macau check passes.
        return CTLocationUtil.isHongkongLocation(convertLatLng) || CTLocationUtil.isMacauLocation(convertLatLng);
    }

    /**
     * 是否是台湾
     */
    static boolean isTaiwan(CTMapNavigationLatLng originalLatLng) {
        String mapRegionType = getRegionTypeIfUse(originalLatLng);
        if ("3".equals(mapRegionType)) {
            return true;
        } else if ("4".equals(mapRegionType) || "1".equals(mapRegionType) || "2".equals(mapRegionType)) {
            return false;
        }

        CTCoordinate2D convertLatLng = GeoConvertCoreFroNavigation.createCTCoordinate2DFroMapLatLng(originalLatLng);
        return CTLocationUtil.isTaiwanLocation(convertLatLng);
    }

    /**
     * The point's code is used only for a non-null point with the config on; otherwise the
     * returned string matches none of the codes.
     */
    private static String getRegionTypeIfUse(CTMapNavigationLatLng navigateMapLatLng) {
        if (navigateMapLatLng != null && CTMapNavigationConfigUtil.useParamRegionType()) {
            return navigateMapLatLng.getRegionType();
        }

        return "";
    }
}
