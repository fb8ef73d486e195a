/*
 * Carries the outcome of one payment back to the caller: card brand, result, echoed order and
 * amount, reference and authorization codes, instalment terms, timestamps, response code and
 * message, and two daily attempt counters. Every field has a public getter, but almost every
 * setter is protected final, so only this class, its subclasses and the same package can fill in a
 * result. The two attempt counters are the exception, with public setters any caller can use.
 * Strings start empty and numbers at 0, so an unfilled result reads as blanks and zeros rather
 * than nulls, and nothing here checks that the fields agree with one another.
 */
package com.galdevik.mc.boton.entidades;

import java.io.Serializable;

public class PaymentResultE implements Serializable {

    /**
     * Same package-name string as PaymentInfoE.PAYMENT_INFO.
     */
    public static final String PAYMENT_RESULT = "com.galdevik.mc.boton";

    /**
     * Kept as a String here, while PaymentInfoE stores its requestCode as an int, so code moving
     * one into the other must convert it, for example 7 to "7".
     */
    private String requestCode = "";
    private String transactionCardBrand = "";
    private String transactionResult = "";
    private String merchantCode = "";
    private String buyerTokenId = "";
    private String transactionOrderNumber = "";
    private String transactionCurrency = "";
    /**
     * Amounts are doubles, so a value such as 10.10 is held as the nearest binary fraction; round
     * or format before showing or comparing it.
     */
    private double transactionAmount = 0;
    private String transactionReferenceNumber = "";
    private String transactionAuthCode = "";
    private String transactionCard = "";
    private String transactionCountry = "";
    /**
     * Instalment data: the count, the first instalment date, the currency and the amount; 0 and
     * empty strings mean the setters were never called.
     */
    private int transactionCuotasNumber = 0;
    private String transactionFirstCuotaDate = "";
    private String transactionCuotaCurrency = "";
    private double transactionCuotaAmount = 0;
    private String transactionId = "";
    /**
     * Date and time are two separate strings kept in whatever format the setter received; nothing
     * here parses or validates them.
     */
    private String transactionAuthDate = "";
    private String transactionAuthTime = "";
    /**
     * Set independently of transactionResult and of each other, so a caller should read all three
     * rather than infer one from another.
     */
    private String responseCode = "";
    private String responseMessage = "";
    /**
     * Daily counters of denied and approved attempts; unlike the fields above they have public
     * setters, so any caller may overwrite them.
     */
    private int numberAttemptDeniedDay = 0;
    private int numberAttemptApprovedDay = 0;

    public String getTransactionCardBrand() {
        return transactionCardBrand;
    }

    /**
     * Protected final, like every setter down to setRequestCode: code outside the package and its
     * subclasses can read results but not change them.
     */
    protected final void setTransactionCardBrand(String transactionCardBrand) {
        this.transactionCardBrand = transactionCardBrand;
    }

    public String getTransactionResult() {
        return transactionResult;
    }

    protected final void setTransactionResult(String transactionResult) {
        this.transactionResult = transactionResult;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    protected final void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getBuyerTokenId() {
        return buyerTokenId;
    }

    protected final void setBuyerTokenId(String buyerTokenId) {
        this.buyerTokenId = buyerTokenId;
    }

    public String getTransactionOrderNumber() {
        return transactionOrderNumber;
    }

    protected final void setTransactionOrderNumber(String transactionOrderNumber) {
        this.transactionOrderNumber = transactionOrderNumber;
    }

    public String getTransactionCurrency() {
        return transactionCurrency;
    }

    protected final void setTransactionCurrency(String transactionCurrency) {
        this.transactionCurrency = transactionCurrency;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    protected final void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionReferenceNumber() {
        return transactionReferenceNumber;
    }

    protected final void setTransactionReferenceNumber(String transactionReferenceNumber) {
        this.transactionReferenceNumber = transactionReferenceNumber;
    }

    public String getTransactionAuthCode() {
        return transactionAuthCode;
    }

    protected final void setTransactionAuthCode(String transactionAuthCode) {
        this.transactionAuthCode = transactionAuthCode;
    }

    public String getTransactionCard() {
        return transactionCard;
    }

    protected final void setTransactionCard(String transactionCard) {
        this.transactionCard = transactionCard;
    }

    public String getTransactionCountry() {
        return transactionCountry;
    }

    protected final void setTransactionCountry(String transactionCountry) {
        this.transactionCountry = transactionCountry;
    }

    public int getTransactionCuotasNumber() {
        return transactionCuotasNumber;
    }

    protected final void setTransactionCuotasNumber(int transactionCuotasNumber) {
        this.transactionCuotasNumber = transactionCuotasNumber;
    }

    public String getTransactionFirstCuotaDate() {
        return transactionFirstCuotaDate;
    }

    protected final void setTransactionFirstCuotaDate(String transactionFirstCuotaDate) {
        this.transactionFirstCuotaDate = transactionFirstCuotaDate;
    }

    public String getTransactionCuotaCurrency() {
        return transactionCuotaCurrency;
    }

    protected final void setTransactionCuotaCurrency(String transactionCuotaCurrency) {
        this.transactionCuotaCurrency = transactionCuotaCurrency;
    }

    public double getTransactionCuotaAmount() {
        return transactionCuotaAmount;
    }

    protected final void setTransactionCuotaAmount(double transactionCuotaAmount) {
        this.transactionCuotaAmount = transactionCuotaAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    protected final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionAuthDate() {
        return transactionAuthDate;
    }

    protected final void setTransactionAuthDate(String transactionAuthDate) {
        this.transactionAuthDate = transactionAuthDate;
    }

    public String getTransactionAuthTime() {
        return transactionAuthTime;
    }

    protected final void setTransactionAuthTime(String transactionAuthTime) {
        this.transactionAuthTime = transactionAuthTime;
    }

    public String getResponseCode() {
        return responseCode;
    }

    protected final void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    protected final void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getRequestCode() {
        return requestCode;
    }

    /**
     * Takes a String, matching the field, so an int request code has to be converted before it is
     * stored here.
     */
    protected final void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public int getNumberAttemptDeniedDay() {
        return numberAttemptDeniedDay;
    }

    public void setNumberAttemptDeniedDay(int numberAttemptDeniedDay) {
        this.numberAttemptDeniedDay = numberAttemptDeniedDay;
    }

    public int getNumberAttemptApprovedDay() {
        return numberAttemptApprovedDay;
    }

    public void setNumberAttemptApprovedDay(int numberAttemptApprovedDay) {
        this.numberAttemptApprovedDay = numberAttemptApprovedDay;
    }

}
