/*
 * Shows a list of images as swipeable pages in a ViewPager, with an optional narrow end page of
 * vertical tip text after the last image. Each image page loads a small picture first and then a
 * large one into the same views, and tracks which one is shown through a view tag. When a page
 * first opens, or when it is tapped or dragged away, it animates between the thumbnail's on-screen
 * rectangle and a full-width rectangle while fading the pager background. A long press on a loaded
 * large image opens a menu to save, share, or act on a QR code decoded from that bitmap. Callers
 * must keep setmPosition, setFirstInPosition and setIsAddPosition in step with the pager.
 */
package ctrip.common.view.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.bus.Bus;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.util.H5Util;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.common.R;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 滑动图片Adapter
 */
public class PageViewAdapter extends PagerAdapter {
    /**
     * The screen height and width fields are captured only by the full constructor, so the short
     * constructor leaves them at 0.
     */
    private static final String TAG = "PageViewAdapter";
    private Activity activity;
    private View viewPage;
    private LayoutInflater inflater;
    public List<ImageItem> arrayList;
    /**
     * When true, getCount reports Integer.MAX_VALUE and getPosition wraps page indexes back into
     * the list.
     */
    private boolean isInfiniteLoop = false;
    /**
     * Pager index whose page plays the enter animation from the thumbnail, compared against
     * realPosition in instantiateItem.
     */
    private int firstInPosition = 0;
    /**
     * Duration in milliseconds of the closing animation; the opening animation uses a fixed 300.
     */
    private long timeAnimal = 250;
    /**
     * Height available for an image: real screen height minus status bar and navigation bar, used
     * to center and cap the animated image.
     */
    private int screenEnaleHeight = 0;
    private int screenWidth = 0;
    private GalleryView.GalleryGoneListener listener;
    private ActionSheet mActionSheet;
    /**
     * Index of the page the long-press menu acts on; it must be below arrayList.size() for the
     * menu to open, which excludes the end tips page.
     */
    private int mPosition;
    private GalleryView.GalleryOption galleryOption;
    /**
     * Offset added to pager indexes before wrapping in infinite-loop mode; setIsAddPosition adds
     * to it rather than replacing it.
     */
    private int isAddPosition;
    /**
     * While true, getItemPosition returns POSITION_NONE for every page so the ViewPager rebuilds
     * all pages after notifyDataSetChanged.
     */
    private boolean mIScreenChange;//是否屏幕旋转
    /**
     * Set after the first enter animation runs, so pages recreated later for firstInPosition do
     * not animate in again.
     */
    private boolean hasAnimalIn;


    /**
     * Values stored under R.id.load_image_type on the PhotoView to record whether the small or the
     * large bitmap is currently shown; callbacks compare against them to keep a late small image
     * from replacing a large one.
     */
    public static final String SMALL_IMAGE_TAG = "small_image_tag";
    public static final String BIG_IMAGE_TAG = "big_image_tag";
    /**
     * Tag on the end tips page, read by getItemPosition so that page is always rebuilt.
     */
    public static final String END_TAG = "end_tag";
    /**
     * Page most recently passed to setPrimaryItem, read by closeCurrItemView.
     */
    private View mCurrentView;
    private GalleryView galleryView;

    /**
     * Leaves listener, galleryOption and galleryView null and both screen sizes at 0, so no end
     * tips page is added and animations compute from zero sizes.
     */
    public PageViewAdapter(Activity context, List<ImageItem> arrayList, View viewPage) {
        inflater = LayoutInflater.from(context);
        activity = context;
        this.arrayList = arrayList;
        this.viewPage = viewPage;
    }

    public PageViewAdapter(GalleryView gallery, Activity context, List<ImageItem> arrayList,
                           View viewPage, GalleryView.GalleryOption option, GalleryView.GalleryGoneListener listener) {
        inflater = LayoutInflater.from(context);
        activity = context;
        this.arrayList = arrayList;
        this.viewPage = viewPage;
        this.listener = listener;
        this.galleryOption = option;
        this.galleryView = gallery;
        screenWidth = DeviceUtil.getScreenWidth();
        if (option != null) {
            // Example: real height 2340, status bar 60, navigation bar 120 gives 2160 pixels for
            // images.
            screenEnaleHeight = GalleryUtil.getRealScreenHeight(activity) - option.statusBarHeight -
                    GalleryUtil.getNavigationBarHeight(activity);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the views themselves, so the object handed back by instantiateItem is the view
        // to remove.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: five images with showEndTipsType 1 give a count of 6; index 5 is the end tips
        // page.
        int count;
        if (isInfiniteLoop) {
            count = Integer.MAX_VALUE;
        } else {
            if (galleryOption != null && galleryOption.showEndTipsType > 0) {
                count = arrayList.size() + 1;
            } else {
                count = arrayList.size();
            }
        }
        return count;
    }

    /**
     * Number of real images, ignoring the end page and infinite loop; 0 when the list is null.
     */
    public int getRelCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * Replacing the list and notifying makes the ViewPager re-query getItemPosition for each
     * existing page.
     */
    public void setData(ArrayList<ImageItem> images) {
        this.arrayList = images;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    private int getPosition(int position) {
        // Example with infinite loop, five images and isAddPosition 2: page 4 maps to (4 + 2) % 5
        // = 1. An empty list would divide by zero here.
        return isInfiniteLoop ? (position + isAddPosition) % arrayList.size() : position;
    }

    @Override
    public float getPageWidth(int position) {
        // Only the end tips page sits at index arrayList.size(), since without it getCount equals
        // the size; it takes a third of the pager width so it shows beside the last image instead
        // of as a full page.
        if (position == arrayList.size()) {
            return 0.33333333f;
        } else {
            return super.getPageWidth(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to destroy and recreate a page; otherwise the default
        // keeps existing pages in place.
        if (mIScreenChange) {
            return POSITION_NONE;
        } else {
            View view = (View) object;
            if (END_TAG.equals(String.valueOf(view.getTag()))) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int realPosition) {
        // The end page exists only when getCount added one to the list size.
        if (realPosition == arrayList.size() && galleryOption != null && galleryOption.showEndTipsType > 0) {
            View viewEnd = inflater.inflate(R.layout.common_item_pager_image_endtips_layout, container, false);
            TextView text = viewEnd.findViewById(R.id.end_tips_tv);
            // Left padding is 15dp minus the pager margin, clamped at 0 so a large margin cannot
            // give negative padding.
            int paddingLeft = DeviceUtil.getPixelFromDip(15) - GalleryView.PAGER_MARGIN;
            viewEnd.setPadding(paddingLeft < 0 ? 0 : paddingLeft, 0, 0, 0);
            // Tip text is laid out one character per line so it reads vertically in the narrow
            // page; type 1 invites swiping on to an all-images page and type 2 says every image
            // has been seen.
            if (galleryOption.showEndTipsType == 1) {
                text.setText("继\n续\n滑\n动\n进\n入\n全\n部\n图\n片\n页");
            } else if (galleryOption.showEndTipsType == 2) {
                text.setText("已\n经\n看\n完\n了");
            }
            viewEnd.setTag(END_TAG);
            // Inserting at index 0 keeps the newly added view beneath views already in the
            // container.
            container.addView(viewEnd, 0);
            return viewEnd;
        }

        // In infinite-loop mode the pager index is wrapped to a list index before lookup.
        int position = getPosition(realPosition);
        final ImageItem imageItem = arrayList.get(position);
        final UpDownRelativeLayout mRootView = (UpDownRelativeLayout) inflater.inflate(R.layout.common_item_pager_image_pure_copy, container, false);
        final View loadErroView = mRootView.findViewById(R.id.load_erro_view);
        View reloadButton = mRootView.findViewById(R.id.image_reload_btn);
        final ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.loading);
        final PhotoView photoView = (PhotoView) mRootView.findViewById(R.id.image);
        final ImageView secondImage = (ImageView) mRootView.findViewById(R.id.second_image);
        // A minimum scale of 1 keeps the user from zooming the photo smaller than its fitted size.
        photoView.setMinimumScale(1.0f);
        LogUtil.d("gallery_log", "position = " + getPosition(realPosition) + ", url = " + imageItem.largeUrl);
        photoView.setBackgroundColor(Color.parseColor("#00000000"));
        // initView wires the taps and drag callbacks and then starts loading; the enter animation
        // runs only when this index equals firstInPosition.
        initView(mRootView, photoView, secondImage, progressBar, loadErroView, imageItem, firstInPosition == realPosition);
        // Tapping the error view closes the gallery instead of retrying.
        loadErroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissViewPager();
            }
        });
        // Retry restarts both small and large loads for this page with the same views.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(mRootView, photoView, secondImage, progressBar, loadErroView, imageItem);
            }
        });
        container.addView(mRootView, 0);
        return mRootView;
    }

    /**
     * Called after a large bitmap loads, so long press only works once the large image is shown,
     * and QR decoding runs on that same bitmap.
     */
    public void setOnLongClickListener(final ImageView photoView, final Bitmap qrBitmap) {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //图中存在二维码时，则弹出二维码对应菜单选项，如图中无二维码则不弹出
                //图中二维码识别，采用保存的bitmap直接进行二维码识别
                long startTime = System.currentTimeMillis();
                // Returning false leaves the long press unconsumed when no bitmap was stored.
                if (qrBitmap == null) {
                    return false;
                }
                // 开始二维码识别
                // 检测二维码的Bitmap
                Object qrContent = Bus.callData(null, "qrcode/decodeBitmap2Url", qrBitmap);
                final String qrCode = (qrContent == null) ? null : (String) qrContent;

                long qr_time = System.currentTimeMillis() - startTime;
                LogUtil.d("pageViewAdapter", "qr cost time = " + qr_time);

                // mPosition equal to the list size means the end tips page, which has no image to
                // save or share.
                if (mPosition < arrayList.size()) {
                    mActionSheet = new ActionSheet(activity);
                    if (galleryOption != null && galleryOption.needHideShareBtn) {
                        mActionSheet.addMenuItem("保存图片");
                    } else {
                        mActionSheet.addMenuItem("保存图片").addMenuItem("分享");
                    }
                    if (!TextUtils.isEmpty(qrCode)) {
                        mActionSheet.addMenuItem("识别图中二维码");
                    }
                    mActionSheet.setCancelable(true);
                    mActionSheet.setCanceledOnTouchOutside(true);
                    mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
                        @Override
                        public void onItemSelected(int index, String content) {
                            // Menu indexes follow the order items were added: 0 is always save; 1
                            // is share, or the QR entry when share is hidden; 2 exists only when
                            // share is shown and a QR code was found. Case 1 therefore checks the
                            // label text.
                            switch (index) {
                                case 0:
                                    //保存
                                    mActionSheet.dismiss();
                                    // Saves the item at mPosition, not necessarily the page whose
                                    // view was long pressed, so mPosition must track the current
                                    // page.
                                    GalleryHelper.savePhotoAction(activity, arrayList.get(mPosition));
                                    if (galleryView != null) {
                                        galleryView.longClickActionLog("download");
                                    }
                                    break;
                                case 1:
                                    if ("分享".equals(content)) {
                                        GalleryHelper.createNativeShareDataSource("来自携程APP", "分享图片",
                                                arrayList.get(mPosition).largeUrl,
                                                arrayList.get(mPosition).largeUrl);
                                        GalleryHelper.showShareDialog(activity, arrayList.get(mPosition).largeUrl);
                                        Map<String, String> dic = new HashMap<>();
                                        if (galleryOption != null && !StringUtil.emptyOrNull(galleryOption.buName)) {
                                            dic.put("BU", galleryOption.buName);
                                        }
                                        if (galleryView != null) {
                                            galleryView.longClickActionLog("share");
                                        }
                                        mActionSheet.dismiss();
                                    } else if ("识别图中二维码".equals(content)) {
                                        // Any exception from parsing or jumping is swallowed here
                                        // and only the QR text is logged, so a bad code never
                                        // crashes the gallery.
                                        try {
                                            jumpFromQRcode(qrCode);
                                        } catch (Exception e) {
                                            if (qrCode != null) {
                                                LogUtil.e(TAG, "unknown qr content: " + qrCode);
                                            }
                                        }
                                        if (galleryView != null) {
                                            galleryView.longClickActionLog("qrcode");
                                        }
                                    }
                                    break;
                                case 2:
                                    try {
                                        jumpFromQRcode(qrCode);
                                    } catch (Exception e) {
                                        if (qrCode != null) {
                                            LogUtil.e(TAG, "unknown qr content: " + qrCode);
                                        }
                                    }
                                    if (galleryView != null) {
                                        galleryView.longClickActionLog("qrcode");
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (galleryView != null) {
                                galleryView.longClickActionLog("cancel");
                            }
                        }
                    });
                    mActionSheet.show();
                }
                return true;
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, so identity comparison is enough.
        return view.equals(object);
    }

    /**
     * Routes decoded QR text by the type UriUtis assigns: in-app scheme links, in-app HTTP links
     * and CRN pages open directly, while external HTTP links and unrecognised text go to a
     * confirmation dialog. Exceptions propagate to the caller's catch in the long-click menu.
     */
    private void jumpFromQRcode(String intentContent) {
        UriUtis.UriType qrcodeType = UriUtis.obtainUriTypeFromQrcode(intentContent);
        boolean needParamsCurr = false;
        // Only in-app types are checked for the scan path; getPath can return null, and the
        // resulting exception is caught and leaves the flag false.
        if (qrcodeType != UriUtis.UriType.EXTERNAL_HTTP && qrcodeType != UriUtis.UriType.ILLEGAL) {
            try {
                String url = intentContent.toLowerCase();
                String parsedPath = Uri.parse(url).getPath();
                if (parsedPath.contains("/qr/scan/normal")) {
                    needParamsCurr = true;
                }
            } catch (Exception e) {
                needParamsCurr = false;
            }
        }
        // For matching scan links, client details are appended as a Base64 string after a "?" so
        // the target page can read build, version and client ID.
        if (needParamsCurr) {
            // 附带客户端信息（Base64编码的JSON）
            JSONObject localJson = new JSONObject();
            try {
                localJson.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
                localJson.put("versionName", H5Util.getAppVersion(activity));
                localJson.put("cid", ClientID.getClientID());
                String localData = Base64.encodeToString(localJson.toString().getBytes(), Base64.DEFAULT);
                intentContent = intentContent + "?" + localData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (qrcodeType) {
            case INNER:
                // Links not already in the custom scheme carry the real deep link Base64-encoded
                // in the app_open_url query parameter, which is decoded as UTF-8 and used instead.
                if (!intentContent.startsWith("ctrip://")) {
                    Uri uri = Uri.parse(intentContent);
                    Map valuesMap = CtripURLUtil.getValueMap(uri);
                    String value = (String) valuesMap.get("app_open_url");
                    try {
                        byte[] byteContent = Base64.decode(value, Base64.DEFAULT);
                        intentContent = new String(byteContent, "UTF-8");
                    } catch (UnsupportedEncodingException e2) {
                    }
                }
                UriUtis.jump4SchemeCtrip(intentContent);
                break;
            case INNER_HTTP:
                UriUtis.jump4SchemeHTTP(activity, intentContent);
                break;
            case EXTERNAL_HTTP:
                showJumpDialog(intentContent, "dialog_type_uri");
                break;
            case CRN:
                UriUtis.jump4CRN(activity, intentContent);
                break;
            case ILLEGAL:
                // Unrecognised text that uses the ctrip-ubt scheme is handed to the UBT agent
                // rather than shown to the user.
                if (intentContent.startsWith("ctrip-ubt://")) {
                    UBTMobileAgent.getInstance().processURL(intentContent);
                } else {
                    showJumpDialog(intentContent, "dialog_type_plain");
                }
                break;
            default:
                break;
        }
    }

    private void showJumpDialog(String intentContent, String dialogType) {
        QRScanDialogFragment dialogFragment = new QRScanDialogFragment();
        dialogFragment.setDialogType(dialogType);
        dialogFragment.setQrCode(intentContent);
        // The dialog is shown only when the host activity can supply a support FragmentManager;
        // otherwise nothing happens.
        if (activity instanceof FragmentActivity) {
            dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * Loads only the large image, showing the spinner unless a large image is already displayed;
     * the error view appears on failure only if no small or large bitmap was shown before.
     */
    private void loadLargeImage(final ImageItem imageItem, final ImageView photoView, final View spinner, final View loadErroView) {
        if (!BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
            spinner.setVisibility(View.VISIBLE);
        }
        loadErroView.setVisibility(View.GONE);
        CtripImageLoader.getInstance().loadBitmap(imageItem.largeUrl, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String url, ImageView view) {
            }

            @Override
            public void onLoadingFailed(String url, ImageView view, Throwable throwable) {
                spinner.setVisibility(View.GONE);
                if (!SMALL_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type))) &&
                        !BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
                    loadErroView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String url, ImageView view, Bitmap bitmap) {
                photoView.setTag(R.id.load_image_type, BIG_IMAGE_TAG);
                photoView.setImageBitmap(bitmap);
                spinner.setVisibility(View.GONE);
                loadErroView.setVisibility(View.GONE);
                setOnLongClickListener(photoView, bitmap);
            }
        });
    }

    /**
     * Starts the small and large loads in parallel. The small result is applied only if the large
     * one has not already arrived, and a large failure shows the error view only when neither
     * bitmap was ever displayed.
     */
    private void loadSmallToLargeImage(final ImageItem imageItem, final ImageView photoView, final View spinner, final View loadErroView) {
        if (!BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
            spinner.setVisibility(View.VISIBLE);
        }
        loadErroView.setVisibility(View.GONE);
        CtripImageLoader.getInstance().loadBitmap(imageItem.smallUrl, options,
                new ImageLoadListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, ImageView view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                        // Guards the race where the large bitmap finishes first; the small one
                        // must not overwrite it.
                        if (!BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
                            spinner.setVisibility(View.GONE);
                            photoView.setImageBitmap(bitmap);
                            loadErroView.setVisibility(View.GONE);
                            photoView.setTag(R.id.load_image_type, SMALL_IMAGE_TAG);
                        }
                    }
                });
        CtripImageLoader.getInstance().loadBitmap(imageItem.largeUrl, options,
                new ImageLoadListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, ImageView view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                        if (!SMALL_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type))) &&
                                !BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
                            spinner.setVisibility(View.GONE);
                            loadErroView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                        photoView.setTag(R.id.load_image_type, BIG_IMAGE_TAG);
                        photoView.setImageBitmap(bitmap);
                        spinner.setVisibility(View.GONE);
                        loadErroView.setVisibility(View.GONE);
                        setOnLongClickListener(photoView, bitmap);
                    }
                });
    }


    /**
     * The gone listener fires immediately, before the 250 ms shrink runs; on end or cancel the
     * pager is hidden and its background reset to opaque black.
     */
    public void closeAnimal(View view) {
        AnimatorSet mAnimatorSet = new AnimatorSet();
        AnimatorSet closeAnimal = closeAnimalNoPosition(view);
        mAnimatorSet = closeAnimal;
        mAnimatorSet.setDuration(250);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            listener.onGalleryGone();
        }
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewPage.setVisibility(View.GONE);
                viewPage.setBackgroundColor(Color.parseColor("#000000"));
                viewPage.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                viewPage.setVisibility(View.GONE);
                viewPage.setBackgroundColor(Color.parseColor("#000000"));
                viewPage.setAlpha(1f);
            }
        });
        mAnimatorSet.start();
    }

    private AnimatorSet closeAnimalNoPosition(View view) {
        AnimatorSet set = new AnimatorSet();
        // All four properties animate together from 1 to 0, moving the view to the parent's origin
        // while scaling it down to nothing.
        set.play(ObjectAnimator.ofFloat(view, View.X, 1.0f, 0))
                .with(ObjectAnimator.ofFloat(view, View.Y, 1.0f, 0))
                .with(ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0))
                .with(ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0));
        return set;
    }

    /**
     * True once either the small or the large bitmap has been set through the tag-setting load
     * paths.
     */
    private boolean hasBitmap(View photoView) {
        return SMALL_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type))) ||
                BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)));
    }

    private void initView(final UpDownRelativeLayout mRootView, final PhotoView photoView, final ImageView secondImage,
                          final ProgressBar progressBar, View loadErroView, final ImageItem imageItem, boolean isFirstInPosition) {
        // Photo taps, taps outside the photo, taps on the placeholder image, and finishing a drag
        // all start the same closing animation back to the thumbnail.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                startThumbAnim(false, true, mRootView, photoView, secondImage, progressBar, imageItem);
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                startThumbAnim(false, true, mRootView, photoView, secondImage, progressBar, imageItem);
            }
        });
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThumbAnim(false, true, mRootView, photoView, secondImage, progressBar, imageItem);
            }
        });
        mRootView.initData(photoView, new UpDownRelativeLayout.PhotoViewMoveListener() {
            @Override
            public void moveAlpha(float alpha) {
                // While dragging, the layout reports a 0 to 1 factor that is mapped to the pager
                // background's 0 to 255 alpha; mutate keeps the change from affecting other users
                // of the same drawable.
                viewPage.getBackground().mutate().setAlpha((int) (alpha * 255));
            }

            @Override
            public void upFinish() {
                startThumbAnim(false, true, mRootView, photoView, secondImage, progressBar, imageItem);
            }

            @Override
            public void toOrigin() {

            }

            @Override
            public void finish() {
                startThumbAnim(false, true, mRootView, photoView, secondImage, progressBar, imageItem);
            }
        }, false, false);
        // Loading starts before any animation, so the small bitmap can arrive while the image
        // grows from the thumbnail.
        initAnimal(mRootView, photoView, secondImage, progressBar, loadErroView, imageItem, isFirstInPosition);
    }

    private void initAnimal(final UpDownRelativeLayout mRootView, final PhotoView photoView, final ImageView secondImage,
                            final ProgressBar progressBar, View loadErroView, ImageItem imageItem, boolean isFirstInPosition) {
        loadImage(mRootView, photoView, secondImage, progressBar, loadErroView, imageItem);
        // The enter animation needs a thumbnail rectangle and positive real image size; without
        // them the page just appears full screen.
        if (isFirstInPosition && !hasAnimalIn) {
            hasAnimalIn = true;
            ThumbImgPosition thumbImgPosition = imageItem.getThumbImgPosition();
            if (imageItem == null || thumbImgPosition == null || thumbImgPosition.relwidght <= 0 ||
                    thumbImgPosition.relHeight <= 0) {
                return;
            }
            startThumbAnim(true, true, mRootView, photoView, secondImage, progressBar, imageItem);
        }
    }

    /**
     * Small and large loads run together. The small bitmap fills the placeholder and, unless the
     * large one already arrived, the photo view. The large bitmap replaces both, swaps visibility
     * to the zoomable photo view, enables dragging and installs the long-press menu.
     */
    private void loadImage(final UpDownRelativeLayout mRootView, final PhotoView photoView,
                           final ImageView secondImage, final ProgressBar progressBar, final View loadErroView, ImageItem imageItem) {
        progressBar.setVisibility(View.VISIBLE);
        loadErroView.setVisibility(View.GONE);
        CtripImageLoader.getInstance().loadBitmap(imageItem.smallUrl, options, new ImageLoadListener() {

            @Override
            public void onLoadingStarted(String imageUri, ImageView view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                secondImage.setImageBitmap(bitmap);
                if (!BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
                    photoView.setImageBitmap(bitmap);
                }
            }
        });
        CtripImageLoader.getInstance().loadBitmap(imageItem.largeUrl, options,
                new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, ImageView view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        // The error view appears only if no small bitmap reached the placeholder,
                        // so a shown small image stays visible when the large load fails.
                        if (secondImage.getDrawable() == null) {
                            loadErroView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                        photoView.setTag(R.id.load_image_type, BIG_IMAGE_TAG);
                        secondImage.setImageBitmap(bitmap);
                        photoView.setImageBitmap(bitmap);
                        photoView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        secondImage.setVisibility(View.GONE);
                        loadErroView.setVisibility(View.GONE);
                        setCanMove(mRootView);
                        setOnLongClickListener(photoView, bitmap);
                    }
                });
    }


    /**
     * Animates one view's layout margins and size between the thumbnail rectangle (factor 0) and
     * the target rectangle (factor 1). Opening runs 0 to 1 and closing runs 1 to 0, so closing
     * reuses the same math in reverse. isHasAnim picks the placeholder image as the animated view
     * and a full-width target; otherwise the photo view animates toward its current layout.
     */
    private void startThumbAnim(final boolean isShow, final boolean isHasAnim, final UpDownRelativeLayout mRootView,
                                final PhotoView photoView, final ImageView secondImage, final ProgressBar progressBar, ImageItem imageItem) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        // The chosen LayoutParams object is mutated in place on each frame and then set back on
        // its view.
        final RelativeLayout.LayoutParams finalShowLp = isHasAnim ? (RelativeLayout.LayoutParams) secondImage.getLayoutParams() : layoutParams;

        int finalHeight = getFinalHeight(imageItem);
        // On close, if the item has no real size, the height comes from the shown bitmap's ratio
        // and falls back to half the screen height.
        if (finalHeight <= 0 && !isShow) {
            // 根据图片比例计算最终图片高度
            finalHeight = getFinalHeight(photoView, secondImage);
            if (finalHeight <= 0) {
                finalHeight = DeviceUtil.getScreenHeight() / 2;
            }
        }

        final ThumbImgPosition thumbImgPosition = imageItem.getThumbImgPosition();
        // Thumbnail Y is in screen coordinates, so the status bar height is subtracted to get a
        // margin inside the gallery.
        int originalTopMargin = (thumbImgPosition != null && galleryOption != null) ? (thumbImgPosition.leftY - galleryOption.statusBarHeight) : 0;
        final int originalWidth = thumbImgPosition != null ? thumbImgPosition.widght : (isShow ? finalShowLp.width : 0);
        // Without a thumbnail rectangle, a closing image starts from width and height 0 centered
        // on the screen, so it shrinks into the middle.
        final int totalWidth = (isHasAnim ? screenWidth : finalShowLp.width) - originalWidth;
        final int originalHeight = thumbImgPosition != null ? thumbImgPosition.height : (isShow ? finalShowLp.height : 0);
        final int totalHeight = (isHasAnim ? finalHeight : finalShowLp.height) - originalHeight;

        final int finalOriginalLeftMargin = thumbImgPosition != null ? thumbImgPosition.leftX : (screenWidth - originalWidth) / 2;
        final int totalLeftMargin = (isHasAnim ? 0 : finalShowLp.leftMargin) - finalOriginalLeftMargin;

        final int finalOriginalTopMargin = thumbImgPosition != null ? originalTopMargin : (screenEnaleHeight - originalHeight) / 2;
        // Example: screen width 1080, available height 2160, thumbnail at (100, 400) sized
        // 300x200, status bar 60, target height 720. Start margins are 100 and 340, target top is
        // (2160 - 720) / 2 = 720, so the deltas are -100 left, +380 top, +780 width, +520 height.
        final int finalTotalTopMargin = isHasAnim ? (screenEnaleHeight - finalHeight) / 2 - finalOriginalTopMargin
                : finalShowLp.topMargin - finalOriginalTopMargin;
        // DecelerateInterpolator with factor 2 slows the motion sharply toward its end value.
        final ValueAnimator animator = ValueAnimator.ofFloat(isShow ? 0f : 1.0f, isShow ? 1.0f : 0f);
        animator.setInterpolator(new DecelerateInterpolator(2.f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (secondImage == null || photoView == null) {
                    return;
                }
                float alp = (Float) animation.getAnimatedValue();
                // Background alpha follows the same factor, so the backdrop fades in while opening
                // and out while closing.
                viewPage.getBackground().mutate().setAlpha((int) (255 * (alp)));
                finalShowLp.leftMargin = (int) (finalOriginalLeftMargin + totalLeftMargin * (alp));
                finalShowLp.topMargin = (int) (finalOriginalTopMargin + finalTotalTopMargin * (alp));
                finalShowLp.width = (int) (originalWidth + totalWidth * (alp));
                finalShowLp.height = (int) (originalHeight + totalHeight * (alp));
                if (isHasAnim) {
                    secondImage.setLayoutParams(finalShowLp);
                } else {
                    photoView.setLayoutParams(finalShowLp);
                }
                // Near the thumbnail end of a close, switching to CENTER_CROP makes the shrinking
                // image match the cropped thumbnail it returns to.
                if (alp < 0.2 && !isShow && thumbImgPosition != null) {
                    if (isHasAnim) {
                        secondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The placeholder carries the animation, so the zoomable view is hidden until the
                // end swap.
                if (isHasAnim) {
                    secondImage.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                }
                // When closing, other gallery overlays and the spinner are hidden at once so only
                // the shrinking image remains.
                if (!isShow && galleryView != null) {
                    galleryView.setAllViewContainerShow(false);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    dismissViewPager();
                } else {
                    // After opening, the zoomable view replaces the placeholder only if the large
                    // bitmap already arrived; otherwise loadImage does the swap later.
                    if (BIG_IMAGE_TAG.equals(String.valueOf(photoView.getTag(R.id.load_image_type)))) {
                        secondImage.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);
                    }
                }
                setCanMove(mRootView);
            }

            // A cancelled close still dismisses, so the gallery never stays open with a
            // half-shrunk image; a cancelled open needs no cleanup.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (!isShow) {
                    dismissViewPager();
                }
            }
        });
        animator.setDuration(isShow ? 300 : timeAnimal).start();
    }

    /**
     * Setting the background color replaces the faded drawable with opaque black and restores view
     * alpha, so the next opening starts from a clean backdrop.
     */
    private void dismissViewPager() {
        if (viewPage != null) {
            viewPage.setVisibility(View.GONE);
            viewPage.setBackgroundColor(Color.parseColor("#000000"));
            viewPage.setAlpha(1);
        }
        if (listener != null) {
            listener.onGalleryGone();
        }
    }

    private void setCanMove(UpDownRelativeLayout mRootView) {
        mRootView.setmCanMove(true);
    }

    /**
     * Fits the image's real size to the screen width and caps it at the available height. Example:
     * width 1080 with real size 1000x1500 gives 1620, which a 1500 available height would cap to
     * 1500. Returns 0 when any size is missing or zero.
     */
    private int getFinalHeight(ImageItem imageItem) {
        if (imageItem == null || imageItem.getThumbImgPosition() == null ||
                imageItem.getThumbImgPosition().relHeight == 0 ||
                imageItem.getThumbImgPosition().relwidght == 0) {
            return 0;
        }
        int finalHeight = (int) ((float) screenWidth * imageItem.getThumbImgPosition().relHeight / imageItem.getThumbImgPosition().relwidght);
        if (finalHeight > screenEnaleHeight) {
            finalHeight = screenEnaleHeight;
        }
        return finalHeight;
    }

    /**
     * Uses the placeholder bitmap's ratio first and falls back to the photo view's; non-bitmap
     * drawables, missing images or zero width throw and are caught, leaving 0.
     */
    private int getFinalHeight(ImageView photoView, ImageView secondImage) {
        int finalHeight = 0;
        try {
            Bitmap bitmapSecond = ((BitmapDrawable) secondImage.getDrawable()).getBitmap();
            int imgHeight = 0;
            int imgWidth = 0;
            if (bitmapSecond != null) {
                imgHeight = bitmapSecond.getHeight();
                imgWidth = bitmapSecond.getWidth();
            }
            if (imgHeight <= 0) {
                Bitmap bitmapMain = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                if (bitmapMain != null) {
                    imgHeight = bitmapMain.getHeight();
                    imgWidth = bitmapMain.getWidth();
                }
            }
            finalHeight = (int) ((float) screenWidth * imgHeight / imgWidth);
            if (finalHeight > screenEnaleHeight) {
                finalHeight = screenEnaleHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalHeight;
    }

    /**
     * Closes the current page the same way a tap does, and dismisses at once when no image was
     * ever shown, since there is nothing to shrink.
     */
    public void closeCurrItemView() {
        if (viewPage != null && viewPage instanceof ViewPager) {
            View view = getPrimaryItem();
            // The current item index is used directly as a list index, without the infinite-loop
            // wrap.
            int position = ((ViewPager) viewPage).getCurrentItem();
            ImageItem currImageItem = arrayList.get(position);
            if (view != null && view instanceof UpDownRelativeLayout) {
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
                final PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
                final ImageView secondImage = (ImageView) view.findViewById(R.id.second_image);
                if (photoView.getDrawable() == null && secondImage.getDrawable() == null) {
                    dismissViewPager();
                } else {
                    startThumbAnim(false, true, (UpDownRelativeLayout) view, photoView, secondImage, progressBar, currImageItem);
                }
            }
        }
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    /**
     * Must be set before the pager instantiates that page for the enter animation to run.
     */
    public void setFirstInPosition(int firstInPosition) {
        this.firstInPosition = firstInPosition;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the ViewPager saves no adapter state; restoreState ignores anything
        // it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void setIsAddPosition(int addPosition) {
        // Adds to the existing offset: calls with 3 and then 2 leave it at 5.
        this.isAddPosition += addPosition;
    }

    public void setOnScreenChange(boolean mIScreenChange) {
        this.mIScreenChange = mIScreenChange;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * Shared by all loads: a loading placeholder for empty URLs and failures, disk caching, and
     * RGB_565 bitmaps at two bytes per pixel with no alpha, which halves memory compared to
     * ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.common_pic_loading_s)
            .showImageOnFail(R.drawable.common_pic_loading_s)
            .showImageOnLoading(null)
            .cacheOnDisk(true)
            .setScaleType(ImageView.ScaleType.FIT_CENTER)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
