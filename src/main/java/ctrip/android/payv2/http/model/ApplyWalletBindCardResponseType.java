/*
 * Response to the wallet card-binding request: besides the inherited head it holds a result code,
 * a result message and walletBindUrl. It is filled through the four-argument constructor or the
 * setters, and equals, hashCode and toString each cover those same four fields.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 申请银联绑定响应参数
 */
public class ApplyWalletBindCardResponseType extends PayHttpBaseResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  public String resultCode;

  public String resultMessage;

  /**
   * 获取tn的url
   */
  public String walletBindUrl;

  /**
   * Stores each argument as given without checks; head is a field inherited from
   * PayHttpBaseResponse, the others are declared here.
   */
  public ApplyWalletBindCardResponseType(ResponseHead head, String resultCode, String resultMessage,
      String walletBindUrl) {
    super();
    this.head = head;
    this.resultCode = resultCode;
    this.resultMessage = resultMessage;
    this.walletBindUrl = walletBindUrl;
  }

  public ApplyWalletBindCardResponseType() {
    super();
  }

  public ResponseHead getHead() {
    return head;
  }

  public void setHead(ResponseHead head) {
    this.head = head;
  }

  public String getResultCode() {
    return resultCode;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public String getResultMessage() {
    return resultMessage;
  }

  public void setResultMessage(String resultMessage) {
    this.resultMessage = resultMessage;
  }

  public String getWalletBindUrl() {
    return walletBindUrl;
  }

  public void setWalletBindUrl(String walletBindUrl) {
    this.walletBindUrl = walletBindUrl;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Exact runtime class comparison: a subclass instance never equals this type, and two nulls in
    // the same field count as a match.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final ApplyWalletBindCardResponseType that = (ApplyWalletBindCardResponseType) obj;
    return Objects.equals(this.head, that.head)
        && Objects.equals(this.resultCode, that.resultCode)
        && Objects.equals(this.resultMessage, that.resultMessage)
        && Objects.equals(this.walletBindUrl, that.walletBindUrl);
  }

  @Override
  public int hashCode() {
    // Same fields and order as equals, with 31 as multiplier and 0 for null, so equal objects
    // always hash alike; with only walletBindUrl set, the steps give 31, 961, 29791, then 31^4
    // plus that string's hash, in wrapping int arithmetic.
    int result = 1;
    result = 31 * result + ((this.head == null) ? 0 : this.head.hashCode());
    result = 31 * result + ((this.resultCode == null) ? 0 : this.resultCode.hashCode());
    result = 31 * result + ((this.resultMessage == null) ? 0 : this.resultMessage.hashCode());
    result = 31 * result + ((this.walletBindUrl == null) ? 0 : this.walletBindUrl.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("head", this.head)
        .add("resultCode", this.resultCode)
        .add("resultMessage", this.resultMessage)
        .add("walletBindUrl", this.walletBindUrl)
        .toString();
  }

}
