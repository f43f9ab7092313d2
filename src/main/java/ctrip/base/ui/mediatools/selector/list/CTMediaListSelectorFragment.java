/*
 * Fragment that inflates a layout holding a CTMediaListSelectorWidget and gives it the params
 * stored under the id in its arguments. Each IMediaSelectorOperation call is forwarded to the
 * widget and does nothing before onCreateView has set it. getSelectedMediaManager returns null in
 * that case. Permission data is logged on pause while the activity stays alive, or once in
 * onDestroy when it is finishing. Stored params are released only in that finishing case.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.ctmediatools.R;
import ctrip.common.view.CtripBaseFragment;
import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.listener.OnAlbumQueryResultListener;
import ctrip.base.ui.mediatools.selector.listener.OnLoadNexPageDataListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorRefreshParams;

/**
 * 获取相册列表Fragment
 */
public class CTMediaListSelectorFragment extends CtripBaseFragment implements IMediaSelectorOperation {
    /**
     * Set in onCreateView; stays null before it, which every forwarding method checks.
     */
    private CTMediaListSelectorWidget mSelectorWidget;

    /**
     * Key into CTMediaListSelectorManager's static params map; null when the fragment has no
     * arguments.
     */
    private String mParamsId;

    @Override
    public void onDestroy() {
        // A destroy without the activity finishing keeps the params in the map, so a later
        // onCreateView reading the same id can still find them.
        if (getActivity() != null && getActivity().isFinishing()) {
            CTMediaListSelectorManager.removeStaticParams(mParamsId);
            onActivityWillDestroy();
        }
        // The widget is told to destroy on every fragment destroy, after the finishing-only
        // cleanup above.
        if (mSelectorWidget != null) {
            mSelectorWidget.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when finishing because onDestroy then logs through onActivityWillDestroy, so a
        // finishing exit logs once there.
        if (getActivity() != null
                && !getActivity().isFinishing() && mSelectorWidget != null) {
            mSelectorWidget.logResultPermissionDataInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.common_media_tools_selector_fragment, container, false);
        // The cast requires the view with this id in the layout to be a CTMediaListSelectorWidget.
        mSelectorWidget = (CTMediaListSelectorWidget) result.findViewById(R.id.media_selector_widget);
        mSelectorWidget.setNeedPermissionsFragment(this);
        if (getArguments() != null) {
            mParamsId = getArguments().getString(CTMediaListSelectorManager.SELECTOR_PARAMS_ID);
            CTMediaSelectorParams params = CTMediaListSelectorManager.getParamsById(mParamsId);
            // An unknown or already removed id gives null, and the widget is then left without
            // params.
            if (params != null) {
                mSelectorWidget.setParams(params);
            }
        }
        return result;
    }

    @Override
    public void queryAlbumList(OnAlbumQueryResultListener listener) {
        if (mSelectorWidget != null) {
            mSelectorWidget.queryAlbumList(listener);
        }
    }

    @Override
    public void reload() {
        if (mSelectorWidget != null) {
            mSelectorWidget.reload();
        }
    }

    @Override
    public void loadAlbum(CTMediaSelectorAlbumInfo albumInfo) {
        if (mSelectorWidget != null) {
            mSelectorWidget.loadAlbum(albumInfo);
        }
    }

    @Override
    public void setCurrentItem(CTMediaSelectorGroupType groupType) {
        if (mSelectorWidget != null) {
            mSelectorWidget.setCurrentItem(groupType);
        }
    }

    /**
     * Returns null until onCreateView has created the widget.
     */
    @Override
    public SelectedMediaInfoListManager getSelectedMediaManager() {
        if (mSelectorWidget != null) {
            return mSelectorWidget.getSelectedMediaManager();
        } else {
            return null;
        }
    }

    @Override
    public void loadNexPage(CTMediaSelectorGroupType groupType, OnLoadNexPageDataListener listener) {
        if (mSelectorWidget != null) {
            mSelectorWidget.loadNexPage(groupType, listener);
        }
    }

    @Override
    public void setListContentMarginBottom(int dpSize) {
        if (mSelectorWidget != null) {
            mSelectorWidget.setListContentMarginBottom(dpSize);
        }
    }

    @Override
    public void onMediaSelectComplete() {
        if (mSelectorWidget != null) {
            mSelectorWidget.onMediaSelectComplete();
        }
    }

    @Override
    public void refreshCollections(CTMediaSelectorRefreshParams params) {
        if (mSelectorWidget != null) {
            mSelectorWidget.refreshCollections(params);
        }
    }

    @Override
    public void setSelectorContentHeight(int heightPx) {
        if (mSelectorWidget != null) {
            mSelectorWidget.setSelectorContentHeight(heightPx);
        }
    }

    /**
     * Called only from onDestroy when the activity is finishing.
     */
    private void onActivityWillDestroy() {
        if (mSelectorWidget != null) {
            mSelectorWidget.logResultPermissionDataInfo();
        }
    }

    @Override
    public void forbiddenScroll(boolean forbiddenScroll) {
        if (mSelectorWidget != null) {
            mSelectorWidget.forbiddenScroll(forbiddenScroll);
        }
    }
}
