/*
 * A Button that paints its own rounded, outlined or gradient background from a fixed palette,
 * forces its height to one of three dp sizes, and can swap its text for a spinning loading circle.
 * The constructor resolves the palette, reads colors and size from XML attributes, turns the size
 * into pixels, then sets text color and background from the enabled state. setEnabled, setBGColor
 * and setBorderColor rerun parts of that chain later. onMeasure pins the height and centers the
 * content with padding, and onDraw draws either the normal text or the loading circle, depending
 * on the flag that loading() sets and that restore() or detaching clears.
 */
package ctrip.android.basecupui.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import ctrip.android.basecupui.R;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripUIButton extends Button {

    private Context context;
    private int bgColor;
    /**
     * Maps an XML enum value, stored as a string key, to a resolved fill color. It is filled in
     * init, before the attributes are looked up.
     */
    private Map<String, Integer> bgColorMap = new HashMap<>();
    private int borderColor;
    /**
     * Keys "0" and "1" hold the same colors as in bgColorMap, and key "3" holds the same orange as
     * the fill key "2". setBG relies on this when it checks fill colors against this map.
     */
    private Map<String, Integer> borderColorMap = new HashMap<>();
    private int none = 0;
    private int blue;
    private int gray;
    private int orange_start;
    private int orange_end;
    private int white;
    // button默认高
    private int mHeight = 0;
    /**
     * Height in dp. setHeight turns it into pixels in mHeight.
     */
    private int buttonSize;
    private int buttonTextSize;

    private String BGCOLOR_TRANSPARENT = "0";// 透明
    private String BGCOLOR_BLUE = "1";// 蓝色
    private String BGCOLOR_ORANGE = "2";// 橙色

    private String BORDERCOLOR_NONE = "0";// 透明
    private String BORDERCOLOR_BLUE = "1";// 蓝色
    private String BORDERCOLOR_GRAY = "2";// 灰色
    private String BORDERCOLOR_ORANGE = "3";// 橙色
    private String BORDERCOLOR_WHITE = "4";// 白色

    private int mCornerRadius = 4;// 圆角弧度,默认4dp

    private int mStrokeWidth = 1;// 边框厚度,默认1dp

    private int smallSizeDp = 30;
    private int middleSizeDp = 36;
    private int largeSizeDp = 44;
    private int textSmall = 13;
    private int textMiddle = 15;
    private int textLarge = 17;

    private int padding_lg = 20;
    private int padding_mid = 16;

    private int LOADING_CIRCLE_RADIUS_LG = 2;
    private int LOADING_CIRCLE_RADIUS_SM = 2;
    private int LOADING_SIZE_LG = 24;
    private int LOADING_SIZE_SM = 20;

    /**
     * Stays false unless set elsewhere. When true on Lollipop or later, the background is wrapped
     * in a ripple.
     */
    private boolean supportRippleDrawable = false;

    private boolean loading = false;

    private int currentSize = 2;// 0 小 1 大 2 中

    /**
     * Passed to the spinner only when it is created, so later changes do not affect a spinner that
     * already exists.
     */
    private int loadingColor;

    /**
     * Created lazily on the first draw while loading, then reused while it runs.
     */
    private CircularAnimatedDrawable circularAnimatedDrawable;

    public CtripUIButton(Context context) {
        this(context, null);
    }

    public CtripUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtripUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The order matters: init fills the maps that initFromAttributes reads, parseButtonSize
        // sets buttonSize before setHeight, and initText needs the final colors.
        init(context);
        initFromAttributes(context, attrs);
        setHeight();
        initText();
    }

    private void init(Context context) {
        // Colors are resolved once per instance, so the palette comparisons later are plain int
        // comparisons.
        none = ContextCompat.getColor(context, R.color.transparent);
        blue = ContextCompat.getColor(context, R.color.main_blue);
        gray = ContextCompat.getColor(context, R.color.color_999999);
        orange_start = ContextCompat.getColor(context, R.color.color_orange_start);
        orange_end = ContextCompat.getColor(context, R.color.color_orange_end);
        white = ContextCompat.getColor(context, R.color.white);

        bgColorMap.put(BGCOLOR_TRANSPARENT, none);
        bgColorMap.put(BGCOLOR_BLUE, blue);
        bgColorMap.put(BGCOLOR_ORANGE, orange_end);

        borderColorMap.put(BORDERCOLOR_NONE, none);
        borderColorMap.put(BORDERCOLOR_BLUE, blue);
        borderColorMap.put(BORDERCOLOR_GRAY, gray);
        borderColorMap.put(BORDERCOLOR_ORANGE, orange_end);
        borderColorMap.put(BORDERCOLOR_WHITE, white);

        // set default value bg蓝色 边框 透明
        this.bgColor = blue;
        this.borderColor = none;

        // 按钮高度,默认中
        this.buttonSize = middleSizeDp;

        loadingColor = Color.WHITE;
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtripUIButton);
        if (null == typedArray) {
            return;
        }

        // The default is 1 (blue). As an example, the attribute value 2 becomes the key "2", which
        // gives orange_end.
        int backgroundColor = typedArray.getInt(R.styleable.CtripUIButton_ctripUIButtonBgColor, 1);

        this.bgColor = bgColorMap.get(String.valueOf(backgroundColor));

        // The default is 0, which gives a transparent border.
        int borderColorIndex = typedArray.getInt(R.styleable.CtripUIButton_ctripUIButtonBorderColor, 0);

        this.borderColor = borderColorMap.get(String.valueOf(borderColorIndex));

        // The default is 2, the middle size.
        int sizeIndex = typedArray.getInt(R.styleable.CtripUIButton_ctripUIButtonSize, 2);

        parseButtonSize(sizeIndex);
        // 定义loading颜色，默认使用白色
        loadingColor = typedArray.getColor(R.styleable.CtripUIButton_ctripUIButtonLoadingColor, Color.WHITE);

        // The TypedArray is recycled only after every attribute has been read.
        typedArray.recycle();
    }

    /**
     * 0 means small, 1 means large, and any other value means middle. For example, 1 gives a 44dp
     * height, 17 text, 6dp corners and currentSize 1.
     */
    private void parseButtonSize(int sizeIndex) {
        if (sizeIndex == 0) {
            // set small size text
            this.buttonSize = smallSizeDp;
            this.buttonTextSize = textSmall;
            mCornerRadius = 4;
            currentSize = 0;
        } else if (1 == sizeIndex) {
            // set large size text
            this.buttonSize = largeSizeDp;
            this.buttonTextSize = textLarge;
            mCornerRadius = 6;
            currentSize = 1;
        } else {
            // set middle size text
            this.buttonSize = middleSizeDp;
            this.buttonTextSize = textMiddle;
            mCornerRadius = 4;
            currentSize = 2;
        }
    }

    private void setHeight() {
        // Recomputed from buttonSize on every call, so a size change would need this call before
        // the next measure.
        mHeight = DeviceUtil.getPixelFromDip(buttonSize);
    }

    private void initText() {
        if (isEnabled()) {
            // A filled button gets white text. An outlined button (transparent fill) uses its
            // border color for the text, so the text matches the stroke.
            setTextColor(hasBG() ? Color.WHITE : borderColor);
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }
        initSetBackground();
    }


    private void initSetBackground() {
        if (isEnabled()) {
            setBG();
        } else {
            int bgColor = ContextCompat.getColor(context, R.color.gray_eeeeee);
            // The disabled look reuses the current background, which must be a GradientDrawable or
            // null, as for a button inflated disabled.
            GradientDrawable drawable = getBackground() == null ? new GradientDrawable() : (GradientDrawable) getBackground();
            drawable.setCornerRadius(DeviceUtil.getPixelFromDip(mCornerRadius));
            drawable.setColor(bgColor);
            drawable.setShape(GradientDrawable.RECTANGLE);
            setBackground(drawable);
        }
    }

    /**
     * setHeight only recomputes the same pixel height here. The new color is applied right away
     * through setBG.
     */
    public void setBGColor(int newBgColor) {
        this.bgColor = newBgColor;
        setHeight();
        setBG();
    }

    public void setBorderColor(int newBorderColor) {
        this.borderColor = newBorderColor;
        setHeight();
        setBG();
    }


    @Override
    public void setEnabled(boolean enabled) {
        setHeight();
        // initText runs after super so that isEnabled already reports the new state. The superclass
        // constructor calls this before the fields are set; the constructor's own initText follows.
        super.setEnabled(enabled);
        if (context != null) initText();
    }

    private boolean hasBG() {
        // No fill means the fill equals the transparent entry of bgColorMap. The Integer is
        // unboxed before it is compared.
        return bgColor != bgColorMap.get(BGCOLOR_TRANSPARENT);
    }

    private void setBG() {
        GradientDrawable drawable;

        // The current background is reused, so repeated calls change one drawable instead of
        // stacking new ones.
        if (getBackground() == null) {
            drawable = new GradientDrawable();
        } else {
            drawable = (GradientDrawable) getBackground();
        }
        drawable.setCornerRadius(DeviceUtil.getPixelFromDip(mCornerRadius));
        drawable.setShape(GradientDrawable.RECTANGLE);

        // Key "0" in the border map is the transparent color, so this branch is the outlined
        // style: transparent fill plus a 1dp stroke in borderColor.
        if (bgColor == borderColorMap.get(BGCOLOR_TRANSPARENT)) {
            drawable.setColor(bgColor);
            drawable.setStroke(DeviceUtil.getPixelFromDip(mStrokeWidth), borderColor);
        } else if (bgColor == borderColorMap.get(BORDERCOLOR_ORANGE)) {// 橙色
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            drawable.setOrientation(GradientDrawable.Orientation.BL_TR);
            drawable.setColors(new int[]{orange_start, orange_end});
        } else {
            // Any other fill is a solid color, and this branch sets no stroke.
            drawable.setColor(bgColor);
        }

        setBackgroundSupport(drawable);
    }

    private void setBackgroundSupport(GradientDrawable drawable) {
        // The white ColorDrawable serves as the ripple mask, so the ripple covers the button's
        // full bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && supportRippleDrawable){
            int rippleColor = ContextCompat.getColor(context, R.color.black_alp_20);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, colorDrawable);

            setBackground(rippleDrawable);

        } else {
            setBackground(drawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly mHeight, whatever the parent allows. The width spec is
        // passed on unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        // While loading, the padding and icons are left as they are.
        if (loading) {
            return;
        }

        // Sets both the icon size and the default side padding: 20dp for the large size, 16dp
        // otherwise.
        int loadingViewWidth = DeviceUtil.getPixelFromDip(currentSize == 1 ? padding_lg : padding_mid);
        Drawable d0 = getCompoundDrawables()[0];
        Drawable d2 = getCompoundDrawables()[2];

        // Only one side icon survives this step: if a left icon exists, any right icon is removed.
        if (d0 != null) {
            d0.setBounds(0, 0, loadingViewWidth, loadingViewWidth);
            setCompoundDrawables(d0, null, null, null);
        } else if (d2 != null) {
            d2.setBounds(0, 0, loadingViewWidth, loadingViewWidth);
            setCompoundDrawables(null, null, d2, null);
        }

        // 判断固定宽高 还是自动宽高
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setPadding(loadingViewWidth, getPaddingTop(), loadingViewWidth, getPaddingBottom());
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            float textWidth = getPaint().measureText(getText().toString());
            if (d0 != null && d2 != null) {
                // Centers the text and both icons. For example, width 300, icons 40 and 40,
                // drawable padding 8 and text 100 give (300-40-16-40-100)/2 = 52.
                int padding = (int) ((width - d0.getIntrinsicWidth() - getCompoundDrawablePadding() * 2 - d2
                        .getIntrinsicWidth() - textWidth) / 2);
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }

            if (d0 != null && d2 == null) {
                // For example, width 300, padding 8, icon 40 and text 100 give (300-8-40-100)/2 =
                // 76 on each side.
                int padding = (int) ((width - getCompoundDrawablePadding() - d0.getIntrinsicWidth() - textWidth) / 2);
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }

            if (d0 == null && d2 != null) {
                // The same centering formula as the left-icon case, worked in float halves.
                int padding = (int) (width / 2f - getCompoundDrawablePadding() / 2f - d2.getIntrinsicWidth() / 2f - textWidth / 2);
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }

            if (d0 == null && d2 == null) {
                setPadding(loadingViewWidth, getPaddingTop(), loadingViewWidth, getPaddingBottom());
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // While loading, the text is not drawn at all, only the circle.
        if (loading && canvas != null) {
            drawCircleProgress(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    // 画加载圈
    private void drawCircleProgress(Canvas canvas) {
        // The first draw while loading only creates and starts the spinner and draws nothing.
        // Later draws show it once it reports running.
        if (circularAnimatedDrawable != null && circularAnimatedDrawable.isRunning()) {
            canvas.save();
            // The spinner's bounds start at 0,0, so this shift puts its center on the center of
            // the clip rectangle.
            canvas.translate(canvas.getClipBounds().centerX() - circularAnimatedDrawable.getBounds().width() / 2f,
                    canvas.getClipBounds().centerY() - circularAnimatedDrawable.getBounds().height() / 2f);
            circularAnimatedDrawable.setProgress(-1);
            circularAnimatedDrawable.draw(canvas);
            canvas.restore();
        } else {
            // The small size uses the SM values and both other sizes use the LG values, for
            // example a 20dp versus a 24dp box.
            int radius = DeviceUtil.getPixelFromDip(currentSize == 0 ? LOADING_CIRCLE_RADIUS_SM : LOADING_CIRCLE_RADIUS_LG);
            int lodingSize = DeviceUtil.getPixelFromDip(currentSize == 0 ? LOADING_SIZE_SM : LOADING_SIZE_LG);
            circularAnimatedDrawable = new CircularAnimatedDrawable(this, radius, loadingColor);
            circularAnimatedDrawable.setBounds(0, 0, lodingSize, lodingSize);
            // With the button as its callback, the drawable's redraw requests invalidate this
            // view, which keeps the animation moving.
            circularAnimatedDrawable.setCallback(this);
            circularAnimatedDrawable.start();
        }
    }

    /**
     * Calling this again while already loading does not invalidate again, but it still blocks
     * clicks.
     */
    public void loading() {
        if (!loading) {
            loading = true;
            invalidate();
        }
        setClickable(false);
    }

    public void restore() {
        setClickable(true);
        loading = false;
        if (circularAnimatedDrawable != null) {
            circularAnimatedDrawable.stop();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setClickable(true);
        loading = false;
        if (circularAnimatedDrawable != null) {
            circularAnimatedDrawable.stop();
        }
    }
}
