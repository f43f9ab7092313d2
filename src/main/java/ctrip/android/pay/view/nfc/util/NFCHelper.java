package ctrip.android.pay.view.nfc.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * <b>NFC Helper</b>
 * 
 */

public class NFCHelper  {
	private Activity activity;
 
	private NfcAdapter mAdapter;
	
	private PendingIntent pi;

	/**
	 * @param activity  activity
	 */
	public NFCHelper(Activity activity) {
		this.activity = activity;

		// This is null on devices without NFC; every other method checks isSupported before using
		// it.
		mAdapter = NfcAdapter.getDefaultAdapter(activity);
		
		// SINGLE_TOP sends tag intents back to the running instance of this same activity instead
		// of starting a new one.
		pi = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

	}

	/**
	 * is NFC enable
	 *
	 * @return true if an adapter exists and is enabled
	 */
	public boolean isEnable() {
		if (isSupported() && mAdapter.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * is NFC supported
	 *
	 * @return true if the device has an NFC adapter
	 */
	public boolean isSupported() {
		return mAdapter != null;
	}

	/**
	 * enable NFC dispatch
	 *
	 */
	public void enableDispatch() {
		if (isSupported() && isEnable()) {
			// Passing null filters and tech lists routes every discovered tag to this activity
			// while it is in the foreground.
			mAdapter.enableForegroundDispatch(activity,pi , null,null);
		}
	}
	
	/**
	 * disable NFC dispatch
	 *
	 */
	public void disableDispatch() {
		if (isSupported() && isEnable()) {
			mAdapter.disableForegroundDispatch(activity);
		}
	}
	
	/**
	 * Returns the activity given to the constructor.
	 */
	public Activity getContext() {
		return activity;
	}

}
