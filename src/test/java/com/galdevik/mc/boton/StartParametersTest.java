package com.galdevik.mc.boton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galdevik.mc.boton.entidades.PaymentInfoE;
import com.galdevik.mc.boton.entidades.PaymentResultE;
import com.galdevik.mc.boton.model.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartParametersTest {

    private static PaymentResultE start(Intent intent, ResultCode expected) {
        ActivityController<Mediospago01thirdparties> controller =
                Robolectric.buildActivity(Mediospago01thirdparties.class, intent).create();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        PaymentResultE result = (PaymentResultE) shadow.getResultIntent().getSerializableExtra(PaymentInfoE.PAYMENT_INFO);
        assertEquals(expected.getCode(), result.getResponseCode());
        assertEquals(expected.getMessage(), result.getResponseMessage());
        return result;
    }

    @Test
    public void noExtrasFinishesWithNoParameters() {
        start(new Intent(), ResultCode.NO_PARAMETROS);
    }

    @Test
    public void badAuthDateFinishesWithInvalidDateTime() {
        PaymentInfoE info = new PaymentInfoE();
        info.setRequestCode(5);
        info.setTransactionAuthDate("2026121");
        info.setTransactionAuthTime("101010");
        Intent intent = new Intent().putExtra(PaymentInfoE.PAYMENT_INFO, info);
        start(intent, ResultCode.FECHA_HORA_INVALIDOS);
    }
}
