package ctrip.business.performance;

import java.util.Map;

/**
 * Registered through CTMonitor.addEventListener and held in the CTMonitorContext list.
 */
public interface CTMonitorEventListener {

    /**
     * 某个事件
     *
     * @param eventKey  事件key
     * @param eventData 事件数据
     */
    void onEvent(String eventKey, Map<String, Object> eventData);
}
