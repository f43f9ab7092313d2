/*
 * Shows a half-screen list for choosing a country. Countries come from the caller's cache or, when
 * that is empty, from the payment database. A header row is inserted before each run of names that
 * share a first character, and a side index maps each header letter to its row. newInstance must
 * be used, because it creates data, indexData and mIndexPosMap, which the other methods
 * dereference with !!. readDataFromDB fills data first and then builds the index from it, and it
 * does this once per instance.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.adapter.CountryAdapter
import ctrip.android.pay.business.bankcard.viewmodel.CountryViewModel
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

class ListChoiceForCountryFragment : ListChoiceHalfScreenFragment<CountryViewModel>() {
    /**
     * This list is shared with the caller. When it is non-empty the query is skipped, and when it
     * is empty it is refilled in place after a query, so later fragments can reuse it.
     */
    private var mCountryCacheList: MutableList<CountryViewModel>? = null
    private var mIsDataLoaded = false
    /**
     * Maps each header letter to the position of its header row in data.
     */
    private var mIndexPosMap: MutableMap<String, Int>? = null

    private val countriesData: List<CountryViewModel>?
        get() {
            var countryList = ArrayList<CountryViewModel>()
            if (null != mCountryCacheList) {
                if (mCountryCacheList!!.isNotEmpty()) {
                    return mCountryCacheList
                }
            }
            val params = HashMap<String, Any>()
            params["language"] = 1
            try {
                val payDB = PaymentDBUtil.getPayDB()
                if (payDB != null) {
                    // If the database is missing or the query throws, an empty list is returned
                    // and the page shows no rows.
                    countryList = payDB.selectListByBindsParams("getAllCountriesByLanguage", CountryViewModel::class.java, params)
                    if (null != mCountryCacheList) {
                        mCountryCacheList!!.clear()
                        mCountryCacheList!!.addAll(countryList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return countryList
        }

    override fun initTypeData() {
        mTopLayoutType = TOP_LAYOUT_NOTHING
        mChoiceAdapter = CountryAdapter()
        mIsNeedDismiss = false
    }

    override fun readDataFromDB() {
        // Guards against rebuilding the rows and index when this method is called again on the
        // same instance.
        if (mIsDataLoaded) return
        orderCountriesWithLabel(countriesData)
        // This must run after ordering, because the index is built from the header rows that
        // ordering inserts into data.
        initIndexData(data)
        mIsDataLoaded = true
    }

    override fun initListLayout() {
        mChoiceAdapter?.setData(data)
        mChoiceAdapter?.notifyDataSetChanged()
    }

    override fun skipSearchPage() {

    }

    override fun processItemClick(model: CountryViewModel) {
        if (null != listener) {
            // The page closes before the listener is notified, and a tap does nothing when there
            // is no listener.
            if (mIsDirectClose) {
                clickCloseIcon()
            } else {
                clickKeyBack()
            }
            listener!!.onChoiceListener(model)
        }
    }

    override fun initPageData() {

    }

    override fun getPosByTouchIndex(index: Int): Int {
        // Worked example: with indexData ["A","B"] and map {A:0, B:3}, index 1 gives 3 and index 2
        // gives -1.
        return if (index < indexData!!.size) mIndexPosMap!![indexData!![index]]!! else -1
    }

    override fun initTopLayout() {
        mTopLayout?.visibility = View.GONE
    }

    /**
     * 给国家添加标签：按国家名首字符分组，每组之前插入一个标签项（type 为 -1）
     *
     * @param countries
     * 国家列表
     */
    private fun orderCountriesWithLabel(countries: List<CountryViewModel>?) {
        // Data is cleared even when the input is null or empty.
        data!!.clear()
        if (countries == null || countries.isEmpty()) return

        var label: String? = null
        var i = 0
        val size = countries.size
        while (i < size) {
            val country = countries[i]
            // A null country or an empty name falls into a group whose label is an empty string,
            // and the country itself is still added.
            val countryName = if (country != null && !TextUtils.isEmpty(country.CountryName)) {
                country.CountryName.substring(0, 1)
            } else ""

            // Only adjacent names are grouped, and the match ignores case. For example, Albania,
            // Algeria, Brazil becomes [A-header, Albania, Algeria, B-header, Brazil]. Input that
            // is not sorted by first letter produces repeated headers.
            if (label == null || !label.equals(countryName, ignoreCase = true)) {
                val countryViewModel = CountryViewModel()
                countryViewModel.CountryName = countryName
                countryViewModel.type = -1
                data!!.add(countryViewModel)
                label = countryName
            }
            data!!.add(country)
            i++
        }
    }


    private fun initIndexData(countriesList: List<CountryViewModel>) {
        indexData!!.clear()
        mIndexPosMap!!.clear()
        for (i in countriesList.indices) {
            val model = countriesList[i]
            if (model.type == -1) {
                indexData!!.add(model.CountryName)
                // A repeated label adds a second index entry, but the map keeps only the later
                // position.
                mIndexPosMap!![model.CountryName] = i
            }
        }
    }


    override fun initIndexLayout() {
        // A height of zero with weight 1 makes every letter share the column height equally.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1F)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        mIndexLayout?.removeAllViews()
        mIndexLayout?.setPadding(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20), 0, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_5), 0)
        // No letters are added when the index is empty or the fragment is detached from its
        // activity.
        if (indexData!!.size > 0 && activity != null) {
            val indexSize = indexData!!.size
            for (i in 0 until indexSize) {
                val indexView = TextView(activity!!)
                indexView.text = indexData!![i]
                indexView.setTextColor(PayResourcesUtil.getColor(R.color.color_079fde))
                indexView.textSize = PayResourcesUtil.getDimension(R.dimen.pay_dimen_6dp)
                indexView.layoutParams = layoutParams
                mIndexLayout?.addView(indexView)
            }
        }
    }

    override fun initView() {
        super.initView()
        mRootView?.titleView?.setTitle(getString(R.string.pay_choose_country), ctrip.android.pay.foundation.R.color.pay_color_333333)
        mRootView?.bottomView?.visibility = View.GONE
    }

    companion object {

        fun newInstance(countryCacheList: MutableList<CountryViewModel>, isDirectClose: Boolean): ListChoiceForCountryFragment {
            val countryFragment = ListChoiceForCountryFragment()
            // These containers must exist before any lifecycle method runs, because those methods
            // access them without null checks.
            countryFragment.data = ArrayList()
            countryFragment.indexData = ArrayList()
            countryFragment.mIndexPosMap = HashMap()
            countryFragment.mCountryCacheList = countryCacheList
            countryFragment.mIsDirectClose = isDirectClose
            return countryFragment
        }
    }

}
