/*
 * A loading dialog that starts the AnimationDrawable behind iv_anima when created and shows an
 * optional message. Text given to setContentText before onCreate is stored and applied there;
 * given afterwards, it also updates the visible TextView at once.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;

public class CustomProgressDialog extends Dialog {

	private String contentText;
	private TextView tvContent;
	private AnimationDrawable animation;

	public CustomProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_custom_pb_layout);
		ImageView imageView = (ImageView) findViewById(R.id.iv_anima);
		tvContent = (TextView) findViewById(R.id.tv_content);
		animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
		if (!TextUtils.isEmpty(contentText)) {
			tvContent.setText(contentText);
		}

	}

	public void setContentText(String text) {
		contentText = text;
		if (tvContent != null) {
			tvContent.setText(contentText);
		}
	}

}
