/*
 * Two aspect ratio choices: 3:4 and 16:9.
 */
package ctrip.base.ui.mediatools.styleimpl.resource.type;

public enum RatioType {
    RATIO_34,   //3:4
    RATIO_169,  //16:9
}
