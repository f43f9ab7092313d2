/*
 * Drives the city selector screen from a config object and a DefaultCTCitySelectorDataSource, and
 * pushes every visible state to the view interface. onCreate sets up the header, then loads city
 * data asynchronously; on success it builds the horizontal and vertical tab rows, the tips bar and
 * the city list. Tab clicks change the shared tab indices and rebuild the list, and city logging
 * and search page selection read those same indices. Location is requested when the shown list has
 * a location block while status is LOCATING, or on resume once permission has been granted.
 * Results from asynchronous work are posted to the UI thread and dropped after onDestroy sets
 * mIsDestroy.
 */
package ctrip.business.cityselector;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.cityselector.R;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.cityselector.custom.CTCitySelectorCityDataDownloader;
import ctrip.business.cityselector.custom.CTCitySelectorCityLocationHandler;
import ctrip.business.cityselector.custom.CTCitySelectorSearchCrnFragment;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.business.cityselector.data.CTCitySelectorDefaultSearchPageModel;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.business.cityselector.data.CTCitySelectorHorizontalModel;
import ctrip.business.cityselector.data.CTCitySelectorModel;
import ctrip.business.cityselector.data.CTCitySelectorSearchModel;
import ctrip.business.cityselector.data.CTCitySelectorTopModel;
import ctrip.business.cityselector.data.CTCitySelectorVerticalModel;
import ctrip.business.cityselector.data.DefaultCTCitySelectorDataSource;
import ctrip.business.cityselector.data.LocationStatus;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 城市列表页面P层
 */
public class CTCitySelectorPresenter implements CTCitySelectorContract.CityListPresenter {
    /**
     * 城市选择页面v层
     */
    private CTCitySelectorContract.CityListView mView;
    /**
     * 配置项
     */
    private CTCitySelectorConfig mCTCitySelectorConfig;

    /**
     * 记录当前页面时间，用于计算页面停留时长
     */
    private long mCreateTime = -1;
    /**
     * Tab titles, assigned in initCityListView after a successful load; mVerticalTabs is replaced
     * on each horizontal tab change, and both are read to name tabs in log events.
     */
    private List<String> mHorizontalTabs;
    private List<String> mVerticalTabs;
    /**
     * 当前顶部标签索引
     */
    private int mCurrentHorizontalIndex = 0;
    /**
     * 当前左侧标签索引
     */
    private int mCurrentVerticalIndex = 0;

    /**
     * 当前是否有左侧标签
     */
    private boolean mHasVerticalTab = false;

    /**
     * 当前页面是否销毁
     */
    private boolean mIsDestroy = false;

    /**
     * 数据源(数据获取/处理)
     */
    private DefaultCTCitySelectorDataSource mDataSource;

    private static final String TAG = "CTCitySelectorPresenter";

    /**
     * Records the start time that onDestroy uses for the stay-duration trace. A search model shows
     * the search bar with its hint and sets no title; without one the bar is hidden and the config
     * title is shown instead.
     */
    @Override
    public void onCreate() {
        mCreateTime = System.currentTimeMillis();
        CTCitySelectorSearchModel model = mCTCitySelectorConfig.getCTCitySelectorSearchModel();
        if (model != null) {
            String text = model.getHintText();
            mView.showSearchBar(true, text);
        } else {
            mView.showSearchBar(false, "");
            String title = mCTCitySelectorConfig.getTitle();
            mView.setTitle(title);
        }
        CTCitySelectorTopModel topModel = mCTCitySelectorConfig.getTopModel();
        if (topModel != null) {
            // The top view is shown only when the prefix text and a city with a non-blank name are
            // both present; otherwise nothing is called, so the view keeps its default.
            CTCitySelectorCityModel cityModel = topModel.getCityModel();
            // 前缀文本和城市数据不为空，才显示
            if (StringUtil.isNotBlank(topModel.getPrefixText()) && cityModel != null && StringUtil.isNotBlank(cityModel.getName())) {
                mView.showTopView(topModel);
            }
        }
        // Data loading starts only after the header is configured, and the list itself is built
        // later in the load callback.
        loadCityListData();
    }


    /**
     * Shows the loading view, then asks the data source to load. The callback may arrive off the
     * main thread, so its handling is posted to the UI thread. SUCCESS leads to initCityListView
     * and any other status shows the error view.
     */
    private void loadCityListData() {
        //加载框
        mView.showLoadingView();
        mDataSource.startLoadCityListData(new CTCitySelectorCityDataDownloader.Callback() {
            @Override
            public void onResult(final CTCitySelectorCityDataDownloader.Status status, CTCitySelectorModel selectorModel) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been destroyed while loading; returning here keeps a
                        // finished download from touching a dead view.
                        if (mIsDestroy) {
                            return;
                        }
                        if (status == CTCitySelectorCityDataDownloader.Status.SUCCESS) {
                            initCityListView();
                        } else {
                            //加载失败，显示错误页
                            mView.showErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the same path as the first load, so the loading view is shown again before the request.
     */
    @Override
    public void reLoadCityListData() {
        loadCityListData();
    }

    @Override
    public void onTipsViewClick(Activity activity, String url) {
        // A null or empty url opens nothing.
        if (!TextUtils.isEmpty(url))
            BaseComponent.getConfig().getRouterModule().openUrl(activity, url, null);
    }

    /**
     * Forwards to the hosting activity; the view's activity must be a CTCitySelectorActivity for
     * this cast to succeed.
     */
    @Override
    public void onDeleteHistoryClick(final CTCitySelectorDeleteModel model) {
        ((CTCitySelectorActivity) mView.getActivity()).onDeleteHistoryClick(model);
    }


    /**
     * Order matters here: the horizontal index must be set before getVerticalTabs reads it. With
     * no horizontal tabs the index keeps its current value, 0 on first load, and the vertical tabs
     * for that index are still fetched.
     */
    private void initCityListView() {
        mView.hideLoadingView();
        mHorizontalTabs = mDataSource.getHorizontalTabs();
        if (mHorizontalTabs.isEmpty()) {
            mView.dismissHorizontalTabs();
        } else {
            mCurrentHorizontalIndex = mDataSource.getInitHorizontalIndex();
            mView.showHorizontalTabs(mHorizontalTabs, mCurrentHorizontalIndex);
        }

        mVerticalTabs = mDataSource.getVerticalTabs(mCurrentHorizontalIndex);
        if (mVerticalTabs.isEmpty()) {
            mHasVerticalTab = false;
            mView.dismissVerticalTabs();
        } else {
            mHasVerticalTab = true;
            mCurrentVerticalIndex = mDataSource.getInitVerticalIndex();
            mView.showVerticalTabs(mVerticalTabs, mCurrentVerticalIndex);
        }

        // Tips appear only when neither tab row exists and the tips text is non-empty. For
        // example, empty tab lists and non-empty tips call showTipsView, while any tabs always
        // dismiss it.
        if (mHorizontalTabs.isEmpty() && mVerticalTabs.isEmpty()) {
            //判断tips
            String tips = mCTCitySelectorConfig.getTips();
            if (!TextUtils.isEmpty(tips)) {
                final String tipsJumpUrl = mCTCitySelectorConfig.getTipsJumpUrl();
                mView.showTipsView(tips, tipsJumpUrl);
            } else {
                mView.dismissTipsView();
            }
        } else {
            mView.dismissTipsView();
        }
        //刷新城市列表
        refreshCityList();
    }

    /**
     * Covers a user who granted location in system settings and came back. Only fine location is
     * checked, and the retry passes true so the data source may locate again if it fails.
     */
    @Override
    public void onResume() {
        // 之前无定位权限、现已获得权限时，直接获取定位信息
        if (mDataSource.getCurrentLocationStatus() == LocationStatus.NO_PERMISSION &&
                (PermissionChecker.checkSelfPermission(mView.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)) {
            requestLocationInfo(true);
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * A page whose onCreate never ran has no start time and logs nothing. Duration is in seconds;
     * for example, created at 1000 ms and destroyed at 4500 ms gives 3.5.
     */
    @Override
    public void onDestroy() {
        if (mCreateTime == -1) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", CTCitySelectorUtils.sCurrentBizType);
        float time = (System.currentTimeMillis() - mCreateTime) / 1000f;
        map.put("duration", time);
        UBTLogUtil.logTrace("o_city_select_duration", map);
        // The flag is set before cancelling requests, so a callback already queued on the UI
        // thread still sees it and returns early.
        mIsDestroy = true;
        mDataSource.cancelAllRequest();
    }

    /**
     * Re-clicking the selected tab does nothing, not even the log. Otherwise the vertical index is
     * reset to 0 in both branches, so the list always opens on the first vertical tab of the new
     * horizontal tab.
     */
    @Override
    public void onHorizontalTabClick(int horizontalIndex) {
        if (mCurrentHorizontalIndex == horizontalIndex) {
            return;
        }
        mCurrentHorizontalIndex = horizontalIndex;
        mVerticalTabs = mDataSource.getVerticalTabs(horizontalIndex);
        if (mVerticalTabs.isEmpty()) {
            mCurrentVerticalIndex = 0;
            mHasVerticalTab = false;
            mView.dismissVerticalTabs();
        } else {
            mCurrentVerticalIndex = 0;
            mHasVerticalTab = true;
            mView.showVerticalTabs(mVerticalTabs, 0);
        }
        refreshCityList();

        // Logging runs after the refresh, using the newly selected tab's title.
        Map<String, Object> map = CTCitySelectorUtils.getLogMap();
        String horStr = CTCitySelectorUtils.getStringFromList(mHorizontalTabs, horizontalIndex);
        map.put("name", horStr);
        UBTLogUtil.logAction("c_city_select_htab", map);
    }

    @Override
    public void onVerticalTabClick(int verticalIndex) {
        // Re-clicking the selected vertical tab returns before refreshing or logging.
        if (verticalIndex == mCurrentVerticalIndex) {
            return;
        }
        mCurrentVerticalIndex = verticalIndex;
        refreshCityList();

        Map<String, Object> map = CTCitySelectorUtils.getLogMap();
        String verStr = CTCitySelectorUtils.getStringFromList(mVerticalTabs, verticalIndex);
        map.put("name", verStr);
        UBTLogUtil.logAction("c_city_select_ztab", map);
    }

    /**
     * The result reaches the activity before logging; the map comes from getLogMap and is marked
     * as a location pick.
     */
    @Override
    public void onLocationClick(String keyKey, CTCitySelectorCityModel cityModel) {
        callbackResult(cityModel);
        //构造日志map
        Map<String, Object> map = CTCitySelectorUtils.getLogMap();
        map.put("islocation", "yes");
        logSelectedSource(keyKey, cityModel, map);
    }

    @Override
    public void onReLocationClick() {
        // Passes false, so unlike onResume and refreshCityList the data source is not told to
        // locate again on failure.
        requestLocationInfo(false);
    }

    /**
     * The caller's map is modified in place and then reused as the detail log map.
     */
    @Override
    public void onCityClick(String keyKey, CTCitySelectorCityModel cityModel, Map<String, Object> map) {
        callbackResult(cityModel);
        //构造日志map
        map.put("islocation", "no");
        logSelectedSource(keyKey, cityModel, map);
    }

    /**
     * Sends two events: a fixed "list" source event, then the detail event. Tab names come from
     * the current indices, so they name the tabs shown at the moment of selection. The city's
     * global id is written under both "cityid" and "globalId".
     */
    private void logSelectedSource(String keyKey, CTCitySelectorCityModel cityModel, Map<String, Object> map) {
        Map<String, Object> sourceMap = new HashMap<>();
        sourceMap.put("source", "list");
        UBTLogUtil.logAction("c_city_select_source", sourceMap);
        //构造日志map
        map.put("partname", keyKey);
        map.put("cityname", cityModel.getName());
        map.put("cityid", cityModel.getGlobalId());
        map.put("geocategoryid", cityModel.getGeoCategoryId());
        String htabname = CTCitySelectorUtils.getStringFromList(mHorizontalTabs, mCurrentHorizontalIndex);
        String ztabname = CTCitySelectorUtils.getStringFromList(mVerticalTabs, mCurrentVerticalIndex);
        map.put("htabname", htabname);
        map.put("ztabname", ztabname);
        map.put("globalId", cityModel.getGlobalId());
        map.put("sourceType", cityModel.getSourceType());
        UBTLogUtil.logAction("c_city_select_list", map);
    }

    /**
     * Reads the search model of the current horizontal tab from the config's own model, falling
     * back to the config-wide search model; the result is dereferenced without a null check, so
     * one of them must exist. Fragment choice in order: a default search page with a source, then
     * a CRN url, then a custom fragment class. When none applies, no page opens.
     */
    @Override
    public void toSearchView(FragmentActivity activity, View search) {
        CTCitySelectorSearchModel searchModel = null;
        CTCitySelectorModel citySelectorModel = mCTCitySelectorConfig.getCTCitySelectorModel();
        if (citySelectorModel != null) {
            List<CTCitySelectorHorizontalModel> hList = citySelectorModel.getCTCitySelectorHorizontalModels();
            if (hList != null) {
                // The index is bounds-checked because the config's horizontal list may not match
                // the tabs the data source produced.
                if (mCurrentHorizontalIndex >= 0 && mCurrentHorizontalIndex < hList.size()) {
                    CTCitySelectorHorizontalModel model = hList.get(mCurrentHorizontalIndex);
                    if (model != null) {
                        if (model.getSearchModel() != null) {
                            searchModel = model.getSearchModel();
                        }
                    }
                }
            }
        }
        if (searchModel == null) {
            searchModel = mCTCitySelectorConfig.getCTCitySelectorSearchModel();
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_HINT", searchModel.getHintText());
        // The extension is passed on only when it is non-empty.
        String cityPageSourceId = searchModel.getExtension();
        //使用CTCitySelectorDefaultSearchPageModel获取有source，则view
        if (searchModel.getDefaultSearchPageModel() != null && !TextUtils
                .isEmpty(searchModel.getDefaultSearchPageModel().source)) {
            bundle.putSerializable("KEY_FRAGMENT_CLZ", CTCitySelectorSearchCrnFragment.class);
            bundle.putString("KEY_CRN_URL", getDefaultSearchCrnUrl(searchModel.getDefaultSearchPageModel()));
        } else if (StringUtil.isNotEmpty(searchModel.getCrnSearchUrl())) {
            bundle.putSerializable("KEY_FRAGMENT_CLZ", CTCitySelectorSearchCrnFragment.class);
            bundle.putString("KEY_CRN_URL", searchModel.getCrnSearchUrl());
        } else {
            if(searchModel.getSearchFragmentClz() == null){
                return;
            }
            bundle.putSerializable("KEY_FRAGMENT_CLZ", searchModel.getSearchFragmentClz());
        }
        if (StringUtil.isNotEmpty(cityPageSourceId)) {
            bundle.putString("KEY_SEARCH_EXTENSION", cityPageSourceId);
        }
        // The boolean is stored through putSerializable, so readers must fetch it as a
        // serializable value.
        bundle.putSerializable("key_hide_search_page_when_empty_search", searchModel.isHideSearchPageWhenEmptySearch());
        // The wrapper fragment gets this presenter directly and reads the chosen inner fragment
        // from its arguments.
        CTCitySelectorBaseSearchFragment searchFragment = new CTCitySelectorBaseSearchFragment();
        searchFragment.setPresenter(this);
        searchFragment.setArguments(bundle);
        openSecondPage(searchFragment, activity);
    }

    /**
     * 获取默认CRN搜索链接
     */
    private String getDefaultSearchCrnUrl(CTCitySelectorDefaultSearchPageModel model) {
        // Builds a relative CRN url with fixed module params, then adds biztype and pageId only
        // when they are non-empty. For example, biztype "hotel", empty pageId and source "abc"
        // give
        // "...index.ios.bundle?CRNModuleName=xtaro-city-selector-search&CRNType=1&biztype=hotel&source=abc&version=1".
        StringBuilder sb = new StringBuilder();
        sb.append("/rn_xtaro_city_selector_search/index.ios.bundle?");
        sb.append("CRNModuleName=xtaro-city-selector-search&");
        sb.append("CRNType=1");

        if (!TextUtils.isEmpty(mCTCitySelectorConfig.getBizType())) {
            sb.append("&biztype=" + mCTCitySelectorConfig.getBizType());
        }

        if (!TextUtils.isEmpty(mCTCitySelectorConfig.getPageId())) {
            sb.append("&pageId=" + mCTCitySelectorConfig.getPageId());
        }

        sb.append("&source=" + model.source);
        sb.append("&version=1");

        return sb.toString();
    }

    /**
     * Adds the page over android.R.id.content instead of replacing it, so the list stays
     * underneath. The back stack entry lets Back remove it with the reverse animation.
     * commitAllowingStateLoss keeps the commit from throwing after state has been saved.
     */
    private void openSecondPage(Fragment fragment, FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.city_selector_second_page_in, R.anim.city_selector_second_page_out,
                R.anim.city_selector_second_page_in, R.anim.city_selector_second_page_out);
        transaction.add(android.R.id.content, fragment, "SECOND_PAGE_TAG");
        transaction.addToBackStack("SECOND_PAGE_TAG");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same cast precondition as onDeleteHistoryClick: the selection is handed to the hosting
     * CTCitySelectorActivity.
     */
    private void callbackResult(CTCitySelectorCityModel cityModel) {
        ((CTCitySelectorActivity) mView.getActivity()).onSelected(cityModel);
    }

    private void refreshCityList() {
        // Every refresh outside the location callback checks whether location must be requested.
        refreshCityList(true);
    }

    /**
     * 刷新城市列表
     * checkShowLocationView为true时，若列表含定位模块且仍在定位中，则请求定位信息
     *
     * @param checkShowLocationView
     */
    private void refreshCityList(boolean checkShowLocationView) {
        // The data source must return a vertical model with a non-null anchor list for these
        // indices, since neither is null-checked.
        int horizontalTab = mCurrentHorizontalIndex;
        int verticalTab = mCurrentVerticalIndex;
        LogUtil.d(TAG, "refreshCityList horizontalTab: " + horizontalTab + " verticalTab: " + verticalTab);
        CTCitySelectorVerticalModel selectorVerticalModel = mDataSource.getVerticalModelByTab(horizontalTab, verticalTab);
        List<CTCitySelectorAnchorModel> anchorModels = selectorVerticalModel.getCTCitySelectorAnchorModels();

        mView.showCityList(mHasVerticalTab, selectorVerticalModel.isShowAnchorTabs(), anchorModels, mCTCitySelectorConfig.getCurrentCityModel(), checkShowLocationView);

        // The location callback passes false so that refreshing after an UNKNOWN result cannot
        // start another request.
        if (!checkShowLocationView) {
            return;
        }

        // Requests location at most once per refresh: the first anchor that has a location block
        // triggers it, but only while the status is still LOCATING.
        int size = anchorModels.size();
        for (int i = 0; i < size; i++) {
            CTCitySelectorAnchorModel anchorModel = anchorModels.get(i);
            if (anchorModel != null && anchorModel.hasLocation()) {
                if (mDataSource.getCurrentLocationStatus() == LocationStatus.LOCATING) {
                    requestLocationInfo(true);
                    break;
                }
            }
        }
    }


    /**
     * The view switches to the locating state at once, and startTime feeds the duration metric.
     * The UI part of the callback is posted to the main thread and skipped after destroy, while
     * the metric below runs on the callback's own thread regardless.
     */
    private void requestLocationInfo(boolean locationIfFailed) {
        //记录开始定位时间
        final long startTime = System.currentTimeMillis();
        //fragment显示正在定位
        mView.showLocationCity(LocationStatus.LOCATING, null);
        mDataSource.getCityFromLocation(mView.getActivity(), locationIfFailed, new CTCitySelectorCityLocationHandler.Callback() {
            @Override
            public void onResult(final LocationStatus locationStatus, final CTCitySelectorCityModel locationSuccess) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsDestroy) {
                            return;
                        }
                        LocationStatus status = locationStatus;
                        //定位成功但城市为空时，视为未知状态
                        if (CTCitySelectorUtils.isLocationSucess(locationStatus) && locationSuccess == null) {
                            status = LocationStatus.UNKNOWN;
                        }
                        if (status == LocationStatus.UNKNOWN) {
                            //未知状态，不展示定位城市
                            mView.showLocationCity(LocationStatus.UNKNOWN, null);
                            //刷新城市列表
                            refreshCityList(false);
                        } else {
                            mView.showLocationCity(status, locationSuccess);
                        }
                    }
                });
                Map<String, Object> map = new HashMap<>();
                map.put("biztype", mCTCitySelectorConfig.getBizType());
                // Type "0" marks the built-in location path and "1" a custom location handler from
                // the config.
                if (mCTCitySelectorConfig.getLocationHandler() == null) {
                    //sdk定位
                    map.put("type", "0");
                } else {
                    //自定义定位
                    map.put("type", "1");
                }
                // Elapsed seconds; for example, 1200 ms between start and callback gives 1.2. The
                // metric uses the original status, so a success with no city is still logged as
                // success.
                float time = (System.currentTimeMillis() - startTime) / 1000f;
                if (CTCitySelectorUtils.isLocationSucess(locationStatus)) {
                    //定位成功
                    UBTLogUtil.logMetric("o_bbz_city_select_location_success", time, map);
                } else {
                    // Reason codes: FAIL gives "1", NO_PERMISSION gives "0" and UNKNOWN gives "2";
                    // any other non-success status logs no metric.
                    if (locationStatus == LocationStatus.FAIL) {
                        //定位失败
                        map.put("reason", "1");
                        UBTLogUtil.logMetric("o_bbz_city_select_location_fail", time, map);
                    } else if (locationStatus == LocationStatus.NO_PERMISSION) {
                        //无定位权限
                        map.put("reason", "0");
                        UBTLogUtil.logMetric("o_bbz_city_select_location_fail", time, map);
                    } else if (locationStatus == LocationStatus.UNKNOWN) {
                        //未知状态
                        map.put("reason", "2");
                        UBTLogUtil.logMetric("o_bbz_city_select_location_fail", time, map);
                    }
                }
            }
        });
    }

    /**
     * 获取当前页面选中的垂直model
     */
    public CTCitySelectorVerticalModel getCurrentSelectorVerticalModel() {
        // Looks up the horizontal model without requiring horizontal tabs to be visible. Returns
        // null when that model is missing, its vertical tabs are hidden, its list is null or the
        // current vertical index is out of range.
        CTCitySelectorHorizontalModel horizontalModel = getCurrentSelectorHorizontalModel(false);
        if (horizontalModel == null) {
            return null;
        }
        if (!horizontalModel.isShowVerticalTabs()) {
            return null;
        }
        List<CTCitySelectorVerticalModel> vList = horizontalModel.getCTCitySelectorVerticalModels();
        if (vList == null) {
            return null;
        }
        if (mCurrentVerticalIndex >= vList.size()) {
            return null;
        }

        return vList.get(mCurrentVerticalIndex);
    }

    /**
     * 获取当前页面选中的水平model
     */
    public CTCitySelectorHorizontalModel getCurrentSelectorHorizontalModel() {
        // The public variant also returns null when horizontal tabs are hidden.
        return getCurrentSelectorHorizontalModel(true);
    }

    private CTCitySelectorHorizontalModel getCurrentSelectorHorizontalModel(boolean checkShowTabs) {
        // Reads the data source's model, not the config's, so results match the tabs actually
        // built.
        CTCitySelectorModel citySelectorModel = mDataSource.getCTCitySelectorModel();
        if (citySelectorModel == null) {
            return null;
        }
        if (checkShowTabs && !citySelectorModel.isShowHorizontalTabs()) {
            return null;
        }
        List<CTCitySelectorHorizontalModel> hList = citySelectorModel.getCTCitySelectorHorizontalModels();
        if (hList == null) {
            return null;
        }
        if (mCurrentHorizontalIndex >= hList.size()) {
            return null;
        }

        return hList.get(mCurrentHorizontalIndex);
    }

    /**
     * Builds the data source from the config and stores the biz type in a static field. onDestroy
     * logs that field, so it holds whichever presenter was created most recently.
     */
    CTCitySelectorPresenter(CTCitySelectorContract.CityListView view, CTCitySelectorConfig config) {
        mView = view;
        mCTCitySelectorConfig = config;
        mDataSource = new DefaultCTCitySelectorDataSource(mCTCitySelectorConfig);
        CTCitySelectorUtils.sCurrentBizType = config.getBizType();
    }
}
