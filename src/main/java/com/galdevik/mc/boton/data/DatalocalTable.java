/*
 * Describes the DATALOCAL table to Cabinet as five Condition entries keyed "1" to "5"; FECHA,
 * CAMPO and VALOR are the columns that ValorRecord.getContentValues writes.
 */
package com.galdevik.mc.boton.data;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class DatalocalTable extends Cabinet {

	public DatalocalTable() {
		super("DATALOCAL");
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"FECHA","",10,0,false,false));
	    conditions.put("4", new Condition(4,"CAMPO","",30,0,true,false));
	    conditions.put("5", new Condition(5,"VALOR","",100,0,false,false));	    
	}
	
}
