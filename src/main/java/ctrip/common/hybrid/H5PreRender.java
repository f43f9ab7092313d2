/*
 * Activity built on H5Container that, on creation, swaps in a slide-from-right transition and, 50
 * ms later, applies a blue navigation-bar style to the inherited h5Fragment.
 */
package ctrip.common.hybrid;

import android.os.Bundle;

import ctrip.android.view.h5v2.view.H5Container;
import ctrip.common.R;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * H5预渲染页面
 */
public class H5PreRender extends H5Container {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.common_anim_slide_in_right, R.anim.common_anim_slide_out_left);
        // 延迟设置导航栏样式
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // h5Fragment is read when this task runs, not when onCreate runs.
                h5Fragment.setNavBarStyle("blue", false, true);
            }
        }, 50);
    }

}
