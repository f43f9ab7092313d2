/*
 * Renders the top-right action buttons of the image viewer and carries out their actions for the
 * current ImageItem. setButtonsData stores the GalleryOption and item and turns the option's
 * fields into the isShow flags. Both initButtonsVisibility and the long-press ActionSheet in
 * onLongClickDialog read those flags, so setButtonsData must run first for either to show
 * anything. Button clicks and sheet choices route to the same share and save handlers, while the
 * custom and right-front images call out through OnClickHeadOperationListener. Share and download
 * taps and every long-press choice are reported through UBTLogUtil with a map from getLogMap.
 */
package ctrip.base.ui.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.bus.Bus;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.GalleryHelper;
import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片放大页 右上角图片
 */

public class GalleryHeadOperationView extends FrameLayout implements View.OnClickListener {
    /**
     * The three labels serve both as ActionSheet menu texts and as the keys compared in
     * onItemSelected, so changing one changes the shown item and the dispatch together.
     */
    private final static String SHARE_NAME = "分享";
    private final static String DOWNLOAD_NAME = "保存图片";
    private final static String QR_NAME = "识别图中二维码";
    private ViewGroup imgCustomIvLayout, rightFrontIvLayout;
    private IconFontView shareBtn, downloadBtn, imgAlbumBtn;
    private ImageView imgCustomIv, rightFrontIv;
    private GalleryView.GalleryOption mGalleryOption;
    private Activity activity;
    private ImageItem imageItem;
    private OnClickHeadOperationListener operationListener;
    /**
     * isShowDownload, isShowShareBtn, isShowCustomBtn and isShowRightFrontIvLayout are assigned in
     * setButtonsData. onLongClickDialog reuses isShowDownload and isShowShareBtn, so the
     * long-press menu mirrors the visible top buttons.
     */
    private boolean isShowDownload, isShowShareBtn, isShowCustomBtn, isShowAlbumBtn, isShowRightFrontIvLayout;

    public GalleryHeadOperationView(Context context) {
        super(context);
        init();
    }

    public GalleryHeadOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryHeadOperationView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The buttons need a host Activity for dialogs and sharing. When none is found, nothing is
        // inflated and the view fields stay null.
        activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_view_gallery_head_operation_view, this, true);
        shareBtn = (IconFontView) rootView.findViewById(R.id.gallery_head_icon_share);
        downloadBtn = (IconFontView) rootView.findViewById(R.id.gallery_head_icon_download);
        imgCustomIv = (ImageView) rootView.findViewById(R.id.gallery_head_icon_img_custom);
        imgCustomIvLayout = rootView.findViewById(R.id.gallery_head_icon_img_custom_layout);
        rightFrontIv = (ImageView) rootView.findViewById(R.id.gallery_head_icon_rightFront_iv);
        rightFrontIvLayout = (ViewGroup) rootView.findViewById(R.id.gallery_head_icon_rightFront_iv_layout);
        imgAlbumBtn = (IconFontView) rootView.findViewById(R.id.gallery_head_icon_img_album);
        shareBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        imgCustomIvLayout.setOnClickListener(this);
        imgAlbumBtn.setOnClickListener(this);
        rightFrontIvLayout.setOnClickListener(this);
        // All flags are still false at this point, so every button starts GONE until
        // setButtonsData runs.
        initButtonsVisibility();

    }

    /**
     * 是否显示相应的按钮
     */
    public void setButtonsData(GalleryView.GalleryOption mGalleryOption, ImageItem imageItem) {
        this.mGalleryOption = mGalleryOption;
        this.imageItem = imageItem;
        // The share button stays visible when a shareClickListener exists even if hiding is
        // requested: needHideShareBtn true plus a listener gives false || true = true.
        isShowDownload = mGalleryOption != null && !mGalleryOption.needHideTopDowloadBtn;
        isShowShareBtn = mGalleryOption != null
                && (!mGalleryOption.needHideShareBtn || mGalleryOption.shareClickListener != null);
        isShowCustomBtn = mGalleryOption != null && mGalleryOption.rightCustomBitmap != null;
        isShowRightFrontIvLayout = mGalleryOption != null && mGalleryOption.rightFrontImage != null;
        initButtonsVisibility();
        // The bitmaps are set even when null, which clears any image left over from a previous
        // item.
        if (mGalleryOption != null) {
            imgCustomIv.setImageBitmap(mGalleryOption.rightCustomBitmap);
            rightFrontIv.setImageBitmap(mGalleryOption.rightFrontImage);
        }
    }


    private void initButtonsVisibility() {
        downloadBtn.setVisibility(isShowDownload ? VISIBLE : GONE);
        shareBtn.setVisibility(isShowShareBtn ? VISIBLE : GONE);
        imgCustomIvLayout.setVisibility(isShowCustomBtn ? VISIBLE : GONE);
        imgAlbumBtn.setVisibility(isShowAlbumBtn ? VISIBLE : GONE);
        rightFrontIvLayout.setVisibility(isShowRightFrontIvLayout ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (shareBtn == v) {
            onClickShareBtn();
            actionLog("share");
        } else if (downloadBtn == v) {
            onClickDownloadBtn();
            actionLog("download");
        } else if (imgCustomIvLayout == v) {
            onClickCustomBtn();
        } else if (imgAlbumBtn == v) {
            onClickAlbumBtn();
        } else if (rightFrontIvLayout == v) {
            onClickRightFrontIvLayout();
        }
    }


    /**
     * 分享功能
     */
    private void onClickShareBtn() {

        // With a non-empty share-data array, each entry's imageUrl is overwritten in place with
        // the current item's largeUrl. Because the option's own array is changed, it keeps the
        // last shared image's URL across calls.
        if (mGalleryOption != null && mGalleryOption.shareDataListJSONArray != null && mGalleryOption.shareDataListJSONArray.length() > 0) {
            JSONArray jArr = mGalleryOption.shareDataListJSONArray;
            int jArrLen = jArr.length();
            // An entry that is not a JSONObject gives null from optJSONObject. The resulting
            // exception is swallowed and the loop stops, but the share call below still runs with
            // the partly updated array.
            try {
                for (int i = 0; i < jArrLen; i++) {
                    JSONObject jo = jArr.optJSONObject(i);
                    jo.put("imageUrl", imageItem.largeUrl);
                    jArr.put(i, jo);
                }
            } catch (Exception e) {
            }
            ComponentApiProvideUtil.callShareAction(getContext(), null, jArr, Gallery.galleryBusinessCode, false, null);
        } else {
            try {
                // Without share data, a caller-supplied shareClickListener takes precedence.
                // Otherwise a native share source is built from largeUrl and the default dialog is
                // shown. Exceptions in either path are only logged.
                if (mGalleryOption != null && mGalleryOption.shareClickListener != null) {
                    mGalleryOption.shareClickListener.onShareBtnClick(imageItem);
                } else {
                    GalleryHelper.createNativeShareDataSource("来自携程APP", "分享图片", imageItem.largeUrl, imageItem.largeUrl);
                    GalleryHelper.showShareDialog(activity, imageItem.largeUrl);
                }
            } catch (Exception e) {
                LogUtil.e("GalleryView", e.getMessage());
            }
        }

    }


    /**
     * 图片下载
     */
    private void onClickDownloadBtn() {

        GalleryHelper.savePhotoAction(activity, imageItem);
    }


    /**
     * 打开相册
     */
    private void onClickAlbumBtn() {
        if (mGalleryOption != null && mGalleryOption.listener != null) {
            mGalleryOption.listener.onCalleryClick();
        }
    }


    /**
     * 自定义按钮 按钮点击
     */
    private void onClickCustomBtn() {
        if (operationListener != null) {
            operationListener.onClickCustomBtnListener(imageItem);
        }
    }

    /**
     * rightFrontImage 按钮点击
     */
    private void onClickRightFrontIvLayout() {
        if (operationListener != null) {
            operationListener.onClickRightFrontBtnListener(imageItem);
        }
    }

    public boolean onLongClickDialog(Bitmap bitmap, final boolean needShowRecognizeQRCode) {

        long startTime = System.currentTimeMillis();
        final String qrcode;
        // QR decoding runs only when a bitmap exists and needShowRecognizeQRCode is false; passing
        // true skips recognition and the QR menu item.
        if (bitmap == null || needShowRecognizeQRCode) {
            qrcode = null;
        } else {
            // Decoding goes through the Bus service synchronously on the calling thread, and the
            // elapsed milliseconds are logged next.
            qrcode = (String) Bus.callData(null, "qrcode/decodeBitmap2Url", bitmap);
        }
        LogUtil.d("pageViewAdapter", "qr cost time = " + (System.currentTimeMillis() - startTime));
        // itemCount counts the menu items added. For example, download shown, share hidden and a
        // QR code found gives 2. With 0, the sheet is never shown and false is returned.
        int itemCount = 0;
        ActionSheet mActionSheet = new ActionSheet(activity);
        if (isShowDownload) {
            // 保存到手机
            mActionSheet.addMenuItem(DOWNLOAD_NAME);
            itemCount += 1;
        }
        if (isShowShareBtn) {
            // 分享
            mActionSheet.addMenuItem(SHARE_NAME);
            itemCount += 1;
        }

        if (!TextUtils.isEmpty(qrcode)) {
            mActionSheet.addMenuItem(QR_NAME);
            itemCount += 1;
        }
        mActionSheet.setCancelable(true);
        mActionSheet.setCanceledOnTouchOutside(true);
        if (itemCount == 0) {
            return false;
        }
        // Items are matched by label text rather than index because the set and order of entries
        // varies per call.
        mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
            @Override
            public void onItemSelected(int index, String text) {
                if (SHARE_NAME.equals(text)) {
                    onClickShareBtn();
                    longClickActionLog("share");
                } else if (QR_NAME.equals(text)) {
                    try {
                        // A failing jump is caught and the raw QR content is logged. The "qrcode"
                        // action is logged either way.
                        GalleryUtil.jumpFromQRcode(activity, qrcode);
                    } catch (Exception e) {
                        if (qrcode != null) {
                            LogUtil.e("unknown qr content: " + qrcode);
                        }
                    }
                    longClickActionLog("qrcode");
                } else if (DOWNLOAD_NAME.equals(text)) {
                    onClickDownloadBtn();
                    longClickActionLog("download");
                }
                // Selection dismisses the sheet explicitly, while the cancel path only logs.
                mActionSheet.dismiss();
            }

            @Override
            public void onCancel() {
                longClickActionLog("cancel");
            }
        });

        mActionSheet.show();
        return true;
    }


    /**
     * Taps use the c_platform_imageview_action event, and long-press choices in longClickActionLog
     * use c_platform_imageview_press. Both start from the same base map.
     */
    private void actionLog(String action) {

        Map<String, Object> map = getLogMap();
        map.put("action", action);
        UBTLogUtil.logAction("c_platform_imageview_action", map);
    }

    private void longClickActionLog(String action) {
        Map<String, Object> map = getLogMap();
        map.put("action", action);
        UBTLogUtil.logAction("c_platform_imageview_press", map);
    }

    /**
     * A fresh map is built on each call, so callers can add keys. biztype is left out when no
     * option was set, and mode is "page" inside PhotoViewDetailActivity and "layer" in any other
     * host.
     */
    public Map<String, Object> getLogMap() {

        Map<String, Object> map = new HashMap<String, Object>();
        if (mGalleryOption != null) {
            map.put("biztype", mGalleryOption.buName);
        }
        if (activity instanceof PhotoViewDetailActivity) {
            map.put("mode", "page");
        } else {
            map.put("mode", "layer");
        }
        return map;
    }


    public void setOnClickHeadOperationListener(OnClickHeadOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Only the custom and right-front image buttons call out through this listener, each passing
     * the current ImageItem. Clicks are dropped when no listener is registered.
     */
    public interface OnClickHeadOperationListener {
        void onClickCustomBtnListener(ImageItem imageItem);

        /**
         * rightFront icon 点击
         */
        void onClickRightFrontBtnListener(ImageItem imageItem);
    }

}
