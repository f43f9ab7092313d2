/*
 * Wraps an IsoDep tag as the card provider: set the tag first, then transceive sends each command
 * and turns a missing tag or an I/O error into CommunicationException.
 */
package ctrip.android.pay.view.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import ctrip.android.pay.view.nfc.exception.CommunicationException;

/**
 * Card provider over a connected ISO-DEP tag.
 */
public class Provider implements IProvider {
	private IsoDep mTagCom;

	public void setTagCom(IsoDep tagCom) {
		mTagCom = tagCom;
	}

	@Override
	public byte[] transceive(byte[] command) throws CommunicationException {
		if (mTagCom == null) {
			throw new CommunicationException("no tag");
		}
		try {
			return mTagCom.transceive(command);
		} catch (IOException e) {
			// The IOException is kept as the cause.
			throw new CommunicationException(e.getMessage(), e);
		}
	}
}
