package com.jalvino.around.download.core;

/**
 * Thread settings for DownloadManager: how many tasks run at once, and the most that may.
 */
public class DownloadConfiguration {
    private int threadNum = 1;
    private int maxThreadNum = 3;

    public int getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }
}
