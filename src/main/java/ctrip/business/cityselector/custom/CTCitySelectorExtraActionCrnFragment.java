/*
 * Embeds a CRN page, named by a URL in the fragment arguments, as a child fragment and turns its
 * events into city selector actions. onCreate reads the URL and show type, and onCreateView
 * inflates the container and adds the child. Between onResume and onPause the fragment listens on
 * the event center for two tags. A city selected event is parsed into a city model and passed to
 * onSelected, while a close event calls onClose. Registering on resume and removing all listeners
 * on pause keeps them active only while the fragment is resumed and avoids duplicate registration.
 */
package ctrip.business.cityselector.custom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.cityselector.R;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.business.cityselector.CTCitySelectorExtraActionFragment;
import ctrip.business.cityselector.CTCitySelectorUtils;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CTCitySelectorExtraActionCrnFragment extends CTCitySelectorExtraActionFragment {

    private static final String CITY_SELECTED_TAG = "CitySelectorExtraActionCitySelected";
    private static final String ON_CLOSE_TAG = "CitySelectorExtraActionOnClose";

    private String mCrnUrl;
    private int mExtraShowType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCrnUrl = bundle.getString("KEY_CRN_URL");
            // A missing show type reads as 0; only 1 gives the container a white background.
            mExtraShowType = bundle.getInt("KEY_EXTRA_SHOW_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_city_selector_crn_container_layout, container, false);
        if (mExtraShowType == 1) {
            root.setBackgroundColor(Color.WHITE);
        }
        initCrnFragment();
        return root;
    }

    private void initCrnFragment() {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        CRNBaseFragment crnFragment = new CRNBaseFragment();

        // Without a URL the host activity is finished and no child is added; onCreateView still
        // returns the inflated root.
        if (StringUtil.isEmpty(mCrnUrl)) {
            getActivity().finish();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("CRNURLKey", mCrnUrl);

        crnFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the child be added even if the host's state has already
        // been saved.
        tx.add(R.id.city_selector_crn_fragment_container, crnFragment, CRNBaseFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        CtripEventCenter.getInstance().register(this, CITY_SELECTED_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tag, JSONObject jsonObject) {
                if (CITY_SELECTED_TAG.equals(tag)) {
                    String payload = jsonObject.toString();
                    // The do-while(false) block gives an empty payload and a failed parse one
                    // shared exit to the error path below; only a successful selection returns
                    // early. Any exception from parsing or from onSelected is caught and also
                    // falls through.
                    do {
                        if (StringUtil.isEmpty(payload)) break;
                        try {
                            CTCitySelectorCityModel cityModel = CTCitySelectorCityModel.create(payload, getActivity());
                            onSelected(cityModel);
                            return;
                        } catch (Exception e) {
                        }
                    } while (false);

                    HashMap<String, Object> errorContext = new HashMap<>();
                    errorContext.put("crnUrl", mCrnUrl);
                    errorContext.put("tag", CITY_SELECTED_TAG);
                    errorContext.put("string", payload);
                    CTCitySelectorUtils.logError(errorContext);

                    // After the URL, tag and raw payload are logged, a bad selection event
                    // finishes the host activity.
                    getActivity().finish();
                }
            }
        });

        CtripEventCenter.getInstance().register(this, ON_CLOSE_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tag, JSONObject jsonObject) {
                if (ON_CLOSE_TAG.equals(tag)) {
                    onClose();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes both listeners registered in onResume in one call.
        CtripEventCenter.getInstance().unregisterAll(this);
    }
}
