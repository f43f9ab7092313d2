/*
 * Static helpers for the payment screens that keep no state of their own. They check for installed
 * payment apps and NFC, show progress dialogs and close pay activities; goFinishPayActivity shows
 * a progress dialog under a tag, and 1.5 s later removes it and closes the activity. The need* and
 * get*Bitmap lookups read one field from the BankCardItemModel input rule for a card operation.
 * getOrderSubmitPaymentModel turns the selections in a PaymentCacheBean into a PayOrderSubmitModel
 * by setting payEType and opAdapterBitMap bits. Other helpers format amounts and text spans,
 * encrypt with an RSA key, derive an age from an ID number and send trace logs.
 */
package ctrip.android.pay.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationContextHolder;
import java.math.BigDecimal;

import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.utils.GiftCardUtil;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.foundation.util.StringUtil;
import ctrip.android.pay.business.utils.PayBussinessCommonUtil;
import ctrip.android.pay.third.PayThirdAPI;
import android.widget.TextView;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.utils.CardInforUtil;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.foundation.util.LogUtil;
import java.util.Arrays;
import java.util.Calendar;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import java.util.List;
import android.os.Bundle;
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV4;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.RSAUtil;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.http.model.BankCardInfo;
import android.util.Pair;
import java.util.HashMap;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.submit.PayOrderSubmitModel;
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils;
import ctrip.business.handle.PriceType;

public class PayUtil {
	
	
	public static boolean isAlipayWalletInstalled(){
		boolean isAlipayInstalled = false;
		// getPackageInfo throws NameNotFoundException when the package is absent, and the empty
		// catch turns that, like any other failure, into false. A package that is present still
		// counts only from versionCode 37 up, so 36 gives false.
		try{
			PackageInfo pi = FoundationContextHolder.context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			if(null != pi && pi.versionCode >= 37)
				isAlipayInstalled = true;
		}
		catch(Exception e){
		}
		return isAlipayInstalled;
	}
	
    /**
     * Asks to download WeChat when it is not installed (download or cancel).
     */
    public static void showWeChatIsNotInstallAlert(FragmentActivity activity, String tag) {
        if (activity == null) {
            return;
        }
        // The dialog is an EXCUTE type keyed by the caller's tag, with resource texts for the
        // message and the download and cancel buttons. Nothing in this method acts on a button
        // press.
        CtripDialogExchangeModel dialogModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, tag)
                .setDialogContext(PayResourcesUtil.INSTANCE.getString(R.string.payV2_wechat_isnot_install_msg))
                .setPostiveText(PayResourcesUtil.INSTANCE.getString(R.string.payV2_go_download))
                .setNegativeText(PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel)).creat();
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), dialogModel, null, activity);
    }

    /**
     * True when the device has NFC and it is switched on.
     */
    public static boolean isSupportNfc(Context context) {
        // A null context skips the lookup, and getDefaultAdapter returns null on hardware without
        // NFC, so both cases give false. NFC that exists but is switched off also gives false.
        NfcAdapter nfc = context == null ? null : NfcAdapter.getDefaultAdapter(context);
        return nfc != null && nfc.isEnabled();
    }

    public static void showProcess(FragmentActivity activity, String text) {
    	// Hosts that are not a CtripBaseActivity get no dialog. The text doubles as the dialog's
    	// tag, which is how goFinishPayActivity later finds this fragment to remove it.
    	if(activity == null || TextUtils.isEmpty(text) || !(activity instanceof CtripBaseActivity)) {
    		return;
    	}
    	CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, text);
    	// The dialog cannot be cancelled by the business flag, so it stays until it is removed by
    	// tag.
    	builder.setBussinessCancleable(false);
    	CtripDialogManager.showDialogFragment(
    			activity.getSupportFragmentManager(), builder.creat(),  null, activity);
    }

    /**
     * Shows a progress dialog under the tag with the given text and returns it (null unless the
     * activity is a CtripBaseActivity).
     */
    public static CtripBaseDialogFragmentV2 showProcess(FragmentActivity activity, String tag, boolean isCancelable, String dialogContext) {
        if (activity == null || TextUtils.isEmpty(tag) || !(activity instanceof CtripBaseActivity)) {
            return null;
        }
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
        // The single isCancelable flag sets business cancel, the back key and outside taps
        // together.
        builder.setBussinessCancleable(isCancelable).setBackable(isCancelable).setSpaceable(isCancelable).setDialogContext(dialogContext);
        return CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), builder.creat(), null, activity);
    }
	
    public static void goFinishPayActivity(Activity tempActivity, final String tag) {
    	
    	Activity activity = null;
    	// A null activity falls back to the foreground activity from FoundationContextHolder.
    	if (tempActivity == null) {
    		activity = FoundationContextHolder.getCurrentActivity();
    	} else {
    		activity = tempActivity;
    	}
    	
    	// Only a FragmentActivity goes on; anything else, including null, makes the call do
    	// nothing. A FragmentActivity that is not a CtripBaseActivity gets no dialog, but it is
    	// still closed after the delay.
    	if(activity instanceof FragmentActivity) {
	    	showProcess((FragmentActivity) activity, tag);
	    	final Activity finalActivity = activity;
	    	// new Handler() binds to the calling thread's Looper, so this must run on a thread
	    	// that has one. After 1500 ms the progress fragment named by tag is removed first, and
	    	// only then is an activity closed.
	    	new Handler().postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			CtripFragmentExchangeController.removeFragment(((FragmentActivity)finalActivity).getSupportFragmentManager(), tag);
	    			// The test is on the argument, not on finalActivity, so an activity found
	    			// through the fallback is closed through closePayActivity, which looks it up
	    			// again.
	    			if(tempActivity != null) {
	    				closeActivity(tempActivity);
	    			} else {
	    				closePayActivity();
	    			}
				}
			}, 1500);
    	}
	}

    /**
     * Close the corresponding Activity
     */
    public static boolean closePayActivity(){
        Activity curActivity = FoundationContextHolder.getCurrentActivity();
        // The foreground activity is tried first. True is returned as soon as a PayBaseActivity is
        // handed to closeActivity, whatever that call returns.
        if (isPayActivity(curActivity)) {
            closeActivity(curActivity);
            return true;
        }
		if (curActivity != null) {
			PayLogUtil.payLogDevTrace("o_pay_currentactivity_isnot_payactivity",
					curActivity.getClass().getSimpleName());
		}
        //get the current activity on the top in background
        FragmentActivity topActivity = CtripPayInit.INSTANCE.getCurrentFragmentActivity();
        // Fallback: the top FragmentActivity known to CtripPayInit. Each candidate that is not a
        // pay activity is logged by class name, and false means neither was closed.
        if(isPayActivity(topActivity)){
            closeActivity(topActivity);
            return true;
        }
		if (topActivity != null) {
			PayLogUtil.payLogDevTrace("o_pay_topactivity_isnot_payactivity",
					topActivity.getClass().getSimpleName());
		}
        return false;
    }

    private static boolean isPayActivity(Activity curActivity) {
        // instanceof is false for null, so a missing activity is never a pay activity.
        return (curActivity instanceof PayBaseActivity);
    }
    
    public static boolean closeActivity(Activity curActivity) {
        // An activity that is already finishing is left alone and gives false. The transition
        // override right after finishing applies the window-close animation to this exit.
        if (curActivity instanceof CtripBaseActivity && !curActivity.isFinishing()) {
            ((CtripBaseActivity)curActivity).finishCurrentActivity();
            curActivity.overridePendingTransition(R.anim.common_anim_window_in, R.anim.common_anim_window_close_out);
            return true;
        }
        return false;
    }

    // The card input rules of the operation (add, check, update, ...) the card is in: what the
    // card form asks for.
    public static boolean needCvv(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // A null operation gives false before the model is touched. For any listed operation, the
        // model and the matching inputCtrl_ object must be non-null; for example, UPDATEPHONE
        // reads inputCtrl_UpdatePhone.needCVV.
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
        // Reached only by an enum value outside the seven cases, which gets false.
        return false;
    }

    public static boolean needName(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same operation-to-rule lookup as needCvv, here reading needName; a null or unlisted
        // operation gives false.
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

    public static boolean needCardType(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needCardType from the rule of the given operation.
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

    public static boolean needCardNo(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needCardNo; the model must be non-null for any listed
        // operation.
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

    public static boolean needPhoneNo(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needPhoneNo.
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

    public static boolean needVerfyCode(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needVerfyCode.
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
        // Unlike the sibling lookups, this one also accepts a null model.
        if (mCardInputItemModel == null) {
            return false;
        }
        // flag starts false, so an operation outside the listed cases returns false, as in the
        // sibling lookups.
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

    public static boolean needExpireDate(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needExpireDate.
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

    public static boolean needCardBankCountry(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needCardBankCountry.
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

    public static boolean needCardBank(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needCardBank.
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

    public static boolean needBillAddress(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needBillAddress.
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

    public static boolean needPassword(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same lookup as needCvv, reading needPassword.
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

    public static int getBillAddressBitmap(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // 0 means no bits are set, so a null or unlisted operation yields an empty bitmap. For any
        // listed operation the model must be non-null.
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

    public static int getCardPolicyBitmap(BankCardItemModel mCardInputItemModel, PayCardOperateEnum operateType) {
        // Same as getBillAddressBitmap but reads cardPolicySubBitMap; 0 again means no policy
        // bits.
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
     * 手机号隐藏显示星号
     */
    public static String showStarForPhoneNO(String number) {
        // Keeps the first three characters and everything from index 7, so "13812345678" becomes
        // "138****5678". Seven characters or fewer come back unmasked, and input already
        // containing "****" is returned as is.
        if (!StringUtil.emptyOrNull(number)) {
            if (number.contains("****")) return number;
            StringBuilder stringBuilder = new StringBuilder();
            int length = number.length();
            // Eight characters are already masked: "12345678" becomes "123****8", keeping only the
            // last character after the stars.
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
        double charge = foreignCardChargeToDouble(foreignCardCharge);
        // Only positive rates get past here. "0.015" becomes 150.000 after the multiply, 1.500
        // after the divide, and "1.5" once the trailing zeros are stripped.
        if (charge <= 0) {
            return "";
        }
        // The rate is a fraction shown as a percent, so "0.02" gives "2". divide(100) without a
        // MathContext cannot throw, because division by 100 always terminates. For "0.1",
        // stripTrailingZeros gives 1E+1, which toPlainString prints as "10".
        return BigDecimal.valueOf(charge).multiply(new BigDecimal(10000)).divide(new BigDecimal(100)).stripTrailingZeros().toPlainString();
    }

    /**
     * Null, empty, non-numeric, zero and negative input all give 0.
     */
    public static double foreignCardChargeToDouble(String foreignCardCharge) {
        if (TextUtils.isEmpty(foreignCardCharge)) {
            return 0;
        }
        double charge = 0;
        try {
            // Double.valueOf trims surrounding blanks and accepts exponent forms, so " 2E-2 "
            // parses as 0.02. Any text that fails to parse leaves charge at 0.
            charge = Double.valueOf(foreignCardCharge);
        } catch (Exception e) {
            //非数字按 0 处理
        }
        if (charge <= 0) {
            return 0;
        }
        return charge;
    }

    /**
     * Builds the submit model from the cache bean. selectPayInfo, giftCardViewPageModel,
     * orderInfoModel and payUserVerifyInfoModel are read without null checks, so all must be set.
     */
    public static PayOrderSubmitModel getOrderSubmitPaymentModel(PaymentCacheBean cacheBean) {
        // Every flag and amount not set below keeps the default of a new PayOrderSubmitModel.
        PayOrderSubmitModel payOrderSubmitModel = new PayOrderSubmitModel();
        //用现金账户或旅游卡余额
        if (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 1)) {
            // isUseWallet and walletMoneyOfUsed are filled only for a positive wallet share;
            // otherwise they stay at their defaults.
            if (cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee() > 0) {
                PayLogUtil.payLogDevTrace("o_pay_submit_wallet_info", "walletUsed:" + cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee());
                payOrderSubmitModel.isUseWallet = true;
                payOrderSubmitModel.walletMoneyOfUsed.priceValue = cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee();
            }

            // The travel amount sent is the travel total minus the wallet share. For example, 5000
            // and 2000 give travelMoneyOfUsed 3000, and equal values send no travel money.
            if ((cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() - cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee()) > 0) {
                // Both raw figures are logged, so the subtraction behind the amount sent can be
                // traced.
                HashMap<String, Long> travelInfoMap = new HashMap<>();
                travelInfoMap.put("travelMoneyOfUsedWithoutServiceFee", cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee());
                travelInfoMap.put("walletMoneyOfUsedWithoutServiceFee", cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee());
                PayLogUtil.logDevTrace("o_pay_submit_travel_info", travelInfoMap);
                payOrderSubmitModel.isUseTravelMoney = true;
                payOrderSubmitModel.travelMoneyOfUsed.priceValue = cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() - cacheBean.giftCardViewPageModel.getWalletMoneyOfUsedWithoutServiceFee();
                // The travel payment way ID goes with the travel amount and is not sent when no
                // travel money is used.
                payOrderSubmitModel.travelMoneyOfPaymentWayID = cacheBean.travelMoneyOfPaymentWayID;
            }
        }
        //信用卡支付
        payOrderSubmitModel.isUseCreditCard = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 2);
        //携程积分金币
        if (isUsedTripPoint(cacheBean)) {
            // 0x100 is the same bit as 256, which hasTripPoint tests.
            payOrderSubmitModel.payEType |= 0x100;
            // The payEType bit is set even when payTripPointInfo or infoModelV2 is missing;
            // tripPointAmount then keeps its default.
            if (cacheBean.payTripPointInfo != null && cacheBean.payTripPointInfo.infoModelV2 != null) {
                payOrderSubmitModel.tripPointAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(cacheBean.payTripPointInfo.infoModelV2.deductionAmount));
            }
        }
        //第三方支付
        if (OrdinaryPayThirdUtils.isThirdPay(cacheBean.selectPayInfo.selectPayType) && cacheBean.selectThirdPayViewModel != null) {
            // This needs both a third-party type in the selection and a selected third-party view
            // model. isUseThirdPay also blocks the foreign card fee further down.
            payOrderSubmitModel.isUseThirdPay = true;
            payOrderSubmitModel.selectThirdPayType = cacheBean.selectThirdPayViewModel.payType;
        }
        //数字货币支付
        if (OrdinaryPayThirdUtils.isDigitalCurrency(cacheBean.selectPayInfo.selectPayType) && cacheBean.selectDCPayViewModel != null) {
            // 0x4000 is 16384, the bit that isUseDCPay tests.
            payOrderSubmitModel.payEType |= 0x4000;
        }
        //现金支付
        payOrderSubmitModel.isUseCash = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 16);
        //信用担保
        payOrderSubmitModel.isUseIntegralGuarantee = PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 128);
        //先享后付
        if (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 512)) {
            // Any selection containing 512 calls clone() on takeSpendStageViewPageModel, so that
            // model must then be non-null.
            payOrderSubmitModel.isUseTakeSpend = true;
            payOrderSubmitModel.takeSpendStageViewPageModel = cacheBean.takeSpendStageViewPageModel.clone();
        } else {
            payOrderSubmitModel.isUseTakeSpend = false;
        }

        // orderInfoModel and its payOrderCommModel must be non-null. The order ID is read from the
        // cache's own model, not from the clone.
        payOrderSubmitModel.orderInfoModel = cacheBean.orderInfoModel.clone();
        payOrderSubmitModel.orderID = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        payOrderSubmitModel.businessTypeEnum = cacheBean.busType;


        //海外银行卡手续费
        if (!payOrderSubmitModel.isUseThirdPay && cacheBean.cardViewPageModel != null && cacheBean.cardViewPageModel.selectCreditCard != null
                && PayAmountUtils.INSTANCE.formatY2F(cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.serviceFeeRate) > 0) {
            // Reached only without third-party pay, and with a selected card whose bankCardInfo is
            // non-null and whose serviceFeeRate is positive after formatY2F. The fee amount is
            // copied from cacheBean.foreignCardFee, not computed here.
            payOrderSubmitModel.foreignCardFee.priceValue = cacheBean.foreignCardFee.priceValue;
            PayLogTraceUtil.logTrace("o_pay_card_foreign_fee_add_request", Pair.create("foreignCardFee", payOrderSubmitModel.foreignCardFee.priceValue + ""));
        }
        if (cacheBean.isNeedCardRisk) {//勾兑标记
            // Bit 0, value 1. With this bit, the always-set bit 2 and neither pay app installed,
            // and nothing else set, opAdapterBitMap ends as 1 + 4 + 8192 + 16384 = 24581.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1;
        }
        // Bit 2 is set on every submit, whatever the selection.
        payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 2;
        // Bit 4 is set when fingerprint is on for a method actually in use: gift card with wallet
        // or travel money, take-spend, or credit card.
        if ((cacheBean.payUserVerifyInfoModel.getGiftCardUserVerifyModel().isUseFingerPay() && (payOrderSubmitModel.isUseWallet || payOrderSubmitModel.isUseTravelMoney))
                || (cacheBean.payUserVerifyInfoModel.getPayTakeSpendInfoModel().isTakeSpendUseFingerPay() && payOrderSubmitModel.isUseTakeSpend)
                || (cacheBean.payUserVerifyInfoModel.getPayUserVerifyModel().isUseFingerPay() && payOrderSubmitModel.isUseCreditCard)) {//是否支持指纹支付
            // The shift binds tighter than |, so this ORs in 16, just as bit 5 adds 32 and bit 6
            // adds 64.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 4;
        }
        if (OrdinaryPayThirdUtils.isContainsAliPay(cacheBean.selectPayInfo.selectPayType) && PayUtil.isAlipayWalletInstalled() && !OrdinaryPayThirdUtils.isShowedAliPaySignContract()) {//是否需要支付宝签约
            // Bit 5 needs three things: the selection contains that app's pay, the app is
            // installed at version code 37 or later, and the sign contract has not been shown yet.
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 5;
        }
        // Unlike the take-spend check above, selectPayType must equal 512 exactly, so a combined
        // selection never sets bit 6. It also needs a verify code and a phone, no password and no
        // passwordAuthInfo.
        if (cacheBean.selectPayInfo.selectPayType == 512 && !CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend() && !StringUtil.emptyOrNull(cacheBean.stageInfoModel.verifyCode) && !StringUtil.emptyOrNull(cacheBean.stageInfoModel.payPhone) && StringUtil.emptyOrNull(cacheBean.payUserVerifyInfoModel.getPayUserVerifyModel().getPassportInformationModel().password)
                && cacheBean.passwordAuthInfo == null) {//是否需要输入先用后付密码
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1 << 6;
        }
        // Bits 13 and 14 report that the respective payment app is not installed.
        if (!ThirdPayUtils.INSTANCE.isWXpayInstalled()) {
            // 1 << 13 is 8192 and 1 << 14 is 16384.
            payOrderSubmitModel.opAdapterBitMap |= 1 << 13;
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            payOrderSubmitModel.opAdapterBitMap |= 1 << 14;
        }
        if (cacheBean.selectPayInfo.selectCardModel != null && cacheBean.selectPayInfo.selectCardModel.walletBindCardModel != null && cacheBean.selectPayInfo.selectCardModel.walletBindCardModel.isWalletBindCard()) {
            // Bit 0x200 makes buildPayETypeWithinOrderPaymentModel skip the single-choice pay
            // bits.
            payOrderSubmitModel.payEType |= 0x200;
        }

        if (cacheBean.isPayFront) {
            // Bit 15 adds 32768 when cacheBean.isPayFront is set.
            payOrderSubmitModel.opAdapterBitMap |= 1 << 15;
        }
        return payOrderSubmitModel;
    }

    public static boolean isUsedWallet(PaymentCacheBean cacheBean) {
        // Tests the travel total rather than the wallet figure. A null cacheBean gives false, but
        // giftCardViewPageModel must be set.
        return cacheBean != null && cacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee() > 0;
    }

    public static boolean isDebitCard(BankCardInfo mBankCardInfo) {
        // A card counts as debit when attachAttributes holds the string "2".
        return mBankCardInfo != null && !CommonUtil.isListEmpty(mBankCardInfo.attachAttributes) && mBankCardInfo.attachAttributes.contains("2");
    }

    /**
     * The highlight runs from the first bankName to the end of the first cardTypeName. The format
     * string must therefore contain both, with bankName first, or setSpan throws.
     */
    public static CharSequence formatBankNamePrompt(Context context, int resId, String bankName, String cardTypeName) {
        // A zero resource ID or an empty name gives "" before any formatting.
        if (resId == 0 || StringUtil.isEmpty(bankName) || StringUtil.isEmpty(cardTypeName)) return "";
        // For the format "%s %s" with "BankA" and "debit", the text is "BankA debit", and the
        // highlight runs from index 0 to 6 + 5 = 11.
        String fullText = String.format(context.getString(resId), bankName, cardTypeName);
        if (StringUtil.isEmpty(fullText)) return "";
        SpannableString spannableString = new SpannableString(fullText);
        // The base style covers the whole text first, and the highlight span added next overlaps
        // part of it.
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.pay_text_14_474747), 0, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.text_14_ff6c3f), fullText.indexOf(bankName), fullText.indexOf(cardTypeName) + cardTypeName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isBU_Hotel(int businessType) {
        // Only the three hotel business types match; any other value gives false.
        return businessType == BasicBusinessTypeEnum.HotelInland.getValue() || businessType == BasicBusinessTypeEnum.HotelInternational.getValue() || businessType == BasicBusinessTypeEnum.HotelXH.getValue();
    }

    /**
     * Encrypts data with an RSA public key given as Base64 of an X.509 encoded key, in chunks.
     * Key, padding and cipher failures propagate as exceptions. PKCS#1 padding is random, so the
     * same input gives different output on each call. Empty data never enters the loop and gives
     * an empty array.
     */
    public static byte[] encryptByPublicKey(byte[] data, String key)
            throws Exception {
        byte[] keyBytes = RSAUtil.decryptBASE64(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The key bytes are parsed as an X.509 public key; a malformed or non-RSA key throws here.
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        final int MAX_ENCRYPT_BLOCK = 117 * 2 + 11;
        // 245 is 256 - 11, the PKCS#1 v1.5 input limit of a 2048-bit modulus, so the key must be
        // at least that large. With a 2048-bit key, 600 bytes split into 245, 245 and 110, each
        // giving a 256-byte block, 768 bytes in all.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                // doFinal resets the cipher to its initialised state, so the same instance
                // encrypts every block.
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // Offset comes from the block count, which is the same as adding 245 on each pass.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out.
        out.close();
        return encryptedData;
    }

    /**
     * cacheBean is read without a null check, and the current time comes from CtripTime rather
     * than the device clock directly.
     */
    public static boolean weChatHelpPayTimeIsEnough(PaymentCacheBean cacheBean) {
        // currentTime is in milliseconds, while effectiveTime and minTime are in seconds. With
        // effectiveTime 900 and minTime 60, this is true while more than 60 s of the 900 s window
        // remain.
        return cacheBean.currentTime + cacheBean.effectiveTime * 1000 - CtripTime.getCurrentCalendar().getTimeInMillis() > cacheBean.minTime * 1000;
    }

    /** Submits the digital-currency pay of the half screen that is showing (nothing when none is). */
    public static void submitDigitalCurrencyPay(androidx.fragment.app.FragmentManager fragmentManager) {
        ctrip.android.pay.view.fragment.PayDigitalCurrencyHalfFragment payHalfScreen =
                ctrip.android.pay.view.utils.PayHalfScreenUtilKt.getPayDigitalCurrencyHalfFragmentShowing(fragmentManager);
        if (payHalfScreen != null) {
            payHalfScreen.submitPay();
        }
    }

    public static CtripBaseDialogFragmentV2 showCustomProcess(FragmentActivity activity, String tag, boolean isCancelable, String dialogContext) {
        // Builds the progress fragment without showing it, so the caller must show it. Returns
        // null for a null activity, an empty tag, or an activity that is not a CtripBaseActivity.
        if (activity == null || TextUtils.isEmpty(tag)) return null;
        if (activity instanceof CtripBaseActivity) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder processModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
            processModelBuilder.setBussinessCancleable(isCancelable).setBackable(isCancelable).setSpaceable(isCancelable).setDialogContext(dialogContext);
            Bundle bd = new Bundle();
            // The builder itself goes into the arguments Bundle under the key
            // "CtripHDBaseDialogFragment", and getInstance builds the fragment from that Bundle.
            bd.putSerializable("CtripHDBaseDialogFragment", processModelBuilder);
            return CtripProcessDialogFragmentV4.getInstance(bd);

        } else {
            return null;
        }
    }

    public static boolean traceThirdPayCancelLog(PaymentCacheBean cacheBean) {
        // Reads PayThirdUtil's flags, not this class's fields of the same name.
        boolean isthirdpaycancel = PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP();
        if (PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP()) {//从第三方支付回到携程，但是第三方没有回调，做一下打点
            // When this logs, cacheBean.orderInfoModel.payOrderCommModel and
            // cacheBean.orderSubmitPaymentModel must be non-null; the last three fields are sent
            // empty.
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_third_pay_cancel", cacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "", cacheBean.orderInfoModel.payOrderCommModel.getRequestId(), cacheBean.orderSubmitPaymentModel.businessTypeEnum + "", "", "", "");
        }
        // Both flags are cleared on every call, so a second call returns false until they are set
        // again.
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        return isthirdpaycancel;
    }

    /**
     * True only when isPayRestrict is set and isPayRestrictBlack is not.
     */
    public static boolean isPayRestrictWhite(PaymentCacheBean cacheBean) {
        if (cacheBean == null) {
            return false;
        }
        if (cacheBean.isPayRestrict && !cacheBean.isPayRestrictBlack) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportPayType(int payType, List<Integer> list) {
        if (!CommonUtil.isListEmpty(list)) {
            // payType is boxed to Integer, so contains compares by value. A null or empty list
            // gives false.
            return list.contains(payType);
        }
        return false;
    }

    public static int getAgeFromIDCardNo(String idCardNo) {
        // -1 marks an empty number or an unusable birthday, while 0 marks a parse failure caught
        // below.
        if (StringUtil.isEmpty(idCardNo)) {
            return -1;
        }

        // 从身份证号中取出生日期
        String birthday = CardInforUtil.getBirthdayFromIDCard(idCardNo);

        // Returns -1 unless CardInforUtil.isBirthdayOrDateEmpty returns true for the extracted
        // birthday.
        if (!CardInforUtil.isBirthdayOrDateEmpty(birthday)) {
            return -1;
        }

        // age stays 0 when substring or parsing throws, for example on a birthday shorter than
        // four characters.
        int age = 0;
        try {
            int birthMonthDate;
            // The birthday is read as four year digits followed by an MMdd number, e.g. "0418"
            // becomes 418.
            int birthYear = StringUtil.toInt(birthday.substring(0, 4));

            // 获取生日中的月份和日期, 如4月18日, 即0418; 6月9日, 即0609
            birthMonthDate = StringUtil.toInt(birthday.substring(4));

            Calendar calendar = Calendar.getInstance();
            // With birthday MMdd 418 and today at month 5, day 1, 501 > 418 keeps yearAge; at
            // month 3, day 1, 301 gives yearAge - 1.
            int yearAge = calendar.get(Calendar.YEAR) - birthYear;
            // The current month and day are packed as month * 100 + day, the same MMdd form as the
            // birthday.
            int nowMDay = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

            // 当前月日未超过生日月日时, 年龄减一
            age = nowMDay > birthMonthDate ? yearAge : yearAge - 1;
        } catch (Exception e) {
            // The error is only logged, and the method still returns the 0 set before the try.
            LogUtil.e("PayUtil.getAgeFromIDCardNo() is error:" + e.getMessage());
        }
        return age;
    }

    public static boolean isValidTravelerInfo(AccountInfo info) {
        // An age of -1 or 0 from getAgeFromIDCardNo fails the 18 check, so an unreadable number is
        // never valid.
        if (info == null) {
            return false;
        }
        //身份证，不含*，大于等于18岁
        return info.idCardType == 1 && !isContainsChar(info.idCardNumber, "*") && getAgeFromIDCardNo(info.idCardNumber) >= 18;
    }

    public static boolean isContainsChar(String text, CharSequence key) {
        boolean isContains = false;
        // Empty text or an empty key gives false, including the case where the key is empty.
        if (!StringUtil.isEmpty(text) && !TextUtils.isEmpty(key)) {
            isContains = text.contains(key);
        }
        return isContains;

    }

    public static void logTraceInsurances(List<InsuranceInfoModel> mMainInsuranceInfoModels, String mainCurrencyCode) {
        // An empty or null list logs an empty string rather than "[]".
        String insuranceInfo = CommonUtil.isListEmpty(mMainInsuranceInfoModels) ? "" : Arrays.toString(mMainInsuranceInfoModels.toArray());
        HashMap<String, String> map = new HashMap<>();
        // A null currency code is stored as a null value, since HashMap accepts nulls.
        map.put("mainCurrency", mainCurrencyCode);
        map.put("insuranceInfo", insuranceInfo);
        PayUtil.logTraceBuTransfer(map);
    }

    public static void logTraceBuTransfer(HashMap<String, String> map) {
        // All callers share one event key, so only the map contents tell the traces apart.
        PayLogUtil.logDevTrace("o_pay_bu_transfer", map);
    }

    /**
     * 凸出前缀，之后为正常样式，例如充值金额：30CNY
     */
    public static void setFrontConvexShow(Context context, TextView priceText, String originPrice,
                                           String currencyCode, String pointValue,
                                           int zoomSize1, int zoomSize2) {
        // Only these three are checked; currencyCode and pointValue must be non-null, or length()
        // throws.
        if (context == null || priceText == null || originPrice == null) {
            return;
        }
        // zoomSize1 and zoomSize2 are style resource IDs for TextAppearanceSpan. For "12", "CNY"
        // and "34" the spans cover 0 to 2, 2 to 5 and 5 to 7.
        int originPriceLength = originPrice.length();
        int fontSizePriceLength = originPriceLength + currencyCode.length();
        int convexAmountLength = fontSizePriceLength + pointValue.length();

        String totalString = originPrice + currencyCode + pointValue;

        SpannableString spannableString = new SpannableString(totalString);
        // Each range is exclusive at both ends, so text typed at a boundary does not take on the
        // neighbouring style.
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize1), 0, originPriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize2), originPriceLength, fontSizePriceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The trailing value reuses zoomSize1, so only the currency part is styled differently.
        spannableString.setSpan(new TextAppearanceSpan(context, zoomSize1), fontSizePriceLength, convexAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
    }

    /**
     * The third-party pay API is destroyed first, and only then is the shared pay static data
     * cleared.
     */
    public static void clearAllStaticData() {
        //销毁第三方静态化类
        PayThirdAPI.INSTANCE.destroy();
        //清掉支付业务静态数据
        PayBussinessCommonUtil.INSTANCE.clearAllPayStaticData();
    }

    /**
     * The agreement text of the card being filled in (its agreeInfo), or "" when there is none.
     */
    public static String getAgreementTips(PaymentCacheBean cacheBean) {
        // A missing link anywhere in the chain from cacheBean to bankCardInfo gives "", as does a
        // null agreeInfo.
        if (cacheBean == null || cacheBean.cardViewPageModel == null || cacheBean.cardViewPageModel.selectCreditCard == null
                || cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo == null) {
            return "";
        }
        String agreeInfo = cacheBean.cardViewPageModel.selectCreditCard.bankCardInfo.agreeInfo;
        return agreeInfo == null ? "" : agreeInfo;
    }

    public static boolean isUseDCPay(int selectPayType) {
        // This tests the selected pay type; the submit model carries the same value, 0x4000, in
        // payEType.
        return PaymentType.containPayType(selectPayType, 16384);
    }

    public static boolean isUsedTripPoint(PaymentCacheBean cacheBean) {
        // A positive point amount from GiftCardUtil is what makes getOrderSubmitPaymentModel set
        // payEType bit 0x100.
        return GiftCardUtil.INSTANCE.getCtripPointUsedAmount(cacheBean) > 0;
    }
}
