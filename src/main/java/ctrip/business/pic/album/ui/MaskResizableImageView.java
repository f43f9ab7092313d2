/*
 * Image view that, once told the picture's pixel size, takes the width offered by its parent and
 * derives its height from the picture's aspect ratio. Until both sizes are positive, it measures
 * like a normal image view. Calling setPicWidthHeight stores the size and requests layout, so
 * onMeasure applies it.
 */
package ctrip.business.pic.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class MaskResizableImageView extends AppCompatImageView {

  private int picWidth;
  private int picHeight;

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    if (picWidth > 0 && picHeight > 0) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // For example, a 400x300 picture in a width of 1080 gives a height of 300*1080/400 = 810,
      // and any fraction is truncated by the int cast.
      setMeasuredDimension(
          width,
          (int)
              ((float) (picHeight * width) / picWidth)
      );
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public MaskResizableImageView(Context context) {
    super(context);
  }

  public MaskResizableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPicWidthHeight(int picWidth, int picHeight) {
    this.picWidth = picWidth;
    this.picHeight = picHeight;
    requestLayout();
  }
}
