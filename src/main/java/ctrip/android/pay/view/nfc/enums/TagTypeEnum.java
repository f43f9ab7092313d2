package ctrip.android.pay.view.nfc.enums;

/** A tag holds a value (primitive) or nested TLVs (constructed). */
public enum TagTypeEnum {
	PRIMITIVE, CONSTRUCTED
}
