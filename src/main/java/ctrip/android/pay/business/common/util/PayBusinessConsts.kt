/*
 * Integer result codes for a fast-payment submission are kept in one nested object, so callers
 * compare a response code against a named constant.
 */
package ctrip.android.pay.business.common.util

object PayBusinessConsts {
    
    object FastPaySubmitResultCode {
        const val SUCCESS = 0                       //支付成功
        const val FAILURE = 2                       //支付失败
        const val PASSWORD_INCORRECT = 3           //校验密码错误
        const val ORDER_SUBMITTED = 4              //订单已提交
        const val GIFT_CARD_AMOUNT_NOT_ENOUGH = 5  //礼品卡额度不够
        const val PASSWORD_NOT_SETUP = 6           //需要设置密码
        const val FINGER_VERIFY_FAILURE = 9   	   //指纹验证失败
        /**
         * The codes are not in numeric order (8 comes after 9 here), so check the whole list for a
         * clash before adding a value.
         */
        const val REAL_TIME_PAY_SUCCESS = 8 	    //阶段性支付成功
        const val CARD_AMOUNT_NOT_ENOUGH = 12
        const val SUCCESS13 = 13
        const val NEED_RISK_CONTROL = 16 	       //需要风控验证
        const val RISK_CONTROL_VERIFY_FAILURE = 17 //风控验证失败
        const val NEED_OPEN_WECHAT_WITHOUT_HOLD = 18 	//需要开通银联微信免密支付
        const val NEED_OPEN_ALIPAY_WITHOUT_HOLD = 19 	//需要开通银联支付宝免密支付 老
        /**
         * The old and new Alipay without-hold cases use separate codes, 19 and 67, so a handler
         * must match both to cover either.
         */
        const val NEED_OPEN_ALIPAY_WITHOUT_HOLD_NEW = 67 //需要开通银联支付宝免密支付 新
        const val FACE_VERIFY_ERROR = 48 //人脸识别失败
        const val REBIND_OPEN_THIRDPAY_WITHOUT_HOLD = 52 //重新绑定开通三方支付
        /**
         * 53 and 51 both mean an alert that needs RC, but they are separate codes and each must be
         * handled.
         */
        const val SHOW_ALERT_RC53 = 53 				//显示弹窗需要RC
        const val NEED_PASSWORD_SUBMIT = 20        //提交密码（连连支付、联动优势）
        const val NEED_PASSWORD_SUBMIT_FAILURE = 22//提交密码失败（连连支付、联动优势）
        const val RISK_CONTROL_REFUSED = 21  	    //风控结果拒绝支付
        const val DISCOUNT_CANT_USE = 23           //折扣无法使用
        const val PAYMENT_HAS_SUBMITTED = 24       //已提交支付
        const val CARD_GOING_EXPIRE = 26 	       //卡即将过期
        const val RATE_ALERT = 44						 //64005需要风控返回
        const val SHOW_ALERT_RC = 51 				//显示弹窗需要RC
        const val FACE_VERIFY_RC = 41 				//需要风控验证
        const val GET_THIRDPAY_TOKEN = 42      //获取三方支付token
        const val CARD_INFO_COMPLETE = 49 			//信息补全完成
        const val PASSWORD_AUTH_ERROR = 61         //需要前往验证密码
    }

}
