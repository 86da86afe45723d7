/*
 * Callback declaring showGoods and report actions for an implementer.
 */
package net.bravivan.yilive.live.callbacks;

public interface ClickGoodsCallback {

    void showGoods();

    void report();

}
