/*
 * RangoBinTable layout registered under the name tabla2.
 */
package com.galdevik.mc.boton.data.rangos;

public final class Tabla2Table extends RangoBinTable {

	public Tabla2Table() {
		super("tabla2");      
	};
	
}
