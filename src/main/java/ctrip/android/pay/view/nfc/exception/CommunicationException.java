package ctrip.android.pay.view.nfc.exception;

import java.io.IOException;

/**
 * Talking to the card failed (tag lost, I/O error).
 */
public class CommunicationException extends IOException {
	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
