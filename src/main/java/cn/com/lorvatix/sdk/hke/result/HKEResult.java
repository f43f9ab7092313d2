/*
 * Declares no members, so any class may implement it without adding methods.
 */
package cn.com.lorvatix.sdk.hke.result;

public interface HKEResult {

}
