/*
 * Result of a card payment verification; resultCode starts at -1, couponAmount at zero, and the
 * message, token and bill number start empty.
 */
package ctrip.android.pay.sender.model;

public class VerifyUnionPayModel {
    public int bustype;
    public String referenceNo;
    public String sign;
    public String tripCouponAmount;
    public int resultCode = -1;
    public int couponAmount = 0;
    public String resultMessage = "";
    public String payToken = "";
    public String data;
    public long orderid;
    public String billNo="";
}
