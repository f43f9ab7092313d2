package ctrip.android.reactnative.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ctrip.android.bus.BusObject;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationUtil;

/**
 * A screen that holds a picker for a page and hands its result to the page's listener: the
 * region picker answers with province, city and district, each as id then name. Leaving the
 * screen without a pick answers with no results.
 */
public class ReactFragmentHolderActivity extends FragmentActivity {
    private static BusObject.AsyncCallResultListener sPendingListener;
    private BusObject.AsyncCallResultListener mListener;

    public static void start(Activity activity, BusObject.AsyncCallResultListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.asyncCallResult("cancel");
            }
            return;
        }
        sPendingListener = listener;
        activity.startActivity(new Intent(activity, ReactFragmentHolderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = sPendingListener;
        sPendingListener = null;
        // the regions the app knows: its located city's districts (or the city), as id then name
        final List<String[]> regions = new ArrayList<>();
        List<String> names = new ArrayList<>();
        CTCtripCity located = CTLocationUtil.getCachedCtripCity();
        if (located != null && !located.CityEntities.isEmpty()) {
            CTCtripCity.CityEntity city = located.CityEntities.get(0);
            List<CTCtripCity.CityEntity> districts = located.DistrictEntities.isEmpty()
                    ? Collections.singletonList(new CTCtripCity.CityEntity()) : located.DistrictEntities;
            for (CTCtripCity.CityEntity district : districts) {
                regions.add(new String[]{"", located.ProvinceName, city.CityID, city.CityName, district.CityID, district.CityName});
                names.add((located.ProvinceName + " " + city.CityName + " " + district.CityName).trim());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithResult(regions.get(position));
            }
        });
        setContentView(list);
    }

    /** Hands the picked values to the page and closes the screen. */
    public void finishWithResult(String... results) {
        BusObject.AsyncCallResultListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.asyncCallResult("success", (Object[]) results);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            if (isFinishing()) {
                mListener.asyncCallResult("cancel");
            } else {
                sPendingListener = mListener;
            }
            mListener = null;
        }
    }
}
