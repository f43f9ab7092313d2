/*
 * Callback that receives each ServerPushMessage delivered to the listener.
 */
package ctrip.android.serverpush;

public interface ServerPushMessageListener {
 public  void   onReceiveMessage(ServerPushMessage serverPushMessage);
}
