/*
 * Declares camera controls: read and toggle the flash light, and switch cameras.
 */
package net.bravivan.yilive.view;

public interface RecorderController {

    boolean isLightOn();

    void toggleFlashLight();

    void switchCamera();
}
