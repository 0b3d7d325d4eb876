/*
 * A mutable carrier filled through setters before posting. url, loadedFileLenght and errorMsg have
 * setters only, so subscribers read just id, cid, pid, status, progress and scenicName.
 */
package com.jalvino.around.download.core;

/**
 * A download's state, posted on EventBus by DownloadManager. id is the scenic id, cid the country
 * id, pid the city id; status 1 queued, 2 progress, 3 paused, 4 unzipping, 6 completed, 7 failed.
 */
public class DownloadEvent {
    private int id;
    private int cid;
    private int pid;
    private int status;
    private int progress;
    private String url;
    private String scenicName;
    /**
     * Bytes on disk so far, kept as a long like the byte counts of the download itself.
     */
    private long loadedFileLenght;
    /**
     * Failure text, set for the failed status 7.
     */
    private String errorMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public void setLoadedFileLenght(long loadedFileLenght) {
        this.loadedFileLenght = loadedFileLenght;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
