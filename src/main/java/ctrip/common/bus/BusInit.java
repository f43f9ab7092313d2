/*
 * Resolves bus hosts to BusObject instances, registering each one and loading known modules on
 * demand. register stores objects in hostMap under a lower-cased host. Both find methods check
 * hostMap first. On a miss, they look up bundleMap with the host exactly as given, build the named
 * class by reflection through its one-String constructor and pass it to Bus.register before
 * handing it out. The asynchronous lookup reports its result through the callback and tries
 * VBKFactory when reflection fails.
 */
package ctrip.common.bus;

import android.content.Context;
import android.os.Process;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;
import ctrip.android.bus.BusObjectProvider;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * describe: bus模块注册
 */
public class BusInit implements BusObjectProvider {

    /**
     * Pairs a bundle name with the fully qualified class of its BusObject; both names go to
     * VBKFactory when reflection fails.
     */
    public static class BundleItem {
        public String bundleName;
        public String bundleClassName;

        public BundleItem(String bundle, String bundleClassName) {
            this.bundleName = bundle;
            this.bundleClassName = bundleClassName;
        }
    }

    /**
     * Keys are hosts lower-cased by register; lookups lower-case the host too.
     */
    private static final Map<String, BusObject> hostMap = new HashMap();
    /**
     * Static table of loadable modules keyed by host; keys keep mixed case such as payFast, and
     * lookups use the host unchanged, so payfast finds nothing here.
     */
    private static final Map<String, BundleItem> bundleMap = new HashMap();

    static {
        bundleMap.put("reactnative", new BundleItem("reactnative", "ctrip.android.reactnative.bus.CRNBusObject"));
        bundleMap.put("login", new BundleItem("login", "ctrip.android.login.bus.LoginBusObject"));
        bundleMap.put("call", new BundleItem("call", "ctrip.android.call.CallBusObject"));
        bundleMap.put("chat", new BundleItem("chat", "ctrip.android.chat.ChatBusObject"));
        bundleMap.put("imkit", new BundleItem("imkit", "ctrip.android.imkit.IMKitBusObject"));
        bundleMap.put("payment", new BundleItem("payment", "ctrip.android.pay.view.bus.PaymentBusObject"));
        bundleMap.put("payFast", new BundleItem("payFast", "ctrip.android.pay.fastpay.bus.PaymentFastBusObject"));
        bundleMap.put("payLight", new BundleItem("payLight", "ctrip.android.pay.light.bus.LightPayBusObject"));
        bundleMap.put("livenessUnderlying", new BundleItem("livenessUnderlying", "ctrip.android.pay.facekit.LivenessBusObject"));
        bundleMap.put("liveness", new BundleItem("liveness", "ctrip.android.pay.facekitwrap.LivenessWrapBusObject"));
        bundleMap.put("payCommon", new BundleItem("payCommon", "ctrip.android.pay.common.bus.PayCommonBusObject"));
        bundleMap.put("paymentVerify", new BundleItem("paymentVerify", "ctrip.android.pay.verifycomponent.bus.PayVerifyBusObject"));

        bundleMap.put("triptools", new BundleItem("triptools", "ctrip.android.triptools.bus.CTTripToolsBusObject"));
    }

    @Override
    public boolean register(BusObject busObject) {
        // Null is rejected with false, and the log message prints null.
        if (busObject == null) {
            LogUtil.d("Bus", "register BusObject error:" + busObject);
            return false;
        }

        // getHost must not return null, or toLowerCase throws.
        String host = busObject.getHost().toLowerCase();
        // A repeated host is logged and troogleBundleCreated is skipped, but the put below still
        // replaces the stored object; true is returned either way.
        if (hostMap.containsKey(host)) {
            LogUtil.d("Bus", host + " :已注册，不可重复注册");
        } else {
            busObject.troogleBundleCreated();
            LogUtil.d("Bus", "troogleBundleCreated on register:" + busObject.getHost() + ", pid:" + Process.myPid());
        }
        hostMap.put(host, busObject);
        return true;
    }

    /**
     * 通过 host 找到 BusObject 对象
     */
    @Override
    public BusObject findBusObject(String host) {
        // host must be non-null; Login matches a registered login, but if none is registered,
        // bundleMap.get with Login misses and null is returned.
        if (hostMap.containsKey(host.toLowerCase())) {
            return hostMap.get(host.toLowerCase());
        } else {
            BundleItem item = bundleMap.get(host);
            if (item == null) return null;

            try {
                Class<?> clazz = Class.forName(item.bundleClassName);
                // The class needs a public constructor taking the host String; otherwise
                // getConstructor throws, the trace is printed and null is returned.
                Constructor constructor = clazz.getConstructor(String.class);
                BusObject busObject = (BusObject) constructor.newInstance(host);

                // The new object is returned only when Bus.register reports success; otherwise
                // control falls through to null.
                if (Bus.register(busObject)) {
                    return busObject;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 异步获取 BusObject
     */
    @Override
    public void asyncFindBusObject(Context excutionContext, String host, BusManager.AsyncBusObjectCallback busObjectCallback) {
        // A registered host is answered right away on the calling thread.
        if (hostMap.containsKey(host.toLowerCase())) {
            busObjectCallback.onFindBusObject(hostMap.get(host.toLowerCase()));
        } else {
            BundleItem item = bundleMap.get(host);
            if (item == null) {
                // Hosts missing from both maps get a null callback immediately.
                busObjectCallback.onFindBusObject(null);
                return;
            }

            // 直接反射加载
            try {
                Class<?> clazz = Class.forName(item.bundleClassName);
                Constructor constructor = clazz.getConstructor(String.class);
                BusObject busObject = (BusObject) constructor.newInstance(host);

                if (Bus.register(busObject)) {
                    busObjectCallback.onFindBusObject(busObject);
                }

            } catch (Exception e) {
                // If reflection fails, creation falls back to VBKFactory with the bundle and class
                // names. If that also throws, the callback receives null.
                BusObject pluginObject = null;
                try {// 插件化
                    pluginObject = VBKFactory.INSTANCE.createBusObject(item.bundleName, item.bundleClassName);
                } catch (Exception ex) {
                }
                busObjectCallback.onFindBusObject(pluginObject);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void asyncFindBusObject(Context excutionContext, String host, boolean isDownloadMiniBundle, BusManager.AsyncBusObjectCallback busObjectCallback) {
    }
}
