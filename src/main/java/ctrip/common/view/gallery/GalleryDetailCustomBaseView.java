/*
 * Abstract FrameLayout base for custom content at the bottom of the detail page. Its constructor
 * calls initView, which therefore runs before any subclass constructor body or field initializer.
 */
package ctrip.common.view.gallery;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Description: 大图底部自定义view基类
 */
public abstract class GalleryDetailCustomBaseView extends FrameLayout {

    public GalleryDetailCustomBaseView(Context context) {
        super(context);
        initView();
    }

    protected abstract void initView();

    protected abstract void onActivityDestroy();
}
