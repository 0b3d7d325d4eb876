/*
 * Shows the signed-in user's avatar, account and nickname, and lets the user change the avatar,
 * open the nickname and password screens, or log out. A new avatar goes through a chain of
 * activity results: the camera or gallery result is cropped, the cropped bitmap is written to a
 * PNG file, the file is uploaded, and the returned image URL is sent to the profile API. The mInfo
 * passed in the starting intent is read during setup, so that extra must be present. Logging out
 * and leaving the screen both post user info on EventBus for other screens to pick up.
 */
package com.jalvino.around.view.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.bean.request.ChangeNickRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.ChangeHeadViewResponse;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.viewpagerindicator.Displayer;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click on this screen, including the three buttons inside the avatar picker dialog,
 * through one onClick switch on view ids.
 */
public class PersonDataActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int CHANGEHEAD = 2;
    public static final int CHANGEMNICK = 1;
    private TextView mTitle;
    private Context mContext;
    private ImageView mBackIv;
    private ImageView mHeadIv;
    private TextView mLoginNameTv;
    private TextView mNickName;
    private TextView mPasswordTv;
    private TextView mBackTv;
    private LoginAccountInfo mInfo;
    private AlertDialog mDialog;
    private DisplayImageOptions options;
    private String accessToken;
    private DialogUtil mDialogUtil;
    private LinearLayout mHeadLl;
    private LinearLayout mLoginNameLl;
    private LinearLayout mNickNameLl;
    private LinearLayout mPasswordLl;
    /**
     * camera
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request code used when opening the nickname and password screens; their replies are told
     * apart by result code, not by this value.
     */
    public static final int PERSON_DATA = 1002;
    /**
     * Request codes for the avatar chain: TAKE_PHOTO and PHOTO_ZOOM both lead into the crop step,
     * and PHOTO_RESULT carries the cropped bitmap back.
     */
    public static final int TAKE_PHOTO = 1;//拍照
    public static final int PHOTO_ZOOM = 0; //缩放
    public static final int PHOTO_RESULT = 2;// 结果
    private TextView mShootNewTv;
    private TextView mSelectNewTv;
    private TextView mCancheTv;
    /**
     * 头像选择dialog
     */
    private Dialog mSelectDialog;
    /**
     * File name under external storage where the camera writes its photo; set in camera() and read
     * back in onActivityResult to find that file.
     */
    private String imageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        mContext = this;
        // Later code dereferences mInfo without a null check, so the starter must put a
        // LoginAccountInfo under the "info" key.
        mInfo = (LoginAccountInfo) getIntent().getSerializableExtra("info");
        initView();
        initDialog();
    }

    /**
     * Builds both dialogs once, so onClick only has to show or dismiss them.
     */
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.are_you_sure);

        builder.setTitle("提示");
        // 设置确定按钮
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logging out saves an empty LoginAccountInfo and posts that same empty object, so
                // anything listening on EventBus receives the logged-out state before the screen
                // closes.
                LoginAccountInfo info = new LoginAccountInfo();
                SharedPreferencesUtil.setUserInfo(info);
                mDialog.dismiss();
                EventBus.getDefault().post(info);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();

            }
        });

        mDialog = builder.create();

        // 拍照弹出dialog
        mSelectDialog = new Dialog(mContext,R.style.dialog_head_view);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_headview_select, null);
        mShootNewTv = (TextView) v.findViewById(R.id.tv_shoot_new);
        mSelectNewTv = (TextView) v.findViewById(R.id.tv_select_new);
        mCancheTv = (TextView) v.findViewById(R.id.tv_cancel);
        mShootNewTv.setOnClickListener(this);
        mSelectNewTv.setOnClickListener(this);
        mCancheTv.setOnClickListener(this);
        mSelectDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Window mWindow = mSelectDialog.getWindow();
        mWindow.setWindowAnimations(R.style.buttom_dialog);
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.x = 0;
        // Setting y to the full display height pushes the window as far down as it can go, which
        // anchors the sheet to the bottom edge.
        mParams.y = getWindowManager().getDefaultDisplay().getHeight();
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes so the new position and full-width size take effect.
        mSelectDialog.onWindowAttributesChanged(mParams);

    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.person_data_set);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mDialogUtil = new DialogUtil(mContext);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mLoginNameTv = (TextView) findViewById(R.id.tv_login_name);
        mNickName = (TextView) findViewById(R.id.tv_nick_name);
        mPasswordTv = (TextView) findViewById(R.id.tv_password);
        mBackTv = (TextView) findViewById(R.id.tv_log_out);
        mHeadLl = (LinearLayout) findViewById(R.id.ll_head_view);
        mLoginNameLl = (LinearLayout) findViewById(R.id.ll_login_name);
        mNickNameLl = (LinearLayout) findViewById(R.id.ll_nick_name);
        mPasswordLl = (LinearLayout) findViewById(R.id.ll_password);
        mHeadLl.setOnClickListener(this);
        mLoginNameLl.setOnClickListener(this);
        mNickNameLl.setOnClickListener(this);
        mPasswordLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        // The token is read once here and reused for the avatar change request in changeHeadView.
        accessToken = EncryptionManager.getAccessToken(mContext);
        // Shared display options for the avatar: cached in memory and on disk, with head_fail
        // shown for a failed load or an empty URL.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.head_fail)
                .showImageForEmptyUri(R.mipmap.head_fail)
                .displayer(new Displayer(0))
                .build();
        initUI();
    }

    /**
     * Fills the header from the mInfo passed in the intent: avatar from thirdImg, then account and
     * nickname.
     */
    private void initUI() {
        ImageLoader.getInstance().displayImage(mInfo.thirdImg, mHeadIv, options);
        mLoginNameTv.setText(mInfo.account);
        mNickName.setText(mInfo.nickName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                // Posts the stored user info so listeners can refresh before the screen closes;
                // onDestroy posts it again whenever the activity is destroyed.
                EventBus.getDefault().post(SharedPreferencesUtil.getUserInfo());
                finish();
                break;
            case R.id.tv_cancel:
                mSelectDialog.dismiss();
                break;
            case R.id.ll_head_view:
                mSelectDialog.show();
                break;
            case R.id.ll_nick_name:
                // Both sub-screens get the current mInfo through the local startActivityForResult
                // overload below.
                startActivityForResult(mContext, ChangeNickActivity.class);
                break;
            case R.id.ll_password:
                startActivityForResult(mContext, CreatePasswordActivity.class);
                break;
            case R.id.tv_log_out:
                mDialog.show();
                break;
            case R.id.tv_shoot_new:
                camera();
                break;
            case R.id.tv_select_new:
                gallery();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(SharedPreferencesUtil.getUserInfo());
        super.onDestroy();
    }

    /**
     * Overload that adds mInfo under "info" and starts the given class with request code
     * PERSON_DATA.
     */
    private void startActivityForResult(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("info", mInfo);
        startActivityForResult(intent, PERSON_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nickname screen replies with its own result code, so this branch is checked before
        // RESULT_OK and sets the new nickname from the "nick" extra.
        if (resultCode == ChangeNickActivity.CHANGE_NICK){
            String nickName = data.getStringExtra("nick");
            mNickName.setText(nickName);
        }
        // The avatar chain runs only on RESULT_OK, so a cancelled camera, gallery or crop leaves
        // the current avatar unchanged.
        if (resultCode == RESULT_OK) {
            // Path of the camera photo, rebuilt from imageDir as set in camera().
            File temp = new File(Environment.getExternalStorageDirectory() + "/" + this.imageDir);
            final String FilePath = "/sdcard";
            // Fixed file that receives the cropped PNG; any previous copy is deleted before it is
            // written again.
            File f = new File(FilePath, "avatar.png");
            // A gallery pick arrives as a content URI in the result intent and goes straight to
            // cropping.
            if (requestCode == PHOTO_ZOOM) {
                photoZoom(data.getData());
            }
            if (requestCode == TAKE_PHOTO) {
                // The camera returns no URI of its own, so the file it wrote to EXTRA_OUTPUT is
                // cropped instead.
                photoZoom(Uri.fromFile(temp));
            }
            if (requestCode == PHOTO_RESULT) {
                // The crop step was asked for return-data, so the bitmap arrives under the "data"
                // extra rather than as a file.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (hasSdcard()) {
                        if (f.exists()) {
                            f.delete();
                        }
                        Bitmap photo = extras.getParcelable("data");
                        try {
                            FileOutputStream out = new FileOutputStream(f);
                            // Writes the bitmap as PNG; the quality value of 90 is ignored by
                            // PNG's lossless compression.
                            photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            out.close();
                            // Upload starts only after the stream is flushed and closed, so the
                            // full file is on disk when it is read.
                            upload(FilePath + "/avatar.png");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShortToast(this, R.string.no_found_sdcard);
                    }
                }
                // Removes the camera temp file once the crop result has been handled.
                try {
                    if (temp != null) {
                        temp.delete();
                    } else if (f != null) {
                        f.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * Sends the given file as a multipart POST, shows a progress dialog while it runs, and on
     * success hands the returned image URL to changeHeadView.
     */
    private void upload(String imagePath) {
        File file = new File(imagePath);
        List<File> list = new ArrayList<>();
        list.add(file);
        mDialogUtil.show();
        final String url = "http://api.travelapp.example/upload";
        // Receives the upload reply; both success and failure dismiss the progress dialog.
        HttpListener<String> sl = new HttpListener<String>(true, false, true) {
            @Override
            public void onSuccess(String s, Response<String> res) {
                LogUtil.i("成功返回的数据",s);
                Gson gson = new Gson();
                // Parses the raw reply into ChangeHeadViewResponse to get the list of uploaded
                // files.
                ChangeHeadViewResponse response = gson.fromJson(s, ChangeHeadViewResponse.class);
                LogUtil.i("解析json", response.toString());
                res.printInfo();
                mDialogUtil.dismiss();
                // Takes the first uploaded file's URL and swaps its host prefix for the image host
                // before it is sent on and stored.
                String url = response.getResult().getFiles().get(0).getUrl().replace("http:/203.0.113.10", "http://image.travelapp.example/");
                changeHeadView(url);
                mSelectDialog.dismiss();
            }

            @Override
            public void onUploading(AbstractRequest<String> request, long total, long len) {

            }

            @Override
            public void onFailure(HttpException e, Response<String> res) {
                mDialogUtil.dismiss();
                LogUtil.i("失败返回的数据","失败");
                res.printInfo();

            }
        };

        // Each file becomes a part named "image" plus its index, so the single avatar is sent as
        // "image0".
        MultipartBody body = new MultipartBody();
        for (int i = 0; i < list.size(); i++) {
            body.addPart(new FilePart("image" + i, list.get(i), "image/jpeg"));
        }
        // Anonymous subclass of StringRequest, built as POST with the multipart body and the
        // listener above.
        StringRequest request = new StringRequest(url) {
        }.setMethod(HttpMethods.Post)
                .setHttpListener(sl)
                .setHttpBody(body);
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * Second step of the avatar change: posts the new image URL to the profile API, and only on
     * error code "1" shows it and stores it.
     */
    private void changeHeadView(final String url) {
        LogUtil.i("上传图片地址", url);
        String api = "https://api.travelapp.example/member/modify_nick/v2";
        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(api) {
        };
        request.setMethod(HttpMethods.Post)
                .setHttpListener(new HttpListener<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                        super.onSuccess(baseResponseBean, response);
                        LogUtil.i("修改头像", baseResponseBean.toString());
                        // On success the avatar is redrawn with the circle options and saved via
                        // saveThirdImage; any other code shows the server's error message.
                        if (baseResponseBean.getErrorCode().equals("1")) {
                            ImageLoader.getInstance().displayImage(url,mHeadIv,DisplayImageOptionManager.getCircleImageOptions());
                            SharedPreferencesUtil.saveThirdImage(url);
                        } else {
                            ToastUtil.showShortToast(PersonDataActivity.this, baseResponseBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                        super.onFailure(e, response);
                        // A failed request leaves both the stored image and the displayed avatar
                        // unchanged.
                        ToastUtil.showShortToast(PersonDataActivity.this, R.string.change_mask_failed);
                    }
                });
        // Sends the current nickname unchanged with the new image URL, together with the token
        // read in initView.
        ChangeNickRequest.Param param = new ChangeNickRequest.Param(mInfo.nickName, url, 2);
        request.setHttpBody(new JsonBody(new ChangeNickRequest(accessToken, param)));
        LiteHttpUtils.getInstance().executeAsync(request);

    }

    /**
     * 来自相机的图像
     */
    public void camera() {
        // imageDir must be set before the capture starts, because onActivityResult rebuilds the
        // photo path from it.
        imageDir = "temp.jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size photo to this file, and the result intent is not used to
        // carry the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), this.imageDir)));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * 来自相册的图像
     */
    public void gallery() {
        // Picks any image type from external media; the choice returns with request code
        // PHOTO_ZOOM.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(openAlbumIntent, PHOTO_ZOOM);
    }

    /**
     * 剪切图片
     */
    public void photoZoom(Uri uri) {
        // Asks a crop activity for a square 1:1 crop scaled to 250 by 250 pixels, returned as
        // PHOTO_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        //设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output size in pixels; together with the 1:1 aspect it keeps the returned bitmap square
        // and small.
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // return-data为true时，会直接返回bitmap数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; any other state, such as a read-only
     * mount, gives false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

}
