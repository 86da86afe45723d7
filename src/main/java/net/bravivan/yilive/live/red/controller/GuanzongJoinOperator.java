/*
 * Callback contract: 观众加入 and kickUser each take one EMMessage.
 */
package net.bravivan.yilive.live.red.controller;

import com.hyphenate.chat.EMMessage;

public interface GuanzongJoinOperator {
    void 观众加入(EMMessage message);

    void kickUser(EMMessage message);
}
