/*
 * Data record for one browsing-history entry: product and business type, price, visit and travel
 * times, departure and arrival cities by name and id, detail and picture links, title, a string
 * map extension and a search flag.
 */
package ctrip.android.view.h5.view.history.services;

import ctrip.foundation.ProguardKeep;

import java.util.Map;

@ProguardKeep
public class HistoryInfo {
  public String productId;
  public String bizType;
  public String bizTypeName;
  public String channel;
  public double price;
  public String visitTime;
  public String keywords;
  public String startTime;
  public String endTime;
  public String fromCityName;
  public String toCityName;
  public int fromCityId;
  public int toCityId;
  public String detailURL;
  public String picURL;
  public String title;
  public Map<String, String> extension;
  public boolean isSearch;
  public String pageType;
}
