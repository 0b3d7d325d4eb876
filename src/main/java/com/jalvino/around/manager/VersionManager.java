/*
 * Checks for, downloads and installs app updates. checkUpdateFirst asks the update server for the
 * latest version; if that version is newer and the device is on Wi-Fi, it calls downLoadApp, which
 * quietly fetches the APK into the app's external files folder. A later call that finds the
 * finished file shows the install dialog. showUpdateDialog instead downloads when its button is
 * clicked and shows progress in a notification through the shared static fields. Before
 * installing, every path checks with hasSameSignature that the APK's package name and signing
 * certificates match the running app, and deletes the file if they don't.
 */
package com.jalvino.around.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.bean.request.CheckUpdateRequest;
import com.jalvino.around.bean.response.CheckUpdateResponse;
import com.jalvino.around.utils.AppUtil;
import com.jalvino.around.utils.ExampleUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.FileRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 检查版本更新
 */
public class VersionManager {

    /**
     * 下载文件
     */
    public static void downLoadApp(final Context context, final String updateContent, String updateUrl) {
        // apkName keeps the leading slash, so a URL ending in "/app_2.apk" gives "/app_2.apk",
        // which is appended straight to the folder path. A URL with no slash makes substring(-1)
        // throw StringIndexOutOfBoundsException.
        int position = updateUrl.lastIndexOf("/");
        final String apkName = updateUrl.substring(position);
        LogUtil.i("apkName", apkName);
        // A finished file from an earlier run is offered for install at once instead of being
        // downloaded again.
        if (context.getExternalFilesDir("app").exists()
                && new File(context.getExternalFilesDir("app").getAbsolutePath() + apkName).exists()) {
            showInstallDialog(context, updateContent, new File(context.getExternalFilesDir("app").getAbsolutePath() + apkName));
        } else if (!isDownload) {
            isShowDialog = true;
            //先下载到临时文件，下载成功后再改成正式文件名
            LiteHttpUtils.getInstance().executeAsync(new FileRequest(updateUrl, context.getExternalFilesDir("app").getAbsolutePath() + apkName + "temp").setHttpListener(new HttpListener<File>() {
                @Override
                public void onStart(AbstractRequest<File> request) {
                    super.onStart(request);
                    LogUtil.i("下载新版本", "开始下载");
                    isDownload = true;
                }

                @Override
                public void onSuccess(File file, Response<File> response) {
                    super.onSuccess(file, response);
                    LogUtil.i("下载新版本", "下载成功");
                    // The rename to the final name is what lets the existence check above find a
                    // complete APK; a file still under the temp name is not found by that check.
                    file.renameTo(new File(context.getExternalFilesDir("app").getAbsolutePath() + apkName));
                }

                @Override
                public void onFailure(HttpException e, Response<File> response) {
                    super.onFailure(e, response);
                    // A failure shows the category toast, and the next call tries again because no
                    // final file exists yet.
                    new CHttpExceptionHandler(context).handleException(e);
                    LogUtil.i("下载新版本", "下载失败");
                }

                @Override
                public void onEnd(Response<File> response) {
                    super.onEnd(response);
                    LogUtil.i("下载新版本", "下载结束");
                    isDownload = false;
                }

                @Override
                public void onLoading(AbstractRequest<File> request, long total, long len) {
                    super.onLoading(request, total, len);
                    LogUtil.i("下载新版本", "正在下载" + len);
                }
            }));
        }
    }
    public static boolean isDownload = false;

    /**
     * Returns "" for a null Context, and null when the package manager or application info is
     * missing or the package lookup fails.
     */
    public static String getChannelName(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                //此处读取的是application标签中的meta-data，所以用ApplicationInfo
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    //用get(key)而不是getString(key)，因为值不一定是String类型
                    channelName = applicationInfo.metaData.get("575147ff67e58ef5a5000eaf") + "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }

 /**
  * Shared notification state, assigned in the download branch of showUpdateDialog and read by
  * updateNotification and the progress callback; calling updateNotification before that assignment
  * hits null fields.
  */
 public    static    NotificationCompat.Builder mBuilder;
 public    static    LocalBroadcastManager mLocalBroadcastManager;
 public    static    NotificationManagerCompat mNotificationManager ;
 /**
  * Time of the last progress redraw in milliseconds; 0 means no redraw yet, and the value carries
  * over from one download to the next.
  */
 public    static long mLastTime;


    public static void updateNotification() {
        // The fixed id 1001 makes every call replace the same notification instead of adding a new
        // one.
        mNotificationManager.notify(1001, mBuilder.build());

    }

    public static void checkUpdateFirst(final Context context) {
        final int versonCode = ExampleUtil.getVersionCode(context);
        String appName = context.getPackageName();
       CheckUpdateRequest bean=new CheckUpdateRequest("smAround_android");

        LogUtil.i("测试  ", "smAround_android");
        JsonAbsRequest<CheckUpdateResponse> request = new JsonAbsRequest<CheckUpdateResponse>("http://update.example/api/app/upgrade",bean){
        };
        request.setHttpListener(new HttpListener<CheckUpdateResponse>() {
            @Override
            public void onSuccess(CheckUpdateResponse value, Response<CheckUpdateResponse> response) {
                super.onSuccess(value, response);
                // Only an errorCode of "1" counts as success; any other non-null response shows
                // its errorMsg as a toast.
                if (value != null && value.getErrorCode().equals("1")) {
                    LogUtil.i("检查更新返回数据", value.toString());
                    CheckUpdateResponse.Result result = value.getResult();

                    // The server's version_code is parsed as an int and compared with the
                    // installed code, so 12 against 11 goes on to the download. An equal or lower
                    // code, or a connection that isn't Wi-Fi, ends the flow silently, and a
                    // non-numeric version_code makes parseInt throw NumberFormatException.
                    if (result != null && Integer.parseInt(result.getVersion_code()) > versonCode) {
                        if (NetUtils.isWifi(context)) {

                            VersionManager.downLoadApp(context, result.getNote(), result.getUpgrade_url());
                        }

                    }
                }else if (value != null) {
                    ToastUtil.showShortToast(context, value.getErrorMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<CheckUpdateResponse> response) {
                super.onFailure(e, response);
                // Network, client and server failures each show their toast, and nothing is
                // retried.
                new CHttpExceptionHandler(context).handleException(e);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);

    }


 public   static boolean isShowDialog=true;

    /**
     * 安装包的包名和签名须与当前应用一致
     */
    private static boolean hasSameSignature(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing archive info, an empty or missing signature array, or a different package
            // name all count as a mismatch; null archive info also covers a file that can't be
            // parsed as an APK.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, so certificates listed in a
            // different order still match.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装文件
     */
    public static void showInstallDialog(final Context context, String updateContent, final File apkFile) {


        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.new_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // setContentView runs after show() because an AlertDialog builds its own layout when it is
        // first shown, and that layout would replace content set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // A ColorDrawable with no color is transparent, so only the inflated layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        //根据id在布局中找到控件对象
        TextView tv = (TextView) layout.findViewById(R.id.tv_update_content);
        tv.setText(updateContent);


        Button button = (Button) layout.findViewById(R.id.btn_update);
        //为按钮绑定点击事件监听器
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature is checked on the click, right before installing, and a file that
                // fails the check is deleted so it isn't offered again.
                if (hasSameSignature(context, apkFile)) {
                    AppUtil.installApp(context, apkFile);
                } else {
                    LogUtil.i("安装新版本", "签名不一致");
                    apkFile.delete();
                }
                dialog.dismiss();
            }
        });

    }
public static void showUpdateDialog(final Context context, String updateContent, final String updateUrl) {
    int position = updateUrl.lastIndexOf("/");
    final String apkName = updateUrl.substring(position);
    LogUtil.i("apkName", apkName);

    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.new_update_dialog, null);
    final Dialog dialog = new AlertDialog.Builder(context).create();
    dialog.show();
    dialog.getWindow().setContentView(layout);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    //根据id在布局中找到控件对象
    TextView tv = (TextView) layout.findViewById(R.id.tv_update_content);
    tv.setText(updateContent);
    Button button = (Button) layout.findViewById(R.id.btn_update);


    //为按钮绑定点击事件监听器
    button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A file already at the final path, such as one that downLoadApp renamed after
            // finishing, is installed without downloading again.
            File file = new File(context.getExternalFilesDir("app").getAbsolutePath() + apkName);

            if (file.exists()) {
                if (hasSameSignature(context, file)) {
                    AppUtil.installApp(context, file);
                } else {
                    LogUtil.i("安装新版本", "签名不一致");
                    file.delete();
                }
                dialog.dismiss();
            } else {

                 mNotificationManager =
                        NotificationManagerCompat.from(SMaoApplication.getContext());

                 mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);

                 mBuilder =
                        new android.support.v7.app.NotificationCompat.Builder(context);
                // The notification starts with an indeterminate bar (max 100, progress 0) before
                // any bytes arrive.
                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("导览助手")
                        .setContentText("境外景点讲解神器")
                        .setProgress(100, 0, true)
                        .setTicker("开始下载： 导览助手");

                updateNotification();


                // The download starts here and the dialog is dismissed right after, while progress
                // continues in the notification.
                LiteHttpUtils.getInstance().executeAsync(new FileRequest(updateUrl, context.getExternalFilesDir("app").getAbsolutePath() + apkName).setHttpListener(new HttpListener<File>(true, true, false) {


                    @Override
                    public void onLoading(AbstractRequest<File> request, long total, long len) {
                        super.onLoading(request, total, len);
                        // The first callback only records the time, so the first redraw comes once
                        // more than 500 ms have passed; this limits notification updates to about
                        // two per second.
                        if (mLastTime == 0) {
                            mLastTime = System.currentTimeMillis();
                        }
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mLastTime > 500) {
                            mBuilder.setContentText("正在下载...");
                            // The percentage is len*100/total in long arithmetic before the cast,
                            // so 750,000 of 3,000,000 bytes gives 25. An unknown total of 0 or
                            // less shows an indeterminate bar at 0.
                            mBuilder.setProgress(100, total > 0 ? (int) (len * 100 / total) : 0, total <= 0);
                            updateNotification();
                            mLastTime = currentTime;
                        }


                    }

                    @Override
                    public void onSuccess(File file, Response<File> response) {
                        super.onSuccess(file, response);
                        mBuilder.setContentText("下载完成");
                        // A max of 0 removes the progress bar from the finished notification.
                        mBuilder.setProgress(0, 0, false);
                        mBuilder.setTicker("导览助手下载完成");
                        updateNotification();
                        if (hasSameSignature(context, file)) {
                            AppUtil.installApp(context, file);
                        } else {
                            LogUtil.i("安装新版本", "签名不一致");
                            file.delete();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, Response<File> response) {
                        super.onFailure(e, response);
                        // On failure the notification stays as it was last drawn, and only a toast
                        // appears.
                        new CHttpExceptionHandler(context).handleException(e);
                    }

                }));


                dialog.dismiss();
            }
        }
    });

}
}
