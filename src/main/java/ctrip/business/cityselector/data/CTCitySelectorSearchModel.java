/*
 * Search settings for the city selector: the CRN search page url, hint and empty-result texts, an
 * extension string, whether to hide the search page on empty results, a default search page model,
 * and the search fragment class. Hint and empty-result texts fall back to fixed defaults when
 * unset. The extension and fragment class are excluded from JSON in both directions, so only code
 * sets them.
 */
package ctrip.business.cityselector.data;

import com.alibaba.fastjson.annotation.JSONField;

// 城市选择搜索Model
public class CTCitySelectorSearchModel {

    // crn搜索页面的url
    private String mCrnSearchUrl;

    // 空结果说明
    private String mEmptyResultText;
    // 提示信息。例如：搜索城市（北京/beijing）
    private String mHintText;
    // 附加信息
    private String mExtension;

    // 搜索结果为空时是否隐藏搜索页，默认false
    private boolean hideSearchPageWhenEmptySearch;
    // 缺省搜索页的展示数据
    private CTCitySelectorDefaultSearchPageModel defaultSearchPageModel;

    // 内部使用的SearchFragment
    private Class<?> mSearchFragmentClz;


    public CTCitySelectorSearchModel() {
    }

    @JSONField(name = "crnSearchUrl")
    public String getCrnSearchUrl() {
        return mCrnSearchUrl;
    }

    /**
     * Without a JSONField name, fastjson maps this by its bean property name,
     * defaultSearchPageModel.
     */
    public CTCitySelectorDefaultSearchPageModel getDefaultSearchPageModel() {
        return defaultSearchPageModel;
    }

    @JSONField(name = "emptyResultText")
    public String getEmptyResultText() {
        // 避免调用处代码都需要判空
        return mEmptyResultText == null ? "未找到相应内容" : mEmptyResultText;
    }

    /**
     * Together with deserialize=false on the setter, this keeps the extension out of JSON
     * entirely.
     */
    @JSONField(serialize = false)
    public String getExtension() {
        return mExtension;
    }

    @JSONField(name = "hintText")
    public String getHintText() {
        // 避免调用处代码都需要判空
        return mHintText == null ? "搜索城市（北京/beijing）" : mHintText;
    }

    /**
     * A Class object is not JSON data, so it is left out of output, and its setter is likewise
     * skipped on input.
     */
    @JSONField(serialize = false)
    public Class<?> getSearchFragmentClz() {
        return mSearchFragmentClz;
    }

    /**
     * Defaults to false; like the default search page model, it maps by bean property name.
     */
    public boolean isHideSearchPageWhenEmptySearch() {
        return hideSearchPageWhenEmptySearch;
    }

    @JSONField(name = "crnSearchUrl")
    public void setCrnSearchUrl(String crnSearchUrl) {
        this.mCrnSearchUrl = crnSearchUrl;
    }

    public void setDefaultSearchPageModel(CTCitySelectorDefaultSearchPageModel defaultSearchPageModel) {
        this.defaultSearchPageModel = defaultSearchPageModel;
    }

    @JSONField(name = "emptyResultText")
    public void setEmptyResultText(String emptyResultText) {
        this.mEmptyResultText = emptyResultText;
    }

    @JSONField(deserialize = false)
    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public void setHideSearchPageWhenEmptySearch(boolean hideSearchPageWhenEmptySearch) {
        this.hideSearchPageWhenEmptySearch = hideSearchPageWhenEmptySearch;
    }

    @JSONField(name = "hintText")
    public void setHintText(String hintText) {
        this.mHintText = hintText;
    }

    @JSONField(deserialize = false)
    public void setSearchFragmentClz(Class<?> clz) {
        this.mSearchFragmentClz = clz;
    }
}
