/*
 * Integer codes for payment types, each a plain val in the companion object. No code is defined
 * for 5, 12 or 13, and guarantee, otherFncExPayway, creditDefuction and digiCcyPayway carry no
 * description.
 */
package ctrip.android.pay.http.model

class PayTypeDefine
{
    companion object {
        //差旅支付
        val traval : Int = 1
        //信用卡
        val credit : Int = 2
        //第三方支付
        val third : Int = 3
        //现金支付
        val cash : Int = 4
        val guarantee : Int = 6
        val otherFncExPayway : Int = 7
        val creditDefuction : Int = 8
        //一键支付
        val token : Int = 9
        val digiCcyPayway : Int = 10
        //积分
        val tripPoint : Int = 11
        //大额汇款
        val largeRemittance : Int = 14
    }
}
