/*
 * Shows toasts from anywhere through static methods and keeps only one of its own toasts on
 * screen, because each new toast cancels the previous one. init must be called first: every
 * display path passes the stored context to Toast.makeText, and the resource-ID overloads resolve
 * their strings through it.
 */
package com.ralteno.krome.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
	
	private static Context context;
	private static Toast toast;
	
	private ToastManager() {
		super();
	}
	
	public static void init(Context context) {
		ToastManager.context = context;
	}
	
	public static void displayShortToast(int resId) {
		displayToast(context.getString(resId), Toast.LENGTH_SHORT);
	}
	
	public static void displayShortToast(String toastMessage) {
		displayToast(toastMessage, Toast.LENGTH_SHORT);
	}
	
	public static void displayLongToast(int resId) {
		displayToast(context.getString(resId), Toast.LENGTH_LONG);
	}
	
	public static void displayLongToast(String toastMessage) {
		displayToast(toastMessage, Toast.LENGTH_LONG);
	}
	
	public static void displayToast(String toastMessage, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		
		toast = Toast.makeText(context, toastMessage, duration);
		toast.show();
	}
}
