/*
 * A named data field, stored as a record keyed by the field name, that carries a maximum length
 * and a pattern string.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.Record;

public final class DataField extends Record {
	private String pattern;
	private int maxLength;

	/**
	 * The pattern starts empty.
	 */
	public DataField(String key, int maxLength) {
		setKey(key);
		this.maxLength = maxLength;
		pattern = "";
	}

	public DataField(String key, int length, String pattern) {
		setKey(key);
		maxLength = 8;
		this.pattern = pattern;
	}

	public final int getMaxLength() {
		return maxLength;
	}

	public final String getPattern() {
		return pattern;
	}

	/**
	 * Returns this object, so a pattern can be set in the same expression that builds the field.
	 */
	public final DataField setPattern(String pattern) {
		this.pattern = pattern;
		return this;
	}
}
