/*
 * RangoBinTable layout registered under the name tabla4.
 */
package com.galdevik.mc.boton.data.rangos;

public final class Tabla4Table extends RangoBinTable {

	public Tabla4Table() {
		super("tabla4");      
	};
	
}
