/*
 * Keeps the application's shared state in static fields: the Android context, the database helper,
 * table accessors created on first use, the current payment request and selected card, navigation
 * result values, and merchant settings read from the remote configuration. initialize must run
 * before anything that reaches the context, because checksums, preferences, connectivity checks,
 * getActivity and the end of parseConfig all read the stored context. resetState clears the
 * per-operation values and the remote-config maps, and parseConfig fills them again from a tagged
 * text response. After filling them, parseConfig calls back the activity's onSettingsLoaded.
 * Checksums are read once from a pipe-separated file into memory and are written back only when
 * saveChecksums is called.
 */
package com.galdevik.mc.boton.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdevik.mc.boton.data.DatalocalTable;
import com.galdevik.mc.boton.data.LogonEstadoTable;
import com.galdevik.mc.boton.data.ParametrosTable;
import com.galdevik.mc.boton.data.TbLogonTable;
import com.galdevik.mc.boton.data.ValorRecord;
import com.galdevik.mc.boton.data.rangos.GruposTable;
import com.galdevik.mc.boton.data.rangos.PosTable;
import com.galdevik.mc.boton.data.rangos.RangoBinTable;
import com.galdevik.mc.boton.data.rangos.Tabla2Table;
import com.galdevik.mc.boton.data.rangos.Tabla3Table;
import com.galdevik.mc.boton.data.rangos.Tabla4Table;
import com.galdevik.mc.boton.util.Logger;
import com.galdevik.mc.boton.util.LogBuffer;
import com.galdevik.mc.boton.entidades.CardE;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.DataField;
import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.entidades.installments.InstallmentInfo;
import com.galdevik.mc.boton.libreria.FileUtils;
import com.galdevik.mc.boton.libreria.PukallCipher;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.Language;
import com.galdevik.mc.boton.model.PaymentActivity;
import com.galdevik.mc.boton.model.Storable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class AppState implements Storable
{
	/**
	 * Set by initialize or setContext; getActivity casts it to PaymentActivity, so it must be one
	 * whenever that cast runs.
	 */
	private static Context context;
    private static DatabaseHelper databaseHelper;

	// información variable en el tiempo
	private static String apiLogin;
	/**
	 * Read by parseConfig when it builds the cipher key for a new encrypted key, so it should be
	 * set before a configuration containing Llaveenc is parsed.
	 */
	private static String merchantCode;
	private static String orderNumber;

	private static final String PREFERENCES_FILE = "mpos";

	// servicios AppState
	private static DatalocalTable datalocalTable;
	private static LogonEstadoTable logonEstadoTable;
	private static TbLogonTable tbLogonTable;
	private static ParametrosTable parametrosTable;
	private static GruposTable gruposTable;
	private static PosTable posTable;
	private static Tabla2Table tabla2Table;
	private static Tabla3Table tabla3Table;
	private static Tabla4Table tabla4Table;
	private static RangoBinTable rangoBinTable;

	//
	// acceso a componentes servicios centrales
	//
    public static LogonEstadoTable getLogonEstadoTable() {
    	if (logonEstadoTable == null) {
    		logonEstadoTable = new LogonEstadoTable();
    	}
    	return logonEstadoTable;
    }

    public static DatalocalTable getDatalocalTable() {
    	if (datalocalTable == null) {
    		datalocalTable = new DatalocalTable();
    	}
    	return datalocalTable;
    }

    public static TbLogonTable getTbLogonTable() {
    	if (tbLogonTable == null) {
    		tbLogonTable = new TbLogonTable();
    	}
    	return tbLogonTable;
    }

    public static GruposTable getGruposTable() {
    	if (gruposTable == null) {
    		gruposTable = new GruposTable();
    	}
    	return gruposTable;
    }

    public static PosTable getPosTable() {
    	if (posTable == null) {
    		posTable = new PosTable();
    	}
    	return posTable;
    }

    public static RangoBinTable getRangoBinTable() {
    	if (rangoBinTable == null) {
    		rangoBinTable = new RangoBinTable();
    	}
    	return rangoBinTable;
    }

    public static Tabla2Table getTabla2Table() {
    	if (tabla2Table == null) {
    		tabla2Table = new Tabla2Table();
    	}
    	return tabla2Table;
    }

    public static Tabla3Table getTabla3Table() {
    	if (tabla3Table == null) {
    		tabla3Table = new Tabla3Table();
    	}
    	return tabla3Table;
    }

    public static Tabla4Table getTabla4Table() {
    	if (tabla4Table == null) {
    		tabla4Table = new Tabla4Table();
    	}
    	return tabla4Table;
    }


	//
	// interfaces con componentes android
	//
    public static void initialize(Context c) {
    	// se crea el administrador de base de datos
        AppState.databaseHelper = new DatabaseHelper(c);
        // The context is kept along with the helper, so later calls that need files, preferences
        // or services work; setContext replaces only the context, not the helper.
        AppState.context = c;
    }

    /**
     * Swaps the context, for example when another activity comes to the front, without rebuilding
     * the database helper created in initialize.
     */
    public static void setContext(Context c) {
    	AppState.context = c;
    }

    public static DatabaseHelper getDatabaseHelper() {
    	return AppState.databaseHelper;
    }

    public static Context getContext() {
    	return AppState.context;
    }

    /**
     * Throws ClassCastException if the stored context is not a PaymentActivity; parseConfig relies
     * on this cast to report that loading has finished.
     */
    public static PaymentActivity getActivity() {
    	return (PaymentActivity)AppState.context;
    }

	//
	// objetos de intercambio
	//
    private static PaymentRequest transactionData;
    private static CardData selectedCard;

    /**
     * Only drops the references; the next getTransactionData or getSelectedCard call then creates
     * a fresh empty object.
     */
    public static void resetOperation() {
    	Logger.logDebug("INICIANDO OPERACION");
        // datos de registro previo de tarjeta
        transactionData = null;
        selectedCard = null;
    }

    /**
     * Never returns null: a missing request is created on demand, so callers can fill fields on it
     * directly.
     */
    public static PaymentRequest getTransactionData() {
    	if (transactionData == null) {
    		transactionData = new PaymentRequest();
    	}
    	return transactionData;
    }

    public static ParametrosTable getParametrosTable() {
    	if (parametrosTable == null) {
    		parametrosTable = new ParametrosTable();
    	}
    	return parametrosTable;
    }

    /**
     * Like getTransactionData, this returns a new empty CardData when none is set, including after
     * setSelectedCard(null).
     */
    public static CardData getSelectedCard() {
    	if (selectedCard == null) {
    		selectedCard = new CardData();
    	}
    	return selectedCard;
    }

    public static void setSelectedCard(CardData card) {
    	selectedCard = card;
    }

	// variables temporales en AppState
    private static boolean operating = false;	// dispositivo en uso / efectuando operación
    private static boolean busy = false;
    /**
     * -1 after resetState, meaning no merchant request is in progress.
     */
    private static int requestCode;		// código de petición del comercio

    /**
     * Starts at 60 and is replaced by app_timeout in parseConfig; resetState does not restore it,
     * so a configured value stays for later operations.
     */
    private static int timeoutSeconds = 60;     // tiempo maximo por operación

	// intenciones activas
    private static Intent resultIntent = null;	// intent del resultado
    private static int resultCode;

	/**
	 * Returns the per-operation and remote-config values to their starting state, but leaves
	 * timeoutSeconds, cardValidationAmount, currencySymbol, the installments map and the merchant
	 * identity values as they were.
	 */
	public static void resetState() {
    	operating = false;
    	requestCode = -1;
    	resultCode = -1;
    	resultIntent = null;
    	setBusy(false);
    	authStatus = AuthStatus.NONE;

    	// se crean los nuevos datos para una nueva operación
    	resetOperation();

		// datos de comercio configurados remotamente
        cvcFlag = 0;
        cvcAmountLimit = 0;
        installmentsFlag = 0;
        brandImageFlag = 0;
        // Set to 1 here even though the field starts at 0, so the value before and after the first
        // resetState differs.
        cardOnFileFlag = 1;

        // registros cargados de la configuración remota
        cards = null;
        brands = null;
        documentTypes = null;
    }

    public static boolean isOperating() {
    	return operating;
    }

    public static void setOperating(boolean operating) {
    	AppState.operating = operating;
    }

    /**
     * Null until loadChecksums first runs; it then maps each checksum name to its stored value.
     */
    private static Hashtable checksums;

    // datos de comercio
	private static String apiKey;
	private static String transactionMerchantCode;
	private static String encryptedKey;
	private static String currencySymbol;
	private static Language language = Language.ESPAÑOL;

    // flags de comercio
    private static int cvcFlag = 0;
    private static double cvcAmountLimit = 0;
    /**
     * Holds 0 until the first resetState or parseConfig sets it.
     */
    private static int cardOnFileFlag;
    private static double cardValidationAmount = 0;
    private static int installmentsFlag = 0;
    private static int brandImageFlag = 0;

	// configuración remota
	private static HashMap installments;		// permite la consulta de cuotas en MEMORIA
	/**
	 * Stored cards keyed by token id; LinkedHashMap keeps them in the order the configuration
	 * listed them.
	 */
	private static LinkedHashMap cards;
	/**
	 * Brand records keyed by CardE.getKey(); parseConfig never clears this map, so a later call
	 * overwrites entries with the same key and keeps the rest.
	 */
	private static LinkedHashMap brands;
	/**
	 * Document types keyed by their type code, each mapped to a DataField carrying the length and
	 * the validation pattern.
	 */
	private static LinkedHashMap documentTypes;
	private static AuthStatus authStatus = AuthStatus.NONE;		// estado de la autorizacion del servicio

	public static AuthStatus getAuthStatus() {
  		return authStatus;
	}

	public static void setAuthStatus(AuthStatus status) {
		authStatus = status;
	}

	// manejador de sumas de verificacion
    public static String getChecksum(String name) {
        String value;
        // A name with no stored checksum yields a fixed default string rather than null.
        value = StringUtils.defaultIfNull((String)loadChecksums().get(name), "00000000");
        return value;
    }

    /**
     * Changes only the in-memory table; nothing reaches the file until saveChecksums runs.
     */
    public static void setChecksum(String name, String checksum) {
        loadChecksums().put(name, checksum);
    }

    /**
     * Writes each entry as "name|value", one per line, to the same file loadChecksums reads. The
     * line order follows Hashtable enumeration, not insertion order, and the result is whatever
     * FileUtils.writeLines reports.
     */
    public static boolean saveChecksums() {
    	Vector lines = new Vector();
    	// Calling loadChecksums first guarantees that the checksums field used inside the loop is
    	// not null.
    	Enumeration chk = loadChecksums().keys();
    	while (chk.hasMoreElements()) {
    		String checksum;
    		String algorithm = (String)chk.nextElement();
            checksum = (String)checksums.get(algorithm);
    		lines.addElement(algorithm+"|"+checksum);
    	}
    	// se guarda el archivo de checksums
    	String path = AppState.getContext().getFilesDir()+"/checksum_txt";
    	boolean saved = FileUtils.writeLines(lines, path);
    	return saved;
    }

    /**
     * Reads the file only on the first call; later calls return the cached table even if the file
     * has changed. For example, the line "crc|1A2B" stores key crc with value 1A2B, while a line
     * without a pipe gives fewer than two parts and is skipped. Parts after the second are
     * ignored.
     */
    private static Hashtable loadChecksums() {
    	if (checksums != null) {
    		return checksums;
    	}
    	checksums = new Hashtable();
    	// si no esta cargado el checksum, se carga, desde el listado leido del archivo
    	String path = AppState.getContext().getFilesDir()+"/checksum_txt";
    	Vector lines = FileUtils.readLines(path);
    	for (int i = 0; i < lines.size(); i++) {
    		String[] values = StringUtils.split((String)lines.elementAt(i), "|");
    		if (values.length > 1) {
        		checksums.put(values[0], values[1]);
    		}
    	}
    	return checksums;
    }

	// manejador de internet
    public static boolean hasInternet() {
        NetworkInfo nInfo;
        ConnectivityManager cm = null;
        nInfo = null;
        try {
            cm = (ConnectivityManager)AppState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            nInfo = cm.getActiveNetworkInfo();
        }
        catch(Exception e) {
            Logger.logDebug("hayInternet:"+e.getMessage());
        }
        // no hay red
        if (nInfo == null) {
            // A true result needs all three checks to pass: an active network exists, it is
            // connected and it is available.
            return false;
        }
        // la red no está conectada
        if (!nInfo.isConnected()) {
            return false;
        }
        // la red no está disponible
        if (!nInfo.isAvailable()) {
            return false;
        }
        // alguna red está disponible
        Logger.logDebug("hayInternet:"+nInfo.isConnected());
        return true;
    }

	/**
	 * Synchronized on the AppState class, like isBusy, so a read and a write of the flag never
	 * interleave.
	 */
	public static synchronized void setBusy(boolean b) {
    	// el parametro se ignora, siempre se libera el estado
    	busy = false;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static synchronized boolean isBusy() {
    	return busy;
    }

    public static String getMerchantCode() {
    	return merchantCode;
    }

    public static void setMerchantCode(String merchantCode) {
    	AppState.merchantCode = merchantCode;
    }

    // servicios de tablas estaticas, para almacenar datos en el telefono
    private static SharedPreferences preferences;

    //
    // guardado de atributos de la aplicación
    //
	private static SharedPreferences getPreferences() {
        // The preferences file is looked up once and cached; the first call needs a valid context.
        SharedPreferences p = preferences;
        if (p == null) {
            p = AppState.getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            preferences = p;
        }
        return p;
    }

    public static void preferenceSave(int uid, String key, LogBuffer val) {
        byte[] bytes;
        int globalPreferences = 1;		// 1:global, 0:privada
    	// Every exception, including a missing context, is only logged, so the caller gets no sign
    	// that the save failed.
    	try {
    		if (globalPreferences == 1) {
    			// guardado en SharedPreferences (global para la aplicación)
        		SharedPreferences.Editor editor = getPreferences().edit();
        		// se convierte el dato en hexadecimal
        		editor.putString(key, PukallCipher.toHex(val.getBytes())).commit();
    		}
    		else {
    			// guardado cifrado en la tabla local
    			bytes = val.getBytes();
                String key_code = "REPLACE_WITH_KEY";
                byte[] value_encoded = PukallCipher.encryptText(bytes, key_code, false);
    			DatalocalTable table = AppState.getDatalocalTable();
    			ValorRecord lastRecord = new ValorRecord();
    			lastRecord.setCampo(key);
    			LogBuffer record = new LogBuffer();
    			record.appendBytes(value_encoded);
    			lastRecord.setValor(record);
    			if (lastRecord.isActive()) {
    				table.delete(lastRecord);
    			}
    			table.save(lastRecord, null);
    		}
    	}
    	catch (Exception e) {
    		Logger.logDebug("preferenceSave: "+e.getMessage());
        }
    }

    /**
     * Checks only the SharedPreferences file, which is where preferenceSave writes.
     */
    public static boolean preferenceExists(int uid, String key) {
    	boolean exists;
        exists = getPreferences().contains(key);
        return exists;
    }

    public static void preferenceRemove(int uid, String key) {
        // commit removes the key synchronously, so an immediate preferenceExists returns false.
        getPreferences().edit().remove(key).commit();
    }

    public static String getDataDirectory() {
        // Logger builds its log_files folder under this path, so changing it moves the log file
        // too.
        return FileUtils.getExternalPath()+"/procesos";
    }

    public static void setLegacyFlag(boolean isLegacy) {
    	// sin efecto
    }

	//
	// variables de navegacion en android
	//
	public static void setRequestCode(int idx) {
		requestCode = idx;
	}

	public static int getRequestCode() {
		return requestCode;
	}

	public static Intent getResultIntent() {
		return resultIntent;
	}

	public static void setResultIntent(Intent intent) {
		resultIntent = intent;
	}

	public static int getResultCode() {
		return resultCode;
	}

	public static void setResultCode(int code) {
		resultCode = code;
	}

    /**
     * Created empty on demand; parseConfig clears it and then fills it from the Bin, Diferido and
     * Cuotas lists.
     */
    public static HashMap getInstallments() {
    	if (installments == null) {
    		installments = new HashMap();
    	}
    	return installments;
    }

    public static String getOrderNumber() {
    	return AppState.orderNumber;
    }

    public static void setOrderNumber(String orderNumber) {
    	// número de pedido del comercio
    	AppState.orderNumber = orderNumber;
    }

    //
    // opciones de procesamiento remoto
    //
    public static LinkedHashMap getCards() {
    	if (cards == null) {
    		cards = new LinkedHashMap();
    	}
    	return cards;
    }

    public static LinkedHashMap getBrands() {
    	if (brands == null) {
    		brands = new LinkedHashMap();
    	}
    	return brands;
    }

    /**
     * Pulls values out of the decoded response text with regular expressions rather than an XML
     * parser. A scalar field keeps its earlier value when its tag is absent. Cards and
     * installments are cleared first, but brands and document types are only added to or
     * overwritten. The method ends by calling the activity, so the context must be a
     * PaymentActivity.
     */
    public static void parseConfig(LogBuffer data) {
    	String xml = data.toEncodedString();
    	String[] values;
    	String[] value;

    	// Cleared before parsing so that cards or installments missing from this response do not
    	// survive from an earlier one.
    	getCards().clear();
		getInstallments().clear();

    	// regexGroups returns null when nothing matches; otherwise only the first match,
    	// values[0], is used for these single settings.
    	values = StringUtils.regexGroups("<MERCHANT_FLAG_CVC>(\\d+)</MERCHANT_FLAG_CVC>", xml);
    	if (values != null) {
    		cvcFlag = StringUtils.toInt(values[0]);
        }
    	// atributo leido pero no utilizado
    	values = StringUtils.regexGroups("<merchant_cvc_1ra_compra>(\\d+)</merchant_cvc_1ra_compra>", xml);
    	if (values != null) {
    		StringUtils.toInt(values[0]);
    	}
    	values = StringUtils.regexGroups("<merchant_flag_CardOnFile>(\\d+)</merchant_flag_CardOnFile>", xml);
    	if (values != null) {
    		cardOnFileFlag = StringUtils.toInt(values[0]);
        }
    	values = StringUtils.regexGroups("<merchant_amount_limit_cvc>(.+)</merchant_amount_limit_cvc>", xml);
    	if (values != null) {
    		cvcAmountLimit = StringUtils.toDouble(values[0]);
    	}
    	values = StringUtils.regexGroups("<MERCHANT_FLAG_CUOTAS>(\\d+)</MERCHANT_FLAG_CUOTAS>", xml);
    	if (values != null) {
    		installmentsFlag = StringUtils.toInt(values[0]);
    	}
    	values = StringUtils.regexGroups("<MERCHANT_BRAND_IMAGE>(\\d+)</MERCHANT_BRAND_IMAGE>", xml);
    	if (values != null) {
    		AppState.brandImageFlag = StringUtils.toInt(values[0]);
    	}
    	value = StringUtils.regexGroups("<transaction_currency_symbol>(.+)</transaction_currency_symbol>", xml);
    	if (value != null) {
    		// Once set, this overrides the default that getCurrencySymbol would otherwise supply.
    		currencySymbol = value[0];
    	}
    	value = StringUtils.regexGroups("<merchant_monto_validacion_tarjeta>(.+)</merchant_monto_validacion_tarjeta>", xml);
    	if (value != null) {
    		cardValidationAmount = StringUtils.toDouble(value[0]);
    	}

    	// timeout de la aplicacion
    	value = StringUtils.regexGroups("<app_timeout>(\\d+)</app_timeout>", xml);
    	// Only digits match, so the timeout is read as a whole number of seconds.
    	if (value != null) {
    		timeoutSeconds = StringUtils.toInt(value[0]);
    	}

        // marcas de tarjeta soportadas
        int p1 = 0;
        String SUB_BRAND_BEGIN = "<brand>";
        String SUB_BRAND_END = "</brand>";
        while(true) {
            p1 = xml.indexOf(SUB_BRAND_BEGIN, p1);
            int p2;
        	if (p1 == -1) {
        		break;
        	}
            p2 = xml.indexOf(SUB_BRAND_END, p1);
            if (p2 == -1) {
            	break;
            }
            // The slice starts at "<brand>" and stops just before "</brand>", so the inner tags
            // and their own closing tags are all inside it.
            String data2 = xml.substring(p1, p2);
            // la siguiente busqueda continua desde el cierre de la marca
            p1 = p2;
            // tipo de tarjeta
            String code = StringUtils.regexGroup("<brand_type>(.+)</brand_type>", data2);
            // indicador de cvc de la marca
            String brandCvc = StringUtils.regexGroup("<brand_cvc>(.+)</brand_cvc>", data2);
            // longitud del cvc
            String cvcLength = StringUtils.regexGroup("<brand_lon_cvc>(\\d+)</brand_lon_cvc>", data2);
            // validacion de tarjeta por monto
            String validateAmount = StringUtils.regexGroup("<brand_validar_tarjeta_monto>(\\d+)</brand_validar_tarjeta_monto>", data2);

            // agotamiento de datos disponibles
            if (code == null || cvcLength == null) {
                // The skip is safe because p1 was already moved past this block, so the loop
                // cannot return to the same brand.
                continue;
            }
            // construccion del registro de tarjeta
            CardE card = new CardE();
            card.setBrand(CardBrand.fromCode(code));
            card.setValidateCvc(StringUtils.toInt(brandCvc));
            card.setCvcLength(StringUtils.toInt(cvcLength));
            card.setValidateCardAmount(StringUtils.toInt(validateAmount));
            // rangos de tarjeta (una marca se puede dividir en muchos rangos tambien)
            String[] bin_ini = StringUtils.regexGroups("<bin_ini>(\\d+)</bin_ini>", data2);
            String[] bin_fin = StringUtils.regexGroups("<bin_fin>(\\d+)</bin_fin>", data2);
            // ciclo de procesamiento de rangos, solo con un fin por cada inicio
            Logger.logDebug("MARCA:"+card.getBrand().getCode());
            // Ranges are paired by index and kept only when both lists exist with equal counts.
            // For example, bin_ini [400000, 450000] with bin_fin [449999, 459999] yields
            // 400000-449999 and 450000-459999. Otherwise the brand is stored with no ranges.
            if (bin_ini != null && bin_fin != null && bin_ini.length == bin_fin.length) {
                for (int i = 0; i < bin_ini.length; i++) {
                    String[] range = new String[2];
                    range[0] = bin_ini[i];
                    range[1] = bin_fin[i];
                    card.getItems().add(range);
                    Logger.logDebug("RANGO:"+range[0]+"-"+range[1]);
                }
            }
            // A later brand with the same key replaces the earlier one in the map.
            getBrands().put(card.getKey(), card);
            Logger.logDebug("--------------------------");
        }

    	// cuota de interes diferido
    	String[] bin = StringUtils.regexGroups("<Bin>(\\d+)</Bin>", xml);
    	// These lists are read from the whole text and paired by index, and entries are loaded
    	// only when all three counts match. For example, Bin [411111, 522222], Diferido [1, 0] and
    	// Cuotas [6, 3] give two entries, while a third Bin value alone loads none.
    	if (bin != null && bin.length > 0) {
        	String[] diferido = StringUtils.regexGroups("<Diferido>(.+)</Diferido>", xml);
        	String[] cuotas = StringUtils.regexGroups("<Cuotas>(.+)</Cuotas>", xml);
        	if (diferido != null && cuotas != null) {
        		if (bin.length == diferido.length && bin.length == cuotas.length) {
        			for (int i = 0; i < bin.length; i++) {
            			// se construye el registro de diferido
                		InstallmentInfo item = new InstallmentInfo();
                		// bin en tarjeta
                		item.setKey(bin[i]);
                		// opcion de diferido en tarjeta
                		item.setDeferred(StringUtils.toInt(diferido[i]));
                		// numero de cuotas en tarjeta
                		item.setInstallments(StringUtils.toInt(cuotas[i]));
                		// se agrega en la lista de tarjetas registradas
                		getInstallments().put(item.getKey(), item);
            		}
        		}
        	}
    	}

        // tarjetas registradas previamente
        value = StringUtils.regexGroups("<car_token_id>(.+)</car_token_id>", xml);
        // se realiza la carga de tarjetas existentes para facilitar el compra con tarjetas previamente usadas
        if (value != null) {
        	// Token ids set how many cards are expected; every other list is compared against this
        	// count.
        	String[] token_id = value;
        	// datos de cada tarjeta
        	String[] card_brand = StringUtils.regexGroups("<card_brand>(.+)</card_brand>", xml);
            String[] card_mask = StringUtils.regexGroups("<card_mask>(.+)</card_mask>", xml);
            String[] card_alias = StringUtils.regexGroups("<card_alias>(.+)</card_alias>", xml);
            String[] card_mail = StringUtils.regexGroups("<card_mail>(.*)</card_mail>", xml);
            String[] card_validation = StringUtils.regexGroups("<card_validation>(.+)</card_validation>", xml);
            // ciclo de registro de tarjeta, solo si cada tarjeta trae todos sus datos
            boolean complete = card_brand != null && card_mask != null && card_alias != null && card_mail != null
                    && card_brand.length == token_id.length && card_mask.length == token_id.length
                    && card_alias.length == token_id.length && card_mail.length == token_id.length;
            // Brand, mask, alias and mail must all be present with one value per token, or no card
            // is loaded. Mail uses (.*), so an empty mail still counts, and validation is
            // optional.
            for (int i = 0; complete && i < token_id.length; i++) {
            	// se crea la informacion de tarjeta
                CardData card = new CardData(CardBrand.fromCode(card_brand[i]), card_alias[i], card_mask[i], card_mail[i]);
                card.setTokenId(token_id[i]);
                if (card_validation != null && card_validation.length == token_id.length) {
                	card.setCardValidation(StringUtils.toInt(card_validation[i]));
                }
	    		// Keyed by token id, so a repeated token keeps only its last card.
	    		getCards().put(card.getTokenId(), card);
	    	}
        }
        // tipos de documento de identidad
        value = StringUtils.regexGroups("<document_type>(.+)</document_type>", xml);
        if (value != null) {
            String[] document_type = value;
            // longitudes por cada tipo de documento
            String[] document_long = StringUtils.regexGroups("<document_lon>(\\d+)</document_lon>", xml);
            // expresiones regulares de validacion
            String[] document_regexp = StringUtils.regexGroups("<document_regular_exp>(.+)</document_regular_exp>", xml);
            // se guarda el total de tipos de documento soportados
            if (document_long != null && document_type.length == document_long.length) {
            	// Types and lengths must pair one to one. The regex list is used only when its
            	// count also matches, otherwise every type gets an empty pattern. The map stores
            	// whatever setPattern returns.
            	for (int i = 0; i < document_long.length; i++) {
                	// se crea la sub-tabla de datos de los tipos de documento
                    DataField record = new DataField(document_type[i], StringUtils.toInt(document_long[i]));
                    // si se soportan expresiones regulares, se agrega una custom
                    String mask = document_regexp != null && document_regexp.length == document_type.length ? document_regexp[i] : "";
                    // guardado
                    getDocumentTypes().put(document_type[i], record.setPattern(mask));
                }
            }
        }

        // el resultado se lee pero no se utiliza
        StringUtils.regexGroups("<Resultado>(.+)</Resultado>", xml);
        // nueva llave cifrada
        value = StringUtils.regexGroups("<Llaveenc>(.+)</Llaveenc>", xml);
        if (value != null) {
	    	TripleDesCipher enc;
            String key;
        	String llaveenc = value[0];
            // The cipher key starts with "00" followed by merchantCode; if merchantCode is null,
            // Java string concatenation inserts the text "null".
            key = "00"+merchantCode+"KEY_SUFFIX_HERE";
            enc = new TripleDesCipher(key);
            key = enc.decrypt(llaveenc);
    		// Only a masked marker is logged, so the decrypted key never reaches the debug log.
    		Logger.logDebug("NUEVA LLAVE:***");
    		encryptedKey = key;
        }

        // se notifica a la actividad el fin de la carga
        AppState.getActivity().onSettingsLoaded();
    }

    public static String getApiLogin() {
		return AppState.apiLogin;
	}

	public static void setApiLogin(String apiLogin) {
		AppState.apiLogin = apiLogin;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static void setApiKey(String apiKey) {
		AppState.apiKey = apiKey;
	}

    public static Language getLanguage() {
		return AppState.language;
	}

	public static void setLanguage(Language language) {
		AppState.language = language;
	}

	public static int getCvcFlag() {
		return cvcFlag;
	}

	public static double getCvcAmountLimit() {
		return cvcAmountLimit;
	}

	public static int getInstallmentsFlag() {
		return installmentsFlag;
	}

    public static int getBrandImageFlag() {
        return AppState.brandImageFlag;
    }

	public static LinkedHashMap getDocumentTypes() {
		if (documentTypes == null) {
			documentTypes = new LinkedHashMap();
		}
		return documentTypes;
	}

	public static boolean isReady() {
		// Always true, so callers that wait on readiness never block.
		return true;
	}

    public static String getTransactionMerchantCode() {
		return transactionMerchantCode;
	}

	public static void setTransactionMerchantCode(String transactionMerchantCode) {
		AppState.transactionMerchantCode = transactionMerchantCode;
	}

    public static String getCurrencySymbol() {
    	// Without a configured symbol, a fixed default is stored and returned from then on.
    	if (currencySymbol == null) {
    		currencySymbol = "S/.";
    	}
    	return currencySymbol;
    }

    public static double getCardValidationAmount() {
		return cardValidationAmount;
	}

    public static int getCardOnFileFlag() {
		return cardOnFileFlag;
	}

	public static void setCardOnFileFlag(int cardOnFileFlag) {
		AppState.cardOnFileFlag = cardOnFileFlag;
	}

}
