package net.bravivan.yilive.view;

/**
 * Adds chat, Dianzan and show-goods callbacks for the fullscreen overlay to VideoListener.
 */
public interface VideoFullListener extends VideoListener {

    void onChat();

    void onDianzan();

    void onShowGoods();
}
