package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.entidades.DocumentType;

final class BankSelectListener implements android.content.DialogInterface.OnClickListener {
    private final CharSequence[] items;
    private Mediospago01thirdparties activity;

    BankSelectListener(Mediospago01thirdparties activity2, CharSequence[] charSequenceArr) {
        this.activity = activity2;
        this.items = charSequenceArr;
    }

    /**
     * item indexes the labels given to the constructor, and each label is the key into
     * AppState.getDocumentTypes(). Picking a type also clears the name field.
     */
    public final void onClick(DialogInterface dialog, int item) {
        DocumentType documentType = (DocumentType) AppState.getDocumentTypes().get(this.items[item]);
        AppState.getTransactionData().setField(documentType);
        this.activity.docTypeField.setText(documentType.getCode());
        this.activity.nameField.setText("");
        // Numeric keyboard for numeric document types
        if ("DNI RUC".indexOf(documentType.getCode()) != -1) {
            this.activity.nameField.setInputType(2);
            return;
        }
        this.activity.nameField.setInputType(1);
    }
}
