/*
 * Process-wide singleton that runs one DownloadTask per ScenicZipInfo on a fixed thread pool and
 * reports every state change as a DownloadEvent on the default EventBus. Tasks are keyed by
 * String.valueOf(url.hashCode()). mDownloaderMap holds queued or running tasks.
 * autoPauseDownloaderMap holds failed ones until resumeAutoPausedTasks resubmits them or
 * clearAutoPausedTasks drops them. init must run before download, since it creates the DAO and the
 * executor. The tasks call back through OnDownloadListener, and those callbacks take the task out
 * of the active map, so a later download of the same URL creates a fresh task.
 */
package com.jalvino.around.download.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.db.ScenicZipDao;
import com.jalvino.around.utils.FileUtil;
import com.jalvino.around.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("ALL")
public class DownloadManager implements DownloadTask.OnDownloadListener {

    public static final String TAG = DownloadManager.class.getSimpleName();

    private ExecutorService mExecutorService;
    private DownloadConfiguration mConfig;

    /**
     * Key example: a URL whose hashCode is -1234 is stored under "-1234"; insertion order is kept.
     */
    private Map<String, DownloadTask> mDownloaderMap = new LinkedHashMap<>();
    /**
     * Filled only by onDownloadFailed; download removes a URL from it so a resume cannot run it
     * twice.
     */
    private Map<String, DownloadTask> autoPauseDownloaderMap = new LinkedHashMap<>();

    private static DownloadManager sDownloadManager;

    private Context context;
    private ScenicZipDao scenicZipDao;

    public static DownloadManager getInstance() {
        if (sDownloadManager == null) {
            synchronized (DownloadManager.class) {
                sDownloadManager = new DownloadManager();
            }
        }
        return sDownloadManager;
    }
    /**
     * Reports whether failed tasks are parked, not whether anything is running; DownloadService's
     * connectivity receiver relies on this meaning.
     */
    public boolean isDownloading(){
        return autoPauseDownloaderMap.size()>0;
    }

    private DownloadManager() {
    }

    public void init(Context context) {
        init(context, new DownloadConfiguration());
    }

    public void init(Context context, @NonNull DownloadConfiguration config) {
        this.context = context;
        // A threadNum above maxThreadNum is rejected, but equal values pass.
        if (config.getThreadNum() > config.getMaxThreadNum()) {
            throw new IllegalArgumentException("thread num must < max thread num");
        }
        mConfig = config;
        scenicZipDao = new ScenicZipDao(context);
        // The pool has maxThreadNum threads; further tasks wait in its queue.
        mExecutorService = Executors.newFixedThreadPool(mConfig.getMaxThreadNum());
    }

    public void download(ScenicZipInfo scenicZipInfo) {
        // Status 1 is set on the caller's object before the task is built, so the task and the DAO
        // row see it.
        scenicZipInfo.setDownloadStatus(1);
        String key = String.valueOf(scenicZipInfo.getUrl().hashCode());
        if (autoPauseDownloaderMap.containsKey(key)) {
            autoPauseDownloaderMap.remove(key);
        }
        if (!mDownloaderMap.containsKey(key)) {
            List<ScenicZipInfo> zipInfos = scenicZipDao.query(scenicZipInfo.getUrl());
            // An empty query result means a first download, so a row is added; a stored row with
            // the same version is kept as is.
            if (zipInfos != null&&zipInfos.size()<1) {
                scenicZipDao.add(scenicZipInfo);
            }else{
                // A version change replaces the row and deletes both the old zip and its unpacked
                // folder, so the new archive starts from scratch.
                if(zipInfos.get(0).getVersionId()!=scenicZipInfo.getVersionId()){
                    scenicZipDao.delete(scenicZipInfo.getUrl());
                    scenicZipDao.add(scenicZipInfo);
                    File zipFile = new File(scenicZipInfo.getFolder() + "/" + scenicZipInfo.getFileName());
                    if (zipFile.exists()) zipFile.delete();
                    // unpacked folder is named after the zip file without its extension
                    String fileName = scenicZipInfo.getFileName();
                    int dotIndex = fileName.lastIndexOf(".");
                    // For folder /data and file city.zip this gives /data/scenic/city; a name
                    // without a dot is used whole.
                    File dirFile = new File(scenicZipInfo.getFolder()+
                            "/scenic/"+(dotIndex < 0 ? fileName : fileName.substring(0,dotIndex)));
                    if(dirFile.exists())FileUtil.delete(dirFile);
                }
            }

            DownloadTask downloadTask = new DownloadTask(context, scenicZipInfo, scenicZipDao,this);
            mDownloaderMap.put(key, downloadTask);
            mExecutorService.execute(downloadTask);
        }

        // The status 1 event is posted even when a task for this URL was already active and
        // nothing new was started.
        DownloadEvent event = new DownloadEvent();
        event.setId(scenicZipInfo.getScenicId());
        event.setUrl(scenicZipInfo.getUrl());
        event.setCid(scenicZipInfo.getCountryId());
        event.setPid(scenicZipInfo.getCityId());
        event.setStatus(1);
        EventBus.getDefault().post(event);
    }

    public void pause(ScenicZipInfo scenicZipInfo) {
        String key = String.valueOf(scenicZipInfo.getUrl().hashCode());
        if (mDownloaderMap.containsKey(key)) {
            DownloadTask downloader = mDownloaderMap.get(key);
            if (downloader != null) {
                // A running task is asked to pause. A queued one is cancelled silently, its row is
                // deleted and a pause is reported directly, because it never started.
                if(downloader.isDownloading())downloader.pause();
                else {
                    downloader.cancelSilence();
                    scenicZipDao.delete(scenicZipInfo.getUrl());
                    onDownloadPaused(scenicZipInfo);
                }
            }
            // The task leaves the active map in both branches, so pausing the same URL twice does
            // nothing the second time.
            mDownloaderMap.remove(key);
        }
    }

    public void cancel(String tag) {
        // tag is the URL; createKey throws NullPointerException for null, and its key matches the
        // one download computed.
        String key = createKey(tag);
        if (mDownloaderMap.containsKey(key)) {
            DownloadTask downloader = mDownloaderMap.get(key);
            if (downloader != null && downloader.isDownloading()) {
                downloader.cancel();
            }else if (downloader != null) {
                downloader.cancelSilence();
                scenicZipDao.delete(tag);
                onDownloadCanceled(downloader.scenicZipInfo);
            }
            mDownloaderMap.remove(key);
        }else {
            scenicZipDao.delete(tag);
        }
    }

    public void pauseAll() {
        // Only running tasks are paused; queued ones stay in the map and still start when a pool
        // thread frees up.
        for (DownloadTask downloader : mDownloaderMap.values()) {
            if (downloader != null&&downloader.isDownloading()) {
                downloader.pause();
            }
        }
    }

    public void cancelAll() {
        for (DownloadTask downloader : mDownloaderMap.values())
            if (downloader != null&&downloader.isDownloading()) {
                downloader.cancel();
            }
    }

    public void resumeAutoPausedTasks(){
        // The same DownloadTask objects go back into the active map and onto the executor. The map
        // is cleared after the loop because removing entries while iterating would break the
        // iteration.
        for(Map.Entry<String, DownloadTask> entry:autoPauseDownloaderMap.entrySet()){
            mDownloaderMap.put(entry.getKey(),entry.getValue());
            mExecutorService.execute(entry.getValue());
        }
        autoPauseDownloaderMap.clear();
    }

    public void clearAutoPausedTasks(){
        autoPauseDownloaderMap.clear();
    }

    private static String createKey(String tag) {
        if (tag == null) {
            throw new NullPointerException("Tag can't be null!");
        }
        return String.valueOf(tag.hashCode());
    }

    @Override
    public void onDownloadProgress(ScenicZipInfo zipInfo) {
        DownloadEvent event = new DownloadEvent();
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setPid(zipInfo.getCityId());
        event.setCid(zipInfo.getCountryId());
        event.setLoadedFileLenght(zipInfo.getLoadedFileLength());
        // Widening to long before multiplying keeps large byte counts from overflowing; for
        // example, 512000 of 2048000 bytes gives 25.
        event.setProgress((int)(zipInfo.getLoadedFileLength()*100l/zipInfo.getOriginalFileLength()));
        event.setStatus(2);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDownloadCompleted(ScenicZipInfo zipInfo) {
        LogUtil.i("tracer","下载完成");
        // Removing the finished task lets a later download of this URL start a new one.
        String key=String.valueOf(zipInfo.getUrl().hashCode());
        if(mDownloaderMap.containsKey(key)){
            mDownloaderMap.remove(key);
        }
        DownloadEvent event = new DownloadEvent();
        // Only the completion event carries the scenic name, which DownloadService shows in its
        // toast.
        event.setScenicName(zipInfo.getScenicName());
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setPid(zipInfo.getCityId());
        event.setCid(zipInfo.getCountryId());
        event.setProgress(100);
        event.setLoadedFileLenght(zipInfo.getLoadedFileLength());
        event.setStatus(6);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDownloadPaused(ScenicZipInfo zipInfo) {
        LogUtil.i("tracer","下载暂停");
        String key=String.valueOf(zipInfo.getUrl().hashCode());
        if(mDownloaderMap.containsKey(key)){
            mDownloaderMap.remove(key);
        }
        DownloadEvent event = new DownloadEvent();
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setCid(zipInfo.getCountryId());
        event.setPid(zipInfo.getCityId());
        event.setLoadedFileLenght(zipInfo.getLoadedFileLength());
        event.setProgress((int)(zipInfo.getLoadedFileLength()*100l/zipInfo.getOriginalFileLength()));
        event.setStatus(3);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDownloadCanceled(ScenicZipInfo zipInfo) {
        LogUtil.i("tracer","下载取消");
        String key = String.valueOf(zipInfo.getUrl().hashCode());
        if (mDownloaderMap.containsKey(key)) {
            mDownloaderMap.remove(key);
        }
        DownloadEvent event = new DownloadEvent();
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setCid(zipInfo.getCountryId());
        event.setPid(zipInfo.getCityId());
        // Cancellation reports status 3, the same as a pause, but without progress or loaded
        // length.
        event.setStatus(3);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDownloadFailed(int handleCode,ScenicZipInfo zipInfo) {
        LogUtil.i("tracer","下载失败:"+zipInfo.getErrorMsg());
        String key = String.valueOf(zipInfo.getUrl().hashCode());
        if (mDownloaderMap.containsKey(key)) {
            // The failed task is parked instead of dropped, so a connectivity change or a
            // confirmed prompt can resubmit the same object.
            autoPauseDownloaderMap.put(key,mDownloaderMap.remove(key));
        }

        DownloadEvent event = new DownloadEvent();
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setPid(zipInfo.getCityId());
        event.setCid(zipInfo.getCountryId());
        event.setLoadedFileLenght(zipInfo.getLoadedFileLength());
        event.setProgress((int)(zipInfo.getLoadedFileLength()*100l/zipInfo.getOriginalFileLength()));
        // handleCode 1 and 2 map to status 3; every other code maps to status 7, e.g. 5 gives 7.
        switch (handleCode){
            case 1:
                event.setStatus(3);
                break;
            case 2:
                event.setStatus(3);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                event.setStatus(7);
                break;
            default:
                event.setStatus(7);
                break;
        }

        event.setErrorMsg(zipInfo.getErrorMsg());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUnZip(ScenicZipInfo zipInfo) {
        LogUtil.i("tracer", "正在解压");
        DownloadEvent event = new DownloadEvent();
        event.setId(zipInfo.getScenicId());
        event.setUrl(zipInfo.getUrl());
        event.setCid(zipInfo.getCountryId());
        event.setPid(zipInfo.getCityId());
        event.setProgress(100);
        event.setStatus(4);
        EventBus.getDefault().post(event);
    }

    /**
     * True only for queued or running URLs; parked failed tasks give false.
     */
    public boolean hasTask(String url){
        if(mDownloaderMap.containsKey(String.valueOf(url.hashCode()))){
            return true;
        }else{
            return false;
        }
    }
}
