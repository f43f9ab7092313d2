/*
 * Places a React Native page, loaded by URL, as an overlay on a camera screen. The page is added
 * as a CRNBaseFragment inside the FrameLayout given to the constructor, and that container is
 * identified by its view id.
 */
package ctrip.business.pic.album.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.reactnative.CRNBaseFragment;

public class CameraCustomMaskHelper {
    private final FragmentActivity mActivity;
    private final FrameLayout mCameraCustomMaskContainer;

    public CameraCustomMaskHelper(FragmentActivity activity,
                                  FrameLayout customMaskContainer) {
        this.mActivity = activity;
        this.mCameraCustomMaskContainer = customMaskContainer;
    }

    /**
     * 设置自定义蒙层 CRN View
     *
     * @param url CRN 页面地址
     */
    public void setMaskCrnViewUrl(String url) {
        addCameraCustomMaskView(mActivity, url, mCameraCustomMaskContainer.getId());
    }

    /**
     * Every call adds a new fragment with the same tag instead of replacing the earlier one, so
     * calling it twice stacks two overlays in the container.
     */
    private void addCameraCustomMaskView(FragmentActivity activity, String crnViewUrl, int containerId) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        CRNBaseFragment cameraCustomMaskViewFragment = (CRNBaseFragment) CRNBaseFragment.instantiate(activity, CRNBaseFragment.class.getName());

        Bundle bundle = new Bundle();
        // CRNBaseFragment reads the page address from its arguments under this key.
        bundle.putString("CRNURLKey", crnViewUrl);
        cameraCustomMaskViewFragment.setArguments(bundle);
        fragmentTransaction.add(containerId, cameraCustomMaskViewFragment, "CameraCustomMaskView");
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // but in that case the added fragment can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
