/*
 * A search bar view made of a text field, a search icon and a right-hand icon, inflated into this
 * LinearLayout. It forwards the keyboard's search action to a SearchClickCallback and passes every
 * text change on to an optional outside TextWatcher. The right icon clears the text and then calls
 * an outside click listener. The icon is shown while the text is non-empty, and always when
 * rightImgType is not 0.
 */
package ctrip.android.devtools.console.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.devtools.R
import ctrip.foundation.util.StringUtil

class SearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var searchEditText: EditText? = null
    private var searchImg: IconFontView? = null
    private var clearImg: IconFontView? = null
    private var rightImgType: Int = 0 //0: clear img   1: option img

    /**
     * Each setter below replaces the previous listener; only one of each kind is kept.
     */
    private var searchClickListener: SearchClickCallback? = null
    private var clearImgClickListener: View.OnClickListener? = null
    private var searchTextWatcherListener: TextWatcher? = null

    init {
        // With attachToRoot set to true, inflate returns this view itself, so the lookups below
        // search its children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.console_search_view, this, true);

        searchEditText = rootView.findViewById(R.id.search_edittext)
        searchImg = rootView.findViewById(R.id.search_img)
        clearImg = rootView.findViewById(R.id.search_clear_img)
        clearImg?.let {
            it.setOnClickListener {
                // Clearing the text fires afterTextChanged first, which updates the icon before
                // the outside listener runs.
                searchEditText?.setText("")
                clearImgClickListener?.onClick(it)
            }
            // The icon starts out INVISIBLE, which keeps its space. Once edited text becomes empty
            // it turns GONE, which frees that space.
            it.visibility = View.INVISIBLE
        }

        searchEditText?.let {
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the search action is forwarded. Returning false leaves the event
                    // unconsumed, so the default editor handling still runs.
                    searchClickListener?.searchClick(searchEditText!!.text.toString())
                }
                false
            }
            it.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    searchTextWatcherListener?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchTextWatcherListener?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable?) {
                    // The icon is updated before the outside watcher sees the change.
                    showClearImageOrOptionImage(s)
                    searchTextWatcherListener?.afterTextChanged(s)
                }

            })
        }

    }

    private fun showClearImageOrOptionImage(editable: Editable?) {
        // The first case checks only for empty text; with rightImgType 0, the icon is hidden once
        // the text is empty.
        if (editable != null && !StringUtil.emptyOrNull(editable.toString())) {
            clearImg!!.visibility = View.VISIBLE
        } else if (rightImgType != 0) {
            clearImg!!.visibility = View.VISIBLE
        } else {
            clearImg!!.visibility = View.GONE
        }
    }

    fun setSearchTextHint(hint: String?) {
        // These accessors rely on init having found the text field in the inflated layout.
        searchEditText!!.hint = hint
    }

    fun getSearchText(): String {
        return searchEditText!!.text.toString()
    }

    fun setSearchClickListener(clickListener: SearchClickCallback) {
        this.searchClickListener = clickListener
    }

    fun setSearchRightImgClickListener(clickListener: OnClickListener) {
        this.clearImgClickListener = clickListener
    }

    fun setSearchTextWatcherListener(textWatcher: TextWatcher) {
        this.searchTextWatcherListener = textWatcher
    }

    interface SearchClickCallback{
        fun searchClick(searchText: String)
    }
}
