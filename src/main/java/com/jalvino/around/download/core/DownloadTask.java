/*
 * One task owns one ScenicZipInfo. run() claims the task, download() streams bytes while mirroring
 * progress into the ScenicZipDao and the listener, and unzip() follows only when the whole file is
 * present. pause, cancel and cancelSilence only set a volatile command, which the copy loop checks
 * between reads, so they take effect after the current buffer; cancel on an idle task cleans up at
 * once. Each path that ends with a listener call clears running first, so a failure listener can
 * resubmit this instance. After a pause or cancel the command stays set, and run() then returns at
 * once.
 */
package com.jalvino.around.download.core;

import android.content.Context;

import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.commons.Commons;
import com.jalvino.around.db.ScenicZipDao;
import com.jalvino.around.download.zip.ZipUtil;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.NetUtils;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one scenic zip to folder/fileName (resuming a partial file with a Range header), then
 * unpacks it to folder/scenic/<name without extension>. Runs again from where it stopped when the
 * same instance is resubmitted after a failure. DB and event statuses: 2 downloading, 3 paused,
 * 4 unzipping, 6 done, 7 failed. Failure codes: 1 connection lost, 2 no network, 3 server or
 * unzip error.
 */
public class DownloadTask implements Runnable {

    public interface OnDownloadListener {
        void onDownloadProgress(ScenicZipInfo zipInfo);

        void onDownloadCompleted(ScenicZipInfo zipInfo);

        void onDownloadPaused(ScenicZipInfo zipInfo);

        void onDownloadCanceled(ScenicZipInfo zipInfo);

        void onDownloadFailed(int handleCode, ScenicZipInfo zipInfo);

        void onUnZip(ScenicZipInfo zipInfo);
    }

    private static final String TAG = "DownloadTask";
    /**
     * NONE lets the copy loop go on; PAUSE and CANCEL end the run with their listener call; SILENT
     * ends it with no status change and no callback.
     */
    private static final int NONE = 0, PAUSE = 1, CANCEL = 2, SILENT = 3;

    private final Context context;
    final ScenicZipInfo scenicZipInfo;
    private final ScenicZipDao dao;
    private final OnDownloadListener listener;
    /**
     * Written by other threads and read by the copy loop without a lock, hence volatile.
     */
    private volatile int command = NONE;
    private volatile boolean running;
    /**
     * Thread of the run that last claimed the task; the finally block in run() compares against
     * it.
     */
    private Thread runner;

    public DownloadTask(Context context, ScenicZipInfo scenicZipInfo, ScenicZipDao dao, OnDownloadListener listener) {
        this.context = context;
        this.scenicZipInfo = scenicZipInfo;
        this.dao = dao;
        this.listener = listener;
    }

    public boolean isDownloading() {
        return running;
    }

    /**
     * Takes effect only while no command is set, so a pause cannot replace a pending cancel or
     * silent stop.
     */
    public synchronized void pause() {
        if (command == NONE) command = PAUSE;
    }

    /**
     * When no run is active, the file, the DB row and the callback are handled here on the
     * caller's thread; otherwise the copy loop sees CANCEL and download() does the cleanup.
     */
    public void cancel() {
        boolean idle;
        synchronized (this) {
            command = CANCEL;
            idle = !running;
        }
        if (idle) {
            zipFile().delete();
            dao.delete(scenicZipInfo.getUrl());
            listener.onDownloadCanceled(scenicZipInfo);
        }
    }

    /**
     * Overrides any command; the partial file stays, and the DB row keeps status 2.
     */
    public synchronized void cancelSilence() {
        command = SILENT;
    }

    @Override
    public void run() {
        synchronized (this) {
            // A task that holds a stop command, or is already running on another thread, does not
            // start.
            if (command != NONE || running) return;
            running = true;
            runner = Thread.currentThread();
        }
        try {
            // unzip runs only when download reports the complete file, including a file already
            // finished by an earlier run.
            if (download()) unzip();
        } finally {
            synchronized (this) {
                // a failed run may already have been resubmitted: leave the new run's flag alone
                if (runner == Thread.currentThread()) running = false;
            }
        }
    }

    private File zipFile() {
        return new File(scenicZipInfo.getFolder() + "/" + scenicZipInfo.getFileName());
    }

    /** Returns true when the whole file is on disk. */
    private boolean download() {
        String url = scenicZipInfo.getUrl();
        File file = zipFile();
        long total = scenicZipInfo.getOriginalFileLength();
        // The resume point is the size of the partial file; for example, total 1000 with 400 bytes
        // on disk gives loaded 400 and a Range of bytes=400-.
        long loaded = file.exists() ? file.length() : 0;
        // A file longer than the known total cannot be a prefix of it, so it is discarded and
        // fetched from zero.
        if (total > 0 && loaded > total) {
            file.delete();
            loaded = 0;
        }
        // Already complete: no request is made and run() goes straight to unzip.
        if (total > 0 && loaded == total) return true;
        if (!NetUtils.isConnected(context)) {
            fail(2, "网络未连接");
            return false;
        }
        setStatus(2);
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            // Creates the target folder when it does not exist yet.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(Constants.HTTP.GET);
            conn.setConnectTimeout(Constants.HTTP.CONNECT_TIME_OUT);
            conn.setReadTimeout(Constants.HTTP.READ_TIME_OUT);
            if (loaded > 0) conn.setRequestProperty("Range", "bytes=" + loaded + "-");
            int code = conn.getResponseCode();
            // 200 means the server ignored Range and is sending the whole file, so writing
            // restarts at 0; 206 keeps loaded as the offset; any other code fails with code 3.
            if (code == HttpURLConnection.HTTP_OK) {
                loaded = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // 416 means the Range start lies past the server's file, so the partial file is
                // dropped and the next run starts from zero.
                if (code == 416) file.delete();
                fail(3, "服务器错误:" + code);
                return false;
            }
            // For a 206, Content-Length counts only the remaining bytes, so total = loaded +
            // length, e.g. 400 + 600 = 1000; an unknown length of -1 keeps the earlier total.
            int length = conn.getContentLength();
            if (length > 0) {
                total = loaded + length;
                scenicZipInfo.setOriginalFileLength(total);
            }
            out = new RandomAccessFile(file, "rw");
            // Truncating to loaded clears stale bytes past the write point when a 200 restarts at
            // 0.
            out.setLength(loaded);
            out.seek(loaded);
            scenicZipInfo.setLoadedFileLength(loaded);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            long lastTime = 0;
            int n;
            // command is tested before each read, so a stop leaves at most the buffer just
            // written.
            while (command == NONE && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                loaded += n;
                scenicZipInfo.setLoadedFileLength(loaded);
                // Long math before the cast: 512000 of 1024000 gives 50; an unknown total keeps
                // the percent at 0.
                int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
                long now = System.currentTimeMillis();
                // The DB write and the callback fire only when the percent changes or 300 ms have
                // passed, not once per buffer.
                if (percent != lastPercent || now - lastTime >= 300) {
                    lastPercent = percent;
                    lastTime = now;
                    dao.updateProgress(url, loaded);
                    listener.onDownloadProgress(scenicZipInfo);
                }
            }
        } catch (IOException e) {
            // Bytes already written stay on disk and are recorded so the next run resumes there;
            // code 1 if the network is still up, else 2.
            LogUtil.e(TAG, "download " + url + ": " + e);
            close(in, out, conn);
            scenicZipInfo.setLoadedFileLength(loaded);
            dao.updateProgress(url, loaded);
            fail(NetUtils.isConnected(context) ? 1 : 2, "网络连接中断");
            return false;
        }
        close(in, out, conn);
        dao.updateProgress(url, loaded);
        // Stop commands are handled only after the streams are closed and progress is saved.
        switch (command) {
            case PAUSE:
                setStatus(3);
                running = false;
                listener.onDownloadPaused(scenicZipInfo);
                return false;
            case CANCEL:
                file.delete();
                dao.delete(url);
                running = false;
                listener.onDownloadCanceled(scenicZipInfo);
                return false;
            // Silent stop: no status or callback; the finally block in run() clears running.
            case SILENT:
                return false;
        }
        // The stream ended short of the expected total, which is treated as a lost connection.
        if (total > 0 && loaded < total) {
            fail(1, "网络连接中断");
            return false;
        }
        return true;
    }

    private void unzip() {
        setStatus(4);
        listener.onUnZip(scenicZipInfo);
        String fileName = scenicZipInfo.getFileName();
        int dot = fileName.lastIndexOf('.');
        // The target is folder/scenic/ plus the file name without its last extension, e.g.
        // "a.b.zip" unpacks to "a.b".
        String dir = scenicZipInfo.getFolder() + "/scenic/" + (dot < 0 ? fileName : fileName.substring(0, dot));
        try {
            ZipUtil.unzip(zipFile().getAbsolutePath(), dir, Commons.ZIP_PWD);
        } catch (ZipException e) {
            LogUtil.e(TAG, "unzip " + fileName + ": " + e);
            // a broken archive is fetched again on the next try
            zipFile().delete();
            scenicZipInfo.setLoadedFileLength(0);
            dao.updateProgress(scenicZipInfo.getUrl(), 0);
            fail(3, "解压失败");
            return;
        }
        // Loaded is set to the full length so listeners see 100% even when download() skipped a
        // file that was already complete.
        scenicZipInfo.setLoadedFileLength(scenicZipInfo.getOriginalFileLength());
        setStatus(6);
        running = false;
        listener.onDownloadCompleted(scenicZipInfo);
    }

    /**
     * Keeps the in-memory info and the DB row in step; every status change goes through here.
     */
    private void setStatus(int status) {
        scenicZipInfo.setDownloadStatus(status);
        dao.updateStatus(scenicZipInfo.getUrl(), status);
    }

    private void fail(int code, String msg) {
        scenicZipInfo.setErrorMsg(msg);
        setStatus(7);
        // running is cleared before the callback so the listener can resubmit this task.
        running = false;
        listener.onDownloadFailed(code, scenicZipInfo);
    }

    /**
     * Each close is tried separately, so a failure in one does not leave the others open.
     */
    private static void close(InputStream in, RandomAccessFile out, HttpURLConnection conn) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        if (conn != null) conn.disconnect();
    }
}
