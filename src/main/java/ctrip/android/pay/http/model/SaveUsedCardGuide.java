/*
 * Serializable type with no fields, holding only a fixed serial version ID.
 */
package ctrip.android.pay.http.model;

import java.io.Serializable;

/**
 * 储蓄卡转账支付引导
 */
public class SaveUsedCardGuide implements Serializable {
  private static final long serialVersionUID = 1L;
}
