/*
 * Shows a full-screen image gallery over the current screen: a ViewPager of images from
 * PageViewAdapter, with a title, a scrollable description, a page counter, and share, download and
 * back buttons on top. One of the two initData overloads must run first. It stores the image list
 * and options, rebuilds the adapter and page listener, and plays an opening zoom from a
 * thumbnail's on-screen bounds. Each page selection refreshes the header text, the button
 * visibility and the title link, and can tell a GroupChangeListener to load neighbouring groups,
 * whose results come back through the returnLeft/Right methods. Closing hides the overlays, may
 * shrink toward a thumbnail position, and reports the last page.
 */
package ctrip.common.view.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ctrip.common.R;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.util.ImageLoaderInitUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The header fields (mImageList, mPosition, mNowPage, mGalleryOption, mAdapter) are shared by the
 * page listener, the close paths and the load-more methods. Each initData call replaces them and
 * the page listener, so the most recent call decides the behaviour.
 */
public class GalleryView extends RelativeLayout {
    /**
     * The two values of GalleryOption.showEndTipsType handled by scrollToLastTip and the touch
     * listener. With 1, dragging far enough past the last image and lifting the finger closes the
     * gallery. With 2, the pager scrolls back to the current image.
     */
    public static final int SHOW_END_TIPS_TYPE_END_DISMISS = 1;
    public static final int SHOW_END_TIPS_TYPE_END_BACK = 2;
    /**
     * Set once, when the class loads. It is used as the gap between pages and is also subtracted
     * from the 70dp over-scroll threshold in scrollToLastTip.
     */
    public static final int PAGER_MARGIN = DeviceUtil.getPixelFromDip(15f);

    private Context mContext;
    private PageViewAdapter mAdapter;
    private TextView mTitle, mContent, mPageNumText;
    private ImageView mImageAlbumBtn, mTitleArrowIv;
    private View mIconDownload, mIconShare, mBackBtn, mtitleContainer, mImgTitleLl, mImgContentDiscriptContainer,
            mContentShadow;
    private View mTopButtonsContainer, mBackBtnContainer;
    private FrameLayout mGalleryBottomBar;
    private ViewPagerFixed mViewPager;
    private RelativeLayout mContainer;
    /**
     * Keyed by page index, so finishPageView looks up the entry for mPosition to choose where the
     * closing animation shrinks to. Only initData(GalleryOption) assigns it.
     */
    private HashMap<Integer, ThumbImgPosition> mPositionList;
    private List<ImageItem> mImageList;
    /**
     * Index of the last selected page. It is compared with each new index for the turn log, is the
     * key for the close target, and is the page that END_BACK scrolls back to.
     */
    private int mPosition;
    /**
     * Each returnLeft/Right method sets this back to 0 once its data has been merged in.
     */
    private int mPostDataState; // 请求数据的状态，0是可以请求数据
    /**
     * Only initData(GalleryOption) and its page listener update this. It drives the counter, the
     * left-data jump and onCloseGallery.
     */
    private int mNowPage; // 打开时显示的图片序号
    private GroupChangeListener mLoadMoreListener;
    private GalleryOption mGalleryOption;
    /**
     * A logical flag, separate from the pager's real visibility. initData sets it and
     * setViewPagerInVisiable clears it. isViewPagerVisiableNew reports it, while
     * isViewPagerVisiable reads the real visibility.
     */
    private boolean mIsViewPagerVisiable = false;

    /**
     * Set by the first touch on the pager and never cleared here. Turn logs therefore start only
     * after the user has touched the pager, not on the setCurrentItem calls made during initData.
     */
    private boolean isHasTouch;
    private String buName;
    private boolean isShowContentShadow = false;
    /**
     * The full laid-out text height, including compound padding. The description's touch listener
     * compares it with the visible height plus scrollY to tell when the text has been scrolled to
     * the bottom.
     */
    private int realContentTextHeight = 0; // 实际文本内容的高度

    /**
     * Written on every scroll frame by scrollToLastTip, then read and cleared on ACTION_UP in the
     * touch listener of initData(GalleryOption).
     */
    private boolean isCanJumpWhenUp; // 滑过最后一页后，手指抬起时是否触发跳转

    public GalleryView(Context context) {
        super(context);
        mContext = context;
        // Attaching the inflated layout to this view lets initView find its children with
        // findViewById, so initView has to run after this call.
        LayoutInflater.from(context).inflate(R.layout.common_img_scale_components_new_welfare_app, this, true);
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.common_img_scale_components_new_welfare_app, this, true);
        initView();
    }

    /**
     * Makes sure the image loader is ready, binds the child views, keeps the pager hidden until
     * data arrives, makes the description scrollable with shadow tracking, wires the top buttons,
     * and shows every overlay container.
     */
    public void initView() {
        ImageLoaderInitUtil.checkAndInitImageLoader();
        mViewPager = (ViewPagerFixed) findViewById(R.id.pager);
        mViewPager.setVisibility(View.GONE);
        mImageAlbumBtn = (ImageView) findViewById(R.id.icon_img_album);
        mIconDownload = findViewById(R.id.icon_download);
        mIconShare = findViewById(R.id.icon_share);
        mBackBtn = findViewById(R.id.back_btn);
        mTopButtonsContainer = findViewById(R.id.top_buttons_container);
        mImgContentDiscriptContainer = findViewById(R.id.img_content_discript_container);
        mBackBtnContainer = findViewById(R.id.back_btn_container);
        mtitleContainer = findViewById(R.id.title_container);
        mPageNumText = (TextView) findViewById(R.id.pre_img_page_num);
        mTitle = (TextView) findViewById(R.id.img_title);
        mTitleArrowIv = (ImageView) findViewById(R.id.img_title_arrow_iv);
        mImgTitleLl = findViewById(R.id.img_title_ll);
        mContent = (TextView) findViewById(R.id.img_content_discript);
        mContentShadow = findViewById(R.id.img_content_shadow);
        mContainer = (RelativeLayout) findViewById(R.id.view_contain);
        mGalleryBottomBar = (FrameLayout) findViewById(R.id.gallery_bottom_bar);

        // The custom movement method lets the description scroll by touch. Its listener runs on
        // each touch event and re-decides whether the bottom fade shadow is shown.
        CustomScrollingMovementMethod movementMethod = new CustomScrollingMovementMethod();
        movementMethod.setOnTouchListener(new CustomScrollingMovementMethod.TouchListener() {
            @Override
            public void onTouch(TextView widget, MotionEvent event) {
                // Text of six lines or fewer is never given a shadow. This matches the lineCount >
                // 6 rule used in setViewText.
                if (widget.getLineCount() <= 6) { // 文本显示 小于等于6行，不显示遮罩阴影
                    return;
                }
                // Equality means the text is scrolled to its end. Example: text 600px high in a
                // 300px view; at scrollY 300, 300+300 equals 600 and the shadow hides; at scrollY
                // 120, 420 does not equal 600 and the shadow shows.
                if (realContentTextHeight == widget.getMeasuredHeight() + widget.getScrollY()) {
                    mContentShadow.setVisibility(View.GONE);
                } else {
                    mContentShadow.setVisibility(View.VISIBLE);
                }
            }
        });
        mContent.setMovementMethod(movementMethod);

        setOnclickButton();
        setAllViewContainerShow(true);
    }

    /**
     * Download and share each run their action and then log it. Back closes the gallery at once,
     * without an animation.
     */
    private void setOnclickButton() {
        mIconDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
                actionLog("download");
            }
        });

        mIconShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAction();
                actionLog("share");
            }
        });

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPageViewWithNoAnim();
            }
        });
    }

    /**
     * Opens a list of images from a tapped view with fixed options: share and download are hidden,
     * buName is "im", and there is no gone listener. The pager itself zooms in from the view's
     * bounds. mContext must be an Activity whose layout contains R.id.container, and position must
     * be a valid index into list.
     */
    public void initData(final View view, final List<ImageItem> list, final int position) {
        setAllViewContainerShow(true);
        final GalleryOption option = new GalleryOption();
        mIsViewPagerVisiable = true;
        mViewPager.setVisibility(View.VISIBLE);
        // The caller's list is kept by reference, so later prepends and appends change it.
        this.mImageList = list;
        option.needHideShareBtn = true;
        option.needHideTopDowloadBtn = true;
        option.buName = "im";
        mGalleryOption = option;
        mPosition = position;
        mAdapter = new PageViewAdapter(this, (Activity) mContext, mImageList, mViewPager, option, null);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);
        try {
            // Button visibility for the first image is applied after a 100 ms delay through
            // ThreadUtils. Exceptions thrown while scheduling are ignored.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isShowBtns(mImageList.get(position));
                }
            }, 100);
        } catch (Exception e) {
        }

        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Removes listeners added by an earlier initData before adding a new one, so repeated
        // opens do not stack page handlers.
        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setmPosition(position);
        }

        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // Both rectangles are shifted by the container's global offset so that the start and end
        // bounds share one origin.
        view.getGlobalVisibleRect(startBounds);
        ((Activity) mContext).findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        final float startScale;
        // The start box is widened or heightened to the container's aspect ratio, so one scale
        // factor fits both axes. Example: start 200x100, container 1080x1920. 0.5625 > 2 is false,
        // so startScale is 200/1080 ≈ 0.185, startHeight ≈ 355.6 and deltaHeight ≈ 127.8. Top and
        // bottom grow by that amount, and the int Rect fields truncate the result.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // A pivot at the top-left corner makes the scale animation grow from the same corner that
        // the X/Y animators move, so the pager stays anchored to the computed bounds.
        mViewPager.setPivotX(0f);
        mViewPager.setPivotY(0f);
        mViewPager.setOffscreenPageLimit(1);
        AnimatorSet set = new AnimatorSet();
        // All five animators run together for 300 ms with deceleration. The pager moves from the
        // thumbnail box to the container, scales from startScale to 1 and fades in.
        set.play(ObjectAnimator.ofFloat(mViewPager, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mViewPager, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 0f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
            }
        });
        set.start();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Direction labels follow the code as written: a smaller new index logs "forward",
                // and anything else logs "backward".
                if (isHasTouch) {
                    if (mPosition > index) {
                        turnLog("forward");
                    } else {
                        turnLog("backward");
                    }
                }
                // Indices at or past the end of mImageList are ignored, so the header keeps its
                // last values.
                if (index >= mImageList.size()) {
                    return;
                }
                try {
                    isShowBtns(mImageList.get(index));
                } catch (Exception e) {
                }
                // In this overload the counter always shows the index over the adapter's
                // getRelCount, whether or not a load-more listener is set.
                setViewText(index, mAdapter.getRelCount(), mImageList.get(index).name, mImageList.get(index).description);
                setViewEvent(mImageList.get(index));
                if (mAdapter != null) {
                    mAdapter.setmPosition(index);
                }
                mPosition = index;
            }
        });
        mViewPager.setCurrentItem(position);
        // Returns false, so long clicks on the pager are reported as not handled.
        mViewPager.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Only records that the user touched the pager. Returning false leaves swipe handling to
        // ViewPager.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isHasTouch = true;
                return false;
            }
        });
        callLog();
    }

    /**
     * @param option 配置当前viewPager的状态，可以灵活的单独配置
     */
    public void initData(final GalleryOption option) {
        setAllViewContainerShow(true);
        buName = option.buName;
        this.mPosition = option.position;
        this.mPositionList = option.positionList;
        mIsViewPagerVisiable = true;
        mViewPager.setVisibility(VISIBLE);
        this.mImageList = option.arrayList;
        this.mGalleryOption = option;
        mAdapter = new PageViewAdapter(this, (Activity) mContext, mImageList, mViewPager, option, new GalleryGoneListener() {
            @Override
            public void onGalleryGone() {// adapter里 缩小关闭功能监听
                setAllViewsGone();
                setViewPagerInVisiable();
            }
        });
        // Tells the adapter which page the gallery opened on, in addition to the current position
        // set below.
        mAdapter.setFirstInPosition(mPosition);
        if (option.isShowLeftBackButton) {
            mBackBtn.setVisibility(View.VISIBLE);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }
        try {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mGalleryOption.position is read when the delayed runnable runs, 100 ms
                    // later, not when it is posted.
                    isShowBtns(mImageList.get(mGalleryOption.position));
                }
            }, 100);
        } catch (Exception e) {
        }

        // The adapter must be attached before setCurrentItem, or the requested start page has
        // nothing to select.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(option.position);
        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setmPosition(option.position);
            mNowPage = option.position;
        }
        mViewPager.setPivotX(0f);
        mViewPager.setPivotY(0f);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(PAGER_MARGIN);
        // Animates mContainer, the whole content area, rather than the pager. Overlays are
        // revealed at the end only when a click listener exists. Without a thumbView,
        // openAnimationSet shows the pager at once and never calls this adapter.
        openAnimationSet(option, mContainer, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates isCanJumpWhenUp on every scroll frame, so the flag reflects the drag
                // position at the moment the finger lifts.
                scrollToLastTip(position, positionOffset, positionOffsetPixels, option);
            }

            @Override
            public void onPageSelected(int index) {
                if (isHasTouch) {
                    if (mPosition > index) {
                        turnLog("forward");
                    } else {
                        turnLog("backward");
                    }
                }
                // With END_BACK, selecting the page one past the last image snaps straight back.
                // Example: 5 images, index 5 is selected, so the pager scrolls to 4 and the header
                // is not updated.
                if (option.showEndTipsType == SHOW_END_TIPS_TYPE_END_BACK && index == mImageList.size()) {// 到最后一张往前滑触发最后一张往回滚动一页
                    mViewPager.setCurrentItem(index - 1, true);
                    return;
                } else if (index >= mImageList.size()) {
                    return;
                } else {
                    isShowBtns(mImageList.get(index));
                    if (mAdapter != null) {
                        mAdapter.setmPosition(index);
                    }
                    mNowPage = index;
                    // Without a load-more listener, the counter shows the current page mNowPage
                    // over the adapter's count. With one, it shows the item's own place within its
                    // group.
                    if (mLoadMoreListener == null) {
                        setViewText(mNowPage, mAdapter.getRelCount(), mImageList.get(index).name, mImageList.get(index).description);
                    } else {
                        setViewText(mImageList.get(index).itemIdInGroup, mImageList.get(index).groupCount, mImageList.get(index).name, mImageList.get(index).description);
                    }
                    setViewEvent(mImageList.get(index));
                    // Passes the index, the item and the groupId of the last loaded item, so the
                    // listener can decide whether to fetch the next group.
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onScrollToNextGroup(
                                index,
                                mImageList.get(index),
                                mImageList.get(mImageList.size() - 1).groupId);
                    }
                }
                mPosition = index;
            }
        });
        mViewPager.setCurrentItem(option.position);
        // The album button appears only when the option asks for it and there is a listener to
        // receive the click.
        if (option.isShowSideButton && option.listener != null) {
            mImageAlbumBtn.setVisibility(VISIBLE);
        } else {
            mImageAlbumBtn.setVisibility(GONE);
        }
        mImageAlbumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> logMap = new HashMap<String, Object>();
                if (option.listener != null) {
                    option.listener.onCalleryClick();
                }
                actionLog("sidebar");
            }
        });

        // Fills the header for the starting page directly, choosing between the two counter
        // formats in the same way as onPageSelected. In this call the total comes from getCount.
        if (mLoadMoreListener == null) {
            setViewText(mNowPage, mAdapter.getCount(), mImageList.get(option.position).name, mImageList.get(option.position).description);
        } else {
            setViewText(mImageList.get(option.position).itemIdInGroup, mImageList.get(option.position).groupCount, mImageList.get(option.position).name, mImageList.get(option.position).description);
        }
        setViewEvent(mImageList.get(option.position));
        if (mLoadMoreListener != null) {
            // Reports the starting page to the load-more listener. At this point mPosition and
            // mNowPage both equal option.position.
            mLoadMoreListener.onScrollToNextGroup(
                    mPosition,
                    mImageList.get(mNowPage),
                    mImageList.get(mImageList.size() - 1).groupId);
        }
        // On ACTION_UP, a pending over-scroll flag is consumed once. DISMISS closes without
        // animation, and END_BACK scrolls back to mPosition. Returning false keeps normal paging.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isHasTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isCanJumpWhenUp) {
                        isCanJumpWhenUp = false;
                        if (option.showEndTipsType == SHOW_END_TIPS_TYPE_END_DISMISS) {
                            finishPageViewWithNoAnim();
                        } else if (option.showEndTipsType == SHOW_END_TIPS_TYPE_END_BACK) {
                            mViewPager.setCurrentItem(mPosition, true);
                        }
                    }
                }
                return false;
            }
        });
        callLog();
    }

    /**
     * Replaces any earlier content of the bottom bar, and a null argument is ignored.
     * removeAllViewsInLayout does not request a layout itself, so requestLayout and invalidate
     * follow.
     */
    public void addBottomBar(View bottomBar) {
        if (bottomBar == null) {
            return;
        }
        mGalleryBottomBar.removeAllViewsInLayout();
        mGalleryBottomBar.addView(bottomBar);
        requestLayout();
        invalidate();
    }

    /**
     * Shows the title row and the description only when each has non-empty text. The shadow
     * follows the flag last computed by setViewText.
     */
    public void showDescription() {
        if (hasContent(mTitle)) {
            mImgTitleLl.setVisibility(VISIBLE);
        }
        if (hasContent(mContent)) {
            mContent.setVisibility(VISIBLE);
            setContentShadowVisible();
        }
    }

    /**
     * Returns false for a null view, null text or empty text.
     */
    private static boolean hasContent(TextView tv) {
        if (tv != null) {
            CharSequence content = tv.getText();
            if (content != null && StringUtil.isNotEmpty(content.toString())) {
                return true;
            }
        }
        return false;
    }

    public void hideDescription() {
        mImgTitleLl.setVisibility(GONE);
        mContent.setVisibility(GONE);
        mContentShadow.setVisibility(GONE);
    }

    /**
     * Closes with an animation. With thumbnail positions available and at least two pager
     * children, the container shrinks toward the entry for mPosition over a transparent pager.
     * Otherwise the pager moves a third of its size, scales to 0.3 and fades. The overlays hide at
     * once, and the close is reported right after the animation starts, not when it ends.
     */
    public void finishPageView() {
        AnimatorSet set = new AnimatorSet();
        if (mPositionList != null && mViewPager.getChildCount() >= 2) {
            mViewPager.setBackgroundColor(Color.parseColor("#00ffffff"));
            set = closeAnimationSet(mPositionList.get(mPosition),
                    mContainer);
        } else {
            // Integer division sets the end offsets. Example: a 1080x1920 pager slides to X 360
            // and Y 640 while it scales and fades.
            set.play(ObjectAnimator.ofFloat(mViewPager, View.X, 0, mViewPager.getWidth() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, View.Y, 0, mViewPager.getHeight() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleX", 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleY", 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 1f, 0f));
        }
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        setAllViewsGone();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the black background, full alpha and the container transforms, so the
                // next opening starts from a neutral state. Cancel does the same.
                mViewPager.setVisibility(GONE);
                mViewPager.setBackgroundColor(Color.parseColor("#000000"));
                mViewPager.setAlpha(1f);
                resetContainer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mViewPager.setVisibility(GONE);
                mViewPager.setBackgroundColor(Color.parseColor("#000000"));
                mViewPager.setAlpha(1f);
                resetContainer();
            }
        });
        set.setupStartValues();
        set.start();
        setViewPagerInVisiable();
    }

    /**
     * Undoes the translation, scale and alpha that closeAnimationSet applies to mContainer.
     */
    private void resetContainer() {
        mContainer.setScaleX(1f);
        mContainer.setScaleY(1f);
        mContainer.setAlpha(1f);
        mContainer.setTranslationX(0f);
        mContainer.setTranslationY(0f);
    }

    /**
     * Hides the overlays and the pager at once, then reports the close. setAllViewsGone also
     * writes the close log.
     */
    public void finishPageViewWithNoAnim() {
        setAllViewsGone();
        mViewPager.setVisibility(GONE);
        setViewPagerInVisiable();
    }

    /**
     * 屏幕旋转后刷新页面
     */
    public void refreshForScreenChange() {
        // Marks the adapter as handling a rotation while it rebuilds its pages, and clears the
        // mark 500 ms later. Nothing happens before an adapter exists.
        if (mAdapter != null) {
            mAdapter.setOnScreenChange(true);
            mAdapter.notifyDataSetChanged();
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.setOnScreenChange(false);
                    }
                }
            }, 500);
        }
    }

    /**
     * 图片加载更多的情形
     */
    public void returnLeftData(List<ImageItem> list) {
        // Prepends the new items, then jumps without animation to index list.size()+mNowPage-1 if
        // that index exists. Example: mNowPage 0 and 10 new items gives a jump to 9.
        mImageList.addAll(0, list);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() > list.size() + mNowPage - 1) {
            mViewPager.setCurrentItem(list.size() + mNowPage - 1, false);
        }
        mPostDataState = 0;
    }

    /**
     * 图片加载更多的情况 返回左侧数据，现在控制左滑纠正的速度，防止被过度换页
     */
    public void returnLeftDataV2(final ArrayList<ImageItem> list) {
        // Prepends the items and shifts the current index by the number added, so the image on
        // screen stays the same. Empty input, or a call before initData, does nothing.
        if (list == null || list.size() == 0 || mImageList == null || mAdapter == null) {
            return;
        }
        mImageList.addAll(0, list);
        mAdapter.notifyDataSetChanged();

        Field mScrollField = null;
        Interpolator mInterpolator = null;

        try {
            // Swaps ViewPager's private mScroller for a FixedSpeedScroller with zero duration, so
            // the shift below lands in one frame and does not visibly page through the new items.
            mScrollField = ViewPager.class.getDeclaredField("mScroller");
            mScrollField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    mViewPager.getContext(), new AccelerateInterpolator());
            scroller.setFixedDuration(0);
            mScrollField.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);
            // sInterpolator is static, so the instance argument to get is ignored. The value is
            // kept only to restore the default scroll feel later.
            mInterpolator = (Interpolator) sInterpolatorField.get(mViewPager);
        } catch (Exception e) {
        }

        // Example: current page 0 with 10 items prepended moves to page 10, which is the same
        // image as before.
        mViewPager.setCurrentItem(list.size() + mViewPager.getCurrentItem(), true);
        mPostDataState = 0;

        final Field mScrollFieldFinal = mScrollField;
        final Interpolator interpolator = mInterpolator;

        // 延时恢复默认滚动速度
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Scroller mScroller = new Scroller(mViewPager.getContext(), interpolator == null ? new AccelerateInterpolator() : interpolator);
                    // If the field lookup above failed, the field is null, this call throws inside
                    // the try, and the scroller is left as it is.
                    mScrollFieldFinal.set(mViewPager, mScroller);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }, 100);

    }

    /**
     * 图片加载更多，返回右侧数据
     */
    public void returnRightData(List<ImageItem> list) {
        // Expects a non-empty list. A batch whose last groupId equals the groupId of the current
        // last item is treated as already loaded and dropped.
        int mGroupId = list.get(list.size() - 1).groupId;
        if (mGroupId == mImageList.get(mImageList.size() - 1).groupId) {
            return;
        }
        mImageList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mPostDataState = 0;// 有请求结果了，设置为可再次请求
    }

    /**
     * Reads the pager's real visibility, unlike the mIsViewPagerVisiable flag.
     */
    public boolean isViewPagerVisiable() {
        if (mViewPager != null && mViewPager.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Does not change any view. It clears the flag and reports the current page to the load-more
     * listener when mNowPage indexes a non-null item.
     */
    private void setViewPagerInVisiable() {
        mIsViewPagerVisiable = false;
        if (mLoadMoreListener != null && mNowPage < mImageList.size() && mImageList.get(mNowPage) != null) {
            mLoadMoreListener.onCloseGallery(
                    mNowPage,
                    mImageList.get(mNowPage));
        }
    }

    /**
     * The page counter appears only when a load-more listener is set. The album button and the
     * back and title containers are left as they are.
     */
    public void setAllViewsVisible() {
        if (mLoadMoreListener != null) {
            mPageNumText.setVisibility(View.VISIBLE);
        }
        mTitle.setVisibility(View.VISIBLE);
        mImgTitleLl.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.VISIBLE);
        setContentShadowVisible();
        mGalleryBottomBar.setVisibility(View.VISIBLE);
        mTopButtonsContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Every call also writes the close log, so each close path that reaches this method logs once.
     */
    public void setAllViewsGone() {
        mImageAlbumBtn.setVisibility(View.GONE);
        mPageNumText.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mImgTitleLl.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mContentShadow.setVisibility(View.GONE);
        mGalleryBottomBar.setVisibility(View.GONE);
        mBackBtnContainer.setVisibility(View.GONE);
        mImgContentDiscriptContainer.setVisibility(View.GONE);
        mTopButtonsContainer.setVisibility(View.GONE);
        mtitleContainer.setVisibility(View.GONE);
        exitLog();
    }

    /**
     * 设置所有控件容器显示与否，但是如果有些View不需要被显示出来，请再之后重写隐藏
     */
    public void setAllViewContainerShow(boolean isShow) {
        if (isShow) {
            mBackBtnContainer.setVisibility(VISIBLE);
            mImgContentDiscriptContainer.setVisibility(VISIBLE);
            mTopButtonsContainer.setVisibility(VISIBLE);
            mtitleContainer.setVisibility(VISIBLE);
        } else {
            mBackBtnContainer.setVisibility(INVISIBLE);
            mImgContentDiscriptContainer.setVisibility(INVISIBLE);
            mTopButtonsContainer.setVisibility(INVISIBLE);
            mtitleContainer.setVisibility(INVISIBLE);
        }

    }

    /**
     * Updates the counter and title and resets the description scroll to the top for the new page.
     * The shadow decision waits for a post, because TextView line counts are not available until
     * layout has run.
     */
    public void setViewText(int index, int count, String title, String content) {
        setPageNum(index, count);
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
            mTitle.setText("");
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        mContent.scrollTo(0, 0); // 滚动，回到顶部。
        if (TextUtils.isEmpty(content)) {
            mContent.setText("");
            mContent.setVisibility(View.GONE);
            mContentShadow.setVisibility(View.GONE);
            realContentTextHeight = 0;
            isShowContentShadow = false;
        } else {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(content);
            // 布局完成后计算文本高度，超过6行时显示阴影
            post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = mContent.getLineCount();
                    realContentTextHeight = getTextViewHeight(mContent);
                    // More than six lines marks the text as long enough for a shadow. The measured
                    // height is saved for the bottom check in the touch listener.
                    isShowContentShadow = lineCount > 6;
                    setContentShadowVisible();
                }
            });
        }
    }

    /**
     * Must run after setViewText, because it reads the title's visibility. The title row becomes a
     * link to the item's titleJumpUrl only when the title is shown and both the URL and the name
     * are non-empty. Otherwise the arrow hides and the row is disabled.
     */
    private void setViewEvent(final ImageItem imageItem) {
        if (mTitle.getVisibility() == VISIBLE
                && StringUtil.isNotEmpty(imageItem.titleJumpUrl)
                && StringUtil.isNotEmpty(imageItem.name)) {
            mTitleArrowIv.setVisibility(View.VISIBLE);
            mImgTitleLl.setEnabled(true);
            mImgTitleLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtripH5Manager.openUrl(getContext(), imageItem.titleJumpUrl, null);
                    clickTitleLinkLog();
                }
            });
        } else {
            mTitleArrowIv.setVisibility(View.GONE);
            mImgTitleLl.setEnabled(false);
        }
    }

    /**
     * getLineTop(lineCount) is the bottom of the last line, and compound padding is added to it.
     * Example: 8 lines of 40px with 20px of padding gives 340. Returns 0 when the text has no
     * layout yet.
     */
    private int getTextViewHeight(TextView textView) {
        try {
            int desired = textView.getLayout().getLineTop(textView.getLineCount());
            int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
            return desired + padding;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 根据文本显示阴影或不显示
     */
    private void setContentShadowVisible() {
        mContentShadow.setVisibility(isShowContentShadow ? VISIBLE : GONE);
    }

    /**
     * index is zero-based and shown plus one. Example: index 2 of 10 shows "3/10", with "3" at
     * 17dp and "/10" at 12dp.
     */
    public void setPageNum(int index, int count) {
        String pageStr = (index + 1) + "/" + count;
        String[] strs = pageStr.split("/");
        SpannableString ss = new SpannableString(pageStr);
        ss.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(17f)), 0, strs[0].length(), 0);
        ss.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(12f)), strs[0].length(), pageStr.length(), 0);
        mPageNumText.setText(ss, TextView.BufferType.SPANNABLE);
        mPageNumText.setTextColor(Color.WHITE);
    }

    /**
     * 打开动画
     */
    public void openAnimationSet(GalleryOption option, View startView, AnimatorListenerAdapter listenerAdapter) {
        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        View view = option.thumbView;
        if (view == null || startView == null) {
            mViewPager.setVisibility(View.VISIBLE);
            if (option.listener != null) {
                setAllViewsVisible();
            }
            return;
        }

        view.getGlobalVisibleRect(startBounds);
        ((Activity) mContext).findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y); // 防止计算比率失败，这个要减去偏移量
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        final float startScale;
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height(); // 算最终伸缩因子
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(startView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(startView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(startView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(startView, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(startView, "alpha", 0f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(listenerAdapter);
        set.start();
    }

    /**
     * Builds the closing animation but does not start it. With no thumbnail, or one lying entirely
     * left of or above the screen, the view shrinks to 0.3 and fades in place. Otherwise it moves
     * by the gap between the two centres while scaling to 0. Example: a 1080x1920 view and a
     * 200x200 thumbnail at (100,300) give a translation of (-340,-560).
     */
    public AnimatorSet closeAnimationSet(ThumbImgPosition thumbImg, View animationView) {
        AnimatorSet set = new AnimatorSet();
        Point centerOfView = new Point();
        Point centerOfCurrentItem = new Point();
        if (thumbImg == null) {
            set.play(ObjectAnimator.ofFloat(animationView, View.SCALE_X, 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 1f, 0.3f))
                    .with(ObjectAnimator.ofFloat(animationView, "alpha", 1f, 0f));
        } else {
            int viewCurrentWidth = thumbImg.widght;
            int currentPhotoWidth = animationView.getWidth();
            int viewCurrentHeight = thumbImg.height;
            int currentPhotoHeight = animationView.getHeight();
            centerOfView.set(animationView.getWidth() / 2,
                    animationView.getHeight() / 2);
            centerOfCurrentItem.set(thumbImg.leftX + thumbImg.widght / 2,
                    thumbImg.leftY + thumbImg.height / 2);

            if ((thumbImg.leftX <= 0 && (thumbImg.leftX + thumbImg.widght) <= 0)
                    || (thumbImg.leftY <= 0 && (thumbImg.leftY + thumbImg.height) <= 0)) {
                set.play(ObjectAnimator.ofFloat(animationView, View.SCALE_X, 1f, 0.3f))
                        .with(ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 1f, 0.3f))
                        .with(ObjectAnimator.ofFloat(animationView, "alpha", 1f, 0f));
            } else {
                set.play(ObjectAnimator.ofFloat(animationView, "translationX",
                        centerOfCurrentItem.x - centerOfView.x))
                        .with(ObjectAnimator.ofFloat(animationView, "translationY",
                                centerOfCurrentItem.y - centerOfView.y))
                        .with(ObjectAnimator.ofFloat(animationView, View.SCALE_X,
                                1f, 0f))
                        .with(ObjectAnimator.ofFloat(animationView, View.SCALE_Y,
                                1f, 0f)).with(ObjectAnimator
                        .ofFloat(animationView, "alpha", 1f, 0f));
            }

        }
        return set;
    }

    /**
     * 超滑分为两种方式：1.滑过最后一页后抬起手指关闭 2.滑过最后一页后抬起手指回到当前页
     * 滚动时根据位置记录标志位，手指离开的时候根据标志位处理。
     */
    private void scrollToLastTip(int index, float positionOffset,
                                 int positionOffsetPixels, GalleryOption option) {
        if (option.showEndTipsType != SHOW_END_TIPS_TYPE_END_BACK
                && option.showEndTipsType != SHOW_END_TIPS_TYPE_END_DISMISS) {
            return;
        }
        if (option.showEndTipsType == SHOW_END_TIPS_TYPE_END_DISMISS) {
            if (index == mImageList.size() - 1
                    && (positionOffsetPixels >= DeviceUtil.getPixelFromDip(70f) - PAGER_MARGIN)) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        } else if (option.showEndTipsType == SHOW_END_TIPS_TYPE_END_BACK) {
            if (index == mImageList.size() - 1 && positionOffsetPixels > 0) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }

        }

    }

    /**
     * Shares the large image of the current page. If the item cannot be read, it stays null, the
     * share call throws inside the try, and nothing is shown.
     */
    private void shareAction() {
        // 图片分享
        ImageItem item = null;
        try {
            item = mAdapter.arrayList.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
        }
        try {
            GalleryHelper.createNativeShareDataSource("来自示例APP", "分享图片", item.largeUrl, item.largeUrl);
            GalleryHelper.showShareDialog(mContext, item.largeUrl);
            HashMap<String, Object> logMap = new HashMap<String, Object>();
            if (mGalleryOption != null && !StringUtil.emptyOrNull(mGalleryOption.buName)) {
                logMap.put("BU", mGalleryOption.buName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据mGalleryOption设置的标志位和当前图片的情况显示分享和下载按钮
     */
    public void isShowBtns(ImageItem item) {
        if (mGalleryOption != null && !mGalleryOption.needHideShareBtn) {
            if (item == null || StringUtil.isEmpty(item.largeUrl)) {
                mIconShare.setVisibility(View.GONE);
            } else {
                mIconShare.setVisibility(View.VISIBLE);
            }
        } else {
            mIconShare.setVisibility(View.GONE);
        }

        if (mGalleryOption != null && !mGalleryOption.needHideTopDowloadBtn) {
            if (item == null || StringUtil.isEmpty(item.largeUrl)) {
                mIconDownload.setVisibility(View.GONE);
            } else {
                mIconDownload.setVisibility(View.VISIBLE);
            }
        } else {
            mIconDownload.setVisibility(View.GONE);
        }
    }

    // 保存图片
    private void savePhoto() {
        // Reads the item from the adapter's list at the pager's current index. Nothing is saved if
        // that fails.
        ImageItem item = null;
        try {
            item = mAdapter.arrayList.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
        }
        if (item == null) {
            return;
        }

        GalleryHelper.savePhotoAction(getContext(), item);
    }

    private void callLog() {
        // Sent once for each initData call, when the gallery opens.
        CtripActionLogUtil.logTrace("o_platform_imageview_call", getLogMap());
    }

    private void actionLog(String action) {
        Map<String, Object> logMap = getLogMap();
        logMap.put("action", action);
        CtripActionLogUtil.logCode("c_platform_imageview_action", logMap);
    }

    public void longClickActionLog(String action) {
        Map<String, Object> logMap = getLogMap();
        logMap.put("action", action);
        CtripActionLogUtil.logCode("c_platform_imageview_press", logMap);
    }

    private void exitLog() {
        CtripActionLogUtil.logCode("c_platform_imageview_close", getLogMap());
    }


    private void clickTitleLinkLog(){
        CtripActionLogUtil.logCode("c_platform_imageview_title", getLogMap());
    }

    private void turnLog(String type) {
        Map<String, Object> logMap = getLogMap();
        logMap.put("turn", type);
        CtripActionLogUtil.logCode("c_platform_imageview_page", logMap);
    }

    /**
     * Base fields shared by every log. biztype comes from the option's buName when it is set, and
     * mode is always "layer".
     */
    private Map<String, Object> getLogMap() {
        Map<String, Object> logMap = new HashMap<>();
        if (mGalleryOption != null) {
            if (!StringUtil.emptyOrNull(mGalleryOption.buName)) {
                logMap.put("biztype", mGalleryOption.buName);
            }
        }
        logMap.put("mode", "layer");
        return logMap;
    }

    /**
     * 关闭当前viewpager的item，播放缩小动画
     */
    public void closeCurrentViewAnimal() {
        // Delegates the shrink-and-close to the adapter. With initData(GalleryOption), the adapter
        // can then reach the gone listener that hides the overlays.
        if (mAdapter != null) {
            mAdapter.closeCurrItemView();
        }
    }

    public boolean isViewPagerVisiableNew() {
        return this.mIsViewPagerVisiable;
    }

    public void setOnLoadMoreListener(GroupChangeListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Filled by the caller before initData(GalleryOption). The view keeps this object and reads it
     * again on later page changes, so changing it afterwards affects behaviour.
     */
    public static class GalleryOption {
        // 所有相关配置
        public int position;                                                                    // 刚开始图片位置
        public boolean isShowLeftBackButton = false;                                            // 是否显示左侧返回按钮
        public boolean isShowSideButton;                                                        // 是否显示侧边栏按钮
        /**
         * Keys are page indices, matched against mPosition when closing.
         */
        public HashMap<Integer, ThumbImgPosition> positionList;                                 // 图片位置
        /**
         * Use SHOW_END_TIPS_TYPE_END_DISMISS or SHOW_END_TIPS_TYPE_END_BACK. Any other value turns
         * off over-scroll handling.
         */
        public int showEndTipsType;                                                             // 滑过最后一页的处理方式
        public int statusBarHeight;                                                             // 状态栏高度
        public View thumbView;                                                                  // 打开动画的起始view
        public List<ImageItem> arrayList;                                                       // 图片数组
        public GalleryClickListener listener;                                                   // 监听
        public boolean needHideShareBtn;                                                        // 隐藏分享按钮 默认为false
        public boolean needHideTopDowloadBtn;                                                   // 隐藏下载按钮 默认为false
        public String buName;

    }

    /**
     * Called when the album button is tapped. Whether a listener is present also decides if the
     * overlays appear after the opening animation.
     */
    public interface GalleryClickListener {
        void onCalleryClick();
    }

    /**
     * Called by the adapter when it closes the gallery itself, so the view can hide its overlays
     * and report the close.
     */
    public interface GalleryGoneListener {
        void onGalleryGone();
    }
}
