/*
 * Holds one payment marketing section: the raw section from the server, its reactive discount
 * adapter, and a separate list of non-marketing discounts; every field starts null until a caller
 * assigns it.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.android.pay.foundation.server.model.MarketSection;
import ctrip.android.pay.foundation.viewmodel.PayDiscountItemModel;
import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 *  [pay]营销元素信息DataCenter
 */
public class MarketSectionModel extends CtripBusinessBean implements Cloneable {
    //营销片段初始数据
    public MarketSection marketSection = null;
    //营销响应式数据
    public PayDiscountItemModelAdapter pDiscountInformationModel = null;
    //非营销的优惠数据集合
    public ArrayList<PayDiscountItemModel> pDiscountList = null;


    public MarketSectionModel() {

    }


}
