// Stand-in for the Aliyun NLS request settings (the speech synthesis service isn't available here):
// keeps the values; authorize contacts nothing.
package com.alibaba.idst.nls.internal.protocol;

public class NlsRequest {
    private final NlsRequestProto proto;
    private String appKey;
    private boolean tts;
    private String ttsEncodeType;
    private int ttsVolume;
    private int ttsSpeechRate;

    public NlsRequest(NlsRequestProto proto) {
        this.proto = proto;
    }

    public void setApp_key(String appKey) {
        this.appKey = appKey;
    }

    public void initTts() {
        this.tts = true;
    }

    public void setTtsEncodeType(String type) {
        this.ttsEncodeType = type;
    }

    public void setTtsVolume(int volume) {
        this.ttsVolume = volume;
    }

    public void setTtsSpeechRate(int rate) {
        this.ttsSpeechRate = rate;
    }

    public void authorize(String accessKeyId, String accessKeySecret) {
    }
}
