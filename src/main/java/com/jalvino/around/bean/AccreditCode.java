/*
 * Stores a platform value fixed to "android" together with the time, drive_token and version set
 * once by its only constructor.
 */
package com.jalvino.around.bean;

public class AccreditCode {

    private String platfrom = "android";
    private String time;
    private String drive_token;
    private String version;

    public AccreditCode(String time, String drive_token, String version) {
        this.time = time;
        this.drive_token = drive_token;
        this.version = version;
    }
}
