package ctrip.android.pay.view.nfc.command;

/**
 * Basic APDU Request
 * 
 */


public class APDURequest {
	/** Class */
	private int mCLA = 0;
	/** Instruction byte */
	private int mINS = 0;
	/** Parameter P1 */
	private int mP1 = 0;
	/** Parameter P2 */
	private int mP2 = 0;
	/** Length of the data */
	private int mLc = 0;
	/** Data */
	private byte[] mData = new byte[0];
	/** Expected length */
	private int mLe = 0;
	/** Is Expected length of the data used? */
	private boolean mLeUsed = false;

	/**
	 * Initializes an APDU request with Expected data length used.
	 *
	 * @param command   command supplying CLA and INS
	 * @param offset    parameter P1
	 * @param length    parameter P2
	 * @param Le    expected length
	 */
	public APDURequest(APDUCommand command, int offset, int length, int Le) {
		// P1 and P2 come from the arguments, not from the command. This form sends no data, and Le
		// is always appended.
		mCLA = command.getCLA();
		mINS = command.getINS();
		mP1 = offset;
		mP2 = length;
		mLe = Le;
		mLeUsed = true;
	}

	/**
	 * Initializes an APDU request with data.
	 *
	 * @param command   command supplying CLA, INS, P1 and P2
	 * @param data    command data
	 */
	public APDURequest(APDUCommand command, byte[] data) {
		mCLA = command.getCLA();
		mINS = command.getINS();
		mP1 = command.getP1();
		mP2 = command.getP2();
		// A null data array gives Lc 0 and leaves mData null. toBytes then omits both the Lc byte
		// and the data.
		mLc = data == null ? 0 : data.length;
		mData = data;
		mLeUsed = false;
	}

	/**
	 * Get the command APDU.
	 *
	 * @return the raw command APDU bytes
	 */
	public byte[] toBytes() {
		// Header is CLA, INS, P1 and P2 (4 bytes), then an optional Lc plus data, then an optional
		// Le. For example, 3 data bytes with Le gives 4 + 1 + 3 + 1 = 9 bytes.
		int offset = 4;
		int rawAPDULength = offset;
		if (mData != null && mData.length != 0) {
			rawAPDULength += 1 + mData.length;
		}
		if (mLeUsed) {
			rawAPDULength += 1;
		}
		byte[] raw = new byte[rawAPDULength];
		raw[0] = (byte) mCLA;
		raw[1] = (byte) mINS;
		raw[2] = (byte) mP1;
		raw[3] = (byte) mP2;
		if (mData != null && mData.length != 0) {
			// Lc is a single byte, so only the low 8 bits of the data length are written.
			raw[offset++] = (byte) mLc;
			System.arraycopy(mData, 0, raw, offset, mData.length);
			offset += mData.length;
		}
		if (mLeUsed) {
			// The array is freshly zero-filled, so += stores Le. Only the low byte is kept; Le 256
			// becomes 0x00.
			raw[offset] += (byte) mLe;

		}
		return raw;
	}

}
