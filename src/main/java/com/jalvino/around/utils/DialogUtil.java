/*
 * Wraps one ProgressDialog created at construction, with a given or default loading message; taps
 * outside do not close it, and show and dismiss delegate directly.
 */
package com.jalvino.around.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	private ProgressDialog mDialog;

	private static final String sDefaultMessage = "正在加载...";
	public DialogUtil(Context context) {
		this(context, sDefaultMessage);
	}

	public DialogUtil(Context context, String message) {
		mDialog = new ProgressDialog(context);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(message);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
