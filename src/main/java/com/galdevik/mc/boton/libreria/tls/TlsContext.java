/*
 * Builds an SSL socket factory whose trust managers come from a keystore named by a system
 * property. load must run before init, since init does nothing until a store is loaded. Without
 * the property both calls return at once and getSocketFactory stays null.
 */
package com.galdevik.mc.boton.libreria.tls;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Contexto TLS del cliente. Con la propiedad de sistema "boton.truststore" (y
 * "boton.truststore.password") confia en los certificados de ese almacen; sin ella
 * getSocketFactory devuelve null y la conexion usa la fabrica por defecto.
 */
public final class TlsContext {

    public static final String TRUSTSTORE_PROPERTY = "boton.truststore";

    private KeyStore trustStore;
    private SSLSocketFactory socketFactory;

    public void load() throws Exception {
        String path = System.getProperty(TRUSTSTORE_PROPERTY);
        if (path == null || path.length() == 0) {
            return;
        }
        String password = System.getProperty(TRUSTSTORE_PROPERTY + ".password", "changeit");
        // The file extension picks the store type: a ".jks" path loads as JKS and any other as
        // PKCS12. A missing password property falls back to a built-in default.
        KeyStore store = KeyStore.getInstance(path.endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password.toCharArray());
        }
        trustStore = store;
    }

    public void init(String protocol) throws Exception {
        if (trustStore == null) {
            return;
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trustStore);
        SSLContext context = SSLContext.getInstance(protocol);
        // No key managers are given, so no client certificate is offered; the null randomness
        // argument uses the platform default.
        context.init(null, factory.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }
}
