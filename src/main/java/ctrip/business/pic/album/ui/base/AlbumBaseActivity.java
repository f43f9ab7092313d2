/*
 * Base activity for album screens that owns a single loading indicator and routes back-key presses
 * to visible fragments before the default handling runs. onCreate calls the overridable initView
 * hook after the superclass setup. Both onKeyDown and onBackPressed go through
 * triggeredFragmentOnBackKeyPressed, which walks the fragments from last to first and lets any
 * OnBackFragmentListener consume the event. onKeyDown also swallows any key event that
 * CheckDoubleClick reports as a fast repeat.
 */
package ctrip.business.pic.album.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.base.ui.imageeditor.styleimpl.loading.ILoading;
import ctrip.base.ui.imageeditor.styleimpl.loading.LoadingConfig;
import ctrip.base.ui.imageeditor.styleimpl.loading.LoadingInstance;
import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.business.pic.album.utils.CheckDoubleClick;

import java.util.List;

public class AlbumBaseActivity extends CTMediaToolsBaseActivity {

    /**
     * Holds the latest loading indicator; showProcessView replaces it, and removeProcessView
     * dismisses it but keeps the reference.
     */
    private ILoading mLoading;

    /**
     * Dismisses any current indicator before creating a new one, so repeated calls do not stack
     * loaders; of the arguments, only title is copied into the LoadingConfig.
     */
    public void showProcessView(boolean cancelAbled, String text, boolean isWaitting, boolean isCancelByTouch, boolean isFullScreen, final String title, final View.OnClickListener listener) {
        if (mLoading != null) mLoading.dismiss();
        mLoading = LoadingInstance.create();
        LoadingConfig config = new LoadingConfig();
        config.title = title;
        mLoading.show(this, config);
    }

    public void removeProcessView() {
        if(mLoading != null) mLoading.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fast repeated key press is reported as handled (true), so it never reaches the
        // fragment back logic or the superclass.
        if (CheckDoubleClick.isFastDoubleClick()) return true;

        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (triggeredFragmentOnBackKeyPressed()) return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks from the last fragment in the list backward. It returns false at the first fragment
     * that is not visible, so fragments before it are never asked. It returns true as soon as one
     * listener's onBack consumes the event.
     */
    protected boolean triggeredFragmentOnBackKeyPressed() {
        List<Fragment> fragments = CtripFragmentExchangeController.getAllFragments(this);
        if (fragments == null || fragments.isEmpty()) return false;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isVisible()) return false;
            if (fragment instanceof OnBackFragmentListener && ((OnBackFragmentListener) fragment).onBack()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView(){

    }

    @Override
    public void onBackPressed()
    {
        if (triggeredFragmentOnBackKeyPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean needDefaultKeyDown() {
        return true;
    }
}
