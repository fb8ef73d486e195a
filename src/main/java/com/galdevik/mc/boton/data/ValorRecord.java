/*
 * Record whose columns FECHA, CAMPO and VALOR match DatalocalTable: setCampo fills the inherited
 * key, setValor swaps the LogBuffer, and getContentValues turns both into a row.
 */
package com.galdevik.mc.boton.data;

import android.content.ContentValues;

import com.galdevik.mc.boton.libreria.DateUtil;
import com.galdevik.mc.boton.model.Record;
import com.galdevik.mc.boton.util.LogBuffer;
import com.galdevik.mc.boton.util.Logger;

public final class ValorRecord extends Record {
	
	private LogBuffer valor;
	public void  setValor(LogBuffer valor){
		this.valor = valor; 
	}
	
	/**
	 * Constructor.
	 */
	public ValorRecord () {
	  super ();
	  // Starts with an empty buffer, so a record that never gets setValor writes an empty VALOR.
	  valor = new LogBuffer();
	}

	  
	/*
	 * overrides
	 */
	@Override
	public ContentValues getContentValues () {
	  ContentValues values = new ContentValues ();
	  // The date is taken at each call, not when the record was filled.
	  values.put ("FECHA", DateUtil.getTodayDate());
	  values.put ("CAMPO", key);
	  // Only the first size() bytes of the buffer are decoded.
	  values.put("VALOR", Logger.decodeLatin1(valor.getBytes(), 0, valor.size()));
	  return values;
	}


	public void setCampo(String value) {
	  this.key = value;
	}

	@Override
	public String[] getPrimaryKey () {
	  // The primary key is the single CAMPO value set through setCampo.
	  return new String[] { key };
	}

}
