/*
 * Interface through which the city selector gets its data. It loads the city list asynchronously
 * and reports through a downloader callback. It exposes horizontal tab titles, vertical tab titles
 * for a given horizontal index, the default index of each, and the vertical model at a horizontal
 * and vertical position. It also resolves a city from the current location, reports location
 * status, and cancels outstanding requests.
 */
package ctrip.business.cityselector.data;

import android.app.Activity;

import ctrip.business.cityselector.custom.CTCitySelectorCityDataDownloader;
import ctrip.business.cityselector.custom.CTCitySelectorCityLocationHandler;

import java.util.List;

/**
 * 城市选择数据源。
 */
public interface CTCitySelectorDataSource {

    /**
     * 初始化选城数据源，异步加载。
     *
     * @param callback 回调
     */
    void startLoadCityListData(CTCitySelectorCityDataDownloader.Callback callback);

    /**
     * 获取水平选项卡列表
     */
    List<String> getHorizontalTabs();

    /**
     * 获取水平选项卡的默认索引
     */
    int getInitHorizontalIndex();

    /**
     * 获取垂直选项卡列表
     */
    List<String> getVerticalTabs(int horizontalIndex);

    /**
     * 获取垂直选项卡的默认索引
     */
    int getInitVerticalIndex();

    /**
     * 根据水平、垂直选项卡位置获取对应的数据源
     */
    CTCitySelectorVerticalModel getVerticalModelByTab(int horizontalIndex, int verticalIndex);

    /**
     * Resolves a city from the device location using the given activity, and reports the result
     * through the location handler's callback.
     */
    void getCityFromLocation(Activity context, boolean isOnlyLoad, CTCitySelectorCityLocationHandler.Callback handler);

    // 获取当前的定位状态
    LocationStatus getCurrentLocationStatus();

    /**
     * 取消所有请求
     */
    void cancelAllRequest();
}
