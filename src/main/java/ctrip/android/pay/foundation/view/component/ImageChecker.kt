/*
 * An ImageView that behaves like a checkbox. It keeps a checked flag and adds android's
 * state_checked to its drawable state while checked, so state-list drawables can show the checked
 * look. Changes are reported to one optional listener. A click toggles the flag when isCheckable
 * is true and then runs normal click handling. Starting values come from the ImageChecker
 * styleable attributes, and SavedState keeps the flag across instance-state save and restore.
 */
package ctrip.android.pay.foundation.view.component

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import ctrip.android.pay.foundation.R

class ImageChecker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr), Checkable {

    /**
     * Single source of the checked state; it is read by onCreateDrawableState and saved in
     * SavedState.
     */
    private var isChecked: Boolean = false

    /**
     * Stops re-entrant notification: if a listener calls setChecked, the flag and drawable still
     * update, but the nested call does not notify again.
     */
    private var mBroadcasting: Boolean = false

    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    /**
     * When false, clicks still reach the click listener but no longer toggle the state.
     */
    var isCheckable = true

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.onCheckedChangeListener = listener
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged value does nothing, so repeated calls neither refresh the drawable nor
        // notify.
        if (isChecked != checked) {
            isChecked = checked
            // Leads to onCreateDrawableState, which adds or drops state_checked to match the new
            // flag.
            refreshDrawableState()
            if (mBroadcasting) return
            mBroadcasting = true
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener?.onCheckedChanged(this, isChecked)
            }
            mBroadcasting = false
        }
    }

    override fun isChecked(): Boolean {
        return isChecked
    }

    override fun toggle() {
        setChecked(!isChecked)
    }

    /**
     * The toggle runs before super.performClick, so an OnClickListener already sees the new state.
     */
    override fun performClick(): Boolean {
        if (isCheckable) {
            toggle()
        }
        val handled = super.performClick()
        // super.performClick plays the click sound only when it has a listener to call, so the
        // sound is added here for the unhandled case.
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        return handled
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves room for the extra state; while checked, state_checked is merged into the
        // view's base states.
        val drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.size)
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
                ?: return null
        val state = SavedState(superState)
        state.checked = isChecked()
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        // Goes through setChecked, so the listener fires if the restored value differs from the
        // current one.
        setChecked(savedState.checked)
        requestLayout()
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checker: ImageChecker, isChecked: Boolean)
    }

    class SavedState : View.BaseSavedState {

        var checked: Boolean = false

        constructor(superState: Parcelable) : super(superState) {}

        private constructor(`in`: Parcel) : super(`in`) {
            // Reads in the same order writeToParcel writes: superclass state first, then the
            // checked value.
            checked = `in`.readValue(null) as Boolean
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeValue(checked)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(input: Parcel): SavedState {
                    return SavedState(input)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        /**
         * One-element state set that is merged into the drawable state while checked.
         */
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImageChecker)
        // Property initializers above run before this block, so these reads replace their
        // defaults.
        isChecked = a.getBoolean(R.styleable.ImageChecker_pay_ic_checked, false)
        isCheckable = a.getBoolean(R.styleable.ImageChecker_pay_ic_checkable, true)
        a.recycle()

        setChecked(isChecked)
        // Makes taps reach performClick even when no click listener is set.
        isClickable = true
    }

}
