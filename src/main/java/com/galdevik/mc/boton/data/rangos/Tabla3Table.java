/*
 * RangoBinTable layout registered under the name tabla3.
 */
package com.galdevik.mc.boton.data.rangos;

public final class Tabla3Table extends RangoBinTable {

	public Tabla3Table() {
		super("tabla3");      
	};
	
}
