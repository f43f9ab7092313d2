package ctrip.foundation.videoupload;

/** Result of generating a video: retCode 0 is success, else descMsg says why it failed. */
public class CTGenerateResult {
    public int retCode;
    public String descMsg;
}
