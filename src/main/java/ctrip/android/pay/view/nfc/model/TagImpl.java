/*
 * Wraps a tag's raw identifier bytes and classifies it as constructed or primitive from its first
 * byte, for the TLV parser.
 */
package ctrip.android.pay.view.nfc.model;

import ctrip.android.pay.view.nfc.enums.TagTypeEnum;
import ctrip.android.pay.view.nfc.util.TransactionUtils;

/**
 * Basic Tag 
 * 
 */

public final class TagImpl implements ITag {
	private final byte[] idBytes;

	private final TagTypeEnum type;

	public TagImpl(String id) {
		this(TransactionUtils.fromString(id));
	}

	public TagImpl(byte[] id) {
		this.idBytes = id;
		// Bit 0x20 of the first byte marks a constructed tag; for example 0x6F has it set and 0x84
		// does not. An empty array throws here.
		if ((id[0] & 0x20) == 0) {
			type = TagTypeEnum.PRIMITIVE;
		} else {
			type = TagTypeEnum.CONSTRUCTED;
		}
	}

	@Override
	public boolean isConstructed() {
		return type == TagTypeEnum.CONSTRUCTED;
	}

	@Override
	public byte[] getTagBytes() {
		return idBytes;
	}
}
