/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

public interface CRNImageSizeCheckHandler {
  boolean isNeedToLogCheckSize(String host, float ratio, String disPlayDetails, int imageWidth, int imageHeight, int desWidth, int desHeight);

  boolean isReactImageSizeInspectOpen();

  float getMcdImageConfigRation();
}
