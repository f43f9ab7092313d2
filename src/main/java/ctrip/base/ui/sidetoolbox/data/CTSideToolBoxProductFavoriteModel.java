/*
 * Holds one favorites entry as the server returns it. Each JSONField name binds a server key to a
 * Java field with a different name, for example PicUrl to imgUrl, UrlForApp to jumpUrl and Summary
 * to summaryDate. CTSideToolBoxUtils.favoriteToDetail turns it into a display item.
 */
package ctrip.base.ui.sidetoolbox.data;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTSideToolBoxProductFavoriteModel {
    @JSONField(name = "Type") public String type;
    @JSONField(name = "ProductID") public String productId;
    @JSONField(name = "Title") public String title;
    @JSONField(name = "Subtitle") public String subTitle;
    @JSONField(name = "Summary") public String summaryDate;
    @JSONField(name = "Sign") public String sign;
    @JSONField(name = "StartDate") public String startDate;
    @JSONField(name = "EndDate") public String endDate;
    @JSONField(name = "PicUrl") public String imgUrl;
    @JSONField(name = "Icon") public String icon;
    /**
     * A boxed Double, so a price missing from the response stays null instead of 0.
     */
    @JSONField(name = "Price") public Double price;
    @JSONField(name = "Priceunit") public String priceUnit;
    @JSONField(name = "Currency") public String currency;
    @JSONField(name = "ProductType") public String productType;
    /**
     * The key text must match the server's key exactly as written here, or the field stays null.
     */
    @JSONField(name = "FarvoriteID") public String farvoriteId;
    @JSONField(name = "QueryUserType") public String queryUserType;
    @JSONField(name = "UrlForApp") public String jumpUrl;
    @JSONField(name = "extData") public String extData;
    @JSONField(name = "ProductTag") public String productTag;
}
