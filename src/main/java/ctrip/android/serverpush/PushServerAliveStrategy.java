/*
 * Keeps the push connection alive around app and device events. register hooks foreground and
 * background changes from ApplicationState, plus a receiver for connectivity changes and
 * screen-on. Coming to the foreground re-enables reconnect and verifies the connection. Staying in
 * the background for 60 seconds disables reconnect and disconnects through
 * ConnectionExcuteService, then sets isCloseNormal, which makes the receiver ignore screen and
 * network events until the app is in the foreground again.
 */
package ctrip.android.serverpush;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PushServerAliveStrategy {
	private PushServerConnection pushServerConnection;
	private final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private boolean isOnce = false;

	/**
	 * Written by the lifecycle callbacks and read by the receiver and the posted tasks.
	 */
	private volatile boolean isBackground = false;
	private volatile boolean isCloseNormal = false;
	private Runnable backgroundDisconnectTask;

	public PushServerAliveStrategy() {
	}

	/**
	 * 注册唤醒广播
	 */
	public void register(Context context, PushServerConnection pushServerConnection) {
		this.pushServerConnection = pushServerConnection;

		// The context must be an Application, because it is cast for ApplicationState.init.
		ApplicationState.init((Application) context).addListener(new ApplicationState.Listener() {
			@Override
			public void onBecameForeground() {
				// This takes the same lock as the disconnect task, so a return to the foreground
				// and a background disconnect never interleave.
				synchronized (PushServerAliveStrategy.this) {
					isBackground = false;
					isCloseNormal = false;
					if (PushServerAliveStrategy.this.pushServerConnection != null) {
						PushServerAliveStrategy.this.pushServerConnection.enableReconnect();
						PushServerAliveStrategy.this.pushServerConnection.verify();
					}
				}
			}

			@Override
			public void onBecameBackground() {
				isBackground = true;
                if (ApplicationState.get() != null) {
                    if (ApplicationState.get().getHandler() != null) {
                        // 进入后台一分钟后仍在后台则断开连接
                        if (backgroundDisconnectTask != null) {
                            // A disconnect that is still pending is cancelled, so only one
                            // one-minute countdown runs at a time.
                            ApplicationState.get().getHandler().removeCallbacks(backgroundDisconnectTask);
                        }
                        backgroundDisconnectTask = new Runnable() {
                            @Override
                            public void run() {
								// isBackground is checked here and again under the lock, because
								// the app may come back to the foreground in between; in that case
								// the task does nothing.
								if (isBackground) {
									ConnectionExcuteService.instance.runOn(new Runnable() {
										@Override
										public void run() {
											synchronized (PushServerAliveStrategy.this) {
												if (isBackground && PushServerAliveStrategy.this.pushServerConnection != null) {
													PushServerAliveStrategy.this.pushServerConnection.disableReconnect();
													PushServerAliveStrategy.this.pushServerConnection.disconnect();
													isCloseNormal = true;
												}
											}
										}
									});

                                }
                            }
                        };
                        ApplicationState.get().getHandler().postDelayed(backgroundDisconnectTask, 60000);
                    }
                }
			}
		});

		AliveReceiver aliveReceiver = new AliveReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NET_CHANGE);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(aliveReceiver, intentFilter);


	}

	/**
	 * 广播接收器
	 */
	private class AliveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					// When isCloseNormal is true, the connection was closed on purpose in the
					// background, so screen and network events must not bring it back.
					if (!isCloseNormal) {
						onScreen();
					}
				} else if (ACTION_NET_CHANGE.equals(intent.getAction())) {
					if (!isCloseNormal) {
						onNetworkChanage();
					}
				}
			}
		}

	}

	/**
	 * 网络发生变化
	 */
	private void onNetworkChanage() {
		if (pushServerConnection != null) {
			// The first connectivity broadcast after registering only sets isOnce; later
			// broadcasts trigger a reconnect.
			if (isOnce) {
				pushServerConnection.reconnect();
			}
		}
		isOnce = true;
	}

	/**
	 * 手机亮屏
	 */
	private void onScreen() {
		if (pushServerConnection != null) {
			pushServerConnection.verify();
		}
	}
}
