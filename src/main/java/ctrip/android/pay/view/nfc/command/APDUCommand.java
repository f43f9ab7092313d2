package ctrip.android.pay.view.nfc.command;

/**
 * ISO 7816-4 commands the card reader sends: CLA, INS, P1, P2.
 */
public enum APDUCommand {
	/** SELECT by name (AID / PPSE) */
	SELECT(0x00, 0xA4, 0x04, 0x00),
	/** READ RECORD (P1 record, P2 SFI << 3 | 4 given by the request) */
	READ_RECORD(0x00, 0xB2, 0x00, 0x00);

	private final int cla;
	private final int ins;
	private final int p1;
	private final int p2;

	APDUCommand(int cla, int ins, int p1, int p2) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	public int getCLA() {
		return cla;
	}

	public int getINS() {
		return ins;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}
}
