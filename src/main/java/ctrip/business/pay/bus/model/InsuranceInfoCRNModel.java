/*
 * Holds the insurance provider, amount and currency as strings for CRN pages. toString prints them
 * under the label InsuranceInfoModel, puts 元 after the amount, and quotes only the currency.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

/**
 * CRN使用，保险信息
 */
public class InsuranceInfoCRNModel extends ViewModel {
    /**
     * 保险供应商
     */
    public String provider;

    /**
     * 保险金额
     */
    public String amount;

    /**
     * 币种
     */
    public String currency;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InsuranceInfoModel{");
        sb.append("provider=").append(provider);
        sb.append(", amount=").append(amount);
        sb.append("元, currency='").append(currency).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
