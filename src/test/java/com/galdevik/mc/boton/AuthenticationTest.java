package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdevik.mc.boton.store.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends PaymentTestSupport {

    @Test
    public void authenticatesAndOpensSavedCardList() {
        launch(info("1001", "BUYER-1"));
        waitForScreen("Lista de Tarjetas");
        assertEquals(2, AppState.getCards().size());
        assertEquals(2, AppState.getBrands().size());
        assertTrue(messages.contains("PAYINFO|Service response code:00"));
    }
}
