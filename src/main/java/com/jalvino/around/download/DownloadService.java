/*
 * Runs as both a started and a bound Android service in front of the shared DownloadManager
 * singleton. onStartCommand turns each intent action, plus an optional serialized ScenicZipInfo
 * extra, into one manager call. onBind hands out a TaskManager that exposes the same manager. A
 * connectivity receiver restarts tasks that the manager parked after failures: directly on wifi,
 * or after the user confirms a dialog on other networks. Declining or dismissing the dialog drops
 * those parked tasks. onCreate registers the receiver and EventBus, and onDestroy undoes both
 * after pausing running downloads.
 */
package com.jalvino.around.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;

import com.jalvino.around.R;
import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.download.core.DownloadEvent;
import com.jalvino.around.download.core.DownloadManager;
import com.jalvino.around.utils.FileUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.widget.CustomToast;
import com.jalvino.around.widget.customdialog.CustomAlertDialog;

import de.greenrobot.event.EventBus;

public class DownloadService extends Service implements CustomAlertDialog.AlertDialogClickListener{
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * onStartCommand compares the intent action with these strings; ACTION_DELETE_ALL also removes
     * the downloaded files.
     */
    public static final String ACTION_DOWNLOAD =
                "com.sanmao.tailandtong:action_download";
    public static final String ACTION_PAUSE =
                "com.sanmao.tailandtong:action_pause";
    public static final String ACTION_CANCEL =
                "com.sanmao.tailandtong:action_cancel";
    public static final String ACTION_PAUSE_ALL=
                "com.sanmao.tailandtong:action_pause_all";
    public static final String ACTION_CANCEL_ALL =
                "com.sanmao.tailandtong:action_cancel_all";
    public static final String ACTION_DELETE_ALL=
                "com.sanmao.tailandtong:action_delete_all";

    /**
     * Key of the Serializable ScenicZipInfo extra that onStartCommand reads for every action.
     */
    public static final String EXTRA_APP_INFO = "extra_app_info";
    public static final String EXTRA_TAG = "extra_tag";

    /**
     * The service never calls init on it, yet DownloadManager.download needs the DAO and executor
     * that init creates.
     */
    private DownloadManager mDownloadManager;

    private CustomAlertDialog customAlertDialog;
    private MyReceiver receiver;

    public DownloadService(){}

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = DownloadManager.getInstance();
        customAlertDialog = new CustomAlertDialog(this,getResources().getDisplayMetrics());
        customAlertDialog.setAlertContentText(R.string.can_be_continue_without_wifi);
        customAlertDialog.setConfirmText(R.string.confirm);
        customAlertDialog.setCancelText(R.string.cancel);
        customAlertDialog.setAlertDialogClickListener(this);
        // A Service has no activity window, so the dialog uses the TYPE_TOAST window type to be
        // displayable from here.
        customAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        // Any dismissal clears the parked tasks. After clickConfirm the set is already empty
        // because resumeAutoPausedTasks moved them back, so only a declined or dismissed prompt
        // loses them.
        customAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDownloadManager.clearAutoPausedTasks();
            }
        });
        receiver=new MyReceiver();
        // Registered dynamically for connectivity changes; onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registration lets EventBus deliver DownloadEvent posts to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service, and then no action is
        // dispatched.
        if (intent != null) {
            String action = intent.getAction();
            // This is null when the extra is absent. The *_ALL actions ignore it, but
            // ACTION_CANCEL reads its URL.
            ScenicZipInfo fileInfo = (ScenicZipInfo) intent.getSerializableExtra(EXTRA_APP_INFO);
            // The intent must carry an action, because a switch on a null String throws
            // NullPointerException.
            switch (action) {
                case ACTION_DOWNLOAD:
                    download(fileInfo);
                    break;
                case ACTION_PAUSE:
                    pause(fileInfo);
                    break;
                case ACTION_CANCEL:
                    cancel(fileInfo);
                    break;
                case ACTION_PAUSE_ALL:
                    pauseAll();
                    break;
                case ACTION_CANCEL_ALL:
                    cancelAll();
                    break;
                // Running tasks are cancelled first, then the scenics folder is deleted on a
                // background thread.
                case ACTION_DELETE_ALL:
                    cancelAll();
                    deleteAllLoadedFiles();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them return the same singleton manager.
        return new TaskManager();
    }

    public class TaskManager extends Binder {
        public DownloadManager getDownloadManager() {
            return mDownloadManager;
        }
    }

    /**
     * The user agreed to continue without wifi, so parked tasks are resubmitted to the executor.
     */
    @Override
    public void clickConfirm() {
        resumeAutoPausedTasks();
    }

    @Override
    public void clickCancel() {
        // The dismiss listener clears the set again, which does no harm.
        mDownloadManager.clearAutoPausedTasks();
        customAlertDialog.dismiss();
    }

    private void download(ScenicZipInfo scenicZipInfo) {
        mDownloadManager.download(scenicZipInfo);
    }

    private void pause(ScenicZipInfo scenicZipInfo) {
        mDownloadManager.pause(scenicZipInfo);
    }

    private void cancel(ScenicZipInfo scenicZipInfo) {
        // The URL serves as the tag, and the manager hashes it into the same key that download
        // used.
        mDownloadManager.cancel(scenicZipInfo.getUrl());
    }

    private void pauseAll() {
        mDownloadManager.pauseAll();
    }

    private void cancelAll() {
        mDownloadManager.cancelAll();
    }

    private void resumeAutoPausedTasks(){
        mDownloadManager.resumeAutoPausedTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only running tasks are paused; parked tasks stay in the manager's auto-pause map.
        mDownloadManager.pauseAll();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("tracer","网络变化："+NetUtils.isConnected(DownloadService.this));
            LogUtil.i("tracer","wifi网络变化："+NetUtils.isWifi(DownloadService.this));
            LogUtil.i("tracer","暂停任务集合："+mDownloadManager.isDownloading());
            // isDownloading is true only while failed tasks are parked. A change therefore acts
            // only when something can be restarted and a connection exists. Without a connection
            // the tasks stay parked for a later change.
            if(mDownloadManager.isDownloading()&&NetUtils.isConnected(DownloadService.this)){
                if(!NetUtils.isWifi(DownloadService.this)){
                    customAlertDialog.show();
                }else{
                    resumeAutoPausedTasks();
                }
            }
        }
    }

    private void deleteAllLoadedFiles() {
        new Thread(){
            @Override
            public void run() {
                // The recursive delete of the scenics directory runs off the main thread, and the
                // service does not wait for it.
                FileUtil.delete(getExternalFilesDir("scenics"));
            }
        }.start();
    }

    /**
     * The onEventMainThread naming convention makes EventBus call this on the main thread. Status
     * 6 is set only by DownloadManager.onDownloadCompleted, which also supplies the scenic name.
     */
    public void onEventMainThread(DownloadEvent event) {
        if(event.getStatus()==6){
            CustomToast.MakeText(this,event.getScenicName()+"下载完成",false).show();
        }
    }
}
