/*
 * Data holder pairing a pushed message's text with its business code.
 */
package ctrip.android.serverpush;

public class ServerPushMessage {
  public  String messageData;
  public  String   bizCode;
}
