package ctrip.android.pay.view.nfc;

import ctrip.android.pay.view.nfc.exception.CommunicationException;

/**
 * Sends one APDU to the card and returns its answer.
 */
public interface IProvider {
	byte[] transceive(byte[] command) throws CommunicationException;
}
