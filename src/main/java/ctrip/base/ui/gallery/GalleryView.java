/*
 * A full-screen media gallery that pages through images and videos in a ViewPager. Around the
 * pager sit a title, a page index, an expandable description, head, praise and IP views, and
 * bottom containers over a background. A caller starts it with one of the initData overloads. Each
 * waits for layout, builds a PageViewAdapter over the caller's item list, animates out of a
 * thumbnail's on-screen bounds and installs a page listener that refreshes the overlays from the
 * selected ImageItem. Paging state lives in mPosition and mNowPage, and returnLeftData and
 * returnRightData grow the same list in place. Each close path hides the overlays, logs, and
 * notifies the load-more listener when one is set.
 */
package ctrip.base.ui.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.adapter.PageViewAdapter;
import ctrip.base.ui.gallery.util.GalleryLogUtil;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPageControlIndicatorView;
import ctrip.common.view.gallery.FixedSpeedScroller;
import ctrip.common.view.gallery.ThumbImgPosition;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerMuteChangeListener;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryBottomIPView;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryPraiseView;
import ctrip.base.ui.videoplayer.widget.gallery.expandtext.GalleryExpandableView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GalleryView extends RelativeLayout {

    /**
     * Default gap between pages, converted from 15 dp once when the class loads. It is used when
     * GalleryOption.pageMargin is null or negative, and it is also subtracted from the 70 dp
     * pull-past-end threshold in scrollToLastTip.
     */
    public static final int PAGER_MARGIN = DeviceUtil.getPixelFromDip(15);
    
    private View mDefaultBgView;
    private View headOffsetHeightView;
    public FrameLayout mCustomContentDiscriptContanier;
    private FrameLayout mGalleryCustomBgContainer;
    /**
     * Each init path sets this to true and setViewPagerInVisiable sets it to false.
     * isViewPagerVisiableNew reports this flag, while isViewPagerVisiable checks the pager's real
     * visibility. The two differ during the finishPageView animation, because the flag is cleared
     * as soon as the animation starts and the pager stays visible until it ends.
     */
    private boolean mIsViewPagerVisiable = false;
    private ViewPagerFixed mViewPager;
    /**
     * This is the same list object the caller passed in, either imageList or option.arrayList.
     * returnLeftData and returnRightData call addAll on it, so the caller's list grows along with
     * the gallery.
     */
    private List<ImageItem> mImageList;
    /**
     * Index of the selected page, updated in onPageSelected. The touch snap-back, the video
     * control calls, setVideoNumText and the close animation's thumbnail lookup all read it.
     */
    private int mPosition;
    private GroupChangeListener mLoadMoreListener;
    private RelativeLayout mContainer;
    private TextView mPageNumText;
    private TextView mTitle;
    private ImageView mTitleIconIv;
    private ImageView mTitleArrowIv;
    private View mImgTitleLl;
    private FrameLayout mGalleryBottomBar;
    /**
     * Selected index used by the initDataAction path for the header counter and the close
     * callbacks. initDataIMAction never sets it, so on that path it keeps its previous value.
     */
    private int mNowPage;
    /**
     * scrollToLastTip sets this while the user drags past the last page; the touch listener in
     * initDataAction acts on it when the finger lifts and then clears it.
     */
    private boolean isCanJumpWhenUp;
    /**
     * Becomes true on the first touch of the pager and is never set back to false. Page-turn logs
     * are sent only once it is true, so setCurrentItem calls made before any touch are not logged
     * as turns.
     */
    private boolean isHasTouch;
    /**
     * Thumbnail positions keyed by item index, copied from GalleryOption.positionList.
     * finishPageView uses the entry for mPosition as the target of the close animation; when the
     * map is null it falls back to a plain shrink.
     */
    private HashMap<Integer, ThumbImgPosition> mPositionList;
    private String buName;
    private PageViewAdapter mAdapter;
    private int mPostDataState;
    private View mPageControlIndicatorViewContainer;
    private GalleryPageControlIndicatorView mPageControlIndicatorView;
    private Context mContext;
    /**
     * Assigned only after onOrientationChanged passes its orientation-support check, so an early
     * return leaves it unchanged.
     */
    private Boolean mIsLandscape = null;//空，未调用过onOrientationChanged，不为空是调用过
    private boolean mIsMainScrollEnabled = true;

    // 媒体详情bottom容器
    private FrameLayout mGalleryBottomFloatContanier;
    /**
     * Fed the bottomWebViewUrl of the selected item through buildAndRefreshBottomFloatContainer,
     * both at init and on every page selection in initDataAction.
     */
    private GalleryBottomFloatHelper mGalleryBottomFloatHelper;
    /**
     * True while the open animation of initDataIMAction runs. onPageChanged skips updating
     * originImageActionManager during that time, and the animation's end handler calls
     * onPageChanged again so the manager still gets the current item.
     */
    private boolean isInViewPagerAnimation = false;
    private View mImgContentDiscriptContainer;//描述区域父容器view
    private View mContentShadow;//描述区域的阴影
    public View mBottomSpaceViewContainer;//底部高度容器
    private View mtitleContainer;//标题container
    private boolean isFromReturnLeftData = false;//是否是从左边返回的数据
    private OriginImageActionManager originImageActionManager;
    //底部desc
    private GalleryExpandableView mExpandablDescribeView;
    private GalleryPraiseView mGalleryPraiseView;
    private GalleryBottomIPView mBottomIPView;
    private GalleryHeadView mGalleryHeadView;
    private ViewGroup mGalleryHeadViewContainer;
    /**
     * Built in initView with the head and praise views; the public onClick callbacks and
     * setGalleryOption forward to it.
     */
    private GalleryViewProx galleryViewProx;
    private boolean noAnimaFroActivity;
    /**
     * The option used by the current session. initDataAction stores the caller's object, while
     * initDataIMAction stores one it builds itself. Header, description, page-number and logging
     * code all read it.
     */
    private GalleryOption mGalleryOption;
    /**
     * Holds a mute listener set before the adapter exists. initDataAction passes it to the new
     * adapter at its end, and setVideoPlayerMuteChangeListener then clears this field.
     */
    private OnVideoPlayerMuteChangeListener mVideoPlayerMuteChangeListener;
    private GalleryCloseAnimalStartListener closeAnimalStartListener;

    public GalleryView(Context context) {
        super(context);
        mContext = context;
        // The layout must be inflated into this view before initView, because initView finds every
        // child by id.
        LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new, this, true);
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new, this, true);
        initView();
    }

    public void setMainScrollEnabled(boolean isMainScrollEnabled) {
        // Stored as well as applied, because initView applies the stored value to the pager.
        mIsMainScrollEnabled = isMainScrollEnabled;
        if (mViewPager != null) {
            mViewPager.setPageScrollEnabled(mIsMainScrollEnabled);
        }
    }

    //headview距离顶部起始的高度
    public void setHeadOffsetHeight(int offsettHeight) {
        // Assumes the offset view already has layout params from inflation. initView sets a
        // default of 6 dp, and getHeadOffsetHeight reads back the same height, or 0 when there are
        // no params.
        ViewGroup.LayoutParams layoutParams = headOffsetHeightView.getLayoutParams();
        layoutParams.height = offsettHeight;
        headOffsetHeightView.setLayoutParams(layoutParams);
    }

    public int getHeadOffsetHeight() {
        ViewGroup.LayoutParams layoutParams = headOffsetHeightView.getLayoutParams();
        if (layoutParams != null) {
            return layoutParams.height;
        }
        return 0;
    }

    public void setGalleryCustomBgView(View customBgView) {
        // Only a view with no parent is added, since Android throws when a view that already has a
        // parent is added again. The container is looked up on first use, and repeated calls stack
        // more views in it rather than replacing them.
        if (customBgView != null && customBgView.getParent() == null) {
            if (mGalleryCustomBgContainer == null) {
                mGalleryCustomBgContainer = (FrameLayout)findViewById(R.id.gallery_custom_bg_container);
            }
            mGalleryCustomBgContainer.addView(customBgView);
        }
    }

    /**
     * 设置底部custom区域
     * 此设置后，原有的title，indx，描述信息都将不展示
     *
     * @param view
     */
    public void setBottomCustomView(View view) {
        if (view != null) {
            // Heights are forced to 0 instead of hiding the views. setAllViewContainerShow only
            // toggles visibility, so these three containers stay collapsed for the rest of the
            // view's life once a custom bottom view is set.
            ViewGroup.LayoutParams layoutParams = mImgContentDiscriptContainer.getLayoutParams();
            layoutParams.height = 0;
            mImgContentDiscriptContainer.setLayoutParams(layoutParams);

            layoutParams = mtitleContainer.getLayoutParams();
            layoutParams.height = 0;
            mtitleContainer.setLayoutParams(layoutParams);

            layoutParams = mBottomSpaceViewContainer.getLayoutParams();
            layoutParams.height = 0;
            mBottomSpaceViewContainer.setLayoutParams(layoutParams);

            mCustomContentDiscriptContanier.setVisibility(View.VISIBLE);
            // Any earlier custom view is removed first, so only the latest one is shown.
            mCustomContentDiscriptContanier.removeAllViews();
            mCustomContentDiscriptContanier.addView(view);
        }
    }

    public Bitmap getVideoCurrentImage() {
        // Returns null when the adapter is not built yet or the adapter reports no current player.
        CTVideoPlayer ctVideoPlayer = getCurrentCTVideoPlayer();
        if (ctVideoPlayer != null) {
            return ctVideoPlayer.getCurrentBitmap();
        }
        return null;
    }

    /**
     * 获取当前视频播放时间点
     *
     * @return
     */
    public long getVideoCurrentTime() {
        // Returns 0 before init or when no player is current; otherwise the player's own current
        // position.
        CTVideoPlayer ctVideoPlayer = getCurrentCTVideoPlayer();
        if (ctVideoPlayer != null) {
            return ctVideoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取当前相册列表中相关图片总数
     *
     * @return
     */
    public int getRelCellCount() {
        // Returns 0 until an initData call has built the adapter; after that the count comes from
        // the adapter's getRelCount.
        if (mAdapter != null) {
            return mAdapter.getRelCount();
        }
        return 0;
    }

    /**
     * 长按提示框
     * @return
     */
    public boolean onLongClickDialog(Bitmap qrBitmap, boolean showShareBtn) {
        // Returns false when there is no head view; otherwise the head view decides and returns
        // the result.
        if (mGalleryHeadView != null) {
            return mGalleryHeadView.onLongClickDialog(qrBitmap, showShareBtn);
        }
        return false;
    }

    /**
     * Finds every child view, creates the helpers and sets the starting state: the head container
     * and praise view are hidden and the pager is GONE until initData shows it.
     * setAllViewContainerShow must run after all the lookups because it touches those containers,
     * and galleryViewProx must exist before its listeners are initialised.
     */
    public void initView() {
        mGalleryBottomFloatContanier = (FrameLayout) this.findViewById(R.id.gallery_bottom_float_container);
        mGalleryBottomFloatHelper = new GalleryBottomFloatHelper(mGalleryBottomFloatContanier);
        mCustomContentDiscriptContanier = (FrameLayout)findViewById(R.id.gallery_bottom_customview_contanier);
        mExpandablDescribeView = findViewById(R.id.img_describe_view);
        mBottomIPView = findViewById(R.id.img_bottom_ip_view);
        mGalleryHeadView = (GalleryHeadView) findViewById(R.id.gallery_headview);
        mGalleryHeadViewContainer = (ViewGroup) findViewById(R.id.gallery_headview_container);
        mGalleryPraiseView = (GalleryPraiseView) findViewById(R.id.gallery_praiseview);
        mGalleryHeadViewContainer.setVisibility(View.GONE);
        mGalleryPraiseView.setVisibility(View.GONE);
        headOffsetHeightView = findViewById(R.id.gallery_image_head_offset_height_view);
        // Default gap of 6 dp between the top and the head view; callers can change it with
        // setHeadOffsetHeight.
        setHeadOffsetHeight(DeviceUtil.getPixelFromDip(6));
        originImageActionManager = new OriginImageActionManager(GalleryView.this);
        mViewPager = (ViewPagerFixed) findViewById(R.id.pager);
        mViewPager.setPageScrollEnabled(mIsMainScrollEnabled);
        mViewPager.setVisibility(View.GONE);
        mPageControlIndicatorViewContainer = findViewById(R.id.gallery_detail_PageControlIndicatorView_container);
        mImgContentDiscriptContainer =  findViewById(R.id.img_content_discript_container);
        mtitleContainer =  findViewById(R.id.title_container);
        mContentShadow =  findViewById(R.id.img_describe_shadow);
        mBottomSpaceViewContainer =  findViewById(R.id.img_bottom_space_height_view_container);
        mPageNumText = (TextView) findViewById(R.id.pre_img_page_num);
        mTitle = (TextView) findViewById(R.id.img_title);
        mTitleIconIv = (ImageView) findViewById(R.id.img_title_icon_iv);
        mTitleArrowIv = (ImageView) findViewById(R.id.img_title_arrow_iv);
        mImgTitleLl = findViewById(R.id.img_title_ll);
        mContainer = (RelativeLayout) findViewById(R.id.view_contain);
        mGalleryBottomBar = (FrameLayout) findViewById(R.id.gallery_bottom_bar);

        mDefaultBgView = findViewById(R.id.default_bg_view);

        // 描述点击事件
        mExpandablDescribeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGalleryOption != null && mGalleryOption.descriptionClickListener != null) {
                    // The index comes from the pager. An index the adapter's list does not have,
                    // or an adapter that does not exist yet, leaves imageItem null, and then the
                    // callback is skipped.
                    int position = mViewPager.getCurrentItem();
                    ImageItem imageItem = null;
                    try {
                        imageItem = mAdapter.arrayList.get(position);
                    } catch (Exception e) {
                    }

                    if (imageItem != null) {
                        GalleryCallbackModel galleryCallbackModel = new GalleryCallbackModel();
                        galleryCallbackModel.imageItem = imageItem;
                        galleryCallbackModel.currentIndex = position;
                        mGalleryOption.descriptionClickListener.onDescriptionClick(galleryCallbackModel);
                    }
                }
            }
        });
        // 描述展开、收起事件
        mExpandablDescribeView.setOnExpandViewListener(new GalleryExpandableView.OnExpandViewListener() {
            @Override
            public void onClickExpand() {
                // Gives the text at most the height left after the other overlays. Example at 3x
                // density: 1920 px view minus 200 head, minus 120 title, minus 75 (25 dp), minus
                // 150 praise plus 45 (15 dp) leaves 1330 px. The praise term applies only when the
                // praise view has a measured height.
                int topViewHeight = 0;
                int containerHeight = getHeight();
                topViewHeight = mGalleryHeadViewContainer.getHeight();
                int maxDescribeContentHeight = containerHeight - topViewHeight;
                maxDescribeContentHeight -= mtitleContainer.getHeight();
                maxDescribeContentHeight -= DeviceUtil.getPixelFromDip(25);
                if (mGalleryPraiseView.getHeight() > 0) {
                    maxDescribeContentHeight -= (mGalleryPraiseView.getHeight() + DeviceUtil.getPixelFromDip(15));

                }
                mExpandablDescribeView.expandText(maxDescribeContentHeight);
            }

            @Override
            public void onShadowShowingChange(boolean showShadow) {
                // The expandable view reports whether its text is clipped, and the shadow is shown
                // or hidden to match.
                mContentShadow.setVisibility(showShadow ? VISIBLE : GONE);
            }
        });
        galleryViewProx = new GalleryViewProx(this, mGalleryHeadView, mGalleryPraiseView);
        //所有可能隐藏或显示的view
        setAllViewContainerShow(true);
        //事件代理类
        galleryViewProx.initListeners();
    }

    /**
     * 点击用户头像
     */
    public void onClickUserHeadCallback() {
        // These click callbacks only forward to galleryViewProx, which holds the option and the
        // handling logic.
        galleryViewProx.onClickUserHeadCallback();
    }

    /**
     * 点击加关注
     */
    public void onClickAttentionCallback() {
        galleryViewProx.onClickAttentionCallback();
    }

    /**
     * 点击点赞按钮的回调
     *
     * @param isPraised
     */
    public String onClickPraiseCallback(boolean isPraised) {
        return galleryViewProx.onClickPraiseCallback(isPraised);
    }


    /**
     * 获取当前用户展示的ImageItem对象
     * @return ImageItem
     */
    ImageItem getCurrentImageItem() {
        // Returns null before init or when the pager index falls outside the adapter's list;
        // onOrientationChanged relies on that null.
        ImageItem imageItem = null;
        try {
            imageItem = mAdapter.arrayList.get(getCurrentIndex());
        } catch (Exception e) {
        }
        return imageItem;
    }

    /**
     * 获取当前实际可见的Item的下标
     * @return Index
     */
    int getCurrentIndex() {
        // This is the pager's index, which can differ briefly from mPosition until onPageSelected
        // updates that field.
        return mViewPager.getCurrentItem();
    }

    /**
     * 初始化start
     *
     * @param thumbView
     * @param imageList
     * @param position
     */
    public void initData(final View thumbView, final List<ImageItem> imageList, final int position) {
        // Only one deferral is tried. The posted task calls initDataIMAction directly without
        // checking the height again, and when the height is already known the work runs at once.
        if (mDefaultBgView.getHeight() == 0) {
            //图片参数赋值，不延迟一下，获取不到 getHeight每次都为0
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDataIMAction(thumbView, imageList, position);
                }
            }, 0);
            return;
        } else {
            initDataIMAction(thumbView, imageList, position);
        }

    }

    /**
     * Sets up the session used for image-message previews. The option is built here with buName
     * "im", share and download hidden and only the position taken from the argument, and there is
     * no tip, no load-more header and no bottom float handling. thumbView must be non-null and the
     * Context must be an Activity that contains R.id.container, since both are used without
     * checks.
     */
    public void initDataIMAction(final View thumbView, final List<ImageItem> imageList, final int position) {
        GalleryLogUtil.galleryDetailLogCallPV(getLogMap());
        setAllViewContainerShow(true);
        mIsViewPagerVisiable = true;
        mGalleryBottomBar.setVisibility(View.VISIBLE);

        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setEnabled(true);
        mImageList = imageList;
        mPosition = position;

        // This option ignores any GalleryOption the caller may hold; every field other than those
        // set here keeps its default.
        GalleryOption option = new GalleryOption();
        option.needHideShareBtn = true;
        option.needHideTopDowloadBtn = true;
        option.buName = "im";
        option.position = position;

        mGalleryOption = option;
        galleryViewProx.setGalleryOption(mGalleryOption);

        mAdapter = new PageViewAdapter(GalleryView.this, (Activity) mContext, mDefaultBgView, mImageList, mViewPager, option, new GalleryGoneListener() {
            @Override
            public void onGalleryGone() {
                onGalleryGoneCallback();
            }
        }, originImageActionManager);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);

        ImageItem initImageItem = null;
        try {
            initImageItem = mImageList.get(mGalleryOption.position);
        } catch (Exception e) {
        }


        if (initImageItem != null) {
            final ImageItem finalInitImageItem = initImageItem;
            // Runs 100 ms later and reads the pager's current item at that moment, so a swipe
            // within that time updates the overlays for the newer page.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViewShowWhenImageItemChange(finalInitImageItem, mViewPager.getCurrentItem());
                }
            }, 100);

        }
        // Old listeners are cleared so that calling init again does not stack page listeners on
        // the same pager.
        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setmPosition(position);
        }

        final Rect startBounds = new Rect();
        final Rect endBounds = new Rect();
        Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        ((Activity) mContext).findViewById(R.id.container).getGlobalVisibleRect(endBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        endBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // Widens or heightens the thumbnail bounds to the container's aspect ratio so the uniform
        // scale lines up. Example: thumbnail 200x100, container 1080x1920, ratio 0.5625 is not
        // above 2, so startScale = 200/1080 ≈ 0.185 and startHeight ≈ 355.6. That gives
        // deltaHeight ≈ 127.8, so top moves up and bottom down by about 128 px.
        if ((float) endBounds.width() / endBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / endBounds.height();
            float startWidth = startScale * endBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / endBounds.width();
            float startHeight = startScale * endBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // A top-left pivot makes the animated X and Y describe the pager's top-left corner, which
        // is what startBounds.left and startBounds.top give.
        mViewPager.setPivotX(0);
        mViewPager.setPivotY(0);
        mViewPager.setOffscreenPageLimit(1);
        AnimatorSet set = new AnimatorSet();
        // X, Y and scale go from the thumbnail to the full container while alpha goes from 0 to 1,
        // all over 300 ms with deceleration.
        set.play(ObjectAnimator.ofFloat(mViewPager, View.X, startBounds.left, endBounds.left))
                .with(ObjectAnimator.ofFloat(mViewPager, View.Y, startBounds.top, endBounds.top))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 0f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the end handler calls onPageChanged, so the original-image manager gets the
                // item only when the animation completes; a cancel just clears the flag and shows
                // the pager.
                isInViewPagerAnimation = false;
                mViewPager.setVisibility(View.VISIBLE);
                onPageChanged(position);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isInViewPagerAnimation = false;
                mViewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isInViewPagerAnimation = true;
            }

        });
        set.start();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int changePosition) {
                // Indexes at or beyond the list size are ignored, which protects the get call
                // below.
                if (mImageList != null && changePosition >= mImageList.size()) {
                    return;
                }

                ImageItem imageItem = mImageList.get(changePosition);
                if (isHasTouch) {
                    // A lower new index than the previous mPosition is logged as "forward" and a
                    // higher or equal one as "backward", but only after the user has touched the
                    // pager.
                    if (mPosition > changePosition) {
                        //右滑
                        turnLog("forward", imageItem);
                    } else {
                        //左滑
                        turnLog("backward", imageItem);
                    }
                }
                // mPosition is written before onPageChanged and setViewEvent, since the title
                // click handler registered by setViewEvent reads it.
                mPosition = changePosition;
                onPageChanged(mPosition);
                setViewEvent(imageItem);

                //给adapter传递滑动的position
                if (mAdapter != null) {
                    mAdapter.setmPosition(changePosition);
                }
                mPosition = changePosition;
                updateViewShowWhenImageItemChange(imageItem, changePosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setCurrentItem(position);
        onPageChanged(position);

        mViewPager.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // The listener returns false so the pager still handles the gesture; it only records that
        // a touch happened.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isHasTouch = true;
                return false;
            }
        });
        callLog();
    }


    /**
     * changePosition must be a valid index into mImageList, because get is called on it directly.
     * The header total comes from the adapter's getRelCount, and the original-image manager is not
     * updated while the open animation is running.
     */
    private void onPageChanged(int changePosition) {

        //给头部设置数据
        setViewText(changePosition, mAdapter.getRelCount(), mImageList.get(changePosition).name, mImageList.get(changePosition).description);

        if(!isInViewPagerAnimation){
            originImageActionManager.setCurrentItem(mImageList.get(changePosition));
        }
    }


    /**
     * 初始化start
     */
    public void initData(final GalleryOption option) {
        // Same single deferral as the other initData: when the background view has no height yet,
        // initDataAction is posted once with 0 delay.
        if (mDefaultBgView.getHeight() == 0) {
            //图片参数赋值，不延迟一下，获取不到 getHeight每次都为0
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDataAction(option);
                }
            }, 0);
            return;
        }
        initDataAction(option);
    }

    public int getContainerMaxHight() {
        // Both sizes are 0 before the first layout pass, which is why the initData overloads defer
        // when the height is 0.
        return mDefaultBgView != null ? mDefaultBgView.getHeight() : 0;
    }

    public int getContainerMaxWidth() {
        return mDefaultBgView != null ? mDefaultBgView.getWidth() : 0;
    }


    /**
     * Main setup path driven by a caller's GalleryOption. It builds the adapter, configures the
     * pager, runs the open animation on mContainer and installs the page listener. That listener
     * handles the end-of-list tip, turn and VR logs, the header counter, group loading and the
     * bottom float URL. It then sets the initial header and the touch handler for the end tip, and
     * replays any pending mute listener. Every step after the option is stored reads the shared
     * mImageList, so option.arrayList must be non-null.
     */
    private void initDataAction(final GalleryOption option) {
        setAllViewContainerShow(true);
        mGalleryOption = option;
        buName = option.buName;
        mPosition = option.position;
        mPositionList = option.positionList;
        mIsViewPagerVisiable = true;

        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setEnabled(true);

        mImageList = option.arrayList;

        GalleryLogUtil.galleryDetailLogCallPV(getLogMap());
        galleryViewProx.setGalleryOption(mGalleryOption);
        mAdapter = new PageViewAdapter(GalleryView.this, (Activity) mContext, mDefaultBgView, mImageList, mViewPager, option, new GalleryGoneListener() {
            @Override
            public void onGalleryGone() {
                onGalleryGoneCallback();
            }
        }, originImageActionManager);

        // Shows the background again after an earlier dismissal hid it, and restores its alpha to
        // fully opaque.
        resetDefaultBgView();

        // ONLY_BASIC_VIDEO hides both element containers; any other style shows them.
        if (option.elementStyle == Gallery.ElementStyle.ONLY_BASIC_VIDEO) {
            findViewById(R.id.rl_element_container1).setVisibility(View.GONE);
            findViewById(R.id.rl_element_container2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_element_container1).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_element_container2).setVisibility(View.VISIBLE);
        }

        // The first position goes to the adapter before setAdapter is called, so the adapter
        // already has it while it creates its first pages.
        mAdapter.setFirstInPosition(mPosition);

        ImageItem initImageItem = null;
        try {
            initImageItem = mImageList.get(mPosition);
        } catch (Exception e) {

        }


        if (option.showPageControl) {
            mPageControlIndicatorViewContainer.setVisibility(View.VISIBLE);
            mPageControlIndicatorView = (GalleryPageControlIndicatorView) mPageControlIndicatorViewContainer.findViewById(R.id.gallery_detail_PageControlIndicatorView);
            if (mPageControlIndicatorView != null) {
                // The dot count uses the adapter's related-item count, and
                // updateViewShowWhenImageItemChange later moves the selected dot.
                mPageControlIndicatorView.setPointCount(mAdapter.getRelCount());
            }
        } else {
            mPageControlIndicatorViewContainer.setVisibility(View.GONE);
        }

        if (initImageItem != null) {
            final ImageItem finalInitImageItem = initImageItem;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViewShowWhenImageItemChange(finalInitImageItem, mViewPager.getCurrentItem());
                }
            }, 100);

        }

        // The adapter is attached after the 100 ms overlay update is posted, so that update reads
        // a pager that already has its adapter and position.
        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(option.position);
        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setmPosition(option.position);
            mNowPage = option.position;
        }

        mViewPager.setPivotX(0);
        mViewPager.setPivotY(0);
        mViewPager.setOffscreenPageLimit(1);
        // A margin of 0 gives pages with no gap, and null or any negative value falls back to
        // PAGER_MARGIN.
        if (option.pageMargin != null && option.pageMargin >= 0) {
            mViewPager.setPageMargin(option.pageMargin);
        } else {
            mViewPager.setPageMargin(PAGER_MARGIN);
        }

        // Animates mContainer, not the pager. On end or cancel the overlays are shown only when
        // option.listener is set; with no thumbView, openAnimationSet shows everything at once and
        // the listener passed here never runs.
        openAnimationSet(option, mContainer, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                mViewPager.setVisibility(View.VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                mViewPager.setVisibility(View.VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }
        });


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollToLastTip(position, positionOffset, positionOffsetPixels, option);
            }

            @Override
            public void onPageSelected(int changePosition) {
                // With a COMPLETE tip, a selection equal to the list size is bounced back to the
                // last real item with a smooth scroll; any other index at or beyond the size is
                // ignored.
                if (!TextUtils.isEmpty(option.scrollRightTips) && option.scrollRightTipsType == ScrollRightTipsType.COMPLETE && changePosition == mImageList.size()) {
                    mViewPager.setCurrentItem(changePosition - 1, true);
                    return;
                }

                if (changePosition >= mImageList.size()) {
                    return;
                }

                // Turn and panorama logs are sent only after the user has touched the pager;
                // forward means a lower index than before.
                if (isHasTouch) {
                    if (mPosition > changePosition) {
                        //右滑
                        turnLog("forward", mImageList.get(changePosition));
                    } else {
                        //左滑
                        turnLog("backward", mImageList.get(changePosition));
                    }
                    logVRShowing(mImageList.get(changePosition));
                }

                //给adapter传递滑动的position
                if (mAdapter != null) {
                    mAdapter.setmPosition(changePosition);
                }
                mPosition = changePosition;

                mNowPage = changePosition;
                // Without a load-more listener the counter runs across the whole adapter. With
                // one, it shows itemIdInGroup + 1 over groupCount, so the numbering follows the
                // item's group.
                if (mLoadMoreListener == null) {
                    //给头部设置数据
                    setViewText(mNowPage, mAdapter.getRelCount(), mImageList.get(changePosition).name, mImageList.get(changePosition).description);
                } else {
                    setViewText(mImageList.get(changePosition).itemIdInGroup, mImageList.get(changePosition).groupCount, mImageList.get(changePosition).name, mImageList.get(changePosition).description);
                }

                setViewEvent(mImageList.get(changePosition));
                if (mLoadMoreListener != null) {
                    // The listener gets the selected index and item plus the groupId of the list's
                    // last item, which returnRightData also compares against.
                    mLoadMoreListener.onScrollToNextGroup(changePosition, mImageList.get(changePosition), mImageList.get(mImageList.size() - 1).groupId);
                }
                mPosition = changePosition;
                updateViewShowWhenImageItemChange(mImageList.get(mPosition), mPosition);
                //设置其它view
                try {
                    // Any exception while refreshing the bottom float is printed and swallowed, so
                    // it cannot break page selection.
                    buildAndRefreshBottomFloatContainer(mImageList.get(mPosition).bottomWebViewUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //给头部设置数据
        try {
            // Fills the header for the starting item, as the listener would. Here the total comes
            // from getCount rather than getRelCount, and any exception, such as an out-of-range
            // position, is printed and the rest continues.
            mViewPager.setCurrentItem(option.position);

            if (mLoadMoreListener == null) {
                //给头部设置数据
                setViewText(mNowPage, mAdapter.getCount(), mImageList.get(option.position).name, mImageList.get(option.position).description);
            } else {
                setViewText(mImageList.get(option.position).itemIdInGroup, mImageList.get(option.position).groupCount, mImageList.get(option.position).name, mImageList.get(option.position).description);
            }
            setViewEvent(mImageList.get(option.position));
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onScrollToNextGroup(mPosition, mImageList.get(mNowPage), mImageList.get(mImageList.size() - 1).groupId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置其它view
        try {
            buildAndRefreshBottomFloatContainer(mImageList.get(option.position).bottomWebViewUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger up or cancel after a pull past the end, the pager snaps back to
                // mPosition and is disabled. After 200 ms it is re-enabled and the flag cleared. A
                // QUIT tip closes with animation and then notifies scrollRightEndBlockListener,
                // while a COMPLETE tip only notifies it. The listener returns false so the pager
                // keeps handling the gesture.
                isHasTouch = true;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isCanJumpWhenUp) {
                            mViewPager.setCurrentItem(mPosition, true);
                            mViewPager.setEnabled(false);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mViewPager.setEnabled(true);
                                    isCanJumpWhenUp = false;

                                    if (option.scrollRightTipsType == ScrollRightTipsType.QUIT) {
                                        closeCurrentViewAnimal();
                                        if (option.scrollRightEndBlockListener != null) {
                                            option.scrollRightEndBlockListener.onScrollRightEnd();
                                        }
                                    } else if (option.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
                                        if (option.scrollRightEndBlockListener != null) {
                                            option.scrollRightEndBlockListener.onScrollRightEnd();
                                        }
                                    }

                                }
                            }, 200);
                        }
                        break;
                }

                return false;
            }
        });

        callLog();


        // Hands any listener saved before the adapter existed to the new adapter; the setter then
        // clears the saved copy.
        setVideoPlayerMuteChangeListener(mVideoPlayerMuteChangeListener);

    }

    /**
     * 向bottmbar添加view
     * BottomBar: 最底部的一层布局
     * 可添加自定义面板
     * @param view 自定义View
     */
    public void addBottomBar(View view) {
        // A null view is ignored. Otherwise the view replaces whatever the bar held, and the
        // layout and redraw requests make the change show at once.
        if (view == null) {
            return;
        }
        mGalleryBottomBar.removeAllViewsInLayout();
        mGalleryBottomBar.addView(view);
        this.requestLayout();
        this.invalidate();
    }

    private static boolean hasContent(TextView textView) {
        return null != textView
                && null != textView.getText()
                && StringUtil.isNotEmpty(textView.getText().toString());
    }

    /**
     * Animated close. If there are no thumbnail positions or the pager has fewer than two
     * children, the pager shrinks and fades toward a point a third of the way into itself;
     * otherwise mContainer flies back to the thumbnail stored for mPosition. In both cases
     * overlays are hidden and the load-more listener is notified right away, and the pager,
     * container and background are reset when the animation ends or is cancelled.
     */
    public void finishPageView() {
        if (originImageActionManager != null) {
            originImageActionManager.hideOriginLayout();
        }

        AnimatorSet set = new AnimatorSet();
        if (mPositionList == null || mViewPager.getChildCount() < 2) {
            // Example: a 1080x1920 pager moves X from 0 to 360 and Y from 0 to 640 while scaling
            // to 0.3 and fading out, with the top-left pivot set during init.
            set.play(ObjectAnimator.ofFloat(mViewPager, View.X, 0, mViewPager.getWidth() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, View.Y, 0, mViewPager.getHeight() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleX", 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleY", 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 1f, 0f));
        } else {
            set = closeAnimationSet(mPositionList.get(mPosition), mContainer);
        }

        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());

        // Hidden before the animation starts; setAllViewsGone also sends the close log.
        setAllViewsGone();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                mViewPager.setVisibility(View.GONE);
                // Alpha is put back to 1 because the next open animates it from 0 again, and
                // resetContainer undoes the transforms that closeAnimationSet left on mContainer.
                mViewPager.setAlpha(1f);
                resetContainer();
                onViewDismissCallDefaultBG();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                mViewPager.setVisibility(View.GONE);
                mViewPager.setAlpha(1f);
                resetContainer();
                onViewDismissCallDefaultBG();
            }
        });
        // Records the current property values as the start values before the animation begins.
        set.setupStartValues();
        set.start();
        // Called right after start, so listeners hear about the close before the animation
        // finishes.
        setViewPagerInVisiable();
    }

    private void resetContainer() {
        // Returns mContainer to scale 1, alpha 1 and zero translation, undoing both close
        // animations.
        mContainer.setScaleX(1f);
        mContainer.setScaleY(1f);
        mContainer.setAlpha(1f);
        mContainer.setTranslationX(0f);
        mContainer.setTranslationY(0f);
    }

    private void resetDefaultBgView() {
        // Alpha 255 is fully opaque. The background views are shown again here and hidden by
        // onViewDismissCallDefaultBG.
        if (mAdapter != null) {
            mAdapter.setBgAlpha(255);
        }
        if (mDefaultBgView != null) {
            mDefaultBgView.setVisibility(View.VISIBLE);
        }
        if (mGalleryCustomBgContainer != null) {
            mGalleryCustomBgContainer.setVisibility(View.VISIBLE);
        }
    }


    private void onViewDismissCallDefaultBG() {
        if (mDefaultBgView != null) {
            mDefaultBgView.setVisibility(View.GONE);
        }
        if (mGalleryCustomBgContainer != null) {
            mGalleryCustomBgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlays and pager at once and notifies the load-more listener, but leaves the
     * background views as they are.
     */
    public void finishPageViewWithNoAnim() {
        setAllViewsGone();
        mViewPager.setVisibility(View.GONE);
        setViewPagerInVisiable();
    }

    /**
     * 返回左边数据
     */
    public void returnLeftData(List<ImageItem> list) {
        // Prepends older items while keeping the same item on screen. Null or empty input, or a
        // call before init, does nothing. The pager's private scroller is swapped for one with a
        // fixed duration of 0 so the index jump is not seen as a scroll, and the normal scroller
        // is put back 100 ms later.
        if (list == null || list.size() == 0) {
            return;
        }
        int count = list.size();

        if (mImageList == null || mAdapter == null) {
            return;
        }

        mImageList.addAll(0, list);
        mAdapter.notifyDataSetChanged();

        Interpolator sInterpolator = null;
        Field scroller = null;
        try {
            // mScroller and sInterpolator are private fields of the androidx ViewPager, reached by
            // reflection. If any lookup fails the exception is printed or ignored, and the jump
            // then uses whatever scroller the pager already has.
            scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller pageChangeAnim = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
            pageChangeAnim.setFixedDuration(0);//调整速度
            scroller.set(mViewPager, pageChangeAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field sInterpolField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolField.setAccessible(true);
            sInterpolator = (Interpolator) sInterpolField.get(mViewPager);
        } catch (Exception e) {

        }

        isFromReturnLeftData = true;
        // Example: 5 items prepended while index 3 is shown gives index 8, the same item as
        // before.
        mViewPager.setCurrentItem(count + mViewPager.getCurrentItem(), true);
        mPostDataState = 0;
        final Interpolator finalSInterpolator = sInterpolator;
        final Field finalScroller = scroller;
        // 稍后恢复默认的滚动器
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new Scroller is built with the pager's own static interpolator when it
                    // could be read, or an AccelerateInterpolator otherwise. Any failure here is
                    // swallowed.
                    Scroller scroller = new Scroller(mViewPager.getContext(), finalSInterpolator == null ? new AccelerateInterpolator() : finalSInterpolator);
                    finalScroller.set(mViewPager, scroller);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    public void returnRightData(List<ImageItem> list) {
        // Appends newer items unless the input is null or empty or the gallery is not initialised.
        if (mImageList == null || mAdapter == null || list == null || list.size() == 0) {
            return;
        }

        //通过groupId来判断是否已经返回全部数据
        if (mImageList.size() > 0 && list.get(list.size() - 1).groupId == mImageList.get(mImageList.size() - 1).groupId) {
            return;
        }

        mImageList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mPostDataState = 0;
    }

    public boolean isViewPagerVisiable() {
        return mViewPager != null && mViewPager.getVisibility() == View.VISIBLE;
    }

    private void setViewPagerInVisiable() {
        // Clears the visibility flag and reports mNowPage and its item to the load-more listener;
        // the item is null when mNowPage is out of range.
        mIsViewPagerVisiable = false;
        if (mLoadMoreListener != null) {
            ImageItem imageItem = null;
            try {
                imageItem = mImageList.get(mNowPage);
            } catch (Exception e) {

            }
            mLoadMoreListener.onCloseGallery(mNowPage, imageItem);
        }
    }

    public void callbackCloseActivity() {
        // Same report as setViewPagerInVisiable but leaves the visibility flag alone.
        if (mLoadMoreListener != null) {
            ImageItem imageItem = null;
            try {
                imageItem = mImageList.get(mNowPage);
            } catch (Exception e) {

            }
            mLoadMoreListener.onCloseGallery(mNowPage, imageItem);
        }
    }


    public void setAllViewsVisible() {
        // The page number text is shown only when a load-more listener is set. The praise view and
        // title container are not changed here.
        mGalleryHeadViewContainer.setVisibility(VISIBLE);


        if (mLoadMoreListener != null) {
            mPageNumText.setVisibility(View.VISIBLE);
        }
        mTitle.setVisibility(View.VISIBLE);
        mImgTitleLl.setVisibility(View.VISIBLE);
        mImgContentDiscriptContainer.setVisibility(VISIBLE);
        mCustomContentDiscriptContanier.setVisibility(View.VISIBLE);

        mGalleryBottomBar.setVisibility(View.VISIBLE);
    }

    public void setAllViewsGone() {
        // Hides every overlay and the original-image layout. Every call also sends the close log,
        // so each close path that reaches here logs once per call.
        mGalleryHeadViewContainer.setVisibility(GONE);
        mGalleryPraiseView.setVisibility(View.GONE);

        mPageNumText.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mImgTitleLl.setVisibility(View.GONE);

        mGalleryBottomBar.setVisibility(View.GONE);

        mCustomContentDiscriptContanier.setVisibility(View.GONE);
        mImgContentDiscriptContainer.setVisibility(GONE);
        mtitleContainer.setVisibility(GONE);
        
        if (originImageActionManager != null) {
            originImageActionManager.hideOriginLayout();
        }
        exitLog();
    }

    public void setAllViewContainerShow(boolean isShow) {
        // INVISIBLE keeps the containers' layout space so the pager area does not resize. The
        // indicator uses alpha so the GONE or VISIBLE state set from showPageControl is left
        // unchanged.
        if (isShow) {
            mImgContentDiscriptContainer.setVisibility(VISIBLE);
            mtitleContainer.setVisibility(VISIBLE);
            mCustomContentDiscriptContanier.setVisibility(VISIBLE);
            mBottomSpaceViewContainer.setVisibility(VISIBLE);
            mPageControlIndicatorViewContainer.setAlpha(1f);
        } else {
            mImgContentDiscriptContainer.setVisibility(INVISIBLE);
            mtitleContainer.setVisibility(INVISIBLE);
            mCustomContentDiscriptContanier.setVisibility(INVISIBLE);
            mBottomSpaceViewContainer.setVisibility(INVISIBLE);
            mPageControlIndicatorViewContainer.setAlpha(0f);
        }
    }

    public void whenAnimalCloseStart() {
        // Runs at the start of a close animation: the bottom overlays, head, praise, float and IP
        // views are hidden, then the registered close-start listener is called.
        setAllViewContainerShow(false);
        mGalleryHeadViewContainer.setVisibility(GONE);
        mGalleryPraiseView.setVisibility(GONE);
        mGalleryBottomFloatContanier.setVisibility(GONE);
        mBottomIPView.setVisibility(GONE);
        if (closeAnimalStartListener != null) {
            closeAnimalStartListener.onStartClose();
        }
    }

    /**
     * 设置内容
     */
    public void setViewText(int nowPage, int pageSize, String title, String describe) {
        // Updates the counter, the title, the description and the IP line together. An empty title
        // hides the title view and clears its text.
        mPageNumText.setIncludeFontPadding(false);
        setPageNum(nowPage, pageSize);

        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
            mTitle.setText("");
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        showDescribeView(describe, false);
        showBottomIPInfo();
        // The title bar loses its background only when the index is hidden and there is no title;
        // otherwise it gets the standard bottom container color.
        if(mGalleryOption != null && mGalleryOption.hideIndexIndicator && TextUtils.isEmpty(title)){
            mtitleContainer.setBackground(null);
        }else{
            mtitleContainer.setBackgroundColor(getResources().getColor(R.color.cc_gallery_bottom_container_bg));
        }
    }

    private void showDescribeView(final String describe, boolean immediate){
        // The flag named immediate picks a 300 ms delay when true and 0 when false; in both cases
        // the work is posted. The width is the container width minus the describe margin on both
        // sides, for example 1080 − 2×48 = 984 px when the margin is 48 px.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getResources() == null) {
                    return;
                }
                if (TextUtils.isEmpty(describe)) {
                    mExpandablDescribeView.setVisibility(GONE);
                } else {
                    mExpandablDescribeView.setVisibility(VISIBLE);
                    int width = getContainerWidth() - getResources().getDimensionPixelOffset(R.dimen.common_describe_margin) * 2;//获取container的宽度
                    mExpandablDescribeView.setParam(mGalleryOption != null ? mGalleryOption.describeStyle : null,describe, width);
                }
            }
        }, immediate ? 300 : 0);
    }

    /**
     * 设置IP信息
     */
    private void showBottomIPInfo() {
        // Reads the pager's current item rather than any index passed to setViewText. The IP line
        // shows only for a non-video item with non-empty ipInfo.
        ImageItem imageItem = null;
        try {
            imageItem = mImageList.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //视频没有IP信息
        if (imageItem != null && !imageItem.isVideo() && !TextUtils.isEmpty(imageItem.ipInfo)) {
            mBottomIPView.setVisibility(VISIBLE);
            mBottomIPView.setIPInfo(imageItem.ipInfo);
        }
        else {
            mBottomIPView.setVisibility(GONE);
        }
    }

    /**
     * 获取所在容器的宽度
     * @return
     */
    private int getContainerWidth() {
        // Falls back to the screen width when the background view has not been laid out yet.
        int w = getContainerMaxWidth();
        if (w == 0) {
            return DeviceUtil.getScreenWidth();
        }
        return w;
    }

    /**
     * 标题图标与点击事件
     */
    private void setViewEvent(final ImageItem imageItem) {
        // The title icon is loaded with transparent placeholders for loading, failure and empty
        // URLs, so nothing flashes while it loads.
        if (StringUtil.isNotEmpty(imageItem.titleIconUrl)) {
            mTitleIconIv.setVisibility(View.VISIBLE);
            DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
            optBuilder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            optBuilder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            optBuilder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            optBuilder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            optBuilder.setTapToRetryEnabled(false);
            CtripImageLoader.getInstance().displayImage(imageItem.titleIconUrl, mTitleIconIv, optBuilder.build());
        } else {
            mTitleIconIv.setVisibility(View.GONE);
        }
        // 有跳转链接和标题时，才支持点击事件
        if (StringUtil.isNotEmpty(imageItem.titleJumpUrl) && StringUtil.isNotEmpty(imageItem.name)) {
            mTitleArrowIv.setVisibility(View.VISIBLE);
            mImgTitleLl.setEnabled(true);
            onShowClickTitleLinkLog();
            mImgTitleLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("ShowTitleArrow".equalsIgnoreCase(imageItem.titleJumpUrl)) {
                        GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_title_text_click", mPosition, imageItem, "");
                    } else {
                        ComponentApiProvideUtil.openUrl(getContext(), imageItem.titleJumpUrl, null);
                    }
                    clickTitleLinkLog();
                }
            });
        } else {
            mTitleArrowIv.setVisibility(View.GONE);
            mImgTitleLl.setEnabled(false);
        }
    }

    /**
     * 当切换item时，更新一部分可显示的数据
     *
     * @param imageItem
     */
    private void updateViewShowWhenImageItemChange(ImageItem imageItem, int position) {
        // Video items hide the description containers, head and praise; other items show the head
        // and praise filled from the item. In both cases the adapter and the page indicator learn
        // the new position.
        if (imageItem == null) {
            return;
        }
        //视频不需要显示描述
        setAllViewContainerShow(!imageItem.isVideo());
        if (imageItem.isVideo()) {
            mGalleryHeadViewContainer.setVisibility(View.GONE);
            mGalleryPraiseView.setVisibility(View.GONE);
        }
        else {
            mGalleryHeadViewContainer.setVisibility(View.VISIBLE);
            mGalleryHeadView.setHeadInfoData(mGalleryOption, imageItem);
            mGalleryPraiseView.setPraiseData(imageItem.userInformation);
        }

        if (mAdapter != null) {
            mAdapter.onPageSelecteChanged(imageItem, position);
        }

        if (mPageControlIndicatorView != null) {
            mPageControlIndicatorView.updateSelectedIndex(position);
        }
    }

    private int getTextViewHeight(TextView textView) {
        int height = 0;
        try {
            Layout layout = textView.getLayout();
            int line = textView.getLineCount();
            int top = layout.getLineTop(line);
            int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
            height = top + padding;
        } catch (Exception e) {
            height = 0;
        }
        return height;
    }


    public void setPageNum(int nowPage, int pageSize) {
        // Builds the counter as nowPage + 1 over pageSize. Example: nowPage 2 and pageSize 10 give
        // "3/10", with "3" at 17 dp, "/" at 15 dp and "10" at 12 dp, both vertically centered.
        // With hideIndex the text is empty, but the video number is still sent to the adapter.
        boolean hideIndex = mGalleryOption != null && mGalleryOption.hideIndexIndicator;
        String result = (nowPage + 1) + "/" + pageSize;
        String[] splitArray=result.split("/");
        SpannableString m = new SpannableString(result);
        m.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(17)), 0, splitArray[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        m.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip(15)), splitArray[0].length(), splitArray[0].length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        m.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip(12)), splitArray[0].length() + 1, result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        
        mPageNumText.setText(hideIndex ? "" : m, TextView.BufferType.SPANNABLE); 
        mPageNumText.setTextColor(Color.WHITE);
        //设置列表中视频序号
        setVideoNumText(hideIndex, nowPage + 1, pageSize);
    }

    /**
     * Shared open animation from option.thumbView to R.id.container, using the same aspect fix as
     * initDataIMAction, over 300 ms. With no thumbView or no target view the pager is shown at
     * once, overlays too if option.listener is set, and the given listener never runs.
     */
    public void openAnimationSet(final GalleryOption option, View view, AnimatorListenerAdapter animatorListenerAdapter) {
        Rect startBounds = new Rect();
        Rect endBounds = new Rect();
        Point globalOffset = new Point();

        if (option.thumbView == null || view == null) {
            mViewPager.setVisibility(View.VISIBLE);
            if (option.listener != null) {
                setAllViewsVisible();
            }
            return;
        }
        option.thumbView.getGlobalVisibleRect(startBounds);
        (((Activity) mContext).findViewById(R.id.container)).getGlobalVisibleRect(endBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        endBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        if ((float) endBounds.width() / endBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / endBounds.height();
            float startWidth = startScale * endBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / endBounds.width();
            float startHeight = startScale * endBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.X, startBounds.left, endBounds.left)).with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top, endBounds.top)).with(ObjectAnimator.ofFloat(view, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(view, View.SCALE_Y, startScale, 1f)).with(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(animatorListenerAdapter);
        set.start();

    }


    /**
     * Builds a close animation for view toward a thumbnail. A null position, or a thumbnail lying
     * wholly left of or above the screen edge, gives a shrink to 0.3 and fade in place. Otherwise
     * the view moves from its center to the thumbnail's center while scaling to 0. Example: view
     * 1080x1920 and thumbnail at 100,300 of size 200x150 give translation −340, −585.
     */
    public AnimatorSet closeAnimationSet(ThumbImgPosition position, View view) {
        AnimatorSet set = new AnimatorSet();
        Point start = new Point();
        Point end = new Point();


        if (position != null) {
            int imgWidth = position.widght;
            int imageViewWidth = view.getWidth();
            int imgHeight = position.height;
            int imageViewHeight = view.getHeight();

            start.set(view.getWidth() / 2, view.getHeight() / 2);
            end.set(position.leftX + position.widght / 2, position.leftY + position.height / 2);

            if ((position.leftX <= 0 && position.leftX + position.widght <= 0) || (position.leftY <= 0 && position.leftY + position.height <= 0))//如果图片对象已经在屏幕外则没有平移
            {
                set.play(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f))
                        .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f))
                        .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
            } else {
                set.play(ObjectAnimator.ofFloat(view, "translationX", end.x - start.x))
                        .with(ObjectAnimator.ofFloat(view, "translationY", end.y - start.y))
                        .with(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f))
                        .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f))
                        .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
            }
        } else {
            set.play(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        }
        return set;
    }

    /**
     * 滑动到最后的echo
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    private void scrollToLastTip(int position, float positionOffset, int positionOffsetPixels, GalleryOption option) {
        // A null or empty tip turns this off. QUIT arms the jump only on the last page once the
        // drag exceeds 70 dp minus the page margin, about 165 px at 3x density. COMPLETE arms it
        // on the last page for any positive offset, and any other type leaves the flag as it was.
        if (TextUtils.isEmpty(option.scrollRightTips)) {
            return;
        }
        if (option.scrollRightTipsType == ScrollRightTipsType.QUIT) {
            if (position == mImageList.size() - 1 && positionOffsetPixels >= DeviceUtil.getPixelFromDip(70) - GalleryView.PAGER_MARGIN) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        } else if (option.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
            if (position == mImageList.size() - 1 && positionOffsetPixels > 0) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        }


    }

    /**
     * Log helpers. Each sends the shared map from getLogMap under a fixed event key, either as a
     * trace or as an action.
     */
    private void callLog() {
        UBTLogUtil.logTrace("o_platform_imageview_call", getLogMap());
    }

    private void exitLog() {
        UBTLogUtil.logAction("c_platform_imageview_close", getLogMap());
    }

    private void clickTitleLinkLog() {
        UBTLogUtil.logAction("c_platform_imageview_title", getLogMap());
    }

    private void onShowClickTitleLinkLog() {
        UBTLogUtil.logTrace("o_platform_imageview_title", getLogMap());
    }

    public void turnLog(String to, ImageItem imageItem) {
        // Video items with a player model are logged under the video event with a fresh map
        // (biztype from the model, mode "page"); all other items use getLogMap plus the turn
        // direction.
        if (imageItem != null && imageItem.isVideo() && imageItem.videoPlayerModel != null) {
            Map<String, Object> logMap = new HashMap<String, Object>();
            logMap.put("biztype", imageItem.videoPlayerModel.getBiztype());
            logMap.put("mode", "page");
            logMap.put("turn", to);
            logMap.put("url", imageItem.videoPlayerModel.getVideoUrl());
            UBTLogUtil.logAction("c_platform_video_page", logMap);
        } else {
            Map<String, Object> logMap = getLogMap();
            logMap.put("turn", to);
            UBTLogUtil.logAction("c_platform_imageview_page", logMap);
        }

    }

    public Map<String, Object> getLogMap() {
        // biztype comes from the option and then logExtra is merged, so extra keys can override
        // biztype. mode is written last, so it is always "layer" whatever logExtra holds.
        Map<String, Object> logMap = new HashMap<>();
        if (mGalleryOption != null) {
            logMap.put("biztype", mGalleryOption.buName);

            if (mGalleryOption.logExtra != null) {
                logMap.putAll(mGalleryOption.logExtra);
            }
        }
        logMap.put("mode", "layer");
        return logMap;
    }

    //手动调用关闭动画
    public void closeCurrentViewAnimal() {
        // With an adapter, closing is left to the adapter's current item view; without one, the
        // gone callback runs directly.
        if (mAdapter != null) {
            mAdapter.closeCurrItemView();
        } else {
            onGalleryGoneCallback();
        }

    }

    private void onGalleryGoneCallback() {
        // Common end of a close: overlays hidden and logged, load-more listener notified,
        // backgrounds hidden.
        setAllViewsGone();
        setViewPagerInVisiable();
        onViewDismissCallDefaultBG();
    }

    public void pause() {
        // These playback calls do nothing before init; the foreground and background variants act
        // on the page at mPosition.
        if (mAdapter != null) {
            mAdapter.parseAllPlayers();
        }
    }

    //切换到前台时播放
    public void switchToForegroundPlay() {
        if (mAdapter != null) {
            mAdapter.switchToForegroundPlay(mPosition);
        }
    }

    public void switchToBackgroundPause() {
        if (mAdapter != null) {
            mAdapter.switchToBackgroundPause(mPosition);
        }
    }

    public void release() {
        // Stops all players and image loads held by the adapter; it does nothing before init.
        if (mAdapter != null) {
            mAdapter.releaseAllPlayers();
            mAdapter.stopAllImageLoader();
        }
    }

    public boolean onBackPressd() {
        // Lets the adapter handle back for the video at mPosition; returns false when nothing is
        // set up.
        if (mAdapter != null) {
            return mAdapter.onVideoBackPressd(mPosition);
        }
        return false;
    }

    /**
     * 设置视频播放的序号
     */
    private void setVideoNumText(final boolean hiden, final int index, final int sumCount) {
        // Runs 30 ms later and reads mPosition at that moment, so a quick page change sends the
        // newer position.
        if (mAdapter != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setVideoNumText(hiden, index, sumCount, mPosition);
                }
            }, 30);
        }

    }

    public void onOrientationChanged(boolean isLandscape) {
        // Returns early when the Activity does not support requested orientations, leaving
        // mIsLandscape unchanged. Otherwise the adapter gets the new orientation, head user info
        // is hidden in landscape, and the description is laid out again on the 300 ms path so the
        // width is read after that delay.
        if(getContext() instanceof Activity && !CTVideoPlayerUtil.isSupportRequestedOrientation((Activity)getContext())){
            return;
        }
        mIsLandscape = isLandscape;
        if (mAdapter != null) {
            mAdapter.onOrientationChanged(mIsLandscape);
        }
        mGalleryHeadView.setHeadUserInfoLayoutVisibility(!mIsLandscape);
        ImageItem imageItem = getCurrentImageItem();
        if (imageItem != null) {
            showDescribeView(imageItem.description, true);
        }
    }

    private void forceCallRequestLayout() {
        parentLayout();
        requestLayout();
    }

    private void parentLayout() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            View view = (View)parent;
            if (view.isLayoutRequested()){
                int widthSpec = MeasureSpec.makeMeasureSpec(view.getWidth(),MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(view.getHeight(),MeasureSpec.EXACTLY);
                if (widthSpec > 0 && heightSpec > 0) {
                    view.measure(widthSpec, heightSpec);
                    view.layout(view.getLeft(), view.getTop(), view.getWidth() + view.getLeft(), view.getHeight() + view.getTop());
                }
            }
        }
    }


    private CTVideoPlayer getCurrentCTVideoPlayer() {
        // Returns null before init; otherwise whatever player the adapter reports as current.
        if (mAdapter != null) {
            return mAdapter.getCurrentCTVideoPlayer();
        }
        return null;
    }

    /**
     * Settings read by initDataAction. The same object is kept in mGalleryOption and passed to the
     * adapter and galleryViewProx, so all of them read one shared instance.
     */
    public static class GalleryOption {
        public Bitmap rightCustomBitmap;
        public Gallery.OnRightCustomClickListener rightCustomClickListener;
        /**
         * A null or empty tip turns off the pull-past-end behavior and the COMPLETE snap-back.
         */
        public String scrollRightTips;
        public Gallery.OnScrollRightEndBlockListener scrollRightEndBlockListener;
        public ScrollRightTipsType scrollRightTipsType;
        /**
         * When non-null, overlays are made visible once the open animation ends or when no
         * animation runs.
         */
        public GalleryClickListener listener;
        /**
         * Starting index into arrayList; it must be in range, or the header and bottom float setup
         * only print their exceptions.
         */
        public int position;
        public boolean showPageControl;
        /**
         * Where the open animation starts from; null skips the animation.
         */
        public View thumbView;
        /**
         * Used directly as the gallery's list and grown in place by returnLeftData and
         * returnRightData.
         */
        public List<ImageItem> arrayList;
        /**
         * Merged into every log map built by getLogMap.
         */
        public Map<String, Object> logExtra;
        public boolean isShowSideButton;
        public boolean isShowLeftBackButton;
        /**
         * Null or negative means PAGER_MARGIN is used.
         */
        public Integer pageMargin;
        public int statusBarHeight;
        public Gallery.CustomBgAdapter customBgAdapter;
        public boolean needHideShareBtn;
        public boolean needHideTopDowloadBtn;
        public String buName;
        public boolean isSupportHWSR = true;
        public Gallery.GalleryCustomBgAdapter galleryCustomBgAdapter;
        public Bitmap rightFrontImage;
        public Gallery.OnRightFrontClickListener rightFrontClickListener;
        public Gallery.onGalleryShareClickListener shareClickListener;
        // 主要指定媒体展示方式
        public Gallery.ElementStyle elementStyle = Gallery.ElementStyle.DEFAULT;
        public JSONArray shareDataListJSONArray;
        public boolean hideQR;
        /**
         * Blanks the counter text and, when the title is also empty, removes the title bar
         * background.
         */
        public boolean hideIndexIndicator;
        public CTVideoPlayerModel.DescribeStyleEnum describeStyle;
        public Gallery.OnDescriptionClickListener descriptionClickListener;
        public List<MediaOffestRuleModel> mediaTranslationYRuleList;
        /**
         * Keyed by item index and used as the close animation target for the current page.
         */
        public HashMap<Integer, ThumbImgPosition> positionList ;
        public Gallery.OnGalleryUserInfoClickListener onGalleryUserInfoClickListener;
    }

    private void buildAndRefreshBottomFloatContainer(String h5Url) {
        // Passes the URL to the helper, which does nothing before initView creates it.
        if (mGalleryBottomFloatHelper != null) {
            mGalleryBottomFloatHelper.setH5Url(h5Url);
        }
    }

    private void logVRShowing(ImageItem imageItem) {
        // Logs only items that carry a panoramaConfig, sending it as JSON next to the usual log
        // fields.
        if (imageItem != null && imageItem.panoramaConfig != null) {
            Map<String, Object> logMap = getLogMap();
            logMap.put("panoramaConfig", ReactNativeJson.toJson(imageItem.panoramaConfig));
            UBTLogUtil.logTrace("o_bbz_imagebrowser_panorama", logMap);
        }
    }

    public void setVideoPlayerMuteChangeListener(OnVideoPlayerMuteChangeListener listener) {
        // With an adapter the listener is applied at once and any pending copy is dropped;
        // otherwise it is kept until initDataAction. initDataIMAction does not replay it.
        if (mAdapter != null) {
            mAdapter.setVideoPlayerMuteChangeListener(listener);
            mVideoPlayerMuteChangeListener = null;
        } else {
            // adapter未创建时先保存，初始化数据后再设置
            mVideoPlayerMuteChangeListener = listener;
        }

    }

    /**
     * 设置声音的静音状态
     * @param isMute
     */
    public void setMute(boolean isMute) {
        // Both mute calls do nothing before init; isMute reports false until an adapter exists.
        if (mAdapter != null) {
            mAdapter.setMute(isMute);
        }
    }

    /**
     * 返回声音的静音状态
     * @return
     */
    public boolean isMute() {
        return mAdapter == null ? false : mAdapter.isMute();
    }

    /**
     * 设置当前position
     * @param currentItem position
     */
    public void setCurrentPosition(int currentItem) {
        // Ignored before init or when the index is outside mImageList; a valid index goes through
        // the pager, so the page listener runs as for a swipe.
        if (mAdapter == null) {
            return;
        }
        if (currentItem >= 0 && currentItem < mImageList.size()) {
            mViewPager.setCurrentItem(currentItem);
        }
    }

    /**
     *
     * @return 是否是横屏 null表示未调用过
     */
    public Boolean currentIsLandscape() {
        return mIsLandscape;
    }

    public boolean isNoAnimaFroActivity() {
        // Flag that only setNoAnimaFroActivity sets and that is never cleared here.
        return noAnimaFroActivity;
    }

    public boolean isViewPagerVisiableNew() {
        return mIsViewPagerVisiable;
    }

    public void setCloseAnimalStartListener(GalleryCloseAnimalStartListener closeAnimalStartListener) {
        this.closeAnimalStartListener = closeAnimalStartListener;
    }

    public void setNoAnimaFroActivity() {
        noAnimaFroActivity = true;
    }

    public void setOnLoadMoreListener(GroupChangeListener listener) {
        // Setting it switches the header to per-group numbering, enables group and close callbacks
        // and shows the page number. It must be set before initData for the initial header to use
        // it.
        this.mLoadMoreListener = listener;
    }

    public interface GalleryClickListener {
        void onCalleryClick();
    }

    /**
     * Both init paths implement this so that the adapter's gone report runs onGalleryGoneCallback.
     */
    public interface GalleryGoneListener {
        void onGalleryGone();
    }

    /**
     * Called from whenAnimalCloseStart when a close animation begins.
     */
    public interface GalleryCloseAnimalStartListener{
        void onStartClose();
    }
}
