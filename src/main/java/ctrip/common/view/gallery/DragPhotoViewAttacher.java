/*
 * Photo view attacher that adds slide-to-dismiss tracking. The vertical drag distance of each
 * gesture accumulates in moveY. A listener hears progress while the total lies strictly between
 * zero and GalleryDetailActivity.SCROLL_HEIGHT, and on release or cancel it learns whether the
 * threshold was reached. canFinish records whether the gesture stayed single-finger: ACTION_DOWN
 * sets it to true and a second pointer going down clears it.
 */
package ctrip.common.view.gallery;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DragPhotoViewAttacher extends PhotoViewAttacher {

    public interface SlideDownListener {
        void onSlideDown(int y);

        void onSlideUp(boolean canSlideUp, boolean canFinish);
    }

    private float moveY = 0;
    private SlideDownListener downListener;
    private boolean canFinish = true;


    public DragPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onDrag(float dx, float dy) {
        super.onDrag(dx, dy);
        // Upward drags subtract, so a gesture that goes down and then back up can fall to zero or
        // below and stop reporting.
        moveY += dy;
        if (downListener != null && moveY > 0 && moveY < GalleryDetailActivity.SCROLL_HEIGHT) {
            downListener.onSlideDown((int) moveY);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        super.onFling(startX, startY, velocityX, velocityY);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The base attacher handles the event before the switch, so the up or cancel branch reads
        // moveY after the base handling has run.
        boolean b = super.onTouch(view, event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downListener != null) {
                    if (moveY >= GalleryDetailActivity.SCROLL_HEIGHT) {
                        downListener.onSlideUp(true,canFinish);
                    } else {
                        downListener.onSlideUp(false,canFinish);
                    }
                }
                // Reset after every release or cancel so the next gesture counts from zero.
                moveY = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多点触控
                canFinish = false;
                break;
            case MotionEvent.ACTION_DOWN:
                canFinish = true;
                break;
            default:
                break;
        }
        return b;
    }

    public void setDownListener(SlideDownListener downListener) {
        this.downListener = downListener;
    }
}
