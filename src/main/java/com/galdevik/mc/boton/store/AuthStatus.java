/*
 * Authorization states of the service, held in AppState and reset to NONE by resetState.
 */
package com.galdevik.mc.boton.store;

public enum AuthStatus
{
	NONE,
	NO_AUTORIZADO,
	AUTORIZADO
}
