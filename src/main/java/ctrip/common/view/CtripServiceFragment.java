/*
 * Adds business-request sending to the base fragment. The business model taken from the arguments
 * receives the server interfaces from getServerInterfaces and is handed to
 * CtripServerManager.getTargetNow. The send happens either in onResume or, when an enter animation
 * exists, at the end of that animation, with waitForAnimation choosing the path. After a
 * successful send the model is set to null, so one model is sent at most once. On destroy, the
 * data threads for the tokens in tokenList are detached, and cancelOtherSession keeps one live
 * token per class name.
 */
package ctrip.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.DataReadThread;
import ctrip.android.basebusiness.sotp.ThreadPool;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CtripServiceFragment extends CtripBaseFragment {
    /**
     * Tokens looked up in ThreadPool when the fragment is destroyed.
     */
    public ArrayList<String> tokenList = new ArrayList<>();
    /**
     * The most recent token per class name, replaced and cancelled by cancelOtherSession.
     */
    protected HashMap<String, String> serverMap = new HashMap<>();
    /**
     * True from the moment an enter animation is attached until that animation ends; while true,
     * onResume does not send.
     */
    protected boolean waitForAnimation = false;

    public void onResume() {
        Tick.start("CtripServiceFragment_onResume");
        super.onResume();
        if (!this.waitForAnimation && this.mCtripBussinessExchangeModel != null) {
            SenderResultModel resultModel = this.mCtripBussinessExchangeModel.getResultModel();
            // The token of the previous result, or "" when the model has no result model yet.
            ArrayList<BaseServerInterface> sIs = getServerInterfaces(resultModel != null ? resultModel.getToken() : "");
            // With no interfaces the model is kept and nothing is sent.
            if (!(sIs == null || sIs.isEmpty())) {
                this.mCtripBussinessExchangeModel.addServerInterfaces(sIs);
                CtripServerManager.getTargetNow(this.mCtripBussinessExchangeModel, this, this.mCtripBaseActivity);
                this.mCtripBussinessExchangeModel = null;
            }
        }
        Tick.end();
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The flag and listener apply only when the framework supplies an animation; with none,
        // onResume does the sending.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim != null) {
            if (enter) {
                // Defer sending the business request until the enter animation ends
                this.waitForAnimation = true;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        if (CtripServiceFragment.this.mCtripBussinessExchangeModel != null) {
                            SenderResultModel resultModel = CtripServiceFragment.this.mCtripBussinessExchangeModel.getResultModel();
                            // Unlike onResume, this path adds the interface list and sends even
                            // when the list is empty.
                            CtripServiceFragment.this.mCtripBussinessExchangeModel.addServerInterfaces(CtripServiceFragment.this.getServerInterfaces(resultModel != null ? resultModel.getToken() : ""));
                            CtripServerManager.getTargetNow(CtripServiceFragment.this.mCtripBussinessExchangeModel, CtripServiceFragment.this, CtripServiceFragment.this.mCtripBaseActivity);
                            CtripServiceFragment.this.mCtripBussinessExchangeModel = null;
                        }
                        // Cleared whether or not anything was sent, so later onResume calls may
                        // send again.
                        CtripServiceFragment.this.waitForAnimation = false;
                    }
                });
            } else {
                // An exit animation drops any listener, so no send runs as the fragment leaves.
                anim.setAnimationListener(null);
            }
        }
        return anim;
    }

    /**
     * Hook for subclasses: the default empty list means onResume sends nothing.
     */
    public ArrayList<BaseServerInterface> getServerInterfaces(String token) {
        return new ArrayList<>();
    }

    public void onDestroy() {
        super.onDestroy();
        ArrayList<String> list = new ArrayList<>();
        // The tokens are iterated over a copy, so changes to tokenList during the loop do not
        // affect it.
        list.addAll(this.tokenList);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            DataReadThread task = ThreadPool.getInstance().findDataThread((String) it.next());
            if (task != null) {
                // Each matching thread gets its handler cleared and its wait flag turned off;
                // tokens with no thread are skipped.
                task.setHandler(null);
                task.setWait(false);
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Repeats the base class cast after super has already run it, with the same logging on
            // failure.
            this.mCtripBaseActivity = (CtripBaseActivity) getActivity();
        } catch (Exception e) {
            LogUtil.e("not instance of CtripBaseActivity*****" + e);
        }
    }

    public void excuteActivity(String className) {
        try {
            // A negative request code makes startActivityForResult behave like a plain start with
            // no result. Errors such as an unknown class name are only logged.
            startActivityForResult(new Intent(FoundationContextHolder.context, Class.forName(className)), -1);
        } catch (Exception e) {
            LogUtil.e("" + e);
        }
    }

    public void cancelOtherSession(String className, String token) {
        // For example, with {"A": "t1"}, calling ("A", "t2") marks t1 as cancelled and stores t2.
        // For a first call, or when the stored token is empty, only the put runs.
        String ts = (String) this.serverMap.get(className);
        if (!StringUtil.emptyOrNull(ts)) {
            ThreadStateManager.setThreadState(ts, ThreadStateEnum.cancel);
        }
        this.serverMap.put(className, token);
    }
}
