/*
 * Robolectric tests for the start of the payment flow. Each test launches the activity with a
 * merchant and buyer pair, then checks which first screen opens and what the shared AppState holds
 * after the service answers. Refusals are checked by how they finish the activity. launch,
 * waitForScreen, result and messages come from PaymentTestSupport.
 */
package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends PaymentTestSupport {

    @Test
    public void authenticatesAndOpensSavedCardList() {
        launch(info("1001", "BUYER-1"));
        waitForScreen("Lista de Tarjetas");
        assertTrue(messages.contains("PAYINFO|Service response code:00"));
        // Counts from the service answer for this data set: two saved cards, two brands, two
        // document types, one installment entry and a 3-second timeout.
        assertEquals(2, AppState.getCards().size());
        assertEquals(2, AppState.getBrands().size());
        // The MC brand expects a 3-digit CVC.
        assertEquals(3, ((com.galdevik.mc.boton.entidades.CardE) AppState.getBrands().get("MC")).getCvcLength());
        assertEquals(2, AppState.getDocumentTypes().size());
        assertEquals(1, AppState.getInstallments().size());
        assertEquals(3, AppState.getTimeoutSeconds());
        // el listado tiene "Adicionar tarjeta" y una fila por tarjeta guardada
        assertEquals(3, ((android.widget.ListView) find(android.widget.ListView.class)).getAdapter().getCount());
        // la respuesta se guardo con su checksum, y existen las tablas locales
        assertTrue(new File(activity.getFilesDir(), "checksum_txt").exists());
        assertTrue(AppState.preferenceExists(1, "LOGON"));
        // Looks the parameter table's alias up in sqlite_master to prove that the local table was
        // created.
        Cursor tables = AppState.getDatabaseHelper().getReadableDb()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                        new String[] {AppState.getParametrosTable().getAlias()});
        assertTrue(tables.moveToFirst());
        tables.close();
    }

    @Test
    public void buyerWithoutCardsSeesBrandScreenWithOtherBrandsOff() {
        launch(info("1001", "SIN-TARJETAS"));
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        int clickable = 0;
        int shown = 0;
        // Counts the brands that have an image on screen and, of those, the ones that take clicks.
        for (CardBrand brand : CardBrand.values()) {
            View image = activity.contentLayout.findViewWithTag(brand);
            if (image != null) {
                shown++;
                clickable += image.isClickable() ? 1 : 0;
            }
        }
        // Every brand value but one gets an image, and only two of them take clicks; the rest are
        // shown switched off.
        assertEquals(CardBrand.values().length - 1, shown);
        assertEquals(2, clickable);
    }

    @Test
    public void cardOnFileOffAndOneBrandOpensCardDataScreen() {
        launch(info("1002", "BUYER-1"));
        waitForScreen("Datos de Consumo de Tarjeta");
        // With card-on-file off and one brand, the brand screen is skipped and the transaction
        // already holds the Mastercard card.
        assertEquals(CardBrand.MASTERCARD, AppState.getTransactionData().getCardInfo().getBrand());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void incompleteSettingsStillOpenFirstScreen() {
        // AE sin rangos BIN, una tarjeta guardada sin alias y un tipo de documento sin longitud
        launch(info("1005", "BUYER-3"));
        waitForScreen("Selección de Tipo/Marca de Tarjeta");
        // Incomplete entries don't stop start-up: both brands remain, while the card without an
        // alias and the document type without a length are left out.
        assertEquals(2, AppState.getBrands().size());
        assertTrue(AppState.getCards().isEmpty());
        assertTrue(AppState.getDocumentTypes().isEmpty());
    }

    @Test
    public void merchantWithoutBrandsFinishesWithNoValidCards() {
        launch(info("1003", "BUYER-1"));
        PaymentResultE result = result();
        // With no brands for this merchant, the activity ends at once with NO_TARJETAS_VALIDAS.
        assertEquals(ResultCode.NO_TARJETAS_VALIDAS.getCode(), result.getResponseCode());
    }

    @Test
    public void refusedCredentialsFinishWithServiceCodeAndMessage() {
        PaymentInfoE info = info("1001", "BUYER-1");
        // A different API key makes the service refuse the merchant.
        info.setApiKey("OTRA-LLAVE-0123456789ABCDEF");
        launch(info);
        PaymentResultE result = result();
        // 0 is Activity.RESULT_CANCELED; the service's own code and message are passed through
        // unchanged.
        assertEquals(0, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("01", result.getResponseCode());
        assertEquals("CREDENCIALES DE COMERCIO INVALIDAS", result.getResponseMessage());
    }
}
