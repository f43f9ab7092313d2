/*
 * Configuration for the default search page, carrying only a source string.
 */
package ctrip.business.cityselector.data;

import ctrip.foundation.ProguardKeep;

/**
 * 城市选择默认搜索页配置
 */
@ProguardKeep
public class CTCitySelectorDefaultSearchPageModel {
    public String source;
}
