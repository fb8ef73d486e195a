package com.galdevik.mc.boton.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.galdevik.mc.boton.Mediospago01thirdparties;
import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Ejemplo: hace de aplicacion del comercio. Lanza el boton de pago contra el servicio de prueba que
 * ya corre (ver README), imprime los avisos que recibe, sale con la tecla atras y SI, e imprime el
 * resultado que vuelve.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {

    /** Actividad del comercio: recibe el resultado del pago. */
    public static class MerchantActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            PaymentResultE result = (PaymentResultE) data.getSerializableExtra(PaymentInfoE.PAYMENT_INFO);
            System.out.println("Resultado (requestCode " + requestCode + ", resultCode " + resultCode + "): "
                    + result.getTransactionResult() + " " + result.getResponseCode() + " " + result.getResponseMessage());
        }
    }

    @Test
    public void payWithTheStandIn() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        PaymentInfoE info = new PaymentInfoE();
        info.setRequestCode(1);
        info.setApiLogin("DEMO_LOGIN");
        info.setApiKey("DEMO-API-KEY-0123456789AB");
        info.setMerchantcode("4001001");
        info.setTransactionOrderNumber("PED-0001");
        info.setTransactionCurrency("604");
        info.setTransactionAmount(35.90);
        info.setTransactionLanguage("SP");
        info.setBuyerTokenId("BUYER-001");
        info.setBuyerMerchantId("CLI-001");
        info.setTransactionAuthDate(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        info.setTransactionAuthTime(new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date()));
        info.setPaymentHandler(message -> {
            System.out.println(message);
            screenShown |= message.startsWith("PAYINFO|Screen:");
        });

        Activity merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        merchant.startActivityForResult(new Intent(merchant, Mediospago01thirdparties.class)
                .putExtra(PaymentInfoE.PAYMENT_INFO, info), 1);

        // el anfitrion (Robolectric) arranca la actividad pedida
        Intent started = shadowOf(merchant).getNextStartedActivityForResult().intent;
        Activity payment = Robolectric.buildActivity(Mediospago01thirdparties.class, started).setup().get();

        // espera la primera pantalla y sale como un usuario: tecla atras y SI en la confirmacion
        idleUntil(() -> screenShown || payment.isFinishing());
        if (!payment.isFinishing()) {
            payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(payment::isFinishing);
        }
        shadowOf(merchant).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static volatile boolean screenShown;
}
