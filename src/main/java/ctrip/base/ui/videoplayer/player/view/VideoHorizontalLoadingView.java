/*
 * Draws a loading line that grows from the centre outwards and fades as it widens, repeating every
 * 800 ms. startAnimator drives offset from 0 to mWidth and calls invalidate on each update, and
 * onDraw then draws a line offset pixels long at that step's alpha. onMeasure sets mWidth and
 * mHeight, which startAnimator reads. Starting after measurement makes the sweep match the
 * measured size; before that the defaults apply, screen width by 2dp.
 */
package ctrip.base.ui.videoplayer.player.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ctrip.foundation.util.DeviceUtil;

public class VideoHorizontalLoadingView extends View{
    private Paint paint;//画笔
    private ValueAnimator valueAnimator;//属性动画
    /**
     * Current line length in pixels, from 0 to mWidth, written by the animator and read by onDraw.
     */
    private int offset;
    /**
     * Six hex RGB digits with no '#' and no alpha; onDraw prepends the alpha byte.
     */
    private String mColor = "ffffff";
    private final int defaultLineHeight = DeviceUtil.getPixelFromDip(2);
    private final int defaultLineWidth = DeviceUtil.getScreenWidth();
    /**
     * Hold the defaults until onMeasure replaces them with the measured size.
     */
    private int mHeight = defaultLineHeight;
    private int mWidth = defaultLineWidth;
    public VideoHorizontalLoadingView(Context context) {
        this(context,null);
    }

    public VideoHorizontalLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoHorizontalLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();//创建画笔
        paint.setStyle(Paint.Style.FILL_AND_STROKE);//画笔样式为填充并描边
        paint.setStrokeWidth(defaultLineHeight);//画笔宽度
        paint.setAntiAlias(true);//抗锯齿
    }

    public void startAnimator(){
        // Cancels a running animator first so that two animators never write offset at once.
        if(valueAnimator!=null && valueAnimator.isRunning()){
            stopAnimator();
        }
        // Re-applied here because onMeasure may have changed mHeight after the constructor set the
        // stroke width.
        paint.setStrokeWidth(mHeight);
        //为属性动画设置属性变量和属性值
        valueAnimator = ValueAnimator.ofInt(0,mWidth);
        //属性值更新监听器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取属性值并赋值给offset
                offset = (int) animation.getAnimatedValue();
                //通知视图刷新绘制
                invalidate();
            }
        });
        //设置动画的重复次数。如果为0就不重复，如果为n就重复n次，ValueAnimator.INFINITE代表无限循环
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //设置完整属性动画的持续时间
        valueAnimator.setDuration(800);
        //开启属性动画
        valueAnimator.start();
    }

    public void stopAnimator(){
        //判断属性动画，动画不为空时将其停止
        if(valueAnimator!=null){
            //设置动画的重复次数。如果为0就不重复，如果为n就重复n次，ValueAnimator.INFINITE代表无限循环
            valueAnimator.setRepeatCount(0);
            //移除动画更新的监听器
            valueAnimator.removeAllUpdateListeners();
            //停止动画
            valueAnimator.cancel();
            // Nulling it lets the check in startAnimator skip a second stop and means the next
            // start builds a new animator.
            valueAnimator=null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getSize(defaultLineWidth, widthMeasureSpec);
        mHeight = getSize(defaultLineHeight, heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
    }
    /**
     * EXACTLY takes the parent's size. AT_MOST and UNSPECIFIED ignore the offered size and return
     * the default, so a wrap_content parent offering 300px still gets the full screen width.
     */
    public int getSize(int defaultSize, int measureSpec) {
        int realSize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                realSize = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                realSize = defaultSize;
                break;
        }
        return realSize;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //根据偏移量设置画笔颜色的透明度
        int a = 255-offset*225/mWidth;
        if(a>225)
            a=225;

        try {
            // Values from 30 to 225 always make two hex digits (1e to e1), giving an #AARRGGBB
            // string. If mColor is not valid hex, parseColor throws, and the paint keeps its last
            // colour.
            int color = Color.parseColor("#"+ Integer.toHexString(a<30?30:a)+mColor);
            paint.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //从中间向两侧绘制线条
        canvas.drawLine(mWidth/2-offset/2,mHeight/2f,mWidth/2+offset/2,mHeight/2f,paint);
    }

    /**
     * Takes effect on the next onDraw; expects the format described for mColor.
     */
    public void setColor(String color) {
        this.mColor = color;
    }
}
