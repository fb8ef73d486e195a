/*
 * Registers the logonestado layout with Cabinet as five Condition entries keyed by their position
 * as a string; only the id entry passes true as the sixth argument.
 */
package com.galdevik.mc.boton.data;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class LogonEstadoTable extends Cabinet {

	public LogonEstadoTable() {
		super("logonestado");
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"id","",10,0,true,false));
	    conditions.put("4", new Condition(4,"nrotransaccion","",6,0,false,false));
	    conditions.put("5", new Condition(5,"fecha","",100,0,false,false));	    
	}

}
