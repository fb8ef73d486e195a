/*
 * Declares the pos layout for Cabinet as six Condition entries keyed "1" to "6": RangoBinTable's
 * five columns plus aplicacion, none passing true as the sixth argument.
 */
package com.galdevik.mc.boton.data.rangos;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class PosTable extends Cabinet {

	public PosTable() {
		super("pos");
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"rangobin1","",10,0,false,false));
	    conditions.put("4", new Condition(4,"rangobin2","",10,0,false,false));
	    conditions.put("5", new Condition(5,"grupoid","",10,0,false,false));
	    conditions.put("6", new Condition(6,"aplicacion","",10,0,false,false));
	}
	
}
