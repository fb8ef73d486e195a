/*
 * Robolectric tests for moving between screens and leaving the flow. They cover cancel buttons,
 * the back key and title-bar arrow, the exit dialogs, the operation timer and network loss. The
 * current screen is read from the last "Screen:" progress message. A cancelled finish means
 * OPERACION_CANCELADA with RESULT_CANCELED.
 */
package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends PaymentTestSupport {

    private void back() {
        // Calls onKeyDown directly with a back key-down event; no key-up is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void tapFirstRow(boolean addCard) {
        // The add-card row is the one whose card has brand NONE, so true taps that row and false
        // taps the first saved card.
        row(card -> (card.getBrand() == CardBrand.NONE) == addCard).performClick();
    }

    private void assertCancelled() {
        assertEquals(ResultCode.OPERACION_CANCELADA.getCode(), result().getResponseCode());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    private void lastScreen(String screen) {
        // reduce keeps only the last screen message, and get throws if no screen was announced.
        assertEquals("PAYINFO|Screen:" + screen, messages.stream().filter(m -> m.contains("|Screen:")).reduce((a, b) -> b).get());
    }

    @Test
    public void cancelOnEveryScreenFinishesCancelled() {
        // Each row gives the merchant and the buyer, whether to open the confirmation screen first
        // by tapping a saved card, and the cancel listener to press on the screen reached.
        Object[][] screens = {
            {"1001", "BUYER-1", null, CloseClickListener.class},
            {"1001", "NADIE", null, CancelOperationClickListener.class},
            {"1002", "NADIE", null, CancelButtonListener.class},
            {"1001", "BUYER-1", "confirm", ConfirmCancelClickListener.class},
        };
        for (Object[] screen : screens) {
            launch(info((String) screen[0], (String) screen[1]));
            // Waits until any screen is announced, since each data set starts on a different one.
            waitFor(() -> messages.stream().anyMatch(m -> m.contains("|Screen:")));
            if (screen[2] != null) {
                tapFirstRow(false);
            }
            press((Class<?>) screen[3]);
            assertCancelled();
        }
    }

    @Test
    public void backFromConfirmAndBrandScreensReturnsToCardList() {
        launch(info("1001", "BUYER-1"));
        tapFirstRow(false);
        waitForScreen("Confirmación de Consumo");
        // la flecha de la barra de titulo tambien vuelve
        press(BackClickListener.class);
        lastScreen("Lista de Tarjetas");
        tapFirstRow(false);
        // Back from the confirmation screen, which was reached by tapping a saved card.
        back();
        lastScreen("Lista de Tarjetas");
        tapFirstRow(true);
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        // Back from the brand screen also returns to the list instead of asking to leave.
        back();
        lastScreen("Lista de Tarjetas");
    }

    @Test
    public void backFromCardDataGoesToBrandsOrCardList() {
        launch(info("1001", "NADIE"));
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        // With no saved cards the list is skipped, so back from card data lands on the brand
        // screen.
        activity.contentLayout.findViewWithTag(CardBrand.MASTERCARD).performClick();
        back();
        lastScreen("Selección de Tipo/Marca de Tarjeta");

        launch(info("1004", "BUYER-1"));
        // For merchant 1004, adding a card opens card data directly, so back returns to the list.
        tapFirstRow(true);
        waitForScreen("Datos de Consumo de Tarjeta");
        back();
        lastScreen("Lista de Tarjetas");
    }

    @Test
    public void backElsewhereAsksBeforeLeaving() {
        launch(info("1001", "BUYER-1"));
        waitForScreen("Lista de Tarjetas");
        back();
        assertEquals("¿ Salir de la opción de pago ?", shadowOf(latestDialog()).getMessage().toString());
        // NEGATIVE dismisses the question and leaves the activity running; a second back answered
        // with POSITIVE cancels the flow.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertCancelled();

        PaymentInfoE registration = info("1004", "NADIE");
        // In registration mode, back asks a different question.
        registration.setEvento(PaymentInfoE.REGISTRAR_TARJETA);
        launch(registration);
        waitForScreen("Datos de Registro de Tarjeta");
        back();
        assertEquals("¿Cancelar el registro de tarjeta?", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void unansweredPaymentTimesOut() throws Exception {
        launch(info("1001", "NADIE"));
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        activity.contentLayout.findViewWithTag(CardBrand.MASTERCARD).performClick();
        // Port 0 picks a free port. The socket accepts the connection but never answers, so only
        // the timer can end the payment.
        try (ServerSocket silent = new ServerSocket(0)) {
            // serviceUrl is a static field, so the change outlives this activity.
            Mediospago01thirdparties.serviceUrl = "https://localhost:" + silent.getLocalPort();
            fillCard("5454545454545454", "1230", "123");
            press(PayClickListener.class);
            // The accepted connection stays open until the timeout result is in.
            try (Socket accepted = silent.accept()) {
                assertEquals(ResultCode.TIMEOUT_OPERACION.getCode(), result().getResponseCode());
            }
        }
        // la peticion abandonada termina antes de la siguiente prueba
        waitFor(() -> !Mediospago01thirdparties.operationInProgress);
    }

    @Test
    public void timerStoppedInItsLastSecondKeepsResultAndRestartedTimerTimesOut() {
        launch(info("1002", "NADIE"));
        waitForScreen("Datos de Consumo de Tarjeta");
        // A 2-second timer marked done after 1.5 s must not fire when it would have expired at 2
        // s; a new 1-second timer then times out normally.
        activity.startTimer(2);
        pause(1500);
        activity.markTimerDone();
        pause(1000);
        assertFalse(activity.isFinishing());
        activity.startTimer(1);
        assertEquals(ResultCode.TIMEOUT_OPERACION.getCode(), result().getResponseCode());
    }

    @Test
    public void noNetworkAtStartFinishesWithNoInternet() {
        // With the network off before launch, the flow fails before any screen.
        setNetwork(false);
        launch(info("1001", "BUYER-1"));
        assertEquals(ResultCode.NO_HAY_INTERNET.getCode(), result().getResponseCode());
    }

    @Test
    public void networkLostBeforePayShowsMessageAndSendsNothing() {
        launch(info("1002", "NADIE"));
        waitForScreen("Datos de Consumo de Tarjeta");
        // Here the network goes off only after the screen is up, so the check happens at pay time
        // and shows a dialog instead of finishing.
        setNetwork(false);
        fillCard("5454545454545454", "1230", "123");
        press(PayClickListener.class);
        assertEquals("NO HAY CONEXION CON EL SERVIDOR", shadowOf(latestDialog()).getMessage().toString());
        assertFalse(sent("Autoriza_Purchase"));
        assertFalse(activity.isFinishing());
    }
}
