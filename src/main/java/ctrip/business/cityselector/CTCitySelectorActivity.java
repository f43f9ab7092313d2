/*
 * Hosts the city selector. It fetches the config registered under the intent's "tag" extra, then
 * shows a list fragment, wired to a presenter built from that config, in a frame container created
 * in code. Selection, cancel and delete-history events go to the callback held by the config, and
 * selection also closes the screen. Back first closes any stacked secondary page before
 * cancelling, and closing uses a push-down exit animation when the config's show type is POP.
 */
package ctrip.business.cityselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.cityselector.R;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.cityselector.custom.CTCtripCityBaseTransformer;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

@UIWatchIgnore
public class CTCitySelectorActivity extends CtripBaseActivity{
    private static final String TAG = "CTCitySelectorActivity";

    private CTCitySelectorConfig mConfig;
    private CTCitySelectorPresenter presenter;

    private FrameLayout mFlFragmentContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate");

        // The container is built in code with a generated id, and the fragment transaction below
        // targets that id, so no layout file is involved.
        mFlFragmentContainer = new FrameLayout(this);
        mFlFragmentContainer.setId(View.generateViewId());
        setContentView(mFlFragmentContainer);

       mConfig = loadConfig();

        // This runs after loadConfig has already read the config, so the activity keeps its own
        // reference before the holder is cleared.
        CTCitySelectorDataHolder.clear();
        // With no config registered under the tag there is nothing to show, so the screen closes
        // at once.
        if (mConfig == null) {
            finish();
            return;
        }

        CtripStatusBarUtil.setTransparentForWindow(this);

        final String tag = getIntent().getStringExtra("tag");
        Bundle data = new Bundle();
        data.putString("tag", tag);
        // Any failure while building or attaching the list fragment closes the screen.
        try {
            CTCitySelectorListFragment fragment = new CTCitySelectorListFragment();
            presenter = new CTCitySelectorPresenter(fragment, mConfig);
            fragment.setPresenter(presenter);
            // commitNowAllowingStateLoss attaches the fragment synchronously, before onCreate
            // returns, and does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(mFlFragmentContainer.getId(), fragment, "CTCitySelectorListFragment").commitNowAllowingStateLoss();
        }catch (Throwable e) {
            finish();
        }
    }

    /**
     * Adds the config's biztype to the parent's page data, and starts a new map if the parent
     * returns null.
     */
    @Override
    public Map<String, Object> getPageCodeData() {
        Map<String, Object> pageCodeData = super.getPageCodeData();
        if (pageCodeData == null){
            pageCodeData = new HashMap<>();
        }
        if (mConfig != null) {
            pageCodeData.put("biztype", mConfig.getBizType());
        }
        return pageCodeData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConfig != null) {
            // Publishes the biztype in a static field on each resume, so the most recently resumed
            // selector decides its value.
            CTCitySelectorUtils.sCurrentBizType = mConfig.getBizType();
        }
        LogUtil.d(TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d(TAG, "onRestoreInstanceState");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
    }



    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        CtripEventCenter.getInstance().unregisterAll(this);
    }



    /**
     * Returns null when there is no intent or no tag extra, which makes onCreate finish.
     */
    private CTCitySelectorConfig loadConfig() {
        String tag = null;
        Intent intent = getIntent();
        if (intent != null) {
            tag = intent.getStringExtra("tag");
        }
        return tag != null ? CTCitySelectorDataHolder.get(tag) : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open secondary page, shown by any back stack entry, and consumes the key.
        // With nothing stacked, it calls onCancel and then falls through to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() != 0) {
                CTCitySelectorUtils.closeSecondFragment(getCurrentFocus(), fragmentManager);
                return true;
            } else {
                onCancel();
            }
        }
        // Runs for every key not consumed above; the animation only takes effect for the POP show
        // type.
        boolean result = super.onKeyDown(keyCode, event);
        performCloseAnim();
        return result;
    }

    /**
     * The callback runs before finish, and finish follows even when there is no config or
     * callback.
     */
    public void onSelected(final CTCitySelectorCityModel model) {
        if (mConfig != null) {
            final CTCitySelectorConfig.CTCitySelectorCallback callback = mConfig.getCallback();
            if (callback != null) {
                callback.onSelected(model);
            }
        }
        finish();
    }

    /**
     * Returns true when there is no config or when its transformer is not an instance of the base
     * transformer class cast below. Otherwise it returns true only if that transformer's source
     * type equals the city base type from the global component config.
     */
    public boolean isHtlTransformer(){
        if (mConfig == null){
            return true;
        }
        if (!(mConfig.getCTCityTransformer() instanceof CTCtripCityBaseTransformer)) {
            return true;
        }
        String sourceType =((CTCtripCityBaseTransformer)mConfig.getCTCityTransformer()).getSourceType();
       return  BaseComponent.getConfig().getCityMappingModule().getCityBaseType().equals(sourceType);
    }

    public void onDeleteHistoryClick(final CTCitySelectorDeleteModel model) {
        if (mConfig != null) {
            final CTCitySelectorConfig.CTCitySelectorCallback callback = mConfig.getCallback();
            // Only an extended callback receives delete events; a plain callback is skipped
            // without notice.
            if (callback instanceof CTCitySelectorConfig.CTCitySelectorExtendCallback) {
                ((CTCitySelectorConfig.CTCitySelectorExtendCallback)callback).onDeleteHistoryClick(model);
            }
        }
    }

    /**
     * Every finish, including those from onSelected and the onCreate failure paths, ends with the
     * close animation check.
     */
    @Override
    public void finish() {
        super.finish();
        performCloseAnim();
    }

    private void performCloseAnim() {
        if (mConfig != null && mConfig.getShowType() == CTCitySelectorShowType.POP) {
            overridePendingTransition(0, R.anim.common_push_down_out);
        }
    }

    /**
     * Only notifies the callback; closing is left to the caller.
     */
    public void onCancel() {
        if (mConfig != null) {
            final CTCitySelectorConfig.CTCitySelectorCallback callback = mConfig.getCallback();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    @Override
    public String getPageCode() {
        return "city_select";
    }

    public CTCitySelectorPresenter getPresenter() {
        return presenter;
    }
}
