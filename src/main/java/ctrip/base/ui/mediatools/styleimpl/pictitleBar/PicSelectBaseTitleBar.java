/*
 * Abstract FrameLayout base for the picture-picker title bar. It fixes the setters a host calls to
 * update the bar and the callbacks the bar raises, and it holds the listener that subclasses
 * invoke. Instances come from createTitleBar, which leaves the choice of concrete class to
 * CTMediaToolsExternalApiProvider.
 */
package ctrip.base.ui.mediatools.styleimpl.pictitleBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.business.pic.album.core.AlbumConfig;

/**
 * 图片选择标题栏基类
 */
public abstract class PicSelectBaseTitleBar extends FrameLayout {
    /**
     * Null until setTitleBarEventListener is called, so subclasses check it before invoking a
     * callback.
     */
    protected TitleBarEventListener mListener;

    public PicSelectBaseTitleBar(@NonNull Context context) {
        this(context,null);
    }

    public PicSelectBaseTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PicSelectBaseTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *  创建标题栏
     */
    public static PicSelectBaseTitleBar createTitleBar(Context context, TitleBarInfoChannel infoChannel) {
        // The info channel is passed to the provider so the created bar can read the album theme
        // and view mode when it needs them.
        return CTMediaToolsExternalApiProvider.getPicSelectTitleBar(context,infoChannel);
    }

    public void setTitleBarEventListener(TitleBarEventListener listener) {
        // Replaces any earlier listener, and passing null turns click forwarding off.
        this.mListener = listener;
    }

    /**
     * 信息通道
     */
    public interface TitleBarInfoChannel {
        /**
         * CtripPicSelectTitleBar reads this each time it applies the next widget's clickable
         * state, not once at creation.
         */
        AlbumConfig.AlbumTheme getAlbumTheme();

        AlbumConfig.ViewMode getViewMode();
    }

    /**
     * 事件回调
     */
    public interface TitleBarEventListener {
        /**
         * Raised from view click listeners, so these run on the main thread.
         */
        public void onBackClick();

        public void onAlbumClick();

        public void onNextClick();
    }

    /**
     * 设置返回按钮是否展示
     */
    public abstract void setBackBtnShowing(boolean isShow);

    /**
     * 设置相册名称
     */
    public abstract void setAlbumName(String albumName);

    /**
     * 设置相册箭头状态
     * @param isOpen true 为展开状态
     */
    public abstract void setAlbumArrowStatus(boolean isOpen);

    /**
     * 设置确认按钮文本
     */
    public abstract void  setNextText(String text, int maxCount);

    /**
     * 设置确认按钮是否可点击
     */
    public abstract void  setNextClickable(boolean clickable);

    /**
     * 设置确认按钮是否展示
     */
    public abstract void setNextShowing(boolean isShow);
}
