/*
 * Carries the identifiers and routing data of a third-party payment: the token, sub-type and type
 * ids, pay URL, brand, router, channel and payment way ids, and charge mode. It has no behaviour,
 * and its constructor only calls ViewModel's.
 */
package ctrip.android.pay.view.viewmodel;

import ctrip.business.ViewModel;

public class ThirdPartyPayInfo extends ViewModel {
    /**
     * 添加支付方式时返回的支付方式的id
     */
    public String paymentWayToken;
    /**
     * 第三方支付sdk的子类型id
     */
    public int thirdSubTypeId;
    /**
     * 支付地址
     */
    public String payUrl;
    /**
     * server端返回的支付宝支付的channel类型
     */
    public int aliPaySubChannel;

    public String brandId;

    public String routerWayId;

    public String brandType;

    public String channelId;

    public String paymentWayId;

    public String thirdTypeCode;

    public int thirdTypeId;

    public int chargeMode;

    public ThirdPartyPayInfo() {
        super();
    }

}
