/*
 * Carries account, user id, timestamp, hardware id and platform, and renders them as JSON object
 * text through toString.
 */
package com.jalvino.around.bean;

public class JsonBean {
    public String account;  //账户
    public int uid;	//用户ID
    public long time;	//时间戳
    public String IMEI;//	硬件ID
    public String platfrom; //platfrom

    public JsonBean(String account, int uid, long time) {
        this.account = account;
        this.uid = uid;
        this.time = time;
    }

    public JsonBean(String account, int uid, long time, String IMEI, String platfrom) {
        this.account = account;
        this.uid = uid;
        this.time = time;
        this.IMEI = IMEI;
        this.platfrom = platfrom;
    }

    @Override
    public String toString() {
        // Builds the JSON by concatenation: string fields are quoted and numbers are not, so a
        // field left null by the three-argument constructor appears as "IMEI":"null".
        return "{\"account\":\"" + account + "\", \"uid\":" + uid + ", \"time\":"+ time +", \"IMEI\":\"" + IMEI + "\", \"platfrom\":\"" + platfrom + "\"}";
    }

}
