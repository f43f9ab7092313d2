/*
 * Gives access to the bytes a decrypt operation produced.
 */
package cn.com.lorvatix.sdk.hke.result;

public interface HKEDecryptResult {

    byte[] getDecryptData();

}
