/*
 * Manages the CRNHtmlText component by pairing each native HtmlTextView with a
 * WrapContentShadowNode that measures its content. Content reaches the view by two paths. After
 * layout, the shadow node sends a full HtmlTextUpdate through updateExtraData. Separately, the
 * html and configNew props merge into an HtmlTextUpdate kept as the view's tag, which is the state
 * those two setters share. setHtml renders only when the stored update's fontSize is not -1, and
 * setConfigNew renders only when the stored html is non-empty. Link and image taps are exported as
 * the direct events onUrlClick and onImgClick.
 */
package ctrip.android.reactnative.views.htmltext;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.CRNHtmlTextManagerDelegate;
import com.facebook.react.viewmanagers.CRNHtmlTextManagerInterface;

import java.util.Map;

@ReactModule(name = HtmlTextManager.NAME)
public class HtmlTextManager extends BaseViewManager<HtmlTextView, WrapContentShadowNode>
        implements CRNHtmlTextManagerInterface<HtmlTextView> {

    public static final String NAME = "CRNHtmlText";

    private final ViewManagerDelegate<HtmlTextView> mDelegate;

    public HtmlTextManager() {
        mDelegate = new CRNHtmlTextManagerDelegate<>(this);
    }

    /**
     * Plain holder of default image width and height, accepted by HtmlTextView.set.
     */
    public static class Config {
        public float imageDefaultHeight;
        public float imageDefaultWidth;
    }

    @Override
    public WrapContentShadowNode createShadowNodeInstance() {
        // 返回一个供文本内容计算宽高的ShadowNode
        return new WrapContentShadowNode();
    }

    @Override
    public Class<? extends WrapContentShadowNode> getShadowNodeClass() {
        // 返回一个供文本内容计算宽高的ShadowNode
        return WrapContentShadowNode.class;
    }

    @Nullable
    @Override
    protected HtmlTextView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new HtmlTextView(reactContext);
    }

    /**
     * Receives the snapshot that the shadow node enqueues in onCollectExtraUpdates and ignores any
     * other payload type. Rendering is posted to the view's queue rather than run inline. It
     * passes true, which separates this on-screen render from the measuring render that passes
     * false.
     */
    @Override
    public void updateExtraData(HtmlTextView htmlTextView, Object updateData) {
        Log.i("HtmlTextManager_TAG", String.valueOf(updateData));
        if (updateData instanceof WrapContentShadowNode.HtmlTextUpdate) {
            if (htmlTextView == null) return;
            htmlTextView.post(new Runnable() {
                @Override
                public void run() {
                    // 更新HtmlText内容
                    htmlTextView.setHtml(((WrapContentShadowNode.HtmlTextUpdate) updateData),true);
                }
            });
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the native names topUrlClick and topImgClick to the JS handler props onUrlClick and
        // onImgClick. Events dispatched by HtmlTextView must use these native names to reach the
        // handlers.
        return MapBuilder.of("topUrlClick", MapBuilder.of("registrationName", "onUrlClick"), "topImgClick", MapBuilder.of("registrationName", "onImgClick"));
    }

    @ReactProp(name = "html")
    @Override
    public void setHtml(HtmlTextView bleedingView, String html) {
        Object tag = bleedingView.getTag();
        // The tag holds the update merged so far from both props. With no tag yet, nothing is
        // rendered.
        if (tag instanceof WrapContentShadowNode.HtmlTextUpdate) {
            WrapContentShadowNode.HtmlTextUpdate update= (WrapContentShadowNode.HtmlTextUpdate) tag;
            // fontSize -1 is HtmlTextUpdate's default. While the stored update still has it,
            // nothing is rendered and this html is only stored.
            if(update.fontSize==-1) {
                update.html = html;
                return;
            }
            update.html = html;
            bleedingView.setHtml(update,true);
            bleedingView.setTag(update);
        } else {
            // On the first call, only html is stored, and fontSize keeps its default of -1.
            // Further setHtml calls therefore keep storing until configNew replaces the tag with a
            // parsed config.
            bleedingView.setTag(new WrapContentShadowNode.HtmlTextUpdate(html));
        }
    }

    @ReactProp(name = "configNew")
    @Override
    public void setConfigNew(HtmlTextView bleedingView, String config) {
        // When parsing yields null, the method returns and the tag is left unchanged.
        WrapContentShadowNode.HtmlTextUpdate updateFromRN = JSON.parseObject(config, WrapContentShadowNode.HtmlTextUpdate.class);
        if (updateFromRN == null) {
            return;
        }
        Object tag = bleedingView.getTag();
        if (tag instanceof WrapContentShadowNode.HtmlTextUpdate) {
            WrapContentShadowNode.HtmlTextUpdate updateFromAndroid = (WrapContentShadowNode.HtmlTextUpdate) tag;
            // Config is rendered only once html is known. While html is empty, this config
            // replaces the stored one.
            if (!TextUtils.isEmpty(updateFromAndroid.html)) {
                // The parsed config replaces the stored update as a whole, so the stored html must
                // be copied in first or it would be lost. No other stored field is carried over.
                updateFromRN.html = updateFromAndroid.html;
                bleedingView.setHtml(updateFromRN,true);
                bleedingView.setTag(updateFromRN);
            } else {
                bleedingView.setTag(updateFromRN);
            }
        } else {
            bleedingView.setTag(updateFromRN);
        }
    }

    @Override
    public ViewManagerDelegate<HtmlTextView> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
