/*
 * Declares one callback that receives whether a member login succeeded.
 */
package ctrip.android.view.h5v2.plugin.interfaces;

public interface H5MemberLoginInterface {

	public void finishedMemberLogin(boolean loginSucceed);
}
