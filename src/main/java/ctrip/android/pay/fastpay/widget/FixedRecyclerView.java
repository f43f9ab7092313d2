/*
 * A RecyclerView that ignores its parent's height limit and measures tall enough to lay out all of
 * its items.
 */
package ctrip.android.pay.fastpay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * MAX_VALUE >> 2 keeps the size inside the 30 bits a MeasureSpec has for size, because the top
     * two bits hold the mode; AT_MOST lets the view take only the height its items need.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 高度按最大可用值测量，使内容全部展开
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
