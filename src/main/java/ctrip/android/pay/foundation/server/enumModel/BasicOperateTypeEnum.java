/*
 * Enum of operation types with integer codes through IEnum, and no constant uses 3; toString puts
 * the code first, so Update gives "4Update", and setValue changes a constant's code for every user
 * of it.
 */
package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

public enum BasicOperateTypeEnum implements IEnum {

	NULL(0),

	Add(1),

	Delete(2),

	Update(4),

	Check(5),

	ReAdd(6),

	ReUpdate(7);

	@Override
	public void setValue(int i) {
		value = i;
	}

	@Override
	public String toString() {
		return String.valueOf(value).concat(name());
	}

	private int value;

	@Override
	public int getValue() {
		return value;
	}

	BasicOperateTypeEnum(int value) {
		this.value = value;
	}

}
