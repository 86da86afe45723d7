/*
 * Shows toasts through the app-wide ToastManager instance; the single-argument form uses
 * Toast.LENGTH_SHORT.
 */
package net.bravivan.yilive.utils;

import android.widget.Toast;

import net.bravivan.yilive.BravivanApp;

/**
 * Toast
 */
public class ToastUtil {

	/**
	 * 显示Toast
	 */
	public static void show(CharSequence text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void show(CharSequence text, int duration) {
		BravivanApp.ToastManager.instance.show(text, duration);
	}
}
