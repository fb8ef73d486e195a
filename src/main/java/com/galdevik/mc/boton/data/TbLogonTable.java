/*
 * Declares the tblogon layout for Cabinet as four Condition entries; campo is the only one passing
 * true as the sixth argument.
 */
package com.galdevik.mc.boton.data;

import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;

public final class TbLogonTable extends Cabinet {

	public TbLogonTable() {
		super("tblogon");
	    conditions.put("1", new Condition(1,"flag1","",1,0,false,false));
	    conditions.put("2", new Condition(2,"flag2","",1,0,false,false));
	    conditions.put("3", new Condition(3,"campo","",10,0,true,false));
	    conditions.put("4", new Condition(4,"valor","",100,0,false,false));	    
	}

}
