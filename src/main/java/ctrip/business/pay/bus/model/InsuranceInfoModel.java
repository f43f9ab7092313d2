/*
 * Plain data holder for an insurance entry: a provider name, an amount stored as a long, and a
 * currency.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

public class InsuranceInfoModel extends ViewModel {
    //保险提供商
    public String provider;
    public long amount;
    public String currency;

    /**
     * In the output only the currency is wrapped in single quotes; provider and amount are printed
     * bare.
     */
    @Override
    public String toString() {
        return "InsuranceInfoModel{" +
                "provider=" + provider +
                ", amount=" + amount +
                ", currency='" + currency + '\'' +
                '}';
    }
}
