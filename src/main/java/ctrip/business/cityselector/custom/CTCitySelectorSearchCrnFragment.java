/*
 * Hosts a CRN page inside the city selector's search panel and connects it to the native screen
 * through CtripEventCenter messages. onCreate reads the page URL from the arguments. onCreateView
 * adds a CRNBaseFragment child that loads that URL, or finishes the activity when the URL is
 * empty. While the fragment is resumed it listens for city-selected, close and hide-keyboard
 * events from the page. Native search, text-change and clear actions are sent to the page as
 * events carrying the search text and the current tab titles.
 */
package ctrip.business.cityselector.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.cityselector.R;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.business.cityselector.CTCitySelectorUtils;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorSearchTextModel;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCitySelectorSearchCrnFragment extends CTCitySelectorSearchFragment {
    /**
     * Event names shared with the CRN page: the first three are listened for in onResume, and the
     * last three are sent by the search callbacks.
     */
    private static final String CITY_SELECTED_TAG = "CitySelectorCitySelected";
    private static final String CITY_HIDE_KEYBOARD_TAG = "CitySelectorHideKeyboard";
    private static final String ON_CLOSE_TAG = "CitySelectorOnClose";
    private static final String ON_SEARCH_CLICK_TAG = "CitySelectorOnSearchClick";
    private static final String ON_CLEAR_SEARCH_CLICK_TAG = "CitySelectorOnClearSearchTextClick";
    private static final String ON_SEARCH_TEXT_CHANGE_TAG = "CitySelectorOnSearchTextChange";

    /**
     * Set once in onCreate; used to build the child page URL and reported in parse-error logs.
     */
    private String mCrnUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments bundle; without one this call
        // throws.
        mCrnUrl = getArguments().getString("KEY_CRN_URL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_city_selector_crn_container_layout, container, false);
        initCrnFragment();
        return contentView;
    }

    private void initCrnFragment() {
        // A CRN page restored with this fragment is kept rather than covered by a second one.
        if (getChildFragmentManager().findFragmentByTag(CRNBaseFragment.class.getName()) != null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        CRNBaseFragment crn = new CRNBaseFragment();
        // An empty URL closes the whole host activity instead of showing a blank page, and the
        // transaction begun above is never committed.
        if(StringUtil.isEmpty(mCrnUrl)) {
            getActivity().finish();
            return;
        }
        Bundle bundle=new Bundle();
        // The flags are appended with "&", so the URL is expected to already carry a query string;
        // for example "page?x=1" becomes "page?x=1&ignorecached=1&reuseinstance=0".
        bundle.putString("CRNURLKey",mCrnUrl + "&ignorecached=1&reuseinstance=0");
        crn.setArguments(bundle);
        // The class name is used as the tag so the restore check at the top of this method can
        // find the child; commitAllowingStateLoss does not throw if state was already saved.
        transaction.add(R.id.city_selector_crn_fragment_container, crn, CRNBaseFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered on every resume and all removed in onPause, so page events are
        // handled only while this fragment is resumed.
        CtripEventCenter.getInstance().register(this, CITY_SELECTED_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String action, JSONObject object) {
                if(CITY_SELECTED_TAG.equals(action)) {
                    String cityStr = object.toString();
                    // A non-empty payload that parses is handed to onSelected and ends here; an
                    // empty payload or a parse failure falls through to the error log.
                    if(StringUtil.isNotEmpty(cityStr)) {
                        try {
                            CTCitySelectorCityModel cityModel = CTCitySelectorCityModel.create(cityStr,getActivity());
                            onSelected(cityModel);
                            return;
                        }catch (Exception ignore) {}
                    }

                    // 若是当城市选择 CRN 返回的数据有问题，则会解析失败，这里报错给城市选择服务
                    Map<String, Object> logMap = new HashMap<>();
                    logMap.put("crnUrl", mCrnUrl);
                    logMap.put("tag", CITY_SELECTED_TAG);
                    logMap.put("string", cityStr);
                    CTCitySelectorUtils.logError(logMap);
                }
            }
        });

        CtripEventCenter.getInstance().register(this, ON_CLOSE_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String action, JSONObject object) {
                if(ON_CLOSE_TAG.equals(action)) {
                    // onClose works on the fragment manager, so it is handed to ThreadUtils.post
                    // rather than called inside the event callback.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            onClose();
                        }
                    });
                }
            }
        });

        CtripEventCenter.getInstance().register(this, CITY_HIDE_KEYBOARD_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String action, JSONObject object) {
                if(CITY_HIDE_KEYBOARD_TAG.equals(action)) {
                    CTCitySelectorUtils.hideKeyboard(getView());
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes all three registrations at once, which keeps the next onResume from stacking
        // duplicate listeners.
        CtripEventCenter.getInstance().unregisterAll(this);
    }

    /**
     * Left empty: this fragment forwards only the model overload of search to the page.
     */
    @Override
    public void onSearch(String s) {
    }

    @Override
    public void onSearch(CTCitySelectorSearchTextModel model) {
        // The base implementation does nothing; the event carries the text and the current tab
        // titles from generateEventObj.
        super.onSearch(model);
        CtripEventCenter.getInstance().sendMessage(ON_SEARCH_CLICK_TAG, generateEventObj(model));
    }

    @Override
    public void onSearchTextChange(String s) {
    }

    @Override
    public void onSearchTextChange(CTCitySelectorSearchTextModel model) {
        super.onSearchTextChange(model);
        CtripEventCenter.getInstance().sendMessage(ON_SEARCH_TEXT_CHANGE_TAG, generateEventObj(model));
    }

    /**
     * Builds {"text", "currentHorizontalTabText", "currentVerticalTabText"}, leaving out a tab key
     * when that tab model is null; a JSONException is only printed, and the object is returned
     * with whatever keys were set.
     */
    private JSONObject generateEventObj(CTCitySelectorSearchTextModel model) {
        JSONObject object = new JSONObject();
        try {
            object.put("text", model.text);
            if(model.currentSelectorHorizontalModel != null) {
                object.put("currentHorizontalTabText", model.currentSelectorHorizontalModel.getTitle());
            }
            if(model.currentSelectorVerticalModel != null) {
                object.put("currentVerticalTabText", model.currentSelectorVerticalModel.getTitle());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onClearSearchText() {
        // The clear event is sent with no payload.
        CtripEventCenter.getInstance().sendMessage(ON_CLEAR_SEARCH_CLICK_TAG, null);
    }

}
