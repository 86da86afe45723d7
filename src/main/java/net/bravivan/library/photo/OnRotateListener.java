/*
 * Package-private callback receiving a rotation angle and its focus point.
 */
package net.bravivan.library.photo;

interface OnRotateListener {
    /**
     * 旋转事件
     */
    public void onRotate(float degrees,float focusX,float focusY);
}
