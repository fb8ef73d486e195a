/*
 * Turns a record into the column values for one installment row, taken from its type, subtype and
 * description.
 */
package com.galdevik.mc.boton.entidades.installments;

import android.content.ContentValues;

import com.galdevik.mc.boton.model.Record;


public final class InstallmentRecord extends Record {
	public InstallmentRecord() {
	}

	@Override
	public final ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// Type and subtype are stored as their decimal text.
		cv.put("flag1", String.valueOf(getType()));
		cv.put("flag2", String.valueOf(getSubtype()));
		// The String cast picks the String overload of put, so the column is written as an
		// explicit null.
		cv.put("grupoid", (String)null);
		cv.put("aplicacion", (String)null);
		cv.put("valores", getDescription());
		return cv;
	}
}
