/*
 * A RecyclerView whose only added behaviour is logging whether each touch event was consumed by
 * the standard handling. It returns that same result unchanged.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        Log.d("MyRecyclerView", "onTouchEvent= " + result);
        return result;
    }

    public MyRecyclerView(Context context) {
        // Passes null attributes so that creating the view in code follows the same path as XML
        // inflation.
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
