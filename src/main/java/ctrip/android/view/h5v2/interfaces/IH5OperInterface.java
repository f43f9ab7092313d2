/*
 * Declares one call that takes a URL and string parameters and returns an int.
 */
package ctrip.android.view.h5v2.interfaces;

import java.util.HashMap;

public interface IH5OperInterface {
	
	public int loadUrlWithResult(String	url, HashMap<String, String> parameters) ;
}
