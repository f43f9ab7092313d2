/*
 * Forwards each of the checked-image fragment's data queries to a listener set through
 * setCheckedImgListener, so the hosting code supplies the images, the selected images, the current
 * position, the maximum count, the view and the multi-pick fragment. While no listener is set,
 * object queries return null and numeric ones return 0.
 */
package ctrip.common.pic.fragment;

import android.view.View;

import ctrip.common.pic.CheckedImgViewLisrener;
import ctrip.common.pic.support.CheckedImgViewFragment;
import ctrip.common.pic.support.DestMultiPicChoiceFragment;
import ctrip.common.pic.support.ImageInfo;

import java.util.ArrayList;

public class ExtendCheckedImgViewFragment extends CheckedImgViewFragment {
    /**
     * Package-private and null until setCheckedImgListener runs; every override checks it first,
     * so the fragment can be queried before the host wires it up.
     */
    CheckedImgViewLisrener mListener;
    @Override
    public ArrayList<ImageInfo> getImages() {
        if (mListener != null) {
            return mListener.getImages();
        }
        return null;
    }

    @Override
    public int getImageCount() {
        if (mListener != null) {
            return mListener.getImageCount();
        }
        return 0;
    }

    @Override
    public ArrayList<ImageInfo> getSelectImages(){
        if (mListener != null) {
            return mListener.getSelectImages();
        }
        return null;
    }

    @Override
    public int getImagePosition() {
        if (mListener != null) {
            return mListener.getImagePosition();
        }
        return 0;
    }

    @Override
    public int getMaxPicNum() {
        if (mListener != null) {
            return mListener.getMaxPicNum();
        }
        return 0;
    }

    @Override
    public View getView() {
        if (mListener != null) {
            return mListener.getView();
        }
        return null;
    }

    @Override
    public DestMultiPicChoiceFragment getMultiPicFragment() {
        if (mListener != null) {
            return mListener.getMultiPicFragment();
        }
        return null;
    }

    /**
     * Passing null restores the fallback answers (null or 0) for every query.
     */
    public void setCheckedImgListener(CheckedImgViewLisrener listener) {
        mListener= listener;
    }
}
