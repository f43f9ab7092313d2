package ctrip.android.pay.view.nfc.enums;

import ctrip.android.pay.view.nfc.model.ITag;
import ctrip.android.pay.view.nfc.model.TagImpl;

/**
 * The EMV tags the card reader looks for.
 */
public final class EmvTags {
	/** 4F: application identifier (AID) of the card application */
	public static final ITag AID_CARD = new TagImpl("4f");
	/** 50: application label */
	public static final ITag APPLICATION_LABEL = new TagImpl("50");
	/** 57: track 2 equivalent data (card number, 'D', expiry YYMM ...) */
	public static final ITag TRACK_2_EQV_DATA = new TagImpl("57");

	private EmvTags() {
	}
}
