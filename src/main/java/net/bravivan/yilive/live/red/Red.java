/*
 * Holds one red packet announced by an MQTT message. Its fields are copied from MQTTContent.Data
 * once, and only the remaining count and the received flag can change afterwards.
 */
package net.bravivan.yilive.live.red;

import net.bravivan.yilive.mqtt.MQTTContent;

public class Red {

    private String meetId; //	直播id	string
    private String sentence; //	宣言	string
    private int count; //	总红包个数	int
    private String id; //	红包标记	string
    private int surplusCount; //	剩余红包个数	int
    /**
     * Starts false for each new packet; setReceive() changes it.
     */
    private boolean isReceive = false;

    public Red(MQTTContent.Data data) {
        meetId = data.getMeetId();
        sentence = data.getSentence();
        count = data.getCount();
        id = data.getId();
        surplusCount = data.getSurplusCount();
    }

    public void setSurplusCount(int surplusCount) {
        this.surplusCount = surplusCount;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }

    public String getMeetId() {
        return meetId;
    }

    public String getSentence() {
        return sentence;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public int getSurplusCount() {
        return surplusCount;
    }

    public boolean isReceive() {
        return isReceive;
    }
}
