/*
 * Enum of coordinate types, each carrying an integer code through IEnum; toString puts the code
 * before the name, so BD gives "4BD".
 */
package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

public enum BasicCoordinateTypeEnum implements IEnum {

	NULL(0),

	MP(1),

	GG(2),

	GD(3),

	BD(4);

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

	BasicCoordinateTypeEnum(int value) {
		this.value = value;
	}

}
