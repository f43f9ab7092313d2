package ctrip.common.view.dialog;

/**
 * A view shown inside a dialog fragment.
 *
 */
public interface ViewInDialogFragment {

	/**
	 * notify the view which dialog fragment contains it
	 * 
	 * @param base
	 */
	public void setBaseDialogFragment(CtripBaseDialogFragment base);

	
	/**
	 * remove the containing fragment
	 * 
	 */
	public void removeFragment();
}
