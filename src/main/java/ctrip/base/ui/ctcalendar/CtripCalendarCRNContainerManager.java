/*
 * Inserts a React Native page, loaded from a bundle URL, as a child fragment into a container view
 * of a host fragment. It registers itself as that page's display listener and load-error listener.
 */
package ctrip.base.ui.ctcalendar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.reactnative.CRNBaseFragment;

class CtripCalendarCRNContainerManager implements CRNBaseFragment.OnReactViewDisplayListener,
        CRNBaseFragment.OnLoadRNErrorListener {
    /**
     * Returns without doing anything if the fragment is null or has no context. The URL travels in
     * the arguments under CRNURLKey, and the child is added under the tag calendar_top_tab_view.
     * Committing with state loss allowed lets this run even after the host has saved its state.
     */
    void addCrnView(Fragment fragment, String bundleUrl, int containerId) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        FragmentTransaction mTransaction = fragment.getChildFragmentManager().beginTransaction();
        CRNBaseFragment crnfragment = (CRNBaseFragment) CRNBaseFragment.instantiate(
                fragment.getContext(), CRNBaseFragment.class.getName());
        crnfragment.setLoadRNErrorListener(this);
        crnfragment.setReactViewDisplayListener(this);
        Bundle b = new Bundle();
        b.putString("CRNURLKey", bundleUrl);
        crnfragment.setArguments(b);
        mTransaction.add(containerId, crnfragment, "calendar_top_tab_view");
        mTransaction.commitAllowingStateLoss();
    }

    @Override
    public void reactViewDisplayed() {

    }

    @Override
    public void onErrorBrokeCallback(int errorCode, String errorInfo) {

    }
}
