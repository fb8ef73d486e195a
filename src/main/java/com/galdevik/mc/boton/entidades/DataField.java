package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.Record;

public final class DataField extends Record {
	private String value2;
	private int maxLength;

	/**
	 * Here value is the maximum length, and value2 starts empty.
	 */
	public DataField(String key, int value) {
		setKey(key);
		maxLength = value;
		value2 = "";
	}

	public DataField(String key, int i, String value) {
		setKey(key);
		// The maximum length is always 8 with this constructor.
		maxLength = 8;
		value2 = value;
	}

	public final int getMaxLength() {
		return maxLength;
	}

	public final String getValue2() {
		return value2;
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public final DataField setValue2(String value) {
		value2 = value;
		return this;
	}
}
