/*
 * Session data: a session id, an integer PIN state and two server random strings.
 */
package cn.com.lorvatix.sdk.hke.result;

public interface HKEToken {

    String getSessionId();

    int getPinState();

    String getServerRandom();

    String getPinServerRandom();

}
