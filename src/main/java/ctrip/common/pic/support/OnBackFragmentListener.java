/*
 * Declares a single back-press callback that returns a boolean to its caller.
 */
package ctrip.common.pic.support;

public interface OnBackFragmentListener {

	public boolean onBack();

}
