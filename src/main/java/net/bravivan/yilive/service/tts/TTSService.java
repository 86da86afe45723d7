/*
 * Keeps a background work service alive and speaks text carried by a broadcast or by a bound
 * client. onCreate sets up the platform TextToSpeech engine, the NLS synthesis client that streams
 * PCM into a shared AudioTrack, and a receiver for the app's own action. Broadcasts whose title
 * matches one exact string go to the platform engine and all others to the NLS client, while
 * IVoicePlayer callers always use the NLS path. Staying alive rests on an empty three-second
 * interval held in static fields; stopService sets the flag that shouldStopService reports and
 * disposes that subscription.
 */
package net.bravivan.yilive.service.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;

import com.alibaba.idst.nls.NlsClient;
import com.alibaba.idst.nls.NlsListener;
import com.alibaba.idst.nls.internal.protocol.NlsRequest;
import com.alibaba.idst.nls.internal.protocol.NlsRequestProto;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import net.bravivan.yilive.service.tts.aidl.IVoicePlayer;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.Manifest;

public class TTSService extends AbsWorkService {

    //是否 任务完成, 不再需要服务运行?
    public static boolean sShouldStopService;
    /**
     * Static so stopService and isWorkRunning can reach it without an instance; it holds the
     * subscription from the latest startWork call.
     */
    public static Disposable sDisposable;
    /**
     * Minimum buffer for 8000 Hz stereo 16-bit PCM. The streaming track below uses exactly this
     * size, so audio is written chunk by chunk as it arrives.
     */
    private int iMinBufSize = AudioTrack.getMinBufferSize(8000,      //采样率
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT);                                 //设定采样数据的格式
    private AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
            8000,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            iMinBufSize,
            AudioTrack.MODE_STREAM);

    private NlsClient mNlsClient;
    private NlsRequest mNlsRequest;
    private BroadcastReceiver receiver;
    private TextToSpeech textToSpeech;

    @Override
    public void onCreate() {
        super.onCreate();
        // The init callback ignores its status, so nothing here reacts if the engine is not ready
        // or fails.
        textToSpeech = new TextToSpeech(this, status -> {
        });
        initVoiceSdk();
        initReceiver();

    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is unregistered here; the track and engine are
        // released as well.
        audioTrack.release();
        textToSpeech.shutdown();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "net.bravivan.yilive.action_skm_received".equals(intent.getAction())) {
                    String title = intent.getStringExtra("title");
                    String msg = intent.getStringExtra("msg");
                    // An exact title match picks the platform engine; any other title, including
                    // null, goes to the NLS client.
                    if ("收款码到账通知".equals(title)) {
                        playByVoice(msg);
                    } else {
                        speakByAli(msg);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("net.bravivan.yilive.action_skm_received");
        // From API 33 a runtime receiver must declare whether it is exported, and not exported
        // limits it to this app's broadcasts. Earlier versions instead require senders to hold the
        // app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null);
        }
    }


    /**
     * The flag is set first so shouldStopService reports true. Disposing the subscription also
     * triggers doOnDispose, and cancelJobAlarmSub is then called again directly, which covers the
     * case where nothing was subscribed.
     */
    public static void stopService() {
        //我们现在不再需要服务运行了, 将标志位置为 true
        sShouldStopService = true;
        //取消对任务的订阅
        if (sDisposable != null) sDisposable.dispose();
        //取消 Job / Alarm / Subscription
        cancelJobAlarmSub();
    }

    /**
     * 是否 不需要服务运行? (如果是true则停止服务)
     * 要终止运行Service在这里return true就可以了
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     * @return true:停止服务, false:不停止服务
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    /**
     * The ticks do nothing; the subscription only makes isWorkRunning report true until it is
     * disposed.
     */
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        //每3秒触发一次的空任务, 用于保持服务运行
        sDisposable = Observable
                .interval(3, TimeUnit.SECONDS)
                //取消任务时取消定时唤醒
                .doOnDispose(() -> cancelJobAlarmSub())
                .subscribe(count -> {
                });
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService();
    }

    /**
     * 任务是否正在运行?
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     * @return 任务正在运行则true, 否则false
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        //若还没有取消订阅, 就说明任务仍在运行.
        return sDisposable != null && !sDisposable.isDisposed();
    }

    /**
     * This binding hook returns null; clients are bound through the other onBind below.
     */
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
    }

    /**
     * Every play call from a bound client goes to the NLS path, never to the platform engine.
     */
    private Binder binder = new IVoicePlayer.Stub(){
        @Override
        public void play(String msg) {
            speakByAli(msg);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * The request is prepared for synthesis before the client is created with it, so the client
     * and speakByAli share one request whose TTS settings speakByAli changes on each call.
     */
    private void initVoiceSdk() {
        mNlsRequest = new NlsRequest(new NlsRequestProto(this.getApplicationContext()));
        mNlsRequest.setApp_key("nls-service");
        mNlsRequest.initTts();
        NlsClient.configure(getApplicationContext());
        mNlsClient = NlsClient.newInstance(this, new NlsListener() {
            @Override
            public void onTtsResult(int status, byte[] result) {
                // Status 6 starts the track and writes the first chunk, 7 appends further chunks
                // and 8 stops the track. A connection error shows a toast, and any other status is
                // ignored.
                switch (status) {
                    case 6://语音合成结果
                        audioTrack.play();
                        audioTrack.write(result, 0, result.length);
                        break;
                    case 8://语音合成结束
                        audioTrack.stop();
                        break;
                    case NlsClient.CONNECT_ERROR://连接出错
                        ToastUtil.show("CONNECT_ERROR");
                        break;
                    case 7://后续合成数据
                        audioTrack.write(result, 0, result.length);
                        break;
                }
            }
        }, null, mNlsRequest);
    }

    /**
     * Synchronized and queued with QUEUE_ADD, so a new message waits behind earlier speech instead
     * of cutting it off.
     */
    private synchronized void playByVoice(String msg) {
        textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Sets PCM encoding, volume 100 and rate 0 on the shared request, posts the text, then
     * authorizes and starts the track; the audio itself arrives later through onTtsResult.
     */
    private void speakByAli(String msg) {
        mNlsRequest.setTtsEncodeType("pcm");//音频格式
        mNlsRequest.setTtsVolume(100);//音量大小
        mNlsRequest.setTtsSpeechRate(0);//语速
        mNlsClient.PostTtsRequest(msg);
        mNlsRequest.authorize("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        audioTrack.play();
    }

}
