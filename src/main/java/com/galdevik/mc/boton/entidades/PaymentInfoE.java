/*
 * Collects the inputs for one payment request: credentials, merchant and order data, amount, buyer
 * details, the event kind and a callback handler. Callers fill it through public setters, while
 * most getters are protected final, so only this class, subclasses and the same package can read
 * the request back. Buyer values are not stored as fields here but forwarded to the embedded
 * BuyerE, so every buyer getter and setter goes through that single object. Every String starts
 * empty and numbers at 0, so unset values read as blanks rather than nulls.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.entidades.interfaces.PaymentInterface;

import java.io.Serializable;

public class PaymentInfoE implements Serializable {

    /**
     * Holds the package name as a string; PaymentResultE declares the same value in
     * PAYMENT_RESULT.
     */
    public static final String PAYMENT_INFO = "com.galdevik.mc.boton";

    /**
     * Event codes for evento: "C" is the value a new instance starts with and "G" the other shown
     * one; setEvento accepts any string, not only these two.
     */
    public static final String AUTORIZACION = "C";
    public static final String REGISTRAR_TARJETA = "G";

    private int requestCode = 0;
    private String apiLogin = "";
    private String apiKey = "";
    private String merchantCode = "";
    private String transactionMerchantCode = "";
    private String transactionOrderNumber = "";
    private String transactionCurrency = "";
    private double transactionAmount = 0;
    private String transactionSignature = "";
    private String transactionLanguage = "";
    /**
     * Created eagerly and never replaced inside this class, so the buyer getters and setters below
     * always have an object to forward to.
     */
    private BuyerE buyer = new BuyerE();
    private String transactionAutogenerate= "";
    private String transactionAuthDate = "";
    private String transactionAuthTime = "";
    private String evento = AUTORIZACION;
    /**
     * Starts null and nothing here calls it, so whoever reads it through getPaymentHandler must
     * handle the unset case.
     */
    private PaymentInterface paymentHandler = null;

    protected final int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    protected final String getApiLogin() {
        return apiLogin;
    }

    public void setApiLogin(String apiLogin) {
        this.apiLogin = apiLogin;
    }

    protected final String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Reads merchantCode, which is a separate field from transactionMerchantCode read by
     * getTransactionMerchantcode; neither is ever copied into the other.
     */
    protected final String getMerchantcode() {
        return merchantCode;
    }

    public void setMerchantcode(String merchantcode) {
        this.merchantCode = merchantcode;
    }

    protected final String getTransactionOrderNumber() {
        return transactionOrderNumber;
    }

    public void setTransactionOrderNumber(String transactionOrderNumber) {
        this.transactionOrderNumber = transactionOrderNumber;
    }

    protected final String getTransactionCurrency() {
        return transactionCurrency;
    }

    public void setTransactionCurrency(String transactionCurrency) {
        this.transactionCurrency = transactionCurrency;
    }

    protected final double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    protected final String getTransactionSignature() {
        return transactionSignature;
    }

    public void setTransactionSignature(String transactionSignature) {
        this.transactionSignature = transactionSignature;
    }

    protected final String getTransactionLanguage() {
        return transactionLanguage;
    }

    public void setTransactionLanguage(String transactionLanguage) {
        this.transactionLanguage = transactionLanguage;
    }

    protected final String getBuyerTokenId() {
        return buyer.getTokenId();
    }

    public void setBuyerTokenId(String buyerTokenId) {
        this.buyer.setTokenId(buyerTokenId);
    }

    protected final String getBuyerMerchantId() {
        return buyer.getMerchantId();
    }

    public void setBuyerMerchantId(String buyerMerchantId) {
        this.buyer.setMerchantId(buyerMerchantId);
    }

    /**
     * Returns the key of the buyer's DataField, which is "DNI" until setBuyerDocType replaces it.
     */
    protected final String getBuyerDocType() {
        return buyer.getDocument().getKey();
    }

    /**
     * Builds a new DataField from the given type and 8 with the two-argument constructor, rather
     * than the three-argument form used for BuyerE's default, and swaps it in for the old one.
     */
    public void setBuyerDocType(String buyerDocType) {
        this.buyer.setDocument(new DataField(buyerDocType, 8));
    }

    protected final String getBuyerDocNumber() {
        return buyer.getDocNumber();
    }

    public void setBuyerDocNumber(String buyerDocNumber) {
        this.buyer.setDocNumber(buyerDocNumber);
    }

    protected final String getBuyerFirstName() {
        return buyer.getFirstName();
    }

    public void setBuyerFirstName(String buyerFirstName) {
        buyer.setFirstName(buyerFirstName);
    }

    protected final String getBuyerLastName() {
        return buyer.getLastName();
    }

    public void setBuyerLastName(String buyerLastName) {
        buyer.setLastName(buyerLastName);
    }

    protected final String getBuyerEmail() {
        return buyer.getEmail();
    }

    public void setBuyerEmail(String buyerEmail) {
        buyer.setEmail(buyerEmail);
    }

    protected final String getTransactionAutogenerate() {
        return transactionAutogenerate;
    }

    public void setTransactionAutogeneratel(String transactionAutogenerate) {
        this.transactionAutogenerate = transactionAutogenerate;
    }

    protected final String getTransactionAuthDate() {
        return transactionAuthDate;
    }

    public void setTransactionAuthDate(String transactionAuthDate) {
        this.transactionAuthDate = transactionAuthDate;
    }

    protected final String getTransactionAuthTime() {
        return transactionAuthTime;
    }

    public void setTransactionAuthTime(String transactionAuthTime) {
        this.transactionAuthTime = transactionAuthTime;
    }

    /**
     * Public, unlike the request getters, so outside code can read which event this request
     * carries; the value is "C" unless setEvento changed it.
     */
    public String getEvento() {
        return evento;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public PaymentInterface getPaymentHandler() {
        return paymentHandler;
    }

    public void setPaymentHandler(PaymentInterface paymentHandler) {
        this.paymentHandler = paymentHandler;
    }

    /**
     * Public accessors for transactionMerchantCode, whose getter, unlike getMerchantcode, is
     * readable from any package.
     */
    public String getTransactionMerchantcode() {
        return transactionMerchantCode;
    }

    public void setTransactionMerchantcode(String transactionMerchantCode) {
        this.transactionMerchantCode = transactionMerchantCode;
    }

}
