/*
 * Subclasses the multi-picture choice fragment and sends each data query and UI hook to a listener
 * set through setDestMultiPicListener. The listener supplies the picture limit, album id, image
 * content, selection, picker fragment and display name, and handles title-click setup and the done
 * action. With no listener, counts and ids are 0, lists and the picker fragment are null, the
 * display name is an empty string, and the two void hooks do nothing.
 */
package ctrip.common.pic.fragment;

import android.widget.TextView;

import ctrip.common.pic.DestMultiPicChoiceListener;
import ctrip.common.pic.support.BaseAlbumFragment;
import ctrip.common.pic.support.DestBasePicChoiceFragment;
import ctrip.common.pic.support.DestMultiPicChoiceFragment;
import ctrip.common.pic.support.ImageInfo;

import java.util.ArrayList;

public class ExtendDestMultiPicChoiceFragment extends DestMultiPicChoiceFragment {
    /**
     * Null until setDestMultiPicListener is called; each override tests it before forwarding.
     */
    private DestMultiPicChoiceListener mListener;
    @Override
    public int getMaxPicNum() {
        if (mListener != null) {
            return mListener.getMaxPicNum();
        }
        return 0;
    }

    @Override
    public int getAlbumId() {
        if (mListener != null) {
            return mListener.getAlbumId();
        }
        return 0;
    }

    @Override
    public void initClickListener(DestBasePicChoiceFragment.TitleView view, String string) {
        if (mListener != null) {
            mListener.initClickListener(view, string);
        }
    }

    @Override
    public void haveDoneAction(TextView textview) {
        if (mListener != null) {
            mListener.haveDoneAction(textview);
        }
    }

    @Override
    public ArrayList<ImageInfo> getImageContent() {
        if (mListener != null) {
            return mListener.getImageContent();
        }
        return null;
    }

    @Override
    public ArrayList<ImageInfo> getSelectImgs() {
        if (mListener != null) {
            return mListener.getSelectImgs();
        }
        return null;
    }

    @Override
    public BaseAlbumFragment getPickerFragment() {
        if (mListener != null) {
            return mListener.getPickerFragment();
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        if (mListener != null) {
            return mListener.getDisplayName();
        }
        // Empty string rather than null, so a caller that shows the name as text gets a blank
        // label instead of null.
        return "";
    }

    public void setDestMultiPicListener(DestMultiPicChoiceListener listener) {
        mListener = listener;
    }
}
