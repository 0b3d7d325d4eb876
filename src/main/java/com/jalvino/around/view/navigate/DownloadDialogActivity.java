/*
 * A bottom-anchored dialog activity lists a country's downloadable scenic packages grouped by
 * area, lets the user pick packages, and starts downloads through DownloadService. It binds that
 * service first, because the package list is only requested once the service's DownloadManager is
 * available. Each row's status comes from live tasks, the local ScenicZipDao records and partial
 * files on disk. Checkbox clicks keep the area flags and a running byte total in step. While the
 * activity is resumed, EventBus download events update both the model and any visible row.
 */
package com.jalvino.around.view.navigate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.bean.request.DownloadRequestBean;
import com.jalvino.around.bean.response.AreaZip;
import com.jalvino.around.bean.response.DownloadListBean;
import com.jalvino.around.bean.response.ScenicZip;
import com.jalvino.around.db.ScenicZipDao;
import com.jalvino.around.download.DownloadService;
import com.jalvino.around.download.core.DownloadEvent;
import com.jalvino.around.download.core.DownloadManager;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.utils.SizeUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.DLChildLinearLayout;
import com.jalvino.around.widget.FilterPopupWindow;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for its own buttons, the filter popup, the expandable list and the
 * mobile-data confirm dialog, so every user action flows through these callbacks.
 */
public class DownloadDialogActivity extends Activity implements
		View.OnClickListener, FilterPopupWindow.OnFilterClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, PopupWindow.OnDismissListener,
		CustomAlertDialog.AlertDialogClickListener {

	private View cityFilterBtn;
	private TextView cancel;
	private ExpandableListView expandableListView;
	private TextView filterType;
	private CheckBox filterIcon;
	private Button downloadBtn;

	private LayoutInflater inflater;
	private FilterExpandListAdapter adapter;
	private FilterPopupWindow popupWindow;
	/**
	 * Holds the area list from the last successful request; until then it is empty, so the adapter
	 * shows no groups.
	 */
	private List<AreaZip> areaZips = new ArrayList<>();
	/**
	 * Running byte total of checked, selectable packages. Group and child clicks adjust it
	 * incrementally, and download() resets it to zero.
	 */
	private int checkedZipSize;
	private CustomProgressDialog progressDialog;
	private CustomAlertDialog customAlertDialog;
	public static final int FILTER_MODE = -1;
	private int countryId;
	private DownloadManager downloadManager;
	private View mask;
	/**
	 * Close transitions read from the theme in onCreate and reapplied in finish().
	 */
	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_dialog_layout);

		Intent intent = new Intent(this, DownloadService.class);

		// Defaults to 0 when the caller passes no country; the same id filters local records and
		// incoming download events.
		countryId = getIntent().getIntExtra("countryId", 0);
		inflater = LayoutInflater.from(this);

		// 获取activity退出时的动画
		TypedArray activityStyle = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();

		// Second lookup resolves the close animations inside the window animation style found
		// above; either one falls back to 0 if absent.
		activityStyle = getTheme().obtainStyledAttributes(
				windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });

		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();

		// The progress dialog is shown before binding and dismissed by whichever request callback
		// finishes the load.
		initViews();
		progressDialog.show();
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		super.onDestroy();
	}

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The list request needs downloadManager.hasTask, so loading starts only after the
			// binder arrives.
			downloadManager = ((DownloadService.TaskManager) service)
					.getDownloadManager();
			loadData();
		}
	};

	/**
	 * Stretches the window to the full screen width, pins it to the bottom and clears decor
	 * padding and background so the layout reaches the edges.
	 */
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.width = dm.widthPixels;
		LogUtil.i("DownloadDialog", "屏幕宽度：" + String.valueOf(dm.widthPixels));
		dialogWindow.setAttributes(wl);

		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		progressDialog = new CustomProgressDialog(this);
		progressDialog.setContentText(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);

		customAlertDialog = new CustomAlertDialog(this, dm);
		customAlertDialog.setAlertContentText(R.string.can_be_continue_without_wifi);
		customAlertDialog.setConfirmText(R.string.confirm);
		customAlertDialog.setCancelText(R.string.cancel);
		customAlertDialog.setAlertDialogClickListener(this);

		expandableListView = (ExpandableListView) findViewById(R.id.elv_scenic_list);
		cityFilterBtn = findViewById(R.id.ll_city_filter);
		filterType = (TextView) findViewById(R.id.tv_type);
		filterIcon = (CheckBox) findViewById(R.id.cb_choose);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		downloadBtn = (Button) findViewById(R.id.btn_download);
		mask = findViewById(R.id.filter_pop_mask);

		cityFilterBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);

		adapter = new FilterExpandListAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnChildClickListener(this);
		expandableListView.setGroupIndicator(null);
	}

	/**
	 * Requests the area/package list for countryId and computes each package's status before
	 * showing it. The anonymous subclass gives JsonAbsRequest its generic type.
	 */
	private void loadData() {
		String url = "http://api.guide.example/scenic/zip/v2";
		DownloadRequestBean downloadRequestBean = new DownloadRequestBean();
		downloadRequestBean.setCountry_id(countryId);
		JsonAbsRequest<DownloadListBean> downloadListsRequest = new JsonAbsRequest<DownloadListBean>(
				url, downloadRequestBean) {
		};
		downloadListsRequest.setHttpListener(new HttpListener<DownloadListBean>() {
			@Override
			public void onSuccess(DownloadListBean downloadListBean,
					Response<DownloadListBean> response) {
				super.onSuccess(downloadListBean, response);
				// Replaces the list wholesale; any checks made before the response are discarded.
				areaZips = downloadListBean.getResult().getArea_zips();
				// 根据下载任务和本地记录设置各景区的下载状态
				ScenicZipDao dao = new ScenicZipDao(DownloadDialogActivity.this);
				List<ScenicZipInfo> scenicZipInfos = dao.query(countryId);
				for (AreaZip areaZip : areaZips) {
					for (ScenicZip scenicZip : areaZip.getZips()) {
						// The full URL is the key shared with DownloadManager tasks and stored
						// ScenicZipInfo records, and its last segment is the partial file's name.
						String downloadUrl = scenicZip.getZpiHost()
								+ scenicZip.getDataUrl();
						String fileName = downloadUrl.substring(downloadUrl
								.lastIndexOf('/') + 1);
						File file = new File(getExternalFilesDir("scenics")
								+ "/" + fileName);
						// A live task wins over any stored record: status 3, with progress from
						// the bytes already on disk.
						if (downloadManager.hasTask(downloadUrl)) {
							scenicZip.setStatus(3);
							int progress = 0;
							if (file.exists()) {
								// file.length() is a long, so the multiply happens in long
								// arithmetic. Example: 5,242,880 bytes of a 10,485,760-byte zip
								// gives 524,288,000 / 10,485,760 = 50.
								progress = (int) (file.length() * 100 / scenicZip
										.getZipSize());
							}
							scenicZip.setProgress(progress);
						} else {
							// Without a task, the first record with the same URL decides: a
							// version change gives 12, a stored status of 6 gives 6, anything else
							// gives 4 with disk progress. With no matching record, the server's
							// status stays.
							for (ScenicZipInfo scenicZipInfo : scenicZipInfos) {
								if (scenicZipInfo.getUrl().equals(downloadUrl)) {
									if (scenicZipInfo.getVersionId() != scenicZip
											.getVersionId()) {
										scenicZip.setStatus(12);
										scenicZip.setProgress(0);
									} else if (scenicZipInfo
											.getDownloadStatus() == 6) {
										scenicZip.setStatus(6);
										scenicZip.setProgress(0);
									} else {
										scenicZip.setStatus(4);
										int progress = 0;
										if (file.exists()) {
											progress = (int) (file.length()
													* 100 / scenicZip
														.getZipSize());
										}
										scenicZip.setProgress(progress);
									}
									break;
								}
							}
						}
					}
				}

				// Groups are expanded after the refresh so every package row is visible at once.
				adapter.notifyDataSetChanged();
				for (int i = 0; i < adapter.getGroupCount(); i++)
					expandableListView.expandGroup(i);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException e,
					Response<DownloadListBean> response) {
				super.onFailure(e, response);
				// Errors go to the shared handler; the list stays empty, and the spinner is still
				// dismissed.
				new CHttpExceptionHandler(DownloadDialogActivity.this)
						.handleException(e);
				progressDialog.dismiss();
			}

			@Override
			public void onCancel(DownloadListBean downloadListBean,
					Response<DownloadListBean> response) {
				super.onCancel(downloadListBean, response);
				progressDialog.dismiss();
			}
		});
		LiteHttpUtils.getInstance().executeAsync(downloadListsRequest);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_city_filter:
			// The popup is built on the first tap with the areas held at that moment, then reused.
			// Tapping again while it shows closes it.
			if (popupWindow == null) {
				popupWindow = new FilterPopupWindow(this, areaZips);
				popupWindow.setOnFilterClickListener(this);
				popupWindow.setOnDismissListener(this);
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Centres the popup under the button. Example: a 400px button and a 300px popup
				// give an offset of 50.
				int offsetX = (cityFilterBtn.getWidth() - popupWindow
						.getContentView().getMeasuredWidth()) / 2;
				popupWindow.showAsDropDown(cityFilterBtn, offsetX, 0);
			}
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.btn_download:
			// Offline shows a toast. A non-Wi-Fi connection asks first, and clickConfirm continues
			// to download(). Wi-Fi downloads at once.
			if (!NetUtils.isConnected(this)) {
				ToastUtil.showShortToast(this, R.string.network_unusable);
				break;
			}
			if (!NetUtils.isWifi(this)) {
				customAlertDialog.show();
				break;
			}
			download();
			break;
		}
	}

	/**
	 * Starts every checked package across all areas, even those hidden by the filter. Each started
	 * row becomes status 3 and is unchecked, so it cannot be picked twice.
	 */
	private void download() {
		int count = 0;
		for (AreaZip areaZip : areaZips) {
			for (ScenicZip scenicZip : areaZip.getZips()) {
				count++;
				if (scenicZip.isChecked()) {
					download(scenicZip);
					scenicZip.setStatus(3);
					scenicZip.setIsChecked(false);
					downloadBtn
							.setText(getResources()
									.getString(R.string.download_offline_package));
				}
			}
		}
		// Everything checked has just been started, so the selection total drops to zero.
		checkedZipSize = 0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the record that DownloadService receives for one package. Its URL and countryId are
	 * what loadData and onEventMainThread later match against.
	 */
	private void download(ScenicZip scenicZip) {
		ScenicZipInfo scenicZipInfo = new ScenicZipInfo();
		scenicZipInfo.setScenicId(scenicZip.getScenicId());
		scenicZipInfo.setCityId(scenicZip.getCityId());
		scenicZipInfo.setScenicName(scenicZip.getScenicName());
		scenicZipInfo.setVersionId(scenicZip.getVersionId());
		scenicZipInfo.setUrl(scenicZip.getZpiHost() + scenicZip.getDataUrl());
		scenicZipInfo.setOriginalFileLength(scenicZip.getZipSize());
		// Same scenics folder that loadData checks for partial files.
		scenicZipInfo.setFolder(getExternalFilesDir("scenics").getAbsolutePath());
		scenicZipInfo.setFileName(scenicZip.getDataUrl().substring(scenicZip.getDataUrl().lastIndexOf('/') + 1));
        scenicZipInfo.setCountryId(countryId);

		Intent intent = new Intent(this, DownloadService.class);
		intent.setAction("com.sanmao.tailandtong:action_download");
		intent.putExtra("extra_app_info", scenicZipInfo);
		startService(intent);
	}

	/**
	 * Popup callbacks show or hide the dim mask and keep the filter arrow in step with the popup.
	 */
	@Override
	public void onOpen() {
		mask.setVisibility(View.VISIBLE);
		filterIcon.setChecked(true);
	}

	@Override
	public void onItemClick(AreaZip areaZip) {
		filterType.setText(areaZip.getName());
		adapter.changeData(areaZip);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// With a real filter, the adapter shows one group at position 0, so the filtered area is
		// used instead of an index into areaZips.
		AreaZip az;
		if (adapter.checkedAreaZip != null && adapter.checkedAreaZip.getId() != -1) {
			az = adapter.checkedAreaZip;
		} else {
			az = areaZips.get(groupPosition);
		}
		// Rows with status 6 or 3 never count toward the selection. A checked group implies all
		// its selectable rows are checked, so unchecking can subtract every selectable row's size.
		if (az.isChecked()) {
			az.setIsChecked(false);
			for (ScenicZip scenicZip : az.getZips()) {
				if (scenicZip.getStatus() == 6
						|| scenicZip.getStatus() == 3)
					continue;
				scenicZip.setIsChecked(false);
				checkedZipSize -= scenicZip.getZipSize();
			}

		} else {
			az.setIsChecked(true);
			for (ScenicZip scenicZip : az.getZips()) {
				// Rows already checked are skipped, so their size is not added twice.
				if (scenicZip.getStatus() == 6
						|| scenicZip.getStatus() == 3
						|| scenicZip.isChecked())
					continue;
				scenicZip.setIsChecked(true);
				checkedZipSize += scenicZip.getZipSize();
			}
		}
		adapter.notifyDataSetChanged();
		// Totals below one unit after SizeUtil.BtoM show the plain label without a size suffix.
		int mSize = SizeUtil.BtoM(checkedZipSize);
		if (mSize >= 1)
			downloadBtn
					.setText(getResources().getString(
							R.string.download_offline_package)
							+ "(" + mSize + "M)");
		else
			downloadBtn.setText(getResources().getString(
					R.string.download_offline_package));
		// Returning true consumes the click, so tapping a header selects instead of collapsing the
		// group.
		return true;
	}

	/**
	 * The close transition must be set right after super.finish() to replace the default.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(activityCloseEnterAnimation,
				activityCloseExitAnimation);
	}

	@Override
	public void onDismiss() {
		mask.setVisibility(View.GONE);
		filterIcon.setChecked(false);
	}

	/**
	 * Toggles one package and keeps the group flag and byte total consistent with it.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		AreaZip az = null;
		if (adapter.checkedAreaZip != null && adapter.checkedAreaZip.getId() != -1) {
			az = adapter.checkedAreaZip;
		} else {
			az = areaZips.get(groupPosition);
		}
		// childPosition indexes the same area the adapter used to build this row.
		ScenicZip scenicZip = az.getZips().get(childPosition);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_item_choose);
		// Rows with status 6 or 3 cannot be selected; the click is consumed without change.
		if (scenicZip.getStatus() == 6
				|| scenicZip.getStatus() == 3)
			return true;
		// The row's checkbox is toggled directly and then copied to the model, so the row needs no
		// rebind.
		checkBox.toggle();
		scenicZip.setIsChecked(checkBox.isChecked());

		if (checkBox.isChecked()) {

			checkedZipSize += scenicZip.getZipSize();

			// allChecked ends true only when every selectable row in the group is checked. Only then is
			// the group box set.
			boolean allChecked = true;
			for (ScenicZip zip : az.getZips()) {
				if (zip.getStatus() == 6
						|| zip.getStatus() == 3)
					continue;
				if (!zip.isChecked())
					allChecked = false;
			}
			// A full refresh happens only when the group flag changes, since the header checkbox
			// must be rebound.
			if (az.isChecked() || !allChecked)
				;
			else {
				az.setIsChecked(true);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Unchecking any row clears its group, keeping "group checked ⇒ all selectable rows
			// checked" true.
			if (az.isChecked()) {
				az.setIsChecked(false);
				adapter.notifyDataSetChanged();
			}
			checkedZipSize -= scenicZip.getZipSize();
		}

		int mSize = SizeUtil.BtoM(checkedZipSize);
		if (mSize >= 1)
			downloadBtn
					.setText(getResources().getString(
							R.string.download_offline_package)
							+ "(" + mSize + "M)");
		else
			downloadBtn.setText(getResources().getString(
					R.string.download_offline_package));
		return true;
	}

	/**
	 * Shows either every area or only the filtered area as a single group. A null checkedAreaZip,
	 * or one with id -1, selects the full mode.
	 */
	private class FilterExpandListAdapter extends BaseExpandableListAdapter {

		/**
		 * Set by changeData from the filter popup and also read by the activity's click handlers.
		 */
		public AreaZip checkedAreaZip = null;

		@Override
		public int getGroupCount() {
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.size();
			else
				return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.get(groupPosition).getZips().size();
			else
				return checkedAreaZip.getZips().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.get(groupPosition);
			else
				return checkedAreaZip;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.get(groupPosition).getZips().get(childPosition);
			else
				return checkedAreaZip.getZips().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from object hashCodes and are declared unstable, so the list does not rely
			// on them across refreshes.
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.get(groupPosition).hashCode();
			else
				return checkedAreaZip.hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				return areaZips.get(groupPosition).getZips().get(childPosition)
						.hashCode();
			else
				return checkedAreaZip.getZips().get(childPosition).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			AreaZip az = null;
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1)
				az = areaZips.get(groupPosition);
			else
				az = checkedAreaZip;

			// Recycled headers are reused and only their texts and checkbox are rebound.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.layout_group_item, null);
			TextView city = (TextView) convertView
					.findViewById(R.id.tv_city_name);
			TextView scenicCount = (TextView) convertView
					.findViewById(R.id.tv_scenic_count);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_item_choose);

			checkBox.setChecked(az.isChecked());

			city.setText(az.getName());
			// The count includes every package in the area, whatever its status.
			scenicCount.setText(az.getZips().size() + "个景区");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ScenicZip sz = null;
			if (checkedAreaZip == null || checkedAreaZip.getId() == -1) {
				sz = areaZips.get(groupPosition).getZips().get(childPosition);

			} else {
				sz = checkedAreaZip.getZips().get(childPosition);
			}

			if (convertView == null)
				convertView = new DLChildLinearLayout(DownloadDialogActivity.this);
			((DLChildLinearLayout) convertView).setScenicName(
					sz.getScenicName(), sz.getZipSize());
			((DLChildLinearLayout) convertView).setDownloadStatus(
					sz.getStatus(), sz.getProgress());
			((DLChildLinearLayout) convertView).setCheckBox(sz.getStatus(),
					sz.isChecked());

			// The scenic id tag lets onEventMainThread find this row with findViewWithTag.
			convertView.setTag(sz.getScenicId());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Switching modes changes the group count, so the list is refreshed and every group is
		 * re-expanded.
		 */
		public void changeData(AreaZip areaZip) {
			checkedAreaZip = areaZip;
			notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++)
				expandableListView.expandGroup(i);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events arrive only while resumed. Pairing with onPause avoids registering twice, which
		// EventBus rejects.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Confirming use of mobile data runs the same selection download as the Wi-Fi path.
	 */
	@Override
	public void clickConfirm() {
		download();
	}

	@Override
	public void clickCancel() {
		customAlertDialog.dismiss();
	}

	/**
	 * EventBus delivers this on the main thread by its method name, so views can be touched
	 * directly.
	 */
	public void onEventMainThread(DownloadEvent event) {
		int cid = event.getCid();

		// Events for other countries are ignored. The area is matched by the event's pid, then the
		// package by its id.
		if (cid == countryId) {
			int status = event.getStatus();
			int scenicId = event.getId();
			int cityId = event.getPid();
			// Null when the row is off screen or its group is collapsed. The model is still
			// updated so a later rebind shows the new state.
			View view = expandableListView.findViewWithTag(scenicId);
			for (AreaZip areaZip : areaZips) {
				if (areaZip.getId() == cityId) {
					for (ScenicZip scenicZip : areaZip.getZips()) {
						if (scenicZip.getScenicId() == scenicId) {
							// Maps event status to row status: 1 and 2 to 3, 3 to 4, 4 to 9, 5 to
							// 0, 6 to 6, 7 to 5. Only case 2 also stores the progress in the
							// model.
							switch (status) {
							case 1:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													3,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											3,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(3);

								break;
							case 2:

								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													3,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											3,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(3);
								scenicZip.setProgress(event.getProgress());

								break;
							case 3:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													4,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											4,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(4);

								break;
							case 4:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													9,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											9,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(9);
								break;
							case 5:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													0,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											0,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(0);
								break;
							case 6:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													6,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											6,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(6);
								break;
							case 7:
								if (view != null) {
									((DLChildLinearLayout) view)
											.setDownloadStatus(
													5,
													event.getProgress());
									((DLChildLinearLayout) view).setCheckBox(
											5,
											scenicZip.isChecked());
								}
								scenicZip.setStatus(5);
								break;
							}
							// Stops after the first matching package; later areas are not
							// searched.
							return;
						}
					}
					// The area matched but no package did, so the search ends here.
					return;
				}
			}
		}

	}
}
