/*
 * Builds a one-row search bar made of a close button, a rounded text field, and search and clear
 * icons, and publishes the field's text into the shared CsSearchViewModel. Typing, the clear icon
 * and the keyboard search action all end in onSearchTextChange, which shows or hides the clear
 * icon and posts the text. The close button finishes the host activity and reports a cancel. A
 * key-down delegate registered for the activity clears pending search text first.
 */
package ctrip.business.cityselectorv2.business.head.search

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextColorRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.service.CsSearchViewModel
import ctrip.business.cityselectorv2.business.service.activitydelegate.CsActivityDelegate
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchTextModel
import ctrip.business.cityselectorv2.utils.CitySelectorUtils

class CsSearchHeadWidget(context: Context) : CustomLayout(context) {
    private val ivClose = ImageView(context).apply {
        setPadding(10.dp, 10.dp, 10.dp, 10.dp)
        setImageResource(R.drawable.common_city_selector_back_icon)
        // The 44dp box with 10dp padding on each side leaves a 24dp image area, and onMeasure uses
        // this 44dp height for the whole bar.
        layoutParams = CustomLayout.LayoutParams(44.dp, 44.dp).apply {
            leftMargin = 2.dp
        }
        rootLayout.addView(this)
    }
    private val etSearch = EditText(context).apply {
        setTextColorRes(R.color.city_selector_text_color_light_city)
        setHintTextColor(Color.parseColor("#888888"))
        setTextSizeRes(R.dimen.city_selector_text_size_14)
        // setTextCursorDrawable exists only from API 29, so older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setTextCursorDrawable(R.drawable.common_city_selector_search_cursor_bg)
        }
        singleLine()
        this.setIncludeFontPadding(false)
        this.inputType = InputType.TYPE_CLASS_TEXT
        this.imeOptions = EditorInfo.IME_ACTION_SEARCH
        this.gravity = Gravity.CENTER_VERTICAL
        // The 32dp side padding keeps text off the search icon, which spans 10dp to 26dp from the
        // field's left edge, and off the clear button on the right.
        this.setPadding(32.dp, 0, 32.dp, 0)
        this.background = GradientDrawable().apply {
            cornerRadius = 16.dpF
            setColor(Color.parseColor("#F4F4F4"))
        }
        layoutParams = CustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 32.dp).apply {
            // 48dp clears the close button's 2dp margin plus its 44dp width.
            leftMargin = 48.dp
            rightMargin = 12.dp
        }
        rootLayout.addView(this)
    }
    private val ivSearch = ImageView(context).apply {
        setImageResource(R.drawable.common_city_selector_search_icon)
        layoutParams = CustomLayout.LayoutParams(16.dp, 16.dp).apply {
            leftMargin = 10.dp
        }
        rootLayout.addView(this)
    }
    private val ivClear = ImageView(context).apply {
        // INVISIBLE rather than GONE keeps the button measured and laid out, so showing it never
        // shifts the other views.
        visibility = INVISIBLE
        setImageResource(R.drawable.city_selector_edittext_clear_ic)
        setPadding(8.dp, 8.dp, 8.dp, 8.dp)
        layoutParams = CustomLayout.LayoutParams(32.dp, 32.dp).apply {
            rightMargin = 4.dp
        }
        rootLayout.addView(this)
    }
    private val searchViewModel = context.turnCitySelectorContext().viewModelSupport.getViewModel(CsSearchViewModel::class.java)
    /**
     * This one instance is changed in place and reassigned on every edit, so observers of
     * searchText always receive the same object with its text updated.
     */
    private val tempModel = CitySelectorSearchTextModel()

    init {
        ivClose.setOnClickListener {
            with(context.turnCitySelectorContext()) {
                traceManager.closeSource = 0
                fragmentActivity.finish()
                callbackService.onCancel()
            }
        }
        ivClear.setOnClickListener {
            // Unlike clearSearchContent, this keeps focus and the keyboard; the watcher then
            // publishes the empty text and hides this button.
            etSearch.setText("")
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    onSearchTextChange()
                }
            }

            override fun afterTextChanged(s: Editable) {
                onSearchTextChange()
            }
        })
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchTextChange()
                true
            } else {
                false
            }
        }
        with(context.turnCitySelectorContext()) {
            activityDelegateService.addActivityDelegate(object : CsActivityDelegate {
                // The text is read from the view model, not from etSearch, and keyCode is never
                // checked, so any key pressed while text is present clears it and is consumed;
                // with no text, default handling runs.
                override fun onKeyDownBefore(keyCode: Int, event: KeyEvent): Boolean {
                    //如果有搜索文本就先清干净
                    if (!viewModelSupport.getViewModel(CsSearchViewModel::class.java).searchText.value?.text.isNullOrEmpty()) {
                        clearSearchContent()
                        return true
                    }
                    return super.onKeyDownBefore(keyCode, event)
                }
            })
            etSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    traceManager.traceSearchClick()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        autoMeasureOnlyOnce(ivClose)
        autoMeasureOnlyOnce(ivSearch)
        autoMeasureOnlyOnce(ivClear)
        // The field gets an exact width of the bar's width minus its margins, for example 360dp −
        // 48dp − 12dp = 300dp.
        autoMeasure(etSearch, (measuredWidth - marginHorizontal(etSearch)).toExactlyMeasureSpec)
        setMeasuredDimension(measuredWidth, ivClose.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout(ivClose, marginLeft(ivClose), centerVertical(ivClose, rootLayout))
        layout(etSearch, marginLeft(etSearch), centerVertical(etSearch, rootLayout))
        // The search icon sits 10dp inside the field's left edge and the clear icon 4dp inside its
        // right edge, each centred vertically in the bar.
        layout(ivSearch, leftToLeft(ivSearch, etSearch) + marginLeft(ivSearch), centerVertical(ivSearch, rootLayout))
        layout(ivClear, rightToRight(ivClear, etSearch) - marginRight(ivClear), centerVertical(ivClear, rootLayout))
    }

    private fun onSearchTextChange() {
        tempModel.text = etSearch.text.toString()
        if (tempModel.text.isNullOrEmpty()) {
            ivClear.visibility = INVISIBLE
        } else {
            ivClear.visibility = VISIBLE
        }
        searchViewModel.searchText.value = tempModel
    }

    fun onBind(model: CitySelectorSearchModel?) {
        // Falls back to a built-in hint when model is null or its hintText is null or empty.
        etSearch.setHint(if (!model?.hintText.isNullOrEmpty()) model?.hintText else "搜索城市（北京/beijing）")
    }

    fun clearSearchContent() {
        // Empty text fires the watcher, which publishes it and hides the clear icon, before the
        // keyboard is dismissed.
        etSearch.setText("")
        hideKeyboard()
    }

    /**
     * Hides the keyboard through the host activity, then drops focus so that tapping the field
     * again fires the search-click trace once more.
     */
    fun hideKeyboard() {
        CitySelectorUtils.hideKeyboard(context.turnCitySelectorContext().fragmentActivity)
        etSearch.clearFocus()
    }
}
