package com.galdevik.mc.boton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.libreria.tls.TlsContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.PaymentServiceStub;

/** Arranca el servicio de prueba y la actividad como la lanza la aplicacion del comercio. */
public abstract class PaymentTestSupport {

    static final File KEYS = new File("target/stub");

    protected PaymentServiceStub stub;
    protected final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    protected Mediospago01thirdparties activity;

    @Before
    public void startStub() throws Exception {
        stub = new PaymentServiceStub(0, new File("src/test/resources/merchants-test.txt"), KEYS);
        System.setProperty("boton.serviceUrl", "https://localhost:" + stub.getPort());
        System.setProperty(TlsContext.TRUSTSTORE_PROPERTY, new File(KEYS, "trust.p12").getAbsolutePath());
        setNetwork(true);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static PaymentInfoE info(String merchantCode, String buyerToken) {
        PaymentInfoE info = new PaymentInfoE();
        info.setRequestCode(7);
        info.setApiLogin("T_LOGIN");
        info.setApiKey("TEST-API-KEY-0123456789ABCD");
        info.setMerchantcode(merchantCode);
        info.setTransactionOrderNumber("ORD-1");
        info.setTransactionCurrency("604");
        info.setTransactionAmount(120.50);
        info.setTransactionLanguage("SP");
        info.setBuyerTokenId(buyerToken);
        info.setBuyerMerchantId("CLI-1");
        info.setBuyerEmail("comprador@example.com");
        info.setTransactionAuthDate("20261216");
        info.setTransactionAuthTime("101500");
        return info;
    }

    Mediospago01thirdparties launch(PaymentInfoE info) {
        if (activity != null) {
            // deja terminar la limpieza (CleanupTask) de la actividad anterior
            pause(300);
        }
        messages.clear();
        info.setPaymentHandler(messages::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mediospago01thirdparties.class)
                .putExtra(PaymentInfoE.PAYMENT_INFO, info);
        activity = Robolectric.buildActivity(Mediospago01thirdparties.class, intent).setup().get();
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("tiempo de espera agotado", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void waitForScreen(String screen) {
        waitFor(() -> messages.contains("PAYINFO|Screen:" + screen));
    }

    PaymentResultE result() {
        waitFor(activity::isFinishing);
        Intent data = shadowOf(activity).getResultIntent();
        return (PaymentResultE) data.getSerializableExtra(PaymentInfoE.PAYMENT_INFO);
    }

    /** Primera vista de la pantalla cuyo listener de clic es de la clase dada. */
    View viewWithListener(Class<?> listenerClass) {
        View found = find(activity.getWindow().getDecorView(), listenerClass);
        assertTrue("no hay vista con " + listenerClass.getSimpleName(), found != null);
        return found;
    }

    /** Si la libreria llamo al servicio con ese metodo. */
    boolean sent(String method) {
        return messages.stream().anyMatch(m -> m.endsWith("Metodo:" + method));
    }

    /** Si la libreria escribio ese texto en el log del dispositivo. */
    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Primera fila del listado de tarjetas guardadas cuya tarjeta cumple la condicion. */
    View row(Predicate<CardData> wanted) {
        waitForScreen("Lista de Tarjetas");
        ListView list = (ListView) find(ListView.class);
        waitFor(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (wanted.test((CardData) list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("sin fila en el listado");
    }

    /** Ultimo dialogo mostrado, una vez abierto. */
    static AlertDialog latestDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Llena la pantalla de datos de tarjeta como lo haria el comprador. */
    void fillCard(String number, String expiry, String cvc) {
        activity.cardNumberField.setText(number);
        activity.expiryField.setText(expiry);
        activity.cvcField.setText(cvc);
        activity.holderNameField.setText("JUAN PEREZ");
        activity.docNumberField.setText("12345678");
    }

    /** Pulsa el boton de la pantalla cuyo listener es de la clase dada. */
    void press(Class<?> listenerClass) {
        viewWithListener(listenerClass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Primera vista de la pantalla de la clase dada. */
    View find(Class<?> viewClass) {
        return find(activity.contentLayout, viewClass);
    }

    /** Recorre la jerarquia buscando una vista de la clase, o con un listener de clic de la clase. */
    private static View find(View view, Class<?> wanted) {
        if (wanted.isInstance(view) || wanted.isInstance(shadowOf(view).getOnClickListener())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
