/*
 * Turns touch events into drag, pinch-scale and two-finger rotation of a sticker view, and toggles
 * the sticker with short taps. onTouch is the only entry point. ACTION_DOWN decides whether the
 * gesture may change the sticker and anchors the finger. ACTION_POINTER_DOWN records the starting
 * spacing and angle of two fingers, and ACTION_MOVE applies the changes to mView. The fields carry
 * state from one event to the next within a gesture, so events must arrive in stream order;
 * resetVariable clears them when the gesture ends and reloads rotation from the view.
 */
package ctrip.business.pic.edit.stickerv2.action;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import ctrip.foundation.util.LogUtil;

/**
 * 贴纸移动帮助类
 */
public class CTImageEditStickerV2MoveHelper {
    private static final String TAG = "CTImageEditStickerV2MoveHelper";
    /// 缩放距离
    private float distance = 0f;
    /// 角度
    private float degree = 0f;
    /// 旋转角度
    private float rotation = 0f;
    /// 移动横坐标
    private float mX;
    /// 移动纵坐标
    private float mY;

    /// 是否可移动
    private boolean isCanMove = true;

    //触点数量
    private int lastPointCount;

    private CTImageEditEditStickerV2View mView;

    public CTImageEditStickerV2MoveHelper(CTImageEditEditStickerV2View view) {
        mView = view;
    }

    /**
     * Returns true when the event changed or toggled the sticker. A long press that ends in
     * ACTION_UP returns false.
     */
    public boolean onTouch(MotionEvent ev, ViewParent parent) {
        boolean consumedEvent = false;
        int pointerCount;
        float scale;
        float rel_distance;
        boolean canScale;
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a sticker that is already showing can be dragged, scaled or rotated. The
                // parent is asked not to steal the rest of the gesture.
                isCanMove = mView.isShowing();
                if(isCanMove) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getPointerCount() == 1) {
                    mX = ev.getRawX();
                    mY = ev.getRawY();
                }
                consumedEvent = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isCanMove && ev.getPointerCount() == 2) {
                    distance = getSpacing(ev);
                    degree = getDegree(ev);
                    consumedEvent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanMove) {
                    //已经锁定手势不让父view获取
                    parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    break;
                }
                pointerCount = ev.getPointerCount();
                LogUtil.d(TAG, "CTImageEditStickerV2MoveHelpertemp- translationX: ");
                if (pointerCount == 1) {
                    // A drag is applied only if the previous event also had one finger. Right
                    // after going from two fingers to one, the first move just re-anchors, which
                    // avoids a jump to the stale anchor.
                    if (lastPointCount == 1) {
                        //单指操作
                        //计算与上个点的距离，用来移动视图
                        float[] tempMoveLengthArray = new float[2];
                        // Offset since the last event, in screen pixels. For example, an anchor at
                        // (100, 200) and a finger now at (110, 195) move the view by (10, -5).
                        float tempX = ev.getRawX() - mX;
                        float tempY = ev.getRawY() - mY;
                        tempMoveLengthArray[0] = tempX;
                        tempMoveLengthArray[1] = tempY;
                        mX = ev.getRawX();
                        mY = ev.getRawY();
                        scale = mView.getScale();
                        float translationX = mView.getX();
                        float translationY = mView.getY();
                        float[] tempArr = tempMoveLengthArray;
                        float relTranslationX = translationX + tempArr[0];
                        float relTranslationY = translationY + tempArr[1];
                        LogUtil.d(TAG, "CTImageEditStickerV2MoveHelper lastPointCount  = 1: rel-translationX: " + relTranslationX + " translationY: " + relTranslationY);
                        mView.setX(relTranslationX);
                        mView.setY(relTranslationY);
                        consumedEvent = true;
                    } else {
                        //多指切单指
                        mX = ev.getRawX();
                        mY = ev.getRawY();
                    }
                } else if (pointerCount == 2) { //多指操作
                    float newDistance = getSpacing(ev);
                    // Ratio of the new spacing to the last accepted spacing. For example, 200 px
                    // growing to 220 px gives 1.1, which is passed to addScale.
                    rel_distance = newDistance / distance;
                    scale = mView.getScale();
                    // canScale blocks steps that would push the scale further past its limits,
                    // while still letting a step bring it back.
                    canScale = canScale(scale, rel_distance);
                    if (canScale) {
                        mView.addScale(rel_distance);
                        mView.onTouchScale();
                        LogUtil.d(TAG, "CTImageEditStickerV2MoveHelperrel scale: " + scale + " multiple: " + rel_distance);
                        // Updating only on success means a blocked pinch keeps comparing against
                        // the spacing at the limit.
                        distance = newDistance;
                    }
                    LogUtil.d(TAG, "CTImageEditStickerV2MoveHelpercanScale:" + canScale + " scale: " + scale + " multiple: " + rel_distance);
                    float newDegree = getDegree(ev);
                    rotation = rotation + newDegree - degree;
                    // A value past a full turn is shifted by 360, which leaves the displayed angle
                    // unchanged and keeps rotation inside -360 to 360 for one wrap.
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    if (mView.canRotation()) {
                        mView.setRotation(rotation);
                    }
                    consumedEvent = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture like up does, but never counts as a tap.
                mView.isStopTouch = true;
                resetVariable();
                parent.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                mView.isStopTouch = true;
                resetVariable();
                parent.requestDisallowInterceptTouchEvent(false);
                long duration = ev.getEventTime() - ev.getDownTime();
                // A press shorter than the system tap timeout is a tap. It forwards the tap to the
                // content and hides a showing sticker, or shows a hidden one.
                if (duration < ViewConfiguration.getTapTimeout()) {
                    if (mView.isShowing()) {
                        mView.onContentViewTap(ev);
                        mView.dismiss();
                    } else {
                        mView.show();
                    }
                    consumedEvent = true;
                } else {
                    consumedEvent = false;
                }
                break;
            default:
                break;
        }

        // After ACTION_UP this records 1 even though resetVariable just set 0. This is harmless,
        // since the next ACTION_DOWN always has one pointer.
        lastPointCount = ev.getPointerCount();
        return consumedEvent;
    }

    /**
     * 重置操作参数
     */
    private void resetVariable() {
        distance = 0f;
        degree = 0f;

        mX = 0f;
        mY = 0f;

        // The view's current rotation becomes the base for the next two-finger gesture.
        rotation = mView.getRotation();

        lastPointCount = 0;
    }

    /**
     * 获取两指间距
     */
    private float getSpacing(MotionEvent event) {
        // Uses the first two pointers in view-local coordinates, so it needs at least two
        // pointers. For example, (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取旋转角度
     */
    private float getDegree(MotionEvent event) {
        // atan2 gives the angle of the line from pointer 1 to pointer 0 in the range -180 to 180
        // degrees. For example, dx = 10 and dy = 10 give 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Rotates the vector in touchPoints[0..1] by value degrees using the standard 2D rotation
     * matrix. Each result is truncated toward zero to a whole number before being stored as a
     * float.
     */
    private float[] coordinateTransformation(float[] touchPoints,
                                             float value) {

        double rel_x = touchPoints[0];
        double rel_y = touchPoints[1];
        // 角度转弧度
        double rotatedRadians1 = value * (Math.PI / 180);

        double zoomRotateWidth, zoomRotateHeight;
        zoomRotateWidth = Math.cos(rotatedRadians1) * rel_x - Math.sin(rotatedRadians1) * rel_y;
        zoomRotateHeight = rel_x * Math.sin(rotatedRadians1) + rel_y * Math.cos(rotatedRadians1);

        float[] relPoints = new float[2];

        relPoints[0] = (int) zoomRotateWidth;
        relPoints[1] = (int) zoomRotateHeight;

        return relPoints;
    }

    /**
     * 判断是否可缩放
     */
    public static boolean canScale(float scale, float multiple) {
        // Any scale strictly between 0.5 and 2.5 is allowed. At or below 0.5 only a growing step
        // (multiple ≥ 1) passes, and at or above 2.5 only a shrinking one (multiple ≤ 1). For
        // example, scale 0.4 with multiple 0.9 gives false.
        if ((scale <= 0.5f && multiple >= 1)
                || (scale >= 2.5 && multiple <= 1)
                || ((scale > 0.5f && scale < 2.5))) {
            return true;
        }
        return false;
    }
}
