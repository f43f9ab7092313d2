/*
 * Activity that lets a tester pick one named location whose HTTP and SOTP header sets should be
 * injected, then saves that choice. onCreate parses the "config" and "alias" intent extras into
 * solutionsHeadersMap, location -> ("http"|"sotp") -> header name -> value. The location names
 * feed a radio-style list, and picking one shows that location's headers in a second list.
 * Pressing OK pushes the chosen maps into CustomerHeaderManager and stores them as "name^value"
 * strings, so they can be reloaded later. The status text reflects the saved location when the
 * screen opens and is updated on save.
 */
package ctrip.android.basebusiness.debug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.foundation.storage.CTKVStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtripNetworkDebugActivity extends CtripBaseActivity {
    private static final String tag = "CtripNetworkDebugActivity";
    private ListView headerInfoList;
    private ListView solutionInfoList;
    private Button okButton;
    private TextView statusTextView;
    private Context context;
    /**
     * Filled once in onCreate; every parsed location always holds both an "http" and a "sotp" map,
     * even if empty, which later code iterates without null checks.
     */
    private Map<String, Map<String, Map<String, String>>> solutionsHeadersMap = new HashMap<String, Map<String, Map<String, String>>>();
    private static final String ConfigStr = "config";
    private static final String AliasStr = "alias";
    /**
     * Stays empty until a location row is selected; the OK button does nothing while it is empty.
     */
    private String checkedLocationName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_ctrip_network_debug_activity);
        context = this;
        headerInfoList = (ListView) findViewById(R.id.header_info_list);
        solutionInfoList = (ListView) findViewById(R.id.solution_info_list);
        okButton = (Button) findViewById(R.id.ok_bt);
        statusTextView = (TextView) findViewById(R.id.header_switch_status);

        String config = getIntent().getStringExtra("config");
        String aliasConfig = getIntent().getStringExtra("alias");
        // Missing extras become empty strings, so the parsing below can treat null and blank
        // alike.
        config = TextUtils.isEmpty(config) ? "" : config.trim();
        aliasConfig = TextUtils.isEmpty(aliasConfig) ? "" : aliasConfig.trim();
        HashMap<String, String> aliascConfig_hashMap = new HashMap<>();
        // Alias text is parsed only when it contains at least one "|", so a lone "old^new" with no
        // separator is ignored; entries that do not split into exactly two "^" parts are skipped.
        if (!TextUtils.isEmpty(aliasConfig) && aliasConfig.contains("|")) {
            String[] ary = aliasConfig.split("\\|");
            if (ary != null && ary.length > 0) {
                for (int i = 0; i < ary.length; i++) {
                    if (!TextUtils.isEmpty(ary[i])) {
                        String[] strItem = ary[i].split("\\^");
                        if (strItem.length == 2) {
                            aliascConfig_hashMap.put(strItem[0].trim(), strItem[1].trim());
                        }
                    }
                }
            }
        }
        // Same rule for config: a single group with no "|" yields no locations. Each group reads
        // location^type^name^value^type^name^value...
        if (!TextUtils.isEmpty(config) && config.contains("|")) {
            String[] ary = config.split("\\|"); // 分割出多组数据
            if (ary != null && ary.length > 0) {
                for (int i = 0; i < ary.length; i++) {
                    if (!TextUtils.isEmpty(ary[i])) {
                        // Example: "A^http^k^v^sotp^s^1" splits into 7 parts. The loop below reads
                        // triples at j=1 and j=4 and stops at j=7, giving A -> http {k:v}, sotp
                        // {s:1}. A trailing incomplete triple is dropped.
                        String[] ary2 = ary[i].split("\\^");  // 将每组数据分割出类型、别名、实际值
                        Map<String, Map<String, String>> headersMap = new HashMap<>();
                        Map<String, String> httpheaderMap = new HashMap<>();
                        Map<String, String> sotpheaderMap = new HashMap<>();
                        // 只处理完整的类型、别名、实际值三元组
                        for (int j = 1; j + 2 < ary2.length; j += 3) {
                            String headerName = ary2[j + 1];
                            // A header name listed in the alias config is replaced by its alias.
                            // Example: alias "k^Key|" turns the header k above into Key.
                            if (!TextUtils.isEmpty(aliascConfig_hashMap.get(headerName))) {
                                headerName = aliascConfig_hashMap.get(headerName);
                            }
                            // The type is matched without regard to case; triples of any other
                            // type are discarded.
                            if ("sotp".equalsIgnoreCase(ary2[j])) {
                                sotpheaderMap.put(headerName, ary2[j + 2]);
                            } else if ("http".equalsIgnoreCase(ary2[j])) {
                                httpheaderMap.put(headerName, ary2[j + 2]);
                            }
                        }
                        headersMap.put("sotp", sotpheaderMap);
                        headersMap.put("http", httpheaderMap);
                        // If a location name appears in two groups, the later group replaces the
                        // earlier one.
                        solutionsHeadersMap.put(ary2[0], headersMap); // ary2[0]为位置名字
                    }
                }
            }
        }
        // List order follows the HashMap key set, not the order in the config string.
        List<String> list = new ArrayList<String>(solutionsHeadersMap.keySet());
        // Selecting a row records the location and rebuilds the header list for it; OK saves only
        // what this callback last recorded.
        CheckedListViewAdapter checkedListViewAdapter = new CheckedListViewAdapter(context, list, new CheckedListViewAdapter.RefreshHeaderInfo() {
            @Override
            public void refresh(String location) {
                Map<String, Map<String, String>> headerInfoMap = solutionsHeadersMap.get(location);
                checkedLocationName = location;
                headerInfoList.setAdapter(new HeadInfoListViewAdapter(headerInfoMap));
            }
        });
        solutionInfoList.setAdapter(checkedListViewAdapter);
        solutionInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row is forwarded to that row's radio button, which getView
                // stores as the row tag, so row taps and button taps share one selection path.
                if (view != null && view.getTag() != null
                        && view.getTag() instanceof RadioButton) {
                    ((RadioButton) view.getTag()).callOnClick();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(checkedLocationName)) {
                    Map<String, String> targetHttpHeaderMap = null;
                    Map<String, String> targetSotpHeaderMap = null;
                    StringBuilder httpSumHeaderInfo = new StringBuilder();
                    StringBuilder sotpSumHeaderInfo = new StringBuilder();
                    // Picking the close location turns the feature off: both target maps stay
                    // null, which clears the manager's maps, and empty header strings are saved.
                    if (CustomerHeaderManager.CloseTag.equals(checkedLocationName)) {
                        statusTextView.setText("关闭");
                    } else {
                        Map<String, Map<String, String>> headerInfoMap = solutionsHeadersMap.get(checkedLocationName);
                        if (headerInfoMap != null && !headerInfoMap.isEmpty()) {
                            targetHttpHeaderMap = headerInfoMap.get("http");
                            targetSotpHeaderMap = headerInfoMap.get("sotp");
                            // Each header becomes "name^value|". Example: {Key:v, X:1} gives
                            // "Key^v|X^1|" (in map order), the same format
                            // CustomerHeaderManager.formatHeaderMap parses back.
                            for (String key : targetHttpHeaderMap.keySet()) {
                                httpSumHeaderInfo.append(String.format("%s^%s", key.trim(), targetHttpHeaderMap.get(key).trim())).append("|");
                            }
                            for (String key : targetSotpHeaderMap.keySet()) {
                                sotpSumHeaderInfo.append(String.format("%s^%s", key.trim(), targetSotpHeaderMap.get(key).trim())).append("|");
                            }

                            statusTextView.setText("开启");
                        }
                    }
                    // Updates the in-memory maps immediately, so getters return the new headers
                    // without reading storage.
                    CustomerHeaderManager.getInstance().setTargetHttpHeaderMap(targetHttpHeaderMap);
                    CustomerHeaderManager.getInstance().setTargetSotpHeaderMap(targetSotpHeaderMap);
                    String httpHeaderInfo = httpSumHeaderInfo.toString();
                    String sotpHeaderInfo = sotpSumHeaderInfo.toString();
                    Map<String, String> saveMap = new HashMap<>();
                    saveMap.put(CustomerHeaderManager.LocationSPKey, checkedLocationName);
                    // The trailing "|" is cut so the stored string is "Key^v|X^1"; an empty string
                    // is stored unchanged.
                    saveMap.put(CustomerHeaderManager.HTTPHeaderInfoSPKey, httpHeaderInfo.endsWith("|") ? httpHeaderInfo.substring(0, httpHeaderInfo.length() - 1) : httpHeaderInfo);
                    saveMap.put(CustomerHeaderManager.SOTPHeaderInfoSPKey, sotpHeaderInfo.endsWith("|") ? sotpHeaderInfo.substring(0, sotpHeaderInfo.length() - 1) : sotpHeaderInfo);
                    // Location and both header strings are written as three separate keys under
                    // the manager's storage name.
                    CustomerHeaderManager.getInstance().saveHeaderInfoToSP(saveMap);
                    Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The initial status comes from the saved location, not from this screen's parsed config,
        // so it shows the last saved choice even if that location is no longer offered.
        String location = CTKVStorage.getInstance().getString(CustomerHeaderManager.NetworkDebugSPNAME, CustomerHeaderManager.LocationSPKey, "");
        if (TextUtils.isEmpty(location) || CustomerHeaderManager.CloseTag.equals(location)) {
            statusTextView.setText("关闭");
        } else {
            statusTextView.setText("已开启，" + location);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply finishes the activity; unsaved selections are discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Flattens one location's two header maps into rows, HTTP first, then SOTP, each a one-entry
     * map whose key carries a "[HTTP]" or "[SOTP]" prefix.
     */
    private class HeadInfoListViewAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> items;

        public HeadInfoListViewAdapter(Map<String, Map<String, String>> headerInfoListMap) {
            items = new ArrayList<Map<String, String>>();
            // A null or empty location entry gives an empty list.
            if (headerInfoListMap != null && !headerInfoListMap.isEmpty()) {
                Map<String, String> httpHeaderMap = headerInfoListMap.get("http");
                Map<String, String> sotpHeaderMap = headerInfoListMap.get("sotp");
                for (String key : httpHeaderMap.keySet()) {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("[HTTP]" + key, httpHeaderMap.get(key));
                    items.add(headerMap);
                }
                for (String key : sotpHeaderMap.keySet()) {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("[SOTP]" + key, sotpHeaderMap.get(key));
                    items.add(headerMap);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call and ignores convertView.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            Map<String, String> map = items.get(position);
            String name = "";
            String value = "";
            if (map != null && map.size() > 0) {
                // Each item map holds exactly one entry, so this loop just reads that entry's name
                // and value.
                for (String key : map.keySet()) {
                    name = key;
                    value = map.get(key);
                }
            }
            TextView nameView = new TextView(context);
            nameView.setText(name);
            nameView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams nameViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayout.addView(nameView, nameViewLayoutParams);

            TextView valueView = new TextView(context);
            valueView.setText(value);
            valueView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams valueViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            valueViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(valueView, valueViewLayoutParams);

            return relativeLayout;
        }
    }

    /**
     * Shows location names with a radio button each and keeps single selection itself in states,
     * keyed by the row position as a string.
     */
    private static class CheckedListViewAdapter extends BaseAdapter {
        private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        private ArrayList<String> items = new ArrayList<String>();
        private RefreshHeaderInfo refreshHeaderInfo;
        private Context context;

        public CheckedListViewAdapter(Context context, List<String> locationList, RefreshHeaderInfo refreshHeaderInfo) {
            this.refreshHeaderInfo = refreshHeaderInfo;
            this.context = context;
            items.addAll(locationList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            TextView nameView = new TextView(context);
            nameView.setText(items.get(position));
            nameView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams nameViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameViewLayoutParams.setMargins(15, 10, 0, 0);
            nameViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(nameView, nameViewLayoutParams);

            final RadioButton radioButton = new RadioButton(context);
            // Not focusable, so the row itself still receives list item clicks.
            radioButton.setFocusable(false);
            RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.setMargins(0, 0, 30, 0);
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(radioButton, checkBoxLayoutParams);
            // 改变单选框的颜色
            int color = Color.parseColor("#0086f6");
            ColorStateList csl = ColorStateList.valueOf(color);
            radioButton.setButtonTintList(csl);
            // Clears every stored state, marks this position, then redraws all rows, so at most
            // one button shows as checked.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), true);
                    CheckedListViewAdapter.this
                            .notifyDataSetChanged();
                    if (refreshHeaderInfo != null) {
                        // The callback receives the location name for this row, not its position.
                        refreshHeaderInfo.refresh(items.get(position));
                    }

                }
            });
            boolean res = false;
            // Positions with no state yet are recorded as unchecked, so the clear-all loop in the
            // click handler also covers rows that have been drawn.
            if (states.get(String.valueOf(position)) == null
                    || states.get(String.valueOf(position)) == false) {
                res = false;
                states.put(String.valueOf(position), false);
            } else {
                res = true;
            }

            radioButton.setChecked(res);

            // The tag lets the list's item click listener find and click this row's radio button.
            relativeLayout.setTag(radioButton);
            return relativeLayout;
        }

        public interface RefreshHeaderInfo {
            void refresh(String location);
        }
    }
}
