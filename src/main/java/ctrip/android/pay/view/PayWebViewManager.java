/*
 * Opens PayWebViewFragment in a new CtripPayActivity. The options go into an "Extra_Data" bundle
 * under the fragment's own keys, and the fragment class name goes into "Fragment_Class_Name". A
 * new CtripPayActivityImpl is stored in PayDataStore under its class name, and that name is passed
 * as "ACTIVITY_PROXY_CLASS_NAME". CtripPayActivityImpl.onCreate later reads these extras. LoadType
 * holds the two strings the fragment compares to choose between loading markup and loading a URL.
 */
package ctrip.android.pay.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.view.activity.CtripPayActivityImpl;

/**
 * 管理PayWebViewFragment的跳转
 */

public class PayWebViewManager {

    /**
     *
     * @param activity
     * @param titleName 标题名
     * @param isShowTitle 是否显示titile
     * @param url webview加载的url
     * @param packageName boc需要用到的包名
     * @param loadType 使用htm还是url加载webview
     */
    public static void jumpToPayH5Fragment(FragmentActivity activity,
            String titleName, boolean isShowTitle, String url, String packageName, String loadType) {
        // IS_SHOW_LOADING is not written here, so the fragment keeps its default of not showing
        // the loading view up front.
        Bundle extraData = new Bundle();
        extraData.putString(PayWebViewFragment.URL, url);
        extraData.putString(PayWebViewFragment.LOAD_TYPE, loadType);
        extraData.putString(PayWebViewFragment.TITLE_NAME, titleName);
        extraData.putString(PayWebViewFragment.PACKAGE_NAME, packageName);
        extraData.putBoolean(PayWebViewFragment.IS_SHOW_TITLE, isShowTitle);
        Intent intent = new Intent(activity, CtripPayActivity.class);
        intent.putExtra("Fragment_Class_Name", PayWebViewFragment.class.getName());
        intent.putExtra("Extra_Data", extraData);
        CtripPayActivityImpl ctripPayActivityProxy = new CtripPayActivityImpl();
        // The store key is the class name and not a per-call key, so every call uses the same
        // entry.
        PayDataStore.putValue(ctripPayActivityProxy.getClass().getName(), ctripPayActivityProxy);
        intent.putExtra("ACTIVITY_PROXY_CLASS_NAME", ctripPayActivityProxy.getClass().getName());
        activity.startActivity(intent);
    }

    /**
     * Any value other than HTML makes the fragment call loadUrl.
     */
    public static class LoadType {
        public static final String HTML = "HTML";
        public static final String URL = "URL";
    }
}
