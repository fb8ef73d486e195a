/*
 * Base row object that Cabinet saves and deletes; subclasses must override getPrimaryKey and
 * getContentValues, since these defaults only log and return null. A new record starts active, so
 * Cabinet.save inserts it. It also starts with status 0, an empty key, value and description,
 * category '2' and a blank subcategory. It can be serialized and shallow-copied with clone.
 */
package com.galdevik.mc.boton.model;

import android.content.ContentValues;

import java.io.Serializable;

public class Record implements Storable, Serializable, Cloneable
{

    private char category;
    private char subcategory;
    private int status;
    protected String key;
    private String value;
    private String description;
    private boolean active;

    public Record()
    {
        this.category = '2';
        this.subcategory = ' ';
        this.status = 0;
        this.key = "";
        this.value = "";
        this.description = "";
        this.active = true;
    }

    /**
     * Shallow copy through Object.clone; because the class implements Cloneable the catch is not
     * expected to run, and if it did the method would return null.
     */
    @SuppressWarnings("RedundantThrows")
    public Object clone()
    {
        Object objectoClonado = null;
        try
        {
            objectoClonado = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            com.galdevik.mc.boton.util.Logger.logDebug("Objeto clone no soportado:"+e);
        }
        return objectoClonado;
    }

    /**
     * Values bound in order to the "?" placeholders of Cabinet's WHERE clause.
     */
    public String[] getPrimaryKey() {
        com.galdevik.mc.boton.util.Logger.logDebug(new StringBuilder(getClass().getName()).append(":").append("getPKData").append(" no instanciado").toString());
        return null;
    }

    /**
     * Column values that Cabinet.save passes to insert or update.
     */
    public ContentValues getContentValues() {
        com.galdevik.mc.boton.util.Logger.logDebug(new StringBuilder(getClass().getName()).append(":").append("getContentValues").append(" no instanciado").toString());
        return null;
    }

    public final int getStatus() {
        return this.status;
    }
    /**
     * Moves status from its default 0 to 1.
     */
    public final void markPersisted(int field) { this.status = 1; }

    public String getKey() {
        return this.key;
    }
    public final void setKey(String aKey) {
        this.key = aKey;
    }

    public String getValue() {
        return this.value;
    }
    public final void setValue(String aValue) {
        this.value = aValue;
    }

    public final String getDescription() { return this.description; }

    public final char getType() {
        return this.category;
    }

    public final char getSubtype() {
        return this.subcategory;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Example: key "a" and value "b" print as "a=b".
     */
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
