/*
 * Tracks whether a sticker view is selected and drives a popup of options for it, passing each
 * state change to one registered Callback. show() sets the flag, redraws the view, notifies the
 * callback and opens the popup centred under the view. dismiss(), or the popup closing by itself,
 * reverses this and clears the cached frame. The popup's delete option goes through remove(),
 * which reports an edit and then asks the callback to remove the view. When the view leaves its
 * window, the popup's listener is dropped and the popup is closed.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.action;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.pop.CTImageEditStickerV2PopupWindow;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.pop.IStickerV2PopupWindow;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.pop.StickerV2PopupWindowOptionsView;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CTImageEditStickerV2Helper<StickerView extends View & CTImageEditEditStickerV2> implements CTImageEditStickerV2Portrait, CTImageEditStickerV2Portrait.Callback, View.OnAttachStateChangeListener {

    /**
     * The sticker this helper serves. The popup anchor, the frame and each invalidate all refer to
     * it.
     */
    private StickerView mView;
    private IStickerV2PopupWindow mPopupWindow;
    /**
     * Cached bounds of the view in its parent's coordinates. getFrame fills it lazily and only
     * onDismiss clears it, so a move or scale while the sticker is showing still returns the old
     * rect.
     */
    private RectF mFrame;
    /**
     * A single slot. Registering a callback replaces the previous one, and unregistering clears it
     * whatever argument is passed.
     */
    private Callback mCallback;
    /**
     * Selection flag, written only by show and dismissInner. Each notifies listeners once per
     * transition.
     */
    private boolean isShowing = false;

    public CTImageEditStickerV2Helper(StickerView m) {
        mView = m;
        if (mView != null) {
            m.addOnAttachStateChangeListener(this);
        }
    }

    @Override
    public boolean show() {
        // A repeated show while already showing returns false and sends no second notification.
        if (!isShowing()) {
            isShowing = true;
            onShowing(mView);
            showPopWindow();
            return true;
        }
        return false;
    }

    @Override
    public boolean remove() {
        // The edit is reported before removal, whether or not the callback then removes the view.
        onEdit();
        return onRemove(mView);
    }

    @Override
    public boolean dismiss() {
        return dismissInner(false);
    }

    /**
     * fromTouch is true when the popup closed itself and false for a call to dismiss(). It is
     * passed unchanged to the callback.
     */
    private boolean dismissInner(boolean fromTouch) {
        if (isShowing()) {
            isShowing = false;
            onDismiss(mView, fromTouch);
            return true;
        }
        return false;
    }

    public void clearEmptyText() {

    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onScale() {
        if (mCallback != null) {
            mCallback.onScale();
        }
    }

    @Override
    public void onEdit() {
        if (mCallback != null) {
            mCallback.onEdit();
        }
    }

    @Override
    public void onTouchUp() {
        if (mCallback != null) {
            mCallback.onTouchUp();
        }
    }

    @Override
    public RectF getFrame() {
        // Translate, then scale about the pivot; rotation is not applied. Example: a 100x50 view
        // at (10,20) with pivot (50,25) and scale 2 has cx=60, cy=45. The rect becomes
        // (10,20,110,70) and then (-40,-5,160,95).
        if (mFrame == null) {
            mFrame = new RectF(0f,
                    0f,
                    mView.getWidth(),
                    mView.getHeight());
            final float cx = mView.getX() + mView.getPivotX();
            final float cy = mView.getY() + mView.getPivotY();
            Matrix matrix = new Matrix();
            matrix.setTranslate(mView.getX(), mView.getY());
            matrix.postScale(mView.getScaleX(), mView.getScaleY(), cx, cy);
            matrix.mapRect(mFrame);
        }
        return mFrame;
    }

    @Override
    public void onSticker(Canvas canvas) {
    }

    @Override
    public ICTImageEditStickerV2EventProvider getStickerV2DataProvider() {
        // Requires the view to also implement CTImageEditStickerV2Portrait, or the cast throws.
        return ((CTImageEditStickerV2Portrait) mView).getStickerV2DataProvider();
    }

    @Override
    public boolean onDoOtherOption(StickerV2PopupWindowOptionsView.Option option) {
        return false;
    }

    @Override
    public <V extends View & CTImageEditEditStickerV2> boolean onRemove(V view) {
        // With no callback registered the removal reports false.
        return mCallback != null && mCallback.onRemove(view);
    }

    @Override
    public <V extends View & CTImageEditEditStickerV2> void onDismiss(V view, boolean fromTouch) {
        // Dropped so the next selection measures the view at its new position and scale.
        mFrame = null;
        dismissPopWindow();
        view.invalidate();
        if (mCallback != null) {
            mCallback.onDismiss(view, fromTouch);
        }
    }

    @Override
    public <V extends View & CTImageEditEditStickerV2> void onShowing(V view) {
        view.invalidate();
        if (mCallback != null) {
            mCallback.onShowing(view);
        }
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallback = null;
    }

    void showPopWindow() {
        boolean needListenRemove = false;
        if (mPopupWindow == null) {
            // The outside-touch setting is read only when the popup is first created. Later
            // changes in the provider do not reach it.
            needListenRemove = getStickerV2DataProvider() != null && getStickerV2DataProvider().isPopOutsideTouchDismiss();
            mPopupWindow = new CTImageEditStickerV2PopupWindow(mView.getContext(), needListenRemove);
            mPopupWindow.setOnStickerV2PopupWindowListener(new CTImageEditStickerV2PopupWindow.OnStickerV2PopupWindowListener() {
                @Override
                public void onItemClick(StickerV2PopupWindowOptionsView.Option option) {
                    if (option == StickerV2PopupWindowOptionsView.Option.DELETE) {
                        remove();
                    } else if (option == StickerV2PopupWindowOptionsView.Option.SET_TIME) {
                        if (mCallback != null) {
                            mCallback.onDoOtherOption(option);
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    // The provider is told the move stopped as soon as the popup closes, before
                    // the delayed check.
                    if (getStickerV2DataProvider() != null)
                        getStickerV2DataProvider().onMoveStop();
                    // Waits 200 ms and deselects only if the popup is still closed. When
                    // showPopWindow closes and reopens the popup, this listener fires, but the
                    // popup is open again by the time the check runs, so the sticker stays
                    // selected.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                                dismissInner(true);
                            }
                        }
                    }, 200);
                }
            });
        }
        // With no provider the popup is not shown, although show() has already marked the sticker
        // as showing.
        if (getStickerV2DataProvider() != null) {
            // An already open popup is closed first so it can be shown again at the view's current
            // place.
            if (isPopupWindowShowing()) {
                dismissPopWindow();
            }
            mPopupWindow.showAsDropDownCenter(mView, getStickerV2DataProvider().getPopOptions());
        }
    }

    /**
     * 刷新popupWIndow位置
     */
    void refreshPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.refreshPopupWindowPosition(mView, getStickerV2DataProvider().getPopOptions());
        }
    }

    boolean isPopupWindowShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    void dismissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener is cleared before dismissing, so closing here does not schedule the delayed
        // dismissInner for a detached view. Exceptions during teardown are swallowed.
        try {
            if (mPopupWindow != null) {
                mPopupWindow.setOnStickerV2PopupWindowListener(null);
                dismissPopWindow();
            }
        } catch (Exception e) {
        }
    }
}
