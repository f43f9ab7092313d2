/*
 * Shows a device album as a three-column grid that fills itself 50 items at a time and lets the
 * user pick images, leaving what a tap does and how the header behaves to subclasses. initView
 * builds the views, adopts the subclass's preselected list as checkedImages and posts the first
 * page request. loadData asks AlbumManager for a page, and its callback appends to images, stores
 * the total in COUNT_NUM and advances PAGE_INDEX. The scroll listener asks for the next page when
 * scrolling stops on the last cell. RecyclerGridAdapter binds each cell from images, marks it
 * checked when checkedImages holds an entry with the same id, and routes taps to the abstract
 * setItemClickListener and openItemClickListener.
 */
package ctrip.common.pic.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.common.R;
import ctrip.common.pic.AsyncImageLoaderHelper;
import ctrip.common.pic.CtripImageLoadingListener;
import ctrip.common.pic.album.core.AlbumManager;
import ctrip.common.pic.album.task.IImageTaskCallback;
import ctrip.common.pic.imagepick.ImagePickerActivity;
import ctrip.common.util.DestFileUtil;
import ctrip.common.util.SpaceItemDecoration;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

public abstract class DestBasePicChoiceFragment extends GSBaseFragment {
    private static final String TAG = "DestBasePicChoiceFragment";
    private SwipeRefreshLayout album_pic_refresh;
    private RelativeLayout album_pic_select_panel;
    protected RecyclerView album_pic_recycler;
    protected RecyclerGridAdapter gridAdapter;
    private TitleView mTitleInfoView;
    private ImagePickerActivity pickerActivity;
    /**
     * Every item loaded so far, in page order; adapter positions index into this list, and it only
     * grows, through the page callback.
     */
    protected ArrayList<ImageInfo> images = new ArrayList<>();
    /**
     * Current selection in pick order, matched against images by id rather than identity; an
     * entry's 1-based index here is the number drawn on its checked cell.
     */
    protected ArrayList<ImageInfo> checkedImages = new ArrayList<>();
    protected BaseAlbumFragment baseAlbumFragment;
    /**
     * Album id passed to every loadMedia request.
     */
    private int albumId = 0;
    private int ALL_PAGE = 0;
    /**
     * Next page to request; advanced only when a reply arrives.
     */
    private int PAGE_INDEX = 0;
    /**
     * Total item count from the latest reply; it stays 0 until the first reply, which lets the
     * first request through the end-of-album test.
     */
    protected int COUNT_NUM = 0;
    /**
     * Page size for loadData's end-of-album test; loadMedia is not given it, so it has to agree
     * with the page length AlbumManager returns.
     */
    private int PAGE_NUM = 50;
    /**
     * Last visible adapter position, refreshed on each scroll-state change.
     */
    private int mLastVisibleItemPosition;
    /**
     * True while a page request is waiting for its reply.
     */
    private boolean mPageLoading = false;

    @Override
    public View initView(View inflatedView, ViewGroup layout, Bundle savedInstanceState) {

        // Inflated with a null parent, so the XML root's layout params are not applied; the caller
        // attaches the returned view.
        View view = layoutInflater().inflate(R.layout.common_gs_itinerary_album_pic, null);
        // The host must be an ImagePickerActivity, or this cast throws ClassCastException.
        pickerActivity = (ImagePickerActivity) getActivity();
        baseAlbumFragment = getPickerFragment();
        // The list is cleared, then replaced by the subclass's own list when one is returned, so
        // selections made here change that same list object.
        checkedImages.clear();
        if (getSelectImgs() != null) {
            checkedImages = getSelectImgs();
        }

        albumId = getAlbumId();
        album_pic_refresh = view.findViewById(R.id.album_pic_refresh);
        album_pic_recycler = view.findViewById(R.id.album_pic_recycler);
        // With no item animator, notifyItemChanged redraws a cell in place without a change
        // animation.
        album_pic_recycler.setItemAnimator(null);

        mTitleInfoView = new TitleView();
        mTitleInfoView.mCountTv = view.findViewById(R.id.album_count_text);
        mTitleInfoView.album_pic_header = view.findViewById(R.id.album_pic_header);
        mTitleInfoView.album_pic_title_back = view.findViewById(R.id.album_pic_title_back);
        mTitleInfoView.album_pic_right = view.findViewById(R.id.album_pic_right);
        mTitleInfoView.album_pic_title_back_img = view.findViewById(R.id.album_pic_title_back_img);
        mTitleInfoView.album_pic_center_title = view.findViewById(R.id.album_pic_center_title);
        mTitleInfoView.album_pic_tip = view.findViewById(R.id.album_pic_tip);
        mTitleInfoView.album_pic_right_text = view.findViewById(R.id.album_pic_right_text);
        // Header colors follow the activity's title style: blue bar with white text, or white bar
        // with black text.
        if (!pickerActivity.isWhiteTitle()) {
            mTitleInfoView.album_pic_header.setBackgroundColor(Color.parseColor("#099fde"));
            mTitleInfoView.album_pic_title_back_img.setImageResource(R.drawable.common_btn_back_arrow);
            mTitleInfoView.album_pic_center_title.setTextColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_tip.setTextColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_right_text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mTitleInfoView.album_pic_header.setBackgroundColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_title_back_img.setImageResource(R.drawable.common_btn_black_back);
            mTitleInfoView.album_pic_center_title.setTextColor(Color.parseColor("#000000"));
            mTitleInfoView.album_pic_tip.setTextColor(Color.parseColor("#000000"));
            mTitleInfoView.album_pic_right_text.setTextColor(Color.parseColor("#000000"));
        }
        mTitleInfoView.mChoiceDone = view.findViewById(R.id.album_done_btn);
        mTitleInfoView.mPicBottom = view.findViewById(R.id.album_pic_bottom);

        gridAdapter = new RecyclerGridAdapter(getActivity());
        mTitleInfoView.album_pic_center_title.setText(getDisplayName());
        // Runs after every TitleView field is set, so subclasses may use any of them.
        initTitleView(mTitleInfoView);
        // Pull-to-refresh is off; more data comes only from the scroll listener.
        album_pic_refresh.setEnabled(false);

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        album_pic_recycler.setLayoutManager(mGridLayoutManager);
        album_pic_recycler.setAdapter(gridAdapter);

        album_pic_recycler.addItemDecoration(new SpaceItemDecoration(getActivity(), 5));

        album_pic_recycler.addOnScrollListener(monScrollListener);

        // The first page request is posted with a 200 ms delay rather than made during view
        // creation.
        mTitleInfoView.album_pic_center_title.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(PAGE_INDEX);
            }
        }, 200);

        return view;
    }

    /**
     * Requests one page. Callers pass PAGE_INDEX, which is bumped only in the callback, so a
     * call made while a reply is pending is ignored.
     */
    private void loadData(final int page) {
        LogUtil.e(TAG, "loadData page==" + page);
        // End-of-album test: with COUNT_NUM 120 and 50 per page, requests pass at PAGE_INDEX 0, 1
        // and 2 (0, 50 and 100 are not above 120) and stop at 3 (150 > 120). Before any reply both
        // values are 0, so the first request passes.
        if (PAGE_INDEX * PAGE_NUM > COUNT_NUM) {
            return;
        }
        if (mPageLoading) {
            return;
        }
        mPageLoading = true;
        // The page length comes from AlbumManager, not from PAGE_NUM.
        AlbumManager.getInstance().loadMedia(getActivity(), page, albumId,
                new IImageTaskCallback() {
                    @Override
                    public void postMedia(ArrayList<ImageInfo> list, int count) {
                        LogUtil.e(TAG, "postMedia list.medias==" + list.size());
                        LogUtil.e(TAG, "postMedia count==" + count);
                        // The total is replaced on every reply, and the loading flag is cleared
                        // only here, in the callback.
                        COUNT_NUM = count;
                        PAGE_INDEX++;
                        mPageLoading = false;
                        ALL_PAGE = COUNT_NUM / PAGE_NUM;
                        // New items go after those already shown, then the whole grid rebinds.
                        images.addAll(list);
                        gridAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean needFilter(String path) {
                        // No path is filtered out of the results.
                        return false;
                    }
                }
        );
    }

    /**
     * Requests a rebind of each given image's cell using the position stored on its ImageInfo,
     * skipping entries whose position is -1; no list is changed.
     */
    public void reFreshData(ArrayList<ImageInfo> imageInfos) {

        if (images != null) {
            for (ImageInfo temp : imageInfos) {
                if (temp.position != -1) {
                    gridAdapter.notifyItemChanged(temp.position);
                }
            }
        }
    }

    /**
     * Selection order shown on a checked cell: the third image picked gives "3", and an image not
     * in checkedImages gives "0" because indexOf returns -1.
     */
    public String getSelectorNumber(ImageInfo image) {
        int index = indexOf(image) + 1;
        return String.valueOf(index);
    }

    /**
     * Matches by id rather than equals; a null argument finds the first null entry. Returns -1
     * when nothing matches.
     */
    public int indexOf(ImageInfo image) {
        if (image == null) {
            for (int i = 0; i < checkedImages.size(); i++) {
                ImageInfo temp = checkedImages.get(i);
                if (temp == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < checkedImages.size(); i++) {
                ImageInfo temp = checkedImages.get(i);
                if (image.id == temp.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Membership is by id, so two ImageInfo objects for the same picture count as one; image must
     * not be null.
     */
    public boolean hasContains(ImageInfo image) {
        ArrayList<ImageInfo> arrayList = checkedImages;
        for (int i = 0; i < arrayList.size(); i++) {
            ImageInfo temp = arrayList.get(i);
            if (image.id == temp.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the checkedImages element with image's id and passes that stored element to remove.
     */
    public void removeImage(ImageInfo image) {
        ArrayList<ImageInfo> arrayList = checkedImages;
        for (int i = 0; i < arrayList.size(); i++) {
            ImageInfo temp = arrayList.get(i);
            if (image.id == temp.id) {
                checkedImages.remove(arrayList.get(i));
            }
        }
    }

    /**
     * Called once from initView, after the header views have been found.
     */
    public abstract void initTitleView(TitleView mTitleView);

    /**
     * Called for a tap on a cell's select button or panel, with the cell view and its bound
     * position; parent is null.
     */
    public abstract void setItemClickListener(ViewGroup parent, View view, int position);

    /**
     * Called for a tap on a cell's image, with the same arguments as setItemClickListener.
     */
    public abstract void openItemClickListener(ViewGroup parent, View view, int position);

    /**
     * Selection limit; onBindViewHolder switches the select-button icon once checkedImages reaches
     * it.
     */
    public abstract int getMaxPicNum();

    public abstract int getAlbumId();

    /**
     * May return null; otherwise the returned list itself becomes checkedImages.
     */
    public abstract ArrayList<ImageInfo> getSelectImgs();

    public abstract ArrayList<ImageInfo> getImageContent();

    public abstract String getDisplayName();

    public abstract BaseAlbumFragment getPickerFragment();

    /**
     * Header and bottom-bar views found in initView and handed to subclasses through
     * initTitleView.
     */
    public class TitleView {
        public RelativeLayout album_pic_header;
        public RelativeLayout album_pic_title_back;
        public RelativeLayout album_pic_right;
        public ImageView album_pic_title_back_img;
        public TextView album_pic_center_title;
        public TextView album_pic_tip;
        public TextView album_pic_right_text;
        public TextView mCountTv;
        public TextView mChoiceDone;
        public RelativeLayout mPicBottom;

    }


    /**
     * Binds one CheckedGridItemView for each entry in images.
     */
    public class RecyclerGridAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private boolean isScrolling;

        public RecyclerGridAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerHolder(new CheckedGridItemView(mContext));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerHolder viewHolder = (RecyclerHolder) holder;
            CheckedGridItemView gridItemView = (CheckedGridItemView) viewHolder.itemView;
            // Each listener keeps the position from this bind, so a cell must be rebound whenever
            // positions change.
            viewHolder.mImgView.setOnClickListener(new GridItemSelectListener(position, gridItemView, null));
            viewHolder.mSeclectBtn.setOnClickListener(new GridItemSelectListener(position, gridItemView, null));
            viewHolder.album_pic_select_panel.setOnClickListener(new GridItemSelectListener(position, gridItemView, null));

            int pid = images.get(position).id;
            final ImageInfo picModel = images.get(position);
            final int picid = pid;
            // A negative id aborts with a RuntimeException instead of showing the cell.
            if (picid < 0) {
                String error = "the pic id is not num";
                throw new RuntimeException(error);
            }
            ImageView iv = ((CheckedGridItemView) (viewHolder).itemView).getImageView();
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Falls back to the full image path when no thumbnail path is set.
            String path = picModel.thumbPath;
            if (StringUtil.emptyOrNull(picModel.thumbPath)) {
                path = picModel.allPath;
            }

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.common_pic_loading_s).showImageForEmptyUri(R.drawable.
                    common_pic_loading_s).showImageOnFail(R.drawable.common_pic_loading_s).cacheInMemory(true).
                    cacheOnDisk(true);
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            // Decoding is capped at a third of the screen width per side to match the three
            // columns, e.g. 360x360 on a screen 1080 px wide; RGB_565 uses half the bytes per
            // pixel of ARGB_8888.
            builder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
            // The shared listener from AsyncImageLoaderHelper is cast to CtripImageLoadingListener
            // and gets its scale type set before each load.
            CtripImageLoadingListener ctripImageLoadingListener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
            ctripImageLoadingListener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
            CtripImageLoader.getInstance().displayImage(DestFileUtil.getImgUrl(path), iv, builder.build(), (ctrip.business.imageloader.listener.DrawableLoadListener) ctripImageLoadingListener);
            LogUtil.e(TAG, "images.get(position).id==" + images.get(position).id);
            LogUtil.e(TAG, "hasContains(images.get(position))==" + hasContains(images.get(position)));
            // Checked state and order number come from checkedImages by id; the number label is
            // set only for checked cells.
            if (hasContains(images.get(position))) {
                ((CheckedGridItemView) viewHolder.itemView).setChecked(true);
                viewHolder.tv_selector.setText("" + getSelectorNumber(picModel));
            } else {
                ((CheckedGridItemView) viewHolder.itemView).setChecked(false);
            }

            // Below the limit the select button shows the unselected icon; at or above it, the
            // unchecked icon.
            if (checkedImages.size() < getMaxPicNum()) {
                viewHolder.mSeclectBtn.setImageResource(R.drawable.common_img_pic_unselected);
            } else {

                viewHolder.mSeclectBtn.setImageResource(R.drawable.common_img_pic_unchecked);

            }


        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * Set by the scroll listener: true while the grid is moving, false once it is idle.
         */
        public void setScrolling(boolean isScrolling) {
            this.isScrolling = isScrolling;
        }

        /**
         * Looks up the cell's child views by id, so these ids must exist in CheckedGridItemView.
         */
        private class RecyclerHolder extends RecyclerView.ViewHolder {
            public RelativeLayout album_pic_select_panel = null;
            public ImageView mImgView = null;
            public ImageView mSeclectBtn = null;
            public ImageView iv;
            public TextView tv_selector;

            private RecyclerHolder(View itemView) {
                super(itemView);
                album_pic_select_panel = (RelativeLayout) itemView.findViewById(R.id.album_pic_select_panel);
                mImgView = (ImageView) itemView.findViewById(R.id.img_view);
                mSeclectBtn = (ImageView) itemView.findViewById(R.id.album_pic_select_btn);
                tv_selector = itemView.findViewById(R.id.tv_selector);
            }
        }

        private class GridItemSelectListener implements View.OnClickListener {
            private int mPosition;
            private View mView;
            private ViewGroup mParent;

            public GridItemSelectListener(int position, View view, ViewGroup parent) {
                this.mPosition = position;
                this.mView = view;
                this.mParent = parent;
            }

            @Override
            public void onClick(View v) {
                // Routes by the tapped view's id: the image opens the preview hook, the button or
                // panel toggles selection, and any other id does nothing.
                if (v.getId() == R.id.img_view) {
                    openItemClickListener(mParent, mView, mPosition);
                } else if (v.getId() == R.id.album_pic_select_btn || v.getId() == R.id.album_pic_select_panel) {
                    setItemClickListener(mParent, mView, mPosition);
                }
            }
        }
    }

    /**
     * Rebinds the grid when scrolling stops and triggers paging at the bottom.
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (gridAdapter != null) {
                    gridAdapter.setScrolling(false);
                    // On idle every cell rebinds, which picks up selection changes made meanwhile.
                    gridAdapter.notifyDataSetChanged();
                }
            } else {

                if (gridAdapter != null)
                    gridAdapter.setScrolling(true);
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Only a GridLayoutManager updates the position; with any other manager the
                // previous value stays.
                mLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + gridAdapter);
            // Load the next page once scrolling stops on the last item
            if (gridAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItemPosition + 1 == gridAdapter.getItemCount()) {
                LogUtil.e(TAG, "请求获取更多数据");
                // For example, with 50 items loaded and last visible position 49, 49 + 1 == 50, so
                // page PAGE_INDEX is requested; loadData itself drops the call if a request is
                // pending or the album is exhausted.
                loadData(PAGE_INDEX);
            }
        }
    };
}
