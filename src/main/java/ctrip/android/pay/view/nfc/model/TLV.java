/*
 * Holds a tag and its value bytes exactly as given, without copying the array.
 */
package ctrip.android.pay.view.nfc.model;

/**
 * One tag-length-value item read from a card answer.
 */
public class TLV {
	private final ITag tag;
	private final byte[] valueBytes;

	public TLV(ITag tag, byte[] valueBytes) {
		this.tag = tag;
		this.valueBytes = valueBytes;
	}

	public ITag getTag() {
		return tag;
	}

	public byte[] getValueBytes() {
		return valueBytes;
	}

	/**
	 * A null value counts as length 0.
	 */
	public int getLength() {
		return valueBytes == null ? 0 : valueBytes.length;
	}
}
