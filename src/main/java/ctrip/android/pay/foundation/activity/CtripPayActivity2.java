/*
 * Runs a controller looked up by class name inside a transparent, content-less activity. onCreate
 * reads CLASS_NAME and CLOSE_TYPE from the intent, fetches the IExecuteController stored in
 * GlobalDataController under that name, and calls execute(this). A missing intent, name or
 * controller finishes the activity at once. finish() closes immediately for close type 0 and
 * otherwise after 240 ms. onDestroy removes the controller entry from the registry.
 */
package ctrip.android.pay.foundation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.pay.foundation.controller.IExecuteController;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 用于实现一般的控制器模式
 *
 * 注意：
 *      不继承CtripActivityHelper<BaesActivity>
 */
@UIWatchIgnore
public class CtripPayActivity2 extends CtripPayBaseActivity2 {

    String mClassName = null;
    int mCloseType = 0;     // 0 立即关闭，其他值延迟关闭

    private IExecuteController payController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏透明
        CtripStatusBarUtil.setTransparent(this);

        View view = new View(this);
        setContentView(view);
        // Making the blank view clickable lets it consume touches on the empty screen.
        view.setClickable(true);

        // parse intent
        Intent intent = getIntent();
        if (intent == null) {
            finishCurrentActivity();
            return;
        }

        mClassName = intent.getStringExtra("CLASS_NAME");
        mCloseType = intent.getIntExtra("CLOSE_TYPE", 0);
        if (StringUtil.emptyOrNull(mClassName)) {
            finishCurrentActivity();
            return;
        }

        // get controller by className
        payController = (IExecuteController) GlobalDataController.getPayController(mClassName);
        if (payController == null) {
            finishCurrentActivity();
            return;
        }

        // exec
        payController.execute(this);
    }

    @Override
    public void finish() {
        if (0 == mCloseType) {
            super.finish();
            return;
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Calls the superclass directly, because calling finish() here would take the
                // delay branch again and never close.
                CtripPayActivity2.super.finish();
            }
        }, 240);// 延迟240 ms
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PayLogUtil.payLogDevTrace("o_pay_verify_restart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalDataController.removePayController(mClassName);
    }
}
