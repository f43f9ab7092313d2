package ctrip.business.cityselector.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.LocationStatus;

import java.util.Map;

/**
 * One-shot location lookup. Results arrive through Callback, and stop() ends a lookup that the
 * caller no longer needs.
 */
public interface CTCitySelectorCityLocationHandler {
    /**
     * 开始单次定位
     * @param locationParams 定位所需的参数，可拓展
     * @param cb 定位成功之后的回调
     */
    void start(@NonNull Map<String, Object> locationParams, @NonNull Callback cb);

    /**
     * 主动停止定位
     */
    void stop();

    /**
     * On success, callers rely on status being success and city being non-null.
     */
    interface Callback {
        /**
         * 定位回调；定位成功，需要保证 LocationStatus 为 success 且 CtripCityModel 非 null
         *
         * @param status 定位成功/失败/取消
         * @param city 定位成功之后对应的城市数据
         */
        void onResult(@NonNull LocationStatus status, @Nullable CTCitySelectorCityModel city);
    }
}
