/*
 * Lets a page supply its font-scaling settings, by default the manager's support flag and a 1.75
 * cap, and builds the page's accessible context.
 */
package ctrip.android.basebusiness.accessible;

import android.content.Context;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;

public interface IAccessiblePage {

    default boolean enableEAAFontScale() {
        return CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported();
    }

    /**
     * 获取自定义最大字号缩放系数
     */
    default float getCustomMaxFontScaleFactor() {
        return 1.75f;
    }

    default Context createAccessibleContextWithBase(Context base) {
        final BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
        // Wraps only when a base info provider exists and reports that wrapping is enabled;
        // otherwise base is returned unchanged.
        if (baseInfoProvider != null && baseInfoProvider.enableEAACompile()) {
            return CTAccessibleManger.INSTANCE.getAccessibleContext(base, this);
        } else {
            return base;
        }
    }
}
