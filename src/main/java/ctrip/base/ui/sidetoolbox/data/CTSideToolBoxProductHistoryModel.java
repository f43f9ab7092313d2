/*
 * A plain public-field record with no logic; price is a boxed Double, so an entry without a price
 * stays null instead of reading 0, and readers must check for null.
 */
package ctrip.base.ui.sidetoolbox.data;

import ctrip.foundation.ProguardKeep;

/**
 * One browse-history entry as getBrowseHistorySimple returns it.
 */
@ProguardKeep
public class CTSideToolBoxProductHistoryModel {
    public String indexKey;
    public String productId;
    public String type;
    public String pageType;
    public String title;
    public String subTitle;
    public String summary;
    public String productTag;
    public String pic;
    public String icon;
    public String urlForApp;
    public String currencySymbol;
    public Double price;
    public String priceUnit;
}
