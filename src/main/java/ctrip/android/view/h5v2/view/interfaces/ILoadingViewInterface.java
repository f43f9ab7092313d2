/*
 * Declares show-failure-by-code, show-loading and hide-loading calls for a loading view.
 */
package ctrip.android.view.h5v2.view.interfaces;

public interface ILoadingViewInterface {
	
	public void showLoadFailViewWithCode(int code) ;
	
	public void showLoadingView() ;
	
	public void hideLoadingView() ;
}
