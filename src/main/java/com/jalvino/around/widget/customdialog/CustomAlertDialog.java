/*
 * A centered alert dialog with confirm and cancel buttons whose texts are stored by setters and
 * applied in onCreate; a click on either button notifies the optional listener and then dismisses
 * the dialog. The window is sized from the DisplayMetrics kept since construction, as the screen
 * width minus 32 dp, on a transparent background. The text setters only take effect when called
 * before the dialog is first created.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.utils.LogUtil;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

	private AlertDialogClickListener clickListener;
	private TextView confirm;
	private TextView cancel;
	private TextView alertContent;
	private String confirmText;
	private String cancelText;
	/**
	 * Read only by init, to compute the window width.
	 */
	private DisplayMetrics metrics;
	private String contentText;

	/**
	 * Sets the metrics that init reads to size the window; the other constructors take the
	 * context's own.
	 */
	public CustomAlertDialog(Context context, DisplayMetrics metrics) {
		super(context, R.style.shareDialog);
		this.metrics = metrics;
	}

	public CustomAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.metrics = context.getResources().getDisplayMetrics();
	}

	protected CustomAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.metrics = context.getResources().getDisplayMetrics();
	}

	public void setAlertDialogClickListener(AlertDialogClickListener l) {
		clickListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_alert_dialog);
		init();
		confirm = (TextView) findViewById(R.id.tv_confirm);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		alertContent = (TextView) findViewById(R.id.tv_alert_content);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Null or empty texts leave the layout's own strings in place.
		if(!TextUtils.isEmpty(confirmText)){
			confirm.setText(confirmText);
		}
		if(!TextUtils.isEmpty(cancelText)){
			cancel.setText(cancelText);
		}
		if(!TextUtils.isEmpty(contentText)){
			alertContent.setText(contentText);
		}
	}

	private void init() {
		Window dialogWindow = this.getWindow();
		View view = dialogWindow.getDecorView();
		view.setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		// Leaves 16 dp on each side: a 1080 px screen at density 3 gives 1080 - 96 = 984 px.
		wl.width = (int) (metrics.widthPixels - 32 * metrics.density);
		LogUtil.i("henry", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
		dialogWindow.setAttributes(wl);
		// 设置 dialog的背景为透明
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setConfirmText(String text) {
		confirmText = text;
	}

	/**
	 * The resource is resolved to a string at once; both overloads write the same field, so the
	 * last call wins.
	 */
	public void setConfirmText(int res) {
		confirmText = this.getContext().getResources().getString(res);
	}

	public void setCancelText(String text) {
		cancelText = text;
	}

	public void setCancelText(int res) {
		cancelText = this.getContext().getResources().getString(res);
	}

	public void setAlertContentText(String content) {
		contentText = content;
	}

	public void setAlertContentText(int res) {
		contentText = this.getContext().getResources().getString(res);
	}

	@Override
	public void onClick(View v) {
		// Each button calls its listener method, when a listener is set, before dismissing; other
		// ids are ignored.
		switch (v.getId()) {
		case R.id.tv_confirm:
			if (clickListener != null) {
				clickListener.clickConfirm();
			}
			this.dismiss();
			break;
		case R.id.tv_cancel:
			if (clickListener != null) {
				clickListener.clickCancel();
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}

	public static interface AlertDialogClickListener {
		abstract void clickConfirm();

		abstract void clickCancel();
	}

}
