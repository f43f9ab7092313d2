/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

public interface CRNFixedHandler {
  boolean enableFixedMiuiMiSansFont();

  double fixedFactor();

  int targetSdkVersion();

  boolean enableNewFixedMiuiMiSansFont();
}
