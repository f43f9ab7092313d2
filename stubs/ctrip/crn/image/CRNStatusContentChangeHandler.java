/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

public interface CRNStatusContentChangeHandler {
  void handledCRNStatusContent(boolean isDark);
}
