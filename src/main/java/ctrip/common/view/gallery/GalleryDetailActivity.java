/*
 * A full-screen image pager shows ImageItem pages, optionally grouped into categories, with a
 * title, page counter and description for the current page. onCreate reads the images and settings
 * from the intent or a GalleryDetailOption, builds the category map and installs ImageAdapter.
 * Page changes flow through onPageSelected to update the labels, while pager scrolling plus
 * finger-up handle an optional end-tips page that either closes the screen or snaps back. Long
 * presses, toolbar buttons and DragPhotoView drags lead to saving, sharing, QR handling, dimming
 * and closing, using share and album handlers held in static Gallery fields.
 */
package ctrip.common.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.bus.Bus;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.util.H5Util;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.common.R;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.hybrid.plugin.H5SharePlugin;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryDetailActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, DragPhotoView.SlideDownListener {
    /**
     * Name of the SharedPreferences file that records whether the swipe guide has been shown.
     */
    public static String GalleryDetailActivityTag = "GALLERYDETAILACTIVITYTAG";
    /**
     * Scale for the dimming drag. onCreate overwrites it with 100dp in pixels, and because it is
     * static every instance shares it.
     */
    public static int SCROLL_HEIGHT = 100;

    /**
     * These labels are both the menu text and the keys matched in the long-press menu listener, so
     * changing one changes both.
     */
    private static final String saveActionName = "保存图片";
    private static final String shareActionName = "分享";
    private static final String qrActionName = "识别图中二维码";

    /**
     * Set on the first touch of the pager. Until then onPageSelected logs no page turns, so
     * startup selections stay out of the turn log.
     */
    private boolean isHasTouch;
    private FrameLayout mGalleryBottomBar;
    private ViewPager mViewPager;
    private ImageAdapter mImageAdapter;
    private TextView mTitleTextView;
    private TextView mPageNumTextView;
    private TextView mDescriptionTextView;

    private Button mShareButton;
    private View mTitleArrowIv;
    private View mContentShadow;
    private Button mDownLoadButton;
    private Button mBackButton;

    private LinearLayout linearLayout;
    private LinearLayout imageGuideView;
    private CategoryContainer mCategoryContainer;
    private ArrayList<ImageItem> mImages;
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    private View mContentContainer;

    /**
     * Category titles for the category bar. The list starts with the "all" entry added in
     * onCreate, so index 0 means the full list.
     */
    private ArrayList<String> categories;      //记录数据源
    private boolean mFullScreenMode = false;
    /**
     * Result handed back on back navigation. It carries the extras of bundle, which holds the last
     * chosen category index, title and scroll offset as strings.
     */
    private Intent categoryIntent = new Intent();
    private Bundle bundle = new Bundle();
    private int categoryIndex = 0;
    private ScrollView mScrollView;
    /**
     * Last page passed to onPageSelected. It is compared with the next page for the turn direction
     * and is the snap-back target on finger-up.
     */
    private int mPosition;
    private View mImgTitleLayout;
    private boolean hideDownload;

    /**
     * Armed by scrollToLastTip while the last image is dragged past its edge, and consumed and
     * cleared by the pager's ACTION_UP handler.
     */
    private boolean isCanJumpWhenUp;
    private int mGalleryScrollx = 0;
    private View mImageAlbumBtn;

    private GalleryDetailOption mGalleryDetailOption;
    /**
     * Optional custom bottom bar built by reflection from the option's class; null when none is
     * given or construction fails.
     */
    private GalleryDetailCustomBaseView operationView;

    @Override
    protected void onDestroy() {
        // The custom view gets its destroy callback before the exit log and the superclass
        // teardown.
        if (operationView != null) {
            operationView.onActivityDestroy();
        }
        exitLog();
        super.onDestroy();
        // The static share, album and business-code fields are reset only when the gallery was
        // opened from the large-image path; otherwise they keep their values.
        if (Gallery.isShowGallaryFromLargeImage) {
            Gallery.hybridShareDataList = null;
            Gallery.nativeShareDataSourceListener = null;
            Gallery.galleryBusinessCode = null;
            Gallery.onClickImageAlbumBtn = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the category bar, while portrait rebuilds it from the values saved in
        // bundle.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCategoryContainer.setVisibility(View.GONE);
        } else {
            mCategoryContainer.setCategorys(categories, categoryIndex);
            String scrollX = null, indexString = null;
            // bundle is filled only by a category change, so before that both values are null and
            // the bar resets to scroll 0 with the start category set just above.
            try {
                scrollX = bundle.getString("scrollX");
                indexString = bundle.getString("index");
                LogUtil.d("CCScrollX", "" + scrollX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCategoryContainer.setVisibility(View.VISIBLE);
            if (scrollX != null) {
                mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
                // This parse needs indexString to be set whenever scrollX is, which holds because
                // onCategoryChange writes both together.
                mCategoryContainer.setCategorys(categories, Integer.parseInt(indexString));
            } else {
                mCategoryContainer.setScrollX(0);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this discards and re-instantiates every
        // page under the new configuration.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Without an intent there is nothing to show, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }
        mImages = intent.getParcelableArrayListExtra("gallery_images");
        if (intent.getSerializableExtra("GalleryDetailOption") != null)
            mGalleryDetailOption = (GalleryDetailOption) intent.getSerializableExtra("GalleryDetailOption");
        // The screen closes only when neither the option nor the gallery_images extra supplies any
        // image.
        if (mGalleryDetailOption == null || mGalleryDetailOption.images == null || mGalleryDetailOption.images.size() == 0) {
            if (mImages == null || mImages.size() == 0) {
                finish();
                return;
            }
        }

        int index = intent.getIntExtra("gallery_index", 0);
        mGalleryScrollx = intent.getIntExtra("gallery_scrollx", 0);
        hideDownload = intent.getBooleanExtra("gallery_hide_download", false);
        categoryIndex = intent.getIntExtra("gallery_category_index", 0);

        // A GalleryDetailOption, when present, overrides all four intent extras and the image
        // list.
        if (mGalleryDetailOption != null) {
            index = mGalleryDetailOption.galleryIndex;
            mGalleryScrollx = mGalleryDetailOption.galleryScrollx;
            hideDownload = mGalleryDetailOption.hideDownload;
            categoryIndex = mGalleryDetailOption.categoryIndex;
            mImages = mGalleryDetailOption.images;
        }

        setContentView(R.layout.common_activity_gallery_deatil);
        mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mShareButton = (Button) findViewById(R.id.icon_share);
        mImageAlbumBtn = findViewById(R.id.icon_img_album);
        mDownLoadButton = (Button) findViewById(R.id.icon_download);
        linearLayout = (LinearLayout) findViewById(R.id.contentContainer);
        imageGuideView = (LinearLayout) findViewById(R.id.gallery_guide_img);
        mGalleryBottomBar = (FrameLayout) findViewById(R.id.gallery_bottom_bar);
        mTitleArrowIv = findViewById(R.id.img_title_arrow_iv);
        mImgTitleLayout = findViewById(R.id.img_title_layout);
        mContentShadow = findViewById(R.id.img_content_shadow);

        if (mGalleryDetailOption != null) {
            // The class needs a constructor taking a single Context and must extend
            // GalleryDetailCustomBaseView. Any exception, or an instance of another type, leaves
            // operationView null and the bottom bar unchanged.
            if (mGalleryDetailOption.customViewClass != null) {

                try {
                    Constructor constructor = mGalleryDetailOption.customViewClass.
                            getDeclaredConstructor(new Class[]{Context.class});
                    Object object = constructor.newInstance(this);
                    if (object != null && object instanceof GalleryDetailCustomBaseView) {
                        operationView = (GalleryDetailCustomBaseView) object;
                        mGalleryBottomBar.addView((View) object);
                        mGalleryBottomBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    operationView = null;
                }

            }
        }
        // The content shadow shows only when a custom bottom bar exists.
        if (operationView == null) {
            mContentShadow.setVisibility(View.GONE);
        } else {
            mContentShadow.setVisibility(View.VISIBLE);
        }

        // Sharing is offered when either a hybrid share list or a native share source is set on
        // Gallery; showShareDialog and the long-press menu test the same two fields.
        if (Gallery.hybridShareDataList == null && Gallery.nativeShareDataSourceListener == null) {
            mShareButton.setVisibility(View.GONE);
        } else {
            mShareButton.setVisibility(View.VISIBLE);
        }

        if (hideDownload) {
            mDownLoadButton.setVisibility(View.GONE);
        } else {
            mDownLoadButton.setVisibility(View.VISIBLE);
        }
        if (Gallery.onClickImageAlbumBtn != null) {
            mImageAlbumBtn.setVisibility(View.VISIBLE);
        } else {
            mImageAlbumBtn.setVisibility(View.GONE);
        }


        mContentContainer = findViewById(R.id.contentContainer);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // The map is keyed by category title, the key used both below and in onCategoryChange.
        // Gallery.parseModle receives the images together with this list and the map.
        categories = new ArrayList<String>();
        categories.add("全部");
        mHashMap = new HashMap<String, ArrayList<ImageItem>>();
        //解析传进来的model
        Gallery.parseModle(mImages, categories, mHashMap);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mPageNumTextView = (TextView) findViewById(R.id.page_num);
        mDescriptionTextView = (TextView) findViewById(R.id.description);

        mViewPager.setOnPageChangeListener(this);

        // A title with no map entry falls back to the full image list, and an empty result closes
        // the screen.
        ArrayList<ImageItem> images = mHashMap.get(categories.get(categoryIndex));
        if (images == null) {
            images = mImages;
        }

        if (images == null || images.isEmpty()) {
            finish();
            return;
        }

        // The start index is clamped into the list: with 5 images, 7 becomes 4 and -1 becomes 0.
        if (index < 0) {
            index = 0;
        } else if (index >= images.size()) {
            index = images.size() - 1;
        }

        mImageAdapter = new ImageAdapter(this, images, mGalleryDetailOption);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(index);
        //PageView预加载下一页的缓存，默认1
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(GalleryView.PAGER_MARGIN); //设置margin,同时把画廊页的图向右间隔

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mCategoryContainer.setCategorys(categories, categoryIndex);
        }

        // A category switch is ignored in full-screen mode. Otherwise it first saves index, title
        // and bar scroll into bundle for later use by onConfigurationChanged and by the back
        // result. Index 0 reuses the existing adapter with the full list, and any other index gets
        // a fresh adapter over that title's list.
        mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {

            @Override
            public void onCategoryChange(String title, int index) {
                if (mFullScreenMode) {
                    return;
                }

                bundle.putString("index", "" + index);
                bundle.putString("categoryName", "" + title);
                bundle.putString("scrollX", "" + mCategoryContainer.getScrollX());
                LogUtil.d("CategoryChangeScrollX", "" + mCategoryContainer.getScrollX());
                categoryIntent.putExtras(bundle);
                if (index == 0) {
                    mImageAdapter.setData(mImages);
                    mViewPager.setAdapter(mImageAdapter);
                } else {
                    mViewPager.setAdapter(new ImageAdapter(GalleryDetailActivity.this, mHashMap.get(title), mGalleryDetailOption));
                }
                // Refreshes the title, counter and description for the first page of the new list.
                onPageSelected(0);
            }
        });
        final int position = index;

        // Deferred by 5 ms on the bar's queue, this scrolls the category bar to the requested
        // offset and refreshes the labels for the clamped start page. No turn is logged unless the
        // pager has already been touched.
        mCategoryContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCategoryContainer.scrollTo(mGalleryScrollx, 0);
                onPageSelected(position);
            }
        }, 5);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation != Surface.ROTATION_90) {
            getWindowManager().getDefaultDisplay().getRotation();
        }

        // The guide appears only on the first opening. The flag is written at once with commit,
        // and the guide hides after 4 seconds or on a drag of more than 20 px (see onSlideDown).
        final SharedPreferences share = getSharedPreferences(GalleryDetailActivityTag, MODE_PRIVATE);
        boolean hasShow = share.getBoolean("has_show_gallery", false);
        if (!hasShow) {
            imageGuideView.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGuideViewInVisiable();
                }
            }, 4 * 1000);
            share.edit().putBoolean("has_show_gallery", true).commit();
        } else {
            setGuideViewInVisiable();
        }
        // 100dp converted to pixels, for example 300 px at density 3.
        SCROLL_HEIGHT = ResoucesUtils.getPixelFromDip(this, 100f);

        CustomScrollingMovementMethod customScrollingMovementMethod = new CustomScrollingMovementMethod();
        customScrollingMovementMethod.setOnTouchListener(new CustomScrollingMovementMethod.TouchListener() {

            @Override
            public void onTouch(TextView view, MotionEvent event) {
                view.getLineCount();
            }
        });
        mDescriptionTextView.setMovementMethod(customScrollingMovementMethod);
        // Returns false so the pager still scrolls normally; the listener only records the touch.
        // On finger-up it consumes isCanJumpWhenUp: the dismiss type closes with the bottom slide
        // animation, and the back type animates to mPosition.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isHasTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isCanJumpWhenUp) {
                        isCanJumpWhenUp = false;
                        if (mGalleryDetailOption != null) {
                            if (mGalleryDetailOption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_DISMISS) {
                                finish();
                                overridePendingTransition(R.anim.common_anim_gallery_bottom_in, R.anim.common_anim_gallery_bottom_out);
                            } else if (mGalleryDetailOption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_BACK) {
                                mViewPager.setCurrentItem(mPosition, true);
                            }
                        }

                    }
                }
                return false;
            }
        });
        callLog();
    }

    /**
     * Copies the large image out of the image loader's disk cache, so only an image already cached
     * on disk can be saved. The copy goes to a timestamped .jpg in a fixed folder under external
     * storage, and then the media scanner is asked to index it. A missing cache file, denied
     * storage, a failed copy or any exception all end in the failure toast.
     */
    private void savePhotoAction(ImageItem item) {
        if (item == null) {
            return;
        }

        String picUrl = item.largeUrl;
        boolean isSaveSuccess = false;

        File file = CtripImageLoader.getInstance().getFileFromDiskCache(picUrl);
        if (file != null && file.exists()) {
            File storageDir = GalleryDetailActivity$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_os_EnvironmentHook_getExternalStorageDirectory();
            // 无法访问外部存储时按保存失败处理
            if (storageDir != null) {
                String dirPath = storageDir.getAbsolutePath() + "/FSaCdeR2e/" + File.separator + "shortcut";
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // The name comes from System.currentTimeMillis, so saves made at different
                // milliseconds do not overwrite each other.
                String imgPath = dirPath + File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";
                File imgFile = new File(imgPath);
                FileInputStream fistream = null;
                try {
                    fistream = new FileInputStream(file);
                    if (FileUtil.copyFile(fistream, new FileOutputStream(imgFile))) {
                        String path = "file://" + imgFile.getAbsolutePath();
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
                        sendBroadcast(intent);
                        isSaveSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cache file's stream is closed in every path, even after a failed copy.
                    if (fistream != null) {
                        try {
                            fistream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        if (isSaveSuccess) {
            CommonUtil.showToast("图片保存成功");
        } else {
            CommonUtil.showToast("图片保存失败");
        }
    }

    @Override
    public void onClick(View v) {
        // While in full-screen mode, all toolbar clicks are ignored.
        if (mFullScreenMode) {
            return;
        }
        if (v.getId() == R.id.back_btn) {
            // Back returns RESULT_OK with categoryIntent, carrying the last category choice to the
            // caller.
            setResult(RESULT_OK, categoryIntent);
            finish();
        } else if (v.getId() == R.id.icon_share) {
            showShareDialog();
            actionLog("share");
        } else if (v.getId() == R.id.icon_download) {
            // The item comes from whichever adapter is current, so after a category change it
            // belongs to that category's list. getCurrentItem is used directly as the list index.
            ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
            ImageItem item =
                    adapter.arrayList.get(mViewPager.getCurrentItem());
            savePhotoAction(item);
            actionLog("download");
        } else if (v.getId() == R.id.icon_img_album) {
            if (Gallery.onClickImageAlbumBtn != null) {
                Gallery.onClickImageAlbumBtn.onclick();
            }
            actionLog("sidebar");
        }
    }

    /**
     * Called from image taps and the error view. It closes without setting a result, unlike the
     * back button.
     */
    private void onPhotoClick() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every scroll frame is checked for a drag past the last image.
        scrollToLastTip(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {

        // Moving to a lower index logs "forward", and any other move logs "backward"; nothing is
        // logged before the first touch.
        if (isHasTouch) {
            if (mPosition > position) {
                turnLog("forward");
            } else {
                turnLog("backward");
            }
        }
        mPosition = position;
        try {
            ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
            if (mGalleryDetailOption != null) {
                // For the back type, selecting the tips page (index equal to the list size)
                // animates back to the last image and skips the label update. The resulting
                // selection of the last image then updates the labels.
                if (mGalleryDetailOption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_BACK) {
                    if (position == adapter.arrayList.size()) {
                        //滚动到了末尾提示页，跳回最后一张
                        mViewPager.setCurrentItem(position - 1, true);
                        return;
                    }
                }
            }
            final ImageItem imageItem = adapter.arrayList.get(adapter.getPosition(position));
            String title = imageItem.name;
            mTitleTextView.setText(title == null ? "" : title);
            // Example: position 2 in a list of 10 gives "3/10". The part before the slash, "3", is
            // drawn at 17dp, and "/10" at 12dp.
            String pageText = (adapter.getPosition(position) + 1) + "/"
                    + (adapter.arrayList.size());
            String[] preStr = pageText.split("/");
            SpannableString pageString = new SpannableString(pageText);
            AbsoluteSizeSpan size = new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(17));
            AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(12));
            pageString.setSpan(size, 0, preStr[0].length(), 0);
            pageString.setSpan(size2, preStr[0].length(), pageText.length(), 0);
            mPageNumTextView.setText(pageString, TextView.BufferType.SPANNABLE);
            mPageNumTextView.setTextColor(Color.WHITE);
            // A null description is replaced with "" on the item itself, so the change persists
            // for later visits to that page.
            if (imageItem.description == null) {
                imageItem.description = "";
            }

            // The description scrolls inside its own bounds through the movement method, so it is
            // reset to the top before the new page's text is shown.
            mDescriptionTextView.scrollTo(0, 0);
            mDescriptionTextView.setText(imageItem.description);

            // The title row becomes a link only when the item has a titleJumpUrl. Otherwise its
            // listener is removed, so a link set for an earlier page cannot fire.
            if (StringUtil.isNotEmpty(imageItem.titleJumpUrl)) {
                mTitleArrowIv.setVisibility(View.VISIBLE);
                mImgTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtripH5Manager.openUrl(GalleryDetailActivity.this, imageItem.titleJumpUrl, null);
                        clickTitleLinkLog();
                    }
                });
            } else {
                mTitleArrowIv.setVisibility(View.GONE);
                mImgTitleLayout.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 不同手机返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a held back key is handled, and it returns the same category
        // result as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, categoryIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation by first deciding whether the
     * natural orientation is portrait: rotation 0 or 180 with height above width, or 90 or 270
     * with width above height. Example: rotation 90 at 1920x1080 counts as naturally portrait and
     * yields SCREEN_ORIENTATION_LANDSCAPE. Rotation 90 at 1080x1920 takes the else branch and
     * yields PORTRAIT.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // 设备自然方向为竖屏
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    LogUtil.e("TAG", "Unknown screen orientation. Defaulting to portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // 设备自然方向为横屏
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    LogUtil.e("TAG", "Unknown screen orientation. Defaulting to landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    /**
     * Pager adapter over one image list, with an extra end-tips page after the last image when the
     * option's showEndTipsType is positive. Each image page loads the large URL and wires tap,
     * reload, drag and long-press handling back to the activity.
     */
    private class ImageAdapter extends PagerAdapter {
        private static final String BIG_IMAGE_TAG = "big_image_tag";
        private static final String END_TAG = "end_tag";
        public ArrayList<ImageItem> arrayList;
        /**
         * Display options shared by all pages: a fallback drawable for an empty URI or a failure,
         * no placeholder while loading, disk caching on (savePhotoAction reads from that cache),
         * fit-center scaling, and RGB_565 bitmaps, which use 2 bytes per pixel and have no alpha.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_pic_loading_s)
                // 如果uri为空的默认加载图片
                .showImageOnFail(R.drawable.common_pic_loading_s) // 加载失败默认加载图片
                .showImageOnLoading(null) // 正在加载时的默认加载图片
                .cacheOnDisk(true) // 是否开启缓存
                .setScaleType(ImageView.ScaleType.FIT_CENTER).setBitmapConfig(Bitmap.Config.RGB_565).build();

        private LayoutInflater inflater;
        private GalleryDetailActivity activity;
        private GalleryDetailOption mGalleryoption;
        /**
         * When true, positions wrap through getPosition and the count becomes Integer.MAX_VALUE.
         */
        private boolean isInfiniteLoop = false;

        ImageAdapter(GalleryDetailActivity activity, ArrayList<ImageItem> arrayList, GalleryDetailOption mGalleryoption) {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.arrayList = arrayList;
            this.mGalleryoption = mGalleryoption;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Example: 5 images with a positive showEndTipsType give 6 pages, page 5 being the
            // tips page. With no option, or a type of 0 or less, there are 5 pages.
            if (isInfiniteLoop) {
                return Integer.MAX_VALUE;
            } else {
                if (mGalleryoption != null) {
                    return mGalleryoption.showEndTipsType > 0 ? arrayList.size() + 1 : arrayList.size();
                } else {
                    return arrayList.size();
                }
            }
        }

        //获取数据原始大小
        public int getRelCount() {
            if (arrayList == null)
                return 0;
            return arrayList.size();
        }

        @Override
        public float getPageWidth(int position) {
            // The page at index size is the tips page. It takes a third of the pager width, so it
            // only peeks in beside the last image.
            if (position == arrayList.size()) {
                return 1 / 3f;
            }
            return super.getPageWidth(position);
        }

        /**
         * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged here discards and
         * rebuilds every page for the new list.
         */
        public void setData(ArrayList<ImageItem> arrayList) {
            this.arrayList = arrayList;
            this.notifyDataSetChanged();
        }

        //根据position获取相对arraylist的位置 避免索引溢出
        private int getPosition(int position) {
            // In loop mode, position 12 over 5 images maps to index 2. Otherwise the position
            // passes through unchanged.
            return isInfiniteLoop ? position % arrayList.size() : position;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The tips page is built only when an option with a positive showEndTipsType exists.
            if (position == arrayList.size()) {//在末尾添加一张提示页
                if (mGalleryoption != null) {
                    if (mGalleryoption.showEndTipsType > 0) {
                        View imageLayout = inflater.inflate(R.layout.common_item_pager_image_endtips_layout, view, false);
                        TextView endTipstv = (TextView) imageLayout.findViewById(R.id.end_tips_tv);
                        // Left padding is 15dp minus the pager margin, floored at 0. For example,
                        // 45 px minus a 30 px margin gives 15 px.
                        int margin = DeviceUtil.getPixelFromDip(15) - GalleryView.PAGER_MARGIN;
                        imageLayout.setPadding(margin < 0 ? 0 : margin, 0, 0, 0);
                        if (mGalleryoption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_DISMISS) {
                            // One character per line makes the tip read vertically inside the
                            // narrow third-width page.
                            endTipstv.setText("继\n续\n滑\n动\n进\n入\n全\n部\n图\n片\n页");
                        } else if (mGalleryoption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_BACK) {
                            endTipstv.setText("已\n经\n看\n完\n了");
                        }
                        imageLayout.setTag(END_TAG);
                        view.addView(imageLayout, 0);
                        return imageLayout;
                    }
                }
            }
            final View imageLayout = inflater.inflate(R.layout.common_item_pager_image, view, false);
            final View loadErroView = imageLayout.findViewById(R.id.load_erro_view);
            View reloadBtn = imageLayout.findViewById(R.id.image_reload_btn);
            final DragPhotoView imageView = (DragPhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            final ImageItem imageItem = arrayList.get(getPosition(position));
            // Drag callbacks reach the activity's onSlideDown and onSlideUp. A tap on the image or
            // on the error view closes the gallery, and the reload button repeats the load into
            // the same views.
            imageView.setDownListener(activity);
            imageView.setMinimumScale(1f);
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    activity.onPhotoClick();
                }
            });
            loadErroView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onPhotoClick();
                }
            });


            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLargeImage(imageItem, spinner, loadErroView, imageView);
                }
            });

            loadLargeImage(imageItem, spinner, loadErroView, imageView);

            view.addView(imageLayout, 0);

            return imageLayout;
        }

        /**
         * Hides the error view, then loads largeUrl with the shared options. The callbacks show
         * the spinner while loading. On failure they clear the image and show the error view; on
         * success they show the bitmap and install its long-press menu. Exceptions inside the
         * callbacks are swallowed.
         */
        private void loadLargeImage(final ImageItem imageItem, final View spinner, final View loadErroView, final DragPhotoView imageView) {
            loadErroView.setVisibility(View.GONE);
            CtripImageLoader.getInstance().loadBitmap(imageItem.largeUrl, options, new ImageLoadListener() {

                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                    try {
                        spinner.setVisibility(View.VISIBLE);
                        loadErroView.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                    try {
                        spinner.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                        loadErroView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                    try {
                        spinner.setVisibility(View.GONE);
                        loadErroView.setVisibility(View.GONE);
                        imageView.setImageBitmap(loadedImage);
                        // The long-press menu exists only after a successful load, since it needs
                        // the bitmap for QR decoding.
                        setOnLongClickListener(imageView, loadedImage, imageItem);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key when the key is the view returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged, from setData or a configuration
            // change, rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }


    /**
     * dis is the drag distance reported by DragPhotoView, and anything beyond 20 px hides the
     * guide. The window alpha drops by half the ratio to SCROLL_HEIGHT: with SCROLL_HEIGHT 300, a
     * 150 px drag gives 1 - 150/300/2 = 0.75, and a 600 px drag gives 0.
     */
    @Override
    public void onSlideDown(int dis) {
        if (dis > 20) {
            setGuideViewInVisiable();
        }
        dimBackground(1 - dis * 1f / SCROLL_HEIGHT / 2);
    }

    @Override
    public void onSlideUp(boolean isMaxState, boolean isHorizontal) {
        if (isMaxState) {
            dimBackground(1);
            if (isHorizontal) {
                finish();
                overridePendingTransition(R.anim.common_anim_gallery_bottom_in, R.anim.common_anim_gallery_bottom_out);
            }
        } else {
            dimBackground(1);
        }
    }

    /**
     * Sets alpha on the window's layout attributes, so the image and the toolbars fade together.
     */
    public void dimBackground(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    public void setGuideViewInVisiable() {
        imageGuideView.setVisibility(View.INVISIBLE);
    }


    /**
     * Runs on every scroll frame and re-decides isCanJumpWhenUp from scratch, where position is
     * the leftmost visible page. Only the two end-tips types act, and only when the current
     * adapter has a list.
     */
    private void scrollToLastTip(int position, float positionOffset, int positionOffsetPixels) {
        if (mGalleryDetailOption == null) {
            return;
        }
        if (mGalleryDetailOption.showEndTipsType != Gallery.SHOW_END_TIPS_TYPE_END_BACK && mGalleryDetailOption.showEndTipsType != Gallery.SHOW_END_TIPS_TYPE_END_DISMISS) {
            return;
        }
        ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
        if (adapter == null || adapter.arrayList == null)
            return;
        if (mGalleryDetailOption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_DISMISS) {
            // position is the page at the left edge and positionOffsetPixels its offset in pixels. Type 1 arms the
            // action only once the last image is dragged at least 70dp minus PAGER_MARGIN past its
            // edge. Type 2 arms on any drag past the last image. The ViewPager touch listener acts
            // on this flag at ACTION_UP.
            if (position == adapter.arrayList.size() - 1 && positionOffsetPixels >= DeviceUtil.getPixelFromDip(70) - GalleryView.PAGER_MARGIN) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        } else if (mGalleryDetailOption.showEndTipsType == Gallery.SHOW_END_TIPS_TYPE_END_BACK) {
            if (position == adapter.arrayList.size() - 1 && positionOffsetPixels > 0) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        }
    }

    /**
     * The QR code is decoded from the loaded bitmap through the Bus on the calling thread, and the
     * time taken is logged. The menu offers save unless downloads are hidden, share when a share
     * source is set, and the QR entry when decoding gave text. With no entry the method returns
     * false, so the press is not consumed.
     */
    private void setOnLongClickListener(ImageView view, final Bitmap bitmap, final ImageItem imageItem) {
        if (imageItem == null)
            return;

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean isHasActionShow;
                isHasActionShow = false;
                long time1 = System.currentTimeMillis();

                if (bitmap == null) {
                    return false;
                }
                final String qrUrl = (String) Bus.callData(null, "qrcode/decodeBitmap2Url", bitmap);

                long time2 = System.currentTimeMillis();
                LogUtil.d("pageViewAdapter", "qr cost time = " + (time2 - time1));
                final ActionSheet mActionSheet = new ActionSheet(GalleryDetailActivity.this);
                if (!hideDownload) {
                    mActionSheet.addMenuItem(saveActionName);
                    isHasActionShow = true;
                }

                if (Gallery.hybridShareDataList != null || Gallery.nativeShareDataSourceListener != null) {
                    mActionSheet.addMenuItem(shareActionName);
                    isHasActionShow = true;
                }

                if (!TextUtils.isEmpty(qrUrl)) {
                    mActionSheet.addMenuItem(qrActionName);
                } else {
                    if (isHasActionShow == false) {
                        return false;
                    }
                }


                mActionSheet.setCancelable(true);
                mActionSheet.setCanceledOnTouchOutside(true);
                mActionSheet.setMenuListener(new ActionSheet.MenuListener() {

                    @Override
                    public void onItemSelected(int index, String content) {
                        // Entries are identified by their label text, so these comparisons must
                        // use the same constants passed to addMenuItem above. Each choice and a
                        // cancel are logged as press actions.
                        if (saveActionName.equals(content)) {
                            mActionSheet.dismiss();
                            savePhotoAction(imageItem);
                            longClickActionLog("download");
                        } else if (shareActionName.equals(content)) {
                            GalleryDetailActivity.this.showShareDialog();
                            mActionSheet.dismiss();
                            longClickActionLog("share");
                        } else if (qrActionName.equals(content)) {
                            try {
                                jumpFromQRcode(qrUrl, GalleryDetailActivity.this);
                                longClickActionLog("qrcode");
                            } catch (Exception e) {
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        longClickActionLog("cancel");
                    }
                });
                mActionSheet.show();
                return true;
            }
        });

    }

    private void jumpFromQRcode(String qrContent, Activity activity) {


        if (activity == null) {
            return;
        }

        UriUtis.UriType uriType = UriUtis.obtainUriTypeFromQrcode(qrContent);
        boolean isNormalScan = false;
        try {
            // Any parse failure, including a null path, leaves isNormalScan false.
            Uri uri = Uri.parse(qrContent.toLowerCase());
            isNormalScan = uri.getPath().contains("/qr/scan/normal");
        } catch (Exception e) {
        }

        // A normal-scan link gets "?" plus Base64 JSON of the build id, app version name and
        // client id appended before routing.
        if (isNormalScan) {
            JSONObject object = new JSONObject();
            try {

                object.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
                object.put("versionName", H5Util.getAppVersion(activity));
                object.put("cid", ClientID.getClientID());
                qrContent += "?" + Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (uriType) {
            case INNER:
                if (!qrContent.startsWith("ctrip://")) {
                    Uri utis = Uri.parse(qrContent);
                    HashMap<String, String> valueHashMap = CtripURLUtil.getValueMap(utis);

                    String open_url = valueHashMap.get("app_open_url");
                    try {
                        // If decoding throws UnsupportedEncodingException, the original content is
                        // kept and passed on.
                        qrContent = new String(Base64.decode(open_url, Base64.DEFAULT), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                UriUtis.jump4SchemeCtrip(qrContent);
                break;
            case INNER_HTTP:
                UriUtis.jump4SchemeHTTP(activity, qrContent);
                break;
            case EXTERNAL_HTTP:
                showJumpDialog(qrContent, "dialog_type_uri", activity);
                break;
            case CRN:
                UriUtis.jump4CRN(activity, qrContent);
                break;
            case ILLEGAL:
                if (qrContent.startsWith("ctrip-ubt://")) {
                    UBTMobileAgent.getInstance().processURL(qrContent);
                } else {
                    showJumpDialog(qrContent, "dialog_type_plain", activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown through the support fragment manager only when the given activity is a
     * FragmentActivity; for any other activity nothing appears.
     */
    private void showJumpDialog(String qrCode, String type, Activity activity) {
        QRScanDialogFragment fragment = new QRScanDialogFragment();
        fragment.setDialogType(type);
        fragment.setQrCode(qrCode);
        if (activity instanceof FragmentActivity) {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * Shares the current image, and the hybrid list takes priority when both share sources are
     * set. The native path keeps the title, message and page URL from the source's model but swaps
     * in this image's URL. Share results are ignored.
     */
    public void showShareDialog() {
        ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
        final ImageItem item =
                adapter.arrayList.get(mViewPager.getCurrentItem());
        if (Gallery.hybridShareDataList != null) {
            //hybrid分享
            JSONArray dataList = Gallery.hybridShareDataList;

            try {
                // optJSONObject returns the list's own objects, so writing imageUrl changes the
                // static list in place. A non-object entry yields null, and the resulting
                // exception stops the loop with the remaining entries unchanged.
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject jsonObject = dataList.optJSONObject(i);
                    jsonObject.put("imageUrl", item.largeUrl);
                    dataList.put(i, jsonObject);
                }
            } catch (Exception e) {
            }

            H5SharePlugin.callShareAction(GalleryDetailActivity.this, null, dataList, Gallery.galleryBusinessCode, false, null);
        } else if (Gallery.nativeShareDataSourceListener != null) {
            //native分享
            CTShare shareService = new CTShare(GalleryDetailActivity.this, Gallery.galleryBusinessCode);
            shareService.doCustomShare(new CTShare.CTShareDataSourceListener() {
                @Override
                public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                    CTShareModel model = Gallery.nativeShareDataSourceListener.getShareModel(shareType);
                    return new CTShareModel(model.getTitle(), model.getMessage(), model.getWebpageUrl(), item.largeUrl);
                }
            }, new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult result,
                                               CTShare.CTShareType shareType, String remark) {


                }
            });
        }
    }

    /**
     * UBT 打日志
     */
    private void callLog() {
        // Logged once per opening, from the end of onCreate.
        HashMap<String, Object> hashMap = getLogMap();
        CtripActionLogUtil.logTrace("o_platform_imageview_call", hashMap);

    }

    /**
     * UBT 下载 分享 侧边栏
     */
    private void actionLog(String action) {
        HashMap<String, Object> hashMap = getLogMap();
        hashMap.put("action", action);
        CtripActionLogUtil.logCode("c_platform_imageview_action", hashMap);
    }

    /**
     * UBT 长按
     */
    private void longClickActionLog(String action) {
        HashMap<String, Object> hashMap = getLogMap();
        hashMap.put("action", action);
        CtripActionLogUtil.logCode("c_platform_imageview_press", hashMap);
    }

    /**
     * UBT 退出
     */
    private void exitLog() {
        HashMap<String, Object> hashMap = getLogMap();
        CtripActionLogUtil.logCode("c_platform_imageview_close", hashMap);
    }

    private void clickTitleLinkLog() {
        HashMap<String, Object> hashMap = getLogMap();
        CtripActionLogUtil.logCode("c_platform_imageview_title", hashMap);
    }

    private void turnLog(String turn) {
        HashMap<String, Object> hashMap = getLogMap();
        hashMap.put("turn", turn);
        CtripActionLogUtil.logCode("c_platform_imageview_page", hashMap);
    }

    /**
     * Base fields for every log event: the gallery business code, which may be null, and mode
     * "page". Each call builds a new map, so callers can add their own keys.
     */
    private HashMap<String, Object> getLogMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("biztype", Gallery.galleryBusinessCode);
        hashMap.put("mode", "page");
        return hashMap;
    }
}
