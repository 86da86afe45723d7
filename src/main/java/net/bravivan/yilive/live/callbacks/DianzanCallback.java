/*
 * Callback for the click, show and hide actions named Dianzan.
 */
package net.bravivan.yilive.live.callbacks;

public interface DianzanCallback {

    void clickDianzan();

    void showDianzan();

    void hideDianzan();

}
