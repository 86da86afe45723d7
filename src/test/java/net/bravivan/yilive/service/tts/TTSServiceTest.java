package net.bravivan.yilive.service.tts;

import android.content.Intent;

import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {

    private static void receive(String title, String msg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("net.bravivan.yilive.action_skm_received")
                .putExtra("title", title).putExtra("msg", msg));
        AppTest.run(200);
    }

    @Test
    public void aReceivedPaymentIsSpokenThroughTheSpeechServiceWhichReportsItsConnectionError() {
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class).create();
        // The collection-code notice has its own (silent) voice path.
        receive("收款码到账通知", "到账100元");
        assertNull(ShadowToast.getTextOfLatestToast());
        receive("到账通知", "到账100元");
        assertEquals("CONNECT_ERROR", Until.toast("CONNECT_ERROR"));
        service.destroy();
    }
}
