/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.keyboard;

public class CRNKeyboardDialog {
  public interface OnVisiableListener {
    void onShow();

    void onDismiss();
  }
}
