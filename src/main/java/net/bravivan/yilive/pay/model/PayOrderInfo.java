/*
 * Payment order response holding state, message, two payment URLs, a request number and a data
 * string, exposed through getters only; no code in the class assigns them.
 */
package net.bravivan.yilive.pay.model;

public class PayOrderInfo {

    private String state;
    private String message;
    private String h5Url;
    private String reqNumber;
    private String wxPayUrl;
    private String data;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getReqNumber() {
        return reqNumber;
    }

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public String getData() {
        return data;
    }

}
