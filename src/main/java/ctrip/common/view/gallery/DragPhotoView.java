package ctrip.common.view.gallery;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * PhotoView whose gestures go through a DragPhotoViewAttacher, so a vertical drag reports
 * swipe-down progress and release to a SlideDownListener.
 */
public class DragPhotoView extends PhotoView {

    public interface SlideDownListener extends DragPhotoViewAttacher.SlideDownListener {
    }

    private DragPhotoViewAttacher mDragAttacher;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragAttacher = new DragPhotoViewAttacher(this);
        try {
            // PhotoView keeps its attacher private; the drag attacher takes its place so the
            // view's zoom and tap setters reach the attacher that handles the touches.
            Field field = PhotoView.class.getDeclaredField("mAttacher");
            field.setAccessible(true);
            PhotoViewAttacher old = (PhotoViewAttacher) field.get(this);
            field.set(this, mDragAttacher);
            if (old != null && old != mDragAttacher) {
                old.cleanup();
                setOnTouchListener(mDragAttacher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDownListener(SlideDownListener downListener) {
        mDragAttacher.setDownListener(downListener);
    }
}
