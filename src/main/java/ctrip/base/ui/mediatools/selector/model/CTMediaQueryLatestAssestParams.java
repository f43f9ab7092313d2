/*
 * Request parameter for querying the latest asset, carrying a float time value.
 */
package ctrip.base.ui.mediatools.selector.model;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTMediaQueryLatestAssestParams {
    //最新asset时间
    public float latestDuration;
}
