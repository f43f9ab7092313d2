/*
 * A RecyclerView for the clip strip whose measured width is the sum of its children's widths, so
 * it can be wider than its parent and be slid with setX. It also has a partial refresh that puts
 * newly available bitmaps into cells already laid out, skipping cells that are already filled.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.foundation.util.LogUtil;

import java.util.List;

public class ClipRecyclerView extends RecyclerView {

    public ClipRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ClipRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With children present, the width is the sum of the measured widths of all children that
        // are not GONE, and the height is the size from the height spec; for example, three 100 px
        // cells give 300. With no children, normal measuring applies.
        int cCount = getChildCount();
        if (cCount > 0) {
            int height = MeasureSpec.getSize(heightSpec);
            int width = 0;
            for (int i = 0; i < cCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    measureChild(child, widthSpec, heightSpec);
                    final int childW = child.getMeasuredWidth();
                    width += childW;
                }
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    /**
     * 局部刷新部分数据
     */
    public void refreshFrameRange(int firstVisibleItemPosition, int count, List<FrameItem> dataList) {
        // Visits child indexes from firstVisibleItemPosition up to firstVisibleItemPosition +
        // count - 1, using the same index for getChildAt and for dataList, so child i must match
        // data item i.
        for (int index = firstVisibleItemPosition; index < firstVisibleItemPosition + count; index++) {
            try {
                long begin = System.currentTimeMillis();
                View view = getChildAt(index);
                ImageView ivFrame = (ImageView) view.findViewById(R.id.frame_item_iv);
                // Only untagged cells are filled, so a bitmap set earlier is not replaced, and the
                // tag is set only when a bitmap exists.
                if (ivFrame.getTag() == null) {
                    Bitmap bitmap = dataList.get(index).bitmap;
                    if (bitmap != null) {
                        ivFrame.setImageBitmap(bitmap);
                        ivFrame.setTag("bitmap");
                    }
                }
                LogUtil.d("refreshFrameRange item" + (System.currentTimeMillis() - begin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
