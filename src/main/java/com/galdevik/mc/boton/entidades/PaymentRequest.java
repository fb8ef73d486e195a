/*
 * Holds the state of one card payment or card registration. It loads that state from the launching
 * Bundle, writes it as request XML for the payment service, reads the service's XML reply back and
 * packs the outcome into a PaymentResultE. fromBundle copies merchant credentials and order data
 * into AppState, and copies amount, currency and buyer data onto AppState's current request. The
 * static XML builders read only from AppState, so fromBundle or the setters must fill that request
 * before a request is built. parseResponse writes reply values partly to this object and partly to
 * AppState's current request, and isApproved and buildResult read them afterwards. Progress text
 * goes to an optional PaymentInterface.
 */
package com.galdevik.mc.boton.entidades;

import android.os.Bundle;
import android.text.TextUtils;

import com.galdevik.mc.boton.entidades.installments.InstallmentInfo;
import com.galdevik.mc.boton.entidades.interfaces.PaymentInterface;
import com.galdevik.mc.boton.libreria.DateUtil;
import com.galdevik.mc.boton.libreria.FileUtils;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.util.Logger;
import com.galdevik.mc.boton.model.Currency;
import com.galdevik.mc.boton.model.Language;
import com.galdevik.mc.boton.model.Record;
import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;


public final class PaymentRequest extends Record
{

  private String event;
  private CardE cardInfo;
  private Currency currency;
  /**
   * Sent as payer_card_save by appending the int directly, without xmlText.
   */
  private int saveCard;
  private InstallmentInfo installmentInfo;
  private String cardNumber;
  private String cardExpiration;
  private String cvc;
  private String cardFullName;
  private DataField docType;
  private String docNumber;
  private String email;
  private String alias;
  /**
   * Sent unchanged as payer_card_diferido; installments below is sent as payer_card_cuotas.
   */
  private String deferred;
  private String installments;
  private String responseCode; // Server's response_code
  private String responseMessage; // Server's response_message
  /**
   * Set only by parseResponse from transaction_reference_number; a blank value makes isApproved
   * false, and reports pad it to five characters.
   */
  private String referenceNumber;
  private String authorizationCode; // Server's transaction_authorization_code
  /**
   * Copied from the bundle in fromBundle and only read back through getTransactionSignature.
   */
  private String transactionSignature;
  private BuyerE buyer;
  private double amount;

  /**
   * This field and the transaction fields after it down to transactionAuthTime are filled by
   * parseResponse from reply tags and copied into the result by buildResult; a tag missing from
   * the reply leaves the constructor's empty string.
   */
  private String transactionId;
  private String transactionCard;
  private String transactionCountry;
  /**
   * Kept as text; buildResult turns it into a number with StringUtils.parseInt, and
   * transactionCuotaAmount goes through StringUtils.parseAmount the same way.
   */
  private String transactionCuotasNumber;
  private String transactionFirstCuotaDate;
  private String transactionCuotaAmount;
  private String transactionCuotaCurrency;
  /**
   * Date and time from the reply's transaction_authorization_date and
   * transaction_authorization_time; authorizationDate and authorizationTime below come from the
   * bundle instead.
   */
  private String transactionAuthDate;
  private String transactionAuthTime;
  private String transactionAutogenerate;
  /**
   * Unlike the other strings, authorizationDate and authorizationTime get no value in the
   * constructor; their getters fall back to the current date and time while StringUtils.isEmpty
   * reports them empty.
   */
  private String authorizationDate;
  private String authorizationTime;
  /**
   * Receives progress text through sendToHandler; while it is null those messages are dropped.
   */
  private PaymentInterface paymentHandler;
  /**
   * Both daily attempt counters come from the reply through StringUtils.parseInt and are passed to
   * the result unchanged.
   */
  private int numberAttemptDeniedDay;
  private int numberAttemptApprovedDay;

  /**
   * Every String field starts as "" rather than null. isApproved and isRegistration call equals on
   * responseCode and event, so those two must never be null.
   */
  public PaymentRequest()
  {
    // Default event; with it isRegistration is false, so isApproved also needs an authorization
    // code.
    event = "C";
    // Default payer document type, sent through getKey as payer_card_doc_type.
    docType = new DataField("DNI", 8);
    buyer = new BuyerE();
    // buildResult, getAmountDisplay and buildRequestXml call methods on currency, so it starts
    // with a value instead of null.
    currency = Currency.SOLES;
    // buildRequestXml calls getValidateCardAmount and getKey on cardInfo, so it starts as an empty
    // card rather than null.
    cardInfo = new CardE();
    amount = 0;
    transactionSignature = "";

    transactionId = "";
    installments = "";
    deferred = "";
    authorizationCode = "";
    referenceNumber = "";
    responseMessage = "";
    responseCode = "";
    cardFullName = "";
    email = "";
    docNumber = "";

    // getInstallmentInfo returns null until setInstallmentInfo is called.
    installmentInfo = null;
    cardExpiration = "";
    cvc = "";
    transactionCard = "";
    transactionCountry = "";
    transactionCuotaCurrency = "";
    transactionCuotasNumber = "";
    cardNumber = "";
    alias = "";
    transactionCuotaAmount = "";
    transactionFirstCuotaDate = "";

    transactionAuthDate = "";
    transactionAuthTime = "";
    transactionAutogenerate = "";

    numberAttemptDeniedDay = 0;
    numberAttemptApprovedDay = 0;
    paymentHandler = null;
  }

  /**
   * Reads the PaymentInfoE stored under the package-name key and, when one is present, spreads it
   * over AppState. Credentials and order data go through AppState setters, and payment fields are
   * written onto AppState's current request, not onto a new PaymentRequest. Returns that
   * PaymentInfoE, or null when the bundle or its entry is missing, and in that case AppState is
   * not touched.
   */
  public static PaymentInfoE fromBundle(Bundle bundle)
  {
    PaymentInfoE payment = null;
    if (bundle != null)
    {
      payment = (PaymentInfoE) bundle.get("com.galdevik.mc.boton");
    }

    if (payment != null)
    {
      AppState.setApiLogin(payment.getApiLogin());
      // Runs before any getTransactionData call below, so every field written afterwards goes to
      // the request AppState returns after this reset.
      AppState.resetOperation();
      AppState.setApiKey(payment.getApiKey());
      AppState.setMerchantCode(payment.getMerchantcode());
      AppState.setOrderNumber(payment.getTransactionOrderNumber());

      AppState.setTransactionMerchantCode(payment.getTransactionMerchantcode());
      // Falls back to the main merchant code when the bundle has no transaction merchant code, so
      // transaction_merchant_code in the request XML is filled either way.
      if (StringUtils.isEmpty(AppState.getTransactionMerchantCode()))
      {
        AppState.setTransactionMerchantCode(AppState.getMerchantCode());
      }

      // A null event here makes later isRegistration calls throw.
      AppState.getTransactionData().event = payment.getEvento();
      AppState.setRequestCode(payment.getRequestCode());
      AppState.getTransactionData().transactionSignature = payment.getTransactionSignature();
      AppState.getTransactionData().currency = Currency.fromCode(payment.getTransactionCurrency());

      AppState.getTransactionData().amount = payment.getTransactionAmount();

      AppState.setLanguage(Language.fromCode(payment.getTransactionLanguage()));

      AppState.getTransactionData().buyer.setTokenId(payment.getBuyerTokenId());
      AppState.getTransactionData().buyer.setMerchantId(payment.getBuyerMerchantId());

      // The bundle's document type is wrapped in a new DataField built the same way as the
      // constructor's default docType.
      AppState.getTransactionData().buyer.setDocument(new DataField(payment.getBuyerDocType(), 8));
      AppState.getTransactionData().buyer.setDocNumber(payment.getBuyerDocNumber());
      AppState.getTransactionData().buyer.setFirstName(payment.getBuyerFirstName());
      AppState.getTransactionData().buyer.setLastName(payment.getBuyerLastName());
      AppState.getTransactionData().buyer.setEmail(payment.getBuyerEmail());

      AppState.getTransactionData().transactionAutogenerate = payment.getTransactionAutogenerate();
      AppState.getTransactionData().authorizationDate = payment.getTransactionAuthDate();
      AppState.getTransactionData().authorizationTime = payment.getTransactionAuthTime();

      // Attaching the bundle's handler here is what lets sendToHandler and applyResult report
      // progress.
      AppState.getTransactionData().paymentHandler = payment.getPaymentHandler();
    }

    return payment;
  }

  /**
   * Combines this object's fields with the request code, merchant code and order number held in
   * AppState. The result is "A" when isApproved holds and "D" otherwise, and that call also logs a
   * line. detail becomes the response message only when it is not empty; this object's own
   * responseMessage is not copied in either case.
   */
  public final PaymentResultE buildResult(String detail)
  {
    PaymentResultE r = new PaymentResultE();

    // Appending "" turns the request code from AppState into a string.
    r.setRequestCode(AppState.getRequestCode() + "");

    // setCardInfo can replace the constructor's card with null, and a null card gives an empty
    // brand code.
    String cardBrand = cardInfo == null ? "" : cardInfo.getBrand().getCode();
    r.setTransactionCardBrand(cardBrand);

    r.setTransactionResult(this.isApproved() ? "A" : "D");
    r.setMerchantCode(AppState.getMerchantCode());
    r.setBuyerTokenId(buyer.getTokenId());
    r.setTransactionOrderNumber(AppState.getOrderNumber());
    r.setTransactionCurrency(currency.getCurrencyCode());
    r.setTransactionAmount(amount);
    r.setTransactionReferenceNumber(this.padReferenceNumber());
    r.setTransactionAuthCode(authorizationCode);
    r.setTransactionCard(transactionCard);
    r.setTransactionCountry(this.transactionCountry);
    r.setTransactionCuotasNumber(StringUtils.parseInt(this.transactionCuotasNumber));
    r.setTransactionFirstCuotaDate(this.transactionFirstCuotaDate);
    r.setTransactionCuotaCurrency(this.transactionCuotaCurrency);
    r.setTransactionCuotaAmount(StringUtils.parseAmount(this.transactionCuotaAmount));
    r.setTransactionId(transactionId);
    r.setTransactionAuthDate(transactionAuthDate);
    r.setTransactionAuthTime(transactionAuthTime);

    r.setResponseCode(this.responseCode);
    if (StringUtils.isEmpty(detail) == false)
    {
      r.setResponseMessage(detail);
    }
    r.setNumberAttemptDeniedDay(this.numberAttemptDeniedDay);
    r.setNumberAttemptApprovedDay(this.numberAttemptApprovedDay);
    return r;
  }

  public final Currency getCurrency()
  {
    return currency;
  }

  public final double getAmount()
  {
    return amount;
  }

  /**
   * Strips every comma from StringUtils.formatAmount's output; for example, if it gave "1,250.00"
   * the result is "1250.00". buildRequestXml sends this form as transaction_amount.
   */
  public final String getAmountText()
  {
    return StringUtils.formatAmount(amount).replace(",", "");
  }

  /**
   * Shown to the user with the currency symbol and a space, and unlike getAmountText it keeps
   * formatAmount's commas.
   */
  public final String getAmountDisplay()
  {
    return currency.getSymbol() + " " + StringUtils.formatAmount(amount);
  }

  public final void setInstallments(String value)
  {
    this.installments = value;
  }

  public final void setDeferred(String value)
  {
    this.deferred = value;
  }

  // Pads the reference number to 5 characters with "0"
  private String padReferenceNumber()
  {
    return StringUtils.pad(
      referenceNumber,
      5, "0");
  }

  public final String getResponseMessage()
  {
    return responseMessage;
  }

  public final void applyResult(ResultCode code)
  {
    applyResult(code, null);
  }

  /**
   * Stores the code's text and picks the message: responseText when it is not empty, otherwise the
   * code's default message, which is always used through the one-argument overload. It then sends
   * "Retorno:", the code and the message to the handler. code must not be null, because getCode is
   * called on it.
   */
  public final void applyResult(ResultCode code, String responseText)
  {
    responseCode = code.getCode();
    if (StringUtils.isEmpty(responseText))
    {
      responseMessage = code.getMessage();
    }
    else
    {
      responseMessage = responseText;
    }

    sendToHandler("Retorno:" + code.getCode() + " " + responseMessage);
  }

  public final void setResponseMessage(String m)
  {
    responseMessage = m;
  }

  /**
   * Approval needs three things: code "00", a non-blank reference number, and an authorization
   * code. The authorization code is required only for events other than a registration. Each call logs the
   * outcome.
   */
  public final boolean isApproved()
  {
    // response_code = 00 -> servicio OK
    boolean result = responseCode.equals("00")
      && (Logger.isNullOrBlank(referenceNumber) == false)
      && (isRegistration() || ! Logger.isNullOrBlank(authorizationCode));

    // Logs on every call, including the call made by buildResult.
    Logger.info("Operacion " + (result ? "APROBADO" : "NO APROBADO")
      + " response_code=" + responseCode
      + " codReferencia=" + referenceNumber
      + " codAutorizacion=" + authorizationCode);
    return result;
  }

  public final void setResponseCode(String code)
  {
    responseCode = code;
  }

  /**
   * Both signature paths sit in the same procesos folder under FileUtils.getExternalPath and
   * differ only in their file extension.
   */
  public static String getSignaturePath()
  {
    return FileUtils.getExternalPath() + "/procesos/firma.jpg";
  }

  public static String getSignatureArchivePath()
  {
    return FileUtils.getExternalPath() + "/procesos/firma.rar";
  }

  public final void setCardNumber(String value)
  {
    this.cardNumber = value;
  }

  public final void setCardExpiration(String value)
  {
    this.cardExpiration = value;
  }

  public final void setCvc(String value)
  {
    this.cvc = value;
  }

  public final void setCardFullName(String value)
  {
    this.cardFullName = value;
  }

  public final InstallmentInfo getInstallmentInfo()
  {
    return installmentInfo;
  }

  public final void setInstallmentInfo(InstallmentInfo info)
  {
    this.installmentInfo = info;
  }

  public final void setEmail(String value)
  {
    this.email = value;
  }

  public final void setDocNumber(String value)
  {
    this.docNumber = value;
  }

  public final DataField getDocType()
  {
    return docType;
  }

  public final void setDocType(DataField value)
  {
    this.docType = value;
  }

  public final CardE getCardInfo()
  {
    return cardInfo;
  }

  public final void setCardInfo(CardE cardInfo)
  {
    this.cardInfo = cardInfo;
  }

  public final BuyerE getBuyer()
  {
    return buyer;
  }

  public final String getTransactionAutogenerate()
  {
    return transactionAutogenerate;
  }

  /**
   * Returns the date given through the bundle, or today's date from DateUtil when none was given,
   * so the request always carries a value. The fallback is computed on each call and is not
   * stored.
   */
  public final String getAuthorizationDate()
  {
    if (StringUtils.isEmpty(authorizationDate))
    {
      return DateUtil.getTodayDate();
    }
    else
    {
      return authorizationDate;
    }
  }

  /**
   * Same fallback as getAuthorizationDate, using the current time from DateUtil.getTimeHHmmss.
   */
  public final String getAuthorizationTime()
  {
    if (StringUtils.isEmpty(authorizationTime))
    {
      return DateUtil.getTimeHHmmss();
    }
    else
    {
      return authorizationTime;
    }
  }

  public final void setAlias(String value)
  {
    this.alias = value;
  }

  public final void setSaveCard(int value)
  {
    this.saveCard = value;
  }

  // Builds the CDATA-wrapped request XML for the given event name
  public static String buildRequestXml(String eventName, CardData data)
  {
    StringBuilder xml = new StringBuilder();

    // Opens a CDATA section that closes after the end tag at the bottom, so the whole request
    // travels as text; each element line ends with CRLF.
    xml.append("<![CDATA[<" + eventName + ">\r\n");
    xml.append("<api_login>" + xmlText(AppState.getApiLogin()) + "</api_login>\r\n");
    xml.append("<api_key>" + xmlText(AppState.getApiKey()) + "</api_key>\r\n");
    xml.append("<merchant_code>" + xmlText(AppState.getMerchantCode()) + "</merchant_code>\r\n");
    xml.append("<transaction_order_number>" + xmlText(AppState.getOrderNumber()) + "</transaction_order_number>\r\n");
    xml.append("<transaction_merchant_code>" + xmlText(AppState.getTransactionMerchantCode()) + "</transaction_merchant_code>\r\n");
    xml.append("<transaction_currency>" + xmlText(AppState.getTransactionData().currency.getCurrencyCode()) + "</transaction_currency>\r\n");

    String transactionAmount = AppState.getTransactionData().getAmountText();
    // For a registration on a card that asks for amount validation, a positive validation amount
    // is sent instead of the payment amount. A zero or negative validation amount keeps the
    // payment amount.
    if (AppState.getTransactionData().isRegistration() && AppState.getTransactionData().cardInfo.getValidateCardAmount() == 1
      && AppState.getCardValidationAmount() > 0)
    {
      // Uses the same comma stripping as getAmountText, applied to the validation amount.
      transactionAmount = StringUtils.formatAmount(
        AppState.getCardValidationAmount()).replace(",", "");
    }

    xml.append("<transaction_amount>"
      + xmlText(transactionAmount) + "</transaction_amount>\r\n");
    xml.append("<transaction_language>"
      + xmlText(AppState.getLanguage().getCode()) + "</transaction_language>\r\n");
    xml.append("<buyer_token_id>" + xmlText(AppState.getTransactionData().buyer.getTokenId()) + "</buyer_token_id>\r\n");
    xml.append("<buyer_merchant_id>" + xmlText(AppState.getTransactionData().buyer.getMerchantId()) + "</buyer_merchant_id>\r\n");
    xml.append("<buyer_doc_type>" + xmlText(AppState.getTransactionData().buyer.getDocument().getKey()) + "</buyer_doc_type>\r\n");
    xml.append("<buyer_doc_number>" + xmlText(AppState.getTransactionData().buyer.getDocNumber()) + "</buyer_doc_number>\r\n");
    xml.append("<buyer_first_name>" + xmlText(AppState.getTransactionData().buyer.getFirstName()) + "</buyer_first_name>\r\n");
    xml.append("<buyer_last_name>" + xmlText(AppState.getTransactionData().buyer.getLastName()) + "</buyer_last_name>\r\n");
    xml.append("<buyer_email>" + xmlText(AppState.getTransactionData().buyer.getEmail()) + "</buyer_email>\r\n");
    // getValidateCardAmount is an int; xmlText turns it into text through String.valueOf.
    xml.append("<brand_validar_tarjeta_monto>" + xmlText(AppState.getTransactionData().cardInfo.getValidateCardAmount()) + "</brand_validar_tarjeta_monto>\r\n");

    xml.append("<transaction_autogenerate>"
      + xmlText(AppState.getTransactionData().transactionAutogenerate) + "</transaction_autogenerate>\r\n");
    // These two tags use the getters' fallback, so they carry the bundle's date and time when they
    // were given and the current ones otherwise.
    xml.append("<transaction_autentication_date>"
      + xmlText(AppState.getTransactionData().getAuthorizationDate()) + "</transaction_autentication_date>\r\n");
    xml.append("<transaction_autentication_time>"
      + xmlText(AppState.getTransactionData().getAuthorizationTime()) + "</transaction_autentication_time>\r\n");

    // Without saved-card data, the token and mask tags are left empty.
    xml.append("<card_token_id>"
      + (data != null ? xmlText(data.getTokenId()) : "") + "</card_token_id>\r\n");
    xml.append("<card_mask>"
      + (data != null ? xmlText(data.maskedPan) : "") + "</card_mask>\r\n");
    xml.append("<card_validation>"
      + (data != null ? xmlText(data.getCardValidation()) : "0") + "</card_validation>\r\n");

    xml.append("<payer_card_brand>"
      + xmlText(AppState.getTransactionData().cardInfo.getKey()) + "</payer_card_brand>\r\n");
    xml.append("<payer_card_number>"
      + xmlText(AppState.getTransactionData().cardNumber) + "</payer_card_number>\r\n");
    xml.append("<payer_card_date_exp>" + xmlText(AppState.getTransactionData().cardExpiration) + "</payer_card_date_exp>\r\n");
    xml.append("<payer_card_cvc>" + xmlText(AppState.getTransactionData().cvc) + "</payer_card_cvc>\r\n");
    xml.append("<payer_card_full_name>" + xmlText(AppState.getTransactionData().cardFullName) + "</payer_card_full_name>\r\n");
    xml.append("<payer_card_doc_type>" + xmlText(AppState.getTransactionData().docType.getKey()) + "</payer_card_doc_type>\r\n");
    // The document number is sent only when no saved card is used; with saved-card data the tag is
    // empty.
    xml.append("<payer_card_doc_number>"
      + (data == null ? xmlText(AppState.getTransactionData().docNumber) : "")
      + "</payer_card_doc_number>\r\n");
    xml.append("<payer_card_email>" + xmlText(AppState.getTransactionData().email) + "</payer_card_email>\r\n");
    // The alias comes from the saved card's value when there is one, otherwise from the alias
    // typed for the new card.
    xml.append("<payer_card_alias>"
      + xmlText(data == null ? AppState.getTransactionData().alias : data.getValue()) + "</payer_card_alias>\r\n");
    xml.append("<payer_card_save>" + AppState.getTransactionData().saveCard + "</payer_card_save>\r\n");
    xml.append("<payer_card_cuotas>" + xmlText(AppState.getTransactionData().installments) + "</payer_card_cuotas>\r\n");
    xml.append("<payer_card_diferido>" + xmlText(AppState.getTransactionData().deferred) + "</payer_card_diferido>\r\n");
    // Always the device's current date and time, whatever the bundle supplied for the
    // autentication tags above.
    xml.append("<transaction_authorization_date>" + xmlText(DateUtil.getTodayDate()) + "</transaction_authorization_date>\r\n");
    xml.append("<transaction_authorization_time>" + xmlText(DateUtil.getTimeHHmmss()) + "</transaction_authorization_time>\r\n");
    xml.append("</" + eventName + ">]]>");

    return xml.toString();
  }

  /**
   * Uses the same CDATA and CRLF layout as buildRequestXml but carries only credentials, language,
   * buyer ids and the card token; null data sends an empty card_token_id.
   */
  public static String buildDeleteTokenXml(CardData data)
  {
    String eventName = "Elimina_Token_Card";
    StringBuilder xml = new StringBuilder();

    xml.append("<![CDATA[<" + eventName + ">\r\n");
    xml.append("<api_login>" + xmlText(AppState.getApiLogin()) + "</api_login>\r\n");
    xml.append("<api_key>" + xmlText(AppState.getApiKey()) + "</api_key>\r\n");
    xml.append("<merchant_code>" + xmlText(AppState.getMerchantCode()) + "</merchant_code>\r\n");
    xml.append("<transaction_language>" + xmlText(AppState.getLanguage().getCode()) + "</transaction_language>\r\n");
    xml.append("<buyer_token_id>" + xmlText(AppState.getTransactionData().buyer.getTokenId()) + "</buyer_token_id>\r\n");
    xml.append("<buyer_merchant_id>" + xmlText(AppState.getTransactionData().buyer.getMerchantId()) + "</buyer_merchant_id>\r\n");
    xml.append("<card_token_id>"
      + (data != null ? xmlText(data.getTokenId()) : "") + "</card_token_id>\r\n");
    xml.append("</" + eventName + ">]]>");

    return xml.toString();
  }

  // Encodes a value as XML element text
  private static String xmlText(Object value)
  {
    // String.valueOf turns a null value into the text "null", so such a field is sent as that word
    // instead of empty; htmlEncode then escapes characters such as <, >, & and quotes.
    return TextUtils.htmlEncode(String.valueOf(value));
  }

  /**
   * Runs one regular expression per reply tag and keeps the first captured group; a tag that is
   * absent leaves the earlier value. Returns true only when response_code is "00". The code,
   * message, authorization code and reference number go to AppState's current request and the
   * other values to this object, so buildResult on this object sees all of them only when it is
   * that same request.
   */
  public final boolean parseResponse(String responseText)
  {
    boolean result = false;
    // (.+) needs at least one character, so an empty tag such as <response_code></response_code>
    // counts as absent.
    String[] matches = StringUtils.findGroups("<response_code>(.+)</response_code>", responseText);
    if (matches != null)
    {
      AppState.getTransactionData().responseCode = matches[0];
      // The return value depends on the response code alone; isApproved also checks the reference
      // number and the authorization code.
      result = AppState.getTransactionData().responseCode.equals("00");
      AppState.getTransactionData().sendToHandler("Service response code:" + matches[0]);
    }

    matches = StringUtils.findGroups("<response_message>(.+)</response_message>", responseText);
    if (matches != null)
    {
      AppState.getTransactionData().sendToHandler("Service response message:" + matches[0]);
      AppState.getTransactionData().responseMessage = matches[0];
    }

    matches = StringUtils.findGroups("<buyer_token_id>(.+)</buyer_token_id>", responseText);
    if (matches != null)
    {
      buyer.setTokenId(matches[0]);
    }

    matches = StringUtils.findGroups("<transaction_card>(.+)</transaction_card>", responseText);
    if (matches != null)
    {
      transactionCard = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_country>(.+)</transaction_country>", responseText);
    if (matches != null)
    {
      transactionCountry = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_cuotas_number>(.+)</transaction_cuotas_number>", responseText);
    if (matches != null)
    {
      transactionCuotasNumber = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_first_cuota_date>(.+)</transaction_first_cuota_date>", responseText);
    if (matches != null)
    {
      transactionFirstCuotaDate = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_cuota_amount>(.+)</transaction_cuota_amount>", responseText);
    if (matches != null)
    {
      transactionCuotaAmount = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_cuota_currency>(.+)</transaction_cuota_currency>", responseText);
    if (matches != null)
    {
      transactionCuotaCurrency = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_id>(.+)</transaction_id>", responseText);
    if (matches != null)
    {
      transactionId = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_authorization_date>(.+)</transaction_authorization_date>", responseText);
    if (matches != null)
    {
      transactionAuthDate = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_authorization_time>(.+)</transaction_authorization_time>", responseText);
    if (matches != null)
    {
      transactionAuthTime = matches[0];
    }

    matches = StringUtils.findGroups("<number_attempt_denied_day>(.+)</number_attempt_denied_day>", responseText);
    if (matches != null)
    {
      numberAttemptDeniedDay = StringUtils.parseInt(matches[0]);
    }

    matches = StringUtils.findGroups("<number_attempt_approved_day>(.+)</number_attempt_approved_day>", responseText);
    if (matches != null)
    {
      numberAttemptApprovedDay = StringUtils.parseInt(matches[0]);
    }

    // These two are stored on the current request held by AppState
    matches = StringUtils.findGroups("<transaction_authorization_code>(.+)</transaction_authorization_code>", responseText);
    if (matches != null)
    {
      AppState.getTransactionData().authorizationCode = matches[0];
    }

    matches = StringUtils.findGroups("<transaction_reference_number>(.+)</transaction_reference_number>", responseText);
    if (matches != null)
    {
      AppState.getTransactionData().referenceNumber = matches[0];
    }

    // On success the summary is logged; finishing the activity is left to the caller's flow.
    if (result)
    {
      Logger.info(AppState.getTransactionData().responseMessage
        + "\r\n\r\n"
        + "ID:" + AppState.getTransactionData().transactionId
        + "\r\nCOD.AUTORIZA:" + AppState.getTransactionData().authorizationCode
        + "\r\nREFERENCIA:" + AppState.getTransactionData().padReferenceNumber() + "\r\n"
      );
    }
    else
    {
      // On failure an empty message becomes "*", so after any failed parse the message is
      // non-empty; a failure message that came in the reply is kept.
      if (StringUtils.isEmpty(AppState.getTransactionData().responseMessage))
      {
        AppState.getTransactionData().responseMessage = "*";
      }
    }

    return result;
  }

  public final String getTransactionSignature()
  {
    return transactionSignature;
  }

  /**
   * A registration drops isApproved's need for an authorization code and lets buildRequestXml send
   * the card validation amount in place of the payment amount.
   */
  public final boolean isRegistration()
  {
    // Any event other than "G" or "g", including the default "C", is not a registration.
    return event.equalsIgnoreCase("G");
  }

  /**
   * Prefixes each message, so for example sendToHandler("x") delivers "PAYINFO|x" to the handler.
   */
  public final void sendToHandler(String text)
  {
    if (paymentHandler != null)
    {
      paymentHandler.onPaymentHandle("PAYINFO|" + text);
    }
  }

}
