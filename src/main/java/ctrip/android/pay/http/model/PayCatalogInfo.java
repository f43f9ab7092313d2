/*
 * Carries a payment catalog as one serializable value made of six lists and three single objects.
 * It is filled either all at once through the nine-argument constructor or piece by piece through
 * the empty constructor and the setters, and the public fields can also be written directly.
 * Nothing is validated or copied, so any part may be null or may share a list with the caller.
 * equals, hashCode and toString each read all nine fields, so equal catalogs hash alike and the
 * printed form shows every part.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PayCatalogInfo implements Serializable {
    /**
     * A fixed version number stops Java serialization from deriving one from the class shape, so
     * adding a field does not by itself make earlier serialized catalogs unreadable. Serializing
     * still fails unless every non-null field value is itself serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 银行卡列表
     */
    public List<BankCardInfo> bankCardList;
    /**
     * 第三方列表
     */
    public List<ThirdPartyInfo> thirdPartyList;
    /**
     * 钱包
     */
    public WalletInfo walletInfo;
    public List<FinanceExtendPayWayInfo> financeExtendPayWayInfoList;
    public List<CashInfo> cashInfoList;
    // 担保
    public List<GuaranteeInfo> guaranteeInfoList;
    public CreditDeduction creditDeduction;
    public List<WithholdAccountInfo> withholdAccountInfoList;
    // 数字货币
    public DigitalCurrency digitalCurrency;

    /**
     * Each argument is stored by reference with no null checks. A list passed here and later
     * changed by the caller therefore changes this catalog too, and a null argument simply leaves
     * that part null, which equals, hashCode and toString all handle.
     */
    public PayCatalogInfo(List<BankCardInfo> bankCardList, List<ThirdPartyInfo> thirdPartyList, WalletInfo walletInfo, List<FinanceExtendPayWayInfo> financeExtendPayWayInfoList, List<CashInfo> cashInfoList, List<GuaranteeInfo> guaranteeInfoList, CreditDeduction creditDeduction, List<WithholdAccountInfo> withholdAccountInfoList, DigitalCurrency digitalCurrency) {
        this.bankCardList = bankCardList;
        this.thirdPartyList = thirdPartyList;
        this.walletInfo = walletInfo;
        this.financeExtendPayWayInfoList = financeExtendPayWayInfoList;
        this.cashInfoList = cashInfoList;
        this.guaranteeInfoList = guaranteeInfoList;
        this.creditDeduction = creditDeduction;
        this.withholdAccountInfoList = withholdAccountInfoList;
        this.digitalCurrency = digitalCurrency;
    }

    /**
     * Leaves every field null until setters or direct field writes fill it. equals treats two such
     * empty catalogs as equal, and hashCode gives them the same value.
     */
    public PayCatalogInfo() {
    }

    /**
     * Getters and setters hand out and keep the very list references the fields hold. Mutating a
     * returned list changes this object's equality and hash code, which matters while it sits in a
     * hash-based collection.
     */
    public List<BankCardInfo> getBankCardList() {
        return bankCardList;
    }

    public void setBankCardList(List<BankCardInfo> bankCardList) {
        this.bankCardList = bankCardList;
    }

    public List<ThirdPartyInfo> getThirdPartyList() {
        return thirdPartyList;
    }

    public void setThirdPartyList(List<ThirdPartyInfo> thirdPartyList) {
        this.thirdPartyList = thirdPartyList;
    }

    public WalletInfo getWalletInfo() {
        return walletInfo;
    }

    public void setWalletInfo(WalletInfo walletInfo) {
        this.walletInfo = walletInfo;
    }

    public List<FinanceExtendPayWayInfo> getFinanceExtendPayWayInfoList() {
        return financeExtendPayWayInfoList;
    }

    public void setFinanceExtendPayWayInfoList(List<FinanceExtendPayWayInfo> financeExtendPayWayInfoList) {
        this.financeExtendPayWayInfoList = financeExtendPayWayInfoList;
    }

    public List<CashInfo> getCashInfoList() {
        return cashInfoList;
    }

    public void setCashInfoList(List<CashInfo> cashInfoList) {
        this.cashInfoList = cashInfoList;
    }

    public List<GuaranteeInfo> getGuaranteeInfoList() {
        return guaranteeInfoList;
    }

    public void setGuaranteeInfoList(List<GuaranteeInfo> guaranteeInfoList) {
        this.guaranteeInfoList = guaranteeInfoList;
    }

    public CreditDeduction getCreditDeduction() {
        return creditDeduction;
    }

    public void setCreditDeduction(CreditDeduction creditDeduction) {
        this.creditDeduction = creditDeduction;
    }

    public List<WithholdAccountInfo> getWithholdAccountInfoList() {
        return withholdAccountInfoList;
    }

    public void setWithholdAccountInfoList(List<WithholdAccountInfo> withholdAccountInfoList) {
        this.withholdAccountInfoList = withholdAccountInfoList;
    }

    public DigitalCurrency getDigitalCurrency() {
        return digitalCurrency;
    }

    public void setDigitalCurrency(DigitalCurrency digitalCurrency) {
        this.digitalCurrency = digitalCurrency;
    }


    @Override
    public boolean equals(Object obj) {
        // This check has to come first, because obj.getClass() below would throw on null.
        if (obj == null) {
            return false;
        }

        // Matching exact classes instead of using instanceof means a subclass instance never
        // equals a PayCatalogInfo, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PayCatalogInfo payCatalogInfo = (PayCatalogInfo) obj;
        // Objects.equals counts two nulls as equal and otherwise defers to the field's own equals.
        // For the lists that means the same size and equal elements in the same order, so the same
        // cards listed in a different order make two catalogs unequal.
        return Objects.equals(bankCardList, payCatalogInfo.bankCardList)
                && Objects.equals(thirdPartyList, payCatalogInfo.thirdPartyList)
                && Objects.equals(walletInfo, payCatalogInfo.walletInfo)
                && Objects.equals(financeExtendPayWayInfoList, payCatalogInfo.financeExtendPayWayInfoList)
                && Objects.equals(cashInfoList, payCatalogInfo.cashInfoList)
                && Objects.equals(guaranteeInfoList, payCatalogInfo.guaranteeInfoList)
                && Objects.equals(creditDeduction, payCatalogInfo.creditDeduction)
                && Objects.equals(withholdAccountInfoList, payCatalogInfo.withholdAccountInfoList)
                && Objects.equals(digitalCurrency, payCatalogInfo.digitalCurrency);

    }

    @Override
    public int hashCode() {
        // Folds in each field's hash, or 0 for null, as result = 31 * result + h, in the same
        // order equals compares them, and int overflow wraps silently. For example, with the first
        // two fields null the running value goes 1, 31, 961 before the third field is added.
        int result = 1;
        result = 31 * result + (bankCardList == null ? 0 : bankCardList.hashCode());
        result = 31 * result + (thirdPartyList == null ? 0 : thirdPartyList.hashCode());
        result = 31 * result + (walletInfo == null ? 0 : walletInfo.hashCode());
        result = 31 * result + (financeExtendPayWayInfoList == null ? 0 : financeExtendPayWayInfoList.hashCode());
        result = 31 * result + (cashInfoList == null ? 0 : cashInfoList.hashCode());
        result = 31 * result + (guaranteeInfoList == null ? 0 : guaranteeInfoList.hashCode());
        result = 31 * result + (creditDeduction == null ? 0 : creditDeduction.hashCode());
        result = 31 * result + (withholdAccountInfoList == null ? 0 : withholdAccountInfoList.hashCode());
        result = 31 * result + (digitalCurrency == null ? 0 : digitalCurrency.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Labels each part with its field name. How nulls and nested objects appear depends on
        // MoreObjects' helper and on each field's own toString.
        return MoreObjects.toStringHelper(this)
                .add("bankCardList", bankCardList)
                .add("thirdPartyList", thirdPartyList)
                .add("walletInfo", walletInfo)
                .add("financeExtendPayWayInfoList", financeExtendPayWayInfoList)
                .add("cashInfoList", cashInfoList)
                .add("guaranteeInfoList", guaranteeInfoList)
                .add("creditDeduction", creditDeduction)
                .add("withholdAccountInfoList", withholdAccountInfoList)
                .add("digitalCurrency", digitalCurrency)
                .toString();
    }

}
