/*
 * Serializable pairing of a URL with the discount info it relates to; both fields start null.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayDiscountInfo;

import java.io.Serializable;

public class PayHitDiscountModel implements Serializable{
  private static final long serialVersionUID = 1L;
  public String url;
  public PayDiscountInfo payDiscountInfo;
}
