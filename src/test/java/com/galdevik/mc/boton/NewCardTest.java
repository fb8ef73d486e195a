/*
 * Robolectric tests for entering a new card: paying and registering, field checks in order, input
 * capping and BIN filtering. They also cover a refused card and a remembered card appearing on the
 * next start. fillCard types raw digits and the fields format them as they change. Results come
 * from result() and the result code: -1 is RESULT_OK, 0 is RESULT_CANCELED.
 */
package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.store.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCardTest extends PaymentTestSupport {

    private void chooseBrand(CardBrand brand) {
        // Waits for the brand screen first, since its image views exist only once it is shown.
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        activity.contentLayout.findViewWithTag(brand).performClick();
    }

    @Test
    public void paysWithNewCard() {
        launch(info("1002", "COMPRADOR"));
        waitForScreen("Datos de Consumo de Tarjeta");
        fillCard("5454545454545454", "1230", "123");
        // Digits are shown in groups of four and the expiry as MM/YY.
        assertEquals("5454 5454 5454 5454", activity.cardNumberField.getText().toString());
        assertEquals("12/30", activity.expiryField.getText().toString());
        press(PayClickListener.class);
        PaymentResultE result = result();
        assertEquals(-1, shadowOf(activity).getResultCode());
        assertEquals("A", result.getTransactionResult());
        assertEquals("00", result.getResponseCode());
        // An approved payment carries a reference number and a 6-character authorisation code.
        assertFalse(result.getTransactionReferenceNumber().isEmpty());
        assertEquals(6, result.getTransactionAuthCode().length());
        assertEquals(120.50, result.getTransactionAmount(), 0.001);
        assertEquals("PEN", result.getTransactionCurrency());
        assertEquals("MC", result.getTransactionCardBrand());
        // The card is masked: the first six and last four digits stay, and the middle six become
        // asterisks.
        assertEquals("545454******5454", result.getTransactionCard());
        // las peticiones con las credenciales del comercio no van al log
        assertFalse(logged("TEST-API-KEY-0123456789ABCD"));
    }

    @Test
    public void registersCardAfterAmountValidationDialog() {
        PaymentInfoE info = info("1001", "REGISTRO");
        info.setEvento(PaymentInfoE.REGISTRAR_TARJETA);
        launch(info);
        chooseBrand(CardBrand.AMERICAN_EXPRESS);
        waitForScreen("Datos de Registro de Tarjeta");
        // On the American Express registration screen the CVC field is hidden and alias is shown,
        // so fillCard gets an empty CVC.
        assertEquals(View.GONE, activity.cvcField.getVisibility());
        assertEquals(View.VISIBLE, activity.aliasField.getVisibility());
        fillCard("371449635398431", "1129", "");
        activity.aliasField.setText("Viajes");
        // NO en el dialogo de validacion por monto no envia nada
        press(PayClickListener.class);
        // The amount validation dialog's title names the registration.
        assertTrue(shadowOf(latestDialog()).getTitle().toString().contains("REGISTRAR TARJETA"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(sent("Registra_Card"));
        assertFalse(activity.isFinishing());
        // Pressing pay again reopens the dialog, and POSITIVE sends the registration.
        press(PayClickListener.class);
        answer(AlertDialog.BUTTON_POSITIVE);
        PaymentResultE result = result();
        assertEquals(-1, shadowOf(activity).getResultCode());
        assertEquals("A", result.getTransactionResult());
        assertFalse(result.getTransactionReferenceNumber().isEmpty());
        assertTrue(messages.contains("PAYINFO|Service response message:TARJETA REGISTRADA"));
    }

    @Test
    public void eachWrongFieldStopsPaymentWithItsMessage() {
        launch(info("1001", "COMPRADOR"));
        chooseBrand(CardBrand.MASTERCARD);
        // Each row names the field fixed before the next pay press and the message that press must
        // produce. Every field starts wrong, so each fix lets validation reach the next check. The
        // checks run in this order: number, expiry, CVC, holder, e-mail, document type, document
        // number, alias.
        String[][] steps = {
            {"", "NUMERO DE TARJETA INVALIDO"},
            {"number", "VENCIMIENTO INVALIDO"},
            {"expiry", "NUMERO DE CVC INVALIDO"},
            {"cvc", "DEBE INGRESAR EL NOMBRE DEL TITULAR"},
            {"holder", "CORREO ELECTRONICO INVALIDO"},
            {"email", "TIPO DE DOCUMENTO INVALIDO"},
            {"docType", "NUMERO DE DOCUMENTO INVALIDO"},
            {"docNumber", "DEBE INGRESAR UN ALIAS"},
        };
        activity.holderNameField.setText("");
        activity.emailField.setText("correo-malo");
        activity.docTypeField.setText("XX");
        activity.docNumberField.setText("123");
        // A two-digit CVC is too short for MC's three digits.
        activity.cvcField.setText("12");
        // Ticking remember makes the alias required, which is why the last step expects "DEBE
        // INGRESAR UN ALIAS".
        activity.rememberCheck.performClick();
        for (String[] step : steps) {
            switch (step[0]) {
                case "number": activity.cardNumberField.setText("5105105105105100"); break;
                case "expiry": activity.expiryField.setText("1230"); break;
                case "cvc": activity.cvcField.setText("123"); break;
                case "holder": activity.holderNameField.setText("JUAN PEREZ"); break;
                case "email": activity.emailField.setText("juan@example.com"); break;
                case "docType": activity.docTypeField.setText("DNI"); break;
                case "docNumber": activity.docNumberField.setText("12345678"); break;
                default:
            }
            press(PayClickListener.class);
            // The message text is the assertion label, so a failure names its step.
            assertTrue(step[1], messages.contains("PAYINFO|Mensaje:" + step[1]));
        }
        assertFalse(sent("Autoriza_Purchase"));
    }

    @Test
    public void binOutsideBrandIsClearedAndFieldsAreCapped() {
        launch(info("1001", "COMPRADOR"));
        chooseBrand(CardBrand.MASTERCARD);
        // "411111" starts outside the Mastercard ranges, so the field is emptied and a message is
        // sent.
        activity.cardNumberField.setText("411111");
        assertEquals("", activity.cardNumberField.getText().toString());
        assertTrue(messages.contains("PAYINFO|Mensaje:TARJETA NO PERMITIDA PARA ESTA MARCA"));

        // 19 digits are cut to 16 and grouped; a valid number also shows the installments section.
        activity.cardNumberField.setText("5454545454545454999");
        assertEquals("5454 5454 5454 5454", activity.cardNumberField.getText().toString());
        assertEquals(View.VISIBLE, activity.installmentsLayout.getVisibility());
        activity.deferredField.setText("9");
        activity.installmentsField.setText("24");
        activity.cvcField.setText("12345");
        // Limits for this data set are 3 deferred months, 12 instalments and a CVC length of 3.
        assertEquals("3", activity.deferredField.getText().toString());
        assertEquals("12", activity.installmentsField.getText().toString());
        assertEquals("123", activity.cvcField.getText().toString());

        // el tipo de documento se elige en el dialogo con los tipos del servicio
        activity.docTypeField.performClick();
        // Item 1 is the second document type, "CE".
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("CE", activity.docTypeField.getText().toString());
        activity.docNumberField.setText("abc1234567");
        // Cut to CE's 9-character limit and upper-cased, so "abc1234567" becomes "ABC123456".
        assertEquals("ABC123456", activity.docNumberField.getText().toString());
    }

    @Test
    public void refusedCardFinishesWithServiceReason() {
        launch(info("1002", "COMPRADOR"));
        waitForScreen("Datos de Consumo de Tarjeta");
        // A number that differs only in its last digit is refused by the service with code "05"
        // and result "D".
        fillCard("5454545454545455", "1230", "123");
        press(PayClickListener.class);
        PaymentResultE result = result();
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("D", result.getTransactionResult());
        assertEquals("05", result.getResponseCode());
        assertEquals("NUMERO DE TARJETA INVALIDO", result.getResponseMessage());
    }

    @Test
    public void rememberedCardIsListedAtNextStart() {
        launch(info("1001", "NUEVO"));
        chooseBrand(CardBrand.MASTERCARD);
        fillCard("5105105105105100", "1230", "123");
        // Ticking remember and typing an alias saves the card together with the payment.
        activity.rememberCheck.performClick();
        activity.aliasField.setText("Compras");
        press(PayClickListener.class);
        assertEquals("A", result().getTransactionResult());

        launch(info("1001", "NUEVO"));
        waitForScreen("Lista de Tarjetas");
        assertEquals(1, AppState.getCards().size());
        // The saved card's value is the alias typed at payment.
        assertEquals("Compras", ((com.galdevik.mc.boton.entidades.CardData) AppState.getCards().values().iterator().next()).getValue());
    }
}
