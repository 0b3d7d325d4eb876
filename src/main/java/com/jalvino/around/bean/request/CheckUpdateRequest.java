package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the upgrade check; app_name names the app's release channel.
 */
public class CheckUpdateRequest extends BaseRequestBean {

    private String app_name;

    public CheckUpdateRequest(String app_name) {
        this.app_name = app_name;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_name", app_name);
        return TextUtil.mapToString(map);
    }
}
