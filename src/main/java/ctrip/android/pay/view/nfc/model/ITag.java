package ctrip.android.pay.view.nfc.model;

/**
 * An EMV/BER tag: its id bytes and whether it is constructed (holds nested TLVs).
 */
public interface ITag {
	boolean isConstructed();

	byte[] getTagBytes();
}
