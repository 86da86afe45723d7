package net.bravivan.yilive.pay.model;

/**
 * One line of help text.
 */
public class VoucherHelp {

    private String content;

    public String getContent() {
        return content;
    }
}
