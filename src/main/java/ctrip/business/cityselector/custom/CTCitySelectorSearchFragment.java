/*
 * Abstract base for the search panel shown over the city selector activity. Subclasses must
 * implement the string search, text-change and clear hooks, while the model overloads default to
 * doing nothing. The helpers read the current tabs from the host activity's presenter, close the
 * panel through the activity's fragment manager, and report a chosen city by logging and passing
 * it to the activity.
 */
package ctrip.business.cityselector.custom;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ctrip.business.util.CheckDoubleClick;
import ctrip.common.view.CtripBaseFragment;
import ctrip.business.cityselector.CTCitySelectorActivity;
import ctrip.business.cityselector.CTCitySelectorPresenter;
import ctrip.business.cityselector.CTCitySelectorUtils;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorHorizontalModel;
import ctrip.business.cityselector.data.CTCitySelectorSearchTextModel;
import ctrip.business.cityselector.data.CTCitySelectorVerticalModel;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class CTCitySelectorSearchFragment extends CtripBaseFragment {
    public static final String TAG = "CTCitySelectorSearchFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when the fragment is detached, when it is hosted by any other activity, or when
     * the presenter is not yet available.
     */
    public CTCitySelectorHorizontalModel getCurrentHorizontalTabModel() {
        FragmentActivity activity = getActivity();
        if(activity instanceof CTCitySelectorActivity) {
            CTCitySelectorPresenter presenter = ((CTCitySelectorActivity) activity).getPresenter();
            if(presenter != null) {
                return presenter.getCurrentSelectorHorizontalModel();
            }
        }
        return null;
    }

    public CTCitySelectorVerticalModel getCurrentVerticalTabModel() {
        FragmentActivity activity = getActivity();
        if(activity instanceof CTCitySelectorActivity) {
            CTCitySelectorPresenter presenter = ((CTCitySelectorActivity) activity).getPresenter();
            if(presenter != null) {
                return presenter.getCurrentSelectorVerticalModel();
            }
        }
        return null;
    }

    /**
     * Do nothing but close.
     */
    public void onClose() {
        FragmentActivity activity = getActivity();
        // Closing is skipped while the activity is going away, since its fragment manager can no
        // longer be used safely.
        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A second close request inside the CheckDoubleClick window is dropped, so a rapid double
        // tap closes only once.
        if(CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        CTCitySelectorUtils.closeSecondFragment(getView(), activity.getSupportFragmentManager());
    }

    public abstract void onSearch(String s);
    public void onSearch(CTCitySelectorSearchTextModel model) {
        // NOOP
    };
    public abstract void onSearchTextChange(String s);
    public void onSearchTextChange(CTCitySelectorSearchTextModel model) {
        // NOOP
    };
    public abstract void onClearSearchText();
    /**
     * Assumes the host is a CTCitySelectorActivity; any other host fails this cast, and only a
     * detached fragment returns quietly.
     */
    public void onSelected(CTCitySelectorCityModel model) {
        CTCitySelectorActivity activity = (CTCitySelectorActivity) getActivity();
        if(activity == null) {
            return ;
        }
        CTCitySelectorUtils.hideKeyboard(getView());

        Map<String, Object> sourceMap = new HashMap<>();
        sourceMap.put("source", "search");
        // The "search" source action is logged before the list action, and both are logged before
        // the selection reaches the activity.
        UBTLogUtil.logAction("c_city_select_source", sourceMap);

        Map<String, Object> map = CTCitySelectorUtils.getLogMap();
        map.put("cityname", model.getName());
        // The global id is logged under both "cityid" and "globalId".
        map.put("cityid", model.getGlobalId());
        map.put("globalId", model.getGlobalId());
        map.put("geocategoryid", model.getGeoCategoryId());
        map.put("sourceType", model.getSourceType());
        map.put("isSearch", "yes");
        UBTLogUtil.logAction("c_city_select_list", map);
        activity.onSelected(model);
    };
}
