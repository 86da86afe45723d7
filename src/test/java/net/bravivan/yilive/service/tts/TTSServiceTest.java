/*
 * Checks how TTSService routes in-app received-payment broadcasts: a collection-code title must
 * not yield a "tts request" log line under NLS, while any other title must, with its msg text
 * logged.
 */
package net.bravivan.yilive.service.tts;

import android.content.Intent;

import net.bravivan.yilive.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {

    private static void receive(String title, String msg) {
        // Broadcasts the app's received action carrying the title and msg extras.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("net.bravivan.yilive.action_skm_received")
                .putExtra("title", title).putExtra("msg", msg));
    }

    private static boolean spoken(String msg) {
        return ShadowLog.getLogsForTag("NLS").stream().anyMatch(l -> l.msg.equals("tts request: " + msg));
    }

    @Test
    public void aCollectionCodeNoticeTakesItsOwnVoicePathAndAnyOtherGoesToTheSpeechService() {
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class).create();
        receive("收款码到账通知", "到账1元");
        receive("到账通知", "到账100元");
        // The broadcasts go out in order, so once the second message is logged the first has been
        // handled too, which gives the assertFalse below its meaning.
        Until.until(() -> spoken("到账100元"));
        assertFalse(spoken("到账1元"));
        service.destroy();
    }
}
