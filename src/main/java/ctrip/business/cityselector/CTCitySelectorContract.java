/*
 * Splits the city list screen into a passive view and a presenter. The presenter receives
 * lifecycle calls and user events such as taps on cities, tabs and tips, and it drives the view
 * through the CityListView methods to show loading, error, tips, tabs and the city list. The view
 * is linked to its presenter through setPresenter, and getActivity lets the presenter reach the
 * host Activity.
 */
package ctrip.business.cityselector;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.business.cityselector.data.CTCitySelectorTopModel;
import ctrip.business.cityselector.data.LocationStatus;

import java.util.List;
import java.util.Map;

/**
 * Package-private, so only types in this package can implement these interfaces.
 */
interface CTCitySelectorContract {

    interface CityListView {

        void setTitle(String title);

        void showSearchBar(boolean canSearch, String searchHintWords);

        void showTopView(CTCitySelectorTopModel topModel);

        void showLocationCity(LocationStatus locationStatus, CTCitySelectorCityModel locationCity);

        void showTipsView(String tipsTitle, String tipsContent);

        /**
         * Meant to be paired with hideLoadingView once data arrives, or with showErrorView when
         * loading fails.
         */
        void showLoadingView();

        void hideLoadingView();

        void showErrorView();

        /**
         * The two flags say whether a top entry and a location entry are shown before the anchor
         * groups, and needMd5CheckCityList is passed through as given.
         */
        void showCityList(boolean hasTopModel, boolean hasLocationModel,
                          List<CTCitySelectorAnchorModel> cityAnchorModels,
                          CTCitySelectorCityModel locationCity, boolean needMd5CheckCityList);

        // tab
        void showHorizontalTabs(List<String> tabList, int tabsDefaultPosition);

        /**
         * tabsDefaultPosition is an index into tabList, just as in showHorizontalTabs.
         */
        void showVerticalTabs(List<String> tabList, int tabsDefaultPosition);

        void dismissHorizontalTabs();

        void dismissVerticalTabs();

        void dismissTipsView();

        void setPresenter(CityListPresenter presenter);

        Activity getActivity();
    }

    interface CityListPresenter {

        /**
         * Presumably called from the error view to fetch the list again after a failed load.
         */
        void reLoadCityListData();

        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        /**
         * Location taps carry the anchor title and the city but no jumpInfo map, unlike
         * onCityClick.
         */
        void onLocationClick(String anchorTitle, CTCitySelectorCityModel cityModel);

        void onReLocationClick();

        void onHorizontalTabClick(int index);

        void onVerticalTabClick(int index);

        void onCityClick(String anchorTitle, CTCitySelectorCityModel cityModel, Map<String, Object> jumpInfo);

        void onDeleteHistoryClick(CTCitySelectorDeleteModel deleteModel);

        void onTipsViewClick(Activity activity, String tabTipsUrl);

        /**
         * Receives the search bar container view along with the FragmentActivity that hosts the
         * search page.
         */
        void toSearchView(FragmentActivity activity, View searchViewContainer);

    }

}
