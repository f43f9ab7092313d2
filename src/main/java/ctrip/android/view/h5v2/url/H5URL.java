/*
 * Holds three string constants naming H5 modules for lookup by callers.
 */
package ctrip.android.view.h5v2.url;

public class H5URL {

	public final static String H5ModuleName_Register = "register";
	public final static String H5ModuleName_Wallet = "wallet";
	public final static String H5ModuleName_My_Ctrip = "myctrip";

}
