/*
 * Draws one row of the seven weekday labels, Sunday through Saturday, centering each label in its
 * own seventh of the width. The vertical position is derived from the view height and the text
 * size. Sunday and Saturday use the theme's primary color, or a fixed blue when no theme is set.
 * The paints are configured once in the constructor, and drawWeek reads the current width, height
 * and theme on every draw.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ctrip.basebusiness.ui.R;

public class CtripWeekTitleView extends View {

    /**
     * Text size in dp; multiplied by the pixels-per-dp factor, so at density 3 the labels are 36
     * px.
     */
    private final int TEXT_SIZE_12 = 12;
    private Paint mWeekDrawPaint = new Paint();//周
    private Paint linePaint = new Paint();//底边线
    protected int mWidth;//宽
    protected int mHeight;//高
    protected float lineSize = 1.0f;//线的宽度
    private CtripCalendarTheme mTheme;

    private final int WORK_DAY = 0xFF333333;//平日字体颜色
    private final int REST_DAY = 0xFF19A0F0;//休息日字体颜色

    private String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
    private float size;
    protected int mScreenWidth = 1080;


    private CtripWeekTitleView(Context context) {
        this(context, null);
    }

    public CtripWeekTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtripWeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel size of one dp on this display, used to scale the text.
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        setUpPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWeek(canvas);//绘制星期
    }

    /**
     * 绘制星期
     */
    private void drawWeek(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();

        // Each label is centered at width*(2i+1)/7/2 with integer division; at width 1080 this
        // gives 77 for Sunday and 1002 for Saturday. The baseline sits at (height+textSize)/2,
        // e.g. (120+36)/2 = 78.
        float textHeight = mWeekDrawPaint.getTextSize();
        int pY = (int) ((mHeight + textHeight) / 2);

        // 周六，周日字体颜色区别
        for (int i = 0; i < 7; i++) {
            // 7个中心点
            int pX = mWidth * (2 * i + 1) / 7 / 2;
            int color = WORK_DAY;
            // Indexes 0 and 6 are Sunday and Saturday in the weeks array order.
            if (0 == i || 6 == i) {
                if (mTheme != null) {
                    color = mTheme.getPrimaryColor();
                } else {
                    color = REST_DAY;
                }
            }
            mWeekDrawPaint.setColor(color);

            canvas.drawText(weeks[i], pX, pY, mWeekDrawPaint);
        }
    }

    /**
     * 画线
     */
    @SuppressWarnings("unused")
    private void drawXLines(Canvas canvas) {
        int y = mHeight;
        canvas.drawLine(0, y - lineSize, mWidth, y - lineSize, linePaint);//x底边线
    }

    /**
     * 基础画笔的设置，抗锯齿，大小，粗细等
     */
    private void setUpPaints() {
        //画笔1，周
        mWeekDrawPaint.setFakeBoldText(false);//是否加粗
        mWeekDrawPaint.setAntiAlias(true);//抗锯齿
        mWeekDrawPaint.setTextSize(size * TEXT_SIZE_12);//size
        mWeekDrawPaint.setStyle(Paint.Style.FILL);//画笔类型
        mWeekDrawPaint.setTextAlign(Paint.Align.CENTER);//文字居中

        //画笔2，底边线
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        // The divider color comes from the week_divider color resource.
        linePaint.setColor(getResources().getColor(R.color.week_divider));//底边线颜色
        linePaint.setAntiAlias(true);
    }

    /**
     * This does not invalidate the view, so a new theme shows only at the next redraw.
     */
    public void setTheme(CtripCalendarTheme mTheme) {
        this.mTheme = mTheme;
    }


}
