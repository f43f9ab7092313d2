/*
 * A placeholder View that takes no space and draws nothing until inflate is called. inflate asks
 * the listener given to setOnInflateListener for the real view and puts it in the stub's place in
 * its parent, removing the stub. Before inflate, the stub must sit in a ViewGroup and have a
 * listener set.
 */
package ctrip.base.ui.base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 占位用的View，需要的时候才通过OnInflateListener创建真正的View，并替换自身
 */
class CTViewStub @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0)
    : View(context, attributeSet, defStyle) {

    /**
     * It starts GONE and skips drawing, so it costs no layout or draw work while it is only a
     * placeholder.
     */
    init {
        visibility = GONE
        setWillNotDraw(true)
    }

    private var onInflateListener: OnInflateListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, 0)
    }

    override fun draw(canvas: Canvas) {
    }

    /**
     * @return 返回的view已经添加到此层级下
     */
    fun inflate(): View {
        val viewParent = this.parent as? ViewGroup
                ?: throw IllegalStateException("ViewStub must have a non-null ViewGroup viewParent")
        val listener= this.onInflateListener
                ?: throw IllegalArgumentException("ViewStub must have a valid view")
        // The index is read before removal so that the new view takes the stub's exact slot.
        val index = viewParent.indexOfChild(this)
        // After this the stub has no parent, so a second inflate call throws
        // IllegalStateException.
        viewParent.removeViewInLayout(this)
        val view = listener.onCreateInflateView()
        val targetLayoutParams = view.layoutParams
        // The stub's layout params are reused only when the created view has none of its own.
        if (targetLayoutParams == null) {
            if (this.layoutParams != null) {
                viewParent.addView(view, index, this.layoutParams)
            } else {
                // Without params, addView asks the parent to generate default layout params.
                viewParent.addView(view, index)
            }
        } else {
            viewParent.addView(view, index)
        }
        return view
    }

    fun setOnInflateListener(listener: OnInflateListener) {
        this.onInflateListener = listener
    }

    interface OnInflateListener {
        fun onCreateInflateView(): View
    }
}
