/*
 * A text view that renders an HtmlTextUpdate through RichText and reports link and image taps back
 * to React Native as events. HtmlTextManager creates it for display, and WrapContentShadowNode
 * creates a throwaway one for measuring. The boolean passed to setHtml tells RichText which of the
 * two cases applies. init casts the context, so the view must be built with a ThemedReactContext.
 * Taps arrive through the two listener interfaces and are dispatched as OnImageClickEvent or
 * OnUrlClickEvent to this view's id.
 */
package ctrip.android.reactnative.views.htmltext;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.BridgelessReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnImageClickEvent;
import ctrip.android.reactnative.events.OnUrlClickEvent;
import ctrip.android.reactnative.views.richtext.OnImageClickListener;
import ctrip.android.reactnative.views.richtext.OnURLClickListener;
import ctrip.android.reactnative.views.richtext.RichText;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.Objects;

public class HtmlTextView extends AppCompatTextView implements OnImageClickListener, OnURLClickListener {

    private HtmlTextManager.Config config;
    private Drawable loadingDrawable;
    private EventDispatcher eventDispatcher;

    public HtmlTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Empty override, so scroll requests are ignored and the text stays at its origin.
     */
    @Override
    public void scrollTo(int x, int y) {}

    /**
     * Returns the application context only under the bridgeless runtime. Otherwise it returns
     * null, and init leaves eventDispatcher unset.
     */
    private BridgelessReactContext transFrom2NewArchContext(ThemedReactContext themedReactContext) {
        if (themedReactContext.getReactApplicationContext() instanceof BridgelessReactContext) {
            return (BridgelessReactContext) themedReactContext.getReactApplicationContext();
        } else {
            return null;
        }
    }

    private void init() {
        // Opaque black is the starting text colour, applied before any HTML.
        setTextColor(0xFF000000);
        // The dispatcher is taken from the application context only when it is a
        // BridgelessReactContext.
        BridgelessReactContext newArchContext = transFrom2NewArchContext(((ThemedReactContext) getContext()));
        if (newArchContext != null) {
            eventDispatcher = newArchContext.getEventDispatcher();
        }
        // 加载中占位图
        loadingDrawable = getContext().getResources().getDrawable(R.drawable.loading_01);
    }

    /**
     * The update's maxLines is passed on to into. The flag is true on the manager's paths and
     * false when the shadow node measures.
     */
    public void setHtml(WrapContentShadowNode.HtmlTextUpdate updateData,boolean is_from_android_render) {
        RichText.from(updateData)
                // 关闭IMG标签自动修复
                .autoFix(false)
                // 图片点击回调
                .imageClick(this)
                // 超链接点击回调
                .urlClick(this)
                // 错误图片
                .error(loadingDrawable)
                // 占位图片
                .placeHolder(loadingDrawable)
                // 使用控件加载HtmlText内容
                .into(this,is_from_android_render,updateData.maxLines);

    }

    public void set(HtmlTextManager.Config config) {
        this.config = config;
    }

    @Override
    public void imageClicked(List<String> imageUrls, int position) {
        // Acts only when the list is non-empty and the entry at position is non-empty. position is
        // not range-checked here, so the caller must pass a valid index.
        if (imageUrls.size() > 0 && !StringUtil.isEmpty(imageUrls.get(position))){
            String url = imageUrls.get(position);
            ReactContext reactContext = (ReactContext) this.getContext();
            int reactTag = this.getId();
            // The surface id and the view id together address the event. requireNonNull makes a
            // missing dispatcher for this tag throw NullPointerException.
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            OnImageClickEvent event = new OnImageClickEvent(surfaceId,reactTag,url);
            Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext, reactTag)).dispatchEvent(event);
        }
    }

    @Override
    public boolean urlClicked(String url) {
        ReactContext reactContext = (ReactContext) this.getContext();
        int reactTag = this.getId();
        int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
        OnUrlClickEvent event = new OnUrlClickEvent(surfaceId,reactTag,url);
        Objects.requireNonNull(UIManagerHelper.getEventDispatcherForReactTag(reactContext, reactTag)).dispatchEvent(event);
        // Always returns true after dispatching the event.
        return true;
    }
}
