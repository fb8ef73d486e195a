package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.store.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedCardTest extends PaymentTestSupport {

    /** Fila del listado de tarjetas guardadas con ese alias. */
    private View row(String alias) {
        return row(card -> alias.equals(card.getValue()));
    }

    private void confirmWith(String buyer, double amount, String alias) {
        PaymentInfoE info = info("1001", buyer);
        info.setTransactionAmount(amount);
        launch(info);
        row(alias).performClick();
        waitForScreen("Confirmación de Consumo");
    }

    @Test
    public void paysWithSavedCard() {
        confirmWith("BUYER-1", 120.50, "Personal");
        assertEquals("uno@example.com", activity.emailField.getText().toString());
        activity.cvcField.setText("123");
        press(PayButtonListener.class);
        PaymentResultE result = result();
        assertEquals(-1, shadowOf(activity).getResultCode());
        assertEquals("A", result.getTransactionResult());
        assertEquals("545454******5454", result.getTransactionCard());
    }

    @Test
    public void cvcRowFollowsCardValidationFlagAndAmountLimit() {
        confirmWith("BUYER-1", 40, "Personal");
        assertEquals(View.INVISIBLE, activity.cvcField.getVisibility());
        // el BIN 545454 tiene cuotas y diferido
        assertEquals(View.VISIBLE, activity.installmentsLayout.getVisibility());
        activity.handleBack();
        row("Trabajo").performClick();
        assertEquals(View.VISIBLE, activity.cvcField.getVisibility());
        assertEquals(View.GONE, activity.installmentsLayout.getVisibility());
        // por encima del limite de monto el CVC se pide siempre
        confirmWith("BUYER-1", 120.50, "Personal");
        assertEquals(View.VISIBLE, activity.cvcField.getVisibility());
    }

    @Test
    public void refusedSavedCardFinishesDeclined() {
        confirmWith("BUYER-1", 40, "Trabajo");
        activity.cvcField.setText("123");
        // la tarjeta ya no pertenece al comprador para el servicio
        AppState.getSelectedCard().setTokenId("TK-DE-OTRO");
        press(PayButtonListener.class);
        PaymentResultE result = result();
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("D", result.getTransactionResult());
        assertEquals("TARJETA NO REGISTRADA PARA EL COMPRADOR", result.getResponseMessage());
    }

    @Test
    public void addCardRowOpensBrandScreen() {
        launch(info("1001", "BUYER-1"));
        row("Adicionar tarjeta").performClick();
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
    }

    @Test
    public void deletesSavedCardAndStaysOnList() {
        launch(info("1001", "BUYER-1"));
        // la pulsacion larga se consume: el clic de la fila no abre la confirmacion de consumo
        assertTrue(row("Trabajo").performLongClick());
        assertTrue(shadowOf(latestDialog()).getTitle().toString().contains("ELIMINAR TARJETA"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> AppState.getCards().size() == 1);
        waitFor(() -> ((ListView) find(ListView.class)).getCount() == 2);
        assertFalse(activity.isFinishing());
        assertTrue(messages.contains("PAYINFO|Service response message:TARJETA ELIMINADA"));
        assertFalse(logged("TEST-API-KEY-0123456789ABCD"));
    }

    @Test
    public void noOnDeleteDialogKeepsCard() {
        launch(info("1001", "BUYER-1"));
        row("Trabajo").performLongClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, AppState.getCards().size());
        assertFalse(sent("Elimina_Token_Card"));
    }

    @Test
    public void deletingLastCardOpensBrandScreen() {
        launch(info("1001", "BUYER-2"));
        row("Unica").performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedDeleteShowsServiceMessage() {
        launch(info("1001", "BUYER-1"));
        View trabajo = row("Trabajo");
        ((CardData) trabajo.getTag()).setTokenId("TK-DESCONOCIDO");
        trabajo.performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(latestDialog()).getTitle().toString().contains("AVISO IMPORTANTE"));
        assertEquals("TOKEN DE TARJETA NO REGISTRADO", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(2, AppState.getCards().size());
        assertNotNull(row("Trabajo"));
    }
}
