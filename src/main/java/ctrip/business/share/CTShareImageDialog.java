/*
 * Shows a full-screen preview of a local image file with a grid of share channels beneath it, then
 * hands the chosen channel off to the share utility or saves the image to the album. The caller
 * passes the file path as the "ImagePath" argument and sets the two static fields before showing
 * the dialog. onCreateView builds the whole view, onStart makes the window transparent and
 * full-screen, and onConfigurationChanged re-sizes the grid. Every exit path writes "shareType"
 * into the shared CTShare.dictionary, logs it and dismisses the dialog.
 */
package ctrip.business.share;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.util.CTShareLogUtil;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;

/**
 * 图片预览模式，大图加载声明周期
 */
public class CTShareImageDialog extends DialogFragment {

    /**
     * Number of grid columns; the same value goes to the layout manager, the spacing decoration
     * and the grid size calculation, so they stay in step.
     */
    private final int spanSize = 5;
    private RecyclerView recyclerGrid;
    private CTShareRecyclerAdapter shareRecyclerAdapter;
    /**
     * Read once in onCreate and reused later as the share image for every channel click.
     */
    private String imagePath;
    private Bitmap bitmap = null;
    private LinearLayout recyclerLayout;
    private RelativeLayout belowImageView;

    /**
     * Static, so a value set for one dialog carries over to the next one until it is overwritten;
     * it is copied into the entry activities when a share starts.
     */
    public static CTShare.CTShareType shareTypeEnum;
    public static CTShare.CTShareResultListener shareResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, imagePath stays null; the preview is then skipped but the channel
        // grid still works.
        if (getArguments() != null) {
            imagePath = getArguments().getString("ImagePath");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_sdk_full_screen_image_layout, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView fullScreenImage = (ImageView) rootView.findViewById(R.id.share_sdk_full_screen_image);

        // The image is shown only if the path is non-empty and the file exists; a failed decode
        // leaves the ImageView with its layout defaults.
        if (!CTUtil.emptyOrNull(imagePath) && new File(imagePath).exists()) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // Scales to the screen width and keeps the aspect ratio: a 1000x2000 bitmap on a
                // 1080-wide screen gets a height of 2000/1000*1080 = 2160.
                int height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * width);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullScreenImage.getLayoutParams();
                params.width = width;
                params.height = height;
                fullScreenImage.setLayoutParams(params);
                fullScreenImage.setImageBitmap(bitmap);
            }
        }

        recyclerLayout = (LinearLayout) rootView.findViewById(R.id.share_sdk_recyclerView_layout);
        belowImageView = (RelativeLayout) rootView.findViewById(R.id.share_sdk_below_image_view);

        // Posted so it runs after the first layout pass; before that, recyclerLayout.getHeight()
        // would still be 0.
        recyclerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Gives the area below the image the same height as the channel bar.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) belowImageView.getLayoutParams();
                params.height = recyclerLayout.getHeight();
                belowImageView.setLayoutParams(params);

                belowImageView.requestLayout();
            }
        });
        View closeBtn = rootView.findViewById(R.id.share_sdk_image_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A close counts as a cancel, both in the trace log and in the listener callback.
                CTShare.dictionary.put(
                        "shareType",
                        CTShare.CTShareType.CTShareTypeCancel.getName()
                );
                UBTLogUtil.logTrace("c_buildpic_operation_click", CTShare.dictionary);
                if (shareResultListener != null) {
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel,
                            shareTypeEnum,
                            getString(R.string.share_sdk_cancel));
                }
                dismiss();
            }
        });

        recyclerGrid = (RecyclerView) rootView.findViewById(R.id.share_sdk_image_recycler);

        // Sizes the grid for the current screen; onConfigurationChanged calls the same routine
        // again after a rotation.
        CTShareDialog.calculateRecyclerGridLayoutParams(spanSize, recyclerGrid);

        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getActivity(), spanSize, RecyclerView.VERTICAL, false);
        recyclerGrid.setLayoutManager(recyclerLayoutManager);

        //添加Item间距
        recyclerGrid.addItemDecoration(new CTShareGridSpacingItemDecoration(spanSize, true));
        recyclerGrid.setHasFixedSize(true);

        shareRecyclerAdapter = new CTShareRecyclerAdapter(getActivity(), 4111, 2, null, true, null);
        shareRecyclerAdapter.setOnItemClickListener(new CTShareRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Only the image path is filled in, so channels share the picture with empty
                // title, message and link.
                CTShareModel model = new CTShareModel("", "", "",
                        imagePath);
                // The channel comes from the tag on the clicked item; an untagged item maps to
                // None and falls through to the default branch, which still logs and dismisses.
                CTShare.CTShareType type = (CTShare.CTShareType) view.getTag(R.id.share_type) == null ? CTShare.CTShareType.CTShareTypeNone : (CTShare.CTShareType) view.getTag(R.id.share_type);
                switch (type) {
                    case CTShareTypeWeixinFriend:
                    case CTShareTypeWeixinCircle:
                        if (type == CTShare.CTShareType.CTShareTypeWeixinFriend) {
                            CTShare.dictionary.put("shareType",
                                    CTShare.CTShareType.CTShareTypeWeixinFriend.getName()
                            );
                        } else {
                            CTShare.dictionary.put("shareType",
                                    CTShare.CTShareType.CTShareTypeWeixinCircle.getName()
                            );
                        }
                        // These statics must be set before shareToWeiXin, because the WeChat entry
                        // activity reports the result from them.
                        WXBaseEntryActivity.shareTypeEnum = type;
                        WXBaseEntryActivity.shareResultListener = shareResultListener;
                        WXBaseEntryActivity.isShowResultToast = model.isShowResultToast();

                        // The boolean picks the moments target: true only for WeixinCircle.
                        CTShareUtil.getInstance().shareToWeiXin(model, type == CTShare.CTShareType.CTShareTypeWeixinCircle);
                        break;
                    case CTShareTypeSinaWeibo:
                        CTShare.dictionary.put("shareType", type.getName());
                        // Only the listener is handed over here; the type goes straight into the
                        // shareToSinaWB call.
                        WBSinaEntryActivity.shareResultListener = shareResultListener;
                        CTShareUtil.getInstance().shareToSinaWB(model, type);
                        break;
                    case CTShareTypeQQ:
                        CTShare.dictionary.put("shareType",
                                CTShare.CTShareType.CTShareTypeQQ.getName()
                        );

                        TencentEntryActivity.shareTypeEnum = type;
                        TencentEntryActivity.shareResultListener = shareResultListener;
                        CTShareUtil.getInstance().shareToQQ(model);
                        break;
                    case CTShareTypeBuildPic:
                        CTShare.dictionary.put("shareType", "SavePic");
                        // The timestamp makes each saved album file name unique.
                        String filename = "Share" + System.currentTimeMillis();
                        if (CTUtil.saveImageToSysAlbum(getActivity(), filename, imagePath)) {
                            CTUtil.showToast(getActivity(), "已保存至相册");
                            if (shareResultListener != null) {
                                // Success is reported only when the save works; a failed save
                                // shows a toast and does not call the listener.
                                shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultSuccess, type, "已保存到相册");
                            }
                        } else {
                            CTUtil.showToast(getActivity(), "保存失败");
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every branch, including None and the default, so each click is logged
                // with the "shareType" set above.
                CTShareLogUtil.shareInitOneLog(CTShare.dictionary);
                UBTLogUtil.logTrace("c_buildpic_operation_click", CTShare.dictionary);
                dismiss();

            }
        });
        recyclerGrid.setAdapter(shareRecyclerAdapter);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // A transparent window background leaves only the layout's own backgrounds visible.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.share_sdk_transparent)));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT in both directions makes the dialog window fill the screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is resized only when the view exists and an adapter is attached, that is, after
        // onCreateView has finished.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerGrid != null && recyclerGrid.getAdapter() != null) {
                    CTShareDialog.calculateRecyclerGridLayoutParams(spanSize, recyclerGrid);
                }
            }
        });
    }
}
