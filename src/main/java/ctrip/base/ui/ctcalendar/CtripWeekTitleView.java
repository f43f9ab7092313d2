/*
 * Draws a calendar's seven weekday headings, Sunday to Saturday, each centered in an equal-width
 * column. Weekend headings take the theme's primary color when a theme is set and REST_DAY
 * otherwise, while weekdays use WORK_DAY. Paints are set up once in the constructor, and onDraw
 * only positions and colors the text.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ctrip.android.calendar.R;

public class CtripWeekTitleView extends View {

    private final int TEXT_SIZE_12 = 12;
    private Paint mWeekDrawPaint = new Paint();
    protected int mHeight;
    protected int mWidth;
    private Paint linePaint = new Paint();
    protected float lineSize = 1;
    private float size;
    private final int WORK_DAY = 0xff111111;
    private final int REST_DAY = 0xff19a0f0;
    private String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    protected int mScreenWidth = 1080;
    private CtripCalendarTheme mTheme;

    private CtripWeekTitleView(Context context) {
        this(context, null);
    }

    public CtripWeekTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtripWeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One dip in pixels for the current display, used to scale the 12dp text size.
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        setUpPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWeek(canvas);
    }

    private void drawWeek(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        float textHeight = mWeekDrawPaint.getTextSize();
        // The baseline sits at half of height plus text size, which roughly centers the text, so
        // height 120 and text size 36 give 78; column centers fall at odd fourteenths of the
        // width, so width 1080 gives 77 for Sunday and 1002 for Saturday.
        int weekY = (int) ((mHeight + textHeight) / 2);
        for (int i = 0; i < 7; i++) {
            // 计算星期日字体的中心
            int weekX = (2 * i + 1) * mWidth / 14;
            int textColor = WORK_DAY;
            // Index 0 and 6 are the first and last entries of weeks, the weekend columns.
            if (i == 0 || i == 6) {
                textColor = mTheme != null ? mTheme.getPrimaryColor() : REST_DAY;
            }
            mWeekDrawPaint.setColor(textColor);
            canvas.drawText(weeks[i], weekX, weekY, mWeekDrawPaint);
        }
    }

    private void setUpPaints() {
        mWeekDrawPaint.setFakeBoldText(false);
        mWeekDrawPaint.setAntiAlias(true);
        mWeekDrawPaint.setTextSize(TEXT_SIZE_12 * size);
        mWeekDrawPaint.setStyle(Paint.Style.FILL);
        // Center alignment makes weekX the middle of each label.
        mWeekDrawPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        linePaint.setColor(getResources().getColor(R.color.week_divider));
        linePaint.setAntiAlias(true);
    }

    /**
     * The color takes effect on the next draw, because this does not invalidate the view.
     */
    public void setTheme(CtripCalendarTheme ctripCalendarTheme) {
        this.mTheme = ctripCalendarTheme;
    }
}
