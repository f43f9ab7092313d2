/*
 * Decides whether an image URL's host is on a whitelist of hosts whose URLs may be rewritten, as
 * WebpSupportUtils.isWebpUrl uses it. A built-in host set is filled when the class loads, and a
 * second set is filled from the mobile config category's JSON "hosts" array, lowercased. Once that
 * remote set is non-empty, a volatile flag switches all lookups to it for the rest of the process.
 * Until then every lookup retries the remote load and falls back to the built-in set.
 */
package ctrip.business.imageloader.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ImageLoaderUrlTransSupportUtil {
    /**
     * Entries are already lowercase, which matching relies on because lookups lowercase the URL
     * host.
     */
    private static final Set<String> localImageHosts;
    private static final Set<String> mcdImageHosts;
    /**
     * Only ever goes from false to true; volatile so the unlocked fast-path read sees the set
     * filled under the lock.
     */
    private static volatile boolean canUseMCDHost = false;
    private static final Object lockHost = new Object();

    static {
        localImageHosts = new HashSet<>();
        mcdImageHosts = new HashSet<>();
        localImageHosts.add("images4.c-ctrip.com");
        localImageHosts.add("dimg01.c-ctrip.com");
        localImageHosts.add("dimg02.c-ctrip.com");
        localImageHosts.add("dimg03.c-ctrip.com");
        localImageHosts.add("dimg04.c-ctrip.com");
        localImageHosts.add("dimg05.c-ctrip.com");
        localImageHosts.add("dimg06.c-ctrip.com");
        localImageHosts.add("dimg07.c-ctrip.com");
        localImageHosts.add("dimg08.c-ctrip.com");
        localImageHosts.add("dimg09.c-ctrip.com");
        localImageHosts.add("dimg10.c-ctrip.com");
        localImageHosts.add("dimg11.c-ctrip.com");
        localImageHosts.add("dimg12.c-ctrip.com");
        localImageHosts.add("dimg13.c-ctrip.com");
        localImageHosts.add("dimg14.c-ctrip.com");
        localImageHosts.add("dimg15.c-ctrip.com");
        localImageHosts.add("dimg16.c-ctrip.com");
        localImageHosts.add("dimg17.c-ctrip.com");
        localImageHosts.add("dimg18.c-ctrip.com");
        localImageHosts.add("dimg19.c-ctrip.com");
        localImageHosts.add("dimg20.c-ctrip.com");
        localImageHosts.add("youimg1.c-ctrip.com");
        localImageHosts.add("ak-d.tripcdn.com");
        localImageHosts.add("aw-d.tripcdn.com");
        localImageHosts.add("youimg1.tripcdn.com");
        localImageHosts.add("pages.c-ctrip.com");
        localImageHosts.add("pages.ctrip.com");
        localImageHosts.add("pic.c-ctrip.com");
        localImageHosts.add("ws-d.tripcdn.com");
        localImageHosts.add("ws-d.tripcdn.cn");
        localImageHosts.add("aw-d.tripcdn.cn");
        localImageHosts.add("ak-d.tripcdn.cn");
        localImageHosts.add("images3.c-ctrip.com");
    }

    static boolean isUrlHostSupportTrans(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Set<String> hosts = getTransHostList();
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                return hosts.contains((host.toLowerCase(Locale.US)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Set<String> getTransHostList() {
        // Runs on every call until the remote list loads, so a config that arrives later is picked
        // up.
        initMCDHosts();
        // The remote list replaces the built-in set instead of extending it.
        if (canUseMCDHost) {
            return mcdImageHosts;
        }
        return localImageHosts;
    }

    private static void initMCDHosts() {
        // Double-checked: the unlocked check skips the lock once loaded, and the check inside
        // stops a second thread from reloading after waiting.
        if (canUseMCDHost) {
            return;
        }
        synchronized (lockHost) {
            if (canUseMCDHost) {
                return;
            }
            try {
                CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("ct_image_host_white_list");
                // With no config the method returns with the flag still false, so the next lookup
                // tries again.
                if (model != null && model.configContent != null) {
                    JSONObject jsonObject = JSONObject.parseObject(model.configContent);
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray("hosts");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String host = jsonArray.getString(i);
                                if (!TextUtils.isEmpty(host)) {
                                    // Blank entries are skipped; being a set, repeated hosts on a
                                    // retry are not duplicated.
                                    mcdImageHosts.add(host.toLowerCase(Locale.US));
                                }
                            }
                            // An empty or all-blank array keeps the flag false and the built-in
                            // set in use.
                            if (mcdImageHosts.size() > 0) {
                                canUseMCDHost = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors are swallowed; the flag stays false, so the load is retried on the
                // next lookup.
                e.printStackTrace();
            }
        }
    }
}
