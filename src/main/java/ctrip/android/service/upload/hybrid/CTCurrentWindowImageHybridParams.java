/*
 * Data holder with two public strings, channel and bizeTag, annotated ProguardKeep.
 */
package ctrip.android.service.upload.hybrid;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTCurrentWindowImageHybridParams {
  public String channel;
  public String bizeTag;
}
