package net.bravivan.yilive.service.tts;

import android.app.Application;
import android.content.Intent;

import net.bravivan.yilive.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentNoticeTest {

    @Test
    public void aPaymentNoticeByPushIsSpokenByTheServiceTheAppStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the start; the service runs here as the system would run it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TTSService.class.getName(), started.getComponent().getClassName());
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class, started).create().startCommand(0, 1);
        // The push channel delivers a payment-assistant notification to the app's push receiver.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "到账通知").putExtra("summary", "到账100元").putExtra("msgtype", "支付助手"));
        Until.until(true, () -> ShadowLog.getLogsForTag("NLS").stream().anyMatch(l -> l.msg.equals("tts request: 到账100元")));
        service.destroy();
    }
}
