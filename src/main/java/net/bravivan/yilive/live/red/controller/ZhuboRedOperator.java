/*
 * Two red-packet events that an implementer updates its state from.
 */
package net.bravivan.yilive.live.red.controller;

import net.bravivan.yilive.live.red.Red;

public interface ZhuboRedOperator {

    /**
     * 发红包
     */
    void 主播发红包(Red red);

    /**
     * 抢红包
     */
    void 观众抢红包(Red red);

}
