/*
 * A text view whose size, and on the international build its text appearance, come from custom XML
 * attributes. During inflation, init reads a base size and a maximum scale multiplier and passes
 * them to setTextSizeNumber. It then applies the named style through the external API provider
 * when isInternationalSDK reports true. setTextSizeNumber picks the unit from the provider's
 * dynamic-size flag: fixed dp when the flag is off, plain sp when it is on with no limit, and
 * scaled dp when a limit is given.
 */
package ctrip.base.ui.mediatools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;

public class CTMediaToolsTextView extends AppCompatTextView {

    public CTMediaToolsTextView(@NonNull Context context) {
        this(context, null);
    }

    public CTMediaToolsTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTMediaToolsTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views built in code pass null attributes, so they get no size or style until
        // setTextSizeNumber is called directly.
        if (attrs != null) {
            TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CTMediaToolsTextView);
            // A missing attribute reads as 0, which setTextSizeNumber treats as a request to leave
            // the size unchanged.
            float textSize = typedArray.getFloat(R.styleable.CTMediaToolsTextView_textSizeNumber, 0);
            float maxSp = typedArray.getFloat(R.styleable.CTMediaToolsTextView_textSizeMaxMult, 0);
            setTextSizeNumber(textSize, maxSp);
            if (useTripTextAppearance()) {
                CTMediaToolsExternalApiProvider.setTextAppearance(this, typedArray.getString(R.styleable.CTMediaToolsTextView_text_style_type));
            }
            // Recycled only after every attribute has been read, because the TypedArray cannot be
            // used once it is recycled.
            typedArray.recycle();
        }
    }

    /**
     * 设置字体大小
     *
     * @param baseSize 是指UED给的基准字体大小
     * @param maxSp    是指支持的最大字体缩放倍数
     */
    public void setTextSizeNumber(final float baseSize, final float maxSp) {
        // A zero or negative base size is ignored, keeping whatever size the theme or XML already
        // set.
        if (baseSize > 0) {
            if (CTMediaToolsExternalApiProvider.userDynamicTextSize()) {
                if (maxSp > 0) {
                    // The base size is multiplied by the scale returned from
                    // getFontScaleWithMaxLimit and set in dp, so the system font scale is not
                    // applied a second time. For example, base 14 with a returned scale of 1.3
                    // gives 18.2dp.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSize * CTMediaToolsUtil.getFontScaleWithMaxLimit(maxSp));
                } else {
                    // With no limit, sp lets the system font scale apply directly to the base
                    // size.
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, baseSize);
                }
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSize);//国内不适配跟随系统字体放大
            }
        }
    }


    /**
     * 判断是否使用Trip.TextAppearance
     */
    private boolean useTripTextAppearance() {
        return CTMediaToolsExternalApiProvider.isInternationalSDK();
    }
}
