/*
 * ORMLite-mapped row of the scenicZip table describing one downloadable archive for a scenic area:
 * its source URL, target folder and file name, how far the download has got, and any error. Column
 * names are given explicitly and match the field names, so renaming a Java field keeps the stored
 * column. isChecked has no annotation, so it lives only in memory. Getters and setters are plain
 * field access with no checks.
 */
package com.jalvino.around.bean.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "scenicZip")
public class ScenicZipInfo implements Serializable {
    /**
     * Static constant for the suffix of an in-progress file name; being static and unannotated, it
     * is not a column.
     */
    public final static String TEMP_FILE_SUFFIX = ".download";
    /**
     * generatedId makes the database assign the key when the row is created, and ORMLite writes it
     * back into id, so setId is not needed before a create.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "cityId")
    private int cityId;
    @DatabaseField(columnName = "fileId")
    private int fileId;
    @DatabaseField(columnName = "fileName")
    private String fileName;
    @DatabaseField(columnName = "scenicName")
    private String scenicName;
    @DatabaseField(columnName = "countryId")
    private int countryId;
    @DatabaseField(columnName = "scenicId")
    private int scenicId;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "folder")
    private String folder;
    @DatabaseField(columnName = "downloadStatus")
    private int downloadStatus;
    /**
     * Both lengths are long, so sizes past Integer.MAX_VALUE (about 2 GB) do not overflow.
     */
    @DatabaseField(columnName = "originalFileLength")
    private long originalFileLength;
    @DatabaseField(columnName = "loadedFileLength")
    private long loadedFileLength;
    /**
     * setDownloadStatus does not touch errorMsg, so an old message stays in the row until
     * setErrorMsg replaces it.
     */
    @DatabaseField(columnName = "errorMsg")
    private String errorMsg;
    @DatabaseField(columnName = "versionId")
    private int versionId;
    /**
     * Not annotated, so it is never stored; rows read back from the database always start with
     * false.
     */
    private boolean isChecked = false;//是否选中

    public int getId() {
        return id;
    }

    public int getFileId() {
        return fileId;
    }

    public int getScenicId() {
        return scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public String getUrl() {
        return url;
    }

    public String getFolder() {
        return folder;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getOriginalFileLength() {
        return originalFileLength;
    }

    public long getLoadedFileLength() {
        return loadedFileLength;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isChecked() {
        return isChecked;
    }


    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setOriginalFileLength(long originalFileLength) {
        this.originalFileLength = originalFileLength;
    }

    public void setLoadedFileLength(long loadedFileLength) {
        this.loadedFileLength = loadedFileLength;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    /**
     * Changes only the in-memory selection flag; saving the object does not store it.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
