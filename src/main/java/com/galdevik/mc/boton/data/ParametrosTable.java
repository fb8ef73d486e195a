/*
 * Declares the parametros layout for Cabinet as seven Condition entries keyed "1" to "7", from the
 * two flags through url_servidor, puerto, ratio_bytes, f_ult_sinc and cur_idgestor.
 */
package com.galdevik.mc.boton.data;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class ParametrosTable extends Cabinet {

	public ParametrosTable() {
		super("parametros");
	    conditions.put("1", new Condition( 1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition( 2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition( 3,"url_servidor","",100,0,true,false));
	    // puerto and ratio_bytes are the only entries here that pass 22 and 20 instead of a zero
	    // fifth argument.
	    conditions.put("4", new Condition( 4,"puerto","",22,20,false,false));
	    conditions.put("5", new Condition( 5,"ratio_bytes","",22,20,false,false));
	    conditions.put("6", new Condition( 6,"f_ult_sinc","",100,0,false,false));
	    conditions.put("7", new Condition( 7,"cur_idgestor","",20,0,false,false));
	}
	
}
