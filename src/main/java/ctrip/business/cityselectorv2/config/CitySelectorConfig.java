/*
 * Holds the settings for one city selector session: business and page identifiers, the search and
 * selector models, a data loader, a location handler, a result callback and a location
 * transformer. Callers fill a Builder through its chained setters and call build(), which copies
 * each builder field into a new config that exposes them through getters. build() puts in the
 * hotel transformer when none was set, so a built config always returns a non-null transformer.
 * Only the selector model can be replaced after building.
 */
package ctrip.business.cityselectorv2.config;

import ctrip.business.cityselectorv2.config.custom.CitySelectorCityDataLoader;
import ctrip.business.cityselectorv2.config.custom.CitySelectorLocationHandler;
import ctrip.business.cityselectorv2.config.custom.transformer.CitySelectorTransformer;
import ctrip.business.cityselectorv2.config.custom.transformer.CitySelectorTransformers;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorClearModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchModel;
import ctrip.foundation.ProguardKeep;

/**
 * 城市选择器配置类，主要包含以下配置项：
 * <ul>
 *     <li>业务标识，可用于使用公共资源的区分</li>
 *     <li>页面标识，埋点和页面状态的区分</li>
 *     <li>选择器的搜索需求配置</li>
 *     <li>选择器自定义展示配置</li>
 *     <li>城市数据加载器，支持自定义数据加载</li>
 *     <li>定位信息处理器，支持自定义定位时机设置</li>
 *     <li>结果回调类，仅需处理选择变化</li>
 *     <li>定位结果转换，可处理展示方式变化场景造成的数据不适用</li>
 * </ul>
 * 详细配置方式见相应的类注释
 */
@ProguardKeep
public class CitySelectorConfig {

  private String biztype;
  private String pageId;

  private CitySelectorSearchModel searchModel;
  private CitySelectorModel selectorModel;

  private CitySelectorCityDataLoader dataLoader;
  private CitySelectorLocationHandler locationHandler;
  private CitySelectorCallback callback;
  private CitySelectorTransformer transformer;

  /**
   * Private, so instances come only from Builder.build(). The config keeps its own field values,
   * so builder calls made after build() do not change it, though changes made inside the objects
   * it references still show through.
   */
  private CitySelectorConfig(Builder builder) {
    this.biztype = builder.biztype;
    this.pageId = builder.pageId;
    this.searchModel = builder.searchModel;
    this.selectorModel = builder.selectorModel;

    this.dataLoader = builder.dataLoader;
    this.locationHandler = builder.locationHandler;
    this.callback = builder.callback;
    this.transformer = builder.transformer;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getBiztype() {
    return biztype;
  }

  public CitySelectorCallback getCallback() {
    return callback;
  }

  public CitySelectorCityDataLoader getDataLoader() {
    return dataLoader;
  }

  public CitySelectorLocationHandler getLocationHandler() {
    return locationHandler;
  }

  public String getPageId() {
    return pageId;
  }

  public CitySelectorSearchModel getSearchModel() {
    return searchModel;
  }

  public CitySelectorModel getSelectorModel() {
    return selectorModel;
  }

  public CitySelectorTransformer getTransformer() {
    return transformer;
  }

  /**
   * The only mutator. Every other setting is fixed once build() returns.
   */
  public void setSelectorModel(CitySelectorModel selectorModel) {
    this.selectorModel = selectorModel;
  }

  /**
   * selector回调接口
   */
  public interface CitySelectorCallback {
    /**
     * 用以处理城市选择变化的逻辑
     *
     * @param model model
     */
    void onSelected(CitySelectorCityModel model);

    void onCancel();
  }

  /**
   * Adds a clear-click event to the base callback. Subclasses must still implement onSelected and
   * onCancel.
   */
  public static abstract class CitySelectorExtendCallback implements CitySelectorCallback {
    public abstract void onClearClick(CitySelectorClearModel model);
  }

  /**
   * Every field starts out null. Each setter overwrites the previous value, accepts null and
   * returns the same builder, so calls can be chained in any order. One builder can build several
   * configs, and those configs share the objects it references.
   */
  public static class Builder {
    private String biztype;
    private String pageId;

    private CitySelectorSearchModel searchModel;
    private CitySelectorModel selectorModel;

    private CitySelectorCityDataLoader dataLoader;
    private CitySelectorLocationHandler locationHandler;
    private CitySelectorCallback callback;
    private CitySelectorTransformer transformer;

    /**
     * The default is written into the builder itself, so later builds from the same builder also
     * get the hotel transformer. Calling transformer(null) explicitly ends the same way.
     */
    public CitySelectorConfig build() {
      if (this.transformer == null) {
        this.transformer = CitySelectorTransformers.htl();
      }
      return new CitySelectorConfig(this);
    }

    public Builder biztype(String biztype) {
      this.biztype = biztype;
      return this;
    }

    public Builder callback(CitySelectorCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder dataLoader(CitySelectorCityDataLoader dataLoader) {
      this.dataLoader = dataLoader;
      return this;
    }

    public Builder locationHandler(CitySelectorLocationHandler locationHandler) {
      this.locationHandler = locationHandler;
      return this;
    }

    public Builder pageId(String pageId) {
      this.pageId = pageId;
      return this;
    }

    public Builder searchModel(CitySelectorSearchModel searchModel) {
      this.searchModel = searchModel;
      return this;
    }

    public Builder selectorModel(CitySelectorModel selectorModel) {
      this.selectorModel = selectorModel;
      return this;
    }

    public Builder transformer(CitySelectorTransformer transformer) {
      this.transformer = transformer;
      return this;
    }


  }

}
