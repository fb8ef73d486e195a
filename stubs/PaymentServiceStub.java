/*
 * STAND-IN: servicio web de pagos de prueba (SOAP sobre HTTPS) para la libreria del boton de pago.
 * No es el servicio real. Atiende en localhost los cuatro metodos que llama la libreria
 * (Autentica_Purchase, Autoriza_Purchase, Registra_Card, Elimina_Token_Card) con los comercios,
 * marcas, rangos BIN y tarjetas guardadas del archivo de datos (stubs/merchants.txt). Los tokens de
 * tarjeta viven en memoria mientras corre. El certificado autofirmado para localhost y su almacen de
 * confianza se crean con keytool en el directorio de llaves la primera vez.
 *
 * Uso: java stubs/PaymentServiceStub.java [puerto] [archivo de datos] [directorio de llaves]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PaymentServiceStub {

    public static final String PASSWORD = "changeit";

    /** Marca del comercio: codigo, indicador y longitud de CVC, validacion por monto y rangos BIN. */
    static final class Brand {
        String code;
        String cvcFlag;
        int cvcLength;
        String amountValidation;
        List<long[]> ranges = new ArrayList<>();
    }

    /** Tarjeta guardada (token) de un comprador. */
    static final class SavedCard {
        String token;
        String brand;
        String mask;
        String alias;
        String mail;
        String validation;
    }

    static final class Merchant {
        String apiLogin;
        String apiKey;
        String merchantCode;
        String country = "PE";
        Map<String, String> settings = new LinkedHashMap<>();
        Map<String, Brand> brands = new LinkedHashMap<>();
        List<String[]> installments = new ArrayList<>();
        List<String[]> documents = new ArrayList<>();
        // tarjetas por comprador: buyer_token_id|buyer_merchant_id
        Map<String, List<SavedCard>> cards = new LinkedHashMap<>();
    }

    private final List<Merchant> merchants = new ArrayList<>();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private final HttpsServer server;

    public PaymentServiceStub(int port, File dataFile, File keyDir) throws Exception {
        load(dataFile);
        File keyStore = ensureKeyStores(keyDir);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Crea con keytool el certificado de localhost (server.p12) y el almacen de confianza (trust.p12). */
    public static File ensureKeyStores(File dir) throws Exception {
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "trust.p12");
        if (keyStore.exists() && trustStore.exists()) {
            return keyStore;
        }
        dir.mkdirs();
        keyStore.delete();
        trustStore.delete();
        File cert = new File(dir, "server.cer");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
        return keyStore;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + output);
        }
    }

    // ---------------------------------------------------------------- datos

    private void load(File dataFile) throws Exception {
        Merchant merchant = null;
        for (String raw : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("[merchant]")) {
                merchant = new Merchant();
                merchants.add(merchant);
                continue;
            }
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            String[] parts = value.split("\\|", -1);
            switch (key) {
                case "api_login": merchant.apiLogin = value; break;
                case "api_key": merchant.apiKey = value; break;
                case "merchant_code": merchant.merchantCode = value; break;
                case "country": merchant.country = value; break;
                case "brand": {
                    // codigo|brand_cvc|brand_lon_cvc|brand_validar_tarjeta_monto|ini-fin,ini-fin
                    Brand brand = new Brand();
                    brand.code = parts[0];
                    brand.cvcFlag = parts[1];
                    brand.cvcLength = Integer.parseInt(parts[2]);
                    brand.amountValidation = parts[3];
                    for (String range : parts[4].split(",")) {
                        if (range.isEmpty()) {
                            continue;  // marca sin rangos BIN
                        }
                        String[] limits = range.split("-");
                        brand.ranges.add(new long[] {Long.parseLong(limits[0]), Long.parseLong(limits[1])});
                    }
                    merchant.brands.put(brand.code, brand);
                    break;
                }
                case "installments": merchant.installments.add(parts); break;  // bin|diferido|cuotas
                case "document": merchant.documents.add(parts); break;         // tipo|longitud|expresion
                case "card": {
                    // buyer_token_id|buyer_merchant_id|numero|alias|correo|card_validation
                    Brand brand = brandOf(merchant, parts[2]);
                    saveCard(merchant, parts[0] + "|" + parts[1], brand == null ? "" : brand.code, parts[2],
                            parts[3], parts[4], parts[5]);
                    break;
                }
                default: merchant.settings.put(key, value);
            }
        }
    }

    private synchronized SavedCard saveCard(Merchant merchant, String buyer, String brand, String number,
                                            String alias, String mail, String validation) {
        SavedCard card = new SavedCard();
        card.token = "TK" + sequence.incrementAndGet();
        card.brand = brand;
        card.mask = mask(number);
        card.alias = alias;
        card.mail = mail;
        card.validation = validation;
        merchant.cards.computeIfAbsent(buyer, k -> new ArrayList<>()).add(card);
        return card;
    }

    private static Brand brandOf(Merchant merchant, String number) {
        for (Brand brand : merchant.brands.values()) {
            if (inRange(brand, number)) {
                return brand;
            }
        }
        return null;
    }

    private static boolean inRange(Brand brand, String number) {
        if (number.length() < 6) {
            return false;
        }
        long bin = Long.parseLong(number.substring(0, 6));
        for (long[] range : brand.ranges) {
            if (bin >= range[0] && bin <= range[1]) {
                return true;
            }
        }
        return false;
    }

    static String mask(String number) {
        StringBuilder masked = new StringBuilder(number.substring(0, 6));
        for (int i = 6; i < number.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - 4)).toString();
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
            String method = action.substring(action.lastIndexOf('/') + 1).replace("\"", "");
            int start = body.indexOf("<![CDATA[");
            int end = body.indexOf("]]>", start);
            Map<String, String> request = start < 0 || end < 0 ? new LinkedHashMap<>()
                    : parseTags(body.substring(start + 9, end));
            String result;
            switch (method) {
                case "Autentica_Purchase": result = authenticate(request); break;
                case "Autoriza_Purchase": result = authorize(request, false); break;
                case "Registra_Card": result = authorize(request, true); break;
                case "Elimina_Token_Card": result = deleteToken(request); break;
                default: result = null;
            }
            byte[] reply;
            int status = 200;
            if (result == null) {
                status = 500;
                reply = ("Metodo desconocido: " + method).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                        + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>\r\n"
                        + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + escape("<" + method + "_Result>\r\n" + result + "</" + method + "_Result>")
                        + "</" + method + "Result></" + method + "Response>\r\n"
                        + "</s:Body></s:Envelope>\r\n").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseTags(String xml) {
        Map<String, String> tags = new LinkedHashMap<>();
        Matcher matcher = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
        while (matcher.find()) {
            tags.put(matcher.group(1), unescape(matcher.group(2)));
        }
        return tags;
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">\r\n";
    }

    // codigo y mensaje de respuesta del servicio
    private static String status(String code, String message) {
        return tag("response_code", code) + tag("response_message", message);
    }

    private Merchant merchantOf(Map<String, String> request) {
        for (Merchant merchant : merchants) {
            if (merchant.apiLogin.equals(request.get("api_login")) && merchant.apiKey.equals(request.get("api_key"))
                    && merchant.merchantCode.equals(request.get("merchant_code"))) {
                return merchant;
            }
        }
        return null;
    }

    private static String buyerOf(Map<String, String> request) {
        return request.getOrDefault("buyer_token_id", "") + "|" + request.getOrDefault("buyer_merchant_id", "");
    }

    // ---------------------------------------------------------------- metodos

    private String authenticate(Map<String, String> request) {
        Merchant merchant = merchantOf(request);
        if (merchant == null) {
            return status("01", "CREDENCIALES DE COMERCIO INVALIDAS");
        }
        StringBuilder reply = new StringBuilder(status("00", "AUTENTICACION CORRECTA"));
        for (Map.Entry<String, String> setting : merchant.settings.entrySet()) {
            reply.append(tag(setting.getKey(), setting.getValue()));
        }
        reply.append("<brands>\r\n");
        for (Brand brand : merchant.brands.values()) {
            reply.append("<brand>").append(tag("brand_type", brand.code)).append(tag("brand_cvc", brand.cvcFlag))
                    .append(tag("brand_lon_cvc", brand.cvcLength)).append(tag("brand_validar_tarjeta_monto", brand.amountValidation));
            for (long[] range : brand.ranges) {
                reply.append("<range>").append(tag("bin_ini", range[0])).append(tag("bin_fin", range[1])).append("</range>");
            }
            reply.append("</brand>\r\n");
        }
        reply.append("</brands>\r\n<options>\r\n");
        for (String[] option : merchant.installments) {
            reply.append("<option>").append(tag("Bin", option[0])).append(tag("Diferido", option[1]))
                    .append(tag("Cuotas", option[2])).append("</option>\r\n");
        }
        reply.append("</options>\r\n<documents>\r\n");
        for (String[] document : merchant.documents) {
            reply.append("<document>").append(tag("document_type", document[0])).append(tag("document_lon", document[1]))
                    .append(tag("document_regular_exp", document[2])).append("</document>\r\n");
        }
        reply.append("</documents>\r\n<cards>\r\n");
        synchronized (this) {
            for (SavedCard card : merchant.cards.getOrDefault(buyerOf(request), new ArrayList<>())) {
                reply.append("<card>").append(tag("car_token_id", card.token)).append(tag("card_brand", card.brand))
                        .append(tag("card_mask", card.mask)).append(tag("card_alias", card.alias))
                        .append(tag("card_mail", card.mail)).append(tag("card_validation", card.validation))
                        .append("</card>\r\n");
            }
        }
        return reply.append("</cards>\r\n").toString();
    }

    /** Compra (Autoriza_Purchase) o registro de tarjeta (Registra_Card). */
    private String authorize(Map<String, String> request, boolean registration) {
        Merchant merchant = merchantOf(request);
        if (merchant == null) {
            return status("01", "CREDENCIALES DE COMERCIO INVALIDAS");
        }
        String buyer = buyerOf(request);
        String buyerToken = request.getOrDefault("buyer_token_id", "");
        String token = request.getOrDefault("card_token_id", "");
        String maskedCard;
        if (!registration && !token.isEmpty()) {
            SavedCard card = findCard(merchant, buyer, token);
            if (card == null) {
                return status("12", "TARJETA NO REGISTRADA PARA EL COMPRADOR");
            }
            maskedCard = card.mask;
        } else {
            String number;
            String expiry;
            String cvc;
            try {
                number = decrypt(merchant.apiKey, request.get("payer_card_number"));
                expiry = decrypt(merchant.apiKey, request.get("payer_card_date_exp"));
                cvc = decrypt(merchant.apiKey, request.get("payer_card_cvc"));
            } catch (Exception e) {
                return status("06", "DATOS DE TARJETA ILEGIBLES");
            }
            Brand brand = merchant.brands.get(request.getOrDefault("payer_card_brand", ""));
            String refusal = checkCard(brand, number, expiry, cvc, registration);
            if (refusal != null) {
                return status("05", refusal);
            }
            maskedCard = mask(number);
            if (registration || "1".equals(request.get("payer_card_save"))) {
                if (buyerToken.isEmpty()) {
                    buyerToken = "BT" + sequence.incrementAndGet();
                    buyer = buyerToken + "|" + request.getOrDefault("buyer_merchant_id", "");
                }
                saveCard(merchant, buyer, brand.code, number, request.getOrDefault("payer_card_alias", ""),
                        request.getOrDefault("payer_card_email", ""), "1");
            }
        }
        int reference = sequence.incrementAndGet();
        StringBuilder reply = new StringBuilder(status("00", registration ? "TARJETA REGISTRADA" : "TRANSACCION APROBADA"));
        reply.append(tag("buyer_token_id", buyerToken.isEmpty() ? "0" : buyerToken))
                .append(tag("transaction_reference_number", reference))
                .append(tag("transaction_card", maskedCard));
        if (!registration) {
            Date now = new Date();
            reply.append(tag("transaction_authorization_code", String.format("%06d", (reference * 7919) % 1000000)))
                    .append(tag("transaction_id", "ID" + reference))
                    .append(tag("transaction_authorization_date", new SimpleDateFormat("yyyyMMdd").format(now)))
                    .append(tag("transaction_authorization_time", new SimpleDateFormat("HHmmss").format(now)))
                    .append(tag("transaction_country", merchant.country));
            int cuotas = toInt(request.get("payer_card_cuotas"));
            if (cuotas > 0) {
                Calendar first = Calendar.getInstance();
                first.add(Calendar.MONTH, 1 + toInt(request.get("payer_card_diferido")));
                double amount = Double.parseDouble(request.getOrDefault("transaction_amount", "0"));
                reply.append(tag("transaction_cuotas_number", cuotas))
                        .append(tag("transaction_first_cuota_date", new SimpleDateFormat("yyyyMMdd").format(first.getTime())))
                        .append(tag("transaction_cuota_amount", String.format(java.util.Locale.US, "%.2f", amount / cuotas)))
                        .append(tag("transaction_cuota_currency", request.getOrDefault("transaction_currency", "")));
            }
        }
        return reply.toString();
    }

    /** Motivo del rechazo de una tarjeta nueva, o null si pasa todas las validaciones. */
    static String checkCard(Brand brand, String number, String expiry, String cvc, boolean registration) {
        if (brand == null) {
            return "MARCA NO HABILITADA PARA EL COMERCIO";
        }
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return "NUMERO DE TARJETA INVALIDO";
        }
        if (!inRange(brand, number)) {
            return "TARJETA NO PERTENECE A LA MARCA";
        }
        if (!expiry.matches("\\d{4}") || expired(expiry)) {
            return "TARJETA VENCIDA";
        }
        boolean cvcAsked = !registration || "1".equals(brand.cvcFlag);
        if (cvcAsked && (cvc.length() != brand.cvcLength || !cvc.matches("\\d+"))) {
            return "CVC INVALIDO";
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** Vencimiento MMAA: la tarjeta vale hasta el ultimo dia de ese mes. */
    static boolean expired(String expiry) {
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(2));
        if (month < 1 || month > 12) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return year * 12 + month < current;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private synchronized SavedCard findCard(Merchant merchant, String buyer, String token) {
        for (SavedCard card : merchant.cards.getOrDefault(buyer, new ArrayList<>())) {
            if (card.token.equals(token)) {
                return card;
            }
        }
        return null;
    }

    private String deleteToken(Map<String, String> request) {
        Merchant merchant = merchantOf(request);
        if (merchant == null) {
            return status("01", "CREDENCIALES DE COMERCIO INVALIDAS");
        }
        synchronized (this) {
            Iterator<SavedCard> cards = merchant.cards.getOrDefault(buyerOf(request), new ArrayList<>()).iterator();
            while (cards.hasNext()) {
                if (cards.next().token.equals(request.get("card_token_id"))) {
                    cards.remove();
                    return status("00", "TARJETA ELIMINADA");
                }
            }
        }
        return status("12", "TOKEN DE TARJETA NO REGISTRADO");
    }

    /** 3DES CBC con la llave del comercio, como cifra la libreria los datos de la tarjeta. */
    static String decrypt(String apiKey, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(apiKey.getBytes())),
                new IvParameterSpec(new byte[] {(byte) 0xB3, 0x6B, 0x6B, (byte) 0xFB, 0x62, 0x31, 0x08, 0x4E}));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/merchants.txt");
        File keys = new File(args.length > 2 ? args[2] : "target/stub");
        PaymentServiceStub stub = new PaymentServiceStub(port, data, keys);
        System.out.println("Servicio de pago de prueba en https://localhost:" + stub.getPort());
        System.out.println("Almacen de confianza: " + new File(keys, "trust.p12").getAbsolutePath());
    }
}
