/*
 * A click listener that ignores every click and keeps no reference to the activity.
 */
package com.galdevik.mc.boton;

import android.view.View;

final class NoOpClickListener implements android.view.View.OnClickListener {
    NoOpClickListener(Mediospago01thirdparties activity) {
    }

    public final void onClick(View v) {
    }
}
