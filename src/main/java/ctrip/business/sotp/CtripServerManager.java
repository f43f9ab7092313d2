package ctrip.business.sotp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;

/**
 * Page flow of SOTP-backed screens: goNext opens the target page with its data once the model's
 * server calls are done; getTargetNow runs the model's server calls for the current page. The app
 * supplies the navigation through BaseUIConfig.
 */
public class CtripServerManager {

    public static void goNext(Class targetClass, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity activity) {
        BaseUIConfig.BaseUIBusinessConfig config = BaseUIConfig.getBaseUIBusinessConfig();
        if (config != null) {
            config.goNext(targetClass, cacheBean, model, fragment, activity);
        }
    }

    public static void goNext(String targetClassName, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity activity) {
        try {
            goNext(Class.forName(targetClassName), cacheBean, model, fragment, activity);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no page class " + targetClassName, e);
        }
    }

    public static void getTargetNow(CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity activity) {
        BaseUIConfig.BaseUIBusinessConfig config = BaseUIConfig.getBaseUIBusinessConfig();
        if (config != null) {
            config.getTargetNow(model, fragment, activity);
        }
    }
}
