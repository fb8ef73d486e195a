/*
 * Holds one buyer's identity and contact data as a mutable Record subtype, with plain getters and
 * setters and no validation. Every String field starts empty rather than null, so a caller that
 * never sets a field reads an empty string, though the setters store null as given.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.Record;

public final class BuyerE extends Record {

    private String tokenId = "";
    private String merchantId = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Defaults to a DataField built with the key "DNI", the number 8 and an empty string;
     * PaymentInfoE.setBuyerDocType replaces this whole object instead of editing it.
     */
    private DataField document = new DataField("DNI", 8, "");
    private String docNumber = "";
    private String email = "";

    public final String getTokenId() {
        return tokenId;
    }

    public final void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public final String getMerchantId() {
        return merchantId;
    }

    public final void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final DataField getDocument() {
        return document;
    }

    public final void setDocument(DataField document) {
        this.document = document;
    }

    public final String getDocNumber() {
        return docNumber;
    }

    public final void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
