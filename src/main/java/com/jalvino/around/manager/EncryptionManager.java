/*
 * Builds encrypted credential strings for requests. getAccessToken packs the stored account and
 * uid, the current time, the device id and a platform tag into a JsonBean and encrypts its text
 * with DESUtil. getAccreditAuth does the same with a Gson-serialized AccreditCode of time, device
 * id and app version code, then URL-encodes the cipher text. getLinkedHashMapAuth wraps that
 * second token as a one-entry AUTH header map.
 */
package com.jalvino.around.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.jalvino.around.SMaoApplication;
import com.jalvino.around.bean.AccreditCode;
import com.jalvino.around.bean.JsonBean;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.utils.DESUtil;
import com.jalvino.around.utils.ExampleUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * 加密管理器
 */
public class EncryptionManager {
    public static String getAccessToken(Context context){
        String accessToken = "";
        LoginAccountInfo info = SharedPreferencesUtil.getUserInfo();
        // With no logged-in uid the token is empty and no encryption runs. A uid that isn't
        // numeric makes Integer.valueOf throw NumberFormatException, which is not caught here.
        if(info.getUid().equals("")){
            return "";
        }
        String IMEI = EncryptionManager.getIMEI(context);
       JsonBean json = new JsonBean(info.account,Integer.valueOf(info.getUid()),System.currentTimeMillis(),IMEI,"android");
        LogUtil.i("测试json",json.toString());
        DESUtil desUtil = new DESUtil();
        try {
            accessToken = desUtil.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    public static String getIMEI(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission, and the same value feeds both tokens.
        return TelephonyMgr.getDeviceId();

    }

    public static String getAccreditAuth() {
        long currentTime = System.currentTimeMillis();
        String drive_token = getIMEI(SMaoApplication.getContext());
        int version = ExampleUtil.getVersionCode(SMaoApplication.getContext());
        AccreditCode accreditCode = new AccreditCode(currentTime + "", drive_token, version + "");
        String json = new Gson().toJson(accreditCode);
        DESUtil desUtil = new DESUtil();
        try {
            json = desUtil.encrypt(json);
            //如果不encode，那么解码时并不能正确获取原来的数据，因为加密后的内容里可能有空格等字符
            json = URLEncoder.encode(json, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static LinkedHashMap getLinkedHashMapAuth(){
        LinkedHashMap headMap = new LinkedHashMap();
        headMap.put("AUTH", EncryptionManager.getAccreditAuth());
        return headMap;
    }
}
