/*
 * Intercepts a mostly vertical one-finger move from its children and then moves the PhotoView
 * given in initData with the finger. onInterceptTouchEvent records the down point and decides when
 * to take over. onTouchEvent then moves the photo, reports a fading alpha and, on release, either
 * calls finish or upFinish or animates back and calls toOrigin. Both methods share mDownX and
 * mDownY, so the down event must pass through interception before any drag.
 */
package ctrip.common.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

/**
 * Page of the legacy gallery that lets an unzoomed photo be dragged down (and, when allowed, up)
 * to close: the background fades with the distance, a drag past a sixth of the height finishes,
 * a shorter one springs back. Dragging starts only once setmCanMove(true) was called.
 */
public class UpDownRelativeLayout extends RelativeLayout {

    public interface PhotoViewMoveListener {
        void moveAlpha(float alpha);

        void upFinish();

        void toOrigin();

        void finish();
    }

    private PhotoView mPhotoView;
    private PhotoViewMoveListener mListener;
    private boolean mCanMoveUp;
    private boolean mCanMoveHorizontal;
    private boolean mCanMove;
    /**
     * Set when interception takes the gesture and cleared on down and on release. onTouchEvent
     * moves the photo only while this is true.
     */
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public UpDownRelativeLayout(Context context) {
        super(context);
    }

    public UpDownRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a PhotoView from here, onTouchEvent falls back to plain RelativeLayout handling even
     * when a drag was intercepted.
     */
    public void initData(PhotoView photoView, PhotoViewMoveListener listener, boolean canMoveUp, boolean canMoveHorizontal) {
        mPhotoView = photoView;
        mListener = listener;
        mCanMoveUp = canMoveUp;
        mCanMoveHorizontal = canMoveHorizontal;
    }

    public void setmCanMove(boolean canMove) {
        mCanMove = canMove;
    }

    private boolean photoAtMinScale() {
        // Counts as unzoomed within 0.01 of the minimum scale, so float rounding after a zoom-out
        // does not block dragging. With no PhotoView it also counts as unzoomed.
        return mPhotoView == null || mPhotoView.getScale() <= mPhotoView.getMinimumScale() + 0.01f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is only recorded and never taken, so children such as the
                // PhotoView still receive it.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                // Taking over needs all of these: dragging enabled, one finger, an unzoomed photo,
                // vertical travel over twice the horizontal and over 20 px, and a downward
                // direction unless up is allowed. For example, dy 30 with dx 10 qualifies; dy 30
                // with dx 20 does not.
                if (mCanMove && ev.getPointerCount() == 1 && photoAtMinScale()
                        && Math.abs(dy) > 2 * Math.abs(dx) && Math.abs(dy) > 20 && (dy > 0 || mCanMoveUp)) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before interception takes over, or without a PhotoView, touches get the default
        // handling.
        if (!mDragging || mPhotoView == null) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - mDownY;
        // When moving up is not allowed, upward travel is clamped to 0. The photo then stays put
        // and the release springs back.
        if (!mCanMoveUp && dy < 0) {
            dy = 0;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mPhotoView.setTranslationY(dy);
                if (mCanMoveHorizontal) {
                    mPhotoView.setTranslationX(event.getX() - mDownX);
                }
                if (mListener != null) {
                    // Alpha falls linearly with distance. On a 1200 px layout a 300 px drag gives
                    // 0.75, and 1200 px or more gives 0. Math.max(1, height) avoids dividing by
                    // zero before layout.
                    mListener.moveAlpha(1f - Math.min(1f, Math.abs(dy) / Math.max(1, getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The threshold is a sixth of the height, e.g. 200 px on a 1200 px layout. The
                // sign of dy picks upFinish or finish, and upward can only happen when mCanMoveUp
                // is set.
                if (Math.abs(dy) > getHeight() / 6f) {
                    if (mListener != null) {
                        if (dy < 0) {
                            mListener.upFinish();
                        } else {
                            mListener.finish();
                        }
                    }
                } else {
                    // Spring-back resets both translations, even when only the vertical one was
                    // used, and reports full alpha again.
                    mPhotoView.animate().translationX(0).translationY(0).setDuration(200).start();
                    if (mListener != null) {
                        mListener.moveAlpha(1f);
                        mListener.toOrigin();
                    }
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are consumed without moving
                // the photo.
                return true;
        }
    }
}
