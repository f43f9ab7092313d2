/*
 * Parameters for a history request: product and city ids, business type, sailing id, callback tag
 * name and close flag.
 */
package ctrip.android.view.h5.view.history.services;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class JsHistoryParams {
  public String productId;
  public int saleCityId;
  public int departCityId;
  public String bizType;
  public String sailingId;
  public String callback_tagname;
  public boolean close;
}
