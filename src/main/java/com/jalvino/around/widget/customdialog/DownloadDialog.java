/*
 * A full-width dialog anchored to the bottom that offers the first offline package of an AreaZip,
 * showing its size in MB on the button. Tapping download checks connectivity: with no connection
 * it shows a toast, off Wi-Fi it hands over to the hosting BaseScenicDetailsActivity's
 * showAlertDialog, and on Wi-Fi it builds a ScenicZipInfo, starts DownloadService with it and
 * dismisses. The context must be that activity, since it is cast for the screen metrics and the
 * alert.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.bean.response.AreaZip;
import com.jalvino.around.bean.response.ScenicZip;
import com.jalvino.around.download.DownloadService;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.SizeUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.scenicdetails.BaseScenicDetailsActivity;

public class DownloadDialog extends Dialog implements View.OnClickListener {

	private String title;
	private String picUrl;
	private String linkUrl;
	private TextView cancel;
	private Button download;
	private Context mContext;
	private AreaZip areaZip;
	private int countryId;

	/**
	 * The only constructor that sets mContext, areaZip and countryId, which onCreate and download
	 * both read.
	 */
	public DownloadDialog(Context context, AreaZip areaZip, int countryId) {
		super(context);
		this.mContext = context;
		this.areaZip = areaZip;
		this.countryId = countryId;
	}

	public DownloadDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected DownloadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog_layout);
		DisplayMetrics metrics = ScreenUtil
				.getDisplayMetrics((Activity) mContext);
		init(metrics);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		download = (Button) findViewById(R.id.btn_download);
		// getZips() must be non-empty; the first zip's size is shown in MB.
		download.setText("下载离线数据包(" + SizeUtil.BtoM(areaZip.getZips().get(0).getZipSize()) + "M)");
		cancel.setOnClickListener(this);
		download.setOnClickListener(this);
	}

	private void init(DisplayMetrics metrics) {
		Window dialogWindow = this.getWindow();
		View view = dialogWindow.getDecorView();
		view.setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.width = metrics.widthPixels;
		LogUtil.i("henry", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
		dialogWindow.setAttributes(wl);
		// 设置 dialog的背景为透明
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// Tapping outside the window cancels the dialog.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.btn_download:
			// With no connection the toast appears and the dialog stays open.
			if (!NetUtils.isConnected(mContext)) {
				ToastUtil.showShortToast(mContext, R.string.network_unusable);
				return;
			}
			// Off Wi-Fi the dialog stays open while the activity's alert takes over.
			if (!NetUtils.isWifi(mContext)) {
				((BaseScenicDetailsActivity) mContext).showAlertDialog();
			} else {
				download();
				ToastUtil.showShortToast(mContext, R.string.add_in_download_queue);
				this.dismiss();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the first zip's fields into a ScenicZipInfo, with the URL built as host plus data
	 * path, and passes it to DownloadService in the extra_app_info extra.
	 */
	public void download() {
		ScenicZipInfo scenicZipInfo = new ScenicZipInfo();
		ScenicZip scenic = areaZip.getZips().get(0);
		scenicZipInfo.setScenicId(scenic.getScenicId());
		scenicZipInfo.setCityId(scenic.getCityId());
		scenicZipInfo.setScenicName(scenic.getScenicName());
		scenicZipInfo.setVersionId(scenic.getVersionId());
		scenicZipInfo.setUrl(scenic.getZpiHost() + scenic.getDataUrl());
		scenicZipInfo.setOriginalFileLength(scenic.getZipSize());
		// Files go into the scenics directory of the app's external files area.
		scenicZipInfo.setFolder(
				mContext.getExternalFilesDir("scenics")
						.getAbsolutePath());
		// The file name is the text after the last '/': "/a/b/x.zip" gives "x.zip", and a path
		// without '/' is used whole because lastIndexOf returns -1.
		scenicZipInfo.setFileName(scenic.getDataUrl().substring(
				scenic.getDataUrl().lastIndexOf('/') + 1));
		scenicZipInfo.setCountryId(countryId);

		Intent startServiceIntent = new Intent(mContext,
				DownloadService.class);
		startServiceIntent
				.setAction("com.sanmao.tailandtong:action_download");
		startServiceIntent.putExtra("extra_app_info",
				scenicZipInfo);
		// startService returns at once, before the service handles the intent.
		mContext.startService(startServiceIntent);
	}

}
