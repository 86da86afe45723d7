/*
 * Checks that a payment-assistant push reaches TTSService and is spoken. An ordinary payment
 * notice shows up as a "tts request" log line under the NLS tag. A collection-code notice goes to
 * Android's TextToSpeech engine, queued with QUEUE_ADD and shut down when the service is
 * destroyed. Both tests rely on the app having started TTSService at launch, because the helper
 * takes that recorded start instead of building its own intent.
 */
package net.bravivan.yilive.service.tts;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import net.bravivan.yilive.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentNoticeTest {

    /** Runs the service that the app's start started, then has the push channel deliver a payment-assistant notice. */
    private static ServiceController<TTSService> startServiceAndPush(String title, String summary) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the start; the service runs here as the system would run it.
        Intent started = shadowOf(app).getNextStartedService();
        // Fails the test if the next recorded service start is not TTSService.
        assertEquals(TTSService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 stand for the first start request the system would deliver.
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class, started).create().startCommand(0, 1);
        // setPackage makes the broadcast explicit to this app's package, so only its own receivers
        // get it.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("msgtype", "支付助手"));
        return service;
    }

    @Test
    public void aPaymentNoticeByPushIsSpokenByTheServiceTheAppStarted() {
        ServiceController<TTSService> service = startServiceAndPush("到账通知", "到账100元");
        // The logged text is the summary, not the title.
        Until.until(true, () -> ShadowLog.getLogsForTag("NLS").stream().anyMatch(l -> l.msg.equals("tts request: 到账100元")));
        service.destroy();
    }

    @Test
    public void aCollectionCodeNoticeByPushIsSpokenByTheDevicesSpeechEngine() {
        ServiceController<TTSService> service = startServiceAndPush("收款码到账通知", "收款码到账1元");
        // The most recently created engine, taken right after the push, is the one the service
        // uses.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Until.until(true, () -> shadowOf(engine).getSpokenTextList().contains("收款码到账1元"));
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());
        service.destroy();
        // Destroying the service must shut its engine down.
        assertTrue(shadowOf(engine).isShutdown());
    }
}
