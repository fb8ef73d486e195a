/*
 * One column test used by Cabinet's WHERE clause; only conditions flagged bound produce a "column
 * = ?" term.
 */
package com.galdevik.mc.boton.model;

public final class Condition implements Storable {
    private String column;
    private String value;
    private boolean bound;

    public Condition(int dataType, String columnName, String value, int length, int scale, boolean isBound, boolean isNullable) {
        this.column = columnName;
        // An empty value is replaced by the text of FieldType.TEXT.
        this.value = com.galdevik.mc.boton.util.Logger.isEmptyString(value) ? FieldType.TEXT.toString() : value;
        this.bound = isBound;
    }

    public final String getColumn() {
        return this.column;
    }


    public final String getValue() {
        return this.value;
    }

    public final boolean isBound() {
        return this.bound;
    }
}
