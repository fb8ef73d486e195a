/*
 * A record that keeps a deferred-months count and an installment count, both starting at zero, for
 * one plan named by its key.
 */
package com.galdevik.mc.boton.entidades.installments;

import com.galdevik.mc.boton.model.Record;

public final class InstallmentInfo extends Record {
	private int deferred = 0;
	private int installments = 0;

	public final int getDeferred() {
		return deferred;
	}

	public final void setDeferred(int deferred) {
		this.deferred = deferred;
	}

	public final int getInstallments() {
		return installments;
	}

	public final void setInstallments(int installments) {
		this.installments = installments;
	}

	@Override
	public final String toString() {
		// For key "A" with deferred 2 and installments 6, this gives "A - diferido=2 / cuotas=6".
		return getKey() + " - diferido=" + deferred + " / cuotas=" + installments;
	}
}
