/*
 * Empty class that declares no members and has no behavior of its own.
 */
package ctrip.android.sephone.apiutils.jazz

class WifiUtil {
}
