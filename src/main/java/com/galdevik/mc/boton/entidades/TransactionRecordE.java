/*
 * Turns a transaction-number record into database column values, keyed by the Record's status.
 */
package com.galdevik.mc.boton.entidades;

import android.content.ContentValues;

import com.galdevik.mc.boton.model.Record;

public final class TransactionRecordE extends Record {

    private int nroTransaccion = 0;
    private String fecha = "";

    @Override
    public final String[] getPrimaryKey() {
        // Uses the status, turned into a string, as the single primary-key value.
        return new String[]{String.valueOf(getStatus())};
    }

    @Override
    public final ContentValues getContentValues() {
        // Writes the Record's type and subtype as strings to flag1 and flag2 and the status to id,
        // then the transaction number; fecha has no setter, so it is always written as an empty
        // string.
        ContentValues values = new ContentValues();
        values.put("flag1", String.valueOf(getType()));
        values.put("flag2", String.valueOf(getSubtype()));
        values.put("id", getStatus());

        values.put("nrotransaccion", nroTransaccion);
        values.put("fecha", fecha);

        return values;
    }

    public final void setNroTransaccion(int nroTransaccion) {
        this.nroTransaccion = nroTransaccion;
    }
}
