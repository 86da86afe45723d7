/*
 * Callbacks a video overlay uses to turn fullscreen on or off and to close.
 */
package net.bravivan.yilive.view;

public interface VideoListener {

    void onSetFullscreen(boolean fullscreen);

    void onClose();

}
