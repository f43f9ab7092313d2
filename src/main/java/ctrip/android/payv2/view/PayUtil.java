/*
 * Static helpers for the payment screens, most of them working on one shared PaymentCacheBean.
 * getOrderSubmitPaymentModel reads the selected pay types, balances and verification state from
 * the cache bean and packs them into a PayOrderSubmitModel, storing choices as bits in payEType
 * and opAdapterBitMap. After submission, buildPayETypeWithinOrderPaymentModel and
 * buildResultBundle turn an order back into a pay-type bitmask and a result Bundle. The need* and
 * get*Bitmap methods pick the input-control block of a BankCardItemModel that matches a card
 * operation, so a card form asks only for the fields that block enables. The rest build styled
 * price text, show or close progress dialogs and pay activities, mask phone numbers, derive ages
 * from ID numbers and RSA-encrypt data in chunks, with sortSupportPayType and
 * traceThirdPayCancelLog as the two that change shared state (the cache bean and PayThirdUtil's
 * flags).
 */
package ctrip.android.payv2.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.utils.CardInforUtil;
import ctrip.android.pay.business.utils.PayBussinessCommonUtil;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV4;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.server.model.ShowSortEntityModel;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayComparator;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.payv2.R;
import ctrip.android.payv2.http.model.BankCardInfo;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.submit.PayOrderSubmitModel;
import ctrip.android.payv2.view.fragment.PayDigitalCurrencyHalfFragment;
import ctrip.android.payv2.view.utils.GiftCardUtil;
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils;
import ctrip.android.payv2.view.utils.PayHalfScreenUtilKt;
import ctrip.android.payv2.view.utils.PaymentUtil;
import ctrip.android.payv2.view.viewmodel.BankCardItemModel;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Has only static members, so every call works from its arguments plus the global holders and
 * static flags it reads.
 */
public class PayUtil {

    public static boolean IS_FROM_THIRD_PAY;
    public static boolean HAS_THIRD_PAY_RESP;

    /**
     * Builds a fresh submit model from the cache bean in a fixed order: balances, credit card,
     * points, third-party, digital currency, cash, guarantee, take-spend, order data, foreign-card
     * fee, then the opAdapterBitMap bits. Several later checks read isUse* flags set earlier in
     * the method, so the blocks must not be reordered. cacheBean, selectPayInfo,
     * giftCardViewPageModel, orderInfoModel and payUserVerifyInfoModel are dereferenced without
     * checks and must be non-null.
     */
    public static PayOrderSubmitModel getOrderSubmitPaymentModel(PaymentCacheBean cacheBean) {
        PayOrderSubmitModel payOrderSubmitModel = new PayOrderSubmitModel();
        //用现金账户或旅游卡余额
        if (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 1)) {
            // Wallet money is handled first because the travel-money amount below is computed as
            // what remains after the wallet part.
            if (cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee() > 0) {
                PayLogUtil.payLogDevTrace("o_pay_submit_wallet_info", "walletUsed:" + cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee());
                payOrderSubmitModel.isUseWallet = true;
                payOrderSubmitModel.walletMoneyOfUsed.priceValue = cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee();
            }

            // The travel-money total from the gift card model includes the wallet part, so only
            // the difference is sent as travel money. Example: travel 8000 and wallet 3000 give
            // walletMoneyOfUsed 3000 and travelMoneyOfUsed 5000; travel 3000 with wallet 3000
            // gives a difference of 0, so isUseTravelMoney is left unset.
            if ((cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() - cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee()) > 0) {
                HashMap<String, Long> travelInfoMap = new HashMap<>();
                travelInfoMap.put("travelMoneyOfUsedWithoutServiceFee", cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee());
                travelInfoMap.put("walletMoneyOfUsedWithoutServiceFee", cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee());
                PayLogUtil.logDevTrace("o_pay_submit_travel_info", travelInfoMap);
                payOrderSubmitModel.isUseTravelMoney = true;
                payOrderSubmitModel.travelMoneyOfUsed.priceValue = cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() - cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee();
                payOrderSubmitModel.travelMoneyOfPaymentWayID = cacheBean.travelMoneyOfPaymentWayID;
            }
        }
        //信用卡支付
        payOrderSubmitModel.isUseCreditCard = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 2);
        //携程积分金币
        if (isUsedTripPoint(cacheBean)) {
            // This is the same bit, 256, that hasTripPoint tests; the deduction amount goes
            // through formatY2F before it is stored, and tripPointAmount keeps its default when
            // the point info or its infoModelV2 is null.
            payOrderSubmitModel.payEType |= 0x100;
            if (cacheBean.payTripPointInfo != null && cacheBean.payTripPointInfo.infoModelV2 != null) {
                payOrderSubmitModel.tripPointAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(cacheBean.payTripPointInfo.infoModelV2.deductionAmount));
            }
        }
        //第三方支付
        if (OrdinaryPayThirdUtils.isThirdPay(cacheBean.selectPayInfo.selectPayType) && cacheBean.selectThirdPayViewModel != null) {
            // Both the pay-type test and a non-null selectThirdPayViewModel are needed; with a
            // third-party type but no view model, isUseThirdPay stays false and the foreign-card
            // fee check below can still apply.
            payOrderSubmitModel.isUseThirdPay = true;
            payOrderSubmitModel.selectThirdPayType = cacheBean.selectThirdPayViewModel.payType;
        }
        //数字货币支付
        if (OrdinaryPayThirdUtils.isDigitalCurrency(cacheBean.selectPayInfo.selectPayType) && cacheBean.selectDCPayViewModel != null) {
            // 0x4000 equals 16384, the value isUseDCPay checks for, so a model built here reports
            // digital currency through payEType rather than through a boolean.
            payOrderSubmitModel.payEType |= 0x4000;
        }
        //现金支付
        payOrderSubmitModel.isUseCash = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 16);
        //信用担保
        payOrderSubmitModel.isUseIntegralGuarantee = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 128);
        //先享后付
        if (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 512)) {
            payOrderSubmitModel.isUseTakeSpend = true;
            // takeSpendStageViewPageModel is cloned with no null check, so it must exist whenever
            // bit 512 is part of the selection.
            payOrderSubmitModel.takeSpendStageViewPageModel = cacheBean.takeSpendStageViewPageModel.clone();
        } else {
            payOrderSubmitModel.isUseTakeSpend = false;
        }

        // The order ID is read from the cache bean's own orderInfoModel, whose payOrderCommModel
        // must be non-null, not from the clone just assigned.
        payOrderSubmitModel.orderInfoModel = cacheBean.orderInfoModel.clone();
        payOrderSubmitModel.orderID = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        payOrderSubmitModel.businessTypeEnum = cacheBean.busType;


        //海外银行卡手续费
        if (!payOrderSubmitModel.isUseThirdPay && cacheBean.cardViewPageModel != null && cacheBean.cardViewPageModel.selectCreditCard != null
                && PayAmountUtils.INSTANCE.formatY2F(cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.serviceFeeRate) > 0) {
            // Copied only when no third-party pay was chosen above and the selected card's
            // serviceFeeRate is positive after formatY2F; otherwise foreignCardFee keeps its
            // default. The check reads isUseThirdPay, so the third-party block must stay above
            // this one.
            payOrderSubmitModel.foreignCardFee.priceValue = cacheBean.foreignCardFee.priceValue;
            PayLogTraceUtil.logTrace("o_pay_card_foreign_fee_add_request", Pair.create("foreignCardFee", payOrderSubmitModel.foreignCardFee.priceValue + ""));
        }
        if (cacheBean.isNeedCardRisk) {//勾兑标记
            // Bit 0 mirrors cacheBean.isNeedCardRisk; when that is false the bit keeps whatever
            // value the new model started with.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1;
        }
        // Bit 2 is set on every call, whatever the selection.
        payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 2;
        if ((cacheBean.payUserVerifyInfoModel.getGiftCardUserVerifyModel().isUseFingerPay() && (payOrderSubmitModel.isUseWallet || payOrderSubmitModel.isUseTravelMoney))
                || (cacheBean.payUserVerifyInfoModel.getPayTakeSpendInfoModel().isTakeSpendUseFingerPay() && payOrderSubmitModel.isUseTakeSpend)
                || (cacheBean.payUserVerifyInfoModel.getPayUserVerifyModel().isUseFingerPay() && payOrderSubmitModel.isUseCreditCard)) {//是否支持指纹支付
            // Bit 4 is set when any of three pairs holds: fingerprint chosen for gift cards with
            // wallet or travel money used, fingerprint chosen for take-spend with take-spend used,
            // or fingerprint chosen in the user verify model with a credit card used.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 4;
        }
        if (OrdinaryPayThirdUtils.isContainsAliPay(cacheBean.selectPayInfo.selectPayType) && PayUtil.isAlipayWalletInstalled() && !OrdinaryPayThirdUtils.isShowedAliPaySignContract()) {//是否需要支付宝签约
            // Bit 5 requires all three: a selection containing that wallet type, the wallet app
            // installed at a high enough version per isAlipayWalletInstalled, and the
            // sign-contract prompt not yet shown.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 5;
        }
        if (cacheBean.selectPayInfo.selectPayType == 512 && !CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend() && !StringUtil.emptyOrNull(cacheBean.stageInfoModel.verifyCode) && !StringUtil.emptyOrNull(cacheBean.stageInfoModel.payPhone) && StringUtil.emptyOrNull(cacheBean.payUserVerifyInfoModel.getPayUserVerifyModel().getPassportInformationModel().password)
                && cacheBean.passwordAuthInfo == null) {//是否需要输入先用后付密码
            // Bit 6 compares selectPayType with 512 for equality, so 512 combined with any other
            // type never sets it; it also needs take-spend SMS support off in CtripPayInit, a
            // non-empty verify code and phone, an empty passport password and a null
            // passwordAuthInfo.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 6;
        }
        if (!ThirdPayUtils.INSTANCE.isWXpayInstalled()) {
            // Bits 13 and 14 are set when the respective apps are absent, so a zero bit there
            // means the app was found on this device.
            payOrderSubmitModel.opAdapterBitMap |= 1 << 13;
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            payOrderSubmitModel.opAdapterBitMap |= 1 << 14;
        }
        if (cacheBean.selectPayInfo.selectCardModel != null && cacheBean.selectPayInfo.selectCardModel.walletBindCardModel != null && cacheBean.selectPayInfo.selectCardModel.walletBindCardModel.isWalletBindCard()) {
            // Setting 0x200 makes buildPayETypeWithinOrderPaymentModel return before it adds the
            // credit-card, third-party, cash, guarantee or take-spend bits.
            payOrderSubmitModel.payEType |= 0x200;
        }

        if (cacheBean.isPayFront) {
            // Bit 15 is the last one added and depends only on cacheBean.isPayFront.
            payOrderSubmitModel.opAdapterBitMap |= 1 << 15;
        }
        return payOrderSubmitModel;
    }

    /**
     * Shows an execute-type dialog with the not-installed message, a go-download positive button
     * and a cancel negative button, attached to mActivity's support fragment manager under the
     * given tag; mActivity must be non-null.
     */
    public static void showWeChatIsNotInstallAlert(FragmentActivity mActivity, String tag) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, tag);
        CtripDialogExchangeModel dialogModel = builder
                .setDialogContext(PayResourcesUtil.INSTANCE.getString(R.string.payV2_wechat_isnot_install_msg))
                .setPostiveText(PayResourcesUtil.INSTANCE.getString(R.string.payV2_go_download))
                .setNegativeText(PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel)).creat();
        CtripDialogManager.showDialogFragment(mActivity.getSupportFragmentManager(), dialogModel, null, mActivity);
    }

    /**
     * getPackageInfo throws when the package is not installed, which the catch turns into false;
     * an installed package counts only when its version code is at least 37.
     */
    public static boolean isAlipayWalletInstalled() {
        try {
            PackageInfo packageInfo = FoundationContextHolder.context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return packageInfo != null && packageInfo.versionCode >= 37;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSupportNfc(Context context) {
        // getDefaultAdapter returns null on devices without NFC hardware, and an adapter that
        // exists but is switched off also yields false.
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
        return nfc != null && nfc.isEnabled();
    }

    /**
     * Returns the needCVV flag from the input-control block of mCardInputItemModel that matches
     * the operation; a null operation or any operation outside the seven listed cases gives false.
     * The model itself is dereferenced without a check, so it must be non-null whenever
     * operateType is non-null; the need* and get*Bitmap methods below all follow this same lookup.
     */
    public static boolean needCvv(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needCVV;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needCVV;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needCVV;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needCVV;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needCVV;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needCVV;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needCVV;
        }
        return false;
    }

    /**
     * Same per-operation lookup as needCvv, reading needName; null or unlisted operations give
     * false.
     */
    public static boolean needName(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needName;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needName;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needName;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needName;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needName;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needName;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needName;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needCardType.
     */
    public static boolean needCardType(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needCardType;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needCardType;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needCardType;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needCardType;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needCardType;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needCardType;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needCardType;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needCardNo.
     */
    public static boolean needCardNo(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needCardNo;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needCardNo;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needCardNo;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needCardNo;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needCardNo;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needCardNo;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needCardNo;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needPhoneNo.
     */
    public static boolean needPhoneNo(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needPhoneNo;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needPhoneNo;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needPhoneNo;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needPhoneNo;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needPhoneNo;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needPhoneNo;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needPhoneNo;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needVerfyCode.
     */
    public static boolean needVerfyCode(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needVerfyCode;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needVerfyCode;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needVerfyCode;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needVerfyCode;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needVerfyCode;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needVerfyCode;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needVerfyCode;
        }
        return false;
    }

    public static boolean needBankCardNO(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Unlike the other need* lookups, this one also returns false for a null model before
        // looking at the operation.
        if (mCardInputItemModel == null) {
            return false;
        }
        boolean flag = false;
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                flag = mCardInputItemModel.inputCtrl_Add.needBankCardNO;
                break;
            case CHECK:
                flag = mCardInputItemModel.inputCtrl_Check.needBankCardNO;
                break;
            case UPDATE:
                flag = mCardInputItemModel.inputCtrl_Update.needBankCardNO;
                break;
            case UPDATEPHONE:
                flag = mCardInputItemModel.inputCtrl_UpdatePhone.needBankCardNO;
                break;
            case REBIND_CARD:
                flag = mCardInputItemModel.inputCtrl_RebindCard.needBankCardNO;
                break;
            case HAS_REALNAME:
                flag = mCardInputItemModel.inputCtrl_HasRealName.needBankCardNO;
                break;
            case COMMON_CARD:
                flag = mCardInputItemModel.inputCtrl_CommonCard.needBankCardNO;
                break;
        }
        return flag;
    }

    /**
     * Same per-operation lookup, reading needExpireDate; null or unlisted operations give false.
     */
    public static boolean needExpireDate(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needExpireDate;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needExpireDate;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needExpireDate;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needExpireDate;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needExpireDate;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needExpireDate;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needExpireDate;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needCardBankCountry.
     */
    public static boolean needCardBankCountry(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needCardBankCountry;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needCardBankCountry;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needCardBankCountry;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needCardBankCountry;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needCardBankCountry;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needCardBankCountry;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needCardBankCountry;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needCardBank.
     */
    public static boolean needCardBank(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needCardBank;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needCardBank;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needCardBank;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needCardBank;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needCardBank;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needCardBank;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needCardBank;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needBillAddress.
     */
    public static boolean needBillAddress(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needBillAddress;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needBillAddress;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needBillAddress;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needBillAddress;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needBillAddress;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needBillAddress;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needBillAddress;
        }
        return false;
    }

    /**
     * Same per-operation lookup, reading needPassword.
     */
    public static boolean needPassword(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return false;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.needPassword;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.needPassword;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.needPassword;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.needPassword;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.needPassword;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.needPassword;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.needPassword;
        }
        return false;
    }

    /**
     * Returns the bill-address bitmap of the matching input-control block, or 0 for a null or
     * unlisted operation, so 0 also stands for no selected bits.
     */
    public static int getBillAddressBitmap(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return 0;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.billAddressBitmap;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.billAddressBitmap;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.billAddressBitmap;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.billAddressBitmap;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.billAddressBitmap;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.billAddressBitmap;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.billAddressBitmap;
        }
        return 0;
    }

    /**
     * Returns the card-policy sub-bitmap of the matching block; like getBillAddressBitmap, a null
     * or unlisted operation gives 0.
     */
    public static int getCardPolicyBitmap(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        if (operateType == null) return 0;
        switch (operateType) {
            case ADD:
                return mCardInputItemModel.inputCtrl_Add.cardPolicySubBitMap;
            case CHECK:
                return mCardInputItemModel.inputCtrl_Check.cardPolicySubBitMap;
            case UPDATE:
                return mCardInputItemModel.inputCtrl_Update.cardPolicySubBitMap;
            case UPDATEPHONE:
                return mCardInputItemModel.inputCtrl_UpdatePhone.cardPolicySubBitMap;
            case REBIND_CARD:
                return mCardInputItemModel.inputCtrl_RebindCard.cardPolicySubBitMap;
            case HAS_REALNAME:
                return mCardInputItemModel.inputCtrl_HasRealName.cardPolicySubBitMap;
            case COMMON_CARD:
                return mCardInputItemModel.inputCtrl_CommonCard.cardPolicySubBitMap;
        }
        return 0;
    }

    /**
     * 设置凸出价显示
     *
     * @param priceText    要显示的view
     * @param originPrice  原价
     * @param currencyCode 币种符号
     * @param pointValue   凸出价
     * @param zoomSize1    原价文字样式引用
     * @param zoomSize2    币种符号文字样式引用
     * @param zoomSize3    凸出价末三位之前部分的文字样式引用
     * @param zoomSize4    凸出价末三位的文字样式引用
     */
    public static void setConvexAmountShow(Context context, TextView priceText, String originPrice,
                                           String currencyCode, long pointValue,
                                           int zoomSize1, int zoomSize2, int zoomSize3, int zoomSize4) {
        // Any null text argument leaves the TextView unchanged instead of clearing it.
        if (context == null || priceText == null || originPrice == null || currencyCode == null) {
            return;
        }
        int originPriceLength = originPrice.length();
        int fontSizePriceLength = originPriceLength + currencyCode.length();
        // Offsets in the joined string: originPrice runs from 0, the currency code follows, then
        // the decimal amount, whose last three characters are styled on their own. Example:
        // originPrice of 6 characters, currency of 1 and a decimal string of 6 give
        // fontSizePriceLength 7, convexAmountLength 13 and convexStartPosition 10.
        int convexAmountLength = fontSizePriceLength + PayAmountUtils.INSTANCE.toDecimalString(pointValue).length();
        int convexStartPosition = convexAmountLength - 3;
        // An amount string shorter than three characters would push the start of its last three
        // characters into the currency part, so the method returns without setting any text.
        if (convexStartPosition < fontSizePriceLength) {
            return;
        }

        int convexEndPosition = convexStartPosition + 3;
        String totalString = originPrice + currencyCode + PayAmountUtils.INSTANCE.toDecimalString(pointValue);

        SpannableString spannableString = new SpannableString(totalString);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize1), 0, originPriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize2), originPriceLength, fontSizePriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The amount before its last three characters gets bold plus zoomSize3; in the example
        // that is offsets 7 to 10, while 10 to 13 get zoomSize4.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), fontSizePriceLength, convexStartPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize3), fontSizePriceLength, convexStartPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize4), convexStartPosition, convexEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold on the tail starts one character after convexStartPosition, so in the example
        // offsets 11 to 13 are bold and offset 10 is styled only by zoomSize4.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), convexStartPosition + 1, convexEndPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        priceText.setText(spannableString);
    }

    /**
     * 凸出前缀，之后为正常样式，例如充值金额：30CNY
     */
    public static void setFrontConvexShow(Context context, TextView priceText, String originPrice,
                                           String currencyCode, String pointValue,
                                           int zoomSize1, int zoomSize2) {
        // currencyCode and pointValue are not null-checked here and are used for lengths, so
        // callers must pass non-null values for both.
        if (context == null || priceText == null || originPrice == null) {
            return;
        }
        int originPriceLength = originPrice.length();
        int fontSizePriceLength = originPriceLength + currencyCode.length();
        int convexAmountLength = fontSizePriceLength + pointValue.length();

        String totalString = originPrice + currencyCode + pointValue;

        SpannableString spannableString = new SpannableString(totalString);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize1), 0, originPriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize2), originPriceLength, fontSizePriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The amount after the currency reuses zoomSize1, so prefix and amount share one style and
        // only the currency in the middle differs.
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize1), fontSizePriceLength, convexAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
    }

    /**
     * True only for the three hotel business types listed; the comparison uses each enum's
     * getValue, so the argument must be the numeric business type.
     */
    public static boolean isBU_Hotel(int businessType) {
        return businessType == BasicBusinessTypeEnum.HotelInland.getValue() || businessType == BasicBusinessTypeEnum.HotelInternational.getValue() || businessType == BasicBusinessTypeEnum.HotelXH.getValue();
    }

    public static void showProcess(FragmentActivity activity, String tag) {
        // Does nothing for a null activity or empty tag, and also for activities that are not
        // CtripBaseActivity.
        if (activity == null || TextUtils.isEmpty(tag)) return;
        if (activity instanceof CtripBaseActivity) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder processModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
            // The progress dialog cannot be dismissed by the business cancel action; it stays
            // until something removes the fragment with the same tag, as goFinishPayActivity does.
            processModelBuilder.setBussinessCancleable(false);
            CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), processModelBuilder.creat(), null, activity);

        }
    }

    /**
     * 创建等待框，不显示
     */

    public static CtripBaseDialogFragmentV2 showCustomProcess(FragmentActivity activity, String tag, boolean isCancelable, String dialogContext) {
        // Builds the progress dialog fragment without adding it to any fragment manager, so the
        // caller must show it; returns null for a null activity, an empty tag or an activity that
        // is not CtripBaseActivity.
        if (activity == null || TextUtils.isEmpty(tag)) return null;
        if (activity instanceof CtripBaseActivity) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder processModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
            processModelBuilder.setBussinessCancleable(isCancelable).setBackable(isCancelable).setSpaceable(isCancelable).setDialogContext(dialogContext);
            Bundle bd = new Bundle();
            // The builder itself, not a built model, is stored under the key
            // CtripHDBaseDialogFragment for the dialog fragment to read.
            bd.putSerializable("CtripHDBaseDialogFragment", processModelBuilder);
            return CtripProcessDialogFragmentV4.getInstance(bd);

        } else {
            return null;
        }
    }

    /**
     * 显示等待框
     */

    public static CtripBaseDialogFragmentV2 showProcess(FragmentActivity activity, String tag, boolean isCancelable, String dialogContext) {
        // Same guards and null results as showCustomProcess, but the dialog is shown at once and
        // the fragment returned by showDialogFragment is passed back.
        if (activity == null || TextUtils.isEmpty(tag)) return null;
        if (activity instanceof CtripBaseActivity) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder processModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
            // The single isCancelable flag drives all three of setBussinessCancleable, setBackable
            // and setSpaceable, so they cannot be set apart through this method.
            processModelBuilder.setBussinessCancleable(isCancelable).setBackable(isCancelable).setSpaceable(isCancelable).setDialogContext(dialogContext);
            return CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), processModelBuilder.creat(), null, activity);

        } else {
            return null;
        }
    }

    /**
     * Sends the given map as a dev trace under the key o_pay_bu_transfer; logTraceInsurances uses
     * this path.
     */
    public static void logTraceBuTransfer(HashMap<String, String> map) {
        PayLogUtil.logDevTrace("o_pay_bu_transfer", map);
    }

    /**
     * Reorders the supported pay types by the server's show-sort entries, but only when the
     * entries form a complete, gap-free sequence that covers every supported type; in any other
     * case the input list is returned unchanged and the cache bean is left alone.
     */
    public static List<Integer> sortSupportPayType(PaymentCacheBean cacheBean, List<Integer> list, List<ShowSortEntityModel> sortModelList) {
        // A sort list shorter than list cannot cover every type, so it is rejected before any
        // sorting; list must be non-null here because its size is read.
        if (sortModelList == null || sortModelList.size() == 0 || sortModelList.size() < list.size()) {
            return list;
        }

        if (sortModelList.size() > 0) {
            // Sorts sortModelList in place, so the caller's list is left in PayComparator order
            // even when this method then returns the input unchanged.
            Collections.sort(sortModelList, new PayComparator());
            for (int i = 0; i < sortModelList.size(); i++) {
                if (i == sortModelList.size() - 1) {
                    continue;
                }
                int sort = sortModelList.get(i).itemSort;
                int nextSort = sortModelList.get(i + 1).itemSort;
                // After sorting, each next itemSort must be exactly one more than the previous;
                // values 1, 2, 3 pass, while 1, 3, 4 or a duplicate 2, 2 make the method return
                // the input list.
                if (nextSort - sort != 1) {
                    return list;
                }
            }
            //只保留支持且在ShowSort里的排序项
            List<ShowSortEntityModel> validDefaultSort = new ArrayList<>();
            // Keeps the sort entries whose itemKey matches a supported type; a type matching
            // several entries adds each of them, and unsupported entries are dropped.
            for (Integer payType : list) {
                for (ShowSortEntityModel sortEntityModel : sortModelList) {
                    if (payType == sortEntityModel.itemKey) {
                        validDefaultSort.add(sortEntityModel);
                    }
                }
            }
            // With fewer matched entries than supported types, some type has no sort entry, so the
            // original order is kept.
            if (validDefaultSort.size() < list.size()) {//过滤后，实际有效，再次比较
                return list;
            }

            if (validDefaultSort.size() > 0) {
                Collections.sort(validDefaultSort, new PayComparator());

                // The result is a new list, so the caller's list object is not modified.
                list = new ArrayList<>();
                List<Integer> needShowList = new ArrayList<>();
                for (int i = 0; i < validDefaultSort.size(); i++) {
                    list.add(validDefaultSort.get(i).itemKey);
                    // Entries with itemStatus 2 are still placed in the returned order but are
                    // left out of needShowPayList, and any such entry sets isNeedShowMore to true;
                    // this method never sets it back to false.
                    if (validDefaultSort.get(i).itemStatus == 2) {
                        cacheBean.isNeedShowMore = true;
                    } else {
                        needShowList.add(validDefaultSort.get(i).itemKey);
                    }
                }
                cacheBean.needShowPayList = needShowList;
            }
        }

        return list;
    }

    /**
     * Returns true when the app came back from a third-party payment with no response recorded,
     * and in that case logs a cancel trace with the order ID, request ID and business type. Both
     * PayThirdUtil flags are then reset, so a second call returns false until they are set again;
     * orderInfoModel and orderSubmitPaymentModel must be non-null when the cancel path is taken.
     */
    public static boolean traceThirdPayCancelLog(PaymentCacheBean cacheBean) {
        boolean isthirdpaycancel = PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP();
        if (PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP()) {//从第三方支付回到携程，但是第三方没有回调，做一下打点
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_third_pay_cancel", cacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "", cacheBean.orderInfoModel.payOrderCommModel.getRequestId(), cacheBean.orderSubmitPaymentModel.businessTypeEnum + "", "", "", "");
        }
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        return isthirdpaycancel;
    }

    public static void showToastInTest(String message) {
        // The toast is shown only in the test environment; elsewhere the message is dropped.
        if (Env.isTestEnv()) {
            CommonUtil.showToast(message);
        }
    }

    public static boolean isPayRestrictWhite(PaymentCacheBean cacheBean) {
        if (cacheBean == null) {
            return false;
        }
        // True only when the payment is restricted and not on the black list; a null cache bean
        // gives false.
        if (cacheBean.isPayRestrict && !cacheBean.isPayRestrictBlack) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportPayType(int payType, List<Integer> list) {
        // A null or empty list gives false before contains is called.
        if (!CommonUtil.isListEmpty(list)) {
            return list.contains(payType);
        }
        return false;
    }

    public static boolean isSizeOne(List list) {
        // Null or empty lists give false, so only a list with exactly one element returns true.
        if (!CommonUtil.isListEmpty(list)) {
            return list.size() == 1;
        }
        return false;
    }

    /**
     * 手机号隐藏显示星号
     */
    public static String showStarForPhoneNO(String number) {
        if (!StringUtil.emptyOrNull(number)) {
            // A number that already contains four stars is treated as masked and returned
            // unchanged.
            if (number.contains("****")) return number;
            StringBuilder stringBuilder = new StringBuilder();
            int length = number.length();
            // Numbers longer than seven characters keep the first three and everything from index
            // 7 on, with four stars between. Example: 12345678901 becomes 123****8901; a number of
            // seven characters or fewer is returned as is.
            if (length > 7) {
                stringBuilder.append(number, 0, 3).append("****").append(number, 7, length);
            } else {
                stringBuilder.append(number);
            }
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * 外卡手续费率转为百分比文案，无效时返回空串
     */
    public static String getChargeContent(String foreignCardCharge) {
        // Turns a rate fraction into a percentage text: 0.02 gives 200 after scaling, then 2 after
        // the division, and stripTrailingZeros with toPlainString prints 2 without a decimal part
        // or exponent. Empty, non-numeric, zero and negative rates all give an empty string.
        double charge = foreignCardChargeToDouble(foreignCardCharge);
        if (charge <= 0) {
            return "";
        }
        // Dividing by 100 always ends in a finite decimal, so the divide call without a rounding
        // mode does not throw here.
        return new BigDecimal(charge * 10000).divide(new BigDecimal(100)).stripTrailingZeros().toPlainString();
    }

    /**
     * Parses the rate and clamps everything that is not a positive number to 0, so callers only
     * have to test for a value above 0.
     */
    public static double foreignCardChargeToDouble(String foreignCardCharge) {
        if (TextUtils.isEmpty(foreignCardCharge)) {
            return 0;
        }
        double charge = 0;
        try {
            // A parse failure leaves charge at 0, which the check below returns as 0.
            charge = Double.valueOf(foreignCardCharge);
        } catch (Exception e) {
            //非数字按 0 处理
        }
        if (charge <= 0) {
            return 0;
        }
        return charge;
    }

    public static void goFinishPayActivity(Activity tempActivity, String tag) {
        // Falls back to the current foreground activity when none is passed; if that is not a
        // FragmentActivity, nothing is shown and nothing is closed.
        Activity currentActivity = tempActivity == null ? FoundationContextHolder.getCurrentActivity() : tempActivity;
        if (currentActivity instanceof FragmentActivity) {
            // showProcess only acts on a CtripBaseActivity, so for other FragmentActivity types no
            // dialog appears, but the delayed close below still runs.
            showProcess((FragmentActivity) currentActivity, tag);
            //延迟关闭等待框和支付页
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 1500 ms the progress dialog is removed by the same tag it was shown
                    // with, then the passed activity is closed; without a passed activity,
                    // closePayActivity runs and closes whichever pay activity is on top at that
                    // moment.
                    CtripFragmentExchangeController.removeFragment(((FragmentActivity) currentActivity).getSupportFragmentManager(), tag);
                    if (tempActivity != null) {
                        PayUtil.closeActivity(tempActivity);
                    } else {
                        PayUtil.closePayActivity();
                    }
                }
            }, 1500L);
        }
    }

    public static boolean isDebitCard(BankCardInfo mBankCardInfo) {
        // A card counts as debit when its attachAttributes list contains the string 2; a null card
        // or an empty list gives false.
        return mBankCardInfo != null && !CommonUtil.isListEmpty(mBankCardInfo.attachAttributes) && mBankCardInfo.attachAttributes.contains("2");
    }

    /**
     * Formats the string resource with bankName and cardTypeName, styles the whole text in the
     * base style and highlights from the first occurrence of bankName to the end of the first
     * occurrence of cardTypeName. The resource must place bankName before cardTypeName so that the
     * span's start does not exceed its end; a zero resId or empty names give an empty string.
     */
    public static CharSequence formatBankNamePrompt(Context context, int resId, String bankName, String cardTypeName) {
        if (resId == 0 || StringUtil.isEmpty(bankName) || StringUtil.isEmpty(cardTypeName)) return "";
        String fullText = String.format(context.getString(resId), bankName, cardTypeName);
        if (StringUtil.isEmpty(fullText)) return "";
        SpannableString spannableString = new SpannableString(fullText);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.pay_text_14_474747), 0, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.text_14_ff6c3f), fullText.indexOf(bankName), fullText.indexOf(cardTypeName) + cardTypeName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isUsedWallet(PaymentCacheBean cacheBean) {
        // Checks the travel-money total, which getOrderSubmitPaymentModel treats as including the
        // wallet part, so wallet-only usage also returns true; cacheBean.giftCardViewPageModel
        // must be non-null.
        return cacheBean != null && cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() > 0;
    }

    public static boolean isUsedTripPoint(PaymentCacheBean cacheBean) {
        // Delegates to GiftCardUtil and treats any positive point amount as used; the same test
        // decides whether getOrderSubmitPaymentModel sets the 0x100 bit.
        return GiftCardUtil.INSTANCE.getCtripPointUsedAmount(cacheBean) > 0;
    }


    /**
     * 根据身份证获取年龄
     *
     * @param idCardNo 身份证号
     * @return 身份证号为空或生日校验不通过时返回 -1，否则返回年龄
     */
    public static int getAgeFromIDCardNo(String idCardNo) {
        // Returns -1 for an empty number and when CardInforUtil.isBirthdayOrDateEmpty returns
        // false for the extracted birthday; a parse failure inside the try returns 0, not -1.
        if (StringUtil.isEmpty(idCardNo)) {
            return -1;
        }

        // 从身份证号中取出生日期
        String birthday = CardInforUtil.getBirthdayFromIDCard(idCardNo);

        if (!CardInforUtil.isBirthdayOrDateEmpty(birthday)) {
            return -1;
        }

        int age = 0;
        try {
            int birthMonthDate;
            // The birthday is read as four year digits followed by month and day, so the rest
            // parses to an integer such as 418 for April 18.
            int birthYear = StringUtil.toInt(birthday.substring(0, 4));

            // 获取生日中的月份和日期, 如4月18日, 即0418; 6月9日, 即0609
            birthMonthDate = StringUtil.toInt(birthday.substring(4));

            Calendar calendar = Calendar.getInstance();
            int yearAge = calendar.get(Calendar.YEAR) - birthYear;
            // Month and day are packed the same way as the birthday, month times 100 plus day.
            // Example: with a birthday at 418 and a year difference of 30, today at 417 gives 29;
            // today at 419 gives 30; on the birthday itself the values are equal, the strict
            // greater-than fails, and 29 is returned.
            int nowMDay = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

            // 当前月日未超过生日月日时, 年龄减一
            age = nowMDay > birthMonthDate ? yearAge : yearAge - 1;
        } catch (Exception e) {
            // On failure only the message is logged and age keeps its initial 0.
            LogUtil.e("PayUtil.getAgeFromIDCardNo() is error:" + e.getMessage());
        }
        return age;
    }

    /**
     * Accepts a traveler only with ID card type 1, an ID number containing no star, and an age of
     * at least 18; masked numbers, unparsable birthdays that give -1, and parse failures that give
     * 0 are all rejected.
     */
    public static boolean isValidTravelerInfo(AccountInfo info) {
        if (info == null) {
            return false;
        }
        //身份证，不含*，大于等于18岁
        return info.idCardType == 1 && !isContainsChar(info.idCardNumber, "*") && getAgeFromIDCardNo(info.idCardNumber) >= 18;
    }

    public static boolean isContainsChar(String text, CharSequence key) {
        boolean isContains = false;
        // An empty text or key gives false without calling contains.
        if (!StringUtil.isEmpty(text) && !TextUtils.isEmpty(key)) {
            isContains = text.contains(key);
        }
        return isContains;

    }

    /**
     * Packs a submitted order into a Bundle for the caller; order, its orderInfoModel and the
     * price fields read here must be non-null.
     */
    public static Bundle buildResultBundle(OrderSubmitPaymentModel order) {
        Bundle bundle = new Bundle();
        bundle.putLong("order_id", order.orderID);
        bundle.putString("order_external_no", order.orderInfoModel.externalNOForGroup);
        bundle.putString("order_bill_no", order.billNO);
        bundle.putInt("order_businesstype", order.businessTypeEnum);
        bundle.putLong("order_main_amount", order.orderInfoModel.mainOrderAmount.priceValue);
        //payStatus
        BasicPayTypeEnum[] basicPayTypeList = PaymentUtil.buildPayETypeWithinOrderPaymentModel(order);
        // select_pay_type is the OR of the enum values from PaymentUtil, and the key is left out
        // entirely when that array is null or empty, so readers must handle a missing key.
        if (basicPayTypeList != null && basicPayTypeList.length > 0) {
            int selectPayType = 0;
            for (BasicPayTypeEnum basicPayTypeEnum : basicPayTypeList) {
                selectPayType |= basicPayTypeEnum.getValue();
            }
            bundle.putInt("select_pay_type", selectPayType);
        }
        bundle.putLong("amount_giftcard", order.travelMoneyOfUsed.priceValue);
        bundle.putLong("amount_wallet", order.walletMoneyOfUsed.priceValue);
        // The delivery flag is stored inverted: isNotNeedDelivery true gives 0.
        bundle.putInt("is_need_delivery", order.isNotNeedDelivery ? 0 : 1);
        bundle.putLong("foreign_card_fee", order.foreignCardFee.priceValue);
        if (order.payResult != null) {
            // is_realtimepay is 1 only when payStatusBitMap equals exactly 2; any other value, or
            // a missing payResult, gives 0.
            bundle.putInt("is_realtimepay", order.payResult.payStatusBitMap == 2 ? 1 : 0);
        } else {
            bundle.putInt("is_realtimepay", 0);
        }

        return bundle;
    }

    /**
     * 判断传入的支付方式列表是否都是银行卡类支付
     *
     * @param payTypeList
     * @return <PRE>
     * 1、非空
     * 2、每一项都是 1 或 2
     * </PRE>
     */

    public static boolean areAllBankCard(List<Integer> payTypeList) {
        // An empty or null list returns false before the loop, so the loop's result decides only
        // for lists with at least one element.
        if (CommonUtil.isListEmpty(payTypeList)) {
            return false;
        } else {
            for (int payType : payTypeList) {
                if (payType != 2 && payType != 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True only for a list of exactly one element equal to payType; null or empty lists give
     * false.
     */
    public static boolean supportOnly(List<Integer> payTypeList, int payType) {
        if (CommonUtil.isListEmpty(payTypeList)) {
            return false;
        }
        return payTypeList.size() == 1 && payTypeList.get(0) == payType;
    }


    public static void logTraceInsurances(List<InsuranceInfoModel> mMainInsuranceInfoModels, String mainCurrencyCode) {
        // An empty or null list is traced as an empty string; otherwise each model's toString
        // appears inside Arrays.toString brackets.
        String insuranceInfo = CommonUtil.isListEmpty(mMainInsuranceInfoModels) ? "" : Arrays.toString(mMainInsuranceInfoModels.toArray());
        HashMap<String, String> map = new HashMap<>();
        map.put("mainCurrency", mainCurrencyCode);
        map.put("insuranceInfo", insuranceInfo);
        PayUtil.logTraceBuTransfer(map);
    }

    /**
     * 清掉静态化变量
     */
    public static void clearAllStaticData() {
        //销毁第三方静态化类
        PayThirdAPI.INSTANCE.destroy();
        //清掉支付业务静态数据
        PayBussinessCommonUtil.INSTANCE.clearAllPayStaticData();
    }

    public static boolean weChatHelpPayTimeIsEnough(PaymentCacheBean cacheBean) {
        // currentTime is in milliseconds, while effectiveTime and minTime are multiplied by 1000
        // and so are in seconds. Example: effectiveTime 600 and 500000 ms elapsed leave 100000 ms,
        // which beats a minTime of 60 (60000 ms) and returns true.
        return cacheBean.currentTime + cacheBean.effectiveTime * 1000 - CtripTime.getCurrentCalendar().getTimeInMillis() > cacheBean.minTime * 1000;
    }

    public static boolean isUseDCPay(int selectPayType) {
        // Tests for the same 16384 bit that getOrderSubmitPaymentModel sets as 0x4000 for digital
        // currency.
        return PaymentType.containPayType(selectPayType, 16384);
    }

    public static void submitDigitalCurrencyPay(FragmentManager fragmentManager) {
        // Submits only when the digital-currency half screen is currently showing; otherwise the
        // call does nothing.
        PayDigitalCurrencyHalfFragment payHalfScreen = PayHalfScreenUtilKt.getPayDigitalCurrencyHalfFragmentShowing(fragmentManager);
        if (payHalfScreen != null) {
            payHalfScreen.submitPay();
        }
    }

    public static boolean hasTripPoint(int selectPayType) {
        // Tests for 256, the 0x100 bit set for trip points in getOrderSubmitPaymentModel.
        return PaymentType.containPayType(selectPayType, 256);
    }


    /**
     * RSA-encrypts data with a Base64 X.509 public key, splitting the input into chunks and
     * appending each chunk's ciphertext to one output array. Key decoding, key generation and
     * cipher errors are thrown to the caller.
     */
    public static byte[] encryptByPublicKey(byte[] data, String key)
            throws Exception {
        byte[] keyBytes = RSAUtil.decryptBASE64(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
        // With PKCS#1 v1.5 padding a chunk can be at most 11 bytes shorter than the key modulus,
        // so the 245-byte chunks set below need a modulus of at least 256 bytes, or doFinal
        // throws.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        final int MAX_ENCRYPT_BLOCK = 117 * 2 + 11;
        // Each doFinal call encrypts one chunk independently. Example: 600 bytes become chunks of
        // 245, 245 and 110 bytes, giving three ciphertext blocks each as long as the modulus; an
        // empty array gives an empty result.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the chunk count rather than added to, so chunk i
            // always starts at i times 245.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * Halves a 640-wide design value and rounds half up: 75 gives 38 and 1 gives 1; zero and
     * negative values give 0.
     */
    public static int getPx2dipFrom640(float coor) {
        if (coor <= 0) {
            return 0;
        }
        return (int) (coor / 2f + 0.5f);
    }

    public static boolean closePayActivity() {
        // Tries the current activity first, then the topmost FragmentActivity from CtripPayInit,
        // closing the first one that is a pay activity; whichever is not one has its class name
        // logged.
        Activity currentActivity = FoundationContextHolder.getCurrentActivity();
        if (isPayActivity(currentActivity)) {
            closeActivity(currentActivity);
            return true;
        } else {
            if (currentActivity != null) {
                PayLogUtil.payLogDevTrace("o_pay_currentactivity_isnot_payactivity", currentActivity.getClass().getSimpleName());
            }
        }
        // Reached only when the current activity was not a pay activity, so at most one activity
        // is closed per call.
        Activity topActivity = CtripPayInit.INSTANCE.getCurrentFragmentActivity(); //获取最上层的Activity
        if (isPayActivity(topActivity)) {
            closeActivity(topActivity);
            return true;
        } else {
            if (topActivity != null) {
                PayLogUtil.payLogDevTrace("o_pay_topactivity_isnot_payactivity", topActivity.getClass().getSimpleName());
            }

        }
        return false;
    }

    /**
     * Pay activities are recognised only by being PayBaseActivity subclasses; null gives false.
     */
    private static boolean isPayActivity(Activity payActivity) {
        return payActivity instanceof PayBaseActivity;
    }

    public static boolean closeActivity(Activity mActivity) {
        // Only a CtripBaseActivity that is not already finishing is closed, so repeated calls on
        // the same activity return false after the first.
        if ((mActivity instanceof CtripBaseActivity) && !mActivity.isFinishing()) {
            ((CtripBaseActivity) mActivity).finishCurrentActivity();
            // The transition override is applied right after the finish call, which is when it
            // takes effect for the closing animation.
            mActivity.overridePendingTransition(R.anim.common_anim_window_in, R.anim.common_anim_window_close_out);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the selected pay-type bitmask from a submitted order. Example: travel money 500
     * used, payEType 0x100 and a credit card give 1 | 0x100 | 2, which is 0x103; a null order
     * gives 0.
     */
    public static int buildPayETypeWithinOrderPaymentModel(OrderSubmitPaymentModel order) {
        int selectPayType = 0;
        if (order != null) {
            if (order.isUseTravelMoney && order.travelMoneyOfUsed.priceValue > 0) {
                selectPayType |= 1;
            }
            //walletPayer
            if (order.isUseWallet && order.walletMoneyOfUsed.priceValue > 0) {
                selectPayType |= 0x20;
            }
            //payEType
            if (order.payEType != 0) {
                // payEType bits such as 0x100 for points and 0x4000 for digital currency are
                // copied as they are.
                selectPayType |= order.payEType;
            }
            // When 0x200 is present the method returns here, so none of the credit-card,
            // third-party, cash, guarantee or take-spend bits are added.
            if ((order.payEType & 0x200) == 0x200) {
                return selectPayType;
            }
            //creditPayer
            if (order.isUseCreditCard) {
                // These checks form an else-if chain, so only the first true flag in the order
                // credit card, third-party, cash, guarantee, take-spend adds its bit; a credit
                // card with third-party pay yields only 2.
                selectPayType |= 2;
            }
            //thirdPayer
            else if (order.isUseThirdPay) {
                selectPayType |= 4;
            }
            //cashPayer
            else if (order.isUseCash) {
                selectPayType |= 0x10;
            }
            //integralGuaranteeMessage
            else if (order.isUseIntegralGuarantee) {
                selectPayType |= 0x40;
            }
            //takeSpendPayer
            else if (order.isUseTakeSpend) {
                selectPayType |= 0x80;
            }
        }
        return selectPayType;
    }
}
