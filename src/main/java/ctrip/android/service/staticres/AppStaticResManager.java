package ctrip.android.service.staticres;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the static-resource recovery settings and tells listeners when they change. */
public class AppStaticResManager {
    private static final AppStaticResManager instance = new AppStaticResManager();
    private final List<OnStaticResUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private APPStaticResResp current;

    public interface OnStaticResUpdateListener {
        void onStaticResUpdate(APPStaticResResp resp);
    }

    public static AppStaticResManager getInstance() {
        return instance;
    }

    /** the listener gets the current settings at once when there are some, then every update */
    public void registerOnStaticResUpdateListener(OnStaticResUpdateListener listener) {
        if (listener == null) return;
        listeners.add(listener);
        if (current != null) listener.onStaticResUpdate(current);
    }

    public void updateStaticRes(APPStaticResResp resp) {
        current = resp;
        for (OnStaticResUpdateListener l : listeners) l.onStaticResUpdate(resp);
    }

    /** original host -> vendor host of the type, empty when none */
    public Map<String, String> formatVendorMap(APPStaticResResp.VendorMapBean bean, APPStaticResResp.VendorType type) {
        Map<String, String> result = new HashMap<>();
        if (bean != null && type != null && bean.getHostMaps() != null && bean.getHostMaps().get(type.name()) != null) {
            result.putAll(bean.getHostMaps().get(type.name()));
        }
        return result;
    }

    public String getVendorRuleVer(APPStaticResResp.VendorMapBean bean, APPStaticResResp.VendorType type) {
        if (bean == null || type == null || bean.getVersions() == null) return "";
        String ver = bean.getVersions().get(type.name());
        return ver == null ? "" : ver;
    }
}
