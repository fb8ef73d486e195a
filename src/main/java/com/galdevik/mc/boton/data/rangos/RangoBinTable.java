/*
 * Shared five-entry layout (two flags, rangobin1, rangobin2, grupoid) whose table name comes from
 * the caller; Tabla2Table to Tabla4Table reuse it under their own names.
 */
package com.galdevik.mc.boton.data.rangos;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public class RangoBinTable extends Cabinet {
	
	public RangoBinTable(String nombre) {
		super(nombre);
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"rangobin1","",10,0,false,false));
	    conditions.put("4", new Condition(4,"rangobin2","",10,0,false,false));
	    conditions.put("5", new Condition(5,"grupoid","",10,0,false,false));      
	}
	
	public RangoBinTable() {
		// The no-argument form uses the name tabla1.
		this("tabla1");			
	};
	
	
}
