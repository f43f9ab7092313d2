/*
 * Draws the two thumbs of the trim range over the frame strip and lets the user drag them. A host
 * places them with setThumbValue, calls initMaxWidth once both are placed to fix the widest range,
 * and sets their times with setStartEndTime; initThumbForRangeSeekBar stores the duration and
 * limits and reports both thumbs through onCreate. On touch, pressedThumb picks a thumb, moveThumb
 * clamps its new x, and every listener gets onSeekStart, onSeek and onSeekStop. getThumbs and
 * setThumbs copy the pair out and back in.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.videoeditor.interfaces.OnRangeSeekBarListener;
import ctrip.base.ui.videoeditor.model.VideoThumbModel;

/**
 * The trim range over the frame strip: a start thumb (index 0) and an end thumb (index 1) the
 * user drags. Values are x positions in pixels; the start thumb's value is its left edge, the
 * end thumb's its left edge too, so the selected frames lie between the start thumb's right edge
 * and the end thumb's left edge. Outside the range the strip is shaded. The range never grows
 * beyond the width set by initMaxWidth (the longest allowed cut).
 */
public class ShootRangeSeekBarView extends View {
    private final List<OnRangeSeekBarListener> mListeners = new ArrayList<>();
    /**
     * Always two thumbs, index 0 then 1; setThumbs rejects any other size and replaces the list
     * with copies.
     */
    private List<VideoThumbModel> mThumbs = new ArrayList<>();
    private final Paint mShadowPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private Bitmap mLeftThumb;
    private Bitmap mRightThumb;
    private int mThumbWidth;
    private int mDuration;
    private float mPixelRangeMax;
    private int mMaxSeconds;
    private float mMaxWidth;
    private int mStartTime;
    private int mEndTime;
    /**
     * -1 while no drag is in progress.
     */
    private int mCurrentThumb = -1;

    public ShootRangeSeekBarView(Context context) {
        this(context, null);
    }

    public ShootRangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at 0x99 alpha, about 60% opaque, shades the frames outside the range.
        mShadowPaint.setColor(Color.parseColor("#99000000"));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(4);
        try {
            mLeftThumb = BitmapFactory.decodeResource(getResources(), MediaToolsResourceManager.getInstance().getVideoEditorCutLeftIconResId(context));
            mRightThumb = BitmapFactory.decodeResource(getResources(), MediaToolsResourceManager.getInstance().getVideoEditorCutRightIconResId(context));
        } catch (Exception ignored) {
        }
        // If the icons fail to load, a 40 px width is used; onDraw then skips the bitmaps but
        // still shades and draws the lines.
        mThumbWidth = mLeftThumb != null ? mLeftThumb.getWidth() : 40;
        for (int i = 0; i < 2; i++) {
            mThumbs.add(new VideoThumbModel(i));
        }
    }

    /**
     * The video's duration in ms, the strip's full width in pixels and the longest cut in
     * seconds.
     */
    public void initThumbForRangeSeekBar(int duration, float pixelRangeMax, int maxSeconds) {
        mDuration = duration;
        mPixelRangeMax = pixelRangeMax;
        mMaxSeconds = maxSeconds;
        // Only listeners added before this call get onCreate, once per thumb with its current
        // value.
        for (OnRangeSeekBarListener listener : mListeners) {
            for (VideoThumbModel thumb : mThumbs) {
                listener.onCreate(this, thumb.getIndex(), thumb.getValue());
            }
        }
    }

    public void setThumbValue(int index, float value) {
        mThumbs.get(index).setValue(value);
        // No clamping here, so the caller must pass a value inside the view.
        mThumbs.get(index).setPos(value);
        invalidate();
    }

    /**
     * The range as set now is the widest allowed.
     */
    public void initMaxWidth() {
        // Call after both thumbs are placed: start 0 and end 600 give 600, and moveThumb then
        // never lets end minus start exceed 600. While it is 0, moveThumb falls back to the view's
        // width.
        mMaxWidth = mThumbs.get(1).getValue() - mThumbs.get(0).getValue();
    }

    public void setStartEndTime(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        mThumbs.get(0).setTime(startTime);
        mThumbs.get(1).setTime(endTime);
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        mListeners.add(listener);
    }

    /**
     * A copy of the two thumbs as they are now.
     */
    public List<VideoThumbModel> getThumbs() {
        // Copies, so a caller's snapshot does not follow later drags and can be restored through
        // setThumbs.
        List<VideoThumbModel> copy = new ArrayList<>();
        for (VideoThumbModel thumb : mThumbs) {
            copy.add(thumb.copy());
        }
        return copy;
    }

    public void setThumbs(List<VideoThumbModel> thumbs) {
        if (thumbs == null || thumbs.size() != 2) {
            return;
        }
        mThumbs = new ArrayList<>();
        for (VideoThumbModel thumb : thumbs) {
            mThumbs.add(thumb.copy());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mThumbs.get(0).getValue();
        float right = mThumbs.get(1).getValue();
        int height = getHeight();
        // Shades left of the start thumb's left edge and right of the end thumb's right edge.
        canvas.drawRect(0, 0, left, height, mShadowPaint);
        canvas.drawRect(right + mThumbWidth, 0, getWidth(), height, mShadowPaint);
        // Top and bottom lines run between the thumbs, 2 px in, so the 4 px stroke stays inside
        // the view.
        canvas.drawLine(left + mThumbWidth, 2, right, 2, mLinePaint);
        canvas.drawLine(left + mThumbWidth, height - 2, right, height - 2, mLinePaint);
        if (mLeftThumb != null) {
            canvas.drawBitmap(mLeftThumb, null, new android.graphics.RectF(left, 0, left + mThumbWidth, height), null);
        }
        if (mRightThumb != null) {
            canvas.drawBitmap(mRightThumb, null, new android.graphics.RectF(right, 0, right + mThumbWidth, height), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentThumb = pressedThumb(x);
                if (mCurrentThumb < 0) {
                    // Returning false on a miss means this view receives no more events of the
                    // gesture.
                    return false;
                }
                for (OnRangeSeekBarListener listener : mListeners) {
                    listener.onSeekStart(this, mCurrentThumb, mThumbs.get(mCurrentThumb).getValue());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentThumb >= 0) {
                    // Centres the thumb under the finger: with a 40 px thumb, x 300 gives value
                    // 280.
                    moveThumb(mCurrentThumb, x - mThumbWidth / 2f);
                    for (OnRangeSeekBarListener listener : mListeners) {
                        listener.onSeek(this, mCurrentThumb, mThumbs.get(mCurrentThumb).getValue());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentThumb >= 0) {
                    for (OnRangeSeekBarListener listener : mListeners) {
                        listener.onSeekStop(this, mCurrentThumb, mThumbs.get(mCurrentThumb).getValue());
                    }
                }
                mCurrentThumb = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int pressedThumb(float x) {
        // The hit area reaches one thumb width beyond each side: a 40 px thumb at 100 answers from
        // 60 to 180. The start thumb is checked first, so it wins where both areas overlap.
        float slop = mThumbWidth;
        for (VideoThumbModel thumb : mThumbs) {
            if (x >= thumb.getValue() - slop && x <= thumb.getValue() + mThumbWidth + slop) {
                return thumb.getIndex();
            }
        }
        return -1;
    }

    /**
     * Keeps the start thumb left of the end thumb, both inside the view, and the range within
     * the widest allowed.
     */
    private void moveThumb(int index, float value) {
        VideoThumbModel start = mThumbs.get(0);
        VideoThumbModel end = mThumbs.get(1);
        // Without initMaxWidth the range is limited only by the view width.
        float maxWidth = mMaxWidth > 0 ? mMaxWidth : getWidth();
        if (index == 0) {
            // First between 0 and one thumb width left of the end thumb, then no further left than
            // end minus maxWidth, which wins if they clash: end 600, thumb 40, maxWidth 500 turn
            // 700 into 560 and -20 into 100.
            value = Math.max(0, Math.min(value, end.getValue() - mThumbWidth));
            value = Math.max(value, end.getValue() - maxWidth);
            start.setValue(value);
            start.setPos(value);
        } else {
            // At least one thumb width right of the start thumb, at most one thumb width from the
            // right edge, then no further than start plus maxWidth: width 1000, start 100, thumb
            // 40, maxWidth 500 turn 900 into 600.
            value = Math.min(getWidth() - mThumbWidth, Math.max(value, start.getValue() + mThumbWidth));
            value = Math.min(value, start.getValue() + maxWidth);
            end.setValue(value);
            end.setPos(value);
        }
    }
}
