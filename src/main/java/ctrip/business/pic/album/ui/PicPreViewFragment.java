/*
 * Runs a full-screen preview of album images inside PicSelectActivity, where the user can check
 * images, toggle the original-image flag, edit an image and finish. A ViewPager shows the images
 * that PicPreViewListener supplies, and a horizontal RecyclerView strip shows the images already
 * checked. Selection state lives in the activity's AlbumConfig.checkedImages list, which this
 * fragment changes and reports through itemClick using grid positions from getPositionInListView.
 * The image list, start position and album name are read from the listener in initView, so the
 * listener is set before the view is created. Finishing either opens the multi-edit page, takes
 * the force-upload path, or builds results on a HandlerThread and posts them to the main-looper
 * mHandler.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.ui.adapter.PreViewSelectImageAdapter;
import ctrip.business.pic.album.ui.base.AlbumBaseFragment;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.CheckDoubleClick;
import ctrip.business.pic.album.utils.DensityUtils;
import ctrip.business.pic.album.utils.ImageGetMetadataUtil;
import ctrip.business.pic.album.widget.PicSelectNextButtonWidget;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.business.plugin.model.ImageEditParams;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预览
 */
public class PicPreViewFragment extends AlbumBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
        , PreViewSelectImageAdapter.ItemPostionGeter {
    /**
     * Argument key read in onCreate that gives the initial state of the original-image toggle; it
     * defaults to false when absent.
     */
    public static final String PARAM_ORIGIN_STATE = "origin_image_state";
    /**
     * Set in onCreate by casting the host activity, so this fragment only works when hosted by
     * PicSelectActivity.
     */
    private PicSelectActivity selectActivity;
    public static final String TAG = "PicPreViewFragment";

    /**
     * Supplies the image list, start position, count and album name, and is told about page
     * showing and dismissal, selection clicks, load-more and edited images.
     */
    private PicPreViewListener preViewListener;

    private ViewPager preview_viewpager;
    private PreViewSelectImageAdapter selectImageAdapter;
    private RecyclerView selectImagesView;
    private LinearLayout preview_header;
    private View preview_title_back_btn;
    private FrameLayout preview_select_panel;
    private TextView toEditBtn;
    private ViewGroup toEditBtnParent;
    private TextView toEditBtn2;
    private ViewGroup toEditBtnParent2;

    private boolean isHideTakePhoto;//是否隐藏拍照
    /**
     * Header visibility flag that titleListener flips on each tap on an image when click-select is
     * off.
     */
    private boolean isHeadShow = true;

    private PicSelectNextButtonWidget mNextWidget;
    private TextView preview_tv_select;

    private View mSelectView;//头view
    private IconFontView mSelectIconView;
    private TextView mSelectTv;
    private View mSelectLayout;
    private IconFontView mOriginIconView;
    private TextView mOriginTv;
    private View mOriginLayout;

    private OnOriginCheckedStateChangedListener originCheckedStateChangedListener;
    /**
     * Reset only by clearCompleteCount.
     */
    private int completeCount = 0;//完成一次加载的计数,每次新的加载进来前要初始化转变为0
    private boolean isSelected = false;//预览图片是否被选中
    private ImageInfo mNowImageInfo;//当前展示图片实体类
    private int mPosition;//当前展示图片所在位置
    /**
     * Filled in initViews with fresh views for the previous, current and next slots; slot 0 only
     * when the start position is not 0, and slot 2 only when a later image exists.
     */
    private ImageView[] mNowImageViews = new ImageView[3];//当前imageview
    private ArrayList<ImageInfo> mImageInfos;//所有图片实体类集合
    /**
     * Pages currently created by PreViewAdapter, each tagged with its pager index; destroyItem
     * removes them so lookups and reloads only touch live pages.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Flipped by the original-image row and copied into every result as selectOriginImage.
     */
    private boolean originImageInitState = false;// 是否选中原图, 默认不选中
    /**
     * True when the preview list has the same size as checkedImages; then pager indices map to
     * grid positions through each ImageInfo.position instead of a fixed offset, for example 3
     * previewed images with 3 checked.
     */
    private boolean useCheckedImages = false;//是否使用选中列表判断选中最终的position
    /**
     * When true, finishing uses the image on screen rather than the checked list.
     */
    private boolean isMaxConutOne = false;//最多可选张数是否为1张

    /**
     * Returns true so the back press counts as handled here; the fragment removes itself instead
     * of letting the activity close.
     */
    @Override
    public boolean onBack() {
        LogUtil.e("PicSelectActivity", "onBack==PicPreViewFragment");
        onBackEvents();
        return true;
    }

    @Override
    protected Map<String, Object> generatePageInfo() {
        return getLogBaseMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectActivity = ((PicSelectActivity) getActivity());
        Bundle args = getArguments();
        if (args != null) {
            originImageInitState = args.getBoolean(PARAM_ORIGIN_STATE, false);
        }
    }

    public AlbumConfig getAlbumConfig() {
        // Falls back to a new AlbumConfig when detached, so callers never get null, but any change
        // made to that fallback is lost.
        return getActivity() != null ? ((PicSelectActivity) getActivity()).getAlbumConfig() : new AlbumConfig();
    }

    @Override
    public View initView(View parentView, ViewGroup fragmentParent, Bundle savedInstanceState) {
        // Inflated without a parent; the base class decides where the returned view is placed.
        View rootView = layoutInflater().inflate(R.layout.common_pic_select_preview, null);

        setStatusBarHeight(rootView.findViewById(R.id.pic_select_preview_status_bar_height), CTMediaToolsUtil.getColorByResId(getContext(), R.color.cmt_black_a70));
        isHideTakePhoto = getAlbumConfig().isHideTakePhoto();
        // Read before initImageData and initViews, which both depend on these flags.
        isMaxConutOne = getAlbumConfig().getMaxCount() == 1;

        // Image data must load first because initViews reads mImageInfos, mPosition and
        // mNowImageInfo.
        this.initImageData();
        this.initViews(rootView);

        if (preViewListener != null) {
            preViewListener.onShowing();
        }

        return rootView;
    }

    private void initImageData() {
        mImageInfos = getImages();
        // Computed before mPosition is read, so getPositionInListView in the lines below already
        // uses the right mapping.
        useCheckedImages = mImageInfos != null && getAlbumConfig().checkedImages != null && mImageInfos.size() == getAlbumConfig().checkedImages.size();
        mPosition = getImagePosition();
        LogUtil.e("PicSelectActivity", "initImageData==" + mPosition);
        mSelectView = getView();
        // A null list leaves an empty ImageInfo as the current image so later calls on
        // mNowImageInfo do not need null checks.
        if (mImageInfos == null) {
            mNowImageInfo = new ImageInfo();
        } else {
            //位置越界时使用空的图片实体
            try {
                // An out-of-range start position is caught here and replaced by an empty
                // ImageInfo.
                mNowImageInfo = mImageInfos.get(mPosition);
            } catch (Exception e) {
                e.printStackTrace();
                mNowImageInfo = new ImageInfo();
            }
        }

        if (mNowImageInfo != null) {
            // Stores the grid position; setResultPics later copies this index into the returned
            // result.
            mNowImageInfo.index = getPositionInListView(mPosition);
            //增加相册名称
            mNowImageInfo.album = getCurrentSelectedAlbumName();
        }

        //打开预览页后延迟请求当前图片的辅助功能焦点
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after 500 ms so the pager has had time to create the page tagged with
                // mPosition; if no page matches, null is passed.
                CTMediaToolsAccessibilityUtil.requestViewAccessibilityFocus(findImageViewByPosition(mPosition));
            }
        }, 500);
    }

    private void initViews(View rootView) {
        ImageView back_icon = (ImageView) rootView.findViewById(R.id.preview_title_back_icon);
        back_icon.setImageResource(MediaToolsResourceManager.getInstance().getWhiteBackIconResId(back_icon.getContext()));

        selectImagesView = (RecyclerView)rootView.findViewById(R.id.pic_preview_selected_images);
        mSelectLayout = rootView.findViewById(R.id.pic_preview_select_layout);
        mSelectIconView = (IconFontView) rootView.findViewById(R.id.pic_preview_select_choose);
        mSelectTv = (TextView) rootView.findViewById(R.id.pic_preview_select);
        mSelectTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectTextData()));
        mOriginLayout = rootView.findViewById(R.id.pic_preview_origin_image_layout);
        mOriginIconView = (IconFontView) rootView.findViewById(R.id.pic_preview_origin_image_choose);
        mOriginTv = (TextView) rootView.findViewById(R.id.pic_preview_origin_image);
        mOriginTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getOriginImageTextData()));
        // The original-image row appears only when the config asks for it, and applying the
        // initial state also notifies originCheckedStateChangedListener.
        if (getAlbumConfig().isShowOriginImageAction()) {
            mOriginLayout.setVisibility(View.VISIBLE);
            changeOriginActionSelectedState(originImageInitState);
        }

        preview_viewpager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        preview_header = (LinearLayout) rootView.findViewById(R.id.preview_header);
        preview_title_back_btn = rootView.findViewById(R.id.preview_title_back_btn);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(preview_title_back_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getBackTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(preview_title_back_btn);

        mNextWidget = (PicSelectNextButtonWidget)rootView.findViewById(R.id.preview_select_image_next_widget);
        // Starts at a count of 0; the branches below overwrite it with the real checked count.
        setNextText(getAlbumConfig().getFinishText(), 0);

        preview_select_panel = (FrameLayout) rootView.findViewById(R.id.preview_select_panel);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(preview_select_panel, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnSelectedTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(preview_select_panel);
        preview_tv_select = (TextView) rootView.findViewById(R.id.preview_tv_select);
        // Shows the unchecked style until the current image's state is checked further down.
        changePreviewTvSelectedStatus(null);
        toEditBtn = (TextView) rootView.findViewById(R.id.preview_select_to_edit_btn);
        toEditBtn.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(toEditBtn);
        toEditBtnParent = (ViewGroup) rootView.findViewById(R.id.preview_select_to_edit_parent);
        toEditBtn2 = (TextView) rootView.findViewById(R.id.preview_select_to_edit_btn_2);
        toEditBtn2.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(toEditBtn2);
        toEditBtnParent2 = (ViewGroup) rootView.findViewById(R.id.preview_select_to_edit_parent_2);

        //初始化下一步button的状态
        if (getAlbumConfig().isAllowSingleSelectAndPreview()) {
            preview_select_panel.setVisibility(View.GONE);
            setNextClickable(true);
        } else {
            // The round check panel is hidden when the original-image row is shown; the header
            // select row then handles checking.
            if (getAlbumConfig().isShowOriginImageAction()) {
                preview_select_panel.setVisibility(View.GONE);
            } else {
                preview_select_panel.setVisibility(View.VISIBLE);
            }

            //根据已选中的图片数量设置下一步按钮
            if (getAlbumConfig().checkedImages.size() > 0) {
                setNextClickable(true);
                setNextText(getAlbumConfig().getFinishText(), getAlbumConfig().checkedImages.size());
            } else {
                setNextClickable(false);
                setNextText(getAlbumConfig().getFinishText(), 0);
            }
        }

        //初始化selectedImages
        selectImageAdapter = new PreViewSelectImageAdapter(selectImagesView, preview_viewpager, this);
        selectImagesView.setAdapter(selectImageAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(selectImagesView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        selectImagesView.setLayoutManager(layoutManager);
        // Draws the theme color with a 4 dp size value around strip items.
        selectImagesView.addItemDecoration(new SelectImageDecoration(getAlbumConfig().getThemecolor(), DensityUtils.dp2px(selectImagesView.getContext(), 4)));

        preview_title_back_btn.setOnClickListener(this);//返回
        preview_select_panel.setOnClickListener(this);//勾选
        mNextWidget.setOnClickListener(this);//下一步

        if (mPosition != 0) {
            mNowImageViews[0] = getNowImageView();
        }
        mNowImageViews[1] = getNowImageView();
        if (mImageInfos != null && mImageInfos.size() > mPosition + 1) {
            mNowImageViews[2] = getNowImageView();
        }

        //图片大图预览，判断当前图片checked状态
        if (getAlbumConfig().checkedImages.contains(mNowImageInfo)) {
            changePreviewTvSelectedStatus(mNowImageInfo);
            isSelected = true;
        }

        //初始化selectedImages的数据并且选择UI状态
        this.resetSelectItems();
        this.changeItemSelectedState(isSelected);

        mPageAdapter = new PreViewAdapter();
        preview_viewpager.setAdapter(mPageAdapter);
        preview_viewpager.addOnPageChangeListener(this);
        // Opens the pager on the start image; onPageSelected keeps mPosition and mNowImageInfo in
        // step after that.
        preview_viewpager.setCurrentItem(mPosition);
        preview_viewpager.setClickable(true);

        mSelectLayout.setOnClickListener(this);
        mOriginLayout.setOnClickListener(this);

        showEditBtn();

        // When creation templates are supported the next button is hidden entirely.
        if (isSupportCreationTemplate()) {
            mNextWidget.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null image gives a filled circle holding its selection number from the config; null
     * gives an empty outlined white-stroke circle; the panel's accessibility text changes to
     * match.
     */
    private void changePreviewTvSelectedStatus(ImageInfo imageInfo) {
        if (imageInfo != null) {
            preview_tv_select.setTextColor(MediaToolsResourceManager.getInstance().getPicSelectCountTextColor(preview_tv_select.getContext()));
            preview_tv_select.setBackground(CTMediaToolsDrawableUtil.createOvalDrawable(MediaToolsResourceManager.getInstance().getPicSelectSelectCircleColor(preview_tv_select.getContext())));
            String selectNumber = getAlbumConfig().getSelectorNumber(imageInfo);
            preview_tv_select.setText(selectNumber);
            CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(preview_select_panel, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectedTextData()));
        } else {
            preview_tv_select.setText("");
            preview_tv_select.setBackground(CTMediaToolsDrawableUtil.createOvalDrawableWithStroke(MediaToolsResourceManager.getInstance().getPicSelectUnselectCircleColor(preview_tv_select.getContext()), Color.WHITE, DeviceUtil.getPixelFromDip(1)));
            CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(preview_select_panel, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnSelectedTextData()));
        }
    }

    /**
     * Strip updates must run on the main thread, and addNowImage can call this from the
     * HandlerThread, so the reset is posted when off the main thread.
     */
    private void resetSelectItems() {
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectImageAdapter.resetItems(getAlbumConfig().checkedImages);
                }
            });
        } else {
            selectImageAdapter.resetItems(getAlbumConfig().checkedImages);
        }
    }

    /**
     * Lets callers redraw pages after the image list changes; it does nothing before initViews has
     * created the adapter.
     */
    public void refreshImages() {
        if(mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches a page by the pager index stored in its tag; a tag that does not parse as an integer
     * ends the search and returns null.
     */
    private ImageView findImageViewByPosition(int position) {
        try {
            for (ImageView imageView : imageViews) {
                if (Integer.parseInt(String.valueOf(imageView.getTag())) == position) {
                    return imageView;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private void onBackEvents() {
        // Removing the fragment through the exchange controller leaves the host activity and its
        // selection state in place.
        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onShowing in initView so the listener knows the preview has gone.
        if (preViewListener != null) {
            preViewListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the header select row and the round panel toggle the current image; each action is
        // guarded against fast double clicks.
        if (id == R.id.preview_title_back_btn) {//返回
            onBackEvents();
        } else if (id == R.id.pic_preview_select_layout || id == R.id.preview_select_panel) {//勾选
            if (CheckDoubleClick.isFastDoubleClick()) return;
            selectPic();
        } else if (id == mNextWidget.getId()) {//下一步
            if (CheckDoubleClick.isFastDoubleClick()) return;
            // Next is allowed with at least one checked image, or when at most one can be chosen,
            // because then nextStep works from the image on screen; otherwise a toast asks the
            // user to choose an image.
            if (getAlbumConfig().checkedImages.size() > 0 || getAlbumConfig().getMaxCount() <= 1) {
                nextStep();
                UBTLogUtil.logTrace("o_img_icloud", getLogBaseMap());
            } else {
                CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectImageToastData()));
            }
        } else if (id == R.id.preview_select_to_edit_btn || id == R.id.preview_select_to_edit_btn_2) {// 编辑图片
            if (CheckDoubleClick.isFastDoubleClick()) return;
            // Editing starts from the image on screen and logs the edit click first.
            if (mNowImageInfo != null) {
                logUBTAction("c_photo_preview_edit_click");
                toEditImage(mNowImageInfo);
            }
        } else if (id == R.id.pic_preview_origin_image_layout) {
            // Each tap flips the flag, recolors the icon and reports the new state to the
            // listener.
            originImageInitState = !originImageInitState;
            changeOriginActionSelectedState(originImageInitState);
        }
    }

    /**
     * The getters below delegate to preViewListener and fall back to null, 0 or false when it is
     * not set.
     */
    public ArrayList<ImageInfo> getImages() {
        return preViewListener != null ? preViewListener.getImages() : null;
    }

    public int getImageCount() {
        return preViewListener != null ? preViewListener.getImageCount() : 0;
    }

    public int getImagePosition() {
        return preViewListener != null ? preViewListener.getImagePosition() : 0;
    }

    public boolean isSupportCreationTemplate() {
        return preViewListener != null ? preViewListener.isSupportCreationTemplate() : false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        LogUtil.e("PicSelectActivity", "onPageSelected==" + mPosition);
        mNowImageInfo = mImageInfos.get(mPosition);
        if (getAlbumConfig().checkedImages.contains(mNowImageInfo)) {
            isSelected = true;
            changePreviewTvSelectedStatus(mNowImageInfo);
        } else {
            isSelected = false;
            changePreviewTvSelectedStatus(null);
        }
        changeItemSelectedState(isSelected);
        showEditBtn();

    }

    /**
     * Refreshes the whole strip so its highlight follows the current image, then sets the header
     * icon glyph and color: theme color when checked, light gray when not.
     */
    private void changeItemSelectedState(boolean isSelected) {
        selectImageAdapter.notifyDataSetChanged();

        if (isSelected) {
            mSelectIconView.setTextColor(getAlbumConfig().getThemecolor());
            mSelectIconView.setCode("\ued1e");
        } else {
            mSelectIconView.setTextColor(Color.parseColor("#EEEEEE"));
            mSelectIconView.setCode("\uee35");
        }

    }

    private void changeOriginActionSelectedState(boolean isSelected) {
        if (isSelected) {
            // Only the icon color changes; the glyph stays the same for both states.
            mOriginIconView.setTextColor(getAlbumConfig().getThemecolor());
        } else {
            mOriginIconView.setTextColor(Color.parseColor("#EEEEEE"));
        }
        if (originCheckedStateChangedListener != null) {
            originCheckedStateChangedListener.onOriginStateChanged(isSelected);
        }
    }

    private void showEditBtn() {
        // Exactly one edit bar is shown, chosen by whether the original-image row is visible; the
        // button inside it appears only when editing is allowed and the current image is editable.
        if(getAlbumConfig().isShowOriginImageAction()){
            toEditBtnParent.setVisibility(View.VISIBLE);
            toEditBtnParent2.setVisibility(View.GONE);
        }else {
            toEditBtnParent2.setVisibility(View.VISIBLE);
            toEditBtnParent.setVisibility(View.GONE);
        }
        boolean canEditType = isCanEditType(mNowImageInfo);

        if (getAlbumConfig().isCanEditImage() && canEditType) {
            if(getAlbumConfig().isShowOriginImageAction()){
                toEditBtn.setVisibility(View.VISIBLE);
                toEditBtn.setOnClickListener(this);
            }else {
                toEditBtn2.setVisibility(View.VISIBLE);
                toEditBtn2.setOnClickListener(this);
            }
        } else {
            // Both buttons are hidden when editing is not possible, whichever bar is visible.
            toEditBtn.setVisibility(View.GONE);
            toEditBtn2.setVisibility(View.GONE);
        }
    }

    public ImageView getNowImageView() {
        // A new view is built on every call, scaled to fit inside the page without cropping.
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    private void loadImage(ImageView imageView, int position) {
        // Path choice: editPath wins if set, then allPath, then thumbPath; an image with only a
        // thumbnail shows the thumbnail, and an edited one shows its edited file.
        ImageInfo item = mImageInfos.get(position);
        if (item == null) {
            return;
        }

        String path = StringUtil.emptyOrNull(item.allPath) ? item.thumbPath : item.allPath;
        if (!TextUtils.isEmpty(item.editPath)) {
            path = item.editPath;
        }

        CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(path), imageView, getImageOptions(AIbumInfoUtil.isGif(item)));
    }

    private DisplayImageOptions getImageOptions(boolean isGif) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        //添加透明占位参数
        builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
        builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
        builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
        // Pages are cached in memory but not on disk, since the sources are already local files.
        builder.cacheInMemory(true)
                .cacheOnDisk(false);

        //使用RGB_565以减少内存占用
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setTapToRetryEnabled(false);
        // GIFs are loaded as animated images and every other format as a still image.
        if(isGif){
            builder.setStaticImage(false);
        }else {
            builder.setStaticImage(true);
        }
        return builder.build();
    }

    /**
     * When the bitmap has alpha, it is copied to RGB_565, filled white and the original is drawn
     * on top, so transparent areas become white; any exception returns the input unchanged.
     */
    private static Bitmap createWhiteBGBitmapIfPNG(Bitmap bitmap) {
        try {
            if (bitmap.hasAlpha()) {
                Bitmap mNewBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                Canvas canvas = new Canvas(mNewBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = mNewBitmap;
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Reloads every live page from its tagged index so an edited image shows its new editPath;
     * pages whose tags do not parse are skipped.
     */
    private void reloadAllImageViews() {
        for (ImageView imageView : imageViews) {
            try {
                loadImage(imageView, Integer.parseInt(String.valueOf(imageView.getTag())));
            }catch (Exception e){

            }
        }
    }


    private void selectPic() {
        // The first branch unchecks and the second checks; when isSelected and the config
        // disagree, neither runs and only the UI refresh and callback below happen.
        if (isSelected && getAlbumConfig().hasContains(mNowImageInfo)) {
            isSelected = false;
            LogUtil.e("PicPreViewFragment", "selectPic mNowImageInfo.position==" + mNowImageInfo.position);
            LogUtil.e("PicPreViewFragment", "selectPic mPosition==" + mPosition);
            // The grid position is stored on the image before removeImage, the same value used
            // when it was added.
            mNowImageInfo.position = getPositionInListView(mPosition);
            getAlbumConfig().removeImage(mNowImageInfo);
            selectImageAdapter.remove(mNowImageInfo);
            changePreviewTvSelectedStatus(null);
        } else if (!isSelected && !getAlbumConfig().hasContains(mNowImageInfo)) {
            // Unsupported formats are refused with a toast and leave all state untouched.
            if (!AIbumInfoUtil.isSupportImg(mNowImageInfo.allPath)) {
                if (getResources() != null) {
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportImageData()));
                }
                return;
            }

            // For example, with a maximum of 9 and 9 already checked, the max tip is shown and
            // nothing changes.
            if (getAlbumConfig().checkedImages.size() >= getAlbumConfig().getMaxCount()) {
                CTMediaToolsExternalApiProvider.showToast(getAlbumConfig().getMaxTip());
                return;
            }

            isSelected = true;
            mNowImageInfo.position = getPositionInListView(mPosition);
            getAlbumConfig().checkedImages.add(mNowImageInfo);
            selectImageAdapter.add(mNowImageInfo);
            changePreviewTvSelectedStatus(mNowImageInfo);
        }
        changeItemSelectedState(isSelected);
        LogUtil.e("PicPreViewFragment", "imageInfo.position=选中图片回调=" + mPosition);
        // The grid is told about the click with the grid position, so it can update its own check
        // marks for this image.
        PicPreViewFragment.this.preViewListener.itemClick(getPositionInListView(mPosition));

        // After each change the next button follows the checked count, becoming unclickable at 0.
        if (getAlbumConfig().checkedImages.size() > 0) {
            setNextClickable(true);
            setNextText(getAlbumConfig().getFinishText(), getAlbumConfig().checkedImages.size());
        } else {
            setNextClickable(false);
            setNextText(getAlbumConfig().getFinishText(), 0);
        }
    }

    /**
     * 因为多了个拍照的位置，需要在list的position+1
     *
     * @param position
     * @return
     */
    @Override
    public int getPositionInListView(int position) {
        //使用checkedImages来处理position
        if (useCheckedImages) {
            try {
                ImageInfo imageInfo = getImages().get(position);
                position = imageInfo.position;
            }catch (Exception e){
            }
            return position;
        }
        if (isHideTakePhoto) {
            return position;
        } else {
            return position + 1;
        }
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // Selection is logged before any of the finishing branches below.
        if (selectActivity != null) {
            selectActivity.logAllSelected(getAlbumConfig().checkedImages);
        }

        // When multi-image editing is configured, finishing opens that page and skips the normal
        // result building.
        if (getAlbumConfig().getMultipleImagesEditConfig() != null) {
            removeProcessView();
            if (selectActivity == null) return;
            // With a maximum of one, the edit page gets the image on screen even if a different
            // one is checked.
            if (isMaxConutOne) {
                ArrayList<ImageInfo> imgs = new ArrayList<>();
                if (mNowImageInfo != null) {
                    imgs.add(mNowImageInfo);
                }
                selectActivity.openMultipleImagesEditPage(imgs);
            } else {
                selectActivity.openMultipleImagesEditPage(getAlbumConfig().checkedImages);
            }
            return;
        }

        // Force-upload mode: a single checked image with a cut config goes to cropping; otherwise
        // the full paths of all checked images go to uploadImage.
        if (getAlbumConfig().isForceUpload() == 1) {
            if (getAlbumConfig().checkedImages != null && getAlbumConfig().checkedImages.size() > 0) {
                //裁剪处理
                if (getAlbumConfig().getCutConfig() != null && getAlbumConfig().checkedImages.size() == 1) {
                    ImageInfo imageInfo = getAlbumConfig().checkedImages.get(0);
                    selectActivity.cropImageFromAlbum(imageInfo);
                } else {
                    ArrayList<String> uploadImagePath = new ArrayList<>();
                    for (ImageInfo imageInfo : getAlbumConfig().checkedImages) {
                        uploadImagePath.add(imageInfo.allPath);
                    }
                    uploadImage(uploadImagePath, getAlbumConfig().getBuChannel(),
                            getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
                }
            } else {
                // With nothing checked the exception message hides the progress view and shows the
                // fetch-failure toast.
                mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            }
        } else {
            // START shows the progress view on the main thread while the results are built on a
            // new HandlerThread.
            mHandler.sendEmptyMessage(WHAT_MSG_START);
            thread = new HandlerThread("pic");
            thread.start();
            Handler mMessageHandler = new Handler(thread.getLooper());
            mMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectResult();
                    // Quits the worker's own looper after the single task, so each finish uses one
                    // short-lived thread.
                    Looper.myLooper().quit();
                }
            });
        }
    }

    /**
     * Runs on the worker thread; the message with what -1 reaches the default case and removes the
     * progress view before cropping or the result message.
     */
    private void selectResult() {
        try {
            ArrayList<ImagePickerImageInfo> pickImages = setResultPics();
            mHandler.sendEmptyMessage(-1);

            //裁剪处理
            if (getAlbumConfig().getCutConfig() != null
                    && (pickImages.size() == 1 || isMaxConutOne)) {
                if (isMaxConutOne) {
                    if (mNowImageInfo != null) {
                        selectActivity.cropImageFromAlbum(mNowImageInfo);
                        selectActivity.logAllSelected(Collections.singletonList(mNowImageInfo));
                    }
                } else {
                    if (pickImages.size() > 0) {
                        ImagePickerImageInfo pickImage = pickImages.get(0);
                        selectActivity.cropImageFromAlbum(pickImage);
                    }
                }
            } else {
                if (isMaxConutOne) {
                    // With a maximum of one, the checked list is replaced by the image on screen
                    // and the results are built again from it.
                    addNowImage();
                    pickImages = setResultPics();
                }
                LogUtil.e("PicPreViewFragment", "获取图片==回调" + pickImages.size());
                Message message = new Message();
                message.what = WHAT_MSG_RESULT;
                message.obj = pickImages;
                // The result list crosses to the main thread as the message object and reaches the
                // activity there.
                mHandler.sendMessage(message);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including errors, shows the failure toast and stops the worker thread.
            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            try {
                thread.quit();
            } catch (Exception e2) {
            }
        }


    }

    /**
     * Builds one result per checked image in list order, using editPath over allPath as the source
     * and placing generated files in the activity's temp folder.
     */
    private ArrayList<ImagePickerImageInfo> setResultPics() {

        ArrayList<ImagePickerImageInfo> pickImages = new ArrayList<>();
        for (ImageInfo imageInfo : getAlbumConfig().checkedImages) {
            ImagePickerImageInfo pickImage = new ImagePickerImageInfo();
            pickImage.originImagePath = StringUtil.emptyOrNull(imageInfo.editPath) ? imageInfo.allPath : imageInfo.editPath;
            pickImage.selectOriginImage = originImageInitState;
            String fileName = AlbumGalleryHelper.getFileName(pickImage.originImagePath);
            //创建最终图和缩略图路径
            String prefix = pickImages.size() == 0 ? "" : pickImages.size() + "_";
            String thumbnailImagePath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + prefix + "thumbnail_" + fileName;
            String finalImagePath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + prefix + "scaled_" + fileName;
            try {
                // The im channel uses a different thumbnail helper; every other channel uses
                // ImagePickerUtil with the value 100.
                if (!StringUtil.emptyOrNull(getAlbumConfig().getBuChannel()) && getAlbumConfig().getBuChannel().equals("im")) {
                    pickImage.thumbnailPath = AIbumImageUtils.createThumbnail(pickImage.originImagePath, thumbnailImagePath);
                } else {
                    pickImage.thumbnailPath = ImagePickerUtil.createThumbnail(pickImage.originImagePath, thumbnailImagePath, 100);
                }

                // A thumbnail or compression failure is only logged, and the loop still fills in
                // the remaining fields for this image.
                pickImage.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(pickImage.originImagePath, finalImagePath
                        , getAlbumConfig().getMaxReturnImageFileSize());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            pickImage.creationDate = imageInfo.dateTakenTime;
            pickImage.modificationDate = imageInfo.modifiedTime;
            pickImage.originalFileName = imageInfo.displayName;
            pickImage.localIdentifier = imageInfo.getLocalIdentifier();
            //将选中position传递回去
            pickImage.index = imageInfo.index;
            // GPS data comes from allPath, so an edited image still reports the location of the
            // source file.
            pickImage.coordinate = AIbumImageUtils.getCoordinateFromExif(imageInfo.allPath);
            //set originalWidth, originalHeight
            ImageGetMetadataUtil.ImageData imageData = ImageGetMetadataUtil.getImageMetadata(pickImage.originImagePath);
            if (imageData != null) {
                pickImage.originalWidth = imageData.width;
                pickImage.originalHeight = imageData.height;
            }

            //set width, height for final image
            ImageGetMetadataUtil.ImageData scaledImageData = ImageGetMetadataUtil.getImageMetadata(pickImage.imagePath);
            if (scaledImageData != null) {
                pickImage.width = scaledImageData.width;
                pickImage.height = scaledImageData.height;
            }
            //返回结果图片信息
            pickImages.add(pickImage);
        }
        return pickImages;
    }

    /**
     * Message codes for mHandler; any other code, such as -1, reaches the default case and only
     * removes the progress view.
     */
    private static final int WHAT_MSG_START = 0;
    private static final int WHAT_MSG_RESULT = 1;
    private static final int WHAT_MSG_EXCEPTION = 3;
    private HandlerThread thread;
    /**
     * Bound to the main looper so the HandlerThread can post UI work here.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MSG_RESULT:
                    ArrayList<ImagePickerImageInfo> pickImages = new ArrayList<>();
                    //返回图片
                    pickImages = (ArrayList<ImagePickerImageInfo>) msg.obj;
                    selectActivity.imageSelectedCallbackAndClose(pickImages);
                    break;
                case WHAT_MSG_START:
                    // The progress view is shown only while the fragment is still attached.
                    if (getActivity() != null) {
                        showProcessView(false, "", false, false, false, "", null);
                    }
                    break;
                case WHAT_MSG_EXCEPTION:
                    removeProcessView();
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFetchImageFailData()));
                    break;
                default:
                    removeProcessView();
                    break;

            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("Fragment onActivityResult", "resultCode==" + resultCode);
        LogUtil.e("Fragment onActivityResult", "requestCode==" + requestCode);
        // Any result other than RESULT_OK cancels the selection and closes the whole activity.
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.e("Fragment onActivityResult", "RESULT_CANCELED==");
            selectActivity.imageSelectedCancel();
            selectActivity.finish();
        }
    }

    /**
     * Notified each time the original-image toggle is applied, including the initial state in
     * initViews.
     */
    public interface OnOriginCheckedStateChangedListener {
        void onOriginStateChanged(boolean isSelectOriginImage);
    }

    void uploadImage(ArrayList<String> pickImages, String buChannel, boolean isPublic, boolean needPicInfo) {

    }

    /**
     * Makes the image on screen the only checked image, storing its grid position first, then
     * resyncs the strip on the UI thread.
     */
    private void addNowImage() {
        mNowImageInfo.position = getPositionInListView(mPosition);
        getAlbumConfig().checkedImages.clear();
        getAlbumConfig().checkedImages.add(mNowImageInfo);
        resetSelectItems();
    }


    private void logUBTAction(String action) {
        // Empty action names are ignored; otherwise mode is set to picture on the activity's base
        // log map before the trace is sent.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (selectActivity != null) {
            Map<String, Object> logMap = selectActivity.getLogBaseMap();
            logMap.put("mode", "picture");
            UBTLogUtil.logTrace(action, logMap);
        }
    }

    private void toEditImage(ImageInfo imageInfo) {
        // Starts from editPath when it exists, so a second edit builds on the first one.
        String imagePath = StringUtil.isNotEmpty(imageInfo.editPath) ? imageInfo.editPath
                : imageInfo.allPath;

        ImageEditParams imageEditParams = new ImageEditParams();
        imageEditParams.originImagePath = imagePath;
        imageEditParams.biztype = getAlbumConfig().getBuChannel();
        imageEditParams.ext = getAlbumConfig().getExt();
        imageEditParams.source = getAlbumConfig().getSource();
        ImageEditorManager.getInstance().openImageEditor(getActivity(), imageEditParams,
                false, new IImageEditor.OpenImageEditCallback() {

                    @Override
                    public void onResult(ArrayList<CTImageEditImageModel> editImageModelList) {
                        CTImageEditImageModel imageEditImageModel = null;
                        // Only the first returned model is used; an empty list or an empty edit
                        // path leaves everything unchanged.
                        if (editImageModelList != null && editImageModelList.size() != 0) {
                            imageEditImageModel = editImageModelList.get(0);
                        }
                        if (imageEditImageModel != null && StringUtil.isNotEmpty(imageEditImageModel.getEditImagePath())) {
                            mNowImageInfo.editPath = imageEditImageModel.getEditImagePath();
                            // A checked image is unchecked and checked again so the strip, number
                            // and grid are rebuilt with the edited file; an unchecked image
                            // becomes checked after editing, subject to the format and max-count
                            // checks in selectPic.
                            if (isSelected) {
                                selectPic();
                                selectPic();
                            } else {
                                selectPic();
                            }

                            // Live pages and the grid cell are reloaded so both show the edited
                            // file.
                            reloadAllImageViews();
                            //刷新列表中对应的图片
                            if (preViewListener != null) {
                                preViewListener.reloadListItemImage(getPositionInListView(mPosition));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Editable only with a non-empty allPath that exists on disk and a non-GIF format; edited
     * copies are not checked here.
     */
    public static boolean isCanEditType(ImageInfo imageInfo) {
        boolean isGif = AIbumInfoUtil.isGif(imageInfo);
        return imageInfo != null && !TextUtils.isEmpty(imageInfo.allPath)
                && new File(imageInfo.allPath).exists() && !isGif;
    }

    @Override
    public void jumpToPage(int position) {
        // Called from the strip with a grid position; with useCheckedImages it looks for the image
        // whose stored position matches and does nothing when none does.
        if (useCheckedImages) {
            for (int i = 0; i < mImageInfos.size(); i++) {
                ImageInfo imageInfo = mImageInfos.get(i);
                if (imageInfo != null && imageInfo.position == position) {
                    preview_viewpager.setCurrentItem(i);
                    return;
                }
            }
        } else {
            // Otherwise it removes the take-photo offset, so grid position 5 opens page 4 when
            // that cell is shown.
            int startPositionInListView = getPositionInListView(0);
            preview_viewpager.setCurrentItem(position - startPositionInListView);
        }
    }

    /**
     * Falls back to an empty map when detached, so logging code always gets a map.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

    public void onRemoveCheckedImageItem(ImageInfo imageInfo) {
        // Images are matched by id; only this fragment's check UI is cleared, and the caller keeps
        // responsibility for checkedImages.
        if (isSelected && mNowImageInfo != null && mNowImageInfo.id == imageInfo.id) {
            isSelected = false;
            changePreviewTvSelectedStatus(null);
            changeItemSelectedState(isSelected);
        }
    }

    @Override
    public String getPageCode() {
        return "widget_img_preview";
    }

    String getCurrentSelectedAlbumName() {
        return preViewListener != null ? preViewListener.getAlbumName() : "";
    }

    /**
     * Clickable styling follows the configured album theme.
     */
    public void setNextClickable(boolean clickable) {
        mNextWidget.setWidgetClickable(getAlbumConfig().getAlbumTheme(), clickable);
    }

    public void setNextText(String text, int selectNum) {
        mNextWidget.setShowText(text, selectNum);
    }

    public void clearCompleteCount() {
        this.completeCount = 0;
    }

    public void setOnOriginCheckedStateChangedListener(OnOriginCheckedStateChangedListener originCheckedStateChangedListener) {
        this.originCheckedStateChangedListener = originCheckedStateChangedListener;
    }

    public void setPicPreViewListener(PicPreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    /**
     * Creates one ImageView per image on demand, with pages owned by the pager and tracked in
     * imageViews.
     */
    public class PreViewAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mImageInfos == null ? 0 : mImageInfos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
            imageViews.remove(object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creating the last page asks the listener for more images; a grown list shows up
            // after refreshImages.
            if (position == getCount() - 1 && preViewListener != null) {
                preViewListener.onLoadMore();
            }
            ImageView view = getNowImageView();
            view.setOnClickListener(titleListener);
            ((ViewPager) container).addView(view);
            //增加TAG，以便判断当前实例化的item是不是预览的item
            view.setTag(position);
            imageViews.add(view);
            loadImage(view, position);
            CTMediaToolsAccessibilityUtil.setViewContentDescription(view, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()));
            CTMediaToolsAccessibilityUtil.setViewAccessibilityImageView(view);
            return view;
        }

        /**
         * 判断第index张素材是否对应列表中的position
         *
         * @param index    当前是第index个素材
         * @param position 列表中的位置
         */
        public boolean isCurrentItem(int index, int position) {
            // Indices past the end return false instead of throwing.
            return index < mImageInfos.size() ? mImageInfos.get(index).position == position : false;
        }


    }

    private PreViewAdapter mPageAdapter;
    /**
     * A tap on an image checks it in click-select mode; otherwise it hides or shows the header and
     * the edit bar.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getAlbumConfig().isClickSelect()) {
                selectPic();
            } else {
                if (isHeadShow) {
                    isHeadShow = false;
                    preview_header.setVisibility(View.GONE);
                    toEditBtnParent.setVisibility(View.GONE);
                    toEditBtnParent2.setVisibility(View.GONE);
                } else {
                    isHeadShow = true;
                    preview_header.setVisibility(View.VISIBLE);
                    // Showing restores the bar that matches the original-image setting, while the
                    // edit button inside keeps the visibility showEditBtn gave it.
                    if (getAlbumConfig().isShowOriginImageAction()){
                        toEditBtnParent.setVisibility(View.VISIBLE);
                        toEditBtnParent2.setVisibility(View.GONE);
                    }else {
                        toEditBtnParent.setVisibility(View.GONE);
                        toEditBtnParent2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

}
