/*
 * Base fragment for the city selector's secondary view. Subclasses can close it through the host's
 * fragment manager or pass a chosen city to the host activity.
 */
package ctrip.business.cityselector;

import androidx.fragment.app.FragmentActivity;

import ctrip.common.view.CtripBaseFragment;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;

public class CTCitySelectorExtraActionFragment extends CtripBaseFragment {

    public void onClose() {
        FragmentActivity activity = getActivity();
        if (null == activity) return;
        CTCitySelectorUtils.closeSecondFragment(getView(), activity.getSupportFragmentManager());
    }

    public void onSelected(CTCitySelectorCityModel model) {
        // The host must be a CTCitySelectorActivity or the cast throws. The keyboard is hidden and
        // a search-source action logged before the selection is handed over.
        CTCitySelectorActivity activity = (CTCitySelectorActivity) getActivity();
        if (null == activity) return;
        CTCitySelectorUtils.hideKeyboard(getView());

        HashMap<String, Object> map = new HashMap<>();
        map.put("source", "search");
        UBTLogUtil.logAction("c_city_select_source", map);

        activity.onSelected(model);
    }
}
