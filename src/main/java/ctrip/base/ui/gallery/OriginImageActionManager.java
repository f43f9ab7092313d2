/*
 * Drives the "view original image" button over the gallery for whichever item is current.
 * setCurrentItem cancels the previous item's download, then calls updateState. updateState hides
 * the button when there is no original URL or size, or when the original is already on disk, and
 * otherwise shows the size text. A tap starts a download through OriginImageDownloadManager. Its
 * progress, finish and failure callbacks update the view only when the reported URL matches the
 * current item, so late reports from an earlier item are ignored. After a finish, a delayed
 * handler message hides the button.
 */
package ctrip.base.ui.gallery;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;

public class OriginImageActionManager implements OriginImageDownloadManager.DownloadCallback, View.OnClickListener {
    //根布局
    private View bindView;

    //查看原图布局
    private FrameLayout originLayout;
    private TextView stateTextView;
    private IconFontView cancelIconView;
    private LoadingView loadingView;
    private OriginImageDownloadManager downloadManager;

    private ImageItem currentItem;

    /**
     * Message 0 is the only one used; it hides the button and is posted 2000 ms after a finish.
     * updateState removes it, so a pending hide cannot hit the button shown for the next item.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                originLayout.setVisibility(View.GONE);
            }
        }
    };

    private OnOriginDownloadFinish downloadFinish;


    public OriginImageActionManager(View view) {
        bindView = view;
        originLayout = bindView.findViewById(R.id.fl_gallery_origin_layout);
        cancelIconView = bindView.findViewById(R.id.icon_gallery_origin_cancel);
        stateTextView = bindView.findViewById(R.id.tv_gallery_origin_image_size);
        loadingView = bindView.findViewById(R.id.lv_gallery_origin_loading);

        downloadManager = new OriginImageDownloadManager(bindView.getContext(), this);

        // Runs before any text is set, so the width is fixed from the start.
        setOriginLayoutSize();

        originLayout.setOnClickListener(this);
        cancelIconView.setOnClickListener(this);
    }

    /**
     * 初始化宽度，防止显示中文，英文文案时底板宽度不变
     */
    private void setOriginLayoutSize() {
        // Width is the measured string width plus the layout's left and right padding; if the
        // layout has no params yet, its size is left alone.
        Paint paint = stateTextView.getPaint();
        //选取最宽文字
        String text = "查看原图 (55.0MM)";
        //字体的宽度
        float width = paint.measureText(text);
        //布局的左右padding
        int padding = originLayout.getPaddingLeft() + originLayout.getPaddingRight();
        ViewGroup.LayoutParams params = originLayout.getLayoutParams();
        if (params != null) {
            params.width = (int) (width + padding);
            originLayout.setLayoutParams(params);
        }
    }

    /**
     * The cancel uses the old item's originUrl, so it must run before the field is replaced.
     */
    public void setCurrentItem(ImageItem currentItem) {
        cancelPre(this.currentItem);
        this.currentItem = currentItem;
        updateState();
    }

    private void cancelPre(ImageItem preItem) {
        if (preItem == null) {
            return;
        }
        downloadManager.cancel(preItem.originUrl);
    }

    /**
     * Every state set here hides the spinner and cancel icon; isClick is true only for the size
     * text, so tapping the finished label starts nothing.
     */
    private void setStateText(String state, boolean isClick) {
        originLayout.setClickable(isClick);
        stateTextView.setText(state);
        stateTextView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        cancelIconView.setVisibility(View.GONE);
    }

    /**
     * 更新显示状态
     */
    private void updateState() {
        // Drops any pending hide left from the previous item before deciding visibility.
        handler.removeMessages(0);
        //判空
        if (currentItem == null || TextUtils.isEmpty(currentItem.originUrl) || currentItem.originImageSize < 1) {
            originLayout.setVisibility(View.GONE);
            return;
        }
        final String originUrl = currentItem.originUrl;
        originLayout.setVisibility(View.VISIBLE);

        //没有下载原图
        if (TextUtils.isEmpty(getOriginImageLocalPath(originUrl))) {
            // getLocalPath returns null both when the file is absent and while a downloader for
            // that URL is active, so an in-progress URL also lands here and shows the tappable
            // size.
            setStateText(getOriginImageSize(), true);
        } else { //已下载原图
            setStateText(getOriginImageDownloadFinishText(), false);
            // Already on disk: the label is set but the layout is hidden at once, with no delayed
            // message.
            originLayout.setVisibility(View.GONE);
        }
    }

    private String getOriginImageDownloadFinishText() {
        return bindView.getResources().getString(R.string.origin_image_download_finish);
    }

    private void cancelDownload() {
        downloadManager.cancel(currentItem.originUrl);
    }

    public String getOriginImageLocalPath(String url) {
        return downloadManager.getLocalPath(url);
    }

    @Override
    public void onDownloadSize(ImageItem downloadItem, int downloadedSize, int totalSize) {
        if (downloadItem != null &&
                TextUtils.equals(downloadItem.originUrl, currentItem.originUrl) &&
                totalSize > 0) {
            // Progress is the downloaded fraction; for example, 512 of 2048 bytes gives 0.25. A
            // totalSize of 0 or less is skipped, which avoids dividing by zero.
            loadingView.setProgress((float) (1.0 * downloadedSize) / totalSize);
        }
    }

    @Override
    public void onDownloadFinish(ImageItem downloadItem, String savePath) {
        if (downloadItem == null || !TextUtils.equals(downloadItem.originUrl, currentItem.originUrl)) {
            return;
        }
        setStateText(getOriginImageDownloadFinishText(), false);
        // Keeps the finished label visible for 2000 ms, after which message 0 hides the layout.
        handler.sendEmptyMessageDelayed(0, 2000);
        if (downloadFinish != null) {
            downloadFinish.onOriginDownloadFinish(downloadItem);
        }
    }

    @Override
    public void onDownLoadFail(ImageItem downloadItem) {
        if (downloadItem == null || !TextUtils.equals(downloadItem.originUrl, currentItem.originUrl)) {
            return;
        }
        // Failure restores the tappable size label so the user can tap again.
        setStateText(getOriginImageSize(), true);
    }

    /**
     * 获取原图大小文案
     */
    private String getOriginImageSize() {
        String text = bindView.getResources().getString(R.string.origin_image_file_size);
        // The resource text is a format string that receives the short size label from
        // getFileSizeInfo.
        return String.format(text, getFileSizeInfo(currentItem.originImageSize));
    }

    @Override
    public void onClick(View v) {
        // Tapping the layout swaps the label for the spinner and cancel icon, resets progress to
        // zero, and then starts the download.
        if (v.getId() == R.id.fl_gallery_origin_layout) {
            stateTextView.setVisibility(View.GONE);
            cancelIconView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setProgress(0);
            downloadManager.download(currentItem);
        } else if (v.getId() == R.id.icon_gallery_origin_cancel) {
            cancelDownload();
            setStateText(getOriginImageSize(), true);
        }
    }

    /**
     * Turns bytes into a short label. Below 1000 KB it rounds to whole KB with a floor of 1, so
     * 500 bytes gives 1KB. Below 1024000 KB it uses M, with one decimal under 10 and whole numbers
     * from 10. For example, 1536000 bytes is 1500 KB, and 1500/1024 ≈ 1.46 gives 1.5M; exactly
     * 1000 KB is 0.98, which is raised to 1 and gives 1.0M. Larger sizes use G the same way.
     */
    private String getFileSizeInfo(long size) {
        float startF = size * 1.0f / 1024;
        if (startF < 1000.0f) {
            int startInt = Math.round(startF);
            return (startInt < 1 ? 1 : startInt) + "KB";
        }
        if (startF < 1024 * 1000) {
            float s = startF / 1024;
            if (s < 1) {
                s = 1;
            }
            if (s < 10) {
                return String.format("%.1fM", s);
            } else {
                return (Math.round(s)) + "M";
            }
        }
        float g = startF / 1024 / 1024;
        if (g < 1) {
            g = 1;
        }
        if (g < 10) {
            return String.format("%.1fG", g);
        } else {
            return (Math.round(g)) + "G";
        }
    }


    public interface OnOriginDownloadFinish {
        void onOriginDownloadFinish(ImageItem imageItem);
    }

    /**
     * Only hides the layout; download state and any pending hide message are left as they are.
     */
    public void hideOriginLayout() {
        if (originLayout != null) {
            originLayout.setVisibility(View.GONE);
        }
    }

    public void setOnDownloadFinishCallback(OnOriginDownloadFinish callback) {
        downloadFinish = callback;
    }
}
