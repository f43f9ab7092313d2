/*
 * Gives access to the bytes an encrypt operation produced.
 */
package cn.com.lorvatix.sdk.hke.result;

public interface HKEEncryptResult {

    byte[] getEncryptData();

}
