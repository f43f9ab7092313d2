/*
 * Adds multi-select to the base picker grid: a tap on a cell's select control checks or unchecks
 * that image within getMaxPicNum, and a tap on the image opens a preview fragment that shares this
 * fragment's lists. Each change updates checkedImages, tells the BaseAlbumFragment, asks for
 * redraws of the selected cells, and refreshes the done button, count badge and tip in the
 * TitleView stored by initTitleView. Subclasses supply the done action and the header click
 * wiring.
 */
package ctrip.common.pic.support;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.common.pic.CheckedImgViewLisrener;
import ctrip.common.pic.fragment.ExtendCheckedImgViewFragment;
import ctrip.common.pic.imagepick.ImagePicker;

import java.util.ArrayList;

public abstract class DestMultiPicChoiceFragment extends DestBasePicChoiceFragment {
    /**
     * Set in initTitleView, which initView calls before any cell can be tapped;
     * setItemClickListener relies on it.
     */
    private TitleView mTitleView;

    @Override
    public void setItemClickListener(ViewGroup parent, View view, int position) {
        // Format check comes first; an unsupported file shows a centered toast and leaves the
        // selection as it was.
        if (position < images.size()) {
            boolean isContains = ImagePicker.isSupportImg(images.get(position).allPath);
            if (!isContains) {// Reject unsupported image formats
                Toast toast = Toast.makeText(
                        getActivity(),
                        "暂不支持该图片格式，请选择其它图片",
                        Toast.LENGTH_SHORT
                );
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }

        if (view instanceof CheckedGridItemView) {
            CheckedGridItemView gridItemView = (CheckedGridItemView)view;
            // The cell is toggled at once and set back to unchecked if the limit check below
            // rejects the add.
            gridItemView.setChecked(!gridItemView.isChecked());

            ImageInfo image = images.get(position);
            // Stores the adapter position on the ImageInfo so reFreshData can notify this cell.
            image.position = position;

            if (hasContains(image)) {
                // Redraw is requested before removal so the removed image's cell is included;
                // cells rebind on the next layout, when the image is already gone, so the
                // remaining cells get their new order numbers.
                reFreshData(checkedImages);
                removeImage(image);

                if (baseAlbumFragment != null) {
                    baseAlbumFragment.reFreshSelectImages(false, image);
                }

            } else {
                if (!hasContains(image)) {
                    // Limit reached, e.g. 9 of 9 picked: show the toast, undo the toggle and
                    // return without touching the lists or header.
                    if (checkedImages.size() >= getMaxPicNum()) {
                        Toast toast = Toast.makeText(getActivity(), getMaxTip(), Toast.LENGTH_SHORT);
                        toast.show();
                        gridItemView.setChecked(false);
                        return;
                    }
                    checkedImages.add(image);
                    if (baseAlbumFragment != null) {
                        baseAlbumFragment.reFreshSelectImages(true, image);
                    }
                    reFreshData(checkedImages);
                }
            }

            // Done button and bottom bar are clickable only while something is selected, and the
            // done text turns blue or gray to match.
            if (checkedImages.size() > 0) {
                mTitleView.mChoiceDone.setClickable(true);
                mTitleView.mChoiceDone.setTextColor(Color.parseColor("#099fde"));
                mTitleView.mPicBottom.setClickable(true);
                mTitleView.mCountTv.setClickable(true);
            } else {
                mTitleView.mChoiceDone.setClickable(false);
                mTitleView.mChoiceDone.setTextColor(Color.parseColor("#888888"));
                mTitleView.mPicBottom.setClickable(false);
                mTitleView.mCountTv.setClickable(false);
            }
            // Count badge shows the selection size and is hidden at zero.
            if (checkedImages.size() == 0) {
                mTitleView.mCountTv.setText("");
                mTitleView.mCountTv.setVisibility(View.GONE);
            } else {
                mTitleView.mCountTv.setText("" + checkedImages.size());
                mTitleView.mCountTv.setVisibility(View.VISIBLE);
            }

            mTitleView.album_pic_tip.setText(getMaxPicSizeTip());
        }

    }

    @Override
    public void openItemClickListener(ViewGroup parent, View view, int position) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A preview is added only when the manager holds no fragment under the
        // CheckedImgViewFragment tag.
        Fragment f = fragmentManager.findFragmentByTag(CheckedImgViewFragment.getTagName());
        if (f == null) {
            ExtendCheckedImgViewFragment imgViewFragment = getCheckedImgViewFragment(images, checkedImages, position, getMaxPicNum(), view);
            CtripFragmentExchangeController.addFragment(getActivity().getSupportFragmentManager(), imgViewFragment, ExtendCheckedImgViewFragment.getTagName());
        }
    }

    /**
     * The listener hands back this fragment and the passed lists themselves, so the preview and
     * this grid work on the same lists. getImageCount reads COUNT_NUM at each call, while
     * position, limit and view are fixed when the preview is built.
     */
    public ExtendCheckedImgViewFragment getCheckedImgViewFragment(final ArrayList<ImageInfo> imageInfos, final ArrayList<ImageInfo> checkedImages, final int position, final int maxPicNum, final View view) {
        ExtendCheckedImgViewFragment checkedImgViewFragment = new ExtendCheckedImgViewFragment();
        checkedImgViewFragment.setCheckedImgListener(new CheckedImgViewLisrener() {
            @Override
            public int getImageCount() {
                return DestMultiPicChoiceFragment.this.COUNT_NUM;
            }

            @Override
            public ArrayList<ImageInfo> getImages() {
                return imageInfos;
            }

            @Override
            public DestMultiPicChoiceFragment getMultiPicFragment() {
                return DestMultiPicChoiceFragment.this;
            }

            @Override
            public ArrayList<ImageInfo> getSelectImages() {
                return checkedImages;
            }

            @Override
            public int getImagePosition() {
                return position;
            }

            @Override
            public int getMaxPicNum() {
                return maxPicNum;
            }

            @Override
            public View getView() {
                return view;
            }
        });
        return checkedImgViewFragment;
    }

    @Override
    public void initTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
        // Initial header state matches setItemClickListener's: a hidden empty count and gray done
        // text with no selection, otherwise the count and blue text.
        if (checkedImages == null || checkedImages.size() == 0) {
            this.mTitleView.mCountTv.setText("");
            this.mTitleView.mCountTv.setVisibility(View.GONE);
            this.mTitleView.mChoiceDone.setTextColor(Color.parseColor("#888888"));
        } else {
            this.mTitleView.mCountTv.setText("" + checkedImages.size());
            this.mTitleView.mCountTv.setVisibility(View.VISIBLE);
            this.mTitleView.mChoiceDone.setTextColor(Color.parseColor("#099fde"));
        }

        this.mTitleView.album_pic_tip.setText(getMaxPicSizeTip());
        // Click wiring is left to the subclass, which gets the header views and this fragment's
        // tag.
        initClickListener(mTitleView, getTagName());
    }

    /**
     * For example, 3 picked with a limit of 9 gives "3/9".
     */
    public String getPicSizeTip(int count) {
        return count + "/" + getMaxPicNum();
    }

    /**
     * Header tip naming the selection limit; getMaxTip below is the toast text shown when the
     * limit is hit.
     */
    public String getMaxPicSizeTip() {
        return "最多可选择" + getMaxPicNum() + "张照片";
    }

    public String getMaxTip() {
        return "最多可上传" + getMaxPicNum() + "张照片";
    }

    public abstract void haveDoneAction(TextView v);

    public abstract void initClickListener(TitleView v, String tag);
}
