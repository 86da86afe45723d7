package net.bravivan.yilive.mqtt;

/**
 * One message of a live room's MQTT channel, read by Gson: its type, the live it is about, the
 * line to show in the chat (may be empty) and the type's data.
 */
public class MQTTContent {

    private String type;
    private String meetingId;
    private String content;
    private Data data;

    public String getType() {
        return type;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getContent() {
        return content;
    }

    public Data getData() {
        return data;
    }

    /**
     * The fields a message type fills: the user it is about (userId, realName, head), chat lines
     * (the *String fields, chatFromZb, isFans, payGoodCount), likes (num, count), member counts
     * (number, totalNumber), red packets (id, meetId, sentence, count, surplusCount, amount).
     */
    public static class Data {

        private String id;
        private String userId;
        private String realName;
        private String head;
        private String num;
        private int count;
        private int number;
        private int totalNumber;
        private String meetId;
        private String sentence;
        private int surplusCount;
        private double amount;
        private String userHeaderImageUrlString;
        private String realNameString;
        private String messageTextString;
        private boolean chatFromZb;
        private String isFans;
        private String payGoodCount;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getRealName() {
            return realName;
        }

        public String getHead() {
            return head;
        }

        public String getNum() {
            return num;
        }

        public int getCount() {
            return count;
        }

        public int getNumber() {
            return number;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public String getMeetId() {
            return meetId;
        }

        public String getSentence() {
            return sentence;
        }

        public int getSurplusCount() {
            return surplusCount;
        }

        public double getAmount() {
            return amount;
        }

        public String getUserHeaderImageUrlString() {
            return userHeaderImageUrlString;
        }

        public String getRealNameString() {
            return realNameString;
        }

        public String getMessageTextString() {
            return messageTextString;
        }

        public boolean isChatFromZb() {
            return chatFromZb;
        }

        public String getIsFans() {
            return isFans;
        }

        public String getPayGoodCount() {
            return payGoodCount;
        }
    }
}
