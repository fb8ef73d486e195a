/*
 * Drives the card payment and card registration screens of an Android activity. onCreate checks
 * the launch extras, picks the service endpoint, starts the socket and global-process threads, and
 * builds a fixed frame: a title bar, an overlaid back button, a swappable content area and a
 * totals footer. When settings load and the state is authorized, a flow runnable is posted to the
 * UI thread. Screens are swapped in through showScreen, which also sets back-button visibility
 * from the screen ID it finds. The brand, saved-card list, card-data and confirmation builders
 * recreate the EditText fields held in instance fields, and processPayment validates them,
 * encrypts card data into the shared transaction object and sends the request on a background
 * thread. The static operationInProgress flag stops a second payment or delete from starting while
 * one runs.
 */
package com.galdevik.mc.boton;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdevik.mc.boton.data.ParametrosTable;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.DataField;
import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.entidades.SyncSettings;
import com.galdevik.mc.boton.entidades.installments.InstallmentInfo;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.ColorPalette;
import com.galdevik.mc.boton.model.PaymentActivity;
import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.store.AuthStatus;
import com.galdevik.mc.boton.store.Logger;
import com.galdevik.mc.boton.store.TripleDesCipher;
import com.galdevik.mc.boton.threads.ProcesosGlobalesThread;
import com.galdevik.mc.boton.threads.SocketThread;

import java.util.Locale;

public class Mediospago01thirdparties extends PaymentActivity {
	

    /**
     * View IDs for the title bar and for the root of each screen. showScreen and handleBack find
     * out which screen is shown by looking these IDs up inside contentLayout, so each screen ID
     * must stay unique within that subtree.
     */
    private int titleBarId = 10002;
    private int cardBrandScreenId = 10003;
    int cardDataScreenId = 10004;
    private int cardListScreenId = 10005;
    int confirmScreenId = 10006;
    private int footerId=10005;
    
    /**
     * Endpoint chosen in onCreate: the production address, replaced by the test address when the
     * entorno extra is "D", and finally overridable by a system property. Because it is static, it
     * holds the value from the most recent onCreate.
     */
    public static String serviceUrl;

	/**
	 * Pixel heights computed in onCreate from dp values that depend on screen width. Every screen
	 * builder reads them, so they must be set before any screen is built.
	 */
	private int headerHeight;
    int brandRowHeight;
    int rowHeight;
    int titleHeight;
    int buttonHeight;
    int footerHeight;
    
    /**
     * Text sizes in sp, also chosen in onCreate by screen width: 21 and 19 below 600 dp wide,
     * otherwise 30 and 28.
     */
    int titleTextSize;
    int textSize;
    
    /**
     * Maximum brand images per row on the brand screen. Only brands actually drawn count toward
     * it.
     */
    private int brandsPerRow = 3;

    

	static boolean isTestMode;
    
    /**
     * Listener instances built once, with this activity as their target.
     */
    View.OnClickListener clickListener = new CardChooseClickListener(this);
    View.OnLongClickListener longClickListener = new CardLongClickListener(this);
    
    private LinearLayout footerLayout;
    LinearLayout titleBar;
    LinearLayout contentLayout;
    private ImageView backButton;

    LinearLayout installmentsLayout;

    /**
     * Input fields reassigned every time buildCardDataScreen or buildConfirmScreen runs.
     * processPayment reads whatever the latest build left here, so a field the current screen did
     * not rebuild still refers to an earlier screen's view or is null.
     */
    EditText cardNumberField;
    EditText expiryField;
    EditText cvcField;
    EditText holderNameField;
    EditText emailField;
    EditText docTypeField;
    EditText docNumberField;
    EditText deferredField;
    EditText installmentsField;
    EditText aliasField;
    TextView rememberCheck;

    /**
     * Static guard against overlapping network work. processPayment and deleteCard set it before
     * starting a request and will not start while it is true. Because it is static, its value
     * carries over to a new instance of this activity.
     */
    static boolean operationInProgress = false;
    static boolean clickInProgress = false;
    /**
     * PUNTO DE ENTRADA PRINCIPAL
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	boolean testEnvironment = false;
        // Resets the shared state before initializing it against this context, so the new run
        // starts from reset values.
        AppState.resetState();
        AppState.initialize(this);
        
        ParametrosTable table = AppState.getParametrosTable();
        // Seeds the parameters table with one default SyncSettings row when the table is empty, so
        // later reads find a row.
        if (table.count() == 0) {
        	table.save(new SyncSettings(), null);
        }
        
        Logger.openLogFile();
        
        // Missing extras or unparseable parameters end the activity at once with result code 1001
        // and NO_PARAMETROS.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	
        	PaymentInfoE parameters = PaymentRequest.fromBundle(extras);
        	if (parameters == null) {
        		AppState.setResultCode(1001);
	        	AppState.getTransactionData().applyResult(ResultCode.NO_PARAMETROS);
        		this.finishWithResult();
        		return;
        	}
        // The authorization date must be exactly eight digits and the time exactly six. Both are
        // read from the transaction data held in AppState, not from the parsed parameters object.
        // For example, a time of "93015" fails because it has five digits.
        if (!StringUtils.regexFind("^[0-9]{8}$", AppState.getTransactionData().getAuthorizationDate()) || !StringUtils.regexFind("^[0-9]{6}$", AppState.getTransactionData().getAuthorizationTime())) {
        		AppState.setResultCode(1001);
	        	AppState.getTransactionData().applyResult(ResultCode.FECHA_HORA_INVALIDOS);
        		this.finishWithResult();
        		return;
        	}
            
		} else {
        	
        	AppState.setResultCode(1001);
        	AppState.getTransactionData().applyResult(ResultCode.NO_PARAMETROS);
    		this.finishWithResult();
    		return;
        }
        
        serviceUrl = "https://ws.payments.example/wcfEcommerceMobile";
        
        // extras is non-null here because the null case returned above. Only the value "D" selects
        // the test endpoint; a blank or any other value keeps production.
        String environment = extras.getString("entorno");
        if (!StringUtils.isBlank(environment)) {
        	testEnvironment = environment.equals("D");
        	if (testEnvironment) {
        		serviceUrl = "https://testws.payments.example/WCFEcommersMovilPruebas";
        	}
        }
        // la propiedad boton.serviceUrl apunta la libreria a otro servicio (p.ej. el de prueba local)
        serviceUrl = System.getProperty("boton.serviceUrl", serviceUrl);
        
        // Each stage reports its progress as text through the transaction data's handler.
        AppState.getTransactionData().sendToHandler("Iniciando Libreria Mastercard - Compañía Ejemplo");
        
        /*Inicia hilo de socket*/
        socketThread = new SocketThread();
        // The callback is registered on the static SocketThread before the thread starts, so it
        // has a target from its first moment.
        SocketThread.setCallback(this);        
        socketThread.start();
        
        /*Inicia thread Mc*/
        processesThread = new ProcesosGlobalesThread();
        // Both threads start before the frame below is built. onSettingsLoaded posts its work with
        // runOnUiThread, which, when called from another thread, queues that work behind this
        // onCreate.
        processesThread.start();
        
        refreshView();
        
        // Screen size must be read before the heights below, which all branch on the width in dp.
        readScreenSize();
        
        // Two size classes split at 600 dp of width. For example, a 360 dp wide phone gets a
        // dp(40) header, a dp(50) title row and dp(80) brand rows, while a 720 dp tablet gets 60,
        // 70 and 120.
        headerHeight = this.dp(this.getScreenWidthDp() < 600 ? 40 : 60);
        titleHeight = this.dp(this.getScreenWidthDp() < 600 ? 50 : 70);
        brandRowHeight = this.dp(this.getScreenWidthDp() < 600 ? 80 : 120);
        rowHeight = this.dp(this.getScreenWidthDp() < 600 ? 50 : 90);
        buttonHeight = this.dp(this.getScreenWidthDp() < 600 ? 80 : 120);
        footerHeight = this.dp(this.getScreenWidthDp() < 600 ? 50 : 90);
        
        titleTextSize = this.getScreenWidthDp() < 600 ? 21 : 30;
        textSize = this.getScreenWidthDp() < 600 ? 19 : 28;
        
        // The title bar spans the full width. The back button is a separate view laid over its
        // left end, not a child of it.
        titleBar = createTextRow(this, " Compañía Ejemplo", titleTextSize, headerHeight, -1, ColorPalette.PANTONE.parseColor());
        titleBar.setId(titleBarId);

        backButton = createImageView(this, loadImage("btn_back.png"));
        backButton.setClickable(true);
        
        backButton.setPadding(dp(5), 0, 0, 0);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts hidden; showScreen turns it on only for screens that have somewhere to go back
        // to.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new BackClickListener(this));
        
        contentLayout = createFillLayout(this);

        // The footer's ID must be set before relParamCL refers to it with ABOVE.
        footerLayout = buildTotalsLayout(titleTextSize);
        footerLayout.setId(footerId);
        
        // LAYOUT PRINCIPAL
        
        RelativeLayout.LayoutParams relParamTB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        relParamTB.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar.setLayoutParams(relParamTB);
        
        RelativeLayout.LayoutParams relParamBB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, headerHeight);
        relParamBB.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relParamBB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(relParamBB);
        
        RelativeLayout.LayoutParams relParamCL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content area is pinned between the title bar and the footer, so it takes whatever
        // height remains after both.
        relParamCL.addRule(RelativeLayout.BELOW, titleBar.getId());
        relParamCL.addRule(RelativeLayout.ABOVE, footerLayout.getId());
        //ImageView cabecera
        ImageView backImgView = createImageView(this, loadImage("mc_center.png"));
        backImgView.setPadding(10, 10, 10, 0);
        
        contentLayout.setLayoutParams(relParamCL);
        
        contentLayout.setBackground(loadImage("top_gray.png"));
        
        RelativeLayout.LayoutParams relParamFL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParamFL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The footer colour marks the test endpoint: one palette colour for test, light grey for
        // production.
        if (testEnvironment) {
        	footerLayout.setBackgroundColor(ColorPalette.ANOTHER.parseColor());
        	
        } else {
        	footerLayout.setBackgroundColor(Color.LTGRAY);
        }
        
        footerLayout.setLayoutParams(relParamFL);
        // A grey root with 1-pixel padding shows as a thin border around the whole frame.
        rootLayout.setBackgroundColor(Color.GRAY);
        rootLayout.setPadding(1, 1, 1, 1);
        
        // addView order sets drawing order. The back button is added after the title bar so it
        // draws on top of it.
        rootLayout.addView(titleBar);
        rootLayout.addView(backButton);
        rootLayout.addView(contentLayout);
        rootLayout.addView(footerLayout);
        
        setContentView(rootLayout);

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        // Authorization is rechecked every time the activity returns to the foreground; the
        // NO_AUTORIZADO state ends the activity with its stored result.
        if (AppState.getAuthStatus() == AuthStatus.NO_AUTORIZADO) {
        	finishWithResult();
        	return;
        }
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }

    /**
     * Replaces whatever the content area holds with the given screen, wrapped in a ScrollView when
     * scrollable is true, then sets back-button visibility from which screen ID is now present.
     */
    void showScreen(LinearLayout screen, boolean scrollable) {
    	contentLayout.removeAllViews();
    	
    	if (scrollable) {
    		ScrollView scrollView = new ScrollView(this);
    		scrollView.setLayoutParams(wrapWidthParams());
    		scrollView.addView(screen);
        	
        	contentLayout.addView(scrollView);
    	} else {
        	contentLayout.addView(screen);
    	}
    	
    	
    	// Checks run in this order and the first match wins. The card list never shows a back
    	// button, the confirmation screen always does, the brand screen only when saved cards
    	// exist, and the card-data screen only when more than one brand is enabled. Any screen
    	// without one of these IDs hides the button.
    	if (contentLayout.findViewById(cardListScreenId) != null) {
    		backButton.setVisibility(View.GONE);
    	} else if (contentLayout.findViewById(confirmScreenId) != null) {
    		backButton.setVisibility(View.VISIBLE);
    	} else if (contentLayout.findViewById(cardBrandScreenId) != null) {
    		if (AppState.getCards().size() > 0) {
    			backButton.setVisibility(View.VISIBLE);
    		} else {
    			backButton.setVisibility(View.GONE);
    		}
    	} else if (contentLayout.findViewById(cardDataScreenId) != null) {
        	if (AppState.getBrands().size() > 1) {
        		backButton.setVisibility(View.VISIBLE);
        	} else {
        		backButton.setVisibility(View.GONE);
        	}
        } else {
        	backButton.setVisibility(View.GONE);
        }
    }

    /**
	 * Seleccionar marca de tarjeta
	 */
    final LinearLayout buildCardBrandScreen() {
    	// Lays brands out in rows of at most brandsPerRow, walking all CardBrand values once with
    	// a single index shared across rows.
    	CardBrand[] cardBrands = CardBrand.values();
    	int cardIndex = 0;
    	
    	AppState.getTransactionData().sendToHandler("Screen:Selección de Tipo/Marca de Tarjeta");
    	
    	// Returning to brand choice drops any installment info found for a previously chosen card.
    	AppState.getTransactionData().setInstallmentInfo(null);
    	
    	LinearLayout screenLayout = createFillLayout(this);
    	screenLayout.setId(cardBrandScreenId);
    	
    	LinearLayout title = createLabelRow(this, "Seleccione la marca", titleTextSize+4, titleHeight, ColorPalette.PANTONE.parseColor());
    	screenLayout.setBackgroundColor(Color.TRANSPARENT);
    	screenLayout.addView(title);
    	
    	screenLayout.addView(createVerticalLayout(this,dp(1), dp(20)));
    	
 	   	while (cardIndex < cardBrands.length) {
 		   LinearLayout row = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, brandRowHeight);
 		   row.setOrientation(LinearLayout.HORIZONTAL);
 		   
 		   int cardCount = 0;
 		   boolean found = false;
 		   // The inner loop fills one row. Skipped values advance the index but not cardCount, so
 		   // each row holds up to three drawn images. For example, with brand image flag 0 and
 		   // four enabled brands, the first row shows three images and the second row one.
 		   while (cardIndex < cardBrands.length && cardCount < brandsPerRow) {
 			   CardBrand cardBrand = cardBrands[cardIndex ++];
 			   if (cardBrand == CardBrand.NONE) continue;
 			   boolean activeFlag = AppState.getBrands().containsKey(cardBrand.getCode());
 			   // Disabled brands are drawn greyed only when the brand image flag is non-zero; with
 			   // flag 0 they are left out entirely.
 			   if (AppState.getBrandImageFlag() == 0 && activeFlag == false) continue;
 			   
 			   found = true;
 			   // Enabled brands use the brand's own icon. Disabled ones use the brand code in
 			   // lowercase plus "_off.png".
 			   ImageView brandImage = createImageView(this, loadImage(activeFlag ? cardBrand.getIconName() : cardBrand.getCode().toLowerCase(Locale.getDefault()) + "_off.png"));
 			   LinearLayout.LayoutParams layoutParams = weightedParams();
 			   layoutParams.bottomMargin = dp(20);
 			   
 			   brandImage.setLayoutParams(layoutParams);
 			   brandImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
 			   // Each image carries its CardBrand as its view tag. Only enabled brands get a click
 			   // listener, so tapping a greyed image does nothing.
 			   brandImage.setTag(cardBrand);
 			   
 			   if (activeFlag == true) {
 				   brandImage.setClickable(true);
 				   brandImage.setOnClickListener(new BrandSelectClickListener(this));
 			   }
 			   
 			   row.addView(brandImage);
 			   
 			   cardCount ++;
 		   }
 		   
 		   // A pass that drew nothing adds no row, so trailing skipped values leave no empty row
 		   // at the end.
 		   if (found) {
 			   screenLayout.addView(row);
 		   }
 	   }
    	
    	screenLayout.addView(createVerticalLayout(this,dp(1), dp(15)));
    	
    	LinearLayout buttonsLayout = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
    	buttonsLayout.setGravity(Gravity.CENTER);
    	
    	ImageView cancelButton = createImageView(this, loadImage("btn_cancelar.png"));
        cancelButton.setLayoutParams(weightedParams());
        cancelButton.setClickable(true);
        cancelButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cancelButton.setOnClickListener(new CancelOperationClickListener(this));
        buttonsLayout.addView(cancelButton);
        
        screenLayout.addView(buttonsLayout);
    	
    	return screenLayout;
    }
    
    
    
    
	/**
	 * Lista de tarjetas
	 */
	final LinearLayout buildCardListScreen() {
		AppState.getTransactionData().sendToHandler("Screen:Lista de Tarjetas");
		
		// Opening the list clears any selected saved card, so the confirmation screen needs a new
		// selection each time.
		AppState.setSelectedCard(null);
		
		LinearLayout screenLayout = createFillLayout(this);
		screenLayout.setId(cardListScreenId);
		
		LinearLayout title = createLabelRow(this, "Seleccione tarjeta", titleTextSize+4, titleHeight, ColorPalette.PANTONE.parseColor());
	    screenLayout.setBackgroundColor(Color.TRANSPARENT);
	    screenLayout.addView(title);
	    
	    
	    screenLayout.addView(createVerticalLayout(this,dp(1), dp(3)));
		
	    ListView listView = new ListView(this);
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setLayoutParams(wrapWidthParams());
		
		listView.setItemsCanFocus(true);
		
		
		// The array is one longer than the saved-card map. Slot 0 is a synthetic "Adicionar
		// tarjeta" entry with brand NONE, followed by the saved cards in the map's iteration
		// order. For example, two saved cards give three entries.
		CardData[] cards = new CardData[AppState.getCards().size() + 1];
		int index = 0;
		
		cards[index ++] = new CardData(CardBrand.NONE, "Adicionar tarjeta", "");
		for (Object card : AppState.getCards().values()) cards[index ++] = (CardData) card;
		
		CardListAdapter adapter = new CardListAdapter(this, this, cards);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Blocking descendant focus makes each row as a whole receive focus and clicks, not any
		// child view inside it.
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		screenLayout.addView(listView);
		
		screenLayout.addView(createDivider(this,1));
		
		screenLayout.addView(createVerticalLayout(this,dp(1), dp(30)));
		
		LinearLayout buttonsLayout = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
    	buttonsLayout.setGravity(Gravity.CENTER);
    	
    	ImageView cancelButton = createImageView(this, loadImage("btn_cancelar.png"));
        cancelButton.setLayoutParams(weightedParams());
        cancelButton.setClickable(true);
        cancelButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cancelButton.setOnClickListener(new CloseClickListener(this));
        buttonsLayout.addView(cancelButton);
        
        screenLayout.addView(buttonsLayout);
    	
		return screenLayout;
		
	}
	
	
    
    final void handleBack() {
    	// Back navigation follows the screen order: the confirmation screen returns to the
    	// saved-card list.
    	if (contentLayout.findViewById(confirmScreenId) != null) {
    		showScreen(buildCardListScreen(), false);
    		return;
    	}
    	
    	// From brand choice, go to the list only when saved cards exist and card-on-file is
    	// enabled (flag 1); otherwise ask whether to leave.
    	if (contentLayout.findViewById(cardBrandScreenId) != null) {
    		if (AppState.getCards().size() > 0 && AppState.getCardOnFileFlag() == 1) {
    			contentLayout.removeAllViews();
    			
    			showScreen(buildCardListScreen(), false);
    			return;
    		}
    		
    		showCancelDialog();
    		return;
    	}
    	
    	// From card data, step back to brand choice when more than one brand is enabled, else to
    	// the saved-card list when cards exist, else ask whether to leave. For example, one
    	// enabled brand and no saved cards goes straight to the cancel dialog.
    	if (contentLayout.findViewById(cardDataScreenId) != null) {
    		if (AppState.getBrands().size() > 1) {
    			contentLayout.removeAllViews();
    			
    			showScreen(buildCardBrandScreen(), true);
    			return;
    		}
    		
    		if (AppState.getCards().size() > 0) {
    			contentLayout.removeAllViews();
    			
    			showScreen(buildCardListScreen(), false);
    			return;
    		}
    		
    		showCancelDialog();
    		return;
    	}
    	
    	// Any other screen, including the saved-card list itself, asks before leaving.
    	showCancelDialog();
    }
    
    /**
     * Both flows use the same Yes and No listeners; only the message differs between card
     * registration and payment.
     */
    private void showCancelDialog() {
    	AppState.getTransactionData().sendToHandler("Screen:Diálogo de Cancelar?");
    	
		if (AppState.getTransactionData().isRegistration()) {
			showConfirmDialog("CONFIRMACION", "¿Cancelar el registro de tarjeta?", new YesAnswerListener(this), new NoAnswerListener(this));
			
			return;
		}
		
		showConfirmDialog("CONFIRMACION", "¿ Salir de la opción de pago ?", new YesAnswerListener(this), new NoAnswerListener(this));
		
    }

    /**
     * The hardware back key is always consumed and routed to handleBack, so it never finishes the
     * activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	handleBack();
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    /**
     * Validates the form, fills the shared transaction object and starts the request. A null
     * cardData means the number, expiry, holder name and document come from the card-data fields.
     * A non-null one skips those and reads only CVC, email, deferred and installments, which are
     * the fields buildConfirmScreen recreates.
     */
    void processPayment(CardData cardData) {
    	
    	AppState.getTransactionData().sendToHandler("Iniciando proceso en Linea");
    	
    	PaymentRequest paymentInfo = AppState.getTransactionData();
    	// Card number, expiry and CVC are encrypted with a cipher keyed by the API key before
    	// being stored. Holder name, email and document are stored as typed.
    	TripleDesCipher cipher = new TripleDesCipher(AppState.getApiKey());
    	
    	if (cardData == null) {
    		// Spaces and slashes are stripped first, so an expiry typed with a slash between two
    		// pairs of digits counts as four characters and passes the check below.
    		String cardNumber = cardNumberField.getText().toString().replace(" ", "").trim();
    		String expiration = expiryField.getText().toString().replace("/", "").trim();
    		
    		// The minimum card length depends on the chosen brand: one brand needs at least 16
    		// digits, every other brand at least 12. No maximum is checked here.
    		if (AppState.getTransactionData().getCardInfo().getBrand() == CardBrand.MASTERCARD) {
	    		if (cardNumber.length() < 16) {
	    			showMessage("NUMERO DE TARJETA INVALIDO");
	    			return;
	    		}
    		} else {
    			if (cardNumber.length() < 12) {
        			showMessage("NUMERO DE TARJETA INVALIDO");
        			return;
        		}
    		}
	    		
			if (expiration.length() < 4) {
    			showMessage("VENCIMIENTO INVALIDO");
    			return;
    		}
    		
			paymentInfo.setCardNumber(cipher.encrypt(cardNumber));
	    	paymentInfo.setCardExpiration(cipher.encrypt(expiration));
    	}
    	
    	// CVC is required, with at least three characters, only while its field is visible. When
    	// the field is hidden, the encrypted three-zero value is stored instead, so the CVC is set
    	// on every path.
    	if (cvcField.getVisibility() == View.VISIBLE) {
    		String cvcValue = cvcField.getText().toString();
    		
    		if (cvcValue.length() < 3) {
    			showMessage("NUMERO DE CVC INVALIDO");
    			return;
    		}
    		
	    	paymentInfo.setCvc(cipher.encrypt(cvcValue));
    	} else {
	    	paymentInfo.setCvc(cipher.encrypt("000"));
    	}
    	
    	if (cardData == null) {
    		String holderName = holderNameField.getText().toString();
    		
    		if (StringUtils.isBlank(holderName)) {
    			showMessage("DEBE INGRESAR EL NOMBRE DEL TITULAR");
    			return;
    		}
    		
    		paymentInfo.setCardFullName(holderName);
    	}
    	
    	String email = emailField.getText().toString();
    	
    	// An empty email is accepted; a non-empty one must pass isValidEmail.
    	if (!StringUtils.isBlank(email) && !StringUtils.isValidEmail(email)) {
			showMessage("CORREO ELECTRONICO INVALIDO");
			return;
		}
    	
    	paymentInfo.setEmail(email);
    	
    	if (cardData == null) {
	    	String docTypeCode = docTypeField.getText().toString();
	    	String docNumber = docNumberField.getText().toString();
	    	String cardAlias = aliasField.getText().toString().trim();
	    	
	    	// The document type text is the key into the document type map. Text that matches no
	    	// key finds nothing and is rejected.
	    	DataField docType = (DataField) AppState.getDocumentTypes().get(docTypeCode);
	    	
	    	if (docType == null) {
	    		showMessage("TIPO DE DOCUMENTO INVALIDO");
	    		return;
	    	}
	    	
	    	paymentInfo.setDocType(docType);
	    	
	    	// The document number must be at least the type's max length and must match its
	    	// pattern. For example, with a max length of 8, a seven-digit number is rejected
	    	// before the pattern is tried. An alias is required only while the alias field is
	    	// visible.
	    	if (docNumber.length() < docType.getMaxLength() || !StringUtils.regexFind(docType.getPattern(), docNumber)) {
	    		showMessage("NUMERO DE DOCUMENTO INVALIDO");
    			return;
	    	} else if (aliasField.getVisibility() == View.VISIBLE && StringUtils.isBlank(cardAlias)) {
	    		showMessage("DEBE INGRESAR UN ALIAS");
    			return;
	    	}
	    	
	    	paymentInfo.setDocNumber(docNumber);
	    	// The alias field's visibility doubles as the save-card flag: visible sends 1,
	    	// anything else sends 0.
	    	paymentInfo.setSaveCard(aliasField.getVisibility() == View.VISIBLE ? 1 : 0);
	    	paymentInfo.setAlias(cardAlias);
    	}
    	
    	// An empty deferred value becomes "0"; installments go through padLeft with width 2 and
    	// fill "0".
    	String diferido = StringUtils.defaultIfEmpty(deferredField.getText().toString().trim(), "0");
    	String cuotas = StringUtils.padLeft(installmentsField.getText().toString().trim(), 2, "0");
    	
    	paymentInfo.setDeferred(diferido);
    	paymentInfo.setInstallments(cuotas);
    	
    	// The in-progress check comes after all field validation, so invalid input always gets its
    	// message. Once set here, the flag is not cleared anywhere in this method.
    	if (operationInProgress) return;
		operationInProgress = true;

    	
    	boolean isRegistration = AppState.getTransactionData().isRegistration();
    	
    	// A registration whose card info asks for amount validation, with a positive validation
    	// amount, first shows a confirmation dialog quoting that amount in the configured
    	// currency. The method then returns without calling startRequest, with the in-progress
    	// flag already set; RegisterConfirmListener is given cardData.
    	if (isRegistration && AppState.getTransactionData().getCardInfo().getValidateCardAmount() == 1 && AppState.getCardValidationAmount() > 0) {
    		vibrate();
    		showConfirmDialog("REGISTRAR TARJETA", "Se simulará un cobro de " + AppState.getCurrencySymbol() + " " + StringUtils.formatAmount(AppState.getCardValidationAmount()) + " en tu tarjeta de crédito, pero NO será cargado a tu cuenta ¿De acuerdo?", new RegisterConfirmListener(this, cardData), new CloseDialogListener(this));
    		return;
    	}
    	
    	startRequest(cardData);
    }
    
    
    void startRequest(CardData cardData) {
		// Each request runs on a new plain thread, keeping network work off the UI thread.
		// SendRequestTask receives this activity and the card.
		new Thread(new SendRequestTask(this, cardData)).start();
	}

	
    
    @Override
    public final void onSettingsLoaded() {
    	super.onSettingsLoaded();
    	
	    // The payment flow runnable is posted to the UI thread only when the state is AUTORIZADO;
	    // any other state does nothing here.
	    if (AppState.getAuthStatus() == AuthStatus.AUTORIZADO) {
	    	runOnUiThread(new PaymentFlowRunnable(this));
	    	return;
	    }
	    
    }

    /**
     * Datos de la tarjeta (registro o consumo)
     */
    LinearLayout buildCardDataScreen() {
    	// Both the logged screen name and the title switch between registration and payment
    	// wording.
    	AppState.getTransactionData().sendToHandler("Screen:Datos de " + (AppState.getTransactionData().isRegistration() ? "Registro" : "Consumo") + " de Tarjeta");
    	
    	LinearLayout screenLayout = createFillLayout(this);
    	screenLayout.setId(cardDataScreenId);
    	
    	LinearLayout title = createLabelRow(this, AppState.getTransactionData().isRegistration() ? "Registrar Tarjeta" : "Información de la Tarjeta", titleTextSize+4, titleHeight, ColorPalette.PANTONE.parseColor());
    	screenLayout.setBackgroundColor(Color.TRANSPARENT);
    	screenLayout.addView(title);
    	screenLayout.addView(createVerticalLayout(this, dp(1), dp(5)));
    	
    	LinearLayout cardNumberRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	cardNumberRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(cardNumberRow, 10, 0, 10, 0);
    	weightedParams();
    	
    	cardNumberField = new EditText(this);
    	// These numeric IDs are what setNextFocusDownId refers to below; the focus chain needs
    	// every field in it to have one.
    	cardNumberField.setId(706);
    	cardNumberField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	cardNumberField.setHint("Número de tarjeta");
    	Drawable brandIcon = loadImage(AppState.getTransactionData().getCardInfo().getBrand().getIconName());
    	// setCompoundDrawables draws each drawable at the bounds already set on it, so every icon
    	// gets explicit pixel bounds first.
    	brandIcon.setBounds(0, 0, 90, 60);
    	cardNumberField.setCompoundDrawables(brandIcon, null, null, null);
    	cardNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	cardNumberField.setTypeface(null, Typeface.BOLD);
    	cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	cardNumberField.setCompoundDrawablePadding(dp(8));
    	cardNumberField.setPadding(dp(10), 0, dp(10), 0);
    	cardNumberRow.addView(cardNumberField);
    	screenLayout.addView(cardNumberRow);
    	cardNumberField.addTextChangedListener(new CardNumberWatcher(this));
    	
    	LinearLayout expiryRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	expiryRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(expiryRow, 10, 0, 10, 0);
    	// One LayoutParams object from weightedParams is shared by the expiry, CVC, deferred and
    	// installments fields, so any change to it affects all four.
    	LinearLayout.LayoutParams fieldParams = weightedParams();
    	
    	expiryField = new EditText(this);
    	expiryField.setId(707);
    	// When registering without CVC validation, the expiry field takes the whole row, matching
    	// the CVC field that is hidden further down.
    	if (AppState.getTransactionData().isRegistration() && AppState.getTransactionData().getCardInfo().getValidateCvc() == 0) {
    		expiryField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	} else {
    		expiryField.setLayoutParams(fieldParams);
    	}
    	expiryField.setHint("Vence");
    	Drawable calendarIcon = loadImage("calendar_24.png");
    	calendarIcon.setBounds(0, 0, 80, 60);
    	expiryField.setCompoundDrawables(calendarIcon, null, null, null);
    	expiryField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	expiryField.setTypeface(null, Typeface.BOLD);
    	expiryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	expiryField.setCompoundDrawablePadding(dp(8));
    	expiryField.setPadding(dp(10), 0, dp(10), 0);
    	expiryRow.addView(expiryField);
    	expiryField.setEnabled(true);
    	expiryField.addTextChangedListener(new ExpiryDateWatcher(this));
    	
    	cvcField = new EditText(this);
    	cvcField.setId(708);
    	cvcField.setLayoutParams(fieldParams);
    	cvcField.setHint("CVC2");
    	Drawable secureIcon = loadImage("code_secure_29.png");
    	secureIcon.setBounds(0, 0, 70, 70);
    	Drawable helpIcon = loadImage("question_32.png");
    	helpIcon.setBounds(0, 0, 90, 80);
    	cvcField.setCompoundDrawables(secureIcon, null, null, null);
    	cvcField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// The password transformation masks the digits as they are typed, while the numeric
    	// keyboard stays.
    	cvcField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	cvcField.setTypeface(null, Typeface.BOLD);
    	cvcField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	cvcField.setCompoundDrawablePadding(dp(8));
    	cvcField.setPadding(dp(10), 0, dp(10), 0);
    	cvcField.setVisibility(View.VISIBLE);
    	expiryRow.addView(cvcField);
    	// Same condition as the expiry width above. With the CVC field hidden, processPayment
    	// sends the fixed zero CVC.
    	if (AppState.getTransactionData().isRegistration() && AppState.getTransactionData().getCardInfo().getValidateCvc() == 0) {
    		cvcField.setVisibility(View.GONE);
    		expiryField.setHint("Fecha de expiración");
    	}
    	cvcField.addTextChangedListener(new ClipLengthWatcher(this));
    	screenLayout.addView(expiryRow);
    	
    	// The installments row is built GONE, and nothing in this method shows it again.
    	installmentsLayout = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	installmentsLayout.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(installmentsLayout, 20, 0, 20, 0);
    	
    	deferredField = new EditText(this);
    	deferredField.setId(709);
    	deferredField.setLayoutParams(fieldParams);
    	deferredField.setHint("Diferido");
    	Drawable deferredIcon = loadImage("combobox_24.png");
    	deferredIcon.setBounds(0, 0, 85, 60);
    	deferredField.setCompoundDrawables(deferredIcon, null, null, null);
    	deferredField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	deferredField.setTypeface(null, Typeface.BOLD);
    	deferredField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	deferredField.setCompoundDrawablePadding(dp(8));
    	deferredField.setPadding(dp(10), 0, dp(10), 0);
    	installmentsLayout.addView(deferredField);
    	deferredField.addTextChangedListener(new DeferredWatcher(this));
    	
    	installmentsField = new EditText(this);
    	installmentsField.setId(713);
    	installmentsField.setLayoutParams(fieldParams);
    	installmentsField.setHint("Cuotas");
    	Drawable installmentsIcon = loadImage("combobox_24.png");
    	installmentsIcon.setBounds(0, 0, 75, 70);
    	installmentsField.setCompoundDrawables(installmentsIcon, null, null, null);
    	installmentsField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	installmentsField.setTypeface(null, Typeface.BOLD);
    	installmentsField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	installmentsField.setCompoundDrawablePadding(dp(8));
    	installmentsField.setPadding(dp(10), 0, dp(10), 0);
    	installmentsLayout.addView(installmentsField);
    	installmentsField.addTextChangedListener(new InstallmentsWatcher(this));
    	installmentsLayout.setVisibility(View.GONE);
    	screenLayout.addView(installmentsLayout);
    	
    	LinearLayout holderRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	holderRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(holderRow, 10, 0, 10, 0);
    	
    	holderNameField = new EditText(this);
    	holderNameField.setId(710);
    	holderNameField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	holderNameField.setHint("Nombre completo");
    	Drawable personIcon = loadImage("person_29.png");
    	personIcon.setBounds(0, 0, 70, 65);
    	holderNameField.setCompoundDrawables(personIcon, null, null, null);
    	holderNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    	holderNameField.setTypeface(null, Typeface.BOLD);
    	holderNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	holderNameField.setCompoundDrawablePadding(dp(8));
    	holderNameField.setPadding(dp(10), 0, dp(10), 0);
    	// The holder name is prefilled from the buyer's first and last names joined by one space.
    	holderNameField.setText(AppState.getTransactionData().getBuyer().getFirstName() + " " + AppState.getTransactionData().getBuyer().getLastName());
    	holderRow.addView(holderNameField);
    	screenLayout.addView(holderRow);
    	
    	LinearLayout emailRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	emailRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(emailRow, 10, 0, 10, 0);
    	
    	emailField = new EditText(this);
    	emailField.setId(711);
    	emailField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	emailField.setHint("Correo electrónico");
    	Drawable emailIcon = loadImage("email_29.png");
    	emailIcon.setBounds(0, 0, 75, 65);
    	emailField.setCompoundDrawables(emailIcon, null, null, null);
    	emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    	emailField.setTypeface(null, Typeface.BOLD);
    	emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	emailField.setCompoundDrawablePadding(dp(8));
    	emailField.setPadding(dp(10), 0, dp(10), 0);
    	emailField.setText(AppState.getTransactionData().getBuyer().getEmail());
    	emailRow.addView(emailField);
    	screenLayout.addView(emailRow);
    	
    	LinearLayout documentRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	documentRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(documentRow, 10, 0, 10, 0);
    	LinearLayout.LayoutParams documentParams = weightedParams();
    	
    	docTypeField = new EditText(this);
    	docTypeField.setId(720);
    	docTypeField.setLayoutParams(documentParams);
    	docTypeField.setHint("Tipo doc");
    	Drawable docIcon = loadImage("doc_48.png");
    	docIcon.setBounds(0, 0, 80, 80);
    	Drawable arrowIcon = loadImage("down_arrow.png");
    	arrowIcon.setBounds(0, 0, 42, 42);
    	docTypeField.setCompoundDrawables(docIcon, null, arrowIcon, null);
    	docTypeField.setInputType(InputType.TYPE_CLASS_TEXT);
    	docTypeField.setTypeface(null, Typeface.BOLD);
    	docTypeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	docTypeField.setCompoundDrawablePadding(dp(8));
    	docTypeField.setPadding(dp(10), 0, dp(10), 0);
    	// The document type starts as the buyer document's key, the same kind of key
    	// processPayment looks up in the document type map.
    	docTypeField.setText(AppState.getTransactionData().getBuyer().getDocument().getKey());
    	docTypeField.setEnabled(true);
    	// el tipo de documento solo se elige desde el diálogo
    	docTypeField.setKeyListener(null);
    	// The field stays enabled and clickable, so taps and focus changes still reach their
    	// listeners even though typing is disabled.
    	docTypeField.setClickable(true);
    	docTypeField.setOnClickListener(new HideKeyboardClickListener(this));
    	docTypeField.setOnFocusChangeListener(new FocusClickListener(this));
    	documentRow.addView(docTypeField);
    	
    	docNumberField = new EditText(this);
    	docNumberField.setId(712);
    	docNumberField.setLayoutParams(documentParams);
    	docNumberField.setHint("Número");
    	docNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	docNumberField.setTypeface(null, Typeface.BOLD);
    	docNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	docNumberField.setCompoundDrawablePadding(dp(8));
    	docNumberField.setPadding(dp(10), 0, dp(10), 0);
    	docNumberField.setText(AppState.getTransactionData().getBuyer().getDocNumber());
    	documentRow.addView(docNumberField);
    	screenLayout.addView(documentRow);
    	docNumberField.addTextChangedListener(new DocNumberWatcher(this));
    	
    	LinearLayout aliasRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	aliasRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(aliasRow, 10, 0, 10, 0);
    	
    	rememberCheck = createTextView(this, " Recordar", textSize - 3);
    	rememberCheck.setLayoutParams(documentParams);
    	// The tag holds the check state as a string, starting at "0", with check_off as the
    	// matching icon.
    	rememberCheck.setTag("0");
    	Drawable checkIcon = loadImage("check_off.png");
    	checkIcon.setBounds(0, 0, 60, 60);
    	rememberCheck.setCompoundDrawables(checkIcon, null, null, null);
    	rememberCheck.setTextColor(Color.GRAY);
    	rememberCheck.setClickable(true);
    	rememberCheck.setGravity(Gravity.CENTER_VERTICAL);
    	rememberCheck.setOnClickListener(new CheckToggleClickListener(this));
    	aliasRow.addView(rememberCheck);
    	
    	aliasField = new EditText(this);
    	if (AppState.getTransactionData().isRegistration()) {
    		aliasField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	} else {
    		aliasField.setLayoutParams(documentParams);
    	}
    	aliasField.setHint("Alias tarjeta");
    	aliasField.setInputType(InputType.TYPE_CLASS_TEXT);
    	aliasField.setTypeface(null, Typeface.BOLD);
    	aliasField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	aliasField.setCompoundDrawablePadding(dp(8));
    	aliasField.setPadding(dp(10), 0, dp(10), 0);
    	// The alias starts INVISIBLE, so it keeps its space in the row. processPayment treats its
    	// visibility as the save-card choice.
    	aliasField.setVisibility(View.INVISIBLE);
    	aliasRow.addView(aliasField);
    	// The remember and alias row is attached only when card-on-file is enabled (flag 1).
    	if (AppState.getCardOnFileFlag() == 1) {
    		screenLayout.addView(aliasRow);
    	}
    	
    	screenLayout.addView(createVerticalLayout(this, dp(1), dp(5)));
    	
    	// en registro la tarjeta siempre se guarda
    	if (AppState.getTransactionData().isRegistration()) {
    		// performClick runs the same toggle listener a user tap would, and it runs before the
    		// check is hidden.
    		rememberCheck.performClick();
    		rememberCheck.setVisibility(View.GONE);
    		aliasField.setHint("Alias de tarjeta");
    	}
    	
    	// Focus order skips hidden fields by testing each field's own visibility: expiry goes to
    	// CVC when CVC is shown, otherwise to deferred, installments or holder name in that order.
    	// getVisibility reports the field's own flag, not its row's.
    	cardNumberField.setNextFocusDownId(expiryField.getId());
    	if (cvcField.getVisibility() == View.VISIBLE) {
    		expiryField.setNextFocusDownId(cvcField.getId());
    	} else if (deferredField.getVisibility() == View.VISIBLE) {
    		expiryField.setNextFocusDownId(deferredField.getId());
    	} else if (installmentsField.getVisibility() == View.VISIBLE) {
    		expiryField.setNextFocusDownId(installmentsField.getId());
    	} else {
    		expiryField.setNextFocusDownId(holderNameField.getId());
    	}
    	
    	if (deferredField.getVisibility() == View.VISIBLE) {
    		if (installmentsField.getVisibility() == View.VISIBLE) {
    			deferredField.setNextFocusDownId(installmentsField.getId());
    		} else {
    			deferredField.setNextFocusDownId(holderNameField.getId());
    		}
    	}
    	
    	if (installmentsField.getVisibility() == View.VISIBLE) {
    		installmentsField.setNextFocusDownId(holderNameField.getId());
    	}
    	
    	// The chain ends at the document number; the document type field is not part of it.
    	holderNameField.setNextFocusDownId(emailField.getId());
    	emailField.setNextFocusDownId(docNumberField.getId());
    	
    	LinearLayout buttonsLayout = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
    	buttonsLayout.setGravity(Gravity.CENTER);
    	
    	ImageView cancelButton = createImageView(this, loadImage("btn_cancelar.png"));
    	cancelButton.setLayoutParams(weightedParams());
    	cancelButton.setClickable(true);
    	cancelButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	cancelButton.setOnClickListener(new CancelButtonListener(this));
    	buttonsLayout.addView(cancelButton);
    	
    	Drawable payImage;
    	// Only the button image depends on the flow; registration and payment both use
    	// PayClickListener.
    	if (AppState.getTransactionData().isRegistration()) {
    		payImage = loadImage("btn_registrar.png");
    	} else {
    		payImage = loadImage("btn_pagar.png");
    	}
    	
    	ImageView payButton = createImageView(this, payImage);
    	payButton.setLayoutParams(weightedParams());
    	payButton.setClickable(true);
    	payButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	payButton.setOnClickListener(new PayClickListener(this));
    	buttonsLayout.addView(payButton);
    	
    	screenLayout.addView(buttonsLayout);
    	cvcField.setFocusable(true);
    	
    	return screenLayout;
    }

    /**
     * Confirmación de consumo con tarjeta guardada
     */
    LinearLayout buildConfirmScreen() {
    	AppState.getTransactionData().sendToHandler("Screen:Confirmación de Consumo");
    	// Precondition: a saved card has been selected. Every card detail on this screen is read
    	// from it.
    	CardData card = AppState.getSelectedCard();
    	
    	LinearLayout screenLayout = createFillLayout(this);
    	screenLayout.setId(confirmScreenId);
    	
    	LinearLayout title = createLabelRow(this, "Usted está pagando con:", titleTextSize+4, titleHeight, ColorPalette.PANTONE.parseColor());
    	screenLayout.setBackgroundColor(Color.TRANSPARENT);
    	screenLayout.addView(title);
    	screenLayout.addView(createVerticalLayout(this, dp(1), dp(10)));
    	
    	// Worked example: with brandRowHeight at dp(80), a screen of at most 320 by 480 dp gets a
    	// 40 dp image row. Anything wider or taller keeps the full 80.
    	int imageHeight = brandRowHeight;
    	readScreenSize();
    	// en pantallas pequeñas la imagen ocupa la mitad del alto
    	LinearLayout imageLayout = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, imageHeight / (getScreenHeightDp() <= 480 && getScreenWidthDp() <= 320 ? 2 : 1));
    	imageLayout.setGravity(Gravity.CENTER);
    	
    	ImageView cardImage = createImageView(this, loadImage(card.getBrand().getIconName()));
    	cardImage.setLayoutParams(weightedParams());
    	cardImage.setClickable(true);
    	cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	cardImage.setOnClickListener(new NoOpClickListener(this));
    	imageLayout.addView(cardImage);
    	screenLayout.addView(imageLayout);
    	
    	// The card value and masked PAN are read-only labels; only CVC, installments and email can
    	// be edited on this screen.
    	screenLayout.addView(createLabelRow(this, card.getValue(), textSize, LinearLayout.LayoutParams.WRAP_CONTENT, Color.GRAY));
    	screenLayout.addView(createLabelRow(this, card.getMaskedPan(), textSize - 2, LinearLayout.LayoutParams.WRAP_CONTENT, ColorPalette.GRAY34.parseColor()));
    	screenLayout.addView(createVerticalLayout(this, dp(1), dp(15)));
    	
    	LinearLayout cvcRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	cvcRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(cvcRow, 10, 0, 10, 0);
    	LinearLayout.LayoutParams fieldParams = weightedParams();
    	
    	TextView confirmLabel = createColoredText(this, "Confirmación:", textSize, Typeface.BOLD, ColorPalette.LIGHTGRAY.parseColor());
    	confirmLabel.setLayoutParams(fieldParams);
    	cvcRow.addView(confirmLabel);
    	
    	cvcField = new EditText(this);
    	cvcField.setLayoutParams(fieldParams);
    	cvcField.setHint("CVC2");
    	Drawable secureIcon = loadImage("code_secure_29.png");
    	secureIcon.setBounds(0, 0, 75, 70);
    	Drawable helpIcon = loadImage("question_32.png");
    	helpIcon.setBounds(0, 0, 90, 80);
    	cvcField.setCompoundDrawables(secureIcon, null, null, null);
    	cvcField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	cvcField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	cvcField.setTypeface(null, Typeface.BOLD);
    	cvcField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	cvcField.setCompoundDrawablePadding(dp(8));
    	cvcField.setPadding(dp(10), 0, dp(10), 0);
    	cvcField.setVisibility(View.VISIBLE);
    	cvcRow.addView(cvcField);
    	cvcField.addTextChangedListener(new MaxLengthWatcher(this));
    	
    	// CVC is skipped only for a card with validation 1 when the CVC flag is 0 or the amount is
    	// at most the CVC amount limit. For example, an amount of 50 with a limit of 100 hides it.
    	// The row becomes GONE and the field INVISIBLE, so processPayment sends the fixed zero
    	// CVC.
    	if (card.getCardValidation() == 1 && (AppState.getCvcFlag() == 0 || AppState.getTransactionData().getAmount() <= AppState.getCvcAmountLimit())) {
    		cvcField.setVisibility(View.INVISIBLE);
    		cvcRow.setVisibility(View.GONE);
    	}
    	screenLayout.addView(cvcRow);
    	
    	installmentsLayout = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	installmentsLayout.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(installmentsLayout, 10, 0, 10, 0);
    	
    	deferredField = new EditText(this);
    	deferredField.setLayoutParams(fieldParams);
    	deferredField.setHint("Diferido");
    	Drawable deferredIcon = loadImage("combobox_24.png");
    	deferredIcon.setBounds(0, 0, 75, 70);
    	deferredField.setCompoundDrawables(deferredIcon, null, null, null);
    	deferredField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	deferredField.setTypeface(null, Typeface.BOLD);
    	deferredField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	deferredField.setCompoundDrawablePadding(dp(8));
    	deferredField.setPadding(dp(10), 0, dp(10), 0);
    	// Installments are hidden for registration or when the installments flag is 0. The BIN
    	// lookup below can still change this.
    	if (AppState.getTransactionData().isRegistration() || AppState.getInstallmentsFlag() == 0) {
    		installmentsLayout.setVisibility(View.GONE);
    	}
    	installmentsLayout.addView(deferredField);
    	deferredField.addTextChangedListener(new ConfirmDeferredWatcher(this));
    	
    	installmentsField = new EditText(this);
    	installmentsField.setLayoutParams(fieldParams);
    	installmentsField.setHint("Cuotas");
    	Drawable installmentsIcon = loadImage("combobox_24.png");
    	installmentsIcon.setBounds(0, 0, 75, 70);
    	installmentsField.setCompoundDrawables(installmentsIcon, null, null, null);
    	installmentsField.setInputType(InputType.TYPE_CLASS_NUMBER);
    	installmentsField.setTypeface(null, Typeface.BOLD);
    	installmentsField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	installmentsField.setCompoundDrawablePadding(dp(8));
    	installmentsField.setPadding(dp(10), 0, dp(10), 0);
    	installmentsLayout.addView(installmentsField);
    	installmentsField.addTextChangedListener(new ConfirmInstallmentsWatcher(this));
    	
    	// Deferred and installments on the shared transaction are set to "0" every time this
    	// screen is built.
    	AppState.getTransactionData().setDeferred("0");
    	AppState.getTransactionData().setInstallments("0");
    	
    	// el BIN (6 primeros dígitos) define si hay cuotas o diferido
    	String bin = card.getMaskedPan().substring(0, 6);
    	// The lookup key is the first six characters of the masked PAN, so the masked PAN must
    	// have at least six characters.
    	InstallmentInfo installmentInfo = (InstallmentInfo) AppState.getInstallments().get(bin);
    	if (installmentInfo != null) {
    		AppState.getTransactionData().setInstallmentInfo(installmentInfo);
    		// When the card has neither positive installments nor positive deferred months, the
    		// row stays hidden. Otherwise the row appears only with installments flag 1. A field
    		// whose count is zero becomes INVISIBLE rather than GONE, so the other field keeps its
    		// share of the row. For example, 6 installments and 0 deferred shows only the
    		// installments field.
    		if (installmentInfo.getInstallments() <= 0 && installmentInfo.getDeferred() <= 0) {
    			installmentsLayout.setVisibility(View.GONE);
    		} else {
    			if (AppState.getInstallmentsFlag() == 1) {
    				installmentsLayout.setVisibility(View.VISIBLE);
    			}
    			installmentsField.setVisibility(installmentInfo.getInstallments() > 0 ? View.VISIBLE : View.INVISIBLE);
    			deferredField.setVisibility(installmentInfo.getDeferred() > 0 ? View.VISIBLE : View.INVISIBLE);
    		}
    	} else {
    		installmentsLayout.setVisibility(View.GONE);
    	}
    	screenLayout.addView(installmentsLayout);
    	
    	LinearLayout emailRow = createVerticalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    	emailRow.setOrientation(LinearLayout.HORIZONTAL);
    	setMargins(emailRow, 10, 0, 10, 0);
    	
    	emailField = new EditText(this);
    	emailField.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    	emailField.setHint("Correo electrónico");
    	Drawable emailIcon = loadImage("email_29.png");
    	emailIcon.setBounds(0, 0, 75, 65);
    	emailField.setCompoundDrawables(emailIcon, null, null, null);
    	emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    	emailField.setTypeface(null, Typeface.BOLD);
    	emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	emailField.setCompoundDrawablePadding(dp(8));
    	emailField.setPadding(dp(10), 0, dp(10), 0);
    	// Email is prefilled from the saved card, not from the buyer as on the card-data screen.
    	emailField.setText(card.getEmail());
    	emailRow.addView(emailField);
    	screenLayout.addView(emailRow);
    	
    	screenLayout.addView(createVerticalLayout(this, dp(1), dp(15)));
    	
    	LinearLayout buttonsLayout = createHorizontalLayout(this, LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
    	buttonsLayout.setGravity(Gravity.CENTER);
    	
    	ImageView cancelButton = createImageView(this, loadImage("btn_cancelar.png"));
    	cancelButton.setLayoutParams(weightedParams());
    	cancelButton.setClickable(true);
    	cancelButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	cancelButton.setOnClickListener(new ConfirmCancelClickListener(this));
    	buttonsLayout.addView(cancelButton);
    	
    	ImageView payButton = createImageView(this, loadImage("btn_pagar.png"));
    	payButton.setLayoutParams(weightedParams());
    	payButton.setClickable(true);
    	payButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	payButton.setOnClickListener(new PayButtonListener(this));
    	buttonsLayout.addView(payButton);
    	
    	screenLayout.addView(buttonsLayout);
    	
    	return screenLayout;
    }

    /**
     * Starts a token deletion on a background thread unless another operation is running. A second
     * call while one is running returns silently, with no message.
     */
    void deleteCard(CardData cardData) {
    	if (cardData == null) {
    		showMessage("TARJETA INVALIDA");
    		return;
    	}
    	
    	if (!operationInProgress) {
    		operationInProgress = true;
    		AppState.getTransactionData().sendToHandler("Iniciando eliminación en Linea");
    		new Thread(new DeleteTokenTask(this, cardData)).start();
    	}
    }

    /**
     * Label helper that delegates to createColoredText with bold type.
     */
    static TextView createCardLabel(Context context, String text, int textSize, int style, int color) {
    	return createColoredText(context, text, textSize, Typeface.BOLD, color);
    }

    /**
     * Lists the document type keys in the map's iteration order. DocTypeSelectListener gets the
     * same array, so a chosen index maps back to its key, and processPayment later looks that key
     * up in the same map.
     */
    void showDocTypesDialog() {
    	AppState.getTransactionData().sendToHandler("Screen:Tipos de documento");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setNegativeButton("CANCELAR", new CancelDialogListener(this));
    	
    	CharSequence[] docTypes = new CharSequence[AppState.getDocumentTypes().size()];
    	int index = 0;
    	for (Object docType : AppState.getDocumentTypes().values()) docTypes[index ++] = ((DataField) docType).getKey();
    	
    	builder.setIcon(loadImage("mc_logo.png"));
    	builder.setTitle("TIPOS DE DOCUMENTO");
    	builder.setItems(docTypes, new DocTypeSelectListener(this, docTypes));
    	builder.show();
    }
    
}
