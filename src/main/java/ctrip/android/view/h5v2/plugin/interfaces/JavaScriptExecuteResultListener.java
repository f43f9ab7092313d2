/*
 * Declares one callback that receives a JavaScript result string.
 */
package ctrip.android.view.h5v2.plugin.interfaces;

public interface JavaScriptExecuteResultListener {

	public void onResult(String result);
}
