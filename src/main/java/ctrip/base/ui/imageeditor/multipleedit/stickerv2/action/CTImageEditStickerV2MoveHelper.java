/*
 * Turns raw touch events on a sticker view into dragging, pinch scaling, rotation and taps that
 * toggle selection. Drags and pinches are handled only if the view was showing at ACTION_DOWN. One
 * finger moves the view by the screen delta since the previous event. Two fingers scale it by the
 * ratio of their spacing and rotate it by the change in their angle. Moving more than moveDistance
 * from the down point deselects the sticker, and a short release without such movement toggles it.
 * The last point, spacing, angle and rotation live in fields across events and are reset on up or
 * cancel.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.action;

import android.view.MotionEvent;
import android.view.ViewParent;

import ctrip.foundation.util.LogUtil;

/**
 * @公共模板 编辑贴纸
 */
public class CTImageEditStickerV2MoveHelper {

    private static final String TAG = "CTImageEditStickerV2MoveHelper";
    /**
     * Pointer count of the previous event. A one-finger move drags only if the previous event also
     * had one pointer. Otherwise the move just rebases mX/mY, so lifting the second finger does
     * not make the view jump.
     */
    private int lastPointCount;
    private boolean isMoveAction;
    private float distance = 0f;
    private float degree = 0f;
    /**
     * Accumulated rotation in degrees, reseeded from the view's own rotation at every reset.
     */
    private float rotation = 0f;
    //记录上一个触点的位置
    private float mX, mY;
    //按下时相对屏幕的坐标
    private float mTouchX, mTouchY;


    private CTImageEditEditStickerV2View mView;
    private boolean isCanMove = true;
    /**
     * Threshold in raw screen pixels, measured separately on each axis from the down point.
     */
    private final int moveDistance = 10;

    public CTImageEditStickerV2MoveHelper(CTImageEditEditStickerV2View ctImageTouchDrawView) {
        mView = ctImageTouchDrawView;
    }

    public boolean onTouch(MotionEvent event, ViewParent parent) {
        boolean isProcess = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isProcess = true;
                isMoveAction = false;
                // The assignment records whether the sticker was selected when the finger went
                // down. An unselected sticker ignores later moves and pinches and can only be
                // tapped.
                if (isCanMove = mView.isShowing()) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (event.getPointerCount() == 1) {
                    mX = event.getRawX();
                    mY = event.getRawY();
                }
                mTouchX = event.getRawX();
                mTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting spacing and angle are taken only when exactly two fingers are down.
                // A third finger leaves them unchanged.
                if (isCanMove && event.getPointerCount() == 2) {
                    distance = getSpacing(event);
                    degree = getDegree(event);
                    isProcess = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isCanMove) {
                    break;
                }
                parent.requestDisallowInterceptTouchEvent(true);
                int pointerCount = event.getPointerCount();

                LogUtil.d(TAG, "CTImageEditStickerV2MoveHelpertemp- translationX: ");
                // Once true, this stays true until reset. Example: down at (100,100) and a move to
                // (105,112) gives |12| > 10, so the sticker is dismissed. Later dismiss calls
                // return false.
                isMoveAction = isMoveAction || Math.abs(event.getRawX() - mTouchX) > moveDistance
                        || Math.abs(event.getRawY() - mTouchY) > moveDistance;
                if (isMoveAction) {
                    mView.dismiss();
                }

                if (pointerCount == 1) {
                    if (lastPointCount == 1) {
                        isProcess = true;
                        // The delta uses raw screen coordinates, so it does not depend on the
                        // view's own translation, scale or rotation. Example: with mX=200 and raw
                        // x=215, dx=15 and a view at x=40 moves to 55.
                        float vPoint[] = new float[]{event.getRawX() - mX, event.getRawY() - mY};
                        mX = event.getRawX();
                        mY = event.getRawY();
                        mView.getScale();

                        float translationX = mView.getX() + vPoint[0];
                        float translationY = mView.getY() + vPoint[1];
                        LogUtil.d(TAG, "CTImageEditStickerV2MoveHelper lastPointCount  = 1: rel-translationX: " +
                                translationX + " translationY: " + translationY);
                        mView.setX(translationX);
                        mView.setY(translationY);
                        mView.setHasEdited();
                    } else {
                        mX = event.getRawX();
                        mY = event.getRawY();
                    }

                } else if (pointerCount == 2) {
                    isProcess = true;
                    float newDistance = getSpacing(event);
                    // Scale factor relative to the last accepted spacing. Example: a spacing of
                    // 100 that becomes 120 gives 1.2. distance updates only when scaling is
                    // allowed, so a blocked pinch is compared against the older spacing.
                    float multiple = newDistance / distance;
                    float scale = mView.getScale();
                    boolean canScale = canScale(scale, multiple);
                    if (canScale) {
                        mView.addScale(multiple);
                        mView.onTouchScale();
                        mView.setHasEdited();
                        LogUtil.d(TAG, "CTImageEditStickerV2MoveHelperrel scale: " + scale + " multiple: " + multiple);
                        distance = newDistance;
                    }
                    LogUtil.d(TAG, "CTImageEditStickerV2MoveHelpercanScale:" + canScale + " scale: " + scale + " multiple: " + multiple);

                    //旋转
                    // degree stays the angle taken when the second finger landed: the event is in
                    // this rotated view's own coordinates, so newDegree already nets out the turn
                    // applied so far.
                    float newDegree = getDegree(event);
                    rotation = rotation + newDegree - degree;
                    // The angle is folded back by one full turn once it passes ±360. A larger
                    // single jump is folded only once.
                    if (rotation > 360) {
                        rotation = rotation - 360;
                    }
                    if (rotation < -360) {
                        rotation = rotation + 360;
                    }
                    // The accumulated angle is still tracked when the view refuses rotation. It is
                    // just not applied.
                    if (mView.canRotation()) {
                        mView.setRotation(rotation);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without the tap toggle.
                mView.isStopTouch = true;
                //重置
                resetVariable();
                parent.requestDisallowInterceptTouchEvent(false);
                mView.onTouchUp();
                break;
            case MotionEvent.ACTION_UP:
                mView.isStopTouch = true;
                // resetVariable clears isMoveAction, so keep it for the tap check
                boolean wasMoveAction = isMoveAction;
                //重置
                resetVariable();
                parent.requestDisallowInterceptTouchEvent(false);
                // A press of 500 ms or more, or any drag, counts as the end of a gesture rather
                // than a tap.
                if (event.getEventTime() - event.getDownTime() >= 500 || wasMoveAction) {
                    mView.onTouchUp();
                    break;
                }
                // A tap on a selected sticker is first passed to its content and then deselects
                // it. A tap on an unselected sticker selects it.
                if (mView.isShowing()) {
                    mView.onContentViewTap(event);
                    mView.dismiss();
                } else {
                    mView.show();
                }
                isProcess = true;
                mView.onTouchUp();
                break;
        }
        // Stored after every event. After ACTION_POINTER_UP this is still 2 because that event
        // counts the lifting finger, so the next one-finger move only rebases.
        lastPointCount = event.getPointerCount();
        return isProcess;
    }

    /**
     * 重置变量
     */
    private void resetVariable() {
        distance = 0f;
        degree = 0f;
        mX = 0;
        mY = 0;
        rotation = mView.getRotation();
        lastPointCount = 0;
        isMoveAction = false;
    }

    /**
     * 计算两点之间的距离
     */
    private float getSpacing(MotionEvent event) {
        // Uses the first two pointers in view-local coordinates.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 二指触碰屏幕的夹角
     */
    private float getDegree(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        // atan2 gives -180 to 180 degrees. Example: dx=0 and dy=10 give 90.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 坐标系转换
     * 滑动方向矢量转换到模板的坐标系
     */
    private float[] coordinateTransformation(float[] point, float rotation) {
        float[] vPoint = new float[2];
        double rotate = rotation * Math.PI / 180; // 角度转弧度

        float x = point[0];
        float y = point[1];

        // A standard 2D rotation, truncated to whole pixels. Example: (10,0) rotated by 90 becomes
        // (0,10).
        int xf = (int) (x * Math.cos(rotate) - y * Math.sin(rotate));
        int yf = (int) (x * Math.sin(rotate) + y * Math.cos(rotate));

        vPoint[0] = xf;
        vPoint[1] = yf;
        return vPoint;
    }

    /**
     * Keeps scale near 0.5–2.68. At or below 0.5 only growth is allowed, and at or above 2.68 only
     * shrinking. Example: at 2.7 a factor of 1.1 is refused and 0.9 is allowed. Inside the range
     * any factor passes, so one step can overshoot, as with 2.6 × 1.2.
     */
    public static boolean canScale(float scale, float multiple) {
        return ((scale <= 0.5f) && (multiple >= 1.0f)) ||
                ((scale >= 2.68f) && (multiple <= 1.0f)) ||
                ((scale > 0.5f) && (scale < 2.68f));
    }

}
