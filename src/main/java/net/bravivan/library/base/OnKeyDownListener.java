/*
 * Callback for passing a key press on; the boolean tells whether it was consumed.
 */
package net.bravivan.library.base;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);
}
