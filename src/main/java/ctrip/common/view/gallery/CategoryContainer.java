/*
 * Horizontally scrolling tab bar that turns a list of category names into one TextView per name
 * inside a single LinearLayout, and hides itself when the list has two or fewer entries.
 * setCategorys stores the list, rebuilds every tab and highlights the one at the given index. Each
 * tab uses this object as its click listener. A tap on a new tab recolors all tabs so only the
 * tapped one is white, then reports that tab's name and position to the registered listener.
 */
package ctrip.common.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryContainer extends HorizontalScrollView implements View.OnClickListener{

    private LinearLayout mContainer;
    private View mCurrentFocusView;
    /**
     * ARGB color with alpha 0x80, roughly half-opaque white, for tabs that are not selected; the
     * selected tab uses solid white.
     */
    private final int COMMON_TEXT_COLOR = 0x80ffffff;
    public static final int TEXT_SIZE = 15;

    private OnCategoryChangeListener mListener;
    private ArrayList<String> mCategorys;

    public interface OnCategoryChangeListener {
        // 通知Category变化
        void onCategoryChange(String category, int index);
    }

    public CategoryContainer(Context context) {
        this(context, null);
    }

    public CategoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        // -1 is MATCH_PARENT for both width and height, so the row of tabs fills the scroll view's
        // height.
        addView(mContainer, -1, -1);
    }

    public void setCategorys(ArrayList<String> categorys, int index) {
        if (categorys == null) {
            throw new NullPointerException("Categorys should not be null");
        }
        mCategorys = categorys;
        addChildren(index);
    }

    private void addChildren(int index) {
        int size = mCategorys.size();
        // Two or fewer names never show the bar. With GalleryActivity's leading "全部" entry, the
        // bar appears only when at least two real categories exist.
        if (size > 2) {
            setVisibility(VISIBLE);
            mContainer.removeAllViews();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Tab width comes from the display width: up to four tabs split it evenly, and more
            // tabs each get width / 4.5. Example on a 1080-pixel display: 3 tabs get 360 each and
            // fill the width, while 6 tabs get 240 each, so about four and a half are visible and
            // the rest scroll.
            int width = wm.getDefaultDisplay().getWidth();
            //如果小于等于4个, 则按4个的平均分, 超过4个则按4.5个的平均分
            int itemWidth = size <= 4 ? width / size : (int) (width / 4.5f);
            for (String str : mCategorys) {
                TextView tv = getTextView(str);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, -1);
                mContainer.addView(tv, lp);
            }
            // An index outside the children makes getChildAt return null, so no tab is highlighted
            // and the first tap on any tab counts as a change.
            View view = mContainer.getChildAt(index);
            mCurrentFocusView = view;
            if (view != null && view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
            }
        }else{
            mContainer.removeAllViews();
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing and fires no callback.
        if (mCurrentFocusView == v) {
            return;
        }
        int childCount = mContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mContainer.getChildAt(i);
            TextView tv = (TextView) view;
            if (view == v) {
                tv.setTextColor(Color.WHITE);
                // The size check keeps the callback index within the stored names.
                if (mListener != null && i < mCategorys.size()) {
                    mListener.onCategoryChange(mCategorys.get(i), i);
                }
            } else {
                tv.setTextColor(COMMON_TEXT_COLOR);
            }
        }
        mCurrentFocusView = v;
    }

    private TextView getTextView(String category) {
        TextView tv = new TextView(getContext());
        tv.setText(category);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        tv.setGravity(Gravity.CENTER);
        tv.setFocusable(true);
        tv.setTextColor(COMMON_TEXT_COLOR);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        return tv;
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        mListener = listener;
    }
}
