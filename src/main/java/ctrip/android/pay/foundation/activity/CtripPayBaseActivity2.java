/*
 * Serves as the base activity for the newer pay pages. It routes the back key through the fragment
 * back stack and lets the top fragment consume it first. It also re-dispatches new intents to
 * registered listeners, hides the soft keyboard on configuration changes, and tracks resumed
 * state. isActive is set on resume and cleared on pause and destroy, and isTargetResumed reports
 * it.
 */
package ctrip.android.pay.foundation.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ctrip.android.pay.foundation.listener.NewIntentListener;
import ctrip.foundation.imm.CtripInputMethodManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description: 新pay基础activity
 *
 * 不继承CtripActivityHelper<BaesActivity>
 */

public class CtripPayBaseActivity2 extends PayBaseActivity implements ctrip.android.pay.foundation.activity.StateMonitor {

    private boolean isActive = false;

    protected boolean isKeyBackAble = true;

    private CopyOnWriteArrayList<NewIntentListener> mList = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if(getSupportFragmentManager() == null){
            return super.onKeyDown(keyCode, keyEvent);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When back is disabled the key is swallowed whole, with no fragment or default
            // handling.
            if (!isKeyBackAble){
                return true;
            }
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 0){
                return super.onKeyDown(keyCode, keyEvent);
            } else {
                // The top fragment is found by using the back stack entry's name as a tag, so
                // fragments must be added with a tag equal to that name.
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
                Fragment current = getSupportFragmentManager().findFragmentByTag(entry.getName());
                if (current != null && current instanceof IOnKeyBackEvent && current.isResumed() && current.isVisible()) {
                    if (((IOnKeyBackEvent) current).consumeKeyBackEvent()) {
                        return true;
                    }
                    // With one entry left, the whole activity is finished instead of that entry
                    // being popped.
                    if (count == 1) {  // 存在一个fragment，关闭
                        finishCurrentActivity();
                        return true;
                    }else if (count > 1 ){
                        // For deeper stacks the default back handling runs with a fresh
                        // ACTION_DOWN event.
                        super.onKeyDown(keyCode,new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                        return true;
                    }

                }else{
                    // A fragment that is not a consumer, or is not resumed and visible, still
                    // closes the activity when it is the only entry; deeper stacks fall through to
                    // default handling.
                    if (count == 1) {  // 存在一个fragment，关闭
                        finishCurrentActivity();
                        return true;
                    }

                }
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent first so the listeners and later getIntent calls see it.
        setIntent(intent);
        if(mList != null && mList.size() != 0 ){
            for (NewIntentListener dispatcher : mList) {
                dispatcher.onNewIntentHandle(intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        CtripInputMethodManager.hideSoftInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }



    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        if (mList != null){
            if (mList.size() > 0){
                mList.clear();
            }
            mList = null;
        }
    }

    // implementation of StateMonitor

    @Override
    public boolean isTargetResumed() {
        return isActive;
    }


}
