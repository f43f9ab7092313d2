/*
 * Draws a slide-to-verify bar: a rounded grey track with a prompt string, a square knob, and a
 * green fill that grows behind the knob as it is dragged right. One shared pixel offset,
 * leftOffset, is written by touch handling and the reset animation, and read by drawBg and drawBtn
 * to lay out each frame. onMeasure must run first, so initDefaultSize can set the knob size and
 * the right-hand limit mMaxWidth. Reaching that limit sends the elapsed time and the recorded
 * touch points to the ViewSlideListener; releasing short of it animates the knob back to 0. The
 * caller then reports the outcome through resetAndShowError, which either swaps the knob image or
 * shows an error text and slides the knob back.
 */
package ctrip.android.view.slideviewlib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.ViewSlideListener;

import java.util.ArrayList;

public class CTSlideView extends View{

	public static final int OPEN_PAINT_COLOR = 0xff2eb02c;
	public static final int CLOSE_PAINT_COLOR = 0xffe5e5e5;
	public static final int LINE_PAINT_COLOR = 0xffbbbbbb;
	private Paint bgClosePaint,bgOpenPaint,btnPaint,btnLinePaint,textDefaultPaint,textOpenPaint;
	private int openColor = OPEN_PAINT_COLOR;
	private int closeColor = CLOSE_PAINT_COLOR;
	private int btnLineColor = LINE_PAINT_COLOR;
	private Drawable btnDrawableClose;
	private Drawable btnDrawableOpen;
	private Bitmap slideBitmap;
	
	private RectF bgCloseRectF = new RectF();
	private RectF bgOpenRectF = new RectF();
	private RectF pointRectF = new RectF();
	private RectF pointLineRectF = new RectF();
	private Rect pointImgRect = new Rect();
	
	
	private int btnLength;
	/**
	 * Gap between the knob's border square and its white face; every size sum counts it twice,
	 * once per side.
	 */
	private int intervalWidth = dip2px(1);//间距
	
	/**
	 * mMaxWidth is the largest allowed leftOffset and is set in initDefaultSize; mMinWidth stays
	 * 0, the start of the track.
	 */
	private float mMaxWidth,mMinWidth = 0;
	private int mImageW;
	private int mImageH;

	private float x;//上一次移动的X坐标
	private float y;//x  y是上一次移动的位置
	private boolean onFinish;
	private boolean isCanSlide;
	/**
	 * Knob position captured at ACTION_DOWN; each move adds the finger's raw delta to it, so a
	 * drag resumes from wherever the knob already sits.
	 */
	private float preLeftOffSet;
	private long moveStartTime;
	/**
	 * Milliseconds from the first move to reaching the end, as a decimal string for the listener.
	 */
	private String slidingTime;
	private ArrayList<Point> slidingTrackPointList;
	private ViewSlideListener viewSlideListener;
	/**
	 * 0 shows the normal prompt, -2 the network-failure text, and any other value the
	 * slide-failure text.
	 */
	private int errorCode;//错误状态标志
    private int leftOffset = 0;
	public CTSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
		init();
	}

    public CTSlideView(Context context) {
        this(context, null);
    }

    public CTSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
	private void initFromAttributes(Context context, AttributeSet attrs) {
        final TypedArray a;
        if(attrs != null){
        	// Only the two knob images are read; without attrs both stay null and the knob is
        	// drawn with no image.
        	a = context.obtainStyledAttributes(attrs, R.styleable.CTSlideView);
        	btnDrawableClose = a.getDrawable(R.styleable.CTSlideView_slide_btn_drawable_close);
        	btnDrawableOpen = a.getDrawable(R.styleable.CTSlideView_slide_btn_drawable_open);
        	a.recycle();
        }
    }

	private void init(){
		bgClosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgClosePaint.setStrokeCap(Paint.Cap.ROUND);
		bgClosePaint.setColor(closeColor);

		bgOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgOpenPaint.setStrokeCap(Paint.Cap.ROUND);
		bgOpenPaint.setColor(openColor);
		
		btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		btnPaint.setStrokeCap(Paint.Cap.ROUND);
		btnPaint.setColor(Color.WHITE);
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		if(btnDrawableClose != null){//默认图
			slideBitmap = ((BitmapDrawable)btnDrawableClose).getBitmap();
		}
		
		btnLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		btnLinePaint.setStrokeCap(Paint.Cap.ROUND);
		btnLinePaint.setColor(btnLineColor);
		
		textDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textDefaultPaint.setTextSize(dip2px(15));
		textDefaultPaint.setTextAlign(Paint.Align.CENTER);
		textDefaultPaint.setColor(0xff666666);
		
		textOpenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textOpenPaint.setTextSize(dip2px(15));
		textOpenPaint.setTextAlign(Paint.Align.CENTER);
		textOpenPaint.setColor(0xffffffff);

		slidingTrackPointList = new ArrayList<Point>();
		// 0 means no drag timing is running; the first move of a drag stores the start time.
		moveStartTime = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is scaled so its width matches pointImgRect, and the scaled copy replaces
		// slideBitmap.
		if(slideBitmap != null){
		Matrix matrix = new Matrix();   
		float scaleTemp = 1.0f*pointImgRect.width()/slideBitmap.getWidth();
		matrix.setScale(scaleTemp,scaleTemp); 
		Bitmap slideBitmapTemp = Bitmap.createBitmap(slideBitmap, 0, 0, slideBitmap.getWidth(), slideBitmap.getHeight(), matrix, false);
		this.slideBitmap = slideBitmapTemp;
		}
		drawBg(canvas);
		drawBtn(canvas);
	}

	private void drawBg(Canvas canvas) {
		bgCloseRectF.set(leftOffset, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(bgCloseRectF, dip2px(4), dip2px(4), bgClosePaint);
		Paint.FontMetrics fm = textDefaultPaint.getFontMetrics();   
		float textHeight = fm.bottom - fm.top;   
		// Baseline that centres the text vertically. For example, height 100 with font top -14 and
		// bottom 4 gives textHeight 18 and a baseline of 100 - 41 - 4 = 55.
		float textY = getMeasuredHeight() - (getMeasuredHeight() - textHeight)/2 - fm.bottom;
		if(errorCode == 0){
			canvas.drawText(CheckLogin.STRING_SLIDE_PROCESS,getMeasuredWidth()/2,textY,textDefaultPaint);
		}else{
			textDefaultPaint.setColor(Color.RED);
			if(errorCode == -2){
				canvas.drawText(CheckLogin.STRING_NETWORK_FAIL,getMeasuredWidth()/2,textY,textDefaultPaint);
			}else{
				canvas.drawText(CheckLogin.STRING_SLIDE_FAIL,getMeasuredWidth()/2,textY,textDefaultPaint);
			}
		}
		if(leftOffset != 0){
			// The fill ends 8dp past leftOffset, which lies under the knob that drawBtn paints on
			// top afterwards.
			bgOpenRectF.set(0, 0, leftOffset+dip2px(8), getMeasuredHeight());
			canvas.drawRoundRect(bgOpenRectF,dip2px(4), dip2px(4), bgOpenPaint);
			// Clipping to the green area draws the same prompt in white only over the fill, so the
			// text appears to change colour where green meets grey.
			canvas.save(Canvas.CLIP_SAVE_FLAG);//保存
		    canvas.clipRect(0, 0, leftOffset+dip2px(8), getMeasuredHeight()); 
			canvas.drawText(CheckLogin.STRING_SLIDE_PROCESS,getMeasuredWidth()/2,textY,textOpenPaint);
			canvas.restore(); 
			// mMaxWidth is built from whole pixels, so the clamped int offset can equal it
			// exactly; the fill is then repainted over the prompt and the success text is shown.
			if(leftOffset == mMaxWidth){//成功以后变颜色
				bgOpenRectF.set(0, 0, leftOffset+dip2px(8), getMeasuredHeight());
				canvas.drawRoundRect(bgOpenRectF,dip2px(4), dip2px(4), bgOpenPaint);
				canvas.drawText(CheckLogin.STRING_SLIDE_SUCCESS,getMeasuredWidth()/2,textY,textOpenPaint);
			}
		}
	}
	
	private void drawBtn(Canvas canvas){
		// Outer knob square, height by height, in the line colour; the white face is inset by
		// intervalWidth on each side, which leaves a thin border.
		pointLineRectF.set(leftOffset, 0, leftOffset+getMeasuredHeight(), getMeasuredHeight());
		canvas.drawRoundRect(pointLineRectF, dip2px(4), dip2px(4), btnLinePaint);
		pointRectF.set(intervalWidth+leftOffset, intervalWidth , btnLength+intervalWidth+leftOffset, btnLength+intervalWidth );
		canvas.drawRoundRect(pointRectF, dip2px(4), dip2px(4), btnPaint);
		// Centres the image in the knob. With height 108 the image is 40 by 34, with left at
		// intervalWidth + 34 + leftOffset and top at 37.
		pointImgRect.set(intervalWidth+(getMeasuredHeight()-mImageW)/2+leftOffset, (getMeasuredHeight()-mImageH)/2, intervalWidth+(getMeasuredHeight()-mImageW)/2+mImageW+leftOffset, (getMeasuredHeight()-mImageH)/2+mImageH);
		if(slideBitmap != null){
			canvas.drawBitmap(slideBitmap, pointImgRect.left, pointImgRect.top, btnPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes come straight from the spec; an UNSPECIFIED spec yields 0.
		setMeasuredDimension(getMeasuredSize(widthMeasureSpec),getMeasuredSize(heightMeasureSpec));
		initDefaultSize();
	}
	
	private void initDefaultSize() {
		// Side of the knob face: the height minus the border on both sides, e.g. 108 - 2 = 106
		// with a 1 px interval.
		btnLength = getMeasuredHeight()-intervalWidth*2;
		pointRectF.set(intervalWidth, intervalWidth , btnLength+intervalWidth, btnLength+intervalWidth );
		pointLineRectF.set(0, 0, getMeasuredHeight(), getMeasuredHeight());
		mImageW = getMeasuredHeight()*40/108;
		mImageH = getMeasuredHeight()*34/108;
		pointImgRect.set((getMeasuredHeight()-mImageW)/2, (getMeasuredHeight()-mImageH)/2, (getMeasuredHeight()-mImageW)/2+mImageW, (getMeasuredHeight()-mImageH)/2+mImageH);
		
		bgCloseRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());//装填进去
		// Right limit of travel is the width minus the whole knob square. For example, width 600
		// and height 108 give 600 - 106 - 2 = 492.
		mMaxWidth = bgCloseRectF.right - btnLength - intervalWidth*2;

	}

	/**
	 * EXACTLY and AT_MOST both take the spec size, and UNSPECIFIED gives 0 because there is no
	 * default size.
	 */
	private int getMeasuredSize(int measureSpec){
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if(specMode == MeasureSpec.EXACTLY){
			result = specSize;
		}else if(specMode == MeasureSpec.AT_MOST){
			result = specSize;
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getRawX();
			y = event.getRawY();
			// pointLineRectF.left is the knob position from the last drawBtn.
			preLeftOffSet = pointLineRectF.left;
			// Returning false when the press misses the knob means the view receives no further
			// events from this gesture.
			isCanSlide = isClickBtnOnEvent(event);
			return isCanSlide;
		case MotionEvent.ACTION_MOVE:
			if(pointLineRectF.left == 0 && !isCanSlide){
				onFinish = false;
				return false;
			}
			if(moveStartTime == 0){
				moveStartTime = System.currentTimeMillis();
			}
			// Track points are in view coordinates, while the offset below uses raw screen X. For
			// example, down at raw 100 with the knob at 0, then a move to raw 250, gives offset
			// 150 before clamping.
			Point point = new Point((int)event.getX() ,(int)event.getY());
			slidingTrackPointList.add(point);
			leftOffset = (int) (event.getRawX() - x + preLeftOffSet);//第二次获取之间的差值当选左边的偏移
			leftOffset = fixLeftOffset(leftOffset);
			// The end is reported once per gesture, because onFinish blocks repeats until
			// ACTION_UP clears it. The listener receives this same list object, which is emptied
			// right after the call returns.
			if(leftOffset == mMaxWidth && !onFinish){
				slidingTime = System.currentTimeMillis()-moveStartTime + "";
				moveStartTime = 0;
				viewSlideListener.viewSlideFinish(slidingTime,slidingTrackPointList);
				slidingTrackPointList.removeAll(slidingTrackPointList);
				onFinish = true;
			}else{
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release short of the end animates the knob back; after a finish the knob stays put
			// and only the flag is cleared.
			if(!onFinish){
				resetAndShowAnim();
			}else{
				onFinish = false;
			}
			break;
		}
		return true;
	}
	
	private boolean isClickBtnOnEvent(MotionEvent event){
		return pointLineRectF.contains((int)event.getX(), (int)event.getY());
	}
	//-- ----------------------------------------------------------------工具方法
	private int dip2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
	}

	
	public void setViewSlideListener(ViewSlideListener viewSlideListener){//外部设置此接口
		this.viewSlideListener = viewSlideListener;
	}
	
	/**
	 * Code 0 swaps in the open knob image and redraws, leaving the knob at the end. Any other code
	 * is stored for drawBg's error text, and the knob animates back.
	 */
	public void resetAndShowError(int errorCode){//跳的动画
		this.errorCode = errorCode;
		if(errorCode == 0 ){//成功
			if(btnDrawableOpen != null){//默认图
				slideBitmap = ((BitmapDrawable)btnDrawableOpen).getBitmap();
				invalidate();
			}
		}else{
			resetAndShowAnim();
		}

	}

	private void resetAndShowAnim(){
		slidingTrackPointList.clear();
		moveStartTime = 0;
		if(btnDrawableClose != null){//默认图
			slideBitmap = ((BitmapDrawable)btnDrawableClose).getBitmap();
		}
		// pointRectF.left minus the inset equals the last drawn leftOffset, so the animation runs
		// from the knob's current spot to 0 over 500 ms, and each update writes leftOffset and
		// redraws.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(pointRectF.left - intervalWidth, mMinWidth);
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.start();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (Float)animation.getAnimatedValue();
				float count = animation.getAnimatedFraction(); 
				leftOffset = (int) animatedValue;
				invalidate();
			}
		});
	}
	
	public int getSlideViewWidth(){//测量的到的view的宽
		return getMeasuredWidth();
	}
	public int getSlideViewHeight(){//测量view的高
		return getMeasuredHeight();
	}
	/**
	 * Clamps the offset to [mMinWidth, mMaxWidth]: with mMaxWidth 492, 600 becomes 492 and -20
	 * becomes 0.
	 */
	private int fixLeftOffset(int leftOffset){//调整边界
		leftOffset = leftOffset > mMaxWidth ? (int)mMaxWidth : leftOffset;
		leftOffset = leftOffset < mMinWidth ? (int)mMinWidth : leftOffset;
		return leftOffset;
	}
}
