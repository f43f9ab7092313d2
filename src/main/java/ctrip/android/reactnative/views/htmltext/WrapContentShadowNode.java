/*
 * A layout shadow node that sizes HTML text by rendering it into a temporary HtmlTextView and
 * measuring that view. Yoga calls the measure function, which records the parent's size and
 * measure modes. setHtml reuses those stored values to pre-measure the text and set a width and
 * height whenever html changes after a first measurement. The config prop fills the styling
 * fields. onCollectExtraUpdates packs every field into an HtmlTextUpdate, which the manager's
 * updateExtraData renders on the real view. Numeric style fields start at -1, the same default
 * HtmlTextUpdate uses.
 */
package ctrip.android.reactnative.views.htmltext;

import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.DynamicFromMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewProps;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

public class WrapContentShadowNode extends LayoutShadowNode {

    private float imageWidth = -1;
    private float imageHeight = -1;
    private float fontSize = -1;
    private String fontColor;
    public String hrefFontColor;
    /**
     * Both modes stay null until Yoga first measures. setHtml checks them to know whether a parent
     * size has been recorded.
     */
    private YogaMeasureMode heightMode;
    private YogaMeasureMode widthMode;
    public String html;
    /**
     * The parent's size as last given to measure, in pixels. setHtml reuses it.
     */
    public float fatherHeight;
    public float fatherWidth;
    private int maxLines = -1;

    /**
     * Passed unchanged into every HtmlTextUpdate this node builds.
     */
    public Map<String,String> hrefFontColors;

    public WrapContentShadowNode() {
        super();
        // 为ShadowNode设置布局计算函数
        setMeasureFunction(TEXT_MEASURE_FUNCTION);
    }

    private final YogaMeasureFunction TEXT_MEASURE_FUNCTION = new YogaMeasureFunction() {

        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            // A new HtmlTextView is built on every call, so measuring never touches the on-screen
            // view. The false flag marks this render as a measurement.
            HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
            WrapContentShadowNode.this.widthMode = widthMode;
            WrapContentShadowNode.this.heightMode = heightMode;
            fatherHeight = height;
            fatherWidth = width;
            htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize,fontColor,WrapContentShadowNode.this.widthMode,WrapContentShadowNode.this.heightMode,fatherHeight,fatherWidth,maxLines,hrefFontColor, hrefFontColors),false);
            // Yoga modes map to Android spec modes: UNDEFINED becomes UNSPECIFIED, EXACTLY stays
            // EXACTLY, and any other mode becomes AT_MOST. Example: width 300 EXACTLY with height
            // NaN UNDEFINED gives specs (300, EXACTLY) and (0, UNSPECIFIED). The 0 comes from the
            // (int) cast of NaN, and UNSPECIFIED ignores it.
            int widthMode1 = WrapContentShadowNode.this.widthMode == YogaMeasureMode.UNDEFINED ? View.MeasureSpec.UNSPECIFIED :
                    (WrapContentShadowNode.this.widthMode == YogaMeasureMode.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            int heightMode1 = WrapContentShadowNode.this.heightMode == YogaMeasureMode.UNDEFINED ? View.MeasureSpec.UNSPECIFIED :
                    (WrapContentShadowNode.this.heightMode == YogaMeasureMode.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            htmlTextView.measure(View.MeasureSpec.makeMeasureSpec((int) width, widthMode1), View.MeasureSpec.makeMeasureSpec((int) height, heightMode1));
            // The measured pixel width and height are packed into Yoga's single long result.
            return YogaMeasureOutput.make(htmlTextView.getMeasuredWidth(), htmlTextView.getMeasuredHeight());
        }
    };

    @ReactProp(name = "html")
    public void setHtml(String html) {
        Log.i("HtmlTextManager-setHtml-node", String.valueOf(html));
        // html字符串发生变化时才重新计算宽高
        if (!StringUtil.equals(html, this.html)) {
            // 之前已经测量过（宽高模式已知）时才预先计算
            if ((this.widthMode!=null)&(this.heightMode!=null))
            {
                // 预先计算宽高并设置
                HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
                htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize,fontColor,WrapContentShadowNode.this.widthMode,WrapContentShadowNode.this.heightMode,fatherHeight,fatherWidth,maxLines,hrefFontColor,hrefFontColors),false);
                int widthMode = this.widthMode == YogaMeasureMode.UNDEFINED ? View.MeasureSpec.UNSPECIFIED :
                        (this.widthMode == YogaMeasureMode.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
                int heightMode = this.heightMode == YogaMeasureMode.UNDEFINED ? View.MeasureSpec.UNSPECIFIED :
                        (this.heightMode == YogaMeasureMode.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
                // Uses the stored parent size and modes, so the pre-measurement runs under the
                // same constraints as the last Yoga measure.
                htmlTextView.measure(View.MeasureSpec.makeMeasureSpec((int) fatherWidth, widthMode), View.MeasureSpec.makeMeasureSpec((int) fatherHeight, heightMode));
                WritableMap heightMap = new WritableNativeMap();
                // Pixels are divided by density because setHeight and setWidth take
                // density-independent units. Example: 150 px at density 3 gives a height of 50.
                heightMap.putDouble(ViewProps.HEIGHT, htmlTextView.getMeasuredHeight() / getThemedContext().getResources().getDisplayMetrics().density);
                DynamicFromMap of = DynamicFromMap.create(heightMap, ViewProps.HEIGHT);
                setHeight(of);

                WritableMap widthMap = new WritableNativeMap();
                widthMap.putDouble(ViewProps.WIDTH, htmlTextView.getMeasuredWidth() / getThemedContext().getResources().getDisplayMetrics().density);
                DynamicFromMap of2 = DynamicFromMap.create(widthMap, ViewProps.WIDTH);
                setWidth(of2);
            }
        }
        // html is stored and the node marked updated even when unchanged, so onCollectExtraUpdates
        // runs again with the current values.
        this.html = html;
        markUpdated();
    }

    /**
     * 传入Html内页配置参数
     * @param config 配置参数
     */
    @ReactProp(name = "config")
    public void setConfig(String config) {
        Log.i("HtmlTextManager-setConfig-node", String.valueOf(config));
        // Only the styling fields are copied from the parsed config. Any html or modes in it are
        // ignored. A null parse leaves every field as it was.
        HtmlTextUpdate updateFromRN = JSON.parseObject(config, HtmlTextUpdate.class);
        if (updateFromRN == null) {
            return;
        }
        imageWidth = updateFromRN.imageWidth;
        imageHeight = updateFromRN.imageHeight;
        fontSize = updateFromRN.fontSize;
        fontColor = updateFromRN.fontColor;
        maxLines = updateFromRN.maxLines;
        hrefFontColor = updateFromRN.hrefFontColor;
        hrefFontColors = updateFromRN.hrefFontColors;
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        // The parent's updates are collected first. Then a snapshot of every current field is
        // queued for this tag.
        super.onCollectExtraUpdates(uiViewOperationQueue);
        // Java只能通过在onCollectExtraUpdates这个函数回调中进行自定义数据下发，将数值下发给指定的Manager中需要重写的updateExtraData函数。
        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(),
                new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize,fontColor,widthMode,heightMode,fatherHeight,fatherWidth,maxLines,hrefFontColor, hrefFontColors));
    }

    @ProguardKeep
    public static class HtmlTextUpdate {
        public String html;
        public float imageWidth = -1;
        public float imageHeight = -1;
        public float fontSize = -1;
        public String fontColor;
        public Map<String,String> hrefFontColors;
        public int maxLines = -1;
        public String hrefFontColor;
        public YogaMeasureMode heightMode;
        public YogaMeasureMode widthMode;
        public float fatherHeight;
        public float fatherWidth;

        /**
         * fastjson uses this constructor when it builds an instance from a config string.
         */
        public HtmlTextUpdate() {
        }

        public HtmlTextUpdate(String html) {
            this.html = html;
        }

        public HtmlTextUpdate(String html, float imageWidth, float imageHeight, float fontSize, String fontColor, YogaMeasureMode widthMode, YogaMeasureMode heightMode, float fatherHeight, float fatherWidth, int maxLines, String hrefFontColor, Map<String,String> hrefFontColors) {
            this.html = html;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
            this.widthMode = widthMode;
            this.heightMode = heightMode;
            this.fatherHeight = fatherHeight;
            this.fatherWidth = fatherWidth;
            this.hrefFontColor = hrefFontColor;
            this.hrefFontColors  = hrefFontColors;
            this.maxLines = maxLines;
        }
    }
}
