/*
 * Opens the city picker screen from any activity, dropping a second call that comes within 500ms
 * of the last one. The config is kept in CTCitySelectorDataHolder under a tag built from the
 * business type and the current time, and only that tag travels in the intent. A pop style adds a
 * slide-up transition, and each opening logs a count action and a page trace with the business
 * type.
 */
package ctrip.business.cityselector;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import ctrip.android.cityselector.R;
import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市选择器管理类
 */
public final class CTCitySelectorManager {

    /** 全局管理类最后点击时间 */
    private static long sLastClickTime = -1;

    // 打开城市列表页
    public static void open(Activity activity, CTCitySelectorConfig config) {
        // 比较两次点击的时间差
        long timeGap = SystemClock.elapsedRealtime() - sLastClickTime;
        // The start value of -1 makes the first gap larger than 500; a gap of 0 is not treated as
        // a repeat.
        if (timeGap < 500 && timeGap > 0) {
            return;
        }
        // 重置sLastClickTime
        sLastClickTime = SystemClock.elapsedRealtime();
        // 配置数据存入本地
        String tag = config.getBizType() + System.currentTimeMillis();
        // Only the tag goes into the intent, so the config object is never put into the intent
        // extras.
        CTCitySelectorDataHolder.put(tag, config);
        // 启动页面
        Intent intent = new Intent(activity, CTCitySelectorActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);

        // 动画处理
        if (config.getShowType() == CTCitySelectorShowType.POP) {
            // overridePendingTransition is called right after startActivity so the slide-up
            // applies to this launch.
            activity.overridePendingTransition(R.anim.common_push_up_in, R.anim.common_anim_window_close_out_global);
        }

        // 打点
        Map<String, Object> paramsCount = new HashMap<>();
        paramsCount.put("biztype", config.getBizType());
        UBTLogUtil.logAction("c_city_select_times", paramsCount);
        Map<String, Object> paramsTrace = new HashMap<>();
        paramsTrace.put("biztype", config.getBizType());
        paramsTrace.put("activityName", activity.toString());
        // The trace also records the calling activity's string form next to the business type.
        UBTLogUtil.logTrace("o_bbz_city_select_pv", paramsTrace);
    }
}
