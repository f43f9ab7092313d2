/*
 * Holds the inputs of a request to send a message: a pay token, a scene, card details, a chain
 * token and an encrypted payment-info string, plus the request head inherited from
 * PayHttpBaseRequest. They are set through the full constructor or through setters. equals and
 * hashCode cover the same six values, and they depend on CardInfo and RequestHead implementing
 * their own equality.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 发送短信请求
 * 
 */
public class SendMessageRequest extends PayHttpBaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String payToken;
	public String scene;
	/**
	 * Compared and hashed through CardInfo's own equals and hashCode, so the results here follow
	 * whatever that class defines.
	 */
	public CardInfo cardInfo;
	public String vChainToken;
	/**
	 * Carried as a ready-made string; nothing here encrypts or decrypts it.
	 */
	public String paymentInfoEncryption;

	/**
	 * requestHead is not declared in this class; the constructor writes the field inherited from
	 * PayHttpBaseRequest, and getRequestHead/setRequestHead use that same field.
	 */
	public SendMessageRequest(RequestHead requestHead, String payToken,
			String scene, CardInfo cardInfo, String vChainToken,
			String paymentInfoEncryption) {
		super();
		this.requestHead = requestHead;
		this.payToken = payToken;
		this.scene = scene;
		this.cardInfo = cardInfo;
		this.vChainToken = vChainToken;
		this.paymentInfoEncryption = paymentInfoEncryption;
	}

	/**
	 * Leaves every field declared here null and the inherited request head as the base class sets
	 * it.
	 */
	public SendMessageRequest() {
		super();
	}

	public RequestHead getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(RequestHead requestHead) {
		this.requestHead = requestHead;
	}

	public String getPayToken() {
		return payToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	/**
	 * The accessor names use a capital V while the field is vChainToken; both refer to the same
	 * value.
	 */
	public String getVChainToken() {
		return vChainToken;
	}

	public void setVChainToken(String vChainToken) {
		this.vChainToken = vChainToken;
	}

	public String getPaymentInfoEncryption() {
		return paymentInfoEncryption;
	}

	public void setPaymentInfoEncryption(String paymentInfoEncryption) {
		this.paymentInfoEncryption = paymentInfoEncryption;
	}

	/**
	 * Returns false for null or for another runtime class, and otherwise requires all six values
	 * to match under Objects.equals, where null equals null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SendMessageRequest other = (SendMessageRequest) obj;
		return (Objects.equals(requestHead, other.requestHead)
				&& Objects.equals(payToken, other.payToken)
				&& Objects.equals(scene, other.scene)
				&& Objects.equals(cardInfo, other.cardInfo)
				&& Objects.equals(vChainToken, other.vChainToken) && Objects
					.equals(paymentInfoEncryption, other.paymentInfoEncryption));
	}

	/**
	 * Folds the six values in declaration order with multiplier 31, and a null value adds 0; for
	 * example, a null requestHead followed by a null payToken gives 961 after two steps.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result
				+ (this.requestHead == null ? 0 : this.requestHead.hashCode());
		result = 31 * result
				+ (this.payToken == null ? 0 : this.payToken.hashCode());
		result = 31 * result + (this.scene == null ? 0 : this.scene.hashCode());
		result = 31 * result
				+ (this.cardInfo == null ? 0 : this.cardInfo.hashCode());
		result = 31 * result
				+ (this.vChainToken == null ? 0 : this.vChainToken.hashCode());
		result = 31
				* result
				+ (this.paymentInfoEncryption == null ? 0
						: this.paymentInfoEncryption.hashCode());
		return result;
	}

	/**
	 * The request head is printed under the label head rather than requestHead, so search logs for
	 * that label.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("head", this.requestHead)
				.add("payToken", this.payToken)
				.add("scene", this.scene)
				.add("cardInfo", this.cardInfo)
				.add("vChainToken", this.vChainToken)
				.add("paymentInfoEncryption", this.paymentInfoEncryption)
				.toString();
	}

}
