/*
 * Turns server bank card records into BankCardItemModel view models and turns their string lists
 * into int bitmaps that the input controls read. getBankCardItemModels maps a whole list by
 * calling the single-card builder for each entry. Both card builders copy the card, ID type list
 * and point data, and then, unless the card's status list holds "3", route each card policy to one
 * of seven input-control models. transPolicyMapToCtrlModel relies on cardPolicySubBitMap and
 * billAddressBitmap to encode string keys as bit flags before it tests each bit into a boolean.
 */
package ctrip.android.pay.view.utils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.viewmodel.PayCardInputCtrlViewModel;
import ctrip.android.pay.http.model.BankCardInfo;
import ctrip.android.pay.http.model.CardPolicyInfo;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;

import java.util.ArrayList;
import java.util.List;

public class CreditCardTransHTTPUtil {


    /**
     * A null or empty input gives a new empty list, never null. Otherwise the output keeps the
     * input order with one model per entry, and a null entry becomes a blank BankCardItemModel.
     */
    public static ArrayList<BankCardItemModel> getBankCardItemModels(ArrayList<BankCardInfo> bankCardInfoArrayList) {

        ArrayList<BankCardItemModel> lstItemModel = new ArrayList<BankCardItemModel>();
        if (CommonUtil.isListEmpty(bankCardInfoArrayList)) {
            return lstItemModel;
        }
        for (BankCardInfo bankCardInfo : bankCardInfoArrayList) {
            BankCardItemModel itemModel = CreditCardTransHTTPUtil.getBankCardItemModel(bankCardInfo);
            lstItemModel.add(itemModel);
        }
        return lstItemModel;
    }

    /**
     * Builds a fresh model for a single card. A null card returns a model with all defaults, so
     * callers always get a non-null object.
     */
    public static BankCardItemModel getBankCardItemModel(BankCardInfo bankCardInfo) {

        BankCardItemModel model = new BankCardItemModel();
        if (bankCardInfo == null) {
            return model;
        }

        model.bankCardInfo = bankCardInfo;

        model.mIdCardTypeList = bankCardInfo.allIdTypeList;

        // An empty or null status list counts as not switching, so the policy mapping below runs.
        boolean isCardSwitch = !CommonUtil.isListEmpty(bankCardInfo.status) && bankCardInfo.status.contains("3");
        /**
         *  判断当前卡是否处于转换状态
         */
        model.isCardSwitch = isCardSwitch;
        /**
         * 用户点信息
         */
        model.pointInfo.pointStatus = CreditCardTransHTTPUtil.pointStatus(bankCardInfo.attachAttributes);
        model.pointInfo.pointID = bankCardInfo.pointId;
        // attachAttributes is read with no null check, so the card must carry a non-null list. "5"
        // sets both pointSupported here and bit 1 of pointStatus above.
        model.pointInfo.pointSupported = bankCardInfo.attachAttributes.contains("5");
        model.pointInfo.bindIdRequired = bankCardInfo.attachAttributes.contains("6");
        model.isOverSea = bankCardInfo.attachAttributes.contains("29");
        model.pointInfo.pointQueryInfo = bankCardInfo.pointQueryInfo;

        // While switching, no policy is applied, so every input-control model keeps the defaults
        // of a new BankCardItemModel. Otherwise cardPolicyList must be non-null.
        if (!isCardSwitch) {
            /**
             * 属性map
             */
            for (CardPolicyInfo policyInfo : bankCardInfo.cardPolicyList) {
                // Types 1 to 7 each select one input-control model and any other type is ignored.
                // If two policies share a type, the later one overwrites the earlier flags.
                switch (policyInfo.cardPolicyType) {
                    case 1:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_Add, policyInfo);
                        break;
                    case 2:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_Check, policyInfo);
                        break;
                    case 3:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_Update, policyInfo);
                        break;
                    case 4:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_UpdatePhone, policyInfo);
                        break;
                    case 5:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_RebindCard, policyInfo);
                        break;
                    case 6:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_HasRealName, policyInfo);
                        break;
                    case 7:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(model.inputCtrl_CommonCard, policyInfo);
                        break;
                }
            }
        }

        return model;
    }

    /**
     * 更新绑卡详细信息
     */
    public static BankCardItemModel getBankCardItemModel(BankCardItemModel itemModel, BankCardInfo bankCardInfo) {

        // Refreshes an existing model in place with the same steps as the builder above and
        // returns that same object. A null card leaves it untouched. itemModel itself must be
        // non-null.
        if (bankCardInfo == null) {

            return itemModel;
        }

        itemModel.bankCardInfo = bankCardInfo;

        itemModel.mIdCardTypeList = bankCardInfo.allIdTypeList;

        boolean isCardSwitch = !CommonUtil.isListEmpty(bankCardInfo.status) && bankCardInfo.status.contains("3");
        /**
         *  判断当前卡是否处于转换状态
         */
        itemModel.isCardSwitch = isCardSwitch;
        /**
         * 用户点信息
         */
        itemModel.pointInfo.pointStatus = CreditCardTransHTTPUtil.pointStatus(bankCardInfo.attachAttributes);
        itemModel.pointInfo.pointID = bankCardInfo.pointId;
        itemModel.pointInfo.pointSupported = bankCardInfo.attachAttributes.contains("5");
        itemModel.pointInfo.bindIdRequired = bankCardInfo.attachAttributes.contains("6");
        itemModel.isOverSea = bankCardInfo.attachAttributes.contains("29");
        itemModel.pointInfo.pointQueryInfo = bankCardInfo.pointQueryInfo;

        // When the card is switching, the input-control models are not reset, so they keep
        // whatever an earlier call set.
        if (!isCardSwitch) {
            /**
             * 属性map
             */
            for (CardPolicyInfo policyInfo : bankCardInfo.cardPolicyList) {
                switch (policyInfo.cardPolicyType) {
                    case 1:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_Add, policyInfo);
                        break;
                    case 2:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_Check, policyInfo);
                        break;
                    case 3:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_Update, policyInfo);
                        break;
                    case 4:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_UpdatePhone, policyInfo);
                        break;
                    case 5:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_RebindCard, policyInfo);
                        break;
                    case 6:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_HasRealName, policyInfo);
                        break;
                    case 7:
                        CreditCardTransHTTPUtil.transPolicyMapToCtrlModel(itemModel.inputCtrl_CommonCard, policyInfo);
                        break;
                }
            }
        }

        return itemModel;
    }



    /**
     * Encodes the policy strings once and derives each need flag from one bit. For example,
     * cardPolicy ["verify_no","phone_no"] gives 1|16 = 17, so needCVV and needPhoneNo are true and
     * every other flag is false.
     */
    private static void transPolicyMapToCtrlModel(PayCardInputCtrlViewModel ctrl, CardPolicyInfo policyInfo) {
        if (policyInfo == null || ctrl == null) return;

        /**
         * 信用卡属性设置
         */
        ctrl.cardPolicySubBitMap = CreditCardTransHTTPUtil.cardPolicySubBitMap(policyInfo.cardPolicy);
        ctrl.needCVV = (ctrl.cardPolicySubBitMap & 1) == 1;
        ctrl.needName = (ctrl.cardPolicySubBitMap & 2) == 2;
        ctrl.needCardType = (ctrl.cardPolicySubBitMap & 4) == 4;
        ctrl.needCardNo = (ctrl.cardPolicySubBitMap & 8) == 8;
        ctrl.needPhoneNo = (ctrl.cardPolicySubBitMap & 16) == 16;
        ctrl.needVerfyCode = (ctrl.cardPolicySubBitMap & 32) == 32;
        ctrl.needExpireDate = (ctrl.cardPolicySubBitMap & 64) == 64;
        ctrl.needBankCardNO = (ctrl.cardPolicySubBitMap & 128) == 128;
        ctrl.needCardBankCountry = (ctrl.cardPolicySubBitMap & 256) == 256;
        ctrl.needCardBank = (ctrl.cardPolicySubBitMap & 512) == 512;
        // billAddressBitmap is built from the same cardPolicy list, so the bill_* keys sit beside
        // the main keys in one list.
        if ((ctrl.cardPolicySubBitMap & 1024) == 1024) {

            ctrl.needBillAddress = true;
            ctrl.billAddressBitmap = CreditCardTransHTTPUtil.billAddressBitmap(policyInfo.cardPolicy);
        } else {

            ctrl.needBillAddress = false;
        }
        // Bits 2048 to 16384 and those above 32768 end up only in cardPolicySubBitMap; this method
        // turns none of them into a flag.
        ctrl.needPassword = (ctrl.cardPolicySubBitMap & 32768) == 32768;
    }


    /**
     * Folds the attribute strings into point flags. "7" sets bit 4 and also bit 1, so ["6","7"]
     * gives 2|1|4 = 7 and ["5"] gives 1.
     */
    private static int pointStatus(List<String> pointStatusArray) {

        int pointStatusBitmap = 0;
        if (pointStatusArray.contains("5")) pointStatusBitmap |= 1;
        if (pointStatusArray.contains("6")) pointStatusBitmap |= 2;
        if (pointStatusArray.contains("7")) pointStatusBitmap |= 1 | 4;

        return pointStatusBitmap;
    }

    /**
     * 按照bitmap的方式存储的
     */
    private static int cardPolicySubBitMap(List<String> cardPolicyArray) {

        // Each known key sets its own power of two, from 1 up to 2097152 (bit 21), so the sum fits
        // in an int. Unknown keys are ignored. For example, ["card_no","address"] gives 128|1024 =
        // 1152.
        int bitmap = 0;
        if (cardPolicyArray.contains("verify_no")) bitmap |= 1;
        if (cardPolicyArray.contains("card_holder")) bitmap |= 2;
        if (cardPolicyArray.contains("idcard_type")) bitmap |= 4;
        if (cardPolicyArray.contains("idcard_no")) bitmap |= 8;
        if (cardPolicyArray.contains("phone_no")) bitmap |= 16;
        if (cardPolicyArray.contains("phone_verify_no")) bitmap |= 32;
        if (cardPolicyArray.contains("validity")) bitmap |= 64;
        if (cardPolicyArray.contains("card_no")) bitmap |= 128;
        if (cardPolicyArray.contains("country")) bitmap |= 256;
        if (cardPolicyArray.contains("issue_bank")) bitmap |= 512;
        if (cardPolicyArray.contains("address")) bitmap |= 1024;
        if (cardPolicyArray.contains("email")) bitmap |= 2048;
        if (cardPolicyArray.contains("foreign_phone_no")) bitmap |= 4096;
        if (cardPolicyArray.contains("birthday")) bitmap |= 8192;
        if (cardPolicyArray.contains("biz_no")) bitmap |= 16384;
        if (cardPolicyArray.contains("pass_word")) bitmap |= 32768;
        if (cardPolicyArray.contains("card_password")) bitmap |= 65536;
        if (cardPolicyArray.contains("card_type")) bitmap |= 131072;
        if (cardPolicyArray.contains("bank_firm")) bitmap |= 262144;
        if (cardPolicyArray.contains("bank_city")) bitmap |= 524288;
        if (cardPolicyArray.contains("bank_provice")) bitmap |= 1048576;
        if (cardPolicyArray.contains("bank_country")) bitmap |= 2097152;

        return bitmap;
    }

    private static int billAddressBitmap(List<String> billAddressArray) {

        // Uses the same scheme over twelve bill keys, 1 through 2048. For example,
        // ["bill_phone","bill_city"] gives 1|32 = 33.
        int bitmap = 0;
        if (billAddressArray.contains("bill_phone")) bitmap |= 1;
        if (billAddressArray.contains("bill_zipcode")) bitmap |= 2;
        if (billAddressArray.contains("bill_email")) bitmap |= 4;
        if (billAddressArray.contains("bill_country")) bitmap |= 8;
        if (billAddressArray.contains("bill_province")) bitmap |= 16;
        if (billAddressArray.contains("bill_city")) bitmap |= 32;
        if (billAddressArray.contains("bill_address")) bitmap |= 64;
        if (billAddressArray.contains("bill_card_holder")) bitmap |= 128;
        if (billAddressArray.contains("bill_idcard_type")) bitmap |= 256;
        if (billAddressArray.contains("bill_idcard_no")) bitmap |= 512;
        if (billAddressArray.contains("bill_street_name")) bitmap |= 1024;
        if (billAddressArray.contains("bill_street_no")) bitmap |= 2048;

        return bitmap;
    }

}
