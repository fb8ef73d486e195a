/*
 * Polls shared AppState on a low-priority thread and, once a payment request is pending,
 * authenticates it a single time against the Autentica_Purchase service, then exits. run() sleeps
 * 1 s while AppState is busy and 5 s between other passes; when offline with no operation running
 * it ends the request with NO_HAY_INTERNET or a view reset. autenticar() fills an XML template
 * from AppState, posts it through Cabinet.callService, reads the response code, message and
 * card-on-file flag, and on success caches the response as the LOGON preference and parses it as
 * configuration. setCallback should run before start(), since the offline and failure paths call
 * the host directly.
 */
package com.galdevik.mc.boton.threads;

import com.galdevik.mc.boton.Mediospago01thirdparties;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.OperationState;
import com.galdevik.mc.boton.model.PaymentActivity;
import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.model.Storable;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.store.AuthStatus;
import com.galdevik.mc.boton.store.Logger;
import com.galdevik.mc.boton.util.LogBuffer;

public final class SocketThread implements Storable, Runnable {
	/**
	 * Runs this object's run(); it is created in the constructor but only started by start().
	 */
	private Thread worker;	
	/**
	 * Volatile so stop() from another thread is seen at the top of the next loop pass.
	 */
	private volatile boolean stopRequested;
	/**
	 * Static, so one host is shared by every SocketThread instance and outlives any single run.
	 */
	private static PaymentActivity callback;
	/**
	 * Reset to 0 at the start of run and raised by one just before the authentication attempt;
	 * because run exits after that attempt, it ends each run at 0 or 1.
	 */
	private int retryCount;
	
	/**
	 * Each element name also forms its placeholder, '#' plus the name, in autenticar's template.
	 * No placeholder occurs inside another: '#merchant_code' does not appear in
	 * '#transaction_merchant_code', because there the '#' comes before 'transaction'.
	 */
	private static String apiLoginField = "api_login";
	private static String apiKeyField = "api_key";
	private static String merchantCodeField = "merchant_code";
	private static String orderNumberField = "transaction_order_number";
	private static String currencyField = "transaction_currency";
	private static String amountField = "transaction_amount";
	private static String signatureField = "transaction_signature";
	private static String languageField = "transaction_language";
	private static String merchantCodeTxField = "transaction_merchant_code";
	private static String buyerTokenField = "buyer_token_id";
	private static String buyerMerchantField = "buyer_merchant_id";
	private static String buyerDocTypeField = "buyer_doc_type";
	private static String buyerDocNumberField = "buyer_doc_number";
	private static String buyerFirstNameField = "buyer_first_name";
	private static String buyerLastNameField = "buyer_last_name";
	private static String buyerEmailField = "buyer_email";
	private static String autogenerateField = "transaction_autogenerate";
	private static String authDateField = "transaction_autentication_date";
	private static String authTimeField = "transaction_autentication_time";
	
	  /**
	   * This is the constructor.
	   */
	public SocketThread() {
	  super();
	  this.worker = new Thread(this);
	  this.worker.setPriority(Thread.MIN_PRIORITY);	  
	}
	
	/**
	 * Stores the host for every instance; replace it before start() if the activity changes.
	 */
	public static void setCallback(PaymentActivity host) {
      callback = host;
	}
	
	/**
	 * Single use per instance: Thread.start throws on a second call.
	 */
	public void start () {
	  this.stopRequested = false;
	  worker.start ();
	}
	
	/**
	 * Only sets the flag; the loop notices it on its next pass, so exiting can take up to the
	 * current 5 s sleep plus any authentication in progress.
	 */
	public void stop () {
	  stopRequested = true;
	}

	  /**
	   * This is the task for execution in a background thread.
	   */
	public void run() {
		Logger.logWithDetail("PreExecute", "SocketThread - On pre Execute......");
        this.retryCount = 0;
		Logger.logWithDetail("DoINBackGround", "SocketThread - On doInBackground...");
		// hasBeenConnected starts false, so the first online pass counts as a change and calls
		// refreshView.
		boolean hasBeenConnected = false;
		boolean isConnected = false;
		while(!stopRequested){
			com.galdevik.mc.boton.util.Logger.logDebug("SocketThread.BotonPago: Procesando="+AppState.isBusy()+" Internet="+isConnected);
			// While busy, only the one-second sleep runs; neither the network nor the request code
			// is checked.
			if(AppState.isBusy()){
				com.galdevik.mc.boton.util.Logger.sleep(1000);  //segundo
			}
			else {
				isConnected = AppState.hasInternet();
				// Without internet the loop ends only when no operation is running: a nonzero request
				// code reports NO_HAY_INTERNET, request code 0 just resets the view. While operating it falls
				// through.
				if(!isConnected){
					com.galdevik.mc.boton.util.Logger.logDebug("No hay RED");
					if(!AppState.isOperating()){
						if(AppState.getRequestCode()!=0){
							AppState.getTransactionData().applyResult(ResultCode.NO_HAY_INTERNET);
							callback.finishWithResult();
							break;
						}
						else{
							callback.resetView();
							break;
						}
					}
				}				
				// Only a positive request code triggers authentication. For example, with code 0
				// and a connection, the loop keeps polling every 5 s; with code 0 and no
				// connection, it resets the view and exits above. While an operation runs, this
				// branch is skipped, offline or not.
				if(!AppState.isOperating() && AppState.getRequestCode()>0){
                  this.retryCount = this.retryCount + 1;
        		
                  com.galdevik.mc.boton.util.Logger.logDebug("CALLBACK = "+AppState.getRequestCode());
                  com.galdevik.mc.boton.util.Logger.logDebug("PREFERENCE LOGON = "+AppState.preferenceExists(1, "LOGON"));
        		
        		  // On success the operation is marked as running, and a set host shows the
        		  // payment layout in the EN_LINEA state.
        		  if(autenticar()){
        		      AppState.setOperating(true);
                	  if(callback!=null) {
                         callback.showLayout();                    	      
                         callback.onStateChanged(OperationState.EN_LINEA);
                      }            		      
        		  }
        		  else if(AppState.getAuthStatus()!=AuthStatus.NO_AUTORIZADO){
        			  
        			  // Any message already set, for example by autenticar's parsing, is kept;
        			  // only a blank one becomes "HOST NO VISIBLE".
        			  if(StringUtils.isBlank(AppState.getTransactionData().getResponseMessage()))
        			    AppState.getTransactionData().setResponseMessage("HOST NO VISIBLE");

        			  callback.finishWithResult();
        		  }
        		
				  // One attempt per run: the loop ends whatever autenticar returned.
				  break;
				}
				
				// refreshView fires only when connectivity differs from the last pass that reached
				// this point.
				if(isConnected!=hasBeenConnected) {
					hasBeenConnected = isConnected;
					if(callback!=null){
						callback.refreshView();
					}
				}
			    // Idle pass interval, so a new request is picked up within about 5 s of being set.
			    com.galdevik.mc.boton.util.Logger.sleep(5000);  //5 segundos
			}		   
		} 
	  
	    Logger.log("SocketThread.onPostExecute");
	}
	
	  /**
	   * Builds the request from AppState, calls the service and records the outcome in AppState
	   * and the transaction data. Returns true only when response_code is "00" and the
	   * card-on-file check does not veto it; every failure path returns false.
	   */
	  private static boolean autenticar() {
		   boolean isAuthorized = false;
		   
		   String codeMessage = null;
		   String codeNumber = null;
		   // The wait message goes up before the request; resetLibrary further down runs only on
		   // the paths where a decoded response was parsed.
		   AppState.getActivity().showLibraryMessage("Espere un momento por favor...!");
 
 
	    // Template with a '#name' placeholder in every element, wrapped in a CDATA section; each
	    // line ends in CRLF.
	    String xml = new StringBuilder()
	      .append("<![CDATA[<Autentica_Purchase>\r\n")
	      .append("<"+apiLoginField+">" + "#"+apiLoginField + "</"+apiLoginField+">\r\n")
	      .append("<"+apiKeyField+">" + "#"+apiKeyField + "</"+apiKeyField+">\r\n")
	      
	      .append("<"+merchantCodeField+">" + "#"+merchantCodeField + "</"+merchantCodeField+">\r\n")
	      .append("<"+orderNumberField+">" + "#"+orderNumberField + "</"+orderNumberField+">\r\n")
	      
	      .append("<"+currencyField+">" + "#"+currencyField + "</"+currencyField+">\r\n")
	      .append("<"+amountField+">" + "#"+amountField + "</"+amountField+">\r\n")
	      .append("<"+signatureField+">" + "#"+signatureField + "</"+signatureField+">\r\n")
	      .append("<"+languageField+">" + "#"+languageField + "</"+languageField+">\r\n")
	      .append("<"+merchantCodeTxField+">" + "#"+merchantCodeTxField + "</"+merchantCodeTxField+">\r\n")
	      .append("<"+buyerTokenField+">" + "#"+buyerTokenField + "</"+buyerTokenField+">\r\n")
	      .append("<"+buyerMerchantField+">" + "#"+buyerMerchantField + "</"+buyerMerchantField+">\r\n")
	      .append("<"+buyerDocTypeField+">" + "#"+buyerDocTypeField + "</"+buyerDocTypeField+">\r\n")
	      .append("<"+buyerDocNumberField+">" + "#"+buyerDocNumberField + "</"+buyerDocNumberField+">\r\n")
	      .append("<"+buyerFirstNameField+">" + "#"+buyerFirstNameField + "</"+buyerFirstNameField+">\r\n")
	      .append("<"+buyerLastNameField+">" + "#"+buyerLastNameField + "</"+buyerLastNameField+">\r\n")
	      .append("<"+buyerEmailField+">" + "#"+buyerEmailField + "</"+buyerEmailField+">\r\n")
	      .append("<"+autogenerateField+">" + "#"+autogenerateField + "</"+autogenerateField+">\r\n")
	      .append("<"+authDateField+">" + "#"+authDateField + "</"+authDateField+">\r\n")
	      .append("<"+authTimeField+">" + "#"+authTimeField + "</"+authTimeField+">\r\n")
	      .append("</Autentica_Purchase>]]>")
	      .toString();
		   
		   // String.replace throws NullPointerException on a null replacement, so only the login,
		   // key and order number pass through emptyIfNull; every other getter below must return a
		   // non-null value.
		   xml = xml.replace("#"+apiLoginField, StringUtils.emptyIfNull(AppState.getApiLogin()));   
		   xml = xml.replace("#"+apiKeyField, StringUtils.emptyIfNull(AppState.getApiKey()));
		   
		   xml = xml.replace("#"+merchantCodeField, AppState.getMerchantCode());
		   xml = xml.replace("#"+orderNumberField, StringUtils.emptyIfNull(AppState.getOrderNumber()));
		   
		   xml = xml.replace("#"+currencyField, AppState.getTransactionData().getCurrency().getCurrencyCode());
		   xml = xml.replace("#"+amountField, String.valueOf(AppState.getTransactionData().getAmount()));
		   xml = xml.replace("#"+signatureField, AppState.getTransactionData().getTransactionSignature() );
		   xml = xml.replace("#"+languageField, AppState.getLanguage().getCode());
		   xml = xml.replace("#"+merchantCodeTxField, AppState.getTransactionMerchantCode());
		   xml = xml.replace("#"+buyerTokenField, AppState.getTransactionData().getBuyer().getTokenId());
		   xml = xml.replace("#"+buyerMerchantField, AppState.getTransactionData().getBuyer().getMerchantId());
		   xml = xml.replace("#"+buyerDocTypeField, AppState.getTransactionData().getBuyer().getDocument().getKey());
		   xml = xml.replace("#"+buyerDocNumberField, AppState.getTransactionData().getBuyer().getDocNumber());
		   xml = xml.replace("#"+buyerFirstNameField, AppState.getTransactionData().getBuyer().getFirstName());
		   xml = xml.replace("#"+buyerLastNameField, AppState.getTransactionData().getBuyer().getLastName());
		   xml = xml.replace("#"+buyerEmailField, AppState.getTransactionData().getBuyer().getEmail());
		   xml = xml.replace("#"+autogenerateField, AppState.getTransactionData().getTransactionAutogenerate());
		   xml = xml.replace("#"+authDateField, AppState.getTransactionData().getAuthorizationDate());
		   xml = xml.replace("#"+authTimeField, AppState.getTransactionData().getAuthorizationTime() );
		   
		   
		   com.galdevik.mc.boton.util.Logger.logDebug("AUTENTICA ENVIADOS: " + xml.length() + " bytes");
		   LogBuffer responseData = null;
	    try {  
	    	// Any exception is recorded as EXCEPCION with its message and leaves responseData
	    	// null, so the method returns false without changing the auth status.
	    	responseData = Cabinet.callService(Mediospago01thirdparties.serviceUrl+"/Service.svc", "Autentica_Purchase", xml, true);
	    } catch (Exception e) {
	      
	      AppState.getTransactionData().applyResult(ResultCode.EXCEPCION, e.getMessage());
	    }
	    
	    if (responseData != null) {

		       String content = responseData.toEncodedString();
		       com.galdevik.mc.boton.util.Logger.logDebug("AUTENTICA RECIBIDOS: " + responseData.size()+  " bytes");
		        // A response that fails to decode is recorded as an invalid format; the activity
		        // finishes and false returns before any tag is read.
		        if (content==null) {
		          AppState.getTransactionData().applyResult(ResultCode.EXCEPCION, "Formato de contenido inválido");
                  AppState.getActivity().finishWithResult();
			      return false;
		        }

		        com.galdevik.mc.boton.util.Logger.logDebug("RESPUESTA:\r\n" + content);
		        
		        // values[0] is used as the captured text. For example,
		        // <response_code>00</response_code> authorizes, while 05 does not; a missing tag
		        // leaves isAuthorized false and codeNumber null.
		        String[] values = StringUtils.regexGroups("<response_code>(.+)</response_code>", content);
		        if (values!=null) {
		          isAuthorized = values[0].equals("00");
		          codeNumber = values[0];
		          AppState.getTransactionData().sendToHandler("Service response code:" + codeNumber);
		        }
		        
		        // A missing message tag leaves codeMessage null.
		        values = StringUtils.regexGroups("<response_message>(.+)</response_message>", content);
		        if (values!=null) {
		          codeMessage = values[0];
		          AppState.getTransactionData().sendToHandler("Service response message:" + values[0]);
		        }

		        // The tag must be all digits to match; when it is absent, the flag already in
		        // AppState is used by the check below.
		        values = StringUtils.regexGroups("<merchant_flag_CardOnFile>(\\d+)</merchant_flag_CardOnFile>", content);
		        if (values!=null) {
		           AppState.setCardOnFileFlag(StringUtils.toInt(values[0]));
		        }

		        
		        // A registration is refused when the card-on-file flag is 0, even with code "00";
		        // the code and message become ACCION_NO_PERMITIDA, so the failure branch reports
		        // that instead.
		        if(AppState.getCardOnFileFlag()==0 && AppState.getTransactionData().isRegistration()){
		        	isAuthorized = false;
		        	codeNumber = ResultCode.ACCION_NO_PERMITIDA.getCode();
		        	codeMessage = ResultCode.ACCION_NO_PERMITIDA.getMessage();
		        }
		        
		        if (isAuthorized) {
		            AppState.setAuthStatus(AuthStatus.AUTORIZADO);
		            String hash = null;
		            // LOGON is rewritten only when absent or when its stored checksum differs from
		            // this response's MD5. saveChecksums runs only after such a rewrite, once the
		            // save and the new checksum are in place.
		            boolean hasLogon = AppState.preferenceExists(1, "LOGON");
		            boolean isDirty = !hasLogon;
		            if(hasLogon){
		            	hash = AppState.getChecksum("LOGON");
		            	if(!hash.equals(responseData.getMd5Checksum())){
		            		isDirty = true;
		            	}
		            }
		            if(isDirty){
		            	if(hasLogon){  
		            		AppState.preferenceRemove(1,"LOGON");
		            	}
		            	// The stored checksum is updated right after the save, so the next
		            	// response is compared against this one.
		            	AppState.preferenceSave(1, "LOGON", responseData);
                        AppState.setChecksum("LOGON", responseData.getMd5Checksum());                
                  
		            AppState.saveChecksums();		            	
		            }
		        
		            // Configuration is parsed from the fresh response on every successful
		            // authentication, whether or not LOGON was rewritten.
		            AppState.parseConfig(responseData);

		             AppState.getActivity().resetLibrary();
		        }
		        else{
		             AppState.getActivity().resetLibrary();
		        	
			         AppState.setAuthStatus(AuthStatus.NO_AUTORIZADO);
			         
			         // codeNumber is null here when the response had no response_code tag and no
			         // veto applied.
			         AppState.getTransactionData().setResponseCode(codeNumber);
				    
			        // The activity is finished here only when a nonblank message came back, either
			        // from the service or from the ACCION_NO_PERMITIDA veto.
			        if (!StringUtils.isBlank(codeMessage)){
			              AppState.getTransactionData().setResponseMessage(codeMessage);
		                  AppState.getActivity().finishWithResult();				    
			        }
		        }
		      
	    }
	    
	    

	    return isAuthorized;
	  }


}
