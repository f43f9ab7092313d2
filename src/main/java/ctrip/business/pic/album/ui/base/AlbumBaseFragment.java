/*
 * Abstract base fragment for album screens that forwards loading-indicator and finish requests to
 * its host AlbumBaseActivity and offers template hooks to subclasses. onCreateView records the
 * subclass's simple name and the inflater, then passes the previously cached root view to initView
 * so a subclass can reuse it. onStart calls initData every time the fragment starts. onBack
 * returns false here, so the activity's back handling falls through unless a subclass overrides
 * it.
 */
package ctrip.business.pic.album.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.common.view.CtripServiceFragment;
import ctrip.foundation.util.DeviceUtil;

public abstract class AlbumBaseFragment extends CtripServiceFragment implements OnBackFragmentListener {
    /**
     * 缓存Fragment view
     */
    protected View _rootView = null;

    protected String CLASS_NAME = "";

    /**
     * Requires the host to be an AlbumBaseActivity, since the cast throws for any other activity
     * type; when detached it does nothing.
     */
    public void finishCurrentActivity(){
        if(getActivity() != null){
            ((AlbumBaseActivity) getActivity()).finishCurrentActivity();
        }
    }

    @Deprecated
    public void initData(){

    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    public void removeProcessView() {
        if (getActivity() != null) {
            ((AlbumBaseActivity) getActivity()).removeProcessView();
        }
    }

    /**
     * 显示或替换loading
     */
    public void showProcessView(boolean cancelAbled, String text, boolean isWaitting, boolean isCancelByTouch, boolean isFullScreen, final String title, final View.OnClickListener listener) {
        // Skips the request when detached or when the host is finishing, so no loader is shown on
        // a closing screen.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((AlbumBaseActivity) getActivity()).showProcessView(cancelAbled, text, isWaitting, isCancelByTouch, isFullScreen, title, listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CLASS_NAME = getClass().getSimpleName();
        this.layoutInflater = inflater;
        // The cached _rootView is passed in so initView can return it again instead of inflating
        // anew; whatever it returns becomes both the cached view and the fragment's content.
        _rootView = initView(_rootView, container, savedInstanceState);
        return _rootView;
    }

    @Deprecated
    public View initView(View rootView, ViewGroup container, Bundle savedInstanceState){
        return null;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 设置顶部默认高度
     *
     * @param toolbarView   需要设置的view
     */
    protected void setStatusBarHeight(View toolbarView, int defaultColor) {
        if (toolbarView == null) return;
        if (getActivity() == null) return;
        // The view is resized to the status-bar height and painted with defaultColor only where a
        // transparent status bar is supported; otherwise its layout stays as it is.
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            // The view must already have layout params from a parent, because the height is
            // written into them in place.
            ViewGroup.LayoutParams layoutParams = toolbarView.getLayoutParams();
            layoutParams.height = DeviceUtil.getStatusBarHeight(getActivity());
            toolbarView.setLayoutParams(layoutParams);
            toolbarView.setBackgroundColor(defaultColor);
        }
    }

    /**
     * Set in onCreateView, so it is null before the first view creation.
     */
    private LayoutInflater layoutInflater;

    protected LayoutInflater layoutInflater(){
        return layoutInflater;
    }

}
