/*
 * Declares the grupos layout for Cabinet: five Condition entries keyed "1" to "5", with grupoid as
 * the only entry passing true as the sixth argument.
 */
package com.galdevik.mc.boton.data.rangos;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class GruposTable extends Cabinet {

	public GruposTable() {
		super("grupos");
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"grupoid","",10,0,true,false));
	    conditions.put("4", new Condition(4,"aplicacion","",10,0,false,false));
	    conditions.put("5", new Condition(5,"valores","",100,0,false,false));	    		
	}
	
}
