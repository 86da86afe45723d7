/*
 * Single callback contract that hands one EMMessage to 主播收到观众打赏的红包.
 */
package net.bravivan.yilive.live.red.controller;

import com.hyphenate.chat.EMMessage;

public interface GuanzongRedOperator {
    void 主播收到观众打赏的红包(EMMessage message);
}
