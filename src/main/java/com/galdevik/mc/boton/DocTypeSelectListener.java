/*
 * Dialog listener for choosing a document type. The picked label looks up a DataField in the
 * shared document-type map and stores it in the transaction data. The listener then shows the
 * type's key and sets the keyboard for the number field.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;
import android.text.InputType;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.entidades.DataField;

final class DocTypeSelectListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Labels in the order the dialog lists them, so a click index maps straight to its label.
     */
    private final CharSequence[] items;
    private Mediospago01thirdparties activity;

    DocTypeSelectListener(Mediospago01thirdparties activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * item indexes the labels given to the constructor, and each label is the key into
     * AppState.getDocumentTypes(). Picking a type also clears the document number field.
     */
    public final void onClick(DialogInterface dialog, int item) {
        DataField documentType = (DataField) AppState.getDocumentTypes().get(this.items[item]);
        AppState.getTransactionData().setDocType(documentType);
        this.activity.docTypeField.setText(documentType.getKey());
        this.activity.docNumberField.setText("");
        // Numeric keyboard for numeric document types
        if ("DNI RUC".indexOf(documentType.getKey()) != -1) {
            // Chosen when the key occurs anywhere inside the text "DNI RUC", so "DNI" and "RUC"
            // get the numeric keyboard; keys not found there get text input.
            this.activity.docNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
            return;
        }
        this.activity.docNumberField.setInputType(InputType.TYPE_CLASS_TEXT);
    }
}
