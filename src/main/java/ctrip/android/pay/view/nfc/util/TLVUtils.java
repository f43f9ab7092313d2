package ctrip.android.pay.view.nfc.util;

import ctrip.android.pay.view.nfc.enums.TagValueTypeEnum;
import ctrip.android.pay.view.nfc.model.ITag;
import ctrip.android.pay.view.nfc.model.TLV;
import ctrip.android.pay.view.nfc.model.TagImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * TLV Tool
 * 
 */

public class TLVUtils {
	private static byte[] readTagIdBytes(ByteArrayInputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int data = (byte) is.read();
		bos.write(data);
		// Low five bits all set means the tag continues in the next bytes. Reading goes on while
		// bit 0x80 is set, so 9F 38 is read as a two-byte tag.
		if ((data & 0x1F) == 0x1F) {
			do {
				data = is.read();
				if (data < 0) {
					break;
				}
				bos.write(data);
			} while (((byte) data & (byte) 0x80) != 0);
		}
		return bos.toByteArray();
	}

	private static int readValueLength(ByteArrayInputStream is) {
		int first = is.read();
		// Short form: a first byte under 0x80 is the length itself. End of stream returns -1 here.
		if (first < 0x80) {
			return first;
		}
		// Long form: the low bits give how many length bytes follow. 0x82 0x01 0x00 gives 256.
		// More than 4 bytes is rejected because it would not fit an int.
		int count = first & 0x7F;
		if (count == 0 || count > 4) {
			return -1;
		}
		int length = 0;
		for (int i = 0; i < count; i++) {
			int b = is.read();
			if (b < 0) {
				return -1;
			}
			length = (length << 8) | b;
		}
		return length;
	}

	private static TLV getNextTLV(ByteArrayInputStream is) {
		byte[] tagBytes = readTagIdBytes(is);
		int valueLength = readValueLength(is);
		// A length past the remaining bytes ends parsing rather than reading beyond the input.
		if (valueLength < 0 || valueLength > is.available()) {
			return null;
		}
		byte[] valueBytes = new byte[valueLength];
		for (int i = 0; i < valueBytes.length; i++) {
			valueBytes[i] = (byte) is.read();
		}
		TLV result = new TLV(new TagImpl(tagBytes), valueBytes);
		return result;
	}

	/**
	 * Parse all TLVs, descending into constructed tags
	 * @param data  data
	 * @return flat list of all TLVs found
	 */
	public static List<TLV> loopAllTag(byte[] data) {
		// Each constructed TLV is added before its nested TLVs, giving a flat list. Parsing stops
		// at the first malformed TLV, and everything parsed before it is kept.
		List<TLV> result = new ArrayList<>();
		if (data != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			while (is.available() > 0) {
				TLV tlvItem = getNextTLV(is);
				if (tlvItem == null) {
					break;
				}
				result.add(tlvItem);
				if (tlvItem.getTag().isConstructed()) {
					result.addAll(loopAllTag(tlvItem.getValueBytes()));
				}
			}
		}
		return result;
	}

	/**
	 * get TLV by tag
	 * @param tagList   tag List
	 * @param neededTag tag needed 
	 * @return value of the last matching TLV, or null
	 */
	public static byte[] getTagValue(List<TLV> tagList, ITag neededTag) {
		byte[] resultBytes = null;
		if (tagList != null) {
			for (TLV tlvItem : tagList) {
				// There is no break, so when a tag occurs more than once the last match wins.
				if (Arrays.equals(tlvItem.getTag().getTagBytes(), neededTag.getTagBytes())) {
					resultBytes = tlvItem.getValueBytes();
				}
			}
		}
		return resultBytes;
	}


	/**
	 * set Card Value
	 * @param map   map
	 * @param tagList   tag list
	 * @param neededTag	tag
	 * @param ValueType	value type
	 * @return true if the tag was found and stored
	 */
	public static boolean setCardValue(HashMap<String, String> map,List<TLV> tagList, ITag neededTag, TagValueTypeEnum ValueType){
		byte[] valueBytes = getTagValue(tagList,neededTag);
		if (valueBytes != null) {
			switch (ValueType) {
            case TEXT:
            	// Keys are the tag in upper-case hex. TEXT values are decoded with the platform
            	// default charset.
            	map.put(TransactionUtils.toHex(neededTag.getTagBytes()), new String(valueBytes));
				break;
            case BINARY:
            	map.put(TransactionUtils.toHex(neededTag.getTagBytes()), TransactionUtils.toHex(valueBytes));
				break;
    		// Any other value type is stored as hex, the same as BINARY.
    		default:
            	map.put(TransactionUtils.toHex(neededTag.getTagBytes()), TransactionUtils.toHex(valueBytes));
				break;
			}
			return true;
		} else {
        	return false;
		}
	}
}
