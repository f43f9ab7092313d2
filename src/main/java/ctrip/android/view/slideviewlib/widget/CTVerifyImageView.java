/*
 * Shows a background bitmap stretched to fill the view and lets the user tap points on it, drawing
 * a numbered marker at each point. A tap that hits a marker removes that marker and every marker
 * added after it. A tap that hits none adds a 26dp square centred on the finger, as long as fewer
 * than maxCount markers exist. The rectangles stay in countList in tap order; drawCount numbers
 * them from that order, and getRectList hands them out. getScaleW and getScaleH return the
 * view-to-bitmap ratios from the last drawBg.
 */
package ctrip.android.view.slideviewlib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.android.view.slideviewlib.ImageClickListener;
import ctrip.android.view.slideviewlib.R;

import java.util.ArrayList;

public class CTVerifyImageView extends View {

    private Paint bgPaint, countPaint;
    private int countColor = CTSlideView.OPEN_PAINT_COLOR;
    
	private Bitmap bitmap;
	/**
	 * Used when the parent gives no exact size: AT_MOST takes the smaller of this default and the
	 * limit, and UNSPECIFIED takes the default.
	 */
	private final int DEFAULT_WIDTH = dip2px(300);// 默认宽
	private final int DEFAULT_HEIGHT = dip2px(200);// 默认高
	private RectF bigImgRectF = new RectF();

	/**
	 * Finger position of the latest ACTION_DOWN, in view coordinates.
	 */
	private int lastMoiveX,lastMoiveY;
	private float scaleH,scaleW;
	private Bitmap countBmp;
	private int maxCount = 5;
	private ArrayList<Rect> countList = new ArrayList<Rect>();
	private ImageClickListener onClickListener;
    public CTVerifyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
        init();
    }

    public CTVerifyImageView(Context context) {
        this(context, null);
    }

    public CTVerifyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {

    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(countColor);
        
        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setStrokeCap(Paint.Cap.ROUND);
        countPaint.setColor(Color.WHITE);
        countPaint.setTextAlign(Paint.Align.CENTER);
        countPaint.setTextSize(dip2px(15));
        BitmapDrawable drawable  = (BitmapDrawable) getResources().getDrawable(R.drawable.captcha);
        countBmp = drawable.getBitmap();
        // Scaled to 26dp square so the image about fills each tap rectangle, which spans 13dp
        // either side of the finger.
        countBmp = Bitmap.createScaledBitmap(countBmp, dip2px(26), dip2px(26), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawCount(canvas);
    }

    private void drawBg(Canvas canvas) {
    	if(bitmap != null){
    		Matrix matrix = new Matrix();   
    		bigImgRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    		// Width and height scale separately, so the image stretches to the view's shape: a
    		// 600x400 bitmap in a 300x300 view gives 0.5 and 0.75. Both ratios stay 0 until a
    		// bitmap has been drawn.
    		scaleW = 1.0f * bigImgRectF.width()/bitmap.getWidth();
    		scaleH = 1.0f * bigImgRectF.height()/bitmap.getHeight();
			matrix.setScale(scaleW,scaleH); 
			canvas.drawBitmap(bitmap, matrix, bgPaint);
    	}
    }
    private void drawCount(Canvas canvas) {
    	if(countList.size() > 0){
    		for(int i=0;i<countList.size();i++){
    			Rect rect = countList.get(i);
    			canvas.drawBitmap(countBmp, rect.left, rect.top, countPaint);
    			Paint.FontMetrics fm = countPaint.getFontMetrics();   
        		float textHeight = fm.bottom - fm.top;   
        		// Works out to centerY + fm.bottom, placing the number's baseline just below the
        		// rect centre.
        		float textY = rect.centerY() + textHeight + fm.top;  
    			canvas.drawText((i+1)+"", rect.centerX(), textY, countPaint);
    		}
    	}
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, AT_MOST 250 for the width gives min(250, the 300dp default in pixels).
		setMeasuredDimension(getMeasuredSize(widthMeasureSpec, DEFAULT_WIDTH), getMeasuredSize(heightMeasureSpec, DEFAULT_HEIGHT));
	}
	
	private int getMeasuredSize(int measureSpec, int defaultSize) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(specSize, defaultSize);
		}
		return result;
	}
	
	private void initDefaultSize() {
		bigImgRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMoiveX = (int) event.getX();
			lastMoiveY = (int) event.getY();
			@SuppressWarnings("unchecked")
			ArrayList<Rect> rectList = (ArrayList<Rect>) countList.clone();
			boolean isMoveCount = false;
			for(int i=0 ; i<rectList.size();i++){
				Rect rect = rectList.get(i);
				if(isMoveCount || isClickBtnOnEvent(rect, event)){
					countList.remove(rect);
					isMoveCount = true;
				}
			}
			// A tap that removed markers never adds one, and a tap at the limit adds nothing but
			// still notifies the listener.
			if(!isMoveCount && countList.size()<maxCount ){//count数小于最大数
				Rect rect = new Rect();//移动点的中心位置在手指处
				rect.set(lastMoiveX-dip2px(13), lastMoiveY-dip2px(13), lastMoiveX+dip2px(13), lastMoiveY+dip2px(13));
				
				countList.add(rect);
			}
			if(onClickListener != null){
				// Reports whether any marker remains after this tap.
				onClickListener.onClick(countList.size() > 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
        return true;
    }
    
	public int dip2px(float dipValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
    
	private boolean isClickBtnOnEvent(Rect rect,MotionEvent event){
		return rect.contains((int)event.getX(), (int)event.getY());
	}

	public void reFreshAndClear(){
		countList.removeAll(countList);
		invalidate();
	}
	
	public ArrayList<Rect> getRectList(){
		// Returns the live list, so later taps and reFreshAndClear change what the caller holds.
		return countList;
	}
	
	public float getScaleH() {
		return scaleH;
	}

	public float getScaleW() {
		return scaleW;
	}

	public void setImageBg(Bitmap bitmap){
		// A null argument leaves the previous bitmap in place.
		if(bitmap != null)
			this.bitmap = bitmap;
	}
	public void setImageClickListener(ImageClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	public void setMaxCount(int count){
		this.maxCount = count;
	}
	
}
