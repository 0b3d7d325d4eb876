package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * One offline package. It downloads from zpiHost + dataUrl; zipSize is its exact byte count.
 * status and progress (percent) are the row state of the download sheet: 0 none, 3 downloading,
 * 4 paused, 5 failed, 6 done, 9 unzipping, 12 new version.
 */
public class ScenicZip implements Serializable {

    private int scenicId;
    private int cityId;
    private String scenicName;
    private int versionId;
    private String zpiHost;
    private String dataUrl;
    private int zipSize;
    private int status;
    private int progress;
    private boolean isChecked;

    public int getScenicId() {
        return scenicId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public int getVersionId() {
        return versionId;
    }

    public String getZpiHost() {
        return zpiHost;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public int getZipSize() {
        return zipSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
